/*
 * Drives the rental windows through their buttons and checks the database with wert. Each test
 * starts from AnfrHilfe.fresh plus customer 2 and two rental articles. The verleihung helper adds
 * rental 1 with positions, for the tests that need an existing rental. butEdit[0] is Neu and
 * butEdit[3] is Speichern.
 */
package com.rentelin.de.faktura.gui;

import static com.rentelin.de.faktura.TestDB.knopf;
import static com.rentelin.de.faktura.TestDB.pdfText;
import static com.rentelin.de.faktura.TestDB.sql;
import static com.rentelin.de.faktura.TestDB.wert;
import static com.rentelin.de.faktura.AnfrHilfe.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;

import javax.swing.JOptionPane;

import org.junit.Before;
import org.junit.Test;

import com.rentelin.de.db.JDBFeld;
import com.rentelin.de.faktura.AnfrHilfe;

/** Verleih (behind VERLEIH in faktura.cfg): rentals, their positions, return and the rental slip. */
public class JVerleihungTest {

	@Before
	public void setUp() throws Exception {
		AnfrHilfe.fresh();
		sql("insert into Kunden (ID_Kunde, Art, Name, Strasse, PLZ, Ort) values (2, 1, 'Bau KG', 'Kundenallee 3', '10115', 'Berlin')");
		// The daily net prices 25 and 40 produce the slip totals checked in druck.
		sql("insert into VerleihArtikel (ID_VerleihArtikel, bezeichnung, seriennummer, lagerort, nettoverleihpreis, ID_MwSt, ID_ME) values "
				+ "(1, 'Bohrhammer', 'SN-1', 'Regal A', 25, 1, 3), (2, 'Ruettelplatte', 'SN-2', 'Halle 2', 40, 1, 3)");
	}

	private void verleihung() throws Exception {
		// Positional insert, so the values must follow the table's column order.
		sql("insert into Verleihung values (1, 2, '2026-12-17', '2026-12-20', 3)");
		sql("insert into VerleihPositionen values (1, 1, 1), (1, 2, 2)");
	}

	/** Left table "Neu" + "Speichern": a rental for a customer, today until tomorrow. */
	@Test
	public void neueVerleihung() throws Exception {
		JVerleihung v = new JVerleihung("Verleih", null);
		ArrayList<JDBFeld> f = felder(v);
		// Neu first; field 1 is the customer combo, selected by its displayed text.
		v.butEdit[0].doClick();
		f.get(1).getEingabe().setComboText("Bau KG");
		v.butEdit[3].doClick();
		// The row only matches if the defaults are today and tomorrow, which gives anzahlTage 1.
		assertEquals("1", wert("select anzahlTage from Verleihung where ID_Verleihung = 1 and ID_Kunde = 2 and ausleihtag = current_date and rueckgabetag = current_date + interval 1 day"));
	}

	/** Right table "Neu" + "Speichern" for the selected rental: the article is marked as lent. */
	@Test
	public void positionen() throws Exception {
		sql("insert into Verleihung values (1, 2, '2026-12-17', '2026-12-20', 3)");
		JVerleihPositionen p = new JVerleihPositionen();
		// Limits the position table to rental 1 before new positions are added.
		p.selektKey(1, " where ID_Verleihung = 1");
		ArrayList<JDBFeld> f = felder(p);
		for (String artikel : new String[] { "Bohrhammer", "Ruettelplatte" }) {
			p.butEdit[0].doClick();
			// Field 2 is the article combo; each pass through the loop adds one position.
			f.get(2).getEingabe().setComboText(artikel);
			p.butEdit[3].doClick();
		}
		assertEquals("2", wert("select count(*) from VerleihPositionen where ID_Verleihung = 1"));
		// Saving a position sets the article's status to 1, so both articles count as lent.
		assertEquals("2", wert("select count(*) from VerleihArtikel where status = 1"));
	}

	/** "Rückgabe Verleihartikel" for the selected rental, confirmed: its articles are back. */
	@Test
	public void rueckgabe() throws Exception {
		verleihung();
		// Every article starts as lent, so the return has something to reset to status 0.
		sql("update VerleihArtikel set status = 1");
		JAusleihung a = new JAusleihung();
		// The answer is queued before the click because the confirmation dialog blocks inside it.
		antworte(JOptionPane.YES_OPTION);
		knopf(a, "Rückgabe Verleihartikel").doClick();
		assertEquals("2", wert("select count(*) from VerleihArtikel where status = 0"));
	}

	/** "Drucken": the rental slip through report ausleihung. */
	@Test
	public void druck() throws Exception {
		verleihung();
		new JVerleihung("Verleih", null).drucken(1);
		String t = pdfText(new File(out, "ausleihung.pdf"));
		// Summe netto 195,00 is 3 days × 25 + 3 days × 40 = 75 + 120; 120,00 is the Ruettelplatte
		// line.
		assertTrue(t, t.contains("Bau KG") && t.contains("20.12.2026") && t.contains("Ruettelplatte") && t.contains("120,00 €")
				&& t.contains("Summe netto: 195,00 €"));
	}
}
