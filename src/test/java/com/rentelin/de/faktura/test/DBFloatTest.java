/*
 * Expects DBFloat.get() to return equal values for 0.3333333432674408f and 0.33, which holds only
 * if get keeps at most two decimal places.
 */
package com.rentelin.de.faktura.test;

import static org.junit.Assert.assertEquals;

import com.rentelin.de.db.DBFloat;

import org.junit.Test;

public class DBFloatTest {

	@Test
	public void test() {
		DBFloat d1 = new DBFloat(0.3333333432674408f);
		DBFloat d2 = new DBFloat(0.33);
		DBFloat d3 = new DBFloat(0.33);
		
		assertEquals("Float-Berechnung 1", d1.get(), d3.get());
		assertEquals("Float-Berechnung 2", d2.get(), d3.get());

	}
}
