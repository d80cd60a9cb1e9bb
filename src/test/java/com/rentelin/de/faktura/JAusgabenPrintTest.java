package com.rentelin.de.faktura;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class JAusgabenPrintTest {

	private static final String BUCHUNGEN = "insert into Buchungen (ID_Buchungsjahr, ID_Buchung, art, Buchungstext, Belegdatum, ID_Konto, ID_Kunde, ID_MwSt, netto, mwst, brutto) values "
			+ "(1, 1, 2, 'Beratung Januar', '2026-01-20', 1, 1, 1, 1000, 190, 1190), (1, 2, 2, 'Wartung', '2026-02-05', 1, 1, 1, 500, 95, 595), "
			+ "(1, 3, 1, 'Kopierpapier', '2026-03-05', 2, 2, 1, 100, 19, 119)";

	/** "Alle Konten" in Einnahmen: report belege, moved into the year's Auswertungen folder. */
	@Test
	public void alleKonten() throws Exception {
		BuchPrint.setUp(BUCHUNGEN);
		new JAusgaben("Einnahmen", false).print_konto(true, 0);
		String t = TestDB.pdfText(BuchPrint.archived("belege2026_einnahmen.pdf"));
		assertTrue(t, t.contains("Beratung Januar") && t.contains("Wartung") && !t.contains("Kopierpapier"));
		assertTrue(t, t.contains("1.785,00") && t.contains("Buch Test GmbH"));
	}

	/** "Auswahl Konten" in Ausgaben: report belege_k for one account. */
	@Test
	public void auswahlKonto() throws Exception {
		BuchPrint.setUp(BUCHUNGEN);
		new JAusgaben("Ausgaben", true).print_konto(false, 2);
		String t = TestDB.pdfText(BuchPrint.archived("belege2026_ausgaben_2.pdf"));
		assertTrue(t, t.contains("Kopierpapier") && t.contains("Bürobedarf") && !t.contains("Wartung"));
	}

	/** UST-Voranmeldung: JUst computes the USt row (year without Pro), print_ust prints it with the tax office. */
	@Test
	public void ustVoranmeldung() throws Exception {
		BuchPrint.setUp(BUCHUNGEN);
		JAusgaben win = new JAusgaben("Einnahmen", false);
		new JUst("UST-VOR", 1);
		BuchPrint.call(win, "print_ust", 1, "J");
		String t = TestDB.pdfText(BuchPrint.archived("ust2026_J.pdf"));
		assertTrue(t, t.contains("1.500,00") && t.contains("285,00") && t.contains("19,00") && t.contains("266,00"));
		assertTrue(t, t.contains("Finanzamt Mitte") && t.contains("Steuernummer: 27/123/45678"));
	}

	/** EA-Rechnung: JEA builds EA/EA_Summe, print_ea prints them. */
	@Test
	public void eaRechnung() throws Exception {
		BuchPrint.setUp(BUCHUNGEN);
		JAusgaben win = new JAusgaben("Einnahmen", false);
		new JEA("EA-Liste", 1, "2026");
		BuchPrint.call(win, "print_ea", 1);
		String t = TestDB.pdfText(BuchPrint.archived("ea2026.pdf"));
		assertTrue(t, t.contains("Erlöse 19%") && t.contains("Bürobedarf") && t.contains("1.400,00"));
	}

	/** Einzelprojekt and the open projects: reports projekt_k and projekt after calcProjektSum. */
	@Test
	public void projekte() throws Exception {
		BuchPrint.setUp(BUCHUNGEN, "insert into Projekt values (1, 'Website Müller', 1, 1, 0, 0, 0)",
				"update Buchungen set id_projekt = 1 where ID_Buchung in (1, 3)");
		JAusgaben win = new JAusgaben("Einnahmen", false);
		BuchPrint.call(win, "print_projekt", 1, true);
		String t = TestDB.pdfText(new File(Main.PREFIX_OUTPUT + "projekt_k.pdf"));
		assertTrue(t, t.contains("Website Müller") && t.contains("Beratung Januar") && t.contains("Kopierpapier"));
		BuchPrint.call(win, "print_projekt", 0, true);
		t = TestDB.pdfText(new File(Main.PREFIX_OUTPUT + "projekt.pdf"));
		assertTrue(t, t.contains("Website Müller") && t.contains("Müller KG"));
	}

	/** UST-Export (behind the Pro period choice): the quarter's USt row is written as a Geierlein file. */
	@Test
	public void ustExport() throws Exception {
		BuchPrint.setUp("insert into USt (ID_Buchungsjahr, Zeitraum, Text3, Netto3, MwSt3, Summe, Vorsteuer, Vorauszahlung, Datum) values "
				+ "(1, 'I.Q', '19 %', 1500, 285, 285, 19, 266, now())");
		Main.geierlein = BuchPrint.archiv.getAbsolutePath();
		BuchPrint.call(new JAusgaben("Einnahmen", false), "export_ust", 1, "I.Q");
		String t = new String(java.nio.file.Files.readAllBytes(new File(BuchPrint.archiv, "ust2026_I.Q").toPath()), "UTF-8");
		assertTrue(t, t.contains("name = Buch Test GmbH") && t.contains("steuernummer = 27/123/45678") && t.contains("zeitraum = 41")
				&& t.contains("kz81 = 1500") && t.contains("kz66 = 19") && t.contains("kz83 = 266"));
	}

	/** Archive folder missing: the copy fails, so the generated report (not the missing archive path) goes to the PDF reader. */
	@Test
	public void ohneArchivordnerZeigtBericht() throws Exception {
		BuchPrint.setUp(BUCHUNGEN);
		BuchPrint.archived("").delete(); // Auswertungen
		File log = TestDB.leserLog();
		new JAusgaben("Einnahmen", false).print_konto(true, 0);
		String pdf = TestDB.gezeigt(log);
		assertTrue(pdf, new File(pdf).exists());
	}
}
