package com.rentelin.de.faktura.auswertungen;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;


import com.rentelin.de.faktura.Main;
import com.rentelin.de.faktura.TestDB;

/**
 * Test data for the Auswertungen tests: customers Alpha (1) and Beta (2), supplier Gamma (3), paid
 * invoices 2026-0001/-0002 (archived under Archivname/Rechnung), reminders 2026-0003/-0004, an open
 * invoice 2026-0005 of today and an overdue one 2026-0006, an Anfrage and a Bestellung, and income
 * bookings for the paid invoices plus one in 2025. PDFs go to a temp folder, no viewer opens.
 */
final class Auswertung {

	static File out;

	static void setUp() throws Exception {
		TestDB.fresh();
		out = TestDB.druckAusgabe();
		try (Connection c = TestDB.connect(); Statement st = c.createStatement()) {
			st.execute("insert ignore into ZK (ID_ZK, bezeichnung, tage1, prozent1, tage2, prozent2, tage_netto) values (1, '8TN', 0, 0, 0, 0, 8)");
			PreparedStatement ps = c.prepareStatement("insert into Kunden (ID_Kunde, Art, Name, Ort, Archivname) values (?, ?, ?, ?, ?)");
			Object[][] kunden = { { 1, 1, "Alpha Bau GmbH", "Hamburg" }, { 2, 1, "Beta Handel KG", "München" }, { 3, 2, "Gamma Werkzeuge AG", "Köln" } };
			for (Object[] k : kunden) {
				for (int i = 0; i < 4; i++)
					ps.setObject(i + 1, k[i]);
				ps.setString(5, new File(out, "archiv" + k[0]).getPath());
				ps.execute();
			}
			st.execute("insert into Belege (ID_Beleg, rechnungsnummer, ID_Kunde, ID_BelegStatus, DatRechnung, Belegtext, ID_ZK, netto, mwst, brutto) values"
					+ " (1, '2026-0001', 1, 50, '2026-12-01', 'Dachreparatur', 1, 680, 129.2, 809.2),"
					+ " (2, '2026-0002', 2, 50, '2026-12-01', 'Regalsystem', 1, 360, 68.4, 428.4),"
					+ " (3, '2026-0003', 1, 40, '2026-11-01', 'Fassade', 1, 800, 152, 952),"
					+ " (4, '2026-0004', 2, 40, '2026-11-05', 'Lagerumbau', 1, 950, 180.5, 1130.5),"
					+ " (5, '2026-0005', 1, 30, current_date, 'Gartenzaun', 1, 210, 39.9, 249.9),"
					+ " (6, '2026-0006', 2, 30, '2020-01-06', 'Altlast', 1, 100, 19, 119)");
			st.execute("insert into Anfragen (ID_Anfrage, ID_Lieferant, ID_BelegStatus, nummer, DatAnfrage, DatBestellung, netto, text) values"
					+ " (1, 3, 110, 'A-001', '2026-12-01', null, 20, 'Schrauben'), (2, 3, 120, 'A-002', '2026-12-01', '2026-12-02', 450, 'Bohrmaschinen')");
			st.execute("insert into Konten (ID_Konto, bezeichnung, ID_Kontoart, ID_Buchungsart) values (1, 'Erloese 19%', 1, 2)");
			st.execute("insert into Buchungsjahre (ID_Buchungsjahr, Buchungsjahr, Status) values (1, '2025', 1), (2, '2026', 1)");
			st.execute("insert into Buchungen (ID_Buchungsjahr, ID_Buchung, art, Buchungstext, Belegdatum, ID_Konto, ID_Kunde, netto) values"
					+ " (2, 1, 2, '2026-0001', '2026-12-01', 1, 1, 680), (2, 2, 2, '2026-0002', '2026-12-01', 1, 2, 360),"
					+ " (1, 3, 2, 'Wartung 2025', '2025-06-15', 1, 1, 200)");
		}
		// the left button bar and its windows, as Main's start builds them
		int n = Main.WindowList.values().length;
		for (String[] f : new String[][] { { "butLinks", "javax.swing.JToggleButton" }, { "fraLinks", "javax.swing.JPanel" } }) {
			java.lang.reflect.Field a = Main.class.getDeclaredField(f[0]);
			a.setAccessible(true);
			if (a.get(null) == null)
				a.set(null, java.lang.reflect.Array.newInstance(Class.forName(f[1]), n));
		}
	}

	static String pdfText(String name) throws Exception {
		return TestDB.pdfText(new File(out, name));
	}

	/** Once a window of this type shows, runs the action on it on the event thread (modal dialogs). */
	static void whenShown(Class<? extends Window> type, Consumer<Window> action) {
		TestDB.antworte(w -> type.isInstance(w) ? () -> action.accept(w) : null);
	}

	/** All components of this type below c, in tree order. */
	static <T> List<T> find(Container c, Class<T> type) {
		List<T> l = new ArrayList<T>();
		for (Component k : c.getComponents()) {
			if (type.isInstance(k))
				l.add(type.cast(k));
			if (k instanceof Container)
				l.addAll(find((Container) k, type));
		}
		return l;
	}
}
