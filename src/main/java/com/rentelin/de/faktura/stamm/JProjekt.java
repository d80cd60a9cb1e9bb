/*
 * Defines a table editor for projects, holding an id, a required description, a status from
 * BJStatus, an optional customer from Kunden and a read-only balance. Both constructors go through
 * createTable and add the panel. The selection constructor also registers a close listener, so the
 * selection buttons end in addButtonAction, which passes the id to the caller's listener.
 * preInsert blocks a save with an empty description, and preDelete asks the user first.
 */
package com.rentelin.de.faktura.stamm;

import com.rentelin.de.db.DBFloat;
import com.rentelin.de.db.JDBFeld;
import com.rentelin.de.db.JDBFenster;
import com.rentelin.de.faktura.IfWindowClosed;
import com.rentelin.de.faktura.Main;

import java.sql.Connection;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class JProjekt extends JDBFenster {
	private static final long serialVersionUID = 2295177129423788727L;
	IfWindowClosed ifWindowClosed = null;

	/**
	 * Kept from createTable so that preInsert can read what was typed into the description.
	 */
	JDBFeld bez;

	public JProjekt(String titel, IfWindowClosed ifWindowClosed) {
		super(titel, "Projekt", "Zurück", true, false);
		this.ifWindowClosed = ifWindowClosed;
		JPanel table = createTable();
		if (table != null) {
			add(table);
		}
	}

	public JProjekt(String titel, boolean auswahl, IfWindowClosed ifWindowClosed) {
		super(titel, "Projekt", -1, auswahl);
		this.ifWindowClosed = ifWindowClosed;
		// Lowered before createTable runs, so the shorter height is in place when the table is
		// built.
		if (auswahl)
			TABLE_HEIGHT = TABLE_HEIGHT - 200;
		// The selection buttons ("Übernehmen"/"Abbruch") report through the close listener.
		super.addCloseListener((id, zeitraum) -> addButtonAction(id));
		JPanel table = createTable();
		if (table != null) {
			add(table);
		}
	}

	@Override
	public JPanel createTable() {
		OFFSET_X = 80;
		// Assigns the inherited list field and replaces it on each call.
		list = new ArrayList<JDBFeld>(10);
		list.add(new JDBFeld("id_projekt", "ID", 1, 30, "Dies ist die ID des Datensatzes."));
		bez = new JDBFeld("Projektbezeichnung", "Bezeichnung", "", 200, "Geben Sie hier die Projektbezeichnung ein.");
		list.add(bez);
		list.add(new JDBFeld("Status", "Status", 1, 150, "BJStatus", "ID_BJStatus", "bezeichnung", "", "Wählen Sie hier den Projektstatus aus."));
		// The where clause limits the choices to customers with Art = 1, sorted by name regardless
		// of case; setNullable lets a project have no customer at all.
		JDBFeld kunde = new JDBFeld("ID_Kunde", "Kunde", 1, 260, "Kunden", "ID_Kunde", "Name", " where Art = 1 order by Upper(Name) ", "Wählen Sie hier den Kunden aus.");
		kunde.setNullable(true);
		list.add(kunde);
		DBFloat saldowert = new DBFloat(0.);
		JDBFeld saldo = new JDBFeld("saldo","Saldo", saldowert , 80, "Hier wird das Projekt-Saldo aufsummiert.");
		list.add(saldo);

		Connection conn = getConnection();
		JPanel pan = null;
		if (conn != null)
			pan = super.createTable(list, conn, this);
		// Runs whether or not a connection was found, so the balance input is disabled even when
		// null is returned.
		saldo.getEingabe().setEnabled(false);
		return pan;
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

	/**
	 * Only Yes returns true; No, or closing the dialog, returns false.
	 */
	@Override
	public boolean preDelete(int id) {
		int i = JOptionPane.showConfirmDialog(Main.getMainFrame(), "Soll dieses Projekt wirklich gelöscht werden?", "Achtung",
				JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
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
		// The local variable shadows the field. An empty text shows the Bezeichnung error and
		// returns false: "" has length 0 and is refused, while "A" passes.
		String bez = this.bez.getEingabe().getText();
		if (bez.length() < 1) {
			Main.showFehler(Main.Fehler.Bezeichnung);
			return false;
		}
		return true;
	}

}
