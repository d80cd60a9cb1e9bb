/*
 * Database window for the contact persons (Ansprechpartner) of one customer or supplier, whose ID
 * is passed in. createTable describes the columns as JDBFeld entries and limits the base window's
 * query to that customer with a where clause on ID_Kunde. The customer ID field is then hidden,
 * and each new record gets that ID preset. An insert is allowed only when the e-mail field passes
 * Main.isEMail.
 */
package com.rentelin.de.faktura.stamm;

import com.rentelin.de.db.JDBFeld;
import com.rentelin.de.db.JDBFenster;
import com.rentelin.de.faktura.IfWindowClosed;
import com.rentelin.de.faktura.Main;

import java.sql.Connection;
import java.util.ArrayList;

import javax.swing.JPanel;

public class JAnsprechpartner extends JDBFenster {
	private int id;
	IfWindowClosed ifWindowClosed;
	JDBFeld kunde;
	JDBFeld ap;
	JDBFeld email;
	private static final long serialVersionUID = -4755574877687032440L;

	public JAnsprechpartner(String title, int id, IfWindowClosed ifWindowClosed) {
		super(false, title, "Ansprechpartner", id, false);
		this.id = id;
		this.ifWindowClosed = ifWindowClosed;
		JPanel table = createTable(id);
		if (table != null)
			add(table);
		// kunde is assigned inside createTable, so this line must stay after that call.
		kunde.getEingabe().setVisible(false);
	}

	private JPanel createTable(int id) {
		list = new ArrayList<>(10);
		ap = new JDBFeld("ID_Ansprechpartner", "ID-AP", 1, 50, "Dies ist die ID des Datensatzes.");
		kunde = new JDBFeld("ID_Kunde", "ID-K", id, 50, "Dies ist die ID des Kunden/Lieferanten.");
		list.add(kunde);
		list.add(ap);
		list.add(new JDBFeld("ID_Anrede", "Anrede", 1, 80, "Anrede", "ID_Anrede", "bezeichnung",
				"Wählen Sie hier die Anrede aus."));
		list.add(new JDBFeld("Name", "Name", "Testbezeichnung", 175, "Geben Sie den Namen des Ansprechpartners ein."));
		list.add(
				new JDBFeld("Vorname", "Vorname", "Testbezeichnung", 175, "Geben Sie den Vornamen des Ansprechpartners ein."));
		list.add(new JDBFeld("Telefon", "Telefon", "12345", 175, "Geben Sie die Telefonnummer des Ansprechpartners ein."));
		email = new JDBFeld("EMail", "E-Mail", "12345", 175, "Geben Sie die E-Mail-Adresse des Ansprechpartners ein.");
		list.add(email);
		list.add(new JDBFeld("Funktion", "Funktion", "12345", 175, "Geben Sie die Funktionsbezeichnung ein."));
		// Select where von der Hauptselect hier einbauen:
		addWhereClause = new String(" where ");
		// list.get(0) is the kunde field, so id 5 gives " where ID_Kunde=5".
		addWhereClause = new StringBuilder(addWhereClause).append(list.get(0).dbFeld).toString();
		addWhereClause = new StringBuilder(addWhereClause).append("=").toString();
		addWhereClause = new StringBuilder(addWhereClause).append(id).toString();
		Connection conn = getConnection();
		if (conn != null)
			return super.createTable(list, conn, this);
		return null;
	}

	@Override
	public JPanel createTable() {
		return null;
	}

	@Override
	public void addButtonAction(int id) {
		if (ifWindowClosed != null)
			ifWindowClosed.windowClosed(id);
	}

	@Override
	public void neuerDatensatz() {
		// Presets the customer ID on every new record, because its input field is hidden.
		kunde.set(new StringBuilder().append(id).toString());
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
	public boolean preDelete(int id2) {
		return true;
	}


	@Override
	public void editieren(int id) {
	}

	@Override
	public void cancel() {
	}

	@Override
	public void showAP(int idAP) {
	}
	
	public void klickNeu() {
		// Clicks the first of the base window's edit buttons.
		butEdit[0].doClick();
	}

	/**
	 * Blocks the insert and shows the e-mail error when Main.isEMail rejects the entered text.
	 */
	@Override
	public boolean preInsert() {
		String email = this.email.getEingabe().getText();
		if(Main.isEMail(email)) {
			return true;
		} else {
			Main.showFehler(Main.Fehler.EMail);
			return false;
		}
	}
}
