package com.rentelin.de.faktura;

import static com.rentelin.de.faktura.TestDB.knopf;
import static com.rentelin.de.faktura.TestDB.sql;
import static com.rentelin.de.faktura.TestDB.wert;
import static com.rentelin.de.faktura.TestDB.zeile;
import static com.rentelin.de.faktura.stamm.StammHilfe.felder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;

import org.junit.Test;

public class JAnBuTest {

	private static JAnBu anlagen(String... sql) throws Exception {
		BuchPrint.setUp(sql);
		Main.vzArchiveRoot = BuchPrint.archiv.getAbsolutePath() + "/";
		Main.vzArchiveFinanzamt = "Finanzamt";
		Main.vzArchiveFinanz_sub = "";
		return new JAnBu("Anlagen");
	}

	/** "Ändern" of an asset (postUpdate): the AfA is spread anew over the new years and the asset booking follows. */
	@Test
	public void aendernVerteiltAfaNeu() throws Exception {
		JAnBu win = anlagen("insert into AnBu values (1, 1, 'Laptop', '2026-02-10', 2, 1, 2380, 2000, 380, 2, '')");
		win.postInsert(1, 0, 0);
		try (Connection c = TestDB.connect()) {
			c.createStatement().execute("update AnBu set brutto = 3570, netto = 3000, mwst = 570, Afa_dauer = 3 where ID_AnBu = 1");
		}
		win.postUpdate(1, 0, 0);
		assertEquals("3 3000", zeile("select count(*), sum(netto_afa) from Abschr where ID_AnBu = 1"));
		assertEquals("1 3570 3", zeile("select count(*), sum(brutto), min(ID_Konto) from Buchungen where art = 0"));
		assertTrue(new File(BuchPrint.archiv, "Finanzamt/2028/Auswertungen").isDirectory());
	}

	/** "Beleganzeige" hands the asset's PDF to the PDF reader. */
	@Test
	public void beleganzeige() throws Exception {
		File pdf = File.createTempFile("beleg", ".pdf");
		JAnBu win = anlagen("insert into AnBu values (1, 1, 'Laptop', '2026-02-10', 2, 1, 2380, 2000, 380, 2, '" + pdf.getPath() + "')");
		File log = TestDB.leserLog();
		knopf(win, "Beleganzeige").doClick();
		assertEquals(pdf.getPath(), TestDB.gezeigt(log));
	}

	/** "Ändern" of brutto and netto stores their difference as VAT to the cent. */
	@Test
	public void aendernMwstCentgenau() throws Exception {
		JAnBu win = anlagen("insert into AnBu values (1, 1, 'Laptop', '2026-02-10', 2, 1, 2380, 2000, 380, 2, '')");
		knopf(win, "Ändern").doClick();
		felder(win)[6].setText("1190,10");
		felder(win)[7].setText("1000,10");
		knopf(win, "Speichern").doClick();
		assertEquals("190", wert("select mwst from AnBu where ID_AnBu = 1"));
	}

	/** AfA-Liste with the archive folder missing: the generated list (not the missing archive copy) goes to the PDF reader. */
	@Test
	public void afaListeOhneArchivordner() throws Exception {
		JAnBu win = anlagen();
		BuchPrint.archived("").delete(); // Auswertungen
		File log = TestDB.leserLog();
		BuchPrint.call(win, "print_afa");
		String pdf = TestDB.gezeigt(log);
		assertTrue(pdf, new File(pdf).exists());
	}
}
