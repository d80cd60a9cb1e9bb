/*
 * Checks that the reminder list shows one row from the shared data, and that its detail action
 * writes op.pdf listing reminder documents only.
 */
package com.rentelin.de.faktura.auswertungen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.JTable;

import org.junit.Test;

public class JMahnlisteTest {

	/** Only reminders (status 40-49) are listed, in the list and in the detail PDF. */
	@Test
	public void listAndDetailShowReminders() throws Exception {
		Auswertung.setUp();
		java.util.concurrent.atomic.AtomicInteger zurueck = new java.util.concurrent.atomic.AtomicInteger();
		// zurueck::set receives the code the list hands back; the last assertion expects 1 after
		// the detail print.
		JMahnliste liste = new JMahnliste(zurueck::set);
		assertEquals(1, Auswertung.find(liste, JTable.class).get(0).getRowCount());
		liste.onDetailClicked();
		String pdf = Auswertung.pdfText("op.pdf");
		assertTrue(pdf, pdf.contains("2026-0003") && pdf.contains("2026-0004") && pdf.contains("2.082,50"));
		// 2026-0005 appears in the open-item PDF of JOPListeTest but must be absent from the
		// reminder PDF.
		assertFalse(pdf, pdf.contains("2026-0005"));
		assertEquals(1, zurueck.get());
	}
}
