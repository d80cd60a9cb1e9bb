package com.rentelin.de.faktura.auswertungen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.JTable;

import org.junit.Test;

public class JOBListeTest {

	/** An Anfrage and a Bestellung are listed, and the detail PDF shows both with the supplier. */
	@Test
	public void listAndDetailShowEnquiriesAndOrders() throws Exception {
		Auswertung.setUp();
		JOBListe liste = new JOBListe(null);
		assertEquals(2, Auswertung.find(liste, JTable.class).get(0).getRowCount());
		liste.onDetailClicked();
		String pdf = Auswertung.pdfText("ob.pdf");
		assertTrue(pdf, pdf.contains("A-001") && pdf.contains("A-002") && pdf.contains("Gamma Werkzeuge AG") && pdf.contains("470,00"));
	}
}
