package com.rentelin.de.faktura;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;

public class JUstTest {

	/** More input tax than VAT: the negative Vorauszahlung keeps its cents (it was rounded toward zero, -380.00 became -379.99). */
	@Test
	public void negativeVorauszahlung() throws Exception {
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
		BuchPrint.setUp("insert into Buchungen (ID_Buchungsjahr, ID_Buchung, art, Buchungstext, Belegdatum, ID_Konto, ID_Kunde, ID_MwSt, netto, mwst, brutto) values "
				+ "(1, 1, 2, 'Beratung', '2026-01-20', 1, 1, 1, 1000, 190, 1190), (1, 2, 1, 'Server', '2026-02-05', 2, 2, 1, 1700, 323, 2023)");
		new JEA("EA-Liste", 1, "2026");
		try (Connection c = TestDB.connect(); ResultSet rs = c.createStatement().executeQuery("select saldo_netto, saldo_brutto from EA_Summe where ID_Buchungsjahr = 1")) {
			rs.next();
			assertEquals(-700.0, rs.getDouble(1), 0.0001);
			assertEquals(-833.0, rs.getDouble(2), 0.0001);
		}
	}
}
