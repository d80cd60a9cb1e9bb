package com.rentelin.de.faktura;

import static com.rentelin.de.faktura.TestDB.knopf;
import static com.rentelin.de.faktura.TestDB.zeile;
import static org.junit.Assert.assertEquals;

import java.awt.Container;

import javax.swing.AbstractButton;

import com.rentelin.de.db.JDBFeld;

import org.junit.Test;

public class JAusgabenUebernahmeTest {

	/** "Übernahme Rechnung" (and "Übernahme Gutschriften" in Ausgaben): the chosen document fills a new booking, which is saved. */
	@Test
	public void uebernahmeRechnungUndGutschrift() throws Exception {
		BuchPrint.setUp("insert into Belege (ID_Beleg, ID_Kunde, ID_BelegStatus, rechnungsnummer, DatRechnung, netto, mwst, brutto, ID_MwSt) values "
				+ "(1, 1, 30, '2026-0001', '2026-06-01', 1000, 190, 1190, 1), (2, 2, 60, 'G2026-0001', '2026-07-01', 100, 19, 119, 1)");
		JAusgaben ein = new JAusgaben("Einnahmen", false);
		ein.setStatus(1, 50);
		knopf(ein, "Speichern").doClick();
		assertEquals("50", zeile("select ID_BelegStatus from Belege where ID_Beleg = 1"));
		assertEquals("2 2026-0001 2026-06-01 1 1 1190 1000", zeile("select art, Buchungstext, Belegdatum, ID_Konto, ID_Kunde, brutto, netto from Buchungen where ID_Buchung = 1"));

		JAusgaben aus = new JAusgaben("Ausgaben", true);
		aus.setStatus(2, 69);
		knopf(aus, "Speichern").doClick();
		assertEquals("69", zeile("select ID_BelegStatus from Belege where ID_Beleg = 2"));
		assertEquals("1 G2026-0001 2 119", zeile("select art, Buchungstext, ID_Kunde, brutto from Buchungen where ID_Buchung = 2"));
	}

	/** "Übernahme Bestellung": the order's netto gives the booking with the default VAT; the order is marked paid (150). */
	@Test
	public void uebernahmeBestellung() throws Exception {
		BuchPrint.setUp("insert into Anfragen (ID_Anfrage, nummer, ID_Lieferant, ID_BelegStatus, DatBestellung, netto) values (1, 'B-001', 2, 120, '2026-05-01', 300)");
		Main.vorbelegung_mwst = "19 %";
		JAusgaben aus = new JAusgaben("Ausgaben", true);
		aus.setStatus(1, 150);
		knopf(aus, "Speichern").doClick();
		assertEquals("150", zeile("select ID_BelegStatus from Anfragen where ID_Anfrage = 1"));
		assertEquals("1 B-001 2 357 300", zeile("select art, Buchungstext, ID_Kunde, brutto, netto from Buchungen where ID_Buchung = 1"));
	}

	/** Answers the next confirm dialog with the given button, from another thread. */
	private static void antworte(String text) {
		TestDB.antworte(w -> {
			AbstractButton b = knopf((Container) w, text);
			return b == null ? null : b::doClick;
		});
	}

	/**
	 * Zahlungsausgleich (behind the Pro gate of postInsert) and "Übernahme Teilzahlung": half paid and
	 * "Nein" (not settled) records a part payment and status 35; taking the invoice over again fills in the rest.
	 */
	@Test
	public void teilzahlung() throws Exception {
		BuchPrint.setUp("insert into Belege (ID_Beleg, ID_Kunde, ID_BelegStatus, rechnungsnummer, DatRechnung, netto, mwst, brutto, ID_MwSt) values "
				+ "(1, 1, 30, '2026-0001', '2026-06-01', 1000, 190, 1190, 1)");
		JAusgaben ein = new JAusgaben("Einnahmen", false);
		ein.setStatus(1, 50);
		java.lang.reflect.Field f = JAusgaben.class.getDeclaredField("brutto");
		f.setAccessible(true);
		JDBFeld brutto = (JDBFeld) f.get(ein);
		brutto.set("595");
		antworte("Nein");
		ein.doZahlungsausgleich(1, 1);
		assertEquals("35", zeile("select ID_BelegStatus from Belege where ID_Beleg = 1"));
		assertEquals("595 1 1", zeile("select Betrag, ID_Buchung, ID_Buchungsjahr from Teilzahlungen where ID_Beleg = 1"));
		knopf(ein, "Abbruch").doClick();
		ein.setStatus(1, 50);
		assertEquals(595.0, brutto.getFloatValue(), 0.001);
	}

	/** "Abbruch" after "Übernahme Rechnung" (or "Diese Rechnung wurde bezahlt."): no booking, so the invoice keeps its old status. */
	@Test
	public void uebernahmeAbbruch() throws Exception {
		BuchPrint.setUp("insert into Belege (ID_Beleg, ID_Kunde, ID_BelegStatus, rechnungsnummer, DatRechnung, netto, mwst, brutto, ID_MwSt) values "
				+ "(1, 1, 30, '2026-0001', '2026-06-01', 1000, 190, 1190, 1)");
		JAusgaben ein = new JAusgaben("Einnahmen", false);
		ein.zeigeUebernahme(1);
		knopf(ein, "Abbruch").doClick();
		assertEquals("30 0", zeile("select ID_BelegStatus, (select count(*) from Buchungen) from Belege where ID_Beleg = 1"));
	}

	/** Without any Buchungsjahr "Neu" (which "Übernahme" and "bezahlt" also press) reaches its message and opens a booking. */
	@Test
	public void neuOhneBuchungsjahr() throws Exception {
		BuchPrint.setUp("delete from Buchungsjahre");
		JAusgaben ein = new JAusgaben("Einnahmen", false);
		antworte("Ja"); // "Es konnte das Buchungsjahr nicht gesetzt werden."
		antworte("OK"); // "Das Buchungsjahr weicht vom eingegebenen Datum ab!"
		knopf(ein, "Neu").doClick();
		org.junit.Assert.assertTrue(knopf(ein, "Speichern").isEnabled());
	}
}
