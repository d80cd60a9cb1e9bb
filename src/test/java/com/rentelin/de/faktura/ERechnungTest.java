/*
 * Sets up one shared fixture for every test: a fresh database with a company, a customer whose
 * archive is a temp folder, a current Buchungsjahr and invoice 2026-0001. The invoice is then
 * printed through JBelege with Main.pro set. The tests check the printed PDF's XML with the
 * external facturx-pdfextractxml tool, pay the invoice and take it over as an expense through
 * JAusgaben, print with a pdftk stamp, and feed genPdfA a non-PDF. The Main flags are static and
 * shared, so any test that changes them restores them in a finally block.
 */
package com.rentelin.de.faktura;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.Year;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

import com.rentelin.de.db.JDBFeld;

/**
 * Pro e-invoices (behind the gate: Main.pro is set as the licence check or trial would set it):
 * printing an invoice attaches the Factur-X XML (facturx-pdfgen), paying it copies the PDF into the
 * Buchungsjahr archive, choosing it for an expense fills the supplier from its XML
 * (facturx-pdfextractxml), and with $LOGO PDFTK every print is stamped. Needs stubs/install.sh.
 */
public class ERechnungTest {

	/**
	 * out is the print output folder, kunde the customer's archive root, bj the Buchungsjahr
	 * archive, and rechnung the archived PDF of invoice 1 that several tests read.
	 */
	static File out, kunde, bj, rechnung;

	@BeforeClass
	public static void setUp() throws Exception {
		// Runs once per class, so all tests share these rows; the later tests insert Belege 2 and
		// 3 so their IDs do not clash.
		TestDB.fresh();
		out = TestDB.druckAusgabe();
		kunde = Files.createTempDirectory("faktura-kunde").toFile();
		bj = Files.createTempDirectory("faktura-bj").toFile();
		// The printer files into kunde/Rechnung because Main.vzArchiveRechnung is set to
		// "Rechnung" below; bj/Rechnungen is where bezahlenKopiertInsBuchungsjahr expects the paid
		// copy.
		new File(kunde, "Rechnung").mkdir();
		new File(bj, "Rechnungen").mkdir();
		Main.vzArchiveRechnung = "Rechnung";
		try (Connection c = TestDB.connect(); Statement st = c.createStatement()) {
			st.execute("update Firmenstamm set Firmenname = 'Muster GmbH', Strasse = 'Hauptstr. 1', PLZ = '10115', Ort = 'Berlin', "
					+ "IBAN = 'DE02 1203 0000 0000 2020 51', Steuernummer = '12/345/67890', ID_LK = 1 where ID_Firmenstamm = 1");
			// Archivname is kunde's absolute path, so the printed invoice lands under that temp
			// folder.
			st.execute("insert into Kunden (ID_Kunde, Art, Name, Strasse, PLZ, Ort, Archivname, ID_LK) values "
					+ "(1, 1, 'Schmidt KG', 'Bahnhofstr. 5', '80331', 'München', '" + kunde.getAbsolutePath() + "', 1)");
			// Year.now() makes the Buchungsjahr match curdate(), which the invoices use as their
			// date.
			st.execute("insert into Buchungsjahre (ID_Buchungsjahr, Buchungsjahr, Status, archiv) values (1, '"
					+ Year.now() + "', 1, '" + bj.getAbsolutePath() + "')");
			// The totals agree with the positions: 4 × 50 = 200 plus 2 × 50 = 100 gives netto 300,
			// then 19 % gives 57 and brutto 357. rechnungTraegtXml asserts exactly these numbers.
			st.execute("insert into Belege (ID_Beleg, rechnungsnummer, ID_Kunde, ID_BelegStatus, DatRechnung, ID_MwSt, ID_ZK, "
					+ "netto, mwst, brutto, belegtext) values (1, '2026-0001', 1, 30, curdate(), 1, 1, 300, 57, 357, 'Fliesen')");
			st.execute("insert into BelegPositionen (ID_Beleg, ID_Pos, Text1, Anzahl, Preis, Summe, ID_ME) values "
					+ "(1, 1, 'Fliesen verlegen', 4, 50, 200, 1), (1, 2, 'Fugenmaterial', 2, 50, 100, 2)");
		}
		// With pro on and pdftk off, this print attaches the XML and adds no stamp.
		Main.pro = true;
		Main.usePdftk = false;
		new JBelege(30, "Rechnungen", false).drucken(1);
		rechnung = new File(kunde, "Rechnung/2026-0001_RE.pdf");
		// Waits for _NEU to vanish, at most 50 × 100 ms, so about five seconds. The loop stops
		// without failing, and the tests then read rechnung as it is.
		for (int i = 0; i < 50 && new File(kunde, "Rechnung/2026-0001_RE_NEU.pdf").exists(); i++)
			Thread.sleep(100); // XmlThread copies the combined PDF over the archived one
	}

