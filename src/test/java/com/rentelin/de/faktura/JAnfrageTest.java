package com.rentelin.de.faktura;

import static com.rentelin.de.faktura.TestDB.knopf;
import static com.rentelin.de.faktura.TestDB.pdfText;
import static com.rentelin.de.faktura.TestDB.sql;
import static com.rentelin.de.faktura.TestDB.wert;
import static com.rentelin.de.faktura.AnfrHilfe.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import java.awt.Frame;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import org.junit.Before;
import org.junit.Test;

import com.rentelin.de.db.JDBFeld;
import com.rentelin.de.faktura.stamm.JKaufteile;

/** Anfragen (110) and Bestellungen (120): the jobs behind the Enterprise gate, from the methods their buttons call. */
public class JAnfrageTest {

	File archiv;

	@Before
	public void setUp() throws Exception {
		AnfrHilfe.fresh();
		archiv = new File(out, "lief");
		new File(archiv, "Anfrage").mkdirs();
		new File(archiv, "Bestellung").mkdirs();
		sql("insert into Kunden (ID_Kunde, Art, Name, Strasse, PLZ, Ort, Archivname) values (1, 2, 'Teile AG', 'Lieferweg 7', '54321', 'Lieferstadt', ?)", archiv.getPath());
		sql("insert into Ansprechpartner (ID_Ansprechpartner, ID_Kunde, ID_Anrede, Name, Vorname) values (1, 1, 1, 'Schmidt', 'Karl')");
		sql("insert into Anfragen (ID_Anfrage, ID_Lieferant, ID_Ansprechpartner, ID_BelegStatus, nummer, ID_ZK, DatAnfrage, netto) values (1, 1, 1, 110, 'A-001', 1, '2026-12-01', 45)");
		sql("insert into AnfragePositionen values (1, 1, 100, 2, 'Schrauben M8', 0.25, 25), (1, 2, 200, 2, 'Duebel 8 mm', 0.1, 20)");
	}

	/** "Drucken" in Anfragen: prices hidden (ids 101, 103-105), copy in the supplier's archive, which the reader gets (no reader options). */
	@Test
	public void druckAnfrage() throws Exception {
		File leser = new File(out, "leser.sh"), gezeigt = new File(out, "gezeigt.pdf");
		Files.write(leser.toPath(), ("#!/bin/sh\ncp \"$1\" " + gezeigt + "\n").getBytes());
		leser.setExecutable(true);
		Main.pdfreader = leser.getPath();
		new JAnfrage("Anfragen", 110).drucken(1);
		String t = pdfText(new File(out, "bestellung1.pdf"));
		assertTrue(t, t.contains("Anfrage") && t.contains("A-001") && t.contains("Teile AG") && t.contains("Duebel 8 mm"));
		assertFalse(t, t.contains("0,25") || t.contains("45,00"));
		assertTrue(new File(archiv, "Anfrage/A-001_ANF.pdf").isFile());
		for (int i = 0; i < 50 && !gezeigt.isFile(); i++)
			Thread.sleep(100);
		assertTrue(pdfText(gezeigt).contains("A-001"));
	}

	/** "Drucken" in Bestellungen: prices and total shown, copy under Bestellung/. */
	@Test
	public void druckBestellung() throws Exception {
		sql("update Anfragen set ID_BelegStatus = 120, DatBestellung = '2026-12-05' where ID_Anfrage = 1");
		new JAnfrage("Bestellungen", 120).drucken(1);
		String t = pdfText(new File(out, "bestellung1.pdf"));
		assertTrue(t, t.contains("Bestellung") && t.contains("05.12.2026") && t.contains("0,25 €") && t.contains("Summe netto: 45,00 €"));
		assertTrue(new File(archiv, "Bestellung/A-001_BE.pdf").isFile());
	}

	/** "Neu" + "Speichern" (then the positions open), "Ändern", "Löschen" with its positions. */
	@Test
	public void neuAendernLoeschen() throws Exception {
		JAnfrage w = new JAnfrage("Anfragen", 110);
		ArrayList<JDBFeld> f = felder(w);
		w.butEdit[0].doClick();
		f.get(1).getEingabe().setText("A-002");
		f.get(2).getEingabe().setComboText("Teile AG");
		f.get(5).getEingabe().setText("Zweite Anfrage");
		w.butEdit[3].doClick();
		assertEquals("Zweite Anfrage", wert("select text from Anfragen where ID_Anfrage = 2 and nummer = 'A-002' and ID_Lieferant = 1 and ID_BelegStatus = 110"));
		w.selektZeile("2");
		w.butEdit[1].doClick();
		f.get(5).getEingabe().setText("geändert");
		w.butEdit[3].doClick();
		assertEquals("geändert", wert("select text from Anfragen where ID_Anfrage = 2"));
		w.selektZeile("1");
		antworte(JOptionPane.YES_OPTION);
		w.butEdit[2].doClick();
		assertNull(wert("select nummer from Anfragen where ID_Anfrage = 1"));
		assertEquals("0", wert("select count(*) from AnfragePositionen where ID_Anfrage = 1"));
	}

