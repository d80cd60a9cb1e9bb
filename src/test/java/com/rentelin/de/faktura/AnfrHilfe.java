package com.rentelin.de.faktura;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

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

	public static void sql(String s, Object... werte) throws Exception {
		try (Connection c = TestDB.connect(); PreparedStatement st = c.prepareStatement(s)) {
			for (int i = 0; i < werte.length; i++)
				st.setObject(i + 1, werte[i]);
			st.execute();
		}
	}

	public static String wert(String s) throws Exception {
		try (Connection c = TestDB.connect(); ResultSet r = c.createStatement().executeQuery(s)) {
			return r.next() ? r.getString(1) : null;
		}
	}

	public static String pdfText(File pdf) throws Exception {
		try (PDDocument d = PDDocument.load(pdf)) {
			return new PDFTextStripper().getText(d);
		}
	}

	/** The window's field list (what its table and edit row are built from). */
	@SuppressWarnings("unchecked")
	public static ArrayList<JDBFeld> felder(JDBFenster w) throws Exception {
		Field f = JDBFenster.class.getDeclaredField("list");
		f.setAccessible(true);
		return (ArrayList<JDBFeld>) f.get(w);
	}

	/** The first button with this text inside c, or null. */
	public static AbstractButton knopf(Container c, String text) {
		for (Component k : c.getComponents()) {
			if (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText()))
				return (AbstractButton) k;
			if (k instanceof Container) {
				AbstractButton b = knopf((Container) k, text);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	/** Answers the next option dialog with the given option (e.g. JOptionPane.YES_OPTION). */
	public static void antworte(int option) {
		Thread t = new Thread(() -> {
			for (int n = 0; n < 600; n++) {
				for (Window w : Window.getWindows()) {
					JOptionPane p = w.isShowing() ? finde(w, JOptionPane.class) : null;
					if (p != null) {
						SwingUtilities.invokeLater(() -> p.setValue(option));
						return;
					}
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		t.setDaemon(true);
		t.start();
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
