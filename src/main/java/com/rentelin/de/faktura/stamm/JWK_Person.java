/*
 * Defines a table editor for Werbungskosten bearers in the "WK_Person" table, holding an id and a
 * name. The constructor builds the two fields in createTable and adds the panel. addButtonAction
 * passes an id to the caller's close listener, and preDelete asks for confirmation. The other
 * hooks are empty, and insert is always approved.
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

public class JWK_Person extends JDBFenster {

	private static final long serialVersionUID = -1376603375990358112L;
	IfWindowClosed ifWindowClosed = null;

	/**
	 * Without a connection createTable returns null and no table panel is added.
	 */
	public JWK_Person(String titel, IfWindowClosed ifWindowClosed) {
		super(titel, "WK_Person", "Zurück", true, false);
		this.ifWindowClosed = ifWindowClosed;
		JPanel table = createTable();
		if (table != null) {
			add(table);
		}
	}

	@Override
	public JPanel createTable() {
		OFFSET_X = 200;
		// Assigns the inherited list field, replacing any earlier list.
		list = new ArrayList<JDBFeld>(10);
		list.add(new JDBFeld("ID_WK_Person", "ID", 1, 50, "Dies ist die ID des Datensatzes."));
		list.add(new JDBFeld("Name", "Werbekostenträger", "", 280, "Geben Sie hier den Werbungskostenträger ein."));
		Connection conn = getConnection();
		if (conn != null)
			return super.createTable(list, conn, this);
		return null;
	}

	/**
	 * No-op when null was passed as the listener.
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
	 * Only an explicit Yes permits deletion; No, or closing the dialog, returns false.
	 */
	@Override
	public boolean preDelete(int id) {
		int i = JOptionPane.showConfirmDialog(Main.getMainFrame(), "Soll dieser Werbekostenträger wirklich gelöscht werden?", "Achtung", JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE);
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
