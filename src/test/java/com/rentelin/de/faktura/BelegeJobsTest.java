package com.rentelin.de.faktura;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs of the document windows (jobs.md §6), each from the method its button or menu item calls. */
public class BelegeJobsTest {

	static volatile boolean fertig;

	@BeforeClass
	public static void setUp() throws Exception {
		DruckenTest.setUp();
		// answers the program's message boxes as a user would, with their first button
		Thread antworten = new Thread(() -> {
			while (!fertig) {
				try {
					TestDB.antworte(w -> {
						javax.swing.JButton b = firstButton(w);
						return b != null ? b::doClick : w::dispose;
					}).join();
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		antworten.setDaemon(true);
		antworten.start();
	}

	@AfterClass
	public static void tearDown() {
		fertig = true;
	}

	static javax.swing.JButton firstButton(java.awt.Container c) {
		for (java.awt.Component k : c.getComponents()) {
			if (k instanceof javax.swing.JButton)
				return (javax.swing.JButton) k;
			if (k instanceof java.awt.Container) {
				javax.swing.JButton b = firstButton((java.awt.Container) k);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	static Object field(Object o, String name) throws Exception {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
			try {
				java.lang.reflect.Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
			}
		throw new NoSuchFieldException(name);
	}

	/** Runs a private method of the window, as its button's listener does. */
	static Object call(Object o, String name, Object... args) throws Exception {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
			for (Method m : c.getDeclaredMethods())
				if (m.getName().equals(name) && m.getParameterCount() == args.length) {
					Class<?>[] t = m.getParameterTypes();
					boolean ok = true;
					for (int i = 0; i < t.length; i++)
						ok &= t[i] == int.class ? args[i] instanceof Integer
								: t[i] == double.class ? args[i] instanceof Double
										: t[i] == boolean.class ? args[i] instanceof Boolean : t[i].isInstance(args[i]);
					if (ok) {
						m.setAccessible(true);
						return m.invoke(o, args);
					}
				}
		throw new NoSuchMethodException(name);
	}

	static String get(String sql) throws Exception {
		try (Connection c = TestDB.connect(); ResultSet rs = c.createStatement().executeQuery(sql)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	static void sql(String sql) throws Exception {
		try (Connection c = TestDB.connect(); Statement st = c.createStatement()) {
			st.execute(sql);
		}
	}

	/** "Neu": each new document takes the next number of the year from Nummernkreis. */
	@Test
	public void neuNummer() throws Exception {
		JBelege b = new JBelege(10, "Angebot", false);
		String year = Main.getHeute().substring(6, 10);
		b.neuerDatensatz();
		int n = Integer.parseInt(get("select nummer from Nummernkreis where jahr = '" + year + "'"));
		b.neuerDatensatz();
		assertEquals(n + 1 + "", get("select nummer from Nummernkreis where jahr = '" + year + "'"));
	}

	/** Closing the positions window recalculates net, VAT and gross (updateSumme). */
	@Test
	public void summen() throws Exception {
		DruckenTest.beleg(100, 10, "2026-0020");
		sql("insert into BelegPositionen (ID_Beleg, ID_Pos, Text1, Anzahl, Preis, Summe, ID_ME) values (100, 2, 'Fugen', 3, 15.9, 47.7, 2)");
		new JBelege(10, "Angebot", false).updateSumme(100);
		assertEquals(247.7, Double.parseDouble(get("select netto from Belege where ID_Beleg = 100")), 0.001);
		assertEquals(294.76, Double.parseDouble(get("select brutto from Belege where ID_Beleg = 100")), 0.01);
	}

	/** "Übernehmen" along Angebot → AB → LS → Rechnung → Mahnung stamps each step's date; "Rückgängig" steps back. */
	@Test
	public void uebernahmeKetteUndRueckgaengig() throws Exception {
		Main.hatAngebot = Main.hatAB = Main.hatLS = true;
		DruckenTest.beleg(200, 10, "2026-0021");
		sql("update Belege set DatAB = null, DatLieferschein = null, DatRechnung = null, DatMahnung = null where ID_Beleg = 200");
		int[] chain = { 15, 20, 30, 40 };
		String[] dates = { "DatAB", "DatLieferschein", "DatRechnung", "DatMahnung" };
		for (int i = 0; i < chain.length; i++) {
			JBelege w = new JBelege(chain[i], "", false);
			assertEquals(i == 0 ? 10 : chain[i - 1], call(w, "getOldStatus", chain[i]));
			call(w, "setStatus", 200, chain[i], false);
			assertEquals(chain[i] + "", get("select ID_BelegStatus from Belege where ID_Beleg = 200"));
			assertTrue(dates[i], get("select " + dates[i] + " from Belege where ID_Beleg = 200") != null);
		}
		JBelege ls = new JBelege(20, "", false);
		call(ls, "setStatus", 200, 20, false);
		call(ls, "setStatus", 200, call(ls, "getOldStatus", 20), false);
		assertEquals("15", get("select ID_BelegStatus from Belege where ID_Beleg = 200"));
	}

	/** Context menu "Weiter": the next status from hatAB/hatLS, with its date stamped. */
	@Test
	public void weiter() throws Exception {
		Main.hatAB = false;
		Main.hatLS = true;
		DruckenTest.beleg(300, 10, "2026-0022");
		sql("update Belege set DatLieferschein = null where ID_Beleg = 300");
		JBelege w = new JBelege(10, "", false);
		call(w, "setStatus", 300, call(w, "getNewStatus", 10), true);
		assertEquals("20", get("select ID_BelegStatus from Belege where ID_Beleg = 300"));
		assertTrue(get("select DatLieferschein from Belege where ID_Beleg = 300") != null);
		Main.hatAB = true;
	}

	/** "als Muster speichern" and "Muster laden" (Pro): a new offer with the template's positions. */
	@Test
	public void musterSpeichernLaden() throws Exception {
		DruckenTest.beleg(400, 10, "2026-0023");
		JBelege w = new JBelege(10, "", false);
		call(w, "saveMuster", true, 400, "Bad");
		int muster = Integer.parseInt(get("select ID_Muster from Muster where Name = 'Bad'"));
		call(w, "loadMuster", true, muster);
		String neu = get("select max(ID_Beleg) from Belege");
		assertEquals("10", get("select ID_BelegStatus from Belege where ID_Beleg = " + neu));
		assertEquals("Fliesen verlegen", get("select Text1 from BelegPositionen where ID_Beleg = " + neu));
	}

	/** Abo-Rechnung speichern and laden: a new invoice with the subscription's positions. */
	@Test
	public void aboSpeichernLaden() throws Exception {
		DruckenTest.beleg(500, 30, "2026-0024");
		sql("update BelegPositionen set Text1 = 'Wartung Heizung' where ID_Beleg = 500");
		JBelege w = new JBelege(30, "", false);
		call(w, "saveMuster", false, 500, "Wartung");
		int abo = Integer.parseInt(get("select ID_AboRechnung from AboRechnung where Name = 'Wartung'"));
		call(w, "loadMuster", false, abo);
		String neu = get("select max(ID_Beleg) from Belege");
		assertEquals("30", get("select ID_BelegStatus from Belege where ID_Beleg = " + neu));
		assertEquals("200", get("select round(netto) from Belege where ID_Beleg = " + neu));
		assertEquals("Wartung Heizung", get("select Text1 from BelegPositionen where ID_Beleg = " + neu));
	}

	/** "Anzahlung erzeugen" (Pro): 30 % of the offer as a down-payment invoice (status 32) with an Abschlag row. */
	@Test
	public void anzahlung() throws Exception {
		DruckenTest.beleg(600, 10, "2026-0025");
		call(new JBelege(30, "", false), "createAnzahlung", 600, 0.3);
		String neu = get("select max(ID_Beleg) from Belege");
		assertEquals("32", get("select ID_BelegStatus from Belege where ID_Beleg = " + neu));
		assertEquals(60.0, Double.parseDouble(get("select netto from Belege where ID_Beleg = " + neu)), 0.001);
		assertTrue(get("select count(*) from Abschlag where ID_Beleg = 600").compareTo("0") > 0);
	}

	/** "Abschlagsrech. erzeugen" (Enterprise): a progress invoice (status 31) over the net amount. */
	@Test
	public void abschlag() throws Exception {
		DruckenTest.beleg(700, 10, "2026-0026");
		call(new JBelege(30, "", false), "createAbschlag", 700, 100.0);
		String neu = get("select max(ID_Beleg) from Belege");
		assertEquals("31", get("select ID_BelegStatus from Belege where ID_Beleg = " + neu));
		assertEquals(100.0, Double.parseDouble(get("select netto from Belege where ID_Beleg = " + neu)), 0.001);
	}

	/** "Mahnliste aktualisieren" (Enterprise): overdue invoices become reminders, old reminders go up a level with a fee. */
	@Test
	public void mahnlisteAktualisieren() throws Exception {
		DruckenTest.beleg(800, 30, "2026-0027");
		JBelege w = new JBelege(40, "", false);
		call(w, "updateNeueMahnungen", "select ID_Beleg from Belege where ID_Beleg = 800");
		assertEquals("40", get("select ID_BelegStatus from Belege where ID_Beleg = 800"));
		Main.mahngebuehr = 2.5;
		call(w, "updateAlteMahnungen", "select ID_Beleg, ID_BelegStatus, hatGewerk from Belege where ID_Beleg = 800");
		Main.mahngebuehr = 0;
		assertEquals("41", get("select ID_BelegStatus from Belege where ID_Beleg = 800"));
		assertEquals(202.5, Double.parseDouble(get("select netto from Belege where ID_Beleg = 800")), 0.001);
		assertTrue(new File(DruckenTest.out, "rechnung800.pdf").exists());
	}

	/** Gutschriften "Übernehmen" (Enterprise): a credit note G<number> with the paid invoice's positions. */
	@Test
	public void gutschrift() throws Exception {
		DruckenTest.beleg(900, 50, "2026-0028");
		call(new JBelege(60, "", false), "genGutschrift", 900);
		assertEquals("60", get("select ID_BelegStatus from Belege where rechnungsnummer = 'G2026-0028'"));
		assertEquals("51", get("select ID_BelegStatus from Belege where ID_Beleg = 900"));
		assertEquals("Fliesen verlegen", get("select p.Text1 from BelegPositionen p join Belege b on p.ID_Beleg = b.ID_Beleg "
				+ "where b.rechnungsnummer = 'G2026-0028'"));
		// an empty second text line stays empty (it was copied as the text "null")
		assertEquals(null, get("select p.Text2 from BelegPositionen p join Belege b on p.ID_Beleg = b.ID_Beleg "
				+ "where b.rechnungsnummer = 'G2026-0028'"));
	}

	/** "Kundensuche" → new offer for the chosen customer (insertNew), saved with its contact and payment terms. */
	@Test
	public void kundensucheNeuesAngebot() throws Exception {
		JBelege w = new JBelege(10, "Angebot", false);
		w.insertNew(1);
		Thread.sleep(1000); // the customer combo fills contact and ZK in a thread (AktComboThread)
		call(w, "saveDS");
		String neu = get("select max(ID_Beleg) from Belege");
		assertEquals("1", get("select ID_Kunde from Belege where ID_Beleg = " + neu));
		assertEquals("1", get("select ID_Ansprechpartner from Belege where ID_Beleg = " + neu));
		assertEquals("10", get("select ID_BelegStatus from Belege where ID_Beleg = " + neu));
	}

	/** Löschen: after "Soll dieser Beleg wirklich gelöscht werden?" the document goes with its positions. */
	@Test
	public void loeschen() throws Exception {
		DruckenTest.beleg(1000, 10, "2026-0030");
		JBelege w = new JBelege(10, "Angebot", false);
		assertTrue((Boolean) call(w, "preDelete", 1000));
		assertEquals("0", get("select count(*) from BelegPositionen where ID_Beleg = 1000"));
	}

	/** Aufmaß (Pro): after only inserting a measurement, "Zurück" reports it so the position text is updated. */
	@Test
	public void aufmassNeu() throws Exception {
		DruckenTest.beleg(1100, 10, "2026-0031");
		int[] result = { -1 };
		JAufmass a = new JAufmass("Aufmaß", 1100, 1, id -> result[0] = id);
		sql("insert into Aufmass (ID_Beleg, ID_Pos, ID_lfd, Text, ID_AufOperation, laenge, breite, ID_AufTyp, "
				+ "ID_AufEinheit, Datum, flaeche) values (1100, 1, 1, 'Wand', 1, 2, 3, 2, 2, curdate(), 6)");
		a.postInsert(1, 1, 1100); // what JDBFenster.saveAction calls after the insert
		a.addButtonAction(0);
		assertEquals(1, result[0]);
	}

	/** Abw. Lieferadresse (Pro) on a Lieferschein replaces the customer address in the print. */
	@Test
	public void abwLieferadresseDrucken() throws Exception {
		DruckenTest.beleg(1200, 20, "2026-0032");
		sql("update Belege set AbwLFirma = 'Baustelle Meier', AbwLZusatz = 'Tor 3', AbwLStrasse = 'Ringstr. 9', "
				+ "AbwLPlz = '85221', AbwLOrt = 'Dachau' where ID_Beleg = 1200");
		new JBelege(20, "Lieferschein", false).drucken(1200);
		String t = TestDB.pdfText(new File(DruckenTest.out, "rechnung1200.pdf"));
		assertTrue(t, t.contains("Baustelle Meier") && t.contains("Tor 3") && t.contains("85221") && t.contains("Dachau"));
		assertTrue(t, !t.contains("Schmidt KG") && !t.contains("Bahnhofstr."));
	}

	/** "Diese Rechnung wurde bezahlt." → Einnahmen window prefilled; the invoice is marked paid (status 50). */
	@Test
	public void bezahlt() throws Exception {
		DruckenTest.beleg(1300, 30, "2026-0033");
		// the open booking year of the invoice, as Stammdaten → Buchungsjahre creates it
		sql("insert into Buchungsjahre (ID_Buchungsjahr, Buchungsjahr, Status) values (1, year(curdate()), 1)");
		new JAusgaben("Einnahmen", false).zeigeUebernahme(1300);
		assertEquals("50", get("select ID_BelegStatus from Belege where ID_Beleg = 1300"));
		assertTrue(get("select DatBezahlt from Belege where ID_Beleg = 1300") != null);
	}

	/** Anzahlung and Abschlag for an offer of another customer than the one shown: the new invoice has the offer's contact. */
	@Test
	public void anzahlungAnsprechpartner() throws Exception {
		sql("insert into Kunden (ID_Kunde, Art, Name) values (2, 1, 'Schulz Elektro OHG')");
		sql("insert into Ansprechpartner (ID_Ansprechpartner, ID_Kunde, ID_Anrede, Name, Vorname) values (2, 2, 2, 'Müller', 'Hans')");
		DruckenTest.beleg(1400, 30, "2026-0034");
		DruckenTest.beleg(1401, 10, "2026-0035");
		sql("update Belege set ID_Kunde = 2, ID_Ansprechpartner = 2 where ID_Beleg = 1401");
		JBelege w = new JBelege(30, "Rechnung", false);
		for (Object[] m : new Object[][] { { "createAnzahlung", 0.3 }, { "createAbschlag", 50.0 } }) {
			w.selektZeile(1400, 0, -1); // customer 1 shown, its contacts in the list (AktComboThread)
			Thread.sleep(1000);
			call(w, (String) m[0], 1401, m[1]);
			assertEquals("2", get("select ID_Ansprechpartner from Belege where ID_Beleg = (select max(ID_Beleg) from Belege)"));
		}
	}
}
