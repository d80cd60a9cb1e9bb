/*
 * Defines a table editor for Mengeneinheit records in the "ME" table. The constructor builds the
 * field list in createTable and adds the resulting panel. addButtonAction forwards an id to the
 * caller's close listener, and preDelete asks the user before a row is removed. The remaining
 * hooks are either empty or always approve.
 */
package com.rentelin.de.faktura.stamm;

import com.rentelin.de.db.JDBFeld;
import com.rentelin.de.db.JDBFenster;
import com.rentelin.de.faktura.IfWindowClosed;
import com.rentelin.de.faktura.Main;

import java.sql.Connection;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class JME extends JDBFenster {

	private static final long serialVersionUID = 8267357431142426852L;
	IfWindowClosed ifWindowClosed = null;

	/**
	 * If no database connection is available, createTable returns null and the window is shown
	 * without a table panel.
	 */
	JME(String titel, IfWindowClosed ifWinClosed) {
		super(titel, "ME", "Zurück", true, false);
		ifWindowClosed = ifWinClosed;
		JPanel table = createTable();
		if (table != null) {
			add(table);
		}
	}

	@Override
	public JPanel createTable() {
		OFFSET_X = 200;
		// The list is local, so the inherited list field is left untouched; the inherited
		// createTable receives this list as a parameter instead.
		ArrayList<JDBFeld> list = new ArrayList<JDBFeld>(10);
		list.add(new JDBFeld("ID_ME", "ID", 1, 30, "Dies ist die ID des Datensatzes."));
		list.add(new JDBFeld("bezeichnung", "Mengeneinheit", "Testbezeichnung", 120,
				"Gegen Sie hier die Bezeichnung der Mengeneinheit ein."));
		Connection conn = getConnection();
		if (conn != null)
			return super.createTable(list, conn, this);
		return null;
	}

	/**
	 * Does nothing when the window was opened with a null listener.
	 */
	@Override
	public void addButtonAction(int id) {
		if (ifWindowClosed != null) {
			ifWindowClosed.windowClosed(id);
		}
	}

	@Override
	public void neuerDatensatz() {

	}

	@Override
	public void drucken(int id) {

	}

	@Override
	public void postInsert(int id, int subID, int thirdID) {

	}

	@Override
	public void postUpdate(int id, int subID, int thirdID) {

	}

	/**
	 * Only an explicit Yes returns true; No, or closing the dialog, returns false and keeps the
	 * row.
	 */
	@Override
	public boolean preDelete(int id) {
		int i = JOptionPane.showConfirmDialog(Main.getMainFrame(), "Soll diese Mengeneinheit wirklich gelöscht werden?",
				"Achtung", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
		if (i == JOptionPane.YES_OPTION)
			return true;
		return false;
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
