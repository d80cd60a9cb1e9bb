/*
 * Small stand-in for the DataVision report library, written for this project (Faktura).
 * This is not DataVision itself; it offers only what Faktura calls.
 *
 * Report files (XML, no extension) in the subset this class reads:
 *
 * <report name="rechnung">
 *   <paper orientation="portrait" margin="30"/>          optional; A4, portrait|landscape, top/bottom margin in pt
 *   <parameters>
 *     <parameter id="1" type="numeric" name="belegnummer"/>   type: string | numeric | date
 *     <parameter id="2" type="string" name="anschreiben"/>
 *   </parameters>
 *   <source><query><![CDATA[
 *     select * from Belege, Kunden where Belege.ID_Kunde = Kunden.ID_Kunde and Belege.ID_Beleg = {?belegnummer}
 *   ]]></query></source>                                    {?name} (or {?id}) is bound as a JDBC parameter
 *   <headers>                                              report header: once, at the top of page 1
 *     <section height="200">
 *       <field id="50" type="text" value="Absender"><bounds x="50" y="0" width="300" height="10"/>
 *         <format size="7"/></field>
 *       <field id="1" type="column" value="Kunden.Name"><bounds x="50" y="20" width="250" height="12"/></field>
 *       <field id="2" type="parameter" value="anschreiben"><bounds x="50" y="120" width="480" height="12"/></field>
 *       <line x1="50" y1="195" x2="545" y2="195" thickness="0.5"/>
 *     </section>
 *   </headers>
 *   <page>
 *     <headers><section height="20">...</section></headers>  every page (page 1: below the report header)
 *     <footers><section height="15">                      bottom of every page
 *       <field id="9" type="special" value="page.number"><bounds x="500" y="0" width="45"/>
 *         <format align="right"/></field></section></footers>
 *   </page>
 *   <details><section height="14">                         once per result row
 *     <field id="20" type="column" value="BelegPositionen.preis"><bounds x="400" y="0" width="60"/>
 *       <format align="right" format="#,##0.00"/></field>
 *   </section></details>
 *   <footers><section height="40">                         report footer: once, after the last row
 *     <field id="33" type="sum" value="BelegPositionen.Summe"><bounds x="460" y="5" width="85"/>
 *       <format align="right" bold="true" format="#,##0.00 €"/></field>
 *   </section></footers>
 * </report>
 *
 * Every element may hold any number of sections. Coordinates are points: x from the left page
 * edge, y from the top of the section. A section grows when a field's text needs more lines.
 * A detail or report footer section that no longer fits starts a new page.
 * Field types: text (value, or a <text> child holding the text; write line breaks as &#10; in
 * attributes), column (Table.Column, also Schema.Table.Column or the column label; in headers the
 * first row, in footers the last row), parameter (parameter name), special (page.number,
 * report.date, report.name, report.author), sum (total of a numeric column over the rows so far),
 * count (rows so far). Optional field attribute visible="false".
 * Format attributes: size (10), bold, italic, align (left|center|right), wrap (true: wrap at width),
 * format (DecimalFormat pattern with German symbols for numbers, SimpleDateFormat for dates).
 * Without a pattern, dates print as dd.MM.yyyy and fractional numbers as 1.234,50.
 * Fonts: Helvetica only. Groups, formulas and the <database> element are not supported.
 */
package jimm.datavision;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.lowagie.text.pdf.BaseFont;

import jimm.datavision.field.Field;
import jimm.datavision.layout.pdf.PDFLE;

public class Report {

	private static final Pattern PARAM = Pattern.compile("\\{\\?([^}]*)\\}");
	private static final float LEADING = 1.2f;

	/** A band of the report: fields and lines, positioned relative to its top. */
	private static final class Section {
		float height;
		final List<Field> fields = new ArrayList<>();
		final List<float[]> lines = new ArrayList<>();
	}

	private final List<Parameter> parameters = new ArrayList<>();
	private final List<Section> reportHeaders = new ArrayList<>(), pageHeaders = new ArrayList<>(),
			details = new ArrayList<>(), reportFooters = new ArrayList<>(), pageFooters = new ArrayList<>();
	private final Map<String, Integer> columns = new HashMap<>();
	private final Map<Field, BigDecimal> sums = new HashMap<>();
	private Connection conn;
	private String name = "", author = "", query = "";
	private boolean landscape, manual;
	private float margin = 30;
	private PDFLE le;
	// state while running
	private Object[] row;
	private int rowCount, page;
	private float y, bottom, contentTop;

