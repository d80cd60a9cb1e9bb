/*
 * Table window over VerleihPositionen, the articles belonging to one loan, with columns for the
 * loan ID, the position number and an article chosen from VerleihArtikel. JAusleihung drives it by
 * calling selektKey with the loan ID on each loan selection. After a position is inserted,
 * postInsert marks its article as lent, and deleting a position needs the user's confirmation.
 */
package com.rentelin.de.faktura.gui;

import com.rentelin.de.db.JDBFeld;
import com.rentelin.de.db.JDBFenster;
import com.rentelin.de.faktura.Main;
import com.rentelin.de.faktura.stamm.JVerleihArtikel;

import java.sql.Connection;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class JVerleihPositionen extends JDBFenster {
	private static final long serialVersionUID = -3389832779523560767L;

	public JVerleihPositionen() {
		super("", "VerleihPositionen", true);
		// Reduced before the table is built, so this window takes less height than the default.
		TABLE_HEIGHT -= 150;
		// Built for loan ID 0 at first; the real loan is set later through selektKey.
		JPanel table = createTable(0);
		if (table != null)
			add(table);
	}

	private JPanel createTable(int id) {
		list = new ArrayList<JDBFeld>(10);
		list.add(new JDBFeld("ID_Verleihung", "ID", 
				0, 70,
				"Dies ist die ID der Verleihung."));
		list.add(new JDBFeld("ID_Pos", "Pos", 
				0, 70,
				"Dies ist die Positionsnummer der Verleihung."));
		list.add(new JDBFeld("ID_VerleihArtikel", "Artikel",
				1, 250, "VerleihArtikel", "ID_VerleihArtikel", "bezeichnung",
						"", "Wählen Sie hier den Verleihartikel aus."));
		
		// Nur Datensätze zur vorgebenen ID anzeigen lassen.
		addWhereClause = new String(" where ID_Verleihung = " + id);
		// Statement für SQL erzeugen
		Connection conn = getConnection();
		if (conn != null) {
			return (super.createTable(list, conn, this));
		} else {
			return (null);
		}
	}

	/**
	 * The constructor builds the table through createTable(int) instead; this variant returns
	 * null.
	 */
	@Override
	public JPanel createTable() {
		return null;
	}
	
	@Override
	public void addButtonAction(int id) {}

	@Override
	public void neuerDatensatz() {}

	@Override
	public void drucken(int id) {}

	@Override
	public void showAP(int id) {}

	@Override
	public void postInsert(int id, int subID, int thirdID) {
		// The highest position number of loan id is taken as the row just inserted; with positions
		// 1 and 2 it reads the article of position 2.
		int pos = Main
				.getIntFromDB(
						"select max(ID_Pos) as POS from VerleihPositionen where ID_Verleihung = "
								+ id, "POS");
		if (pos <= 0) return; // Fehler: kann nicht sein.
		String sql = "select ID_VerleihArtikel from VerleihPositionen where ID_Verleihung = ";
		sql += id;
		sql += " AND ID_Pos = ";
		sql += pos;
		int idVerleihArtikel = Main.getIntFromDB(sql, "ID_VerleihArtikel");
		// No article is stored in that row, so no status is changed.
		if (idVerleihArtikel <= 0)
			return;
		// Neuen Verleihartikel in der Datenbank als ausgeliehen markieren.
		sql = "update VerleihArtikel set status = ";
		sql += JVerleihArtikel.AusleihStatus.Ausgeliehen.ordinal();
		sql += " where ID_VerleihArtikel = ";
		sql += idVerleihArtikel;
		sql += ";";
		Main.runSQL(sql);
		
	}

	@Override
	public void postUpdate(int id, int subID, int thirdID) {}

	@Override
	public boolean preDelete(int id) {
		int i = JOptionPane.showConfirmDialog(Main.getMainFrame(),
				"Soll dieser Verleihartikel wirklich gelöscht werden?", "Achtung",
				JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
		// Only a Yes answer allows the delete; No or closing the dialog returns false.
		if (i == JOptionPane.YES_OPTION) {
			return (true);
		} else {
			return (false);
		}		
	}

	@Override
	public void editieren(int id) {}

	@Override
	public void cancel() {}
	
	@Override
	public boolean preInsert() {
		return (true);
	}

}
