package com.rentelin.de.faktura.stamm;

import static com.rentelin.de.faktura.TestDB.finde;
import static com.rentelin.de.faktura.TestDB.knopf;
import static com.rentelin.de.faktura.TestDB.sql;
import static com.rentelin.de.faktura.TestDB.wert;
import static com.rentelin.de.faktura.stamm.StammHilfe.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.Before;
import org.junit.Test;

import com.rentelin.de.db.DBInputField;
import com.rentelin.de.faktura.Main;

/** Text templates, Firmenstamm, tools, GUI settings, backup and the licence file. */
public class StammEinstellungenTest {

	@Before
	public void setUp() throws Exception {
		fresh();
		sql("insert into Kunden (ID_Kunde, Art, Name, ID_LK, ID_ZK) values (1, 1, 'Müller Bau GmbH', 1, 1), (2, 1, 'Huber KG', 1, 1)");
	}

	/** Changed texts go to the customer they were loaded for when another customer is chosen. */
	@Test
	public void angebotstexteJeKunde() throws Exception {
		JAngebotstexte t = new JAngebotstexte("Angebotstexte", null, 10);
		JComboBox<?> kunde = finde(t, JComboBox.class);
		kunde.setSelectedItem(kunde.getItemAt(2)); // K Müller Bau GmbH
		editor(t, 1).setText("Gruß an Müller");
		t.modified = true; // as a key typed in it
		Thread a = antworte("Ja");
		kunde.setSelectedItem(kunde.getItemAt(1)); // K Huber KG
		a.join(10000);
		assertEquals("Gruß an Müller", wert("select gruss from Textvorlagen where ID_Textvorlage = 10 and ID_Kunde = 1"));
		assertEquals(null, wert("select gruss from Textvorlagen where ID_Textvorlage = 10 and ID_Kunde = 2"));
	}

	/** The opening (0) or closing (1) text pane. */
	private static JEditorPane editor(java.awt.Container c, int n) {
		java.util.List<JEditorPane> l = new java.util.ArrayList<>();
		sammle(c, l);
		return l.get(n);
	}

	private static void sammle(java.awt.Container c, java.util.List<JEditorPane> l) {
		for (java.awt.Component k : c.getComponents()) {
			if (k instanceof JEditorPane)
				l.add((JEditorPane) k);
			else if (k instanceof java.awt.Container)
				sammle((java.awt.Container) k, l);
		}
	}

	/** "Aktualisieren" copies the saved default texts (here: Mahnung) to every customer. */
	@Test
	public void aktualisieren() throws Exception {
		JAngebotstexte t = new JAngebotstexte("Mahnungstexte", null, 40);
		editor(t, 0).setText("wir erinnern an");
		knopf(t, "Speichern").doClick();
		Thread a = antworte("Ja");
		knopf(t, "Aktualisieren").doClick();
		a.join(10000);
		assertEquals("3", wert("select count(*) from Textvorlagen where ID_Textvorlage = 40 and anrede = 'wir erinnern an'"));
	}

	/** A second "Speichern" of a new entry updates the row the first one inserted. */
	@Test
	public void angebotstexteZweimalSpeichern() throws Exception {
		JAngebotstexte t = new JAngebotstexte("Angebotstexte", null, 10);
		editor(t, 0).setText("erster Text");
		knopf(t, "Speichern").doClick();
		editor(t, 0).setText("zweiter Text");
		knopf(t, "Speichern").doClick();
		assertEquals("zweiter Text", wert("select anrede from Textvorlagen where ID_Textvorlage = 10 and ID_Kunde = 0"));
	}

	/** "Aktualisieren" also reaches a customer whose name, PLZ, Ort and street equal another's. */
	@Test
	public void aktualisierenGleicheKunden() throws Exception {
		sql("insert into Kunden (ID_Kunde, Art, Name, ID_LK, ID_ZK) values (3, 1, 'Huber KG', 1, 1)");
		JAngebotstexte t = new JAngebotstexte("Mahnungstexte", null, 40);
		knopf(t, "Speichern").doClick();
		Thread a = antworte("Ja");
		knopf(t, "Aktualisieren").doClick();
		a.join(10000);
		assertEquals("4", wert("select count(*) from Textvorlagen where ID_Textvorlage = 40"));
	}

