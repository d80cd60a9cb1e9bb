/*
 * Sets up one purchased part at price 2, two articles, and assembly rows using the part 3 and 5
 * times. It then edits the part's price to 4,00 and saves, expecting each article's kalkpreis to
 * become count × new price.
 */
package com.rentelin.de.faktura.stamm;

import static com.rentelin.de.faktura.TestDB.sql;
import static com.rentelin.de.faktura.TestDB.wert;
import static com.rentelin.de.faktura.AnfrHilfe.*;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;

import com.rentelin.de.db.JDBFeld;
import com.rentelin.de.faktura.AnfrHilfe;

/** Kaufteile - Stamm (behind Pro): a new price reaches the assemblies and articles that use the part. */
public class JKaufteileTest {

	@Test
	public void preisUpdate() throws Exception {
		AnfrHilfe.fresh();
		sql("insert into Kaufteile (ID_Kaufteil, bezeichnung, nettopreis, ID_MwSt, ID_ME, anzahl, einzelpreis) values (1, 'Schraube', 2, 1, 2, 1, 2)");
		sql("insert into Artikel (ID_Artikel, bezeichnung, nettopreis, ID_MwSt, ID_ME) values (1, 'Regal', 50, 1, 2), (2, 'Schrank', 90, 1, 2)");
		sql("insert into Baugruppe (ID_Artikel, ID_Pos, Bezeichnung, anzahl, ID_Kaufteil) values (1, 1, 'Schrauben', 3, 1), (2, 1, 'Schrauben', 5, 1)");
		JKaufteile w = new JKaufteile("Kaufteile - Stamm", null);
		ArrayList<JDBFeld> f = felder(w);
		// Selects part 1 so that butEdit[1] edits it and butEdit[3] saves.
		w.selektZeile("1");
		w.butEdit[1].doClick();
		// Both fields get the German-format 4,00, which must be read as 4.
		f.get(4).getEingabe().setText("4,00");
		f.get(5).getEingabe().setText("4,00");
		w.butEdit[3].doClick();
		// 3 × 4 = 12 and 5 × 4 = 20; the old price 2 would give 6 and 10.
		assertEquals("12", wert("select kalkpreis from Artikel where ID_Artikel = 1"));
		assertEquals("20", wert("select kalkpreis from Artikel where ID_Artikel = 2"));
	}
}
