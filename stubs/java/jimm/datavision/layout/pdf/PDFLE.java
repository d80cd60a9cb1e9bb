/*
 * Small stand-in for the DataVision report library, written for this project (Faktura).
 * This is not DataVision itself; it offers only what Faktura calls.
 */
package jimm.datavision.layout.pdf;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

/**
 * PDF layout engine: writes the pages a Report lays out to a stream with iText, using the
 * built-in Helvetica fonts in WinAnsi (Cp1252) encoding. Coordinates are points from the
 * top left corner of the page. The stream is closed by {@link #close()}.
 */
public class PDFLE {

	private static final String[] FONTS = { BaseFont.HELVETICA, BaseFont.HELVETICA_BOLD,
			BaseFont.HELVETICA_OBLIQUE, BaseFont.HELVETICA_BOLDOBLIQUE };
	private final OutputStream out;
	private final BaseFont[] fonts = new BaseFont[4];
	private Document doc;
	private PdfWriter writer;
	private PdfContentByte cb;

	public PDFLE(OutputStream out) {
		this.out = out;
	}

	/** Opens the document on an A4 page. */
	public void open(boolean landscape) throws DocumentException {
		doc = new Document(landscape ? PageSize.A4.rotate() : PageSize.A4, 0, 0, 0, 0);
		writer = PdfWriter.getInstance(doc, out);
		doc.open();
		cb = writer.getDirectContent();
	}

	public float width() {
		return doc.getPageSize().getWidth();
	}

	public float height() {
		return doc.getPageSize().getHeight();
	}

	/** Starts a page; the first call uses the page the document opened with. */
	public void newPage() {
		doc.newPage();
		writer.setPageEmpty(false);
	}

	public BaseFont font(boolean bold, boolean italic) throws DocumentException, IOException {
		int i = (bold ? 1 : 0) + (italic ? 2 : 0);
		if (fonts[i] == null)
			fonts[i] = BaseFont.createFont(FONTS[i], BaseFont.CP1252, BaseFont.NOT_EMBEDDED);
		return fonts[i];
	}

	/** Splits text at line breaks (\n, \r\n, \r) and, when width > 0, at spaces to fit the width. */
	public List<String> wrap(String text, BaseFont bf, float size, float width) {
		List<String> lines = new ArrayList<>();
		for (String para : text.split("\r\n|\r|\n", -1)) {
			if (width <= 0 || bf.getWidthPoint(para, size) <= width) {
				lines.add(para);
				continue;
			}
			StringBuilder line = new StringBuilder();
			for (String word : para.split(" ")) {
				if (line.length() > 0 && bf.getWidthPoint(line + " " + word, size) > width) {
					lines.add(line.toString());
					line.setLength(0);
				}
				line.append(line.length() > 0 ? " " : "").append(word);
			}
			lines.add(line.toString());
		}
		return lines;
	}

	/** Draws one line of text; x is the left edge, the centre or the right edge depending on align. */
	public void text(String s, BaseFont bf, float size, String align, float x, float baseline) {
		int a = "right".equals(align) ? PdfContentByte.ALIGN_RIGHT
				: "center".equals(align) ? PdfContentByte.ALIGN_CENTER : PdfContentByte.ALIGN_LEFT;
		cb.beginText();
		cb.setFontAndSize(bf, size);
		cb.showTextAligned(a, s, x, height() - baseline, 0);
		cb.endText();
	}

	public void line(float x1, float y1, float x2, float y2, float thickness) {
		cb.setLineWidth(thickness);
		cb.moveTo(x1, height() - y1);
		cb.lineTo(x2, height() - y2);
		cb.stroke();
	}

	/** Finishes the document and closes the stream. */
	public void close() throws IOException {
		if (doc != null && doc.isOpen())
			doc.close();
		else
			out.close();
	}
}