	/** A street without house number is refused with its message; a correct one is saved. */
	@Test
	public void firmenstamm() throws Exception {
		JFirmenstamm f = new JFirmenstamm("Firmenstamm", new JFrame(), null);
		feld(f, "Firmenname").setText("Tischlerei Stamm GmbH");
		feld(f, "Strasse").setText("Werkstraße");
		feld(f, "E_Mail").setText("info@tischlerei-stamm.de");
		JButton speichern = speichern(f);
		Thread a = antworte("OK");
		speichern.doClick();
		a.join(10000);
		assertTrue(meldung, meldung.contains("Straßenname"));
		feld(f, "Strasse").setText("Werkstraße 8");
		speichern.doClick(); // the country stays, so no restart question
		assertEquals("Werkstraße 8", wert("select Strasse from Firmenstamm where ID_Firmenstamm = 1"));
	}

	/** The icon-only save button (the first button that is no combo's arrow). */
	private static JButton speichern(java.awt.Container c) {
		for (java.awt.Component k : c.getComponents()) {
			if (k instanceof JButton && !(c instanceof JComboBox))
				return (JButton) k;
			if (k instanceof java.awt.Container && !(k instanceof JComboBox)) {
				JButton b = speichern((java.awt.Container) k);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	private static DBInputField feld(JFirmenstamm f, String name) {
		for (DBInputField d : f.listFelder)
			if (d.getFieldName().equals(name))
				return d;
		return null;
	}

	/** "Pdf-Leser" keeps the chosen program in table Tools. */
	@Test
	public void pdfLeser() throws Exception {
		JStammdaten s = new JStammdaten("Stammdaten");
		Thread a = waehle(new File("/usr/bin/mupdf"));
		knopf(s, "Pdf-Leser").doClick();
		a.join(10000);
		assertEquals("/usr/bin/mupdf", wert("select Programm from Tools where Beschreibung = 'pdf'"));
		assertEquals("/usr/bin/mupdf", Main.pdfreader);
		Main.pdfreader = "true";
	}

	/** "Vorsteuer Anmeldung" (Pro): the chosen Geierlein folder is kept in table Tools, as the button does after its chooser. */
	@Test
	public void geierlein() throws Exception {
		Main.saveTool(out.getPath(), "geierlein");
		assertEquals(out.getPath(), wert("select Programm from Tools where Beschreibung = 'geierlein'"));
		assertEquals(out.getPath(), Main.geierlein);
	}

	/** "Einstellungen GUI" stores the choices in table gui; "Nein" keeps the program running. */
	@Test
	public void guiEinstellungen() throws Exception {
		JGuiSettings g = new JGuiSettings("gui", null);
		java.util.List<JComboBox<?>> cbs = new java.util.ArrayList<>();
		alle(g.getContentPane(), cbs);
		cbs.get(2).setSelectedIndex(2); // Soft Grey
		cbs.get(3).setSelectedIndex(1); // Deutsch
		Thread a = antworte("Nein");
		speichern(g.getContentPane()).doClick();
		a.join(10000);
		assertEquals("2 1", wert("select concat(lookandfeel, ' ', spellchecking) from gui"));
	}

	/** Without Pro and Enterprise, "Einstellungen GUI" keeps its cell (last row, middle); saving its window shows the grid again. */
	@Test
	public void guiEinstellungenAusDemRaster() throws Exception {
		java.awt.Container c = Main.getMainFrame().getContentPane();
		JStammdaten s = new JStammdaten("Stammdaten");
		Main.showPanel(s);
		javax.swing.AbstractButton b = knopf(s, "Einstellungen GUI");
		assertEquals(6 * 3 + 1, java.util.Arrays.asList(b.getParent().getComponents()).indexOf(b));
		b.doClick();
		JFrame g = null;
		for (java.awt.Window w : java.awt.Window.getWindows())
			if (w instanceof JGuiSettings && w.isShowing())
				g = (JFrame) w;
		Thread a = antworte("Nein");
		speichern(g.getContentPane()).doClick();
		a.join(10000);
		assertTrue(c.getComponent(c.getComponentCount() - 1) == s);
	}

	private static void alle(java.awt.Container c, java.util.List<JComboBox<?>> cbs) {
		for (java.awt.Component k : c.getComponents()) {
			if (k instanceof JComboBox)
				cbs.add((JComboBox<?>) k);
			else if (k instanceof java.awt.Container)
				alle((java.awt.Container) k, cbs);
		}
	}

	/** Look and feel ids 0–5 (read from gui at the start) set Nimbus, Metal, InfoNode and JTattoo. */
	@Test
	public void lookAndFeel() throws Exception {
		String[] namen = { "Nimbus", "Metal", "InfoNode", "jtattoo.plaf.luna", "InfoNode", "jtattoo.plaf.graphite" };
		javax.swing.LookAndFeel vorher = UIManager.getLookAndFeel();
		for (int id = 0; id < namen.length; id++) {
			Main.setLookAndFeel(id);
			SwingUtilities.invokeAndWait(() -> { });
			String klasse = UIManager.getLookAndFeel().getClass().getName();
			assertTrue(id + ": " + klasse, klasse.contains(namen[id]));
		}
		UIManager.setLookAndFeel(vorher);
	}

	/** Spell checking "Deutsch": the text template panes load JOrtho's German dictionary from lib/dictionaries. */
	@Test
	public void rechtschreibung() throws Exception {
		int vorher = Main.spellChecking;
		Main.spellChecking = 1;
		try {
			new JAngebotstexte("Angebotstexte", null, 10);
			for (int i = 0; i < 200 && (com.inet.jortho.SpellChecker.getCurrentDictionary() == null
					|| com.inet.jortho.SpellChecker.getCurrentLocale() == null); i++)
				Thread.sleep(50);
			assertEquals("de", com.inet.jortho.SpellChecker.getCurrentLocale().getLanguage());
			assertTrue(com.inet.jortho.SpellChecker.getCurrentDictionary() != null);
		} finally {
			Main.spellChecking = vorher;
		}
	}

	/** "DB-Backup" writes every table of faktura.sql's layout as inserts to backup<date>.sql. */
	@Test
	public void dbBackup() throws Exception {
		File backup = new File("backup" + Main.getHeute() + ".sql");
		try {
			new JBackup().dispose();
			String sql = new String(Files.readAllBytes(backup.toPath()), StandardCharsets.UTF_8);
			assertTrue(sql, sql.contains("insert into Kunden (ID_Kunde, Art, Name") && sql.contains("(2,1,'Huber KG'"));
		} finally {
			backup.delete();
		}
	}

	/** "Lizenz-Datei einspielen" refuses a file that is no licence file, and stores nothing. */
	@Test
	public void lizenzDateiFalsch() throws Exception {
		File lic = new File(out, "falsch.lic");
		Files.write(lic.toPath(), "Lizenz: Pro\nDatum: 31.12\n".getBytes(StandardCharsets.UTF_8));
		String vorher = wert("select count(*) from version");
		JStammdaten s = new JStammdaten("Stammdaten");
		Thread w = waehle(lic);
		Thread a = antworte("OK");
		knopf(s, "Lizenz-Datei einspielen").doClick();
		w.join(10000);
		a.join(10000);
		assertTrue(meldung, meldung.contains("keine korrekte Lizenz-Datei"));
		assertEquals(vorher, wert("select count(*) from version"));
		assertFalse(new File(out, "faktura.lic").exists());
	}
}
