/*
 * Tests DBDate in both input forms the constructor flag selects, as used here: yyyy-MM-dd with
 * true and dd.MM.yyyy with false. Also covered are the year check, the error flag kept by set, and
 * a payment-date calculation built on the getDB string.
 */
package com.rentelin.de.faktura.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rentelin.de.db.DBDate;
import com.rentelin.de.db.JDBFeld;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

public class DBDateTest {

	@Test
	public void test_k1() {
		String dat = new String("2012-05-17");
		DBDate d1 = new DBDate(dat, true);
		// Feeds d1's display string back in as display input, so the round trip must reproduce the
		// original database string.
		DBDate d2 = new DBDate(d1.get(), false);

		assertEquals("Datumswert entspricht nicht dem generierten", dat,
				d2.getDB());
		assertEquals("Datenbankwert Überprüfung", d1.getDB(), d2.getDB());
		assertEquals("Stringwert Überprüfung", d1.get(), d2.get());
	}

	@Test
	public void test_k2() {
		// Teste ob der Datenbankwert identisch im Sql- und Stringformat ist.
		// Dieser "dat"-String wird für den DB-Eingangswert verwendet.
		String dat = new String("2012-05-17");
		// Teste Datum aus dem Datenbankwert
		DBDate d1 = new DBDate(dat, true);
		// Teste Datum aus dem manuell generierten String
		DBDate d2 = new DBDate("17.05.2012", false);

		// Dieser Vergleich ist nicht nötig, aber so wird am besten ermittelt
		// was falsch ist.
		assertEquals("Datumswert entspricht nicht dem generierten", dat,
				genString(d1));
		// The same date given in dotted form must yield the same database and display values as
		// the dashed input.
		assertEquals("Datenbankwert Überprüfung", d1.getDB(), d2.getDB());
		assertEquals("Stringwert Überprüfung", d1.get(), d2.get());
	}

	@Test
	public void test_jahr() {
		// Überprüfe die sameYear Methode
		DBDate dat = new DBDate("2012-05-17", true);
		// sameYear compares against a four-digit year string, and the neighbouring years must not
		// match.
		assertTrue("Jahr Überprüfung", dat.sameYear("2012"));
		assertFalse("Jahr Überprüfung", dat.sameYear("2010"));
		assertFalse("Jahr Überprüfung", dat.sameYear("2013"));
	}

	@Test
	public void test_set() {
		DBDate dat = new DBDate("2012-05-17", true);
		assertTrue("setze neues Datum", dat.set("01.01.2012"));
		// A dashed string is rejected by set and raises the error flag.
		assertFalse("setze neues falsches Datum", dat.set("2012-01-01"));
		assertTrue("Fehlerflag ueberpruefen", dat.isError());
		// A successful set clears the error flag again, as resetError does below.
		assertTrue("setze neues Datum", dat.set("28.01.1965"));
		assertFalse("Fehlerflag ueberpruefen", dat.isError());
		assertFalse("setze neues falsches Datum", dat.set("201-01-01"));
		assertTrue("Fehlerflag ueberpruefen", dat.isError());
		dat.resetError();
		assertTrue("setze neues Datum", dat.set("28.01.1965"));
		assertFalse("Fehlerflag ueberpruefen", dat.isError());
	}

	@Test
	public void test_zk() {
		DBDate dat = new DBDate("2012-11-05", true);
		// Slicing getDB relies on the yyyy-MM-dd layout: the year is at 0–3, the month at 5–6 and
		// the day from 8.
		int year = (int) JDBFeld.getLong(dat.getDB().substring(0, 4));
		int month = (int) JDBFeld.getLong(dat.getDB().substring(5, 7));
		int day = (int) JDBFeld.getLong(dat.getDB().substring(8));
		// GregorianCalendar months are zero-based, hence month - 1 here and + 1 when formatting.
		GregorianCalendar cal1 = new GregorianCalendar(year, month - 1, day);
		GregorianCalendar cal2 = new GregorianCalendar(year, month - 1, day);
		// From 5 Nov 2012 this gives 05.12.2012 and 13.11.2012.
		cal1.add(Calendar.DATE, 30);
		cal2.add(Calendar.DATE, 8);
		String hlp = new String();
		hlp = String.format("%02d.%02d.%04d", cal1.get(Calendar.DAY_OF_MONTH),
				cal1.get(Calendar.MONTH) + 1, cal1.get(Calendar.YEAR));

		String s = "Zahlbar bis zum ";

		s += hlp;
		s += ".\n";
		s += "Oder bis zum ";
		hlp = String.format("%02d.%02d.%04d", cal2.get(Calendar.DAY_OF_MONTH),
				cal2.get(Calendar.MONTH) + 1, cal2.get(Calendar.YEAR));
		s += hlp;
		System.out.println(s);
		
		// Subtracting the 30 days again returns 05.11.2012, which must convert to the same display
		// value as the original.
		cal1.add(Calendar.DATE, -30);
		hlp = String.format("%02d.%02d.%04d", cal1.get(Calendar.DAY_OF_MONTH),
				cal1.get(Calendar.MONTH) + 1, cal1.get(Calendar.YEAR));
		DBDate dat2 = new DBDate(hlp, false);
		assertTrue("Datum vergleichen", dat2.get().equals(dat.get()));
	}

	/**
	 * Takes year, month and day from fixed positions of getDB and rejoins them with dashes, so the
	 * comparison checks the digits but not the original separators.
	 */
	String genString(DBDate d) {
		String s = new String("");
		String test = new String(d.getDB());
		// 2012-05-17
		s = test.substring(0, 4);
		s += "-";
		s += test.substring(5, 7);
		s += "-";
		s += test.substring(8);
		return s;
	}
}
