/*
 * Lists address records from the Kunden table for selection, filtered by the kind given to the
 * constructor. Kunde selects rows with Art = 1, and any other kind selects rows with Art = 2.
 * getSQL and getSQLcount assemble their queries from the shared string fields, initFelder defines
 * the five shown columns, and onDetailClicked reports the selected id to the caller's listener.
 */
package com.rentelin.de.faktura.stamm;

import com.rentelin.de.db.IfdbListFrame;
import com.rentelin.de.db.JDBListFrame;
import com.rentelin.de.faktura.IfWindowClosed;

public class JSucheKunde extends JDBListFrame {
	private static final long serialVersionUID = 4502428430734487960L;
	JKunde.AdressArt kundenart;

	final String tablename = "Kunden";
	/**
	 * Evaluates to " FROM Kunden ", so the query parts concatenate with spaces between them.
	 */
	final String sql = new StringBuilder(" FROM ").append(tablename).append(" ").toString();
	final String order = " order by Upper(Name);";
	final String where1 = " where Art = 1 ";
	final String where2 = " where Art = 2 ";
	IfWindowClosed ifWinClosed;

	/**
	 * kundenart is set before refresh, so any query built from it during refresh sees the chosen
	 * kind.
	 */
	public JSucheKunde(String title, JKunde.AdressArt kundenart, IfWindowClosed ifWinClosed) {
		super(false, ifWinClosed);
		this.ifWinClosed = ifWinClosed;
		this.kundenart = kundenart;
		super.refresh(title, "speichern.png", "Übernehmen", "Name");
	}

	@Override
	public String getStatusBezeichner() {
		return "";
	}

	@Override
	public String getSQL() {
		// For Kunde this yields "SELECT ID_Kunde, Name, Strasse, PLZ, Ort  FROM Kunden  where Art
		// = 1  order by Upper(Name);".
		if (kundenart == JKunde.AdressArt.Kunde)
			return new StringBuilder("SELECT ID_Kunde, Name, Strasse, PLZ, Ort ").append(sql).append(where1).append(order).toString();
		else
			return new StringBuilder("SELECT ID_Kunde, Name, Strasse, PLZ, Ort ").append(sql).append(where2).append(order).toString();
	}

	@Override
	public String getSQLcount() {
		// Uses the same filter as getSQL but without the order clause.
		if (kundenart == JKunde.AdressArt.Kunde)
			return new StringBuilder("SELECT ID_Kunde anz, Name as NAM ").append(sql).append(where1).toString();
		else
			return new StringBuilder("SELECT ID_Kunde anz, Name as NAM ").append(sql).append(where2).toString();
	}

	@Override
	public void initFelder() {
		list.add(new IfdbListFrame.Felder("ID_Kunde", "ID", 50, Ausrichtung.links));
		list.add(new IfdbListFrame.Felder("Name", "Firmenname", 385, Ausrichtung.links));
		list.add(new IfdbListFrame.Felder("Strasse", "Straße", 215, Ausrichtung.links));
		list.add(new IfdbListFrame.Felder("PLZ", "PLZ", 88, Ausrichtung.links));
		list.add(new IfdbListFrame.Felder("Ort", "Ort", 215, Ausrichtung.links));
	}

	@Override
	public void onDetailClicked() {
		// Ids of zero or below are not reported to the listener.
		int id = getID();
		if (ifWinClosed != null && id > 0)
			ifWinClosed.windowClosed(id);
	}

	@Override
	public String getTablename() {
		return tablename;
	}
}
