/*
 * Stand-in for the command "facturx-pdfgen" of the Python factur-x package (not served by any
 * registry here), written for this project (Faktura) on PDFBox 2.0. It is not that program.
 *
 *   facturx-pdfgen <pdf_file> <xml_file> <output_pdf_file>
 *
 * Embeds the CrossIndustryInvoice XML as the Factur-X attachment "factur-x.xml" (EmbeddedFiles name
 * tree, /AF array of the catalog, AFRelationship Data for MINIMUM/BASIC WL, Alternative above),
 * writes PDF/A-3B plus Factur-X extension schema XMP metadata (level taken from the XML's
 * GuidelineSpecifiedDocumentContextParameter), adds an sRGB output intent when the PDF has none,
 * and saves the result. The XML is only checked to be well-formed (no XSD check).
 * Exit code 0 on success, 1 on any error (message on stderr). Run by stubs/bin/facturx-pdfgen.
 */
package facturx;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.PDEmbeddedFilesNameTreeNode;
import org.apache.pdfbox.pdmodel.common.PDMetadata;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * main checks for exactly three arguments, then calls generate, which reads the XML bytes and
 * passes them to level before opening the PDF. level parses the XML, fails on any DOCTYPE
 * declaration, and takes the level from the first GuidelineSpecifiedDocumentContextParameter text,
 * lower-cased. The suffix tests run in order, so ":basicwl" is matched before ":basic". An id
 * without a matching suffix counts as "EN 16931" only when it starts with the EN 16931 URN;
 * otherwise level throws. generate replaces any EmbeddedFiles tree and /AF array already in the
 * PDF with ones holding only factur-x.xml, and reuses GenPdfA.sRGB for the output intent. It
 * builds the XMP as a string from xmp and prop, escaping only "&" and "<" in the title.
 */
public class PdfGen {

	static final String FILENAME = "factur-x.xml";

	public static void main(String[] args) {
		if (args.length != 3) {
			System.err.println("usage: facturx-pdfgen <pdf_file> <xml_file> <output_pdf_file>");
			System.exit(1);
		}
		try {
			generate(new File(args[0]), new File(args[1]), new File(args[2]));
		} catch (Exception e) {
			System.err.println("facturx-pdfgen: " + e);
			System.exit(1);
		}
	}

	static void generate(File pdf, File xml, File out) throws Exception {
		byte[] xmlBytes = Files.readAllBytes(xml.toPath());
		String level = level(xmlBytes);
		try (PDDocument doc = PDDocument.load(pdf)) {
			PDDocumentCatalog cat = doc.getDocumentCatalog();
			Calendar now = new GregorianCalendar();

			PDEmbeddedFile ef = new PDEmbeddedFile(doc, new ByteArrayInputStream(xmlBytes));
			ef.setSubtype("text/xml");
			ef.setSize(xmlBytes.length);
			ef.setCreationDate(now);
			ef.setModDate(now);
			PDComplexFileSpecification fs = new PDComplexFileSpecification();
			fs.setFile(FILENAME);
			fs.setFileUnicode(FILENAME);
			fs.setFileDescription("Factur-X Invoice");
			fs.setEmbeddedFile(ef);
			fs.setEmbeddedFileUnicode(ef);
			boolean data = level.equals("MINIMUM") || level.equals("BASIC WL");
			fs.getCOSObject().setName(COSName.getPDFName("AFRelationship"), data ? "Data" : "Alternative");

			PDEmbeddedFilesNameTreeNode tree = new PDEmbeddedFilesNameTreeNode();
			tree.setNames(Collections.singletonMap(FILENAME, fs));
			PDDocumentNameDictionary names = cat.getNames();
			if (names == null)
				names = new PDDocumentNameDictionary(cat);
			names.setEmbeddedFiles(tree);
			cat.setNames(names);
			COSArray af = new COSArray();
			af.add(fs);
			cat.getCOSObject().setItem(COSName.getPDFName("AF"), af);

			GenPdfA.sRGB(doc);

			PDDocumentInformation info = doc.getDocumentInformation();
			String title = info.getTitle() != null && !info.getTitle().isEmpty() ? info.getTitle() : "Invoice";
			info.setProducer("facturx-pdfgen (PDFBox)");
			info.setModificationDate(now);
			PDMetadata md = new PDMetadata(doc);
			md.importXMPMetadata(xmp(title, level, now.getTime()).getBytes(StandardCharsets.UTF_8));
			cat.setMetadata(md);
			doc.save(out);
		}
	}

