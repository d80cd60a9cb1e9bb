/*
 * Checks the tax reports JUst and JEA against small sets of bookings seeded by BuchPrint.setUp,
 * reading the results back from the USt and EA_Summe tables. The sums come out negative or are cut
 * to one period, so each assertion pins both sign and cents. The third test turns Pro on and
 * answers the period dialog from a background thread started before the report is built.
 */
package com.rentelin.de.faktura;

import static org.junit.Assert.assertEquals;

import java.awt.Container;
import java.sql.Connection;
import java.sql.ResultSet;

import javax.swing.AbstractButton;

import org.junit.Test;

public class JUstTest {

	/** More input tax than VAT: the negative Vorauszahlung keeps its cents (it was rounded toward zero, -380.00 became -379.99). */
	@Test
	public void negativeVorauszahlung() throws Exception {
		// Art 2 carries 190 VAT and art 1 carries 570 input tax, so Vorauszahlung = 190 − 570 =
		// −380.
		BuchPrint.setUp("insert into Buchungen (ID_Buchungsjahr, ID_Buchung, art, Buchungstext, Belegdatum, ID_Konto, ID_Kunde, ID_MwSt, netto, mwst, brutto) values "
				+ "(1, 1, 2, 'Beratung', '2026-01-20', 1, 1, 1, 1000, 190, 1190), (1, 2, 1, 'Server', '2026-02-05', 2, 2, 1, 3000, 570, 3570)");
		new JUst("UST-VOR", 1);
		try (Connection c = TestDB.connect(); ResultSet rs = c.createStatement().executeQuery("select Summe, Vorsteuer, Vorauszahlung from USt where ID_Buchungsjahr = 1")) {
			rs.next();
			assertEquals(190.0, rs.getDouble(1), 0.0001);
			assertEquals(570.0, rs.getDouble(2), 0.0001);
			assertEquals(-380.0, rs.getDouble(3), 0.0001);
		}
	}

	/** EA-Rechnung with more expenses than income: the negative Überschuss keeps its cents (-700.00 became -699.99). */
	@Test
	public void negativerUeberschuss() throws Exception {
		// Income 1000 net / 1190 gross against an expense of 1700 / 2023: saldo_netto = 1000 −
		// 1700 = −700 and saldo_brutto = 1190 − 2023 = −833.
		BuchPrint.setUp("insert into Buchungen (ID_Buchungsjahr, ID_Buchung, art, Buchungstext, Belegdatum, ID_Konto, ID_Kunde, ID_MwSt, netto, mwst, brutto) values "
				+ "(1, 1, 2, 'Beratung', '2026-01-20', 1, 1, 1, 1000, 190, 1190), (1, 2, 1, 'Server', '2026-02-05', 2, 2, 1, 1700, 323, 2023)");
		new JEA("EA-Liste", 1, "2026");
		try (Connection c = TestDB.connect(); ResultSet rs = c.createStatement().executeQuery("select saldo_netto, saldo_brutto from EA_Summe where ID_Buchungsjahr = 1")) {
			rs.next();
			assertEquals(-700.0, rs.getDouble(1), 0.0001);
			assertEquals(-833.0, rs.getDouble(2), 0.0001);
		}
	}

	/** Pro, I. Quartal: the Vorsteuer of purchases (by Belegdatum) and assets (by purchase date) of the quarter only. */
	@Test
	public void vorsteuerDesZeitraums() throws Exception {
		// In the first quarter fall the February income (380 VAT), the March paper (19) and the
		// January printer (38), but not the April toner or the June laptop. So Vorsteuer = 19 + 38
		// = 57 and Vorauszahlung = 380 − 57 = 323.
		BuchPrint.setUp("insert into Buchungen (ID_Buchungsjahr, ID_Buchung, art, Buchungstext, Belegdatum, ID_Konto, ID_Kunde, ID_MwSt, netto, mwst, brutto) values "
				+ "(1, 1, 2, 'Beratung', '2026-02-10', 1, 1, 1, 2000, 380, 2380), (1, 2, 1, 'Papier', '2026-03-05', 2, 2, 1, 100, 19, 119), "
				+ "(1, 3, 1, 'Toner', '2026-04-02', 2, 2, 1, 60, 11.4, 71.4)",
				"insert into AnBu (ID_AnBu, ID_Buchungsjahr, Beschreibung, kauf, ID_Kunde, ID_MwSt, brutto, netto, mwst, Afa_dauer) values "
				+ "(1, 1, 'Drucker', '2026-01-15', 2, 1, 238, 200, 38, 3), (2, 1, 'Laptop', '2026-06-10', 2, 1, 1190, 1000, 190, 3)");
		Main.pro = true;
		// Started before new JUst, so it is already polling when the period dialog opens; it
		// clicks the first showing dialog that has an "I. Quartal" button.
		Thread t = TestDB.antworte(w -> {
			AbstractButton b = TestDB.knopf((Container) w, "I. Quartal");
			return b == null ? null : b::doClick;
		});
		new JUst("UST-VOR", 1);
		// Waits up to 10 s for the answering thread to end.
		t.join(10000);
		assertEquals("380 57 323", TestDB.zeile("select round(Summe), round(Vorsteuer), round(Vorauszahlung) from USt where Zeitraum = 'I.Q'"));
	}
}
