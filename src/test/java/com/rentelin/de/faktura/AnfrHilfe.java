package com.rentelin.de.faktura;

import static com.rentelin.de.faktura.TestDB.sql;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import javax.swing.JOptionPane;

import com.rentelin.de.db.JDBFeld;
import com.rentelin.de.db.JDBFenster;

/**
 * Test helper for the Anfragen/Bestellungen and Verleih tests: a fresh database, print settings
 * as faktura.cfg sets them, SQL for the data a user enters elsewhere, and a few Swing look-ups.
 */
public class AnfrHilfe {

	public static File out;

	/** Fresh database; PDFs to a temp folder, reports from the repo's Reports/, no viewer. */
	public static void fresh() throws Exception {
		Method m = Main.class.getDeclaredMethod("readConfig", boolean.class); // faktura.cfg, as at the start
		m.setAccessible(true);
		m.invoke(null, true);
		TestDB.fresh();
		out = TestDB.druckAusgabe();
		Main.vzArchiveAnfrage = "Anfrage";
		Main.vzArchiveBestellung = "Bestellung";
		sql("update Firmenstamm set Firmenname = 'Muster GmbH', Strasse = 'Hauptstr. 1', PLZ = '12345', Ort = 'Musterstadt'");
	}

	/** The window's field list (what its table and edit row are built from). */
	@SuppressWarnings("unchecked")
	public static ArrayList<JDBFeld> felder(JDBFenster w) throws Exception {
		Field f = JDBFenster.class.getDeclaredField("list");
		f.setAccessible(true);
		return (ArrayList<JDBFeld>) f.get(w);
	}

	/** Answers the next option dialog with the given option (e.g. JOptionPane.YES_OPTION). */
	public static void antworte(int option) {
		TestDB.antworte(w -> {
			JOptionPane p = TestDB.finde(w, JOptionPane.class);
			return p == null ? null : () -> p.setValue(option);
		});
	}
}