	/**
	 * Extracts the embedded XML into a temp file, asserts exit code 0 and returns the file's text
	 * as UTF-8.
	 */
	static String xml(File pdf) throws Exception {
		File x = File.createTempFile("faktura", ".xml");
		Process p = new ProcessBuilder("/usr/local/bin/facturx-pdfextractxml", pdf.getPath(), x.getPath()).inheritIO().start();
		assertEquals(0, p.waitFor());
		return new String(Files.readAllBytes(x.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void rechnungTraegtXml() throws Exception {
		String x = xml(rechnung);
		// The IBAN is stored with spaces but is expected without them in the XML.
		assertTrue(x, x.contains("<ram:LineTotalAmount>300.00</ram:LineTotalAmount>")
				&& x.contains("<ram:TaxTotalAmount currencyID=\"EUR\">57.00</ram:TaxTotalAmount>")
				&& x.contains("<ram:GrandTotalAmount>357.00</ram:GrandTotalAmount>")
				&& x.contains("Fugenmaterial") && x.contains("<ram:IBANID>DE02120300000000202051</ram:IBANID>"));
	}

	/** Ampersands and angle brackets in texts are escaped, so the invoice XML stays well-formed. */
	@Test
	public void xmlMitSonderzeichen() throws Exception {
		try (Connection c = TestDB.connect(); Statement st = c.createStatement()) {
			st.execute("insert into Belege (ID_Beleg, rechnungsnummer, ID_Kunde, ID_BelegStatus, DatRechnung, ID_MwSt, ID_ZK, "
					+ "netto, mwst, brutto, belegtext) values (3, '2026-0003', 1, 30, curdate(), 1, 1, 100, 19, 119, 'Bad & Küche')");
			st.execute("insert into BelegPositionen (ID_Beleg, ID_Pos, Text1, Anzahl, Preis, Summe, ID_ME) values "
					+ "(3, 1, 'Fliesen <30x60>', 2, 50, 100, 2)");
		}
		new JBelege(30, "Rechnungen", false).drucken(3);
		// Parsing fails if & or < reached the XML unescaped; getTextContent then returns the
		// unescaped text for the comparison.
		Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File(kunde, "Rechnung/2026-0003_RE.xml"));
		assertEquals("Bad & Küche", d.getElementsByTagName("ram:Content").item(0).getTextContent());
		assertEquals("Fliesen <30x60>", d.getElementsByTagName("ram:Name").item(0).getTextContent());
	}

	@Test
	public void bezahlenKopiertInsBuchungsjahr() throws Exception {
		// setStatus(1, 50) in Einnahmen pays invoice 1, and this is what must place its PDF under
		// bj/Rechnungen.
		JAusgaben einnahmen = new JAusgaben("Einnahmen", false);
		einnahmen.setStatus(1, 50);
		Files.deleteIfExists(Paths.get("test.xml")); // facturx-pdfextractxml's output in isPdfA
		File ziel = new File(bj, "Rechnungen/2026-0001_RE.pdf");
		assertTrue(ziel.exists());
		// The copy still carries its XML, since the invoice number can be extracted from it.
		assertTrue(xml(ziel).contains("2026-0001"));
	}

	@Test
	public void ausgabeUebernimmtLieferantAusXml() throws Exception {
		// Files.copy throws if eingang.pdf already exists in out.
		File pdf = new File(out, "eingang.pdf");
		Files.copy(rechnung.toPath(), pdf.toPath());
		JAusgaben ausgaben = new JAusgaben("Ausgaben", true);
		ausgaben.DatensatzEinfuegen(); // "Neu"
		// extractXML is private, so it is called by reflection with the PDF path, as choosing the
		// file would call it.
		Method m = JAusgaben.class.getDeclaredMethod("extractXML", String.class);
		m.setAccessible(true);
		m.invoke(ausgaben, pdf.getPath());
		Field f = JAusgaben.class.getDeclaredField("kundenID");
		f.setAccessible(true);
		// kundenID is the supplier field that extractXML fills; its valueInt is the Kunden row
		// checked below.
		int id = ((JDBFeld) f.get(ausgaben)).valueInt;
		assertTrue("the new expense is still being entered", ausgaben.isInsertMode());
		try (Connection c = TestDB.connect(); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("select Name, Ort, Steuernummer from Kunden where ID_Kunde = " + id)) {
			assertTrue(rs.next());
			// The supplier is the invoice's seller, so Name and Ort come from the Firmenstamm row
			// set in setUp.
			assertEquals("Muster GmbH", rs.getString(1));
			assertEquals("Berlin", rs.getString(2));
		}
	}

	@Test
	public void druckMitStempel() throws Exception {
		// Builds a one-page stamp PDF that shows "KOPIE" in bold Helvetica at 30 pt.
		File stempel = new File(out, "stempel.pdf");
		try (PDDocument d = new PDDocument()) {
			PDPage p = new PDPage();
			d.addPage(p);
			try (PDPageContentStream cs = new PDPageContentStream(d, p)) {
				cs.beginText();
				cs.setFont(PDType1Font.HELVETICA_BOLD, 30);
				cs.newLineAtOffset(200, 400);
				cs.showText("KOPIE");
				cs.endText();
			}
			d.save(stempel);
		}
		try (Connection c = TestDB.connect(); Statement st = c.createStatement()) {
			st.execute("insert into Belege (ID_Beleg, rechnungsnummer, ID_Kunde, ID_BelegStatus, DatRechnung, ID_MwSt, ID_ZK, "
					+ "netto, mwst, brutto) values (2, '2026-0002', 1, 30, curdate(), 1, 1, 100, 19, 119)");
			st.execute("insert into BelegPositionen (ID_Beleg, ID_Pos, Text1, Anzahl, Preis, Summe, ID_ME) values "
					+ "(2, 1, 'Fugenmaterial', 2, 50, 100, 2)");
		}
		// Pro is off so the print takes the path without XML, with the stamp as the pdftk
		// template.
		Main.pro = false;
		Main.usePdftk = true;
		Main.pdftk_bin = "/usr/bin/pdftk";
		Main.pdftk_vorlage = stempel.getPath();
		try {
			new JBelege(30, "Rechnungen", false).drucken(2);
		} finally {
			// Restores the state that setUp left, so later tests print without a stamp and with
			// Pro. It also removes r_input.pdf from the working folder.
			Main.usePdftk = false;
			Main.pro = true;
			Files.deleteIfExists(Paths.get("r_input.pdf"));
		}
		try (PDDocument d = PDDocument.load(new File(out, "rechnung_ohne2.pdf"))) {
			String t = new PDFTextStripper().getText(d);
			// Both texts on one output show that the stamp was laid over the invoice.
			assertTrue(t, t.contains("KOPIE") && t.contains("Fugenmaterial"));
		}
	}

	/** A source that is no PDF gives an error and no PDF/A file with an empty page. */
	@Test
	public void pdfAOhneLesbareQuelleSchreibtNichts() throws Exception {
		File ziel = new File(out, "kaputt-A.pdf");
		try {
			// "kein PDF" cannot be parsed as a PDF, so an IllegalArgumentException must be thrown;
			// returning normally fails the test.
			Main.genPdfA(new ByteArrayInputStream("kein PDF".getBytes()), ziel.getPath(), "kaputt");
			fail("error expected");
		} catch (IllegalArgumentException e) {
		}
		// Even after the error, no target file may remain.
		assertFalse(ziel.exists());
	}
}
