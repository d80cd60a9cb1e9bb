package com.rentelin.de.faktura;
import com.rentelin.de.db.JDBFeld;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;
import javax.swing.JPanel;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDMetadata;
import org.apache.pdfbox.pdmodel.documentinterchange.logicalstructure.PDMarkInfo;
import org.apache.pdfbox.pdmodel.documentinterchange.logicalstructure.PDStructureTreeRoot;
import org.apache.pdfbox.pdmodel.graphics.color.PDOutputIntent;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.interactive.viewerpreferences.PDViewerPreferences;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.xmpbox.XMPMetadata;
import org.apache.xmpbox.schema.DublinCoreSchema;
import org.apache.xmpbox.schema.PDFAIdentificationSchema;
import org.apache.xmpbox.type.BadFieldValueException;
import org.apache.xmpbox.xml.XmpSerializer;

public class Main {

	public static enum Aufloesung {WXGAHD, WSXGA, FullHD, DSVGA};
	public static enum GUI { Alt, Neu, Modern };
	public static enum Datenbank { MySQL, H2, Postgres };
	public static enum WindowList {Angebot, AB, LS, Rechnung, Mahnung, Gutschriften, 
		leer1, Einnahmen, Ausgaben, Anbu, Werbungskosten, leer2, Anfrage, Bestellung, Verleih, Stammdaten, Auswertungen, MAX};
	static Firma firma;
	static final Logger logger = Logger.getLogger(Main.class.getName());
	
