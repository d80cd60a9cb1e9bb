/*
 * Seeds three Belege rows with statuses 50, 30 and 60 in a fresh test database, answers the folder
 * chooser with a temp folder, and presses Export. Belege.csv must contain a semicolon header and
 * two data rows, so the status-60 credit note is left out.
 */
package com.rentelin.de.faktura.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Statement;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;

import org.junit.Test;

import com.rentelin.de.faktura.TestDB;
import com.rentelin.de.faktura.stamm.StammHilfe;

public class JExportRechnungenTest {

	/** "Export" writes the invoices (status up to 50) to Belege.csv in the chosen folder. */
	@Test
	public void exportWritesBelegeCsv() throws Exception {
		TestDB.fresh();
		try (Statement st = TestDB.connect().createStatement()) {
			st.execute("insert into Belege (ID_Beleg, rechnungsnummer, ID_Kunde, ID_BelegStatus, DatRechnung, Belegtext, netto, mwst, brutto) values"
					+ " (1, '2026-0001', 1, 50, '2026-12-01', 'Dachreparatur', 680, 129.2, 809.2), (2, '2026-0002', 2, 30, '2026-12-02', 'Regalsystem', 360, 68.4, 428.4),"
					+ " (3, 'G2026-0009', 2, 60, '2026-12-03', 'Gutschrift', -10, -1.9, -11.9)");
		}
		File dir = Files.createTempDirectory("export").toFile();
		AtomicInteger code = new AtomicInteger();
		JExportRechnungen panel = new JExportRechnungen(code::set);
		// Set up before the click so that the folder chooser opened by Export is answered with
		// dir.
		StammHilfe.waehle(dir);
		// The Export button sits in the panel's third child container; the other buttons there are
		// skipped by their text.
		for (java.awt.Component c : ((java.awt.Container) panel.getComponent(2)).getComponents())
			if (c instanceof JButton && "Export".equals(((JButton) c).getText()))
				((JButton) c).doClick();
		List<String> csv = Files.readAllLines(new File(dir, "Belege.csv").toPath());
		assertEquals("ID_Beleg;ID_Kunde;netto;mwst;brutto;Belegtext;DatRechnung;rechnungsnummer", csv.get(0));
		// The header plus rows 1 and 2; row 3, with status 60, is excluded.
		assertEquals(3, csv.size());
		// Only the start and end of the row are checked, so the decimal format of mwst and brutto
		// is left open.
		assertTrue(csv.get(1), csv.get(1).startsWith("1;1;680;") && csv.get(1).endsWith(";2026-12-01;2026-0001"));
		// -1 is the code the panel passes to its callback after the export.
		assertEquals(-1, code.get());
	}
}
