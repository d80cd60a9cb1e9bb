/*
 * Exercises the bookkeeping windows for assets, Werbungskosten and Nebenkosten against a fresh
 * database. Each test starts with BuchPrint.setUp, which creates booking year 2026 (ID 1) with a
 * temp archive folder and then runs the test's own inserts. The test then runs a window's private
 * print or load method through BuchPrint.call, as its button would. Results are checked in the PDF
 * text or with SQL on the rows the method wrote.
 */
package com.rentelin.de.faktura;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import org.junit.Test;

public class AnlagenWkNkPrintTest {

	/** Anlagen: an asset saved in the window spreads its AfA (postInsert); both prints show it. */
	@Test
	public void anlagenUndAfaListe() throws Exception {
		// setUp's booking year 2026 uses archiv itself as its folder, so the 2026 prints land in
		// archiv/Auswertungen, which archived() resolves.
		BuchPrint.setUp("insert into AnBu values (1, 1, 'Laptop', '2026-02-10', 2, 1, 2380, 2000, 380, 2, '')");
		// The trailing slash lets folder names be appended to this root; the 2027 year folder
		// checked below is built under it.
		Main.vzArchiveRoot = BuchPrint.archiv.getAbsolutePath() + "/";
		Main.vzArchiveFinanzamt = "Finanzamt";
		Main.vzArchiveFinanz_sub = "";
		JAnBu win = new JAnBu("Anlagen");
		// Called directly with the new row's id 1, as after a save in the window; the row itself
		// came from setUp.
		win.postInsert(1, 0, 0);
		// the AfA reaches into 2027: that Buchungsjahr is made with its folders
		assertTrue(new File(BuchPrint.archiv, "Finanzamt/2027/Auswertungen").isDirectory());
		BuchPrint.call(win, "print_anbu");
		String t = TestDB.pdfText(BuchPrint.archived("anbu2026.pdf"));
		// Passing the PDF text as the message shows it when the check fails; 2.380,00 is the
		// asset's 2380 in German number format.
		assertTrue(t, t.contains("Laptop") && t.contains("2.380,00") && t.contains("1.000,00") && t.contains("Steuernummer: 27/123/45678"));
		BuchPrint.call(win, "print_afa");
		t = TestDB.pdfText(BuchPrint.archived("afaliste2026.pdf"));
		assertTrue(t, t.contains("Laptop") && t.contains("2027") && t.contains("1.000,00"));
	}

	/** Werbungskosten of one person and year, archived as wk_<person><year>.pdf. */
	@Test
	public void werbungskosten() throws Exception {
		BuchPrint.setUp("insert into WK_Person values (1, 'Anna Berg')",
				"insert into Werbungskosten values (1, 1, 1, '2026-03-01', 'Fahrtkosten km', 0.3, 66, 220), (1, 1, 2, '2026-04-01', 'Fachbuch', 49.9, 49.9, 1)");
		JWerbungskosten win = new JWerbungskosten("Werbungskosten");
		// The expected 115,90 is the sum of the two line totals, 66 + 49.9.
		BuchPrint.call(win, "print_wk", 1, 1);
		String t = TestDB.pdfText(BuchPrint.archived("wk_Anna Berg2026.pdf"));
		assertTrue(t, t.contains("Anna Berg") && t.contains("Fachbuch") && t.contains("115,90"));
	}

	/** Werbungskosten shown from the left bar: a person entered since the start is in the window's choice. */
	@Test
	public void werbungskostenNeuePerson() throws Exception {
		BuchPrint.setUp();
		JWerbungskosten win = new JWerbungskosten("Werbungskosten");
		// Only the Werbungskosten slot is filled; setStatic puts this array, and an empty button
		// array of the same length, into Main's static fraLinks and butLinks before showFrame.
		JPanel[] fenster = new JPanel[Main.WindowList.values().length];
		fenster[Main.WindowList.Werbungskosten.ordinal()] = win;
		TestDB.setStatic("fraLinks", fenster);
		TestDB.setStatic("butLinks", new JToggleButton[fenster.length]);
		// The person is inserted after the window was built, so finding it in the combo shows that
		// showFrame reloads the choice.
		TestDB.sql("insert into WK_Person values (1, 'Anna Berg')");
		Main.showFrame(Main.WindowList.Werbungskosten);
		Field f = JWerbungskosten.class.getDeclaredField("comboPerson");
		f.setAccessible(true);
		assertEquals("Anna Berg", ((JComboBox<?>) f.get(win)).getItemAt(0));
	}

