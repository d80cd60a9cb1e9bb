/*
 * Drives the tray action that starts project work: the action opens the project list, the test
 * presses "Übernehmen" and answers the name dialog, then checks the new Zeiterfassung row and the
 * state of both menu items.
 */
package com.rentelin.de.faktura;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.MenuItem;

import javax.swing.JFrame;

import org.junit.Test;

import com.rentelin.de.faktura.stamm.StammHilfe;

public class ProjektarbeitTest {

	/** Tray "Starte Projektarbeit": project list, "Übernehmen", the activity's name; an open record is written and the items switch. */
	@Test
	public void starteProjektarbeit() throws Exception {
		TestDB.fresh();
		Main.aufloesung = Main.Aufloesung.FullHD;
		TestDB.sql("insert into Projekt values (1, 'Website Müller', 1, NULL, 0, 0, 0)");
		MenuItem start = new MenuItem("Starte Projektarbeit"), ende = new MenuItem("Projektarbeit beenden");
		ende.setEnabled(false);
		new ProjektListeAction(start, ende).actionPerformed(null);
		JFrame liste = null;
		// The action returns no window, so the list is looked up among all frames by its title and
		// visibility.
		for (Frame f : Frame.getFrames())
			if (f.getTitle().equals("Projektliste") && f.isVisible())
				liste = (JFrame) f;
		// Started before the click so that it can answer the dialog "Übernehmen" opens, with "OK"
		// and the text "Montage".
		Thread t = StammHilfe.antworte("OK", "Montage");
		TestDB.knopf(liste, "Übernehmen").doClick();
		t.join(10000);
		// gebucht 0 and ende null mark the record as open.
		assertEquals("1 1 Montage 0 null", TestDB.zeile("select ID_Projekt, idx, Bezeichnung, gebucht, ende from Zeiterfassung"));
		assertTrue(!start.isEnabled() && ende.isEnabled() && !liste.isVisible());
	}
}
