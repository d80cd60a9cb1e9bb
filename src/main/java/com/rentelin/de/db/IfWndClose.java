/*
 * Callback that hands a chosen customer's number and name to the caller.
 */
package com.rentelin.de.db;

public interface IfWndClose {
	
	public void uebernehmen(int kundennummer, String kundenname);
}
