/*
 * Callbacks a table view implements: building its panel, button actions, hooks around insert,
 * update and delete, and editing, printing and cancelling.
 */
package com.rentelin.de.db;

import javax.swing.JPanel;

public interface DatabaseIF {

	JPanel createTable();
	
	void addButtonAction(int index);

	void neuerDatensatz();

	void drucken(int nummer);

	void showAP(int nummer);

	boolean preInsert();
	
	void postInsert(int row, int lowRow, int highRow);
	void postUpdate(int row, int lowRow, int highRow);

	boolean preDelete(int nummer);

	void editieren(int nummer);

	void cancel();
}
