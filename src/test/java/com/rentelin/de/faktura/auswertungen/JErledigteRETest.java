/*
 * Uses the shared test data from Auswertung.setUp to check three things about the paid-invoice
 * list: its row count, the message shown when no row is selected, and the PDF hand-off. For the
 * hand-off, the configured reader is sh running a small script that logs the file path it
 * receives.
 */
package com.rentelin.de.faktura.auswertungen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.junit.Test;

import com.rentelin.de.faktura.Main;

public class JErledigteRETest {

	/**
	 * Paid invoices are listed; without a selection the detail asks for one, and showPDF hands the
	 * archived invoice to the PDF reader.
	 */
	@Test
	public void listsPaidInvoicesAndOpensTheArchivedPdf() throws Exception {
		Auswertung.setUp();
		JErledigteRE liste = new JErledigteRE(null);
		assertEquals(2, Auswertung.find(liste, JTable.class).get(0).getRowCount());

		AtomicReference<Object> meldung = new AtomicReference<Object>();
		// Registered before onDetailClicked because the message dialog opens inside that call; it
		// records the message and answers YES so the dialog closes.
		Auswertung.whenShown(JDialog.class, w -> {
			JOptionPane p = Auswertung.find((JDialog) w, JOptionPane.class).get(0);
			meldung.set(p.getMessage());
			p.setValue(JOptionPane.YES_OPTION);
		});
		liste.onDetailClicked();
		assertTrue(String.valueOf(meldung.get()), String.valueOf(meldung.get()).startsWith("Sie müssen eine Rechnung durch Anklicken auswählen."));

		File log = new File(Auswertung.out, "leser.log");
		File leser = new File(Auswertung.out, "leser.sh");
		// The script writes its first argument into leser.log, which the final assertion reads
		// back.
		Files.writeString(leser.toPath(), "echo \"$1\" > " + log.getPath() + "\n");
		Main.pdfreader = "sh";
		Main.pdfoptions = leser.getPath();
		Main.vzArchiveRechnung = "Rechnung";
		liste.showPDF(2);
		// The reader runs as its own process, so this polls up to 100 times at 50 ms (about 5
		// seconds) for the log to appear.
		for (int i = 0; i < 100 && !log.exists(); i++)
			Thread.sleep(50);
		// Expected path: archiv2 under out, then the vzArchiveRechnung folder set above, then the
		// file 2026-0002_RE.pdf.
		assertEquals(new File(Auswertung.out, "archiv2/Rechnung/2026-0002_RE.pdf").getPath(), Files.readString(log.toPath()).trim());
	}
}
