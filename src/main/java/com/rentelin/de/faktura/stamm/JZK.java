/*
 * Defines a table editor for payment terms in the "ZK" table. Each record holds a short name, two
 * early-payment stages, each with a day count and a discount rate, and the number of days until
 * the net amount is due. The constructor builds the fields in createTable and adds the panel, and
 * addButtonAction reports an id to the caller's close listener. Delete and insert are always
 * approved, and the other hooks are empty.
 */
package com.rentelin.de.faktura.stamm;

import com.rentelin.de.db.DBFloat;
import com.rentelin.de.db.JDBFeld;
import com.rentelin.de.db.JDBFenster;
import com.rentelin.de.faktura.IfWindowClosed;

import java.sql.Connection;
import java.util.ArrayList;

import javax.swing.JPanel;

public class JZK extends JDBFenster {

	private static final long serialVersionUID = 8267357431142426852L;
	IfWindowClosed ifWindowClosed = null;

	/**
	 * If no connection exists, createTable returns null and nothing is added.
	 */
	JZK(String titel, IfWindowClosed ifWindowClosed) {
		super(titel, "ZK", "Zurück", true, false);
		this.ifWindowClosed = ifWindowClosed;
		JPanel table = createTable();
		if (table != null)
			add(table);
	}

	@Override
	public JPanel createTable() {
		OFFSET_X = 200;
		// The list is local and is passed straight to the inherited createTable; the inherited
		// list field is not assigned here.
		ArrayList<JDBFeld> list = new ArrayList<JDBFeld>(10);
		list.add(new JDBFeld("ID_ZK", "ID", 1, 30, "Dies ist die ID des Datensatzes."));
		list.add(new JDBFeld("bezeichnung", "Kurzbezeichnung", "Testbezeichnung", 120, "Geben Sie hier die Bezwichnung der Zahlungskondition ein."));
		// tage1 with prozent1 and tage2 with prozent2 form the two discount stages, and tage_netto
		// closes the term.
		list.add(new JDBFeld("tage1", "Tage 1", 1, 60, "Geben Sie hier die Tage bis zur 1. Fälligkeit ein."));
		list.add(new JDBFeld("prozent1", "Skonto 1", new DBFloat("1.2"), 80, "Geben Sie hier den Skontosatz für die 1. Fälligkeit ein."));
		list.add(new JDBFeld("tage2", "Tage 2", 1, 60, "Geben Sie hier die Tage bis zur 2. Fälligkeit ein."));
		list.add(new JDBFeld("prozent2", "Skonto 2", new DBFloat("1.2"), 80, "Geben Sie hier den Skontosatz für die 2. Fälligkeit ein."));
		list.add(new JDBFeld("tage_netto", "Netto Tage", 1, 95, "Geben Sie hier die Tage bis zur Nettofälligkeit ein."));

		Connection conn = getConnection();
		// With a null connection the inherited createTable is skipped and null is returned.
		if (conn != null)
			return super.createTable(list, conn, this);
		return null;
	}

	/**
	 * Does nothing when no listener was given.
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
