package com.rentelin.de.faktura;

import static com.rentelin.de.faktura.TestDB.sql;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.swing.JFrame;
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
		out = Files.createTempDirectory("faktura").toFile();
		Main.doDesktop = false;
		Main.pdfreader = "true";
		Main.pdfoptions = "";
		Main.PREFIX_REPORT = new File("Reports").getAbsolutePath() + "/";
		Main.PREFIX_OUTPUT = out.getAbsolutePath() + "/";
		Main.vzArchiveAnfrage = "Anfrage";
		Main.vzArchiveBestellung = "Bestellung";
		Field f = Main.class.getDeclaredField("frame");
		f.setAccessible(true);
		if (f.get(null) == null)
			f.set(null, new JFrame());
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
			JOptionPane p = finde(w, JOptionPane.class);
			return p == null ? null : () -> p.setValue(option);
		});
	}

	public static <T> T finde(Container c, Class<T> k) {
		for (Component x : c.getComponents()) {
			if (k.isInstance(x))
				return k.cast(x);
			if (x instanceof Container) {
				T t = finde((Container) x, k);
				if (t != null)
					return t;
			}
		}
		return null;
	}
}
