/*
 * Defines a table editor for Nebenkosten objects in the "NebenkostenObjekte" table, holding a
 * description, a cost type chosen from NebenkostenArten and a share value. Either constructor
 * builds the fields in createTable and adds the panel. The public constructor takes a selection
 * flag and no listener. The package constructor takes a close listener, which addButtonAction
 * later calls. Delete and insert are always approved, and the remaining hooks are empty.
 */
package com.rentelin.de.faktura.stamm;

import com.rentelin.de.db.DBFloat;
import com.rentelin.de.db.JDBFeld;
import com.rentelin.de.db.JDBFenster;
import com.rentelin.de.faktura.IfWindowClosed;

import java.sql.Connection;
import java.util.ArrayList;

import javax.swing.JPanel;

public class JNkStamm extends JDBFenster {

	private static final long serialVersionUID = 8267357431142426852L;
	/**
	 * Stays null when the public constructor is used, which makes addButtonAction a no-op.
	 */
	IfWindowClosed ifWindowClosed;

	public JNkStamm(String titel, boolean auswahl) {
		super(titel, "NebenkostenObjekte", -1, auswahl);
		// The height is reduced before createTable runs, so in selection mode the smaller value is
		// already in place when the table is built.
		if (auswahl)
			TABLE_HEIGHT = TABLE_HEIGHT - 200;
		JPanel table = createTable();
		if (table != null)
			add(table);
	}

	JNkStamm(String titel, IfWindowClosed ifWindowClosed) {
		super(titel, "NebenkostenObjekte", "Zurück", true, false);
		this.ifWindowClosed = ifWindowClosed;
		JPanel table = createTable();
		if (table != null) {
			add(table);
		}
	}

	@Override
	public JPanel createTable() {
		// Set on every call, before the inherited createTable receives the fields.
		bEditID = true;
		OFFSET_X = 200;
		ArrayList<JDBFeld> list = new ArrayList<JDBFeld>(10);
		list.add(new JDBFeld("ID_NebenkostenObjekt", "ID", 1, 30, "Dies ist die ID des Datensatzes."));
		list.add(new JDBFeld("bezeichnung", "Objektbezeichnung", "Testbezeichnung", 150,
				"Geben Sie hier die Objektbezeichnung ein."));
		list.add(new JDBFeld("ID_Nebenkostenart", "NK-Art", 1, 200, "NebenkostenArten", "ID_Nebenkostenart",
				"bezeichnung", "Geben Sie hier die Nebenkostenart ein"));
		list.add(new JDBFeld("anteil", "Anteil", new DBFloat("1.19"), 90, "Geben Sie hier an, zu welchem Anteil der Betrag berücksichtigt werden soll."));

		// Without a connection no table is built and null is returned.
		Connection conn = getConnection();
		if (conn != null)
			return super.createTable(list, conn, this);
		return null;
	}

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
