package com.rentelin.de.faktura;

import static com.rentelin.de.faktura.TestDB.knopf;
import static com.rentelin.de.faktura.TestDB.sql;
import static com.rentelin.de.faktura.stamm.StammHilfe.antworte;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** "Muster laden" (Pro): the list of templates that JBelege shows. */
public class JMusterLadenTest {

	/** "Suchen" selects the first template whose name starts with the text, "Übernehmen" hands its id on. */
	@Test
	public void suchen() throws Exception {
		TestDB.fresh();
		sql("insert into Muster (ID_Muster, netto, mwst, brutto, ID_MwSt, Belegtext, ID_ZK, Name) "
				+ "values (1, 100, 19, 119, 1, 'Angebot', 1, 'Bad'), (2, 50, 9.5, 59.5, 1, 'Angebot', 1, 'Fenster')");
		Main.pro = true; // without Pro "Übernehmen" does nothing
		int[] gewaehlt = { 0 };
		JMusterLaden ml = new JMusterLaden(true, false, id -> gewaehlt[0] = id);
		Thread t = antworte("OK", "Fens");
		knopf(ml, "Suchen").doClick();
		t.join(10000);
		knopf(ml, "Übernehmen").doClick();
		assertEquals(2, gewaehlt[0]);
	}
}
