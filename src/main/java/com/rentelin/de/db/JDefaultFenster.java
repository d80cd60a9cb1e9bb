/*
 * JDBFenster subclass whose hooks all do nothing: createTable returns null, and preInsert and
 * preDelete return true. The window is set up only from the heading and table name passed to the
 * base constructor.
 */
package com.rentelin.de.db;

import javax.swing.JPanel;

public class JDefaultFenster extends JDBFenster {

	private static final long serialVersionUID = -8504025207560232053L;

	public JDefaultFenster(String ueberschrift, String nameTable) {
		super(ueberschrift, nameTable);
	}

	@Override
	public void neuerDatensatz() {
	}

	@Override
	public JPanel createTable() {
		return null;
	}

	@Override
	public void addButtonAction(int id) {
	}

	@Override
	public void drucken(int id) {
	}

	@Override
	public void postInsert(int id, int refID, int ref2ID) {
	}

	@Override
	public void postUpdate(int id, int refID, int ref2ID) {
	}

	@Override
	public boolean preDelete(int id) {
		return true;
	}

	@Override
	public void editieren(int id) {
	}

	@Override
	public void cancel() {
	}

	@Override
	public void showAP(int id) {
	}

	@Override
	public boolean preInsert() {
		return true;
	}	

}
