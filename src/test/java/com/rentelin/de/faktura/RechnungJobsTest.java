package com.rentelin.de.faktura;

import static com.rentelin.de.faktura.BelegeJobsTest.call;
import static com.rentelin.de.faktura.BelegeJobsTest.field;
import static com.rentelin.de.faktura.BelegeJobsTest.get;
import static com.rentelin.de.faktura.BelegeJobsTest.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.rentelin.de.db.JDBButton;

/** Invoice and positions jobs (jobs.md §6.2, §6.4 Rechnung) not covered by BelegeJobsTest. */
public class RechnungJobsTest {

	@BeforeClass
	public static void setUp() throws Exception {
		BelegeJobsTest.setUp();
	}

	@AfterClass
	public static void tearDown() {
		BelegeJobsTest.tearDown();
	}

	static JDBButton button(JBelege w, String name) throws Exception {
		for (JDBButton b : (List<JDBButton>) field(w, "addButtonList"))
			if (name.equals(b.getName()))
				return b;
		throw new AssertionError(name);
	}

	/** "Korrekturrech. erzeugen" (Enterprise): a status 34 copy of the selected invoice with negative totals. */
	@Test
	public void korrekturrechnung() throws Exception {
		DruckenTest.beleg(1400, 30, "2026-0040");
		Main.enterprise = true; // the button exists only in the Enterprise edition
		try {
			JBelege w = new JBelege(30, "Rechnung", false);
			w.selektZeile(1400, 0, -1);
			button(w, "Korrekturrech. erzeugen").doClick();
		} finally {
			Main.enterprise = false;
		}
		String neu = get("select max(ID_Beleg) from Belege");
		assertEquals("34", get("select ID_BelegStatus from Belege where ID_Beleg = " + neu));
		assertEquals("Korrekturrechnung", get("select belegtext from Belege where ID_Beleg = " + neu));
		assertEquals("2026-0040", get("select BestellnummerKunde from Belege where ID_Beleg = " + neu));
		assertEquals("Fliesen verlegen", get("select Text1 from BelegPositionen where ID_Beleg = " + neu));
		assertEquals(-200.0, Double.parseDouble(get("select netto from Belege where ID_Beleg = " + neu)), 0.001);
	}

	/** Abschlag, then Schlussrechnung: the offer keeps the rest and becomes status 33 with its invoice date. */
	@Test
	public void abschlagSchlussrechnung() throws Exception {
		DruckenTest.beleg(1500, 15, "2026-0041");
		sql("update Belege set DatRechnung = null where ID_Beleg = 1500");
		JBelege w = new JBelege(30, "Rechnung", false);
		call(w, "createAbschlag", 1500, 150.0);
		assertEquals(50.0, Double.parseDouble(get("select netto from Belege where ID_Beleg = 1500")), 0.001);
		call(w, "setStatus", 1500, 33, false); // the rest entered: the listener's Schlussrechnung branch
		assertEquals("33", get("select ID_BelegStatus from Belege where ID_Beleg = 1500"));
		assertTrue(get("select DatRechnung from Belege where ID_Beleg = 1500") != null);
	}

	/** "neues Lieferdat." (Angebot, AB): OK in the date dialog gives every position its date (position 1's by default). */
	@Test
	public void neuesLieferdatum() throws Exception {
		DruckenTest.beleg(1600, 10, "2026-0042");
		sql("update BelegPositionen set Lieferdatum = '2027-01-15' where ID_Beleg = 1600");
		sql("insert into BelegPositionen (ID_Beleg, ID_Pos, Text1, Anzahl, Preis, Summe, ID_ME, Lieferdatum) "
				+ "values (1600, 2, 'Abdichtung', 1, 300, 300, 1, '2026-12-20')");
		// presses the dialog's OK button, the first of its bottom row (its first button opens the calendar)
		TestDB.antworte(w -> {
			if (!(w instanceof JGetDatum))
				return null;
			java.awt.Container c = ((JGetDatum) w).getContentPane();
			c = (java.awt.Container) c.getComponent(c.getComponentCount() - 1);
			return ((javax.swing.JButton) c.getComponent(0))::doClick;
		});
		call(new JPositionen("Belegpositionen", 1600, 10, false, null), "changeLieferdatum");
		assertEquals("2027-01-15", get("select Lieferdatum from BelegPositionen where ID_Beleg = 1600 and ID_Pos = 2"));
	}

	/** "Artikel hinzufügen": the chosen article becomes a new position with its text and price. */
	@Test
	public void artikelHinzufuegen() throws Exception {
		DruckenTest.beleg(1700, 10, "2026-0043");
		sql("insert into Artikel (ID_Artikel, bezeichnung, nettopreis, ID_MwSt, ID_ME, kalkpreis) values (1, 'Silikonfuge', 8.5, 1, 1, 0)");
		JPositionen p = new JPositionen("Belegpositionen", 1700, 10, false, null);
		call(p, "setArtikel", 1); // what the chooser's close callback calls
		call(p, "saveDS");
		assertEquals("8.5", get("select Preis from BelegPositionen where ID_Beleg = 1700 and Text1 = 'Silikonfuge'"));
	}

