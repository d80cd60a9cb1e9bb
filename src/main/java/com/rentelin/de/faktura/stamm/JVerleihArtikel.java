/*
 * Defines a table editor for rental articles, holding a description, serial number, storage place,
 * net rental price, a VAT rate limited to the current country and a unit of measure. Both
 * constructors build the fields in createTable and add the panel. neuerDatensatz fills in defaults
 * for a new record through the VAT field kept from createTable. addButtonAction notifies the
 * caller's listener, preDelete returns false and preInsert returns true.
 */
package com.rentelin.de.faktura.stamm;

import com.rentelin.de.db.DBFloat;
import com.rentelin.de.db.JDBFeld;
import com.rentelin.de.db.JDBFenster;
import com.rentelin.de.faktura.IfWindowClosed;
import com.rentelin.de.faktura.Main;

import java.sql.Connection;
import java.util.ArrayList;

import javax.swing.JPanel;

public class JVerleihArtikel extends JDBFenster {

	private static final long serialVersionUID = -2165482594733856163L;

	public enum AusleihStatus {
		NichtAusgeliehen, Ausgeliehen
	}

	/**
	 * Both are set by createTable; neuerDatensatz relies on mwstID, so it must not run before the
	 * table has been built.
	 */
	private JDBFeld meID = null;
	private JDBFeld mwstID = null;
	IfWindowClosed ifWindowClosed = null;

	public JVerleihArtikel(String titel, IfWindowClosed ifWindowClosed) {
		super(titel, "VerleihArtikel", "Zurück", true, false);
		this.ifWindowClosed = ifWindowClosed;
		JPanel table = createTable();
		if (table != null) {
			add(table);
		}
	}

	public JVerleihArtikel(String titel, boolean b, IfWindowClosed ifWindowClosed) {
		super(titel, "VerleihArtikel", -1, b);
		this.ifWindowClosed = ifWindowClosed;
		// Unlike in the other selection constructors, the height is lowered whatever the flag is.
		TABLE_HEIGHT = TABLE_HEIGHT - 200;
		JPanel table = createTable();
		if (table != null) {
			add(table);
		}
	}

	@Override
	public JPanel createTable() {
		list = new ArrayList<JDBFeld>(10);
		list.add(new JDBFeld("ID_VerleihArtikel", "ID-Artikel", 0, 70, "Dies ist die ID des Datensatzes."));
		list.add(new JDBFeld("bezeichnung", "Artikelbezeichnung", "", 270, "Dies ist die Bezeichnung des Artikels."));
		list.add(new JDBFeld("seriennummer", "Seriennummer", "", 160, "Dies ist die seriennummer des Artikels."));
		list.add(new JDBFeld("lagerort", "Lagerort", "", 120, "Dies ist die seriennummer des Artikels."));
		list.add(new JDBFeld("nettoverleihpreis", "Verleihpreis", new DBFloat("1.19"), 90, "Geben Sie den Nettoverleihpreis ein."));
		// Main.LK is concatenated into the where clause, so only VAT rates of that country are
		// offered; for example, LK 1 gives " where ID_LK = 1".
		mwstID = new JDBFeld("ID_MwSt", "MwSt", 1, 80, "MwSt", "ID_MwSt", "bezeichnung", " where ID_LK = " + Main.LK, "Wählen Sie die Mehrwertsteuer aus.");
		list.add(mwstID);
		meID = new JDBFeld("ID_ME", "ME", 1, 70, "ME", "ID_ME", "bezeichnung", "Wählen Sie die Mengeneinheit aus.");
		list.add(meID);
		Connection conn = getConnection();
		if (conn != null) {
			return super.createTable(list, conn, this);
		}

		return null;
	}

	@Override
	public void addButtonAction(int id) {
		if (ifWindowClosed != null) {
			// The listener is called with 0, whatever id arrives.
			ifWindowClosed.windowClosed(0);
		}

	}

	@Override
	public void neuerDatensatz() {
		// Small businesses get " 0 %" preselected, and all others get the configured default text.
		if (Main.istKleinunternehmer)
			mwstID.getEingabe().setComboText(" 0 %");
		else
			mwstID.getEingabe().setComboText(Main.vorbelegung_mwst);
		// Selects the entry at index 2 of combo 1; Swing throws an IllegalArgumentException if
		// that combo holds fewer than three entries.
		super.getCombo(1).setSelectedIndex(2);	// ME
	}

	@Override
	public void drucken(int id) {

	}

	@Override
	public void showAP(int id) {

	}

	@Override
	public void postInsert(int id, int subID, int thirdID) {

	}

	@Override
	public void postUpdate(int id, int subID, int thirdID) {

	}

	@Override
	public boolean preDelete(int id) {
		return false;
	}

	@Override
	public void editieren(int id) {

	}

	@Override
	public void cancel() {

	}

	@Override
	public boolean preInsert() {
		return true;
	}

}
