package com.rentelin.de.faktura;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.Test;

/** "Drucken" of the document windows: JBelege.drucken writes the PDF through the rechnung report and archives it. */
public class DruckenTest {

	static File out, archiv;

	@BeforeClass
	public static void setUp() throws Exception {
		TestDB.fresh();
		out = TestDB.druckAusgabe();
		archiv = Files.createTempDirectory("faktura-archiv").toFile();
		for (String d : new String[] { "Angebot", "AB", "Lieferschein", "Rechnung", "Mahnung" })
			new File(archiv, d).mkdir();
		Main.vzArchiveAngebot = "Angebot";
		Main.vzArchiveAB = "AB";
		Main.vzArchiveLieferschein = "Lieferschein";
		Main.vzArchiveRechnung = "Rechnung";
		Main.vzArchiveMahnung = "Mahnung";
		try (Connection c = TestDB.connect(); Statement st = c.createStatement()) {
			st.execute("update Firmenstamm set Firmenname = 'Muster GmbH', Strasse = 'Hauptstr. 1', PLZ = '10115', "
					+ "Ort = 'Berlin', IBAN = 'DE02120300000000202051' where ID_Firmenstamm = 1");
			st.execute("insert into Kunden (ID_Kunde, Art, Name, Strasse, PLZ, Ort, Archivname) values "
					+ "(1, 1, 'Schmidt KG', 'Bahnhofstr. 5', '80331', 'München', '" + archiv.getAbsolutePath() + "')");
			st.execute("insert into Ansprechpartner (ID_Ansprechpartner, ID_Kunde, ID_Anrede, Name, Vorname) "
					+ "values (1, 1, 2, 'Schmidt', 'Anna')");
			// the customer's own text templates, as JKunde copies them for a new customer
			st.execute("insert into Textvorlagen (ID_Textvorlage, anrede, gruss, ID_Kunde) "
					+ "select ID_Textvorlage, anrede, gruss, 1 from Textvorlagen where ID_Kunde = 0");
		}
	}

	/** Inserts a document with one position, as the document and positions windows store it. */
	static void beleg(int id, int status, String nummer) throws Exception {
		try (Connection c = TestDB.connect(); Statement st = c.createStatement()) {
			st.execute("insert into Belege (ID_Beleg, rechnungsnummer, ID_Kunde, ID_BelegStatus, DatAngebot, DatAB, "
					+ "DatLieferschein, DatRechnung, DatMahnung, ID_Ansprechpartner, ID_MwSt, ID_ZK, netto, mwst, brutto) values (" + id + ", '"
					+ nummer + "', 1, " + status + ", curdate(), curdate(), curdate(), curdate(), curdate(), 1, 1, 1, 200, 38, 238)");
			st.execute("insert into BelegPositionen (ID_Beleg, ID_Pos, Text1, Anzahl, Preis, Summe, ID_ME) values (" + id
					+ ", 1, 'Fliesen verlegen', 4, 50, 200, 1)");
		}
	}

	@Test
	public void angebotDrucken() throws Exception {
		beleg(1, 10, "2026-0001");
		new JBelege(10, "Angebot", false).drucken(1);
		String t = TestDB.pdfText(new File(out, "rechnung1.pdf"));
		assertTrue(t, t.contains("Angebot") && t.contains("Schmidt KG") && t.contains("Fliesen verlegen")
				&& t.contains("Muster GmbH · Hauptstr. 1") && t.contains("200,00"));
		assertTrue(new File(archiv, "Angebot/2026-0001_ANG.pdf").exists());
	}

	/** An offer without a contact person gets the neutral greeting. */
	@Test
	public void angebotOhneAnsprechpartner() throws Exception {
		beleg(12, 10, "2026-0012");
		try (Connection c = TestDB.connect(); Statement st = c.createStatement()) {
			st.execute("update Belege set ID_Ansprechpartner = null where ID_Beleg = 12");
		}
		new JBelege(10, "Angebot", false).drucken(12);
		String t = TestDB.pdfText(new File(out, "rechnung12.pdf"));
		assertTrue(t, t.contains("Sehr geehrte Damen und Herren") && t.contains("Fliesen verlegen"));
	}

	/** A reminder printed by id gets the closing text of its own customer, whichever row is selected. */
	@Test
	public void mahnungMitTextDesEigenenKunden() throws Exception {
		beleg(10, 40, "2026-0010");
		beleg(11, 40, "2026-0011");
		try (Connection c = TestDB.connect(); Statement st = c.createStatement()) {
			st.execute("insert into Kunden (ID_Kunde, Art, Name, Archivname) values (2, 1, 'Weber OHG', '" + archiv.getAbsolutePath() + "')");
			st.execute("insert into Textvorlagen (ID_Textvorlage, anrede, gruss, ID_Kunde) values (40, 'bitte zahlen Sie.', 'Gruss an Weber', 2)");
			st.execute("update Belege set ID_Kunde = 2 where ID_Beleg = 11");
		}
		JBelege b = new JBelege(40, "Mahnung", false);
		b.drucken(11);
		String t = TestDB.pdfText(new File(out, "rechnung11.pdf"));
		assertTrue(t, t.contains("Weber OHG") && t.contains("Gruss an Weber"));
	}

	/** An invoice shows address, positions, net, VAT, gross and the payment terms. */
	@Test
	public void rechnungDrucken() throws Exception {
		beleg(2, 30, "2026-0002");
		new JBelege(30, "Rechnung", false).drucken(2);
		String t = TestDB.pdfText(new File(out, "rechnung2.pdf"));
		assertTrue(t, t.contains("Rechnung") && t.contains("Bahnhofstr. 5") && t.contains("4 Std. 50,00 200,00")
				&& t.contains("19 % 38,00") && t.contains("238,00") && t.contains("Zahlbar bis zum"));
		assertTrue(new File(archiv, "Rechnung/2026-0002_RE.pdf").exists());
	}