	public Report() {
	}

	/** The query runs over this connection; it is not closed. */
	public void setDatabaseConnection(Connection conn) throws SQLException {
		if (conn == null || conn.isClosed())
			throw new SQLException("no open database connection");
		this.conn = conn;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	/** Parameters are always set by the caller; the flag is only kept. */
	public void parametersSetManually(boolean manual) {
		this.manual = manual;
	}

	public void setLayoutEngine(PDFLE le) {
		this.le = le;
	}

	public void read(File file) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
		name = root.getAttribute("name");
		for (Element e : children(root)) {
			switch (e.getTagName()) {
			case "paper":
				landscape = "landscape".equals(e.getAttribute("orientation"));
				if (!e.getAttribute("margin").isEmpty())
					margin = Float.parseFloat(e.getAttribute("margin"));
				break;
			case "parameters":
				for (Element p : children(e))
					parameters.add(new Parameter(p.getAttribute("id"), p.getAttribute("name"), p.getAttribute("type")));
				break;
			case "source":
				NodeList q = e.getElementsByTagName("query");
				if (q.getLength() > 0)
					query = q.item(0).getTextContent().trim();
				break;
			case "headers":
				sections(e, reportHeaders);
				break;
			case "details":
				sections(e, details);
				break;
			case "footers":
				sections(e, reportFooters);
				break;
			case "page":
				for (Element p : children(e))
					sections(p, "headers".equals(p.getTagName()) ? pageHeaders : pageFooters);
				break;
			default:
			}
		}
	}

	private static List<Element> children(Element e) {
		List<Element> l = new ArrayList<>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				l.add((Element) n);
		return l;
	}

	private static void sections(Element e, List<Section> to) {
		for (Element s : children(e)) {
			Section sec = new Section();
			sec.height = s.getAttribute("height").isEmpty() ? 0 : Float.parseFloat(s.getAttribute("height"));
			for (Element c : children(s)) {
				if ("field".equals(c.getTagName()))
					sec.fields.add(new Field(c));
				else if ("line".equals(c.getTagName()))
					sec.lines.add(new float[] { num(c, "x1"), num(c, "y1"), num(c, "x2"), num(c, "y2"),
							c.getAttribute("thickness").isEmpty() ? 0.5f : num(c, "thickness") });
			}
			to.add(sec);
		}
	}

	private static float num(Element e, String attr) {
		return e.getAttribute(attr).isEmpty() ? 0 : Float.parseFloat(e.getAttribute(attr));
	}

	/** The parameter with this name, or null. */
	public Parameter findParameterByName(String name) {
		for (Parameter p : parameters)
			if (p.getName().equalsIgnoreCase(name))
				return p;
		return null;
	}

	private Parameter parameter(String ref) {
		Parameter p = findParameterByName(ref);
		for (int i = 0; p == null && i < parameters.size(); i++)
			if (parameters.get(i).getId().equals(ref))
				p = parameters.get(i);
		return p;
	}

	/** Visits every field of every section. */
	public void withFieldsDo(FieldWalker w) {
		for (List<Section> area : List.of(reportHeaders, pageHeaders, details, reportFooters, pageFooters))
			for (Section s : area)
				for (Field f : s.fields)
					w.step(f);
	}

	/** Runs the query, lays out the report and writes it to the layout engine, which closes its stream. */
	public void runReport() throws Exception {
		if (le == null)
			throw new IllegalStateException("no layout engine set");
		try {
			List<Object[]> rows = fetch();
			le.open(landscape);
			row = rows.isEmpty() ? null : rows.get(0);
			newPage(true);
			for (Object[] r : rows) {
				row = r;
				rowCount++;
				for (List<Section> area : List.of(reportHeaders, pageHeaders, details, reportFooters, pageFooters))
					for (Section s : area)
						for (Field f : s.fields)
							if ("sum".equals(f.type) && column(f.ref) instanceof Number)
								sums.merge(f, new BigDecimal(column(f.ref).toString()), BigDecimal::add);
				for (Section s : details)
					place(s);
			}
			for (Section s : reportFooters)
				place(s);
		} finally {
			le.close();
		}
	}

