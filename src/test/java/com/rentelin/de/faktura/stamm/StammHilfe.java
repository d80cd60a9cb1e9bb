package com.rentelin.de.faktura.stamm;

import static com.rentelin.de.faktura.TestDB.finde;
import static com.rentelin.de.faktura.TestDB.knopf;

import java.awt.Container;
import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import com.rentelin.de.db.JDBComboBox;
import com.rentelin.de.db.JDBEingabe;
import com.rentelin.de.db.JDBFenster;
import com.rentelin.de.faktura.TestDB;

/**
 * Test helper for the Stammdaten tests: a fresh database, print settings, SQL for checking, and
 * the Swing look-ups and dialog answers a user gives by hand.
 */
public class StammHilfe {

	public static File out;
	/** The message of the last dialog answered by {@link #antworte}. */
	public static volatile String meldung;

	public static void fresh() throws Exception {
		TestDB.fresh();
		out = TestDB.druckAusgabe();
		meldung = null;
	}

	/** The edit row of a table window, in column order. */
	public static JDBEingabe[] felder(JDBFenster w) throws Exception {
		Field f = JDBFenster.class.getDeclaredField("editFields");
		f.setAccessible(true);
		return (JDBEingabe[]) f.get(w);
	}

	/** The look-up combos of the edit row, in column order. */
	@SuppressWarnings("unchecked")
	public static List<JDBComboBox> combos(JDBFenster w) throws Exception {
		Field f = JDBFenster.class.getDeclaredField("comboFields");
		f.setAccessible(true);
		return (List<JDBComboBox>) f.get(w);
	}

	/** "Neu", the given texts into the first fields after the ID, then "Speichern". */
	public static void neu(JDBFenster w, String... werte) throws Exception {
		knopf(w, "Neu").doClick();
		JDBEingabe[] e = felder(w);
		for (int i = 0; i < werte.length; i++)
			if (werte[i] != null)
				e[i + 1].setText(werte[i]);
		knopf(w, "Speichern").doClick();
	}

	/**
	 * Answers the next dialog that shows: a message or question by its button, an input dialog with
	 * the given text first. Keeps its message in {@link #meldung}.
	 */
	public static Thread antworte(String knopf, String... eingabe) {
		return TestDB.antworte(w -> {
			JOptionPane p = finde((Container) w, JOptionPane.class);
			AbstractButton b = knopf((Container) w, knopf);
			if (p == null || b == null)
				return null;
			meldung = String.valueOf(p.getMessage());
			return () -> {
				if (eingabe.length > 0)
					finde((Container) w, JTextField.class).setText(eingabe[0]);
				b.doClick();
			};
		});
	}

	/** Picks this file or folder in the next file chooser that shows. */
	public static Thread waehle(File datei) {
		return TestDB.antworte(w -> {
			JFileChooser fc = finde((Container) w, JFileChooser.class);
			return fc == null ? null : () -> {
				fc.setSelectedFile(datei);
				fc.approveSelection();
			};
		});
	}
}