	/** An order confirmation shows the customer's order number and the net total only. */
	@Test
	public void abDrucken() throws Exception {
		beleg(7, 15, "2026-0007");
		try (Connection c = TestDB.connect(); Statement st = c.createStatement()) {
			st.execute("update Belege set BestellnummerKunde = 'B-4711' where ID_Beleg = 7");
		}
		new JBelege(15, "Auftragsbest.", false).drucken(7);
		String t = TestDB.pdfText(new File(out, "rechnung7.pdf"));
		assertTrue(t, t.contains("Auftragsbestätigung") && t.contains("Ihre Bestell-Nr: B-4711") && t.contains("200,00"));
		assertFalse(t, t.contains("238,00"));
		assertTrue(new File(archiv, "AB/2026-0007_AB.pdf").exists());
	}

	/** A reminder prints the dunning text once and hides the delivery date (id 18). */
	@Test
	public void mahnungDrucken() throws Exception {
		beleg(8, 40, "2026-0008");
		new JBelege(40, "Mahnung", false).drucken(8);
		String t = TestDB.pdfText(new File(out, "rechnung8.pdf"));
		String mahntext = "keinen Zahlungseingang feststellen";
		assertTrue(t, t.contains("1. Mahnung") && t.contains("238,00") && !t.contains("L-Datum"));
		assertTrue(t, t.indexOf(mahntext) >= 0 && t.indexOf(mahntext) == t.lastIndexOf(mahntext));
		assertTrue(new File(archiv, "Mahnung/2026-0008_MAH.pdf").exists());
	}

	/** A credit note names the invoice it refunds, without the leading G. */
	@Test
	public void gutschriftDrucken() throws Exception {
		beleg(9, 60, "G2026-0009");
		new JBelege(60, "Gutschrift", false).drucken(9);
		String t = TestDB.pdfText(new File(out, "rechnung9.pdf"));
		assertTrue(t, t.contains("Gutschrift") && t.contains("unsere Rechnung 2026-0009 bereits") && t.contains("238,00"));
		// the number already starts with G and getArchiveFileName adds another one
		assertTrue(new File(archiv, "Rechnung/GG2026-0009_GUT.pdf").exists());
	}

	/** A delivery note hides prices and totals (FieldWalker ids 26-40, 97). */
	@Test
	public void lieferscheinDrucken() throws Exception {
		beleg(3, 20, "2026-0003");
		new JBelege(20, "Lieferschein", false).drucken(3);
		String t = TestDB.pdfText(new File(out, "rechnung3.pdf"));
		assertTrue(t, t.contains("Lieferschein") && t.contains("Fliesen verlegen"));
		assertFalse(t, t.contains("50,00") || t.contains("200,00") || t.contains("Netto"));
		assertTrue(new File(archiv, "Lieferschein/2026-0003_LS.pdf").exists());
	}

	/** Without logo an invoice is printed as the form rechnung_ohne (formular_drucken). */
	@Test
	public void formularDrucken() throws Exception {
		beleg(4, 30, "2026-0004");
		Main.verwendeLogo = false;
		try {
			new JBelege(30, "Rechnung", false).drucken(4);
		} finally {
			Main.verwendeLogo = true;
		}
		String t = TestDB.pdfText(new File(out, "rechnung_ohne4.pdf"));
		assertTrue(t, t.contains("Rechnung") && t.contains("2026-0004") && t.contains("238,00"));
	}

	/** An offer with Gewerke gets the gewerksummen page appended (printSumme). */
	@Test
	public void gewerkSummenDrucken() throws Exception {
		beleg(5, 10, "2026-0005");
		try (Connection c = TestDB.connect(); Statement st = c.createStatement()) {
			st.execute("update Belege set hatGewerk = 1 where ID_Beleg = 5");
			st.execute("update BelegPositionen set ID_Gewerk = 9999 where ID_Beleg = 5");
		}
		JBelege b = new JBelege(10, "Angebot", false);
		b.updateSumme(5);
		b.drucken(5);
		String t = TestDB.pdfText(new File(out, "rechnung_g5.pdf"));
		assertTrue(t, t.contains("Fliesen verlegen") && t.contains("Zusammenstellung der Gewerke") && t.contains("sonstiges"));
	}

	/** Aufmaß "Drucken" (JAufmass → Main.printAufmass) writes aufmass.pdf, its total less the deduction; a document with Aufmaß gets it appended. */
	@Test
	public void aufmassDrucken() throws Exception {
		beleg(6, 10, "2026-0006");
		try (Connection c = TestDB.connect(); Statement st = c.createStatement()) {
			st.execute("insert into Aufmass (ID_Beleg, ID_Pos, ID_lfd, Text, ID_AufOperation, laenge, breite, ID_AufTyp, "
					+ "ID_AufEinheit, Datum, flaeche) values (6, 1, 1, 'Bad Nordwand', 1, 2.5, 2, 2, 2, curdate(), 5), "
					+ "(6, 1, 2, 'Tür', 2, 0.8, 2, 2, 2, curdate(), 1.6)");
		}
		Main.printAufmass(6, "");
		String t = TestDB.pdfText(new File(out, "aufmass.pdf"));
		assertTrue(t, t.contains("Bad Nordwand") && t.contains("Wandfläche") && t.contains("5,00") && t.contains("Summe Fläche 3,40"));
		new JBelege(10, "Angebot", false).drucken(6);
		t = TestDB.pdfText(new File(archiv, "Angebot/2026-0006_ANG.pdf"));
		assertTrue(t, t.contains("Fliesen verlegen") && t.contains("Bad Nordwand"));
	}
}