	/** "Gewerke" (offer with Gewerk): on return from the master the Gewerk choice holds the new trade. */
	@Test
	public void gewerkeStamm() throws Exception {
		DruckenTest.beleg(1800, 10, "2026-0044");
		JPositionen p = new JPositionen("Belegpositionen", 1800, 10, true, null);
		sql("insert into Gewerk (ID_Gewerk, Bezeichnung) values (10001, 'Maler')"); // as the master saves it
		p.refreshCombo(); // the master window's close callback
		boolean found = false;
		for (Object o : (List<?>) field(p, "comboFields")) {
			javax.swing.JComboBox<?> c = (javax.swing.JComboBox<?>) o;
			for (int i = 0; i < c.getItemCount(); i++)
				found |= "Maler".equals(String.valueOf(c.getItemAt(i)));
		}
		assertTrue(found);
	}

	/** Context menu of the invoice list; "Rückgängig" moves an invoice back, and deletes a correction invoice (34). */
	@Test
	public void kontextmenue() throws Exception {
		Main.hatAngebot = Main.hatAB = Main.hatLS = true;
		DruckenTest.beleg(1900, 30, "2026-0045");
		DruckenTest.beleg(1901, 34, "2026-0046");
		JBelege w = new JBelege(30, "Rechnung", false);
		javax.swing.JPopupMenu m = (javax.swing.JPopupMenu) field(w, "popup");
		assertEquals("Rückgängig (->Lieferschein)", ((javax.swing.JMenuItem) m.getComponent(0)).getText());
		assertEquals("Weiter (->1. Mahnung)", ((javax.swing.JMenuItem) m.getComponent(1)).getText());
		assertEquals("Diese Rechnung wurde bezahlt.", ((javax.swing.JMenuItem) m.getComponent(3)).getText());
		w.selektZeile(1900, 0, -1);
		((javax.swing.JMenuItem) m.getComponent(0)).doClick();
		assertEquals("20", get("select ID_BelegStatus from Belege where ID_Beleg = 1900"));
		w.selektZeile(1901, 0, -1);
		((javax.swing.JMenuItem) m.getComponent(0)).doClick(); // "Soll dieser Beleg wirklich gelöscht werden?" → Ja
		assertEquals("0", get("select count(*) from Belege where ID_Beleg = 1901"));
	}

	/** Mahnungen (Enterprise): "Weiter" and "Rückgängig" step by the reminder's own status; a letzte Mahnung goes no further. */
	@Test
	public void mahnstufen() throws Exception {
		DruckenTest.beleg(2000, 42, "2026-0047");
		Main.enterprise = true; // "Weiter" and the levels 41 to 45 in the list are Enterprise
		JBelege w;
		try {
			w = new JBelege(40, "Mahnungen", true);
		} finally {
			Main.enterprise = false;
		}
		javax.swing.JMenuItem weiter = (javax.swing.JMenuItem) ((javax.swing.JPopupMenu) field(w, "popup")).getComponent(0);
		for (int i = 0; i < 2; i++) { // 42 → 45, then the letzte Mahnung stays
			w.selektZeile(2000, 0, -1);
			weiter.doClick();
			assertEquals("45", get("select ID_BelegStatus from Belege where ID_Beleg = 2000"));
		}
		w.selektZeile(2000, 0, -1);
		button(w, "Rückgängig").doClick();
		assertEquals("42", get("select ID_BelegStatus from Belege where ID_Beleg = 2000"));
	}

	/** Gutschriften (Enterprise): "Rückgängig" on a credit note removes it and sets its invoice back to paid (50). */
	@Test
	public void gutschriftRueckgaengig() throws Exception {
		DruckenTest.beleg(2100, 50, "2026-0048");
		Main.enterprise = true; // the credit note window's side buttons are Enterprise
		JBelege w;
		try {
			w = new JBelege(60, "Gutschriften", false);
		} finally {
			Main.enterprise = false;
		}
		call(w, "genGutschrift", 2100);
		w.selektZeile(Integer.parseInt(get("select ID_Beleg from Belege where rechnungsnummer = 'G2026-0048'")), 0, -1);
		button(w, "Rückgängig").doClick(); // "Soll dieser Beleg wirklich gelöscht werden?" → Ja
		assertEquals("0", get("select count(*) from Belege where rechnungsnummer = 'G2026-0048'"));
		assertEquals("50", get("select ID_BelegStatus from Belege where ID_Beleg = 2100"));
	}

	/** The yellow total of the invoice list shows a negative sum (correction invoices) with the minus sign in front. */
	@Test
	public void negativeSumme() throws Exception {
		DruckenTest.beleg(2200, 34, "2026-0049");
		sql("update Belege set netto = -9999.9 where ID_Beleg = 2200");
		javax.swing.JLabel l = (javax.swing.JLabel) field(new JBelege(30, "Rechnung", false), "sumNetto");
		double n = Double.parseDouble(get("select sum(netto) from Belege where ID_BelegStatus in (30, 34)"));
		assertEquals(String.format(java.util.Locale.GERMANY, "%,.2f", n), l.getText());
	}
}
