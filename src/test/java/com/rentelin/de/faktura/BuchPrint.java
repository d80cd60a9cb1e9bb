package com.rentelin.de.faktura;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;

/**
 * Test helper for the bookkeeping prints: a fresh database with a company, booking year 2026 (with an
 * archive folder), accounts, a customer and a supplier; prints go to a temp folder and open no viewer.
 */
public class BuchPrint {

	public static File archiv;

	public static void setUp(String... sql) throws Exception {
		TestDB.fresh();
		TestDB.druckAusgabe();
		archiv = Files.createTempDirectory("fakarchiv").toFile();
		new File(archiv, "Auswertungen").mkdir();
		try (Connection c = TestDB.connect(); Statement st = c.createStatement()) {
			st.execute("update Firmenstamm set Firmenname = 'Buch Test GmbH', Steuernummer = '27/123/45678', "
					+ "FA_Name = 'Finanzamt Mitte', FA_Strasse = 'Neue Jakobstr. 6', FA_PLZ = '10179', FA_Ort = 'Berlin', ID_LK = 1 where ID_Firmenstamm = 1");
			st.execute("insert into Buchungsjahre values (1, '2026', 1, 0, 0, '" + archiv.getAbsolutePath() + "')");
			st.execute("insert into Konten values (1, 'Erlöse 19%', 1, 2), (2, 'Bürobedarf', 2, 1), (3, 'Anlagen', 8, 1)");
			st.execute("insert into Kunden (ID_Kunde, Art, Name, Strasse, PLZ, Ort) values (1, 1, 'Müller KG', 'Gartenweg 5', '20095', 'Hamburg'), "
					+ "(2, 2, 'Papier AG', 'Am Markt 2', '80331', 'München')");
			for (String s : sql)
				st.execute(s);
		}
	}

	/** Runs one of the window's own (private) methods, as its button does. */
	public static void call(Object win, String name, Object... args) throws Exception {
		for (Method m : win.getClass().getDeclaredMethods())
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				m.invoke(win, args);
				return;
			}
		throw new NoSuchMethodException(name);
	}

	public static File archived(String name) {
		return new File(new File(archiv, "Auswertungen"), name);
	}
}
