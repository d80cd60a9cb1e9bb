/*
 * Builds a two-article rental for customer 2 and checks the invoice that generateRechnung writes
 * from it: its totals, status and customer, and the text, quantity and sum of its second position.
 */
package com.rentelin.de.faktura;

import static com.rentelin.de.faktura.TestDB.sql;
import static com.rentelin.de.faktura.TestDB.wert;
import static com.rentelin.de.faktura.AnfrHilfe.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The invoice that "Drucken" in Verleih creates: JBelege.generateRechnung in the Rechnungen window. */
public class JBelegeVerleihTest {

	@Test
	public void rechnungAusVerleihung() throws Exception {
		AnfrHilfe.fresh();
		sql("insert into Kunden (ID_Kunde, Art, Name, Strasse, PLZ, Ort) values (2, 1, 'Bau KG', 'Kundenallee 3', '10115', 'Berlin')");
		sql("insert into VerleihArtikel (ID_VerleihArtikel, bezeichnung, seriennummer, lagerort, nettoverleihpreis, ID_MwSt, ID_ME) values "
				+ "(1, 'Bohrhammer', 'SN-1', 'A', 25, 1, 3), (2, 'Ruettelplatte', 'SN-2', 'B', 40, 1, 3)");
		sql("insert into Verleihung values (1, 2, '2026-12-17', '2026-12-20', 3)");
		sql("insert into VerleihPositionen values (1, 1, 1), (1, 2, 2)");
		int id = new JBelege(30, "Rechnungen", false).generateRechnung(1);
		// 195 = 3 × 25 + 3 × 40: each article's nettoverleihpreis times the 3 stored in the
		// Verleihung row.
		assertEquals("195 30 2", wert("select concat(netto, ' ', ID_BelegStatus, ' ', ID_Kunde) from Belege where ID_Beleg = " + id));
		// 232.05 = 195 × 1.19, so ID_MwSt 1 carries 19 % in this data.
		assertEquals("232.05", wert("select round(brutto, 2) from Belege where ID_Beleg = " + id));
		// Position 2 is the Ruettelplatte: Anzahl 3, Summe 3 × 40 = 120, and the return date is
		// the Verleihung's second date.
		assertEquals("Ausleihartikel: Ruettelplatte SNr: SN-2|Rückgabe am: 20.12.2026|3|120",
				wert("select concat_ws('|', Text1, Text2, Anzahl, Summe) from BelegPositionen where ID_Beleg = " + id + " and ID_Pos = 2"));
	}
}