	/** Factur-X level (XMP spelling) from the guideline id, e.g. "...:factur-x.eu:1p0:basic" gives BASIC. */
	static String level(byte[] xmlBytes) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Document d = f.newDocumentBuilder().parse(new ByteArrayInputStream(xmlBytes));
		NodeList l = d.getElementsByTagNameNS("*", "GuidelineSpecifiedDocumentContextParameter");
		String id = l.getLength() > 0 ? l.item(0).getTextContent().trim().toLowerCase() : "";
		if (id.endsWith(":minimum"))
			return "MINIMUM";
		if (id.endsWith(":basicwl"))
			return "BASIC WL";
		if (id.endsWith(":basic"))
			return "BASIC";
		if (id.endsWith(":extended"))
			return "EXTENDED";
		if (id.startsWith("urn:cen.eu:en16931:2017"))
			return "EN 16931";
		throw new IllegalArgumentException("no Factur-X guideline id in the XML: " + id);
	}

	static String xmp(String title, String level, Date date) {
		String d = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(date);
		String t = title.replace("&", "&amp;").replace("<", "&lt;");
		return "<?xpacket begin=\"\ufeff\" id=\"W5M0MpCehiHzreSzNTczkc9d\"?>\n"
			+ "<x:xmpmeta xmlns:x=\"adobe:ns:meta/\">\n"
			+ "<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">\n"
			+ "<rdf:Description rdf:about=\"\" xmlns:pdfaid=\"http://www.aiim.org/pdfa/ns/id/\">\n"
			+ "<pdfaid:part>3</pdfaid:part><pdfaid:conformance>B</pdfaid:conformance>\n"
			+ "</rdf:Description>\n"
			+ "<rdf:Description rdf:about=\"\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\">\n"
			+ "<dc:title><rdf:Alt><rdf:li xml:lang=\"x-default\">" + t + "</rdf:li></rdf:Alt></dc:title>\n"
			+ "</rdf:Description>\n"
			+ "<rdf:Description rdf:about=\"\" xmlns:pdf=\"http://ns.adobe.com/pdf/1.3/\">\n"
			+ "<pdf:Producer>facturx-pdfgen (PDFBox)</pdf:Producer>\n"
			+ "</rdf:Description>\n"
			+ "<rdf:Description rdf:about=\"\" xmlns:xmp=\"http://ns.adobe.com/xap/1.0/\">\n"
			+ "<xmp:CreateDate>" + d + "</xmp:CreateDate><xmp:ModifyDate>" + d + "</xmp:ModifyDate>\n"
			+ "</rdf:Description>\n"
			+ "<rdf:Description rdf:about=\"\" xmlns:pdfaExtension=\"http://www.aiim.org/pdfa/ns/extension/\""
			+ " xmlns:pdfaSchema=\"http://www.aiim.org/pdfa/ns/schema#\" xmlns:pdfaProperty=\"http://www.aiim.org/pdfa/ns/property#\">\n"
			+ "<pdfaExtension:schemas><rdf:Bag><rdf:li rdf:parseType=\"Resource\">\n"
			+ "<pdfaSchema:schema>Factur-X PDFA Extension Schema</pdfaSchema:schema>\n"
			+ "<pdfaSchema:namespaceURI>urn:factur-x:pdfa:CrossIndustryDocument:invoice:1p0#</pdfaSchema:namespaceURI>\n"
			+ "<pdfaSchema:prefix>fx</pdfaSchema:prefix>\n"
			+ "<pdfaSchema:property><rdf:Seq>\n"
			+ prop("DocumentFileName", "name of the embedded XML invoice file")
			+ prop("DocumentType", "INVOICE")
			+ prop("Version", "The actual version of the Factur-X XML schema")
			+ prop("ConformanceLevel", "The conformance level of the embedded Factur-X data")
			+ "</rdf:Seq></pdfaSchema:property>\n"
			+ "</rdf:li></rdf:Bag></pdfaExtension:schemas>\n"
			+ "</rdf:Description>\n"
			+ "<rdf:Description rdf:about=\"\" xmlns:fx=\"urn:factur-x:pdfa:CrossIndustryDocument:invoice:1p0#\">\n"
			+ "<fx:DocumentType>INVOICE</fx:DocumentType>\n"
			+ "<fx:DocumentFileName>" + FILENAME + "</fx:DocumentFileName>\n"
			+ "<fx:Version>1.0</fx:Version>\n"
			+ "<fx:ConformanceLevel>" + level + "</fx:ConformanceLevel>\n"
			+ "</rdf:Description>\n"
			+ "</rdf:RDF>\n</x:xmpmeta>\n<?xpacket end=\"w\"?>";
	}

	static String prop(String name, String description) {
		return "<rdf:li rdf:parseType=\"Resource\"><pdfaProperty:name>" + name + "</pdfaProperty:name>"
			+ "<pdfaProperty:valueType>Text</pdfaProperty:valueType><pdfaProperty:category>external</pdfaProperty:category>"
			+ "<pdfaProperty:description>" + description + "</pdfaProperty:description></rdf:li>\n";
	}
}
