/*
 * Small stand-in for the DataVision report library, written for this project (Faktura).
 * This is not DataVision itself; it offers only what Faktura calls.
 */
package jimm.datavision.field;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A field of a report section, read from a {@code <field>} element (see Report for the format).
 * The layout data is public and final; the report reads it when it lays out the section.
 */
public class Field {

	private final Object id;
	/** text, column, parameter, special, sum or count. */
	public final String type;
	/** The text (text), Table.Column (column, sum), parameter name (parameter) or special name (special). */
	public final String ref;
	public final float x, y, width, height, size;
	public final boolean bold, italic, wrap;
	/** left, center or right. */
	public final String align;
	/** DecimalFormat pattern for numbers, SimpleDateFormat pattern for dates, or null. */
	public final String pattern;
	private Object value;
	private boolean valueSet;
	private boolean visible;

	public Field(Element e) {
		String s = e.getAttribute("id");
		id = s.matches("-?\\d+") ? (Object) Long.valueOf(s) : s;
		type = e.getAttribute("type").isEmpty() ? "text" : e.getAttribute("type");
		ref = e.hasAttribute("value") ? e.getAttribute("value") : child(e, "text") == null ? "" : child(e, "text").getTextContent();
		visible = !"false".equals(e.getAttribute("visible"));
		Element b = child(e, "bounds"), f = child(e, "format");
		x = num(b, "x", 0);
		y = num(b, "y", 0);
		width = num(b, "width", 0);
		height = num(b, "height", 0);
		size = num(f, "size", 10);
		bold = f != null && "true".equals(f.getAttribute("bold"));
		italic = f != null && "true".equals(f.getAttribute("italic"));
		wrap = f == null || !"false".equals(f.getAttribute("wrap"));
		align = f == null || f.getAttribute("align").isEmpty() ? "left" : f.getAttribute("align");
		pattern = f == null || f.getAttribute("format").isEmpty() ? null : f.getAttribute("format");
	}

	private static Element child(Element e, String name) {
		NodeList l = e.getElementsByTagName(name);
		return l.getLength() == 0 ? null : (Element) l.item(0);
	}

	private static float num(Element e, String attr, float dflt) {
		return e == null || e.getAttribute(attr).isEmpty() ? dflt : Float.parseFloat(e.getAttribute(attr));
	}

	/** The id from the report file: a Long when it is a number, otherwise the String. */
	public Object getId() {
		return id;
	}

	/** Replaces what the field prints (its text, column or parameter value); null prints nothing. */
	public void setValue(Object value) {
		this.value = value;
		valueSet = true;
	}

	public boolean hasValue() {
		return valueSet;
	}

	public Object getValue() {
		return value;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}

	/** "{Table.Column}" for a column, the text for a text field, "{?name}" for a parameter. */
	public String designLabel() {
		switch (type) {
		case "text":
			return ref;
		case "column":
			return "{" + ref + "}";
		case "parameter":
			return "{?" + ref + "}";
		default:
			return "{" + type + ":" + ref + "}";
		}
	}

	/** Formats a value for printing: dates dd.MM.yyyy, fractional numbers German with 2 decimals, or the pattern. */
	public String format(Object v) {
		if (v == null)
			return "";
		if (v instanceof java.util.Date)
			return new SimpleDateFormat(pattern != null ? pattern : "dd.MM.yyyy").format(v);
		if (v instanceof Number) {
			boolean integral = v instanceof Integer || v instanceof Long || v instanceof Short || v instanceof Byte
					|| v instanceof BigInteger || v instanceof BigDecimal && ((BigDecimal) v).scale() <= 0;
			if (pattern != null || !integral)
				return new DecimalFormat(pattern != null ? pattern : "#,##0.00",
						DecimalFormatSymbols.getInstance(Locale.GERMANY)).format(v);
		}
		return v.toString();
	}
}
