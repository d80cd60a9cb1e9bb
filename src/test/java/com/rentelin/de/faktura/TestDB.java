package com.rentelin.de.faktura;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.function.Function;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

/**
 * Test helper: points the program at database faktura_test (or -Dfaktura.testdb=...) of the local
 * MariaDB (made by scripts/db.sh), loads faktura.sql into it and lets the program check it as on start (Main.checkDBneu).
 */
public class TestDB {

	public static final String URL = "jdbc:mariadb://localhost/" + System.getProperty("faktura.testdb", "faktura_test");

	public static void fresh() throws Exception {
		try (Connection c = DriverManager.getConnection(URL + "?allowMultiQueries=true", "faktura", "faktura");
				Statement st = c.createStatement()) {
			ArrayList<String> tables = new ArrayList<String>();
			ResultSet rs = st.executeQuery("show tables");
			while (rs.next()) {
				tables.add(rs.getString(1));
			}
			st.execute("set foreign_key_checks = 0");
			for (String t : tables) {
				st.execute("drop table `" + t + "`");
			}
			st.execute("set foreign_key_checks = 1");
			StringBuilder sql = new StringBuilder();
			for (String line : Files.readAllLines(Paths.get("faktura.sql"), StandardCharsets.UTF_8)) {
				if (!line.startsWith("--")) {
					sql.append(line).append('\n');
				}
			}
			st.execute(sql.toString());
		}
		// a fresh database has no licence: the gates stand closed until a test opens one
		Main.pro = false;
		Main.enterprise = false;
		Main.dbhost = URL;
		Main.dbuser = "faktura";
		Main.dbpwd = "faktura";
		setStatic("treiber", "mariadb");
		call("checkDBneu");
	}

	/** Sets one of Main's private static fields, as its start does. */
	public static void setStatic(String name, Object value) throws Exception {
		Field f = Main.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Runs one of Main's private static methods without arguments. */
	public static void call(String name) throws Exception {
		Method m = Main.class.getDeclaredMethod(name);
		m.setAccessible(true);
		m.invoke(null);
	}

	public static Connection connect() throws Exception {
		return DriverManager.getConnection(URL, "faktura", "faktura");
	}

	public static void sql(String s, Object... werte) throws Exception {
		try (Connection c = connect(); PreparedStatement st = c.prepareStatement(s)) {
			for (int i = 0; i < werte.length; i++)
				st.setObject(i + 1, werte[i]);
			st.execute();
		}
	}

	/** The first column of the first row, or null. */
	public static String wert(String s) throws Exception {
		try (Connection c = connect(); ResultSet r = c.createStatement().executeQuery(s)) {
			return r.next() ? r.getString(1) : null;
		}
	}

	/** The columns of the first row, separated by blanks. */
	public static String zeile(String sql) throws Exception {
		try (Connection c = connect(); ResultSet rs = c.createStatement().executeQuery(sql)) {
			rs.next();
			StringBuilder s = new StringBuilder();
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
				s.append(i > 1 ? " " : "").append(rs.getString(i));
			return s.toString();
		}
	}

	public static String pdfText(File pdf) throws Exception {
		try (PDDocument d = PDDocument.load(pdf)) {
			return new PDFTextStripper().getText(d);
		}
	}

	/** Points the PDF reader at a script that writes the file it is given into the returned log. */
	public static File leserLog() throws Exception {
		File log = File.createTempFile("leser", ".log");
		log.delete();
		File leser = File.createTempFile("leser", ".sh");
		Files.write(leser.toPath(), ("#!/bin/sh\necho \"$1\" > " + log.getPath() + "\n").getBytes());
		leser.setExecutable(true);
		Main.pdfreader = leser.getPath();
		return log;
	}

	/** The file the PDF reader was given (waits up to 10 s for it). */
	public static String gezeigt(File log) throws Exception {
		for (int i = 0; i < 100 && log.length() == 0; i++)
			Thread.sleep(100);
		return new String(Files.readAllBytes(log.toPath())).trim();
	}

	/**
	 * Prints as faktura.cfg would set them, into a new temp folder (returned): reports from the repo's
	 * Reports/, no viewer, the Full HD layout and a main frame as parent of the dialogs.
	 */
	public static File druckAusgabe() throws Exception {
		File out = Files.createTempDirectory("faktura").toFile();
		Main.doDesktop = false;
		Main.pdfreader = "true";
		Main.pdfoptions = "";
		Main.PREFIX_REPORT = new File("Reports").getAbsolutePath() + "/";
		Main.PREFIX_OUTPUT = out.getAbsolutePath() + "/";
		Main.aufloesung = Main.Aufloesung.FullHD;
		Field f = Main.class.getDeclaredField("frame");
		f.setAccessible(true);
		if (f.get(null) == null)
			f.set(null, new JFrame());
		return out;
	}

	/** The first component of this class inside c, or null. */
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

	/**
	 * Answers the next dialog for which antwort gives an action (null: not this one), running that
	 * action on the event thread. A modal dialog shown from the test thread loses an answer that
	 * comes before its modal loop runs, so the answer waits a moment and a dialog left hidden is
	 * disposed, which ends that loop.
	 */
	public static Thread antworte(Function<Window, Runnable> antwort) {
		Thread t = new Thread(() -> {
			try {
				for (int i = 0; i < 1200; i++) {
					for (Window w : Window.getWindows()) {
						Runnable r = w instanceof Dialog && w.isShowing() ? antwort.apply(w) : null;
						if (r != null) {
							Thread.sleep(200);
							SwingUtilities.invokeLater(r);
							Thread.sleep(500);
							SwingUtilities.invokeLater(() -> {
								if (!w.isShowing())
									w.dispose();
							});
							return;
						}
					}
					Thread.sleep(50);
				}
			} catch (InterruptedException e) {
				return;
			}
		});
		t.setDaemon(true);
		t.start();
		return t;
	}
}