	/** Nebenkosten (JNebenkosten, which no menu creates): all objects and one object. */
	@Test
	public void nebenkosten() throws Exception {
		BuchPrint.setUp("insert into NebenkostenObjekte values (1, 'Haus A', 13, 50), (2, 'Haus B', 13, 50)",
				"insert into Nebenkosten values (1, 1, 1, 1, 'Grundsteuer', '2026-02-15', 2, 310.5), (1, 2, 2, 1, 'Wasser', '2026-03-15', 2, 120)");
		JNebenkosten win = new JNebenkosten("Haus A");
		BuchPrint.call(win, "print_nk", true, 0);
		// This print goes to Main.PREFIX_OUTPUT, not the archive; 430,50 is 310.5 + 120.
		String t = TestDB.pdfText(new File(Main.PREFIX_OUTPUT + "nebenkosten.pdf"));
		assertTrue(t, t.contains("Grundsteuer") && t.contains("Wasser") && t.contains("430,50") && t.contains("Buch Test GmbH"));
		BuchPrint.call(win, "print_nk", false, 2);
		t = TestDB.pdfText(new File(Main.PREFIX_OUTPUT + "nebenkosten_k.pdf"));
		assertTrue(t, t.contains("Wasser") && !t.contains("Grundsteuer"));
	}

	/** "Übernahme Vorjahr": the lines of the chosen earlier year are copied into the selected year. */
	@Test
	public void werbungskostenVorjahr() throws Exception {
		BuchPrint.setUp("insert into WK_Person values (1, 'Anna Berg')", "insert into Buchungsjahre values (2, '2025', 0, 0, 0, '')",
				"insert into Werbungskosten values (1, 2, 1, '2025-03-01', 'Fahrtkosten km', 0.3, 66, 220), (1, 2, 2, '2025-04-01', 'Fachbuch', 49.9, 49.9, 1)");
		JWerbungskosten win = new JWerbungskosten("Werbungskosten");
		// Year 2 (2025) is copied into booking year 1, where the query looks: two lines, with 66 +
		// 49.9 = 115.9 in summe and 220 + 1 = 221 in Anzahl.
		BuchPrint.call(win, "loadJahr", 2);
		try (java.sql.Connection c = TestDB.connect(); java.sql.ResultSet rs = c.createStatement().executeQuery(
				"select count(*), sum(summe), sum(Anzahl) from Werbungskosten where ID_Buchungsjahr = 1 and ID_WKPerson = 1")) {
			rs.next();
			org.junit.Assert.assertEquals(2, rs.getInt(1));
			org.junit.Assert.assertEquals(115.9, rs.getDouble(2), 0.001);
			org.junit.Assert.assertEquals(221.0, rs.getDouble(3), 0.001);
		}
	}

	/** "Übernahme Vorjahr" into a year that already has lines: the copies get new numbers after the existing ones. */
	@Test
	public void werbungskostenVorjahrZuBestehenden() throws Exception {
		BuchPrint.setUp("insert into WK_Person values (1, 'Anna Berg')", "insert into Buchungsjahre values (2, '2025', 0, 0, 0, '')",
				"insert into Werbungskosten values (1, 1, 1, '2026-01-10', 'Porto', 1, 5, 5), (1, 1, 2, '2026-01-11', 'Papier', 1, 10, 10), (1, 1, 3, '2026-01-12', 'Toner', 1, 20, 20)",
				"insert into Werbungskosten values (1, 2, 1, '2025-03-01', 'Fahrtkosten km', 0.3, 66, 220), (1, 2, 2, '2025-04-01', 'Fachbuch', 49.9, 49.9, 1)");
		JWerbungskosten win = new JWerbungskosten("Werbungskosten");
		BuchPrint.call(win, "loadJahr", 2);
		// The three existing lines hold numbers 1 to 3, so the two copies take 4 and 5, and count
		// and max are both 5.
		assertEquals("5 5", TestDB.zeile("select count(*), max(ID_Werbungskosten) from Werbungskosten where ID_Buchungsjahr = 1 and ID_WKPerson = 1"));
	}
}
