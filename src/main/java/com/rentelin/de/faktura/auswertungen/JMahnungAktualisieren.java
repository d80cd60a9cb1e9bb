/*
 * Lists overdue invoices. These are vouchers with a status from 30 up to below 40 whose invoice
 * date plus the tage_netto of their linked ZK row is on or before now. Each row is joined to its
 * customer and sorted by customer name, then invoice date. The "Übernehmen" detail action only
 * passes 1 to windowClosed on the caller.
 */
package com.rentelin.de.faktura.auswertungen;

import com.rentelin.de.db.IfdbListFrame;
import com.rentelin.de.db.JDBListFrame;
import com.rentelin.de.faktura.IfWindowClosed;
import com.rentelin.de.faktura.Main;

public class JMahnungAktualisieren extends JDBListFrame {
	private static final long serialVersionUID = 1419326853281837489L;

	/**
	 * The due date is computed in SQL as DatRechnung + tage_netto, and getSQL also selects it as
	 * FK.
	 */
	final String sql = " from ZK z, Belege b, Kunden k where b.ID_ZK = z.ID_ZK and b.DatRechnung + z.tage_netto <= now() and b.ID_Kunde = k.ID_Kunde"
			+ " and b.ID_BelegStatus >= 30 AND b.ID_BelegStatus < 40";

	private String tablename = "ZK";

	IfWindowClosed ifWindowClosed;

	/**
	 * Konstruktor
	 * 
	 * @param ifWindowClosed Referenz auf das Hauptobjekt
	 */
	public JMahnungAktualisieren(IfWindowClosed ifWindowClosed) {
		super("Diese Rechnungen sind überfällig:", "reload_klein.png", "Übernehmen", ifWindowClosed);
		super.setDetailEnabled(Main.enterprise);
		this.ifWindowClosed = ifWindowClosed;
	}

	@Override
	public String getSQL() {
		return "Select z.tage_netto, b.ID_Beleg, b.brutto as Brutto, b.DatRechnung as Datum, k.Name as Kunde, b.rechnungsnummer as RE, b.DatRechnung + z.tage_netto as FK, b.ID_BelegStatus AS "
				+ getStatusBezeichner() + " "
				+ sql + " order by k.Name, b.DatRechnung;";
	}

	@Override
	public String getSQLcount() {
		// Unlike the grouped lists, this count query selects row values over the same filter, not
		// count(*).
		return "SELECT z.tage_netto, b.brutto " + sql + ";";
	}

	@Override
	public void initFelder() {
		list.add(new IfdbListFrame.Felder ("Kunde", 		"Kunde", 		300,		Ausrichtung.links));
		list.add(new IfdbListFrame.Felder ("RE", 			"Rechnung",		100,		Ausrichtung.links));
		list.add(new IfdbListFrame.Felder ("Datum", 		"Datum",		100,		Ausrichtung.links));
		list.add(new IfdbListFrame.Felder ("Brutto", 		"Betrag",		100,		Ausrichtung.rechts));
	}

	@Override
	public void onDetailClicked() {

		// Skips the callback when the constructor got a null caller.
		if (ifWindowClosed != null)
			ifWindowClosed.windowClosed(1);
	}

	@Override
	public String getStatusBezeichner() {
		return "STATUS";
	}

	@Override
	public String getTablename() {
		return tablename;
	}
}
