/*
 * Tests the turnover list for customer 1 and the JAuswahlJahrKunde dialog that its detail action
 * opens. A whenShown hook fills the dialog's combos and presses Übernehmen, and then the text of
 * umsatz_k.pdf is checked.
 */
package com.rentelin.de.faktura.auswertungen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTable;

import org.junit.Test;

import com.rentelin.de.faktura.Main;

public class JUmsatzKundeTest {

	/** One customer's turnover per year; the detail for that customer gives umsatz_k with only his bookings. */
	@Test
	public void listAndDetailShowOneCustomer() throws Exception {
		Auswertung.setUp();
		JUmsatzKunde liste = new JUmsatzKunde(1);
		assertEquals(2, Auswertung.find(liste, JTable.class).get(0).getRowCount());
		// Registered before onDetailClicked because the dialog opens inside that call; combo 0 is
		// the start year and combo 2 the customer.
		Auswertung.whenShown(JAuswahlJahrKunde.class, w -> {
			Auswertung.find(w, JComboBox.class).get(0).setSelectedItem("2025");
			Auswertung.find(w, JComboBox.class).get(2).setSelectedItem("Alpha Bau GmbH");
			// Throws NoSuchElementException if no button reads exactly Übernehmen.
			Auswertung.find(w, JButton.class).stream().filter(b -> "Übernehmen".equals(b.getText())).findFirst().get().doClick();
		});
		liste.onDetailClicked();
		String pdf = Auswertung.pdfText("umsatz_k.pdf");
		assertTrue(pdf, pdf.contains("Alpha Bau GmbH") && pdf.contains("Wartung 2025") && pdf.contains("880,00"));
		// Beta is another customer's name, so its absence shows that the PDF is limited to the
		// chosen customer.
		assertFalse(pdf, pdf.contains("Beta"));
	}

	/** The year choice starts at the oldest booking year and ends at the newest. */
	@Test
	public void auswahlVomAeltestenBisZumNeuestenJahr() throws Exception {
		Auswertung.setUp();
		JAuswahlJahrKunde dlg = new JAuswahlJahrKunde(Main.getMainFrame(), "Auswahl");
		// The defaults come from the booking data: combo 0 starts at the oldest year, 2025, and
		// combo 1 at the newest, 2026.
		assertEquals("2025", Auswertung.find(dlg, JComboBox.class).get(0).getSelectedItem());
		assertEquals("2026", Auswertung.find(dlg, JComboBox.class).get(1).getSelectedItem());
		dlg.dispose();
	}
}
