/*
 * Defines a table editor for VAT rates in the "MwSt" table, holding an id, a unique description, a
 * multiplication factor and a country reference. The constructor builds the field list in
 * createTable and adds the panel, and addButtonAction hands an id to the caller's close listener.
 * preDelete and preInsert approve without asking, and the other hooks are empty.
 */
package com.rentelin.de.faktura.stamm;

import com.rentelin.de.db.DBFloat;
import com.rentelin.de.db.JDBFeld;
import com.rentelin.de.db.JDBFenster;
import com.rentelin.de.faktura.IfWindowClosed;

import java.sql.Connection;
import java.util.ArrayList;

import javax.swing.JPanel;

public class JMwst extends JDBFenster {

	private static final long serialVersionUID = 4590386152471465662L;
	IfWindowClosed ifWindowClosed = null;

	/**
	 * With no database connection createTable returns null, so no table panel is added.
	 */
	JMwst(String titel, IfWindowClosed ifWindowClosed) {
		super(titel, "MwSt", "Zurück", true, false);
		this.ifWindowClosed = ifWindowClosed;
		JPanel table = createTable();
		if (table != null) {
			add(table);
		}
	}

	@Override
	public JPanel createTable() {
		OFFSET_X = 200;
		ArrayList<JDBFeld> list = new ArrayList<JDBFeld>(10);
		list.add(new JDBFeld("ID_MwSt", "ID", 1, 30, "Dies ist die ID des Datensatzes."));
		list.add(new JDBFeld("bezeichnung", "Bezeichnung", "Testbezeichnung", 120,
				"Geben Sie hier die Bezeichnung der MwSt ein. Achtung: Muss eindeutig sein!"));
		list.add(new JDBFeld("faktor", "Faktor", new DBFloat("1.16"), 60,
				"Geben Sie hier den Faktor ein, mit der der Nettobetrag multipliziert werden muss\n, um den Bruttobetrag zu erhalten\n(Bsp. 19 % MwSt => Faktor: 1.19)."));
		// The extra arguments name the LK table together with its ID_LK and bezeichnung columns.
		list.add(new JDBFeld("ID_LK", "LK", 1, 60, "LK", "ID_LK", "bezeichnung", "Wählen Sie die Länderkennung der MwSt-Satzes aus."));
		// A null connection skips the inherited createTable, and the method returns null.
		Connection conn = getConnection();
		if (conn != null)
			return super.createTable(list, conn, this);
		return null;
	}

	/**
	 * Does nothing when no listener was passed in.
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
