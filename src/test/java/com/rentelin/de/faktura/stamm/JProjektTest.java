/*
 * Opens the project window in selection mode with one project, and checks the id its callback
 * receives for each of the two buttons.
 */
package com.rentelin.de.faktura.stamm;

import static com.rentelin.de.faktura.TestDB.knopf;
import static org.junit.Assert.assertEquals;

import java.sql.Connection;

import org.junit.Test;

import com.rentelin.de.faktura.Main;
import com.rentelin.de.faktura.TestDB;

public class JProjektTest {

	/** "Einzelprojekt": "Übernehmen" in the project choice hands the chosen project on, "Abbruch" hands on -1. */
	@Test
	public void auswahlGibtProjektWeiter() throws Exception {
		TestDB.fresh();
		Main.aufloesung = Main.Aufloesung.FullHD;
		try (Connection c = TestDB.connect()) {
			c.createStatement().execute("insert into Projekt values (1, 'Website Müller', 1, NULL, 0, 0, 0)");
		}
		// An array lets the lambda store the result; 0 means nothing has been reported yet.
		int[] gewaehlt = { 0 };
		JProjekt win = new JProjekt("Projekt", true, id -> gewaehlt[0] = id);
		knopf(win, "Übernehmen").doClick();
		// Übernehmen passes on the only project, id 1.
		assertEquals(1, gewaehlt[0]);
		knopf(win, "Abbruch").doClick();
		// Abbruch reports -1 instead of a project id.
		assertEquals(-1, gewaehlt[0]);
	}
}
