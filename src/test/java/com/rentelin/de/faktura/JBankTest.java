package com.rentelin.de.faktura;

import static org.junit.Assert.assertEquals;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.function.Function;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import org.junit.Test;

public class JBankTest {

	private static final String KURZ = "\"Auftragskonto\";\"Buchungstag\";\"Valutadatum\";\"Buchungstext\";\"Verwendungszweck\";"
			+ "\"Beguenstigter/Zahlungspflichtiger\";\"Kontonummer\";\"BLZ\";\"Betrag\";\"Waehrung\";\"Info\"\n"
			+ "\"DE1\";\"20.01.26\";\"20.01.26\";\"GUTSCHRIFT\";\"RE 1001 Beratung\";\"Mueller KG\";\"DE2\";\"BIC\";\"1190,00\";\"EUR\";\"gebucht\"\n"
			+ "\"DE1\";\"21.01.26\";\"21.01.26\";\"LASTSCHRIFT\";\"Toner\";\"Papier AG\";\"DE3\";\"BIC\";\"-238,00\";\"EUR\";\"gebucht\"\n"
			+ "\"DE1\";\"05.02.26\";\"05.02.26\";\"GUTSCHRIFT\";\"RE 1002 Wartung\";\"Mueller KG\";\"DE2\";\"BIC\";\"595,00\";\"EUR\";\"gebucht\"\n";

	private static final String LANG = "\"Auftragskonto\";\"Buchungstag\";\"Valutadatum\";\"Buchungstext\";\"Verwendungszweck\";"
			+ "\"Glaeubiger ID\";\"Mandatsreferenz\";\"Sammlerreferenz\";\"Lastschrift Ursprungsbetrag\";\"Auslagenersatz Ruecklastschrift\";"
			+ "\"Beguenstigter/Zahlungspflichtiger\";\"Kundenreferenz (End-to-End)\";\"Kontonummer/IBAN\";\"BIC (SWIFT-Code)\";\"Betrag\";\"Waehrung\";\"Info\"\n"
			+ "\"DE1\";\"21.01.26\";\"21.01.26\";\"LASTSCHRIFT\";\"Toner\";\"G1\";\"M1\";\"S1\";\"0\";\"0\";\"Papier AG\";\"E2E-7\";\"DE3\";\"BIC\";\"-238,00\";\"EUR\";\"gebucht\"\n"
			+ "\"DE1\";\"02.03.26\";\"02.03.26\";\"LASTSCHRIFT\";\"Kopierpapier\";\"G1\";\"M2\";\"S1\";\"0\";\"0\";\"Papier AG\";\"E2E-8\";\"DE3\";\"BIC\";\"-119,00\";\"EUR\";\"gebucht\"\n";

	private static int importiere(String csv, boolean ausgaben) throws Exception {
		File f = File.createTempFile("bank", ".csv");
		Files.write(f.toPath(), csv.getBytes(StandardCharsets.ISO_8859_1));
		JBank bank = new JBank(ausgaben ? "Ausgaben" : "Einnahmen", ausgaben, null, f.getAbsolutePath());
		BuchPrint.call(bank, "importBuchungen");
		try (Connection c = TestDB.connect();
				ResultSet rs = c.createStatement().executeQuery("select count(*), sum(brutto) from Uebernahme where ID_Buchungsjahr = 1")) {
			rs.next();
			assertEquals(rs.getInt(1) + " rows", ausgaben ? -357.0 : 1785.0, rs.getDouble(2), 0.001);
			return rs.getInt(1);
		}
	}

	/** "Übernahme Bank": both header forms are read; income and expense rows go to their window's staging table. */
	@Test
	public void beideKopfzeilen() throws Exception {
		BuchPrint.setUp();
		assertEquals(2, importiere(KURZ, false));
		assertEquals(2, importiere(LANG, true));
	}

	/** A bank amount with a thousands separator ("1.190,00") is read with its value, not as 0. */
	@Test
	public void tausenderpunkt() throws Exception {
		BuchPrint.setUp();
		assertEquals(2, importiere(KURZ.replace("\"1190,00\"", "\"1.190,00\""), false));
	}

	/** Fields without quotes keep their first and last character, so "-238,00" stays an expense. */
	@Test
	public void ohneAnfuehrungszeichen() throws Exception {
		BuchPrint.setUp();
		assertEquals(2, importiere(LANG.replace("\"-238,00\"", "-238,00").replace("\"-119,00\"", "-119,00"), true));
	}

	/** JUebernahme "Fertig": the checked staging rows become Ausgaben bookings with positive amounts; a row at 0 % needs no VAT, one at 19 % does. */
	@Test
	public void uebernahmeInAusgaben() throws Exception {
		BuchPrint.setUp();
		TestDB.setStatic("frame", new JFrame());
		TestDB.setStatic("fraLinks", new JPanel[Main.WindowList.values().length]);
		TestDB.setStatic("butLinks", new JToggleButton[Main.WindowList.values().length]);
		File f = File.createTempFile("bank", ".csv");
		Files.write(f.toPath(), LANG.getBytes(StandardCharsets.ISO_8859_1));
		JBank bank = new JBank("Ausgaben", true, id -> { }, f.getAbsolutePath());
		BuchPrint.call(bank, "importBuchungen");
		BuchPrint.call(bank, "ergaenzeImport", 1);
		JUebernahme win = (JUebernahme) Main.getMainFrame().getContentPane().getComponent(0);
		// what the user picks in each row: account, supplier, VAT rate; 19 % without VAT is refused ("Nein" keeps the window)
		TestDB.sql("update Uebernahme set ID_Konto = 2, ID_Kunde = 2, ID_MwSt = 1, netto = brutto, mwst = 0");
		Function<Window, Runnable> nein = w -> {
			AbstractButton b = TestDB.knopf((Container) w, "Nein");
			return b == null ? null : b::doClick;
		};
		TestDB.antworte(nein);
		win.addButtonAction(1);
		assertEquals("0", TestDB.wert("select count(*) from Buchungen"));
		// the toner at 19 % (netto and VAT follow from brutto), the paper at 0 %
		TestDB.sql("update Uebernahme set netto = round(brutto / 1.19, 2), mwst = brutto - round(brutto / 1.19, 2) where abs(brutto) > 200");
		TestDB.sql("update Uebernahme set ID_MwSt = (select ID_MwSt from MwSt where bezeichnung = ' 0 %') where abs(brutto) < 200");
		TestDB.antworte(nein);
		win.addButtonAction(1);
		assertEquals("2 357 319 38 1", TestDB.zeile("select count(*), round(sum(brutto)), round(sum(netto)), round(sum(mwst)), min(art) from Buchungen where ID_Buchungsjahr = 1 and ID_Konto = 2"));
	}
}