	static void genPdfA(InputStream in, String resultFile, String title)
	{
		PDDocument doc = new PDDocument();
		try {

			PDPage page = new PDPage();

			//add the page to the document
			doc.addPage(page);

			doc.setVersion(1.7f);
			PDPageContentStream contents = new PDPageContentStream(doc, page);
			try
			{
				//comment string
				String comment = "ÜÜÜÜ";
				contents.addComment(comment);

				PDDocument docSource = PDDocument.load(in);
				PDFRenderer pdfRenderer = new PDFRenderer(docSource);
				int numPage = 0;
				//Set the  DPI as you needed
				BufferedImage imagePage = pdfRenderer.renderImageWithDPI(numPage, 600);
				PDImageXObject pdfXOImage = LosslessFactory.createFromImage(doc, imagePage);
				contents.drawImage(pdfXOImage, 0, 0, page.getMediaBox().getWidth(), page.getMediaBox().getHeight());
				contents.close();
			} catch (Exception e) {
			}

			// XMP
			XMPMetadata xmp = XMPMetadata.createXMPMetadata();

			PDDocumentCatalog catalogue = doc.getDocumentCatalog();
			Calendar cal = Calendar.getInstance();
			try {
				//Creating an XMPSchemaDublinCore and setting some properties on it
				DublinCoreSchema dc = xmp.createAndAddDublinCoreSchema();
				dc.addCreator("My APPLICATION Creator");
				dc.addDate(cal);

				//Create a A-3 XMP identification schema
				PDFAIdentificationSchema id = xmp.createAndAddPFAIdentificationSchema();
				// Declares PDF/A-3 level A in the XMP identification schema.
				id.setPart(3);
				id.setConformance("A");

				//Create the xmp serializer
				XmpSerializer serializer = new XmpSerializer();

				ByteArrayOutputStream baos  = new ByteArrayOutputStream();
				serializer.serialize(xmp, baos, true);

				//Create and set the metadata
				PDMetadata metadata = new PDMetadata(doc);
				metadata.importXMPMetadata(baos.toByteArray());
				catalogue.setMetadata(metadata);

			} catch (BadFieldValueException e) {
				//Is thrown when setting a non compatible value for metadata
				throw new IllegalArgumentException(e);

			}

			// PDF/A needs an output intent with an ICC profile; it is looked up on the classpath
			// first, then in a fixed file path.
			InputStream colorProfile = Main.class.getResourceAsStream("/images/sRGB2014.icc");
			if (colorProfile == null)
				colorProfile = new FileInputStream("/home/user/git/faktura/images/sRGB2014.icc");

			PDOutputIntent intent = new PDOutputIntent(doc, colorProfile);
			intent.setInfo("sRGB IEC61966-2.1");
			intent.setOutputCondition("sRGB IEC61966-2.1");
			intent.setOutputConditionIdentifier("sRGB IEC61966-2.1");
			intent.setRegistryName("http://www.color.org");
			catalogue.addOutputIntent(intent);

			catalogue.setLanguage("en-US");

			PDViewerPreferences pdViewer = new PDViewerPreferences(page.getCOSObject());
			// Makes viewers show the info title instead of the file name.
			pdViewer.setDisplayDocTitle(true);

			catalogue.setViewerPreferences(pdViewer);
			PDMarkInfo mark = new PDMarkInfo(page.getCOSObject());
			PDStructureTreeRoot treeRoot = new PDStructureTreeRoot();

			catalogue.setMarkInfo(mark);
			catalogue.setStructureTreeRoot(treeRoot);
			catalogue.getMarkInfo().setMarked(true);

			PDDocumentInformation info = doc.getDocumentInformation();
			info.setCreationDate(cal);
			info.setModificationDate(cal);
			Properties prop = System.getProperties();
			String author = prop.getProperty("user.name");
			info.setAuthor(author);
			info.setProducer("Apache pdfbox 2.0.16");
			info.setCreator("Faktura 2020");
			info.setTitle(title);						// Titel für die Fenster-Titelzeile
			info.setSubject("PDF to PDF/A{2,3}-{A,U,B}");

			doc.save(resultFile);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	static void mergePdf(List<InputStream> list, OutputStream outputStream)
	{
		Document document = new Document();
		PdfWriter pdfWriter = null;
		try {
			pdfWriter = PdfWriter.getInstance(document, outputStream);
			document.open();
			PdfContentByte pdfContentByte = pdfWriter.getDirectContent();

			for(InputStream inputStream : list){

				PdfReader pdfReader = null;
				pdfReader = new PdfReader(inputStream);

				// PdfReader pages start at 1. Each source page goes on its own new output page at
				// origin 0,0 and is not scaled to the output page size.
				for(int i = 1; i <= pdfReader.getNumberOfPages(); i++){
					document.newPage();
					//import the page from source pdf
					PdfImportedPage page = pdfWriter.getImportedPage(pdfReader, i);
					pdfContentByte.addTemplate(page, 0, 0);

				}
			}
			outputStream.flush();
			document.close();
			outputStream.close();
		} catch (DocumentException | IOException e) {
			e.printStackTrace();
		}
	}

	private static JPanel fraLinks[];
	
	public static Fehler checkStrasse(String h)
	{
		Fehler fehler = Fehler.OK;
		// An empty street is accepted without a message.
		if(h.isEmpty()) return fehler;
		if(h.length() < 3)
		{
			showFehler("Der Straßenname ist falsch. Er muss größer als 3 Zeichen sein und die Hausnummer beinhalten.");
			fehler = Fehler.MessageOK;
		}
		else 
			if(h.length() <= 254)
			{
				boolean bFound = false;
				// Scans backwards from the second to last character for a space or hyphen followed
				// by a positive house number; the scan does not stop at the first match.
				for(int k = h.length()-2; k > 0; k--)
				{
					if(h.charAt(k) == ' ' || h.charAt(k) == '-')
					{
						int endIdx = h.length()-1;
						int hlp = (int) JDBFeld.getLong(h.substring(endIdx));
						// If the last character yields no positive value, it is left out, so a
						// letter suffix as in "12a" still leaves "12" to check.
						if (hlp <= 0) endIdx--;
						int i = (int) JDBFeld.getLong(h.substring(k+1, endIdx+1));
						if(i <= 0) break;
						bFound = true;
					}
				}	
				if(!bFound)
				{
					showFehler("Der Straßenname muss eine Husnummer enthalten (Format: Straße<Leerstelle>Hausnr.).");
					fehler = Fehler.MessageOK;
				}
			} else
			{
				showFehler("Der Straßenname ist zu lang (max. 255 Zeichen).");
				fehler = Fehler.MessageOK;
			}
		return fehler;
	}

	public enum Fehler {MessageOK, OK, EMail, Bezeichnung, Buchungsjahr};
	

	public static boolean hatAB = false;
	public static boolean hatLS = false;
	public static boolean hatAngebot = false;

	/**
	 * True only when none of AB, Angebot or LS is present.
	 */
	public static boolean nurRechnung()
	{
		if(!hatAB)
			if(!hatAngebot)
				if(!hatLS) return true;
		return false;
	}
	
	public static void showEinnahmen(int idBeleg)
	{
		showWindow(WindowList.Einnahmen);
		// fraLinks is indexed by WindowList ordinal, so reordering the enum constants changes
		// which panel each slot holds.
		JAusgaben f = (JAusgaben) fraLinks[WindowList.Einnahmen.ordinal()];
		if(f != null) f.zeigeUebernahme(idBeleg);
	}
	
	public static String formatDouble(double d, int nk)
	{
		String ret = "";
		int faktor = 1;
		// Only 1 to 4 decimals get a scale; any other nk uses factor 1, so nk=0 gives a bare
		// trailing point, e.g. "3.".
		switch(nk)
		{
		case 1:
			faktor = 10;
			break;
		case 2:
			faktor = 100;
			break;
		case 3:
			faktor = 1000;
			break;
		case 4:
			faktor = 10000;
			break;
		default:
			faktor = 1;
			break;
		}
		// Rounds half up by adding half a unit of the last kept digit: d=0.05, nk=2 gives 0.055,
		// times 100 is 5.5, truncated to 5, padded to "005", returned as "0.05".
		d += (double) 5 / (faktor * 10);
		d = d * faktor;
		int ganz = (int) d;
		// A zero value becomes "0" plus nk zeros, e.g. "000" for nk=2, which the split below turns
		// into "0.00".
		if (ganz == 0)
		{
			ret = "0";
			for(int i = 0; i < nk; i++)
				ret += "0";
		} else {
			d = ganz/faktor;
			ret = "" + ganz;
			// leading zeros so that at least one digit precedes the decimal point
			while(ganz > 0 && ret.length() <= nk)
				ret = "0" + ret;
		}
		int l = ret.length();
		String hlp = ret.substring(0, l - nk);
		hlp += ".";
		hlp += ret.substring(l - nk);
		return hlp;
	}

	public static void kaufteilPreisUpdate(int idKaufteil)
	{
		String sQuery = "";
		// Preis
		double netto = getDoubleFromDB("select nettopreis from Kaufteile where ID_Kaufteil = " + idKaufteil, "nettopreis");
		// über Baugruppe verwendet?
		sQuery = "SELECT * FROM Baugruppe where ID_Kaufteil =" + idKaufteil;
		// nach Artikel gruppieren
		sQuery += " order by ID_Artikel, ID_Pos;";
		try
		{
			int idArtikel = -1;
			int oldArtikel = -1;
			boolean doUpdate = true;
			boolean first = true;
			Connection con = getConnection();
			Statement st = con.createStatement(
					ResultSet.TYPE_SCROLL_INSENSITIVE,   // r.previous() möglich
					ResultSet.CONCUR_READ_ONLY);
			ResultSet r = st.executeQuery(sQuery);

			// The rows are ordered by ID_Artikel, so a change of ID_Artikel marks the end of one
			// article's group; the finished article's kalkpreis is recomputed once, at the first
			// row of the next group.
			while(r.next())
			{
				int newArtikel = r.getInt("ID_Artikel");
				if(idArtikel == -1) idArtikel = newArtikel;
				if(newArtikel != idArtikel)
				{
					oldArtikel = idArtikel;
					idArtikel = newArtikel;
					first = false;
					doUpdate = true;
				}
				int idPos = r.getInt("ID_Pos");
				double anzahl = r.getDouble("anzahl");
				double kalk = netto * anzahl;
				runSQL("update Baugruppe set netto = " + kalk + " where ID_Artikel = " + idArtikel + " AND ID_Pos = " + idPos);
				if(doUpdate && !first)
			    {
					// Kalk. Preis Artikel aktualisieren
					double summe = getDoubleFromDB("select sum(netto) as s_netto from Baugruppe where ID_Artikel = " + oldArtikel, "s_netto");
					runSQL("update Artikel set kalkpreis = " + summe + " where ID_Artikel = " + oldArtikel);
					doUpdate = false;
			    }
			}
			// The last group never sees an ID change, so its kalkpreis is recomputed here after
			// the loop.
			if(doUpdate)
		    {
				// Kalk. Preis Artikel aktualisieren
				double summe = getDoubleFromDB("select sum(netto) as s_netto from Baugruppe where ID_Artikel = " + idArtikel, "s_netto");
				runSQL("update Artikel set kalkpreis = " + summe + " where ID_Artikel = " + idArtikel);
				doUpdate = false;
		    }
			r.close();
			st.close();
			con.close();
		} catch (SQLException e)
		{
			logger.severe("Fehler bei SQL-Anweisung: " + sQuery);
			logger.severe(e.getMessage());
		}
	}

	public static boolean isPrivatkunde(Connection conn, int id)
	{
		boolean bPrivat = false;

		// id = "Beleg" --> ID_Beleg
		try
		{
			Statement st = conn.createStatement(
					ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);

			ResultSet rs = null;
			rs = st.executeQuery("select a.Name as n, a.Vorname as v, k.Name as f, b.ID_Kunde from ((Belege b left join Kunden k on b.ID_Kunde = k.ID_Kunde) "
					+ "left join Ansprechpartner a on b.ID_Ansprechpartner = a.ID_Ansprechpartner) where b.ID_Beleg  = " + id);
			if(rs.next())
			{
				String firma = rs.getString("f");
				String name = rs.getString("n");
				String vorname = rs.getString("v");
				// A customer counts as private when the company name equals the contact's "Name
				// Vorname" or "Vorname Name", ignoring case. No matching Beleg or an SQLException
				// gives false. The connection stays open for the caller.
				if(firma.equalsIgnoreCase(name + " " + vorname)
					|| firma.equalsIgnoreCase(vorname + " " + name))
					bPrivat = true;
			}
			rs.close();
			st.close();
		} catch (SQLException e)
		{
			e.printStackTrace();
		}
		return bPrivat;
	}

	// Liefertermin: erste Position
	public static Date getLiefertermin(int keyValue)
	{
		// The delivery date is taken only from position 1 of the Beleg.
		String sql = "select Lieferdatum from BelegPositionen where ID_Beleg = " + keyValue + " and ID_Pos = 1";
		return getDateFromDB(sql, "Lieferdatum");
	}
	
	
}
