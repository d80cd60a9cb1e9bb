package com.rentelin.de.faktura.stamm;

import static com.rentelin.de.faktura.TestDB.knopf;
import static com.rentelin.de.faktura.TestDB.pdfText;
import static com.rentelin.de.faktura.TestDB.sql;
import static com.rentelin.de.faktura.TestDB.wert;
import static com.rentelin.de.faktura.stamm.StammHilfe.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JPanel;

import org.junit.Before;
import org.junit.Test;

import com.rentelin.de.faktura.Main;
import com.rentelin.de.faktura.stamm.JKunde.AdressArt;
import com.rentelin.de.faktura.stamm.JStammdaten.MenuAuswahl;

public class KundenStammTest {

	private JKunde kunden, lieferanten;

	/** Two customers and a supplier, entered in the Kunden and Lieferanten windows. */
	@Before
	public void setUp() throws Exception {
		fresh();
		kunden = new JKunde("Kunden", AdressArt.Kunde, null);
		neu(kunden, "Müller Bau GmbH", "Hauptstraße 12", "10115", "Berlin");
		neu(kunden, "Huber & Söhne KG", "Gartenweg 5", "80331", "München");
		lieferanten = new JKunde("Lieferanten", AdressArt.Lieferant, null);
		neu(lieferanten, "Holzhandel Schulze", "Industriestr. 3", "20095", "Hamburg");
	}

	/** "Drucken": the address list of the window's kind through the kunden report. */
	@Test
	public void adresslisteDrucken() throws Exception {
		kunden.drucken(0);
		String text = pdfText(new File(out, "kunden.pdf"));
		assertTrue(text, text.contains("Kunde") && text.contains("Müller Bau GmbH") && text.contains("80331"));
		assertFalse(text, text.contains("Holzhandel"));
		lieferanten.drucken(0);
		text = pdfText(new File(out, "kunden.pdf"));
		assertTrue(text, text.contains("Lieferant") && text.contains("Holzhandel Schulze"));
		assertFalse(text, text.contains("Müller"));
	}

	/** "Speichern" with an empty name shows the message and stores nothing. */
	@Test
	public void leererNameWirdAbgewiesen() throws Exception {
		antworte("OK").join(0);
		Thread t = antworte("OK");
		neu(kunden, "", "Ring 3", "12345", "Ort");
		t.join(10000);
		assertTrue(meldung, meldung.contains("Buchstaben"));
		assertEquals("3", wert("select count(*) from Kunden"));
	}

	/** After a new customer the contact window opens; its row is stored for that customer. */
	@Test
	public void ansprechpartner() throws Exception {
		JAnsprechpartner ap = (JAnsprechpartner) Main.getMainFrame().getContentPane()
				.getComponent(Main.getMainFrame().getContentPane().getComponentCount() - 1);
		felder(ap)[3].setText("Schmidt");
		felder(ap)[4].setText("Peter");
		knopf(ap, "Speichern").doClick();
		assertEquals("Schmidt", wert("select Name from Ansprechpartner where ID_Kunde = 3"));
	}

	/** "?": the chosen folder becomes the archive name and gets the document subfolders. */
	@Test
	public void archivOrdner() throws Exception {
		Main.vzArchiveAB = "AB";
		Main.vzArchiveAngebot = "Angebot";
		Main.vzArchiveLieferschein = "Lieferschein";
		Main.vzArchiveRechnung = "Rechnung";
		Main.vzArchiveMahnung = "Mahnung";
		File ordner = new File(out, "huber");
		ordner.mkdir();
		knopf(kunden, "Ändern").doClick();
		Thread t = waehle(ordner);
		knopf(kunden, "?").doClick();
		t.join(10000);
		knopf(kunden, "Speichern").doClick();
		assertEquals(ordner.getPath(), wert("select Archivname from Kunden where Name like 'Huber%'"));
		assertTrue(java.util.Arrays.toString(ordner.list()), new File(ordner, "Rechnung").isDirectory() && new File(ordner, "Angebot").isDirectory());
	}

