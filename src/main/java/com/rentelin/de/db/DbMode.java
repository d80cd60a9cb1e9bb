/*
 * Modes of a database view; JDBButton treats NONE as enabled only while browsing.
 */
package com.rentelin.de.db;

public enum DbMode {
	BROWSE,
	EDIT,
	NONE
}
