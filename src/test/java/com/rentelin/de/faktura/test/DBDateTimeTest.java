/*
 * Tests DBDateTime: date-only input counts as empty, and a value survives a round trip through its
 * display string. Minute differences must match, seconds stay in the database value but are not
 * shown, and output ignores the default locale.
 */
package com.rentelin.de.faktura.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.rentelin.de.db.DBDateTime;

import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;

public class DBDateTimeTest {

	@Test
	public void test_k1() {
		String dat = new String("2012-05-17");
		DBDateTime d1 = new DBDateTime(dat);
		// The assert keyword checks only when the JVM runs with assertions enabled.
		assert d1.isEmpty();
		
		dat += " 10:12";
		d1 = new DBDateTime(dat);
		assert d1.isEmpty() == false;
		System.out.println(d1.get());
		DBDateTime d2 = new DBDateTime(d1.get());
		assertNotEquals("d2 == null", d2, null);
		long diff = Math.abs(d1.getDB().getTime() - d2.getDB().getTime());
		// Dividing by 10 lets differences under 10 ms still compare equal to 0.
		diff /= 10;
		
		assertEquals("Datumswert entspricht nicht dem generierten", diff, 0L);
		assertEquals("Anzeigewert Überprüfung", d1.get(), d2.get());
		
		
		DBDateTime d3 = new DBDateTime("2012-05-17 11:17");
		// 11:17 minus 10:12 is 65 minutes, that is 3,900,000 ms or 3900 s.
		diff = d3.getDB().getTime() - d1.getDB().getTime();
		// Differenz erst in Sekunden, danach in Minuten
		diff /= 1000;
		System.out.println("Teste: " + d1.get() + " DB-Wert: " + d1.getDB());
		System.out.println("Teste: " + d2.get() + " DB-Wert: " + d2.getDB());
		System.out.println("diff: " + diff + " sek   = " + diff/60 + " min" );
		diff /= 60;
		assertEquals("Überprüfung min != 65", diff, 65L);
	}

	@Test
	public void test_sekunden() {
		// A database timestamp with seconds has 19 characters.
		DBDateTime d = new DBDateTime("2012-05-17 10:12:33");
		assertEquals(false, d.isEmpty());
		Calendar cal = Calendar.getInstance();
		cal.setTime(d.getDB());
		assertEquals(33, cal.get(Calendar.SECOND));
		assertEquals("2012-05-17 10:12", d.get());
	}

	@Test
	public void test_locale() {
		Locale alt = Locale.getDefault();
		try {
			Locale.setDefault(Locale.US);
			DBDateTime d = new DBDateTime("2012-05-17 10:12");
			assertEquals("2012-05-17 10:12", d.get());
		} finally {
			// Restoring the previous default keeps the change from leaking into other tests.
			Locale.setDefault(alt);
		}
	}
}
