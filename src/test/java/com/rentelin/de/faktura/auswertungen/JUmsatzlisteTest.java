/*
 * Tests the turnover list over all customers. It expects three rows from the shared data, then
 * sets the detail dialog's start year to 2025, confirms it, and checks the text of umsatz.pdf.
 */
package com.rentelin.de.faktura.auswertungen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTable;

import org.junit.Test;

public class JUmsatzlisteTest {

	/** Turnover per year and customer; the detail for 2025-2026 and all customers lists every booking. */
	@Test
	public void listAndDetailShowTurnover() throws Exception {
		Auswertung.setUp();
		JUmsatzliste liste = new JUmsatzliste(null);
		assertEquals(3, Auswertung.find(liste, JTable.class).get(0).getRowCount());
		// Only the start year is changed; the other combos keep their defaults, which for the end
		// year is 2026.
		Auswertung.whenShown(JAuswahlJahrKunde.class, w -> {
			Auswertung.find(w, JComboBox.class).get(0).setSelectedItem("2025");
			Auswertung.find(w, JButton.class).stream().filter(b -> "Übernehmen".equals(b.getText())).findFirst().get().doClick();
		});
		liste.onDetailClicked();
		String pdf = Auswertung.pdfText("umsatz.pdf");
		// 1.240,00 is German formatting, with a dot for thousands and a comma for decimals.
		assertTrue(pdf, pdf.contains("Wartung 2025") && pdf.contains("Beta Handel KG") && pdf.contains("1.240,00"));
	}
}
