package com.rentelin.de.faktura.auswertungen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.JTable;

import org.junit.Test;

public class JOPListeTest {

	/** The list sums open invoices and reminders per status; its detail PDF lists each document. */
	@Test
	public void listAndDetailShowOpenDocuments() throws Exception {
		Auswertung.setUp();
		JOPListe liste = new JOPListe(null);
		assertEquals(2, Auswertung.find(liste, JTable.class).get(0).getRowCount());
		liste.onDetailClicked();
		String pdf = Auswertung.pdfText("op.pdf");
		assertTrue(pdf, pdf.contains("2026-0003") && pdf.contains("2026-0005") && pdf.contains("Beta Handel KG"));
		assertFalse(pdf, pdf.contains("2026-0001"));
	}
}
