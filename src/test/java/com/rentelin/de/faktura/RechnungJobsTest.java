package com.rentelin.de.faktura;

import static com.rentelin.de.faktura.BelegeJobsTest.field;
import static com.rentelin.de.faktura.BelegeJobsTest.get;
import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.rentelin.de.db.JDBButton;

/** Invoice-window jobs (jobs.md §6.4 Rechnung) not covered by BelegeJobsTest. */
public class RechnungJobsTest {

	@BeforeClass
	public static void setUp() throws Exception {
		BelegeJobsTest.setUp();
	}

	static JDBButton button(JBelege w, String name) throws Exception {
		for (JDBButton b : (List<JDBButton>) field(w, "addButtonList"))
			if (name.equals(b.getName()))
				return b;
		throw new AssertionError(name);
	}

	/** "Korrekturrech. erzeugen" (Enterprise): a status 34 copy of the selected invoice with negative totals. */
	@Test
	public void korrekturrechnung() throws Exception {
		DruckenTest.beleg(1400, 30, "2026-0040");
		Main.enterprise = true; // the button exists only in the Enterprise edition
		try {
			JBelege w = new JBelege(30, "Rechnung", false);
			w.selektZeile(1400, 0, -1);
			button(w, "Korrekturrech. erzeugen").doClick();
		} finally {
			Main.enterprise = false;
		}
		String neu = get("select max(ID_Beleg) from Belege");
		assertEquals("34", get("select ID_BelegStatus from Belege where ID_Beleg = " + neu));
		assertEquals("Korrekturrechnung", get("select belegtext from Belege where ID_Beleg = " + neu));
		assertEquals("2026-0040", get("select BestellnummerKunde from Belege where ID_Beleg = " + neu));
		assertEquals("Fliesen verlegen", get("select Text1 from BelegPositionen where ID_Beleg = " + neu));
		assertEquals(-200.0, Double.parseDouble(get("select netto from Belege where ID_Beleg = " + neu)), 0.001);
	}
}