	/** "Exportieren" (Pro): CsvSelect/CsvExport write the chosen addresses with their contacts to Kunden.csv. */
	@Test
	public void export() throws Exception {
		com.rentelin.de.faktura.export.CsvItem item = new com.rentelin.de.faktura.export.CsvItem("Kunden");
		for (String s : new String[] { "Name", "Strasse", "PLZ", "Ort", "Anrede", "Ansprechpartner", "Telefon", "EMail" })
			item.add(s);
		try (java.sql.Connection c = com.rentelin.de.faktura.TestDB.connect()) {
			Thread t = waehle(out);
			new com.rentelin.de.faktura.export.CsvSelect(c, item, "Art = 2").doJoinExport("select k.Name, k.Strasse, k.PLZ, k.Ort, "
					+ "anr.bezeichnung AS Anrede, concat(a.Vorname, ' ', a.Name) AS Ansprechpartner,a.Telefon, a.EMail "
					+ "FROM ((Kunden k left join Ansprechpartner a on a.ID_Kunde = k.ID_Kunde) "
					+ "Left join Anrede anr on a.ID_Anrede = anr.ID_Anrede) WHERE Art = 2;");
			t.join(10000);
		}
		String csv = new String(Files.readAllBytes(new File(out, "Kunden.csv").toPath()), StandardCharsets.UTF_8);
		assertEquals("Name;Strasse;PLZ;Ort;Anrede;Ansprechpartner;Telefon;EMail\nHolzhandel Schulze;Industriestr. 3;20095;Hamburg;;;;\n", csv);
	}

	/** Kundensuche (JSucheKunde): "Suchen" selects the first name starting with the text, "Zurück" hands its id on. */
	@Test
	public void kundensuche() throws Exception {
		int[] gewaehlt = { 0 };
		JSucheKunde suche = new JSucheKunde("Suche nach Kunden", AdressArt.Kunde, id -> gewaehlt[0] = id);
		Thread t = antworte("OK", "Hub");
		knopf(suche, "Suchen").doClick();
		t.join(10000);
		knopf(suche, "Zurück").doClick();
		assertEquals(wert("select ID_Kunde from Kunden where Name like 'Huber%'"), "" + gewaehlt[0]);
	}

	/** Pro: "Suchen" in the Lieferanten window finds a supplier even when a customer's name matches first. */
	@Test
	public void suchenNurLieferanten() throws Exception {
		neu(lieferanten, "Bauhof Ziegler", "Ring 1", "20095", "Hamburg");
		Main.pro = true; // the context menu
		JKunde l = new JKunde("Lieferanten", AdressArt.Lieferant, null);
		l.selektZeile(3, -1, -1); // Holzhandel Schulze
		java.lang.reflect.Field f = com.rentelin.de.db.JDBFenster.class.getDeclaredField("popup");
		f.setAccessible(true);
		Thread t = antworte("OK", "Bau"); // Müller Bau GmbH (customer, ID 1) comes first
		knopf((Container) f.get(l), "Suchen").doClick();
		t.join(10000);
		assertEquals("4", felder(l)[0].getText());
	}

	/** "Löschen" of a customer with documents: after "Ja" the refusal shows and the customer stays. */
	@Test
	public void loeschenMitBelegen() throws Exception {
		sql("insert into Belege (ID_Beleg, ID_Kunde, ID_BelegStatus) values (1, 2, 10)");
		kunden.selektZeile(2, 0, -1);
		Thread ja = antworte("Ja");
		Thread ok = antworte("OK");
		knopf(kunden, "Löschen").doClick();
		ja.join(10000);
		ok.join(10000);
		assertTrue(meldung, meldung.contains("nicht gelöscht werden"));
		assertEquals("1", wert("select count(*) from Kunden where ID_Kunde = 2"));
	}

	/** After a visit to the contact screen, the next master screen's "Zurück" leads back to the panel it came from. */
	@Test
	public void zurueckNachAnsprechpartner() throws Exception {
		Container c = Main.getMainFrame().getContentPane();
		JPanel raster = new JPanel();
		Main.showPanel(raster);
		JStammdaten.showWindow(MenuAuswahl.Kunden);
		JKunde k = (JKunde) c.getComponent(c.getComponentCount() - 1);
		neu(k, "Schulz Elektro OHG");
		knopf((Container) c.getComponent(c.getComponentCount() - 1), "Zurück").doClick();
		knopf(k, "Zurück").doClick();
		JStammdaten.showWindow(MenuAuswahl.Lieferanten);
		knopf((Container) c.getComponent(c.getComponentCount() - 1), "Zurück").doClick();
		assertSame(raster, c.getComponent(c.getComponentCount() - 1));
	}
}