	private List<Object[]> fetch() throws SQLException {
		List<Object[]> rows = new ArrayList<>();
		if (query.isEmpty())
			return rows;
		if (conn == null)
			throw new SQLException("no database connection set");
		List<Parameter> bound = new ArrayList<>();
		StringBuffer sql = new StringBuffer();
		Matcher m = PARAM.matcher(query);
		while (m.find()) {
			Parameter p = parameter(m.group(1));
			if (p == null)
				throw new IllegalArgumentException("unknown parameter in query: " + m.group());
			bound.add(p);
			m.appendReplacement(sql, "?");
		}
		m.appendTail(sql);
		try (PreparedStatement st = conn.prepareStatement(sql.toString())) {
			for (int i = 0; i < bound.size(); i++) {
				if (bound.get(i).getValue() == null)
					st.setNull(i + 1, bound.get(i).sqlType());
				else
					st.setObject(i + 1, bound.get(i).getValue());
			}
			try (ResultSet rs = st.executeQuery()) {
				ResultSetMetaData md = rs.getMetaData();
				int n = md.getColumnCount();
				for (int i = n; i >= 1; i--) { // backwards, so the first of equal names wins
					String label = md.getColumnLabel(i).toLowerCase(), table = md.getTableName(i).toLowerCase();
					columns.put(label, i - 1);
					if (!table.isEmpty()) {
						columns.put(table + "." + label, i - 1);
						columns.put(table + "." + md.getColumnName(i).toLowerCase(), i - 1);
					}
				}
				while (rs.next()) {
					Object[] r = new Object[n];
					for (int i = 0; i < n; i++)
						r[i] = rs.getObject(i + 1);
					rows.add(r);
				}
			}
		}
		return rows;
	}

	/** Value of Table.Column in the current row; leading name parts are dropped until a column matches. */
	private Object column(String ref) {
		String k = ref.toLowerCase();
		Integer i;
		while ((i = columns.get(k)) == null) {
			if (k.indexOf('.') < 0)
				throw new IllegalArgumentException("unknown column in report: " + ref);
			k = k.substring(k.indexOf('.') + 1);
		}
		return row == null ? null : row[i];
	}

	private Object value(Field f) {
		if (f.hasValue())
			return f.getValue();
		switch (f.type) {
		case "column":
			return column(f.ref);
		case "parameter":
			Parameter p = parameter(f.ref);
			return p == null ? null : p.getValue();
		case "sum":
			return sums.getOrDefault(f, BigDecimal.ZERO);
		case "count":
			return rowCount;
		case "special":
			switch (f.ref) {
			case "page.number":
				return page;
			case "report.date":
				return new Date();
			case "report.name":
				return name;
			case "report.author":
				return author;
			default:
				throw new IllegalArgumentException("unknown special field: " + f.ref);
			}
		default:
			return f.ref;
		}
	}

	private void newPage(boolean first) throws Exception {
		le.newPage();
		page++;
		float h = 0;
		for (Section s : pageFooters)
			h += layout(s, le.height() - margin - h - s.height, true);
		bottom = le.height() - margin - h;
		y = margin;
		if (first)
			for (Section s : reportHeaders)
				y += layout(s, y, true);
		for (Section s : pageHeaders)
			y += layout(s, y, true);
		contentTop = y;
	}

	/** Places a section at the current position, on a new page when it does not fit. */
	private void place(Section s) throws Exception {
		float h = layout(s, y, false);
		if (y + h > bottom && y > contentTop)
			newPage(false);
		y += layout(s, y, true);
	}

	/** Measures (and draws, if draw) a section with its top at top; returns its height. */
	private float layout(Section s, float top, boolean draw) throws Exception {
		float h = s.height;
		for (Field f : s.fields) {
			if (!f.isVisible())
				continue;
			BaseFont bf = le.font(f.bold, f.italic);
			List<String> lines = le.wrap(f.format(value(f)), bf, f.size, f.wrap ? f.width : 0);
			h = Math.max(h, f.y + Math.max(f.height, lines.size() * f.size * LEADING));
			float x = "right".equals(f.align) ? f.x + f.width : "center".equals(f.align) ? f.x + f.width / 2 : f.x;
			for (int i = 0; draw && i < lines.size(); i++)
				le.text(lines.get(i), bf, f.size, f.align, x, top + f.y + f.size * (1 + i * LEADING));
		}
		for (float[] l : s.lines) {
			h = Math.max(h, Math.max(l[1], l[3]));
			if (draw)
				le.line(l[0], top + l[1], l[2], top + l[3], l[4]);
		}
		return h;
	}
}
