/*
 * Stand-in for the command "facturx-pdfextractxml" of the Python factur-x package (not served by
 * any registry here), written for this project (Faktura) on PDFBox 2.0. It is not that program.
 *
 *   facturx-pdfextractxml <pdf_file> <output_xml_file>      ("-" as output writes to stdout)
 *
 * Looks for the invoice attachment (factur-x.xml, zugferd-invoice.xml, ZUGFeRD-invoice.xml,
 * xrechnung.xml) in the PDF's EmbeddedFiles name tree and writes its bytes to the output file.
 * Exit code 0 when the XML was written, 1 when the PDF carries none or cannot be read.
 * Run by stubs/bin/facturx-pdfextractxml.
 */
package facturx;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.common.PDNameTreeNode;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile;

public class PdfExtractXml {

	static final List<String> NAMES = Arrays.asList("factur-x.xml", "zugferd-invoice.xml", "ZUGFeRD-invoice.xml",
			"xrechnung.xml");

	public static void main(String[] args) {
		if (args.length != 2) {
			System.err.println("usage: facturx-pdfextractxml <pdf_file> <output_xml_file>");
			System.exit(1);
		}
		try (PDDocument doc = PDDocument.load(new File(args[0]))) {
			byte[] xml = find(doc);
			if (xml == null) {
				System.err.println("facturx-pdfextractxml: no Factur-X/ZUGFeRD XML in " + args[0]);
				System.exit(1);
			}
			if (args[1].equals("-")) {
				System.out.write(xml);
				System.out.flush();
			} else {
				try (OutputStream o = new FileOutputStream(args[1])) {
					o.write(xml);
				}
			}
		} catch (Exception e) {
			System.err.println("facturx-pdfextractxml: " + e);
			System.exit(1);
		}
	}

	static byte[] find(PDDocument doc) throws Exception {
		PDDocumentNameDictionary names = doc.getDocumentCatalog().getNames();
		if (names == null || names.getEmbeddedFiles() == null)
			return null;
		return find(names.getEmbeddedFiles());
	}

	static byte[] find(PDNameTreeNode<PDComplexFileSpecification> node) throws Exception {
		Map<String, PDComplexFileSpecification> map = node.getNames();
		if (map != null) {
			for (Map.Entry<String, PDComplexFileSpecification> e : map.entrySet()) {
				PDComplexFileSpecification fs = e.getValue();
				String name = fs.getFileUnicode() != null ? fs.getFileUnicode() : fs.getFile();
				if (NAMES.contains(e.getKey()) || NAMES.contains(name)) {
					PDEmbeddedFile ef = fs.getEmbeddedFileUnicode() != null ? fs.getEmbeddedFileUnicode() : fs.getEmbeddedFile();
					if (ef != null)
						return ef.toByteArray();
				}
			}
		}
		if (node.getKids() != null) {
			for (PDNameTreeNode<PDComplexFileSpecification> kid : node.getKids()) {
				byte[] b = find(kid);
				if (b != null)
					return b;
			}
		}
		return null;
	}
}
