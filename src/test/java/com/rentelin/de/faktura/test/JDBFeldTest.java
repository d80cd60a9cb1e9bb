/*
 * Tests JDBFeld's static number parsing, construction with a tooltip, setting a text value, and
 * that an empty DBDate field converts to the integer 0.
 */
package com.rentelin.de.faktura.test;

import static org.junit.Assert.assertEquals;

import com.rentelin.de.db.DBDate;
import com.rentelin.de.db.JDBFeld;

import org.junit.Test;

public class JDBFeldTest {

	@Test
	public void test_zusatz() {
		assertEquals(10, JDBFeld.getLong("10"));
		assertEquals(10.02, JDBFeld.getFloat("10.02"), 0.01);

		JDBFeld feld = new JDBFeld("keineDB", 123, "Test-Tooltip");
		// No assertion follows, so the test passes as long as set does not throw.
		feld.set("10");
	}

	@Test
	public void test_leeresDatum() {
		// An unset date gives 0 instead of an exception.
		JDBFeld feld = new JDBFeld("Datum", "Datum", new DBDate("", false), 80, "");
		assertEquals(0, feld.getDateAsInteger());
	}
}
