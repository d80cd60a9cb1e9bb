package com.rentelin.de.faktura.stamm;

import static com.rentelin.de.faktura.TestDB.knopf;
import static com.rentelin.de.faktura.TestDB.sql;
import static com.rentelin.de.faktura.TestDB.wert;
import static com.rentelin.de.faktura.stamm.StammHilfe.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.JFrame;

import org.junit.Before;
import org.junit.Test;

import com.rentelin.de.db.JDBEingabe;
import com.rentelin.de.faktura.Main;

/** The simple master-data windows of Stammdaten: each stores what is entered in its edit row. */
public class StammFensterTest {

	@Before
	public void setUp() throws Exception {
		fresh();
	}

	@Test
	public void mwst() throws Exception {
		neu(new JMwst("MwSt-Schlüssel", null), "5 %", "1,05");
		assertEquals("1.05", wert("select faktor from MwSt where bezeichnung = '5 %'"));
	}

	@Test
	public void zahlungskonditionen() throws Exception {
		neu(new JZK("Zahlungskonditionen", null), "14T2S", "14", "2,00", null, null, "30");
		assertEquals("14 2 30", wert("select concat(tage1, ' ', round(prozent1), ' ', tage_netto) from ZK where bezeichnung = '14T2S'"));
	}

	/** A unit in use is kept: Löschen asks first, "Nein" keeps it. */
	@Test
	public void mengeneinheiten() throws Exception {
		JME me = new JME("Mengeneinheiten", null);
		neu(me, "Palette");
		Thread t = antworte("Nein");
		knopf(me, "Löschen").doClick();
		t.join(10000);
		assertTrue(meldung, meldung.contains("wirklich gelöscht"));
		assertEquals("1", wert("select count(*) from ME where bezeichnung = 'Palette'"));
	}

	/** The account number is typed by the user. */
	@Test
	public void konten() throws Exception {
		JKonten k = new JKonten("Konten", null);
		knopf(k, "Neu").doClick();
		felder(k)[0].setText("4930");
		felder(k)[1].setText("Büromaterial");
		knopf(k, "Speichern").doClick();
		assertEquals("Büromaterial", wert("select bezeichnung from Konten where ID_Konto = 4930"));
	}

	@Test
	public void buchungsjahr() throws Exception {
		Main.pro = true; // Pro: the archive folder column
		JBuchungsjahr bj = new JBuchungsjahr("Buchungsjahr", new JFrame(), null);
		neu(bj, "2026", null, "1500,00");
		assertEquals("1500", wert("select Saldo_VJ_Bank from Buchungsjahre where Buchungsjahr = '2026'"));
		// "Ändern" on a row without archive folder (an empty cell) loads the row and saves the change
		sql("update Buchungsjahre set archiv = null");
		bj.refresh();
		knopf(bj, "Ändern").doClick();
		felder(bj)[3].setText("1600,00");
		knopf(bj, "Speichern").doClick();
		assertEquals("1600", wert("select Saldo_VJ_Bank from Buchungsjahre where Buchungsjahr = '2026'"));
	}

	/** Enterprise: the Gewerke window, as the Stammdaten button opens it. */
	@Test
	public void gewerke() throws Exception {
		neu(new JGewerk("Gewerke", null), "Tischlerarbeiten");
		assertEquals("10000", wert("select ID_Gewerk from Gewerk where Bezeichnung = 'Tischlerarbeiten'"));
	}

	/** Pro: a project keeps the customer chosen for it. */
	@Test
	public void projekte() throws Exception {
		sql("insert into Kunden (ID_Kunde, Art, Name, ID_LK, ID_ZK) values (7, 1, 'Müller Bau GmbH', 1, 1)");
		JProjekt p = new JProjekt("Projekte", null);
		knopf(p, "Neu").doClick();
		felder(p)[1].setText("Küche Müller");
		combos(p).get(1).setSelectedIndex(0);
		combos(p).get(1).setIdx();
		knopf(p, "Speichern").doClick();
		assertEquals("7", wert("select ID_Kunde from Projekt where Projektbezeichnung = 'Küche Müller'"));
	}

	@Test
	public void verleihartikel() throws Exception {
		neu(new JVerleihArtikel("Verleihartikel - Stamm", null), "Kreissäge", "KS-1001", "Lager 1", "25,00");
		assertEquals("KS-1001 25", wert("select concat(seriennummer, ' ', nettoverleihpreis) from VerleihArtikel where bezeichnung = 'Kreissäge'"));
	}

	/** The object number is typed by the user; the NK-Art is chosen from the kinds faktura.sql ships. */
	@Test
	public void nkStammdaten() throws Exception {
		JNkStamm nk = new JNkStamm("Nebenkosten", null);
		knopf(nk, "Neu").doClick();
		JDBEingabe[] f = felder(nk);
		f[0].setText("1");
		f[1].setText("Wohnung EG");
		combos(nk).get(0).setSelectedIndex(0);
		combos(nk).get(0).setIdx();
		f[3].setText("0,5");
		knopf(nk, "Speichern").doClick();
		assertEquals("0.5 Grundsteuer", wert("select concat(o.anteil, ' ', a.bezeichnung) from NebenkostenObjekte o, NebenkostenArten a "
				+ "where a.ID_Nebenkostenart = o.ID_Nebenkostenart and o.bezeichnung = 'Wohnung EG'"));
	}

	/** Pro: the Werbungskosten-Träger. */
	@Test
	public void wkPersonen() throws Exception {
		neu(new JWK_Person("Werbungskosten-Träger", null), "Max Stamm");
		assertEquals("1", wert("select ID_WK_Person from WK_Person where Name = 'Max Stamm'"));
	}

	/** Artikel, and (Pro) a Baugruppe of it made of a Kaufteil: its net price is count × part price. */
	@Test
	public void artikelBaugruppeKaufteil() throws Exception {
		neu(new JArtikel("Artikelstamm", null), "Regal Eiche", "249,00");
		sql("insert into Kunden (ID_Kunde, Art, Name, ID_LK, ID_ZK) values (5, 2, 'Holzhandel Schulze', 1, 1)");
		JKaufteile kt = new JKaufteile("Kaufteile - Stamm", null);
		neu(kt, "Eichenbrett", "4", null, "12,50", "50,00");
		JBaugruppe bg = new JBaugruppe("Baugruppen", 1, null);
		knopf(bg, "Neu").doClick();
		felder(bg)[2].setText("Seitenteile");
		felder(bg)[3].setText("3");
		combos(bg).get(0).setSelectedIndex(0);
		combos(bg).get(0).setIdx();
		knopf(bg, "Speichern").doClick();
		assertEquals("249 50 150", wert("select concat(round(a.nettopreis), ' ', round(k.nettopreis), ' ', round(b.netto)) "
				+ "from Artikel a, Kaufteile k, Baugruppe b where b.ID_Artikel = a.ID_Artikel and b.ID_Kaufteil = k.ID_Kaufteil"));
	}

	/** "Löschen" after a refresh, with no row selected, deletes nothing and does not fail. */
	@Test
	public void loeschenOhneAuswahl() throws Exception {
		JME me = new JME("Mengeneinheiten", null);
		neu(me, "Palette");
		me.refresh();
		knopf(me, "Löschen").doClick();
		assertEquals("1", wert("select count(*) from ME where bezeichnung = 'Palette'"));
	}
}