	/** Positions: "Neu", the sum computed in the Summe field, "Speichern"; on closing the Anfrage gets the net total. */
	@Test
	public void positionenMitSumme() throws Exception {
		JAnfrage w = new JAnfrage("Anfragen", 110);
		JAnfragePositionen p = new JAnfragePositionen("Belegpositionen", 1, null);
		ArrayList<JDBFeld> f = felder(p);
		p.butEdit[0].doClick();
		f.get(2).getEingabe().setText("Muttern M8");
		f.get(3).getEingabe().setText("10");
		f.get(5).getEingabe().setText("0,50");
		for (FocusListener l : f.get(6).getEingabe().getFocusListeners()) // entering Summe computes it
			l.focusGained(new FocusEvent(f.get(6).getEingabe(), FocusEvent.FOCUS_GAINED));
		p.butEdit[3].doClick();
		assertEquals("5", wert("select Summe from AnfragePositionen where ID_Anfrage = 1 and ID_Pos = 3 and text = 'Muttern M8'"));
		w.updateSumme(1);
		assertEquals("50", wert("select netto from Anfragen where ID_Anfrage = 1"));
	}

	/** Positions: Anzahl, then EZ-Preis changed and left (not entering Summe): leaving the price computes the Summe, as its hint says. */
	@Test
	public void summeBeimVerlassenDesPreises() throws Exception {
		JAnfragePositionen p = new JAnfragePositionen("Belegpositionen", 1, null);
		ArrayList<JDBFeld> f = felder(p);
		p.butEdit[0].doClick();
		f.get(2).getEingabe().setText("Muttern M8");
		for (int i : new int[] { 3, 5 }) { // Anzahl 10, then EZ-Preis 0,50, each field left
			f.get(i).getEingabe().setText(i == 3 ? "10" : "0,50");
			for (FocusListener l : f.get(i).getEingabe().getFocusListeners())
				l.focusLost(new FocusEvent(f.get(i).getEingabe(), FocusEvent.FOCUS_LOST));
		}
		p.butEdit[3].doClick();
		assertEquals("5", wert("select Summe from AnfragePositionen where ID_Anfrage = 1 and ID_Pos = 3"));
	}

	/** Bestellungen "Übernehmen": choose the Anfrage in the selection window; it becomes a Bestellung and the window closes. */
	@Test
	public void uebernahmeAnfrageZurBestellung() throws Exception {
		JAnfrage b = new JAnfrage("Bestellungen", 120);
		knopf(b, "Übernehmen").doClick();
		JFrame auswahl = null;
		for (Frame fr : Frame.getFrames())
			if (fr.isShowing() && fr.getTitle().startsWith("Auswahl"))
				auswahl = (JFrame) fr;
		JAnfrage a = TestDB.finde(auswahl.getContentPane(), JAnfrage.class);
		a.selektZeile("1");
		knopf(a, "Übernehmen").doClick();
		assertEquals("120", wert("select ID_BelegStatus from Anfragen where ID_Anfrage = 1 and DatBestellung = current_date"));
		assertFalse(auswahl.isDisplayable());
	}

	/** Bestellungen "Rückgängig Übern.": the selected Bestellung goes back to the Anfragen. */
	@Test
	public void rueckgaengig() throws Exception {
		sql("update Anfragen set ID_BelegStatus = 120, DatBestellung = '2026-12-05' where ID_Anfrage = 1");
		JAnfrage b = new JAnfrage("Bestellungen", 120);
		b.selektZeile("1");
		knopf(b, "Rückgängig Übern.").doClick();
		assertEquals("110", wert("select ID_BelegStatus from Anfragen where ID_Anfrage = 1"));
	}

	/** Positions "Neu", "Übernahme Kaufteil", choose the part, "Übernehmen": text, unit and price come from the part. */
	@Test
	public void uebernahmeKaufteil() throws Exception {
		sql("insert into Kaufteile (ID_Kaufteil, bezeichnung, nettopreis, ID_MwSt, ID_ME, ID_Lieferant, anzahl, einzelpreis) values (1, 'Winkel 40 mm', 1.2, 1, 2, 1, 1, 1.2)");
		JAnfragePositionen p = new JAnfragePositionen("Belegpositionen", 1, null);
		Main.showPanel(p); // as JAnfrage "Positionen" shows it
		p.butEdit[0].doClick();
		knopf(p, "Übernahme Kaufteil").doClick();
		JKaufteile k = (JKaufteile) Main.getActivePanel();
		k.selektZeile("1");
		knopf(k, "Übernehmen").doClick();
		felder(p).get(3).getEingabe().setText("50");
		p.butEdit[3].doClick();
		assertEquals("Winkel 40 mm|50|2|1.2", wert("select concat_ws('|', text, anzahl, ID_ME, Preis) from AnfragePositionen where ID_Anfrage = 1 and ID_Pos = 3"));
	}
}
