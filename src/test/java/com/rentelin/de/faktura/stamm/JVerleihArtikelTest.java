/*
 * Creates a rental article through the window's Neu and Speichern buttons, then checks the stored
 * row.
 */
package com.rentelin.de.faktura.stamm;

import static com.rentelin.de.faktura.TestDB.wert;
import static com.rentelin.de.faktura.AnfrHilfe.*;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;

import com.rentelin.de.db.JDBFeld;
import com.rentelin.de.faktura.AnfrHilfe;

/** Verleihartikel - Stamm: a rental item with its daily net price. */
public class JVerleihArtikelTest {

	@Test
	public void neuerArtikel() throws Exception {
		AnfrHilfe.fresh();
		JVerleihArtikel w = new JVerleihArtikel("Verleihartikel - Stamm", null);
		ArrayList<JDBFeld> f = felder(w);
		// Neu first; fields 1 to 4 are then filled with name, serial number, storage place and
		// daily price.
		w.butEdit[0].doClick();
		f.get(1).getEingabe().setText("Bohrhammer");
		f.get(2).getEingabe().setText("SN-1");
		f.get(3).getEingabe().setText("Regal A");
		// The German input 25,50 must be stored as the number 25.5.
		f.get(4).getEingabe().setText("25,50");
		w.butEdit[3].doClick();
		// All four text fields sit in the WHERE clause, so one matching row proves each was saved;
		// wert returns the price without a trailing zero.
		assertEquals("25.5", wert("select nettoverleihpreis from VerleihArtikel where ID_VerleihArtikel = 1 and bezeichnung = 'Bohrhammer' and seriennummer = 'SN-1' and lagerort = 'Regal A'"));
	}
}
