/*
 * Stand-in for the user's script "~/bin/genpdfa" (a local PDF to PDF/A converter that no registry
 * serves), written for this project (Faktura) on PDFBox 2.0. It is not that script.
 *
 *   genpdfa <file name without .pdf>
 *
 * Reads <name>.pdf and writes <name>-A.pdf (the name the program's own caller in JBelege.drucken
 * expects), marked as PDF/A-3B: XMP metadata with the PDF/A identification and Dublin Core title,
 * and an sRGB output intent when the PDF has none. Pages and fonts are taken over as they are
 * (fonts that the source does not embed stay unembedded). Exit code 0 on success, 1 on error.
 * Run by stubs/bin/genpdfa.
 */
package facturx;

import java.awt.color.ColorSpace;
import java.awt.color.ICC_Profile;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.File;
import java.util.GregorianCalendar;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.pdmodel.common.PDMetadata;
import org.apache.pdfbox.pdmodel.graphics.color.PDOutputIntent;
import org.apache.xmpbox.XMPMetadata;
import org.apache.xmpbox.schema.DublinCoreSchema;
import org.apache.xmpbox.schema.PDFAIdentificationSchema;
import org.apache.xmpbox.schema.XMPBasicSchema;
import org.apache.xmpbox.xml.XmpSerializer;

public class GenPdfA {

	public static void main(String[] args) {
		if (args.length != 1) {
			System.err.println("usage: genpdfa <file name without .pdf>");
			System.exit(1);
		}
		try (PDDocument doc = PDDocument.load(new File(args[0] + ".pdf"))) {
			PDDocumentCatalog cat = doc.getDocumentCatalog();
			String title = doc.getDocumentInformation().getTitle();
			if (title == null)
				title = new File(args[0]).getName();
			doc.getDocumentInformation().setTitle(title);

			XMPMetadata xmp = XMPMetadata.createXMPMetadata();
			DublinCoreSchema dc = xmp.createAndAddDublinCoreSchema();
			dc.setTitle(title);
			XMPBasicSchema basic = xmp.createAndAddXMPBasicSchema();
			basic.setCreateDate(new GregorianCalendar());
			PDFAIdentificationSchema id = xmp.createAndAddPFAIdentificationSchema();
			id.setPart(3);
			id.setConformance("B");
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			new XmpSerializer().serialize(xmp, baos, true);
			PDMetadata md = new PDMetadata(doc);
			md.importXMPMetadata(baos.toByteArray());
			cat.setMetadata(md);

			sRGB(doc);
			doc.save(new File(args[0] + "-A.pdf"));
		} catch (Exception e) {
			System.err.println("genpdfa: " + e);
			System.exit(1);
		}
	}

	/** Gives the document the sRGB output intent PDF/A asks for, unless it has one. */
	static void sRGB(PDDocument doc) throws IOException {
		PDDocumentCatalog cat = doc.getDocumentCatalog();
		if (cat.getOutputIntents().isEmpty()) {
			PDOutputIntent oi = new PDOutputIntent(doc,
					new ByteArrayInputStream(ICC_Profile.getInstance(ColorSpace.CS_sRGB).getData()));
			oi.setInfo("sRGB IEC61966-2.1");
			oi.setOutputCondition("sRGB IEC61966-2.1");
			oi.setOutputConditionIdentifier("sRGB IEC61966-2.1");
			oi.setRegistryName("http://www.color.org");
			cat.addOutputIntent(oi);
		}
	}
}
