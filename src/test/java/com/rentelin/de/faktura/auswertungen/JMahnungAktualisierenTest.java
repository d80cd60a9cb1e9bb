/*
 * Checks that the reminder update list holds only the overdue invoice 2026-0006, and that
 * confirming reports 1 through the callback.
 */
package com.rentelin.de.faktura.auswertungen;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JTable;

import org.junit.Test;

public class JMahnungAktualisierenTest {

	/** Only the overdue invoice is listed; "Übernehmen" reports 1 to the Mahnung window. */
	@Test
	public void listsOverdueInvoicesAndConfirms() throws Exception {
		Auswertung.setUp();
		AtomicInteger code = new AtomicInteger();
		JMahnungAktualisieren liste = new JMahnungAktualisieren(code::set);
		JTable t = Auswertung.find(liste, JTable.class).get(0);
		assertEquals(1, t.getRowCount());
		// Column 1 holds the invoice number; String.valueOf accepts whatever type the cell holds.
		assertEquals("2026-0006", String.valueOf(t.getValueAt(0, 1)));
		liste.onDetailClicked();
		assertEquals(1, code.get());
	}
}
