/*
 * Holds one database column's value together with its type, label, field width and tooltip, and
 * ties it to a JDBEingabe input widget. Values arrive as strings through set or init(String) and
 * are parsed by DB_TYP into valueInt, valueFloat or valueString. A changed value raises the
 * modified flag, and the attached widget's text is updated. Lookup fields query the connection
 * from Main to translate between a stored key and its text. setEingabe must run before
 * enableYearValidation, setFocusLost or getXpos, which use the widget without a null check.
 */
package com.rentelin.de.db;

import com.rentelin.de.faktura.Main;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Logger;

import javax.swing.JButton;

public class JDBFeld {
	private static final Logger logger = Logger.getLogger(JDBFeld.class.getName());

	private JDBEingabe eingabe = null;
	private JButton pdfButton = null;
	/**
	 * The type decides which value field set writes and which parser it uses.
	 */
	public enum DB_TYP {
		TYP_INTEGER,
		TYP_STRING,
		TYP_FLOAT,
		TYP_LOOKUP,
		TYP_DEFAULT,
		TYP_DATE,
		TYP_PDF,
		TYP_DATETIME
		};

	public String dbFeld;
	String displayName;
	String valueString;
	private DB_TYP dbTyp;
	public int valueInt;
	double valueFloat;
	private boolean modified;
	int size;
	String LookupTable;
	String keyField;
	String LookupFilter;
	String LookupField;
	public int m1 = -1;
	public int m2 = -1;
	/**
	 * minuend and subtrahend stay -1 until assigned from outside; init(String) checks that both
	 * are non-negative.
	 */
	public int  divident = -1;
	public JDBFeld divisor = null;
	public String validYear = null;
	public int  minuend = -1;
	public int subtrahend = -1;
	/**
	 * orgFilter keeps the filter text with its "<par>" placeholder so setParameter can substitute
	 * a new value later.
	 */
	private boolean hasParameter = false;
	private String orgFilter = null;
	private boolean isNullable = false;
	/**
	 * Starts true and is recomputed by every set from whether the new text is empty; isNull()
	 * reports it only for nullable fields.
	 */
	private boolean isNull = true;
	private String tooltipText = ""; 
	public String getLookupTable() {
		return LookupTable;
	}
	public String getKeyField() {
		return keyField;
	}
	public String getLookupFilter() {
		return LookupFilter;
	}
	
	
	public String getLookupField() {
		return LookupField;
	}
	/**
	 * Sets only the fields shared by all typed constructors; callers then store the value and any
	 * lookup settings.
	 */
	private void init(String dbFeld, String displayName, DB_TYP typ, int size, String tooltip) {
		this.dbFeld = dbFeld;
		this.dbTyp = typ;
		this.displayName = displayName;
		this.size = size;
		this.tooltipText = tooltip;
	}
	public JDBFeld(String dbFeld, String displayName, int value, int size, String tooltip) {
		init(dbFeld, displayName, DB_TYP.TYP_INTEGER, size, tooltip);
		valueInt = value;
	}
	public JDBFeld(String dbFeld, String displayName, String value, int size, String tooltip) {
		init(dbFeld, displayName, DB_TYP.TYP_STRING, size, tooltip);
		valueString = value;
	}
	public JDBFeld(String dbFeld, String displayName, DBDate value, int size, String tooltip) {
		// Date fields are widened by 20 under the Nimbus flag, for example a size of 80 becomes
		// 100.
		if (Main.nimbus) size += 20;
		init(dbFeld, displayName, DB_TYP.TYP_DATE, size, tooltip);
		valueString = value.get();
	}
	public JDBFeld(String dbFeld, String displayName, DBDateTime value, int size, String tooltip) {
		if (Main.nimbus) size += 20;
		init(dbFeld, displayName, DB_TYP.TYP_DATETIME, size, tooltip);
		valueString = value.get();
	}
	public JDBFeld(String dbFeld, String displayName, DBFloat value, int size, String tooltip) {
		init(dbFeld, displayName, DB_TYP.TYP_FLOAT, size, tooltip);
		valueFloat = value.getDB();
	}
	public JDBFeld(String dbFeld, String displayName, int value, int size, String LookupTable, String keyField, String LookupField, String tooltip) {
		init(dbFeld, displayName, DB_TYP.TYP_LOOKUP, size, tooltip);
		this.LookupTable = LookupTable;
		this.keyField = keyField;
		this.LookupField = LookupField;
		valueInt = value;
	}
	public JDBFeld(String dbFeld, String displayName, int value, int size, String LookupTable, String keyField, String LookupField, String LookupFilter, String tooltip) {
		init(dbFeld, displayName, DB_TYP.TYP_LOOKUP, size, tooltip);
		this.LookupTable = LookupTable;
		this.keyField = keyField;
		this.LookupField = LookupField;
		this.LookupFilter = LookupFilter;
		valueInt = value;
	}
	public JDBFeld(String dbFeld, String displayName, int value, int size, String LookupTable, String keyField, String LookupField, String LookupFilter, int filter, String tooltip) {
		orgFilter = new String(LookupFilter);
		init(dbFeld, displayName, DB_TYP.TYP_LOOKUP, size, tooltip);
		this.LookupTable = LookupTable;
		this.keyField = keyField;
		this.LookupField = LookupField;
		// Only the first "<par>" is replaced; the 5 skipped characters are its length. For example
		// "jahr = <par>" with filter 3 becomes "jahr = 3". LookupFilter must be non-null here.
		hasParameter = LookupFilter.contains("<par>");
		if (hasParameter) {
			// replace the "<par>" placeholder with the filter value
			int pos = LookupFilter.indexOf("<par>");
			this.LookupFilter = LookupFilter.substring(0, pos);
			this.LookupFilter += filter;
			this.LookupFilter += LookupFilter.substring(pos + 5, LookupFilter.length());
		}
		else {
			this.LookupFilter = LookupFilter;
		}
		valueInt = value;
	}
 
	/**
	 * displayName and size keep their defaults (null and 0); the id is kept in valueInt.
	 */
	public JDBFeld(String dbFeld, int bdID, String tooltip) {
		dbTyp = DB_TYP.TYP_DEFAULT;
		this.dbFeld = dbFeld;
		valueInt = bdID;
		this.tooltipText = tooltip;
	}
	public JDBFeld(String dbFeld, String displayName, DBPdf value, int size, String tooltip, IfLoadAction ifLoadAction) {
		dbTyp = DB_TYP.TYP_PDF;
		this.valueString = value.get();
		this.init(dbFeld, displayName, DB_TYP.TYP_PDF, size, tooltip);
		this.dbFeld = dbFeld;
		this.tooltipText = tooltip;
		pdfButton = new JButton("wählen ...");
		// select returning "-1" leaves the field untouched; otherwise the chosen value is stored
		// through set and handed to the optional callback.
		pdfButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String ret = value.select();
				if (ret.equals("-1")) return;
				set(ret);
				if (ifLoadAction != null) {
					ifLoadAction.actionAfterSelection(ret);
				}
			}
		});
	}
	/**
	 * Loads a value and then clears modified, so that a load does not count as an edit. An integer
	 * field with both minuend and subtrahend set stays marked modified.
	 */
	public void init(String newValue) {
		set(newValue);
		modified = false;
		if (this.minuend >= 0 && this.subtrahend >= 0) {
			if (this.dbTyp == DB_TYP.TYP_INTEGER) {
				modified = true;
			}
		}
	}
	/**
	 * Compares against the current value and only ever raises modified; it is never lowered here.
	 */
	public void set(String newValue) {
		switch (this.getDbTyp()) {
		case TYP_INTEGER:
		case TYP_LOOKUP: {
			int i = getInt(newValue);
			if (i != this.valueInt) {
				valueInt = i;
				modified = true;
			}
			break;
			}
		case TYP_STRING:
		case TYP_PDF: {
			if (valueString == null || !valueString.equals(newValue)) {
				valueString = newValue;
				modified = true;
			}
			break;
			}
		case TYP_FLOAT: {
			double d = getFloat(newValue);
			// Differences within 0.0001 are treated as equal, so 1.00005 against 1.0 leaves the
			// field unmodified.
			if ((d - valueFloat) > 0.0001 || (d - valueFloat) < -0.0001) {
				valueFloat = d;
				modified = true;
			}
			break;
			}
		case TYP_DATE: {
			// valueString must be non-null here; the date constructors fill it from value.get().
			if (!valueString.equals(newValue)) {
					valueString = newValue;
					modified = true;
			}
			break;
		}
		case TYP_DATETIME: {
			if (!valueString.equals(newValue)) {
					valueString = newValue;
					modified = true;
			}
			break;
		}

		default: break;
		}

		// newValue must not be null here.
		isNull = newValue.length() == 0;
		if (eingabe != null) {
			logger.finest("Setze neuen Wert: " + newValue);
			eingabe.setText(newValue);
		}
	}

	/**
	 * Narrows the long by cast, so values outside the int range wrap; 4294967297 becomes 1.
	 */
	private int getInt(String newValue) {
		int i = (int) getLong(newValue);
		return i;
	}

	/**
	 * Returns 0 for null, empty or unparsable text; "12a" prints an error and yields 0.
	 */
	public static long getLong(String s) {
		long lRet = 0;
		if (s != null) {
			if (s.length() > 0) {
				try {
					lRet = Long.parseLong(s);
				} catch (NumberFormatException e) {
					System.err.println("Fehlerhafter String: " + s);
				}
			}
		}
		return lRet;
	}

	public static double getFloat(String s) {
		double dRet = 0;
		if (s != null) {
			if (s.length() > 0) {
				int i = s.indexOf(',');
				// Only a comma after the first character is converted, so "3,25" gives 3.25. ",5"
				// keeps its comma, fails to parse and yields 0.
				if (i > 0) {
					s = s.replace(',', '.');
				}
				try {
					dRet = Double.parseDouble(s);
				} catch (NumberFormatException e) {
					System.err.println("Fehlerhafter String: " + s);
				}
			}
		}
		return dRet;
	}
	/**
	 * Reads characters 0-1 as day, 3-4 as month and 6 onward as year, and returns year*10000 +
	 * month*100 + day. Other types or malformed text give 0.
	 */
	public int getDateAsInteger() {
		int ret = 0;
		if (dbTyp == DB_TYP.TYP_DATE) {
			try {
				int d = Integer.parseInt(valueString.substring(6));
				d *= 100;
				d += Integer.parseInt(valueString.substring(3, 5));
				d *= 100;
				d += Integer.parseInt(valueString.substring(0, 2));
				ret = d;
			}
			catch (NumberFormatException | StringIndexOutOfBoundsException e) {
				ret = 0;
			}
		}
		return ret;
	}
	public String getDate() {
		DBDate d = new DBDate(valueString, false);
		return d.getDB();
	}
	public String getDateTime() {
		DBDateTime d = new DBDateTime(valueString);
		return d.get();
	}
	/**
	 * Looks up the key whose text column equals bezeichnung. The table Buchungsjahre is searched
	 * on Buchungsjahr, and all others on bezeichnung. Returns -1 when there is no row, no
	 * connection or an SQL error.
	 */
	public int getLookUpKey(String bezeichnung) {
		int ret = -1;
		String sQuery = new String();
		Connection conn = Main.getDatabaseConnection();
		PreparedStatement st = null;
		ResultSet r = null;
		try {
			if (conn != null) {
				sQuery = "Select ";
				sQuery += keyField;
				sQuery += " from ";
				sQuery += LookupTable;
				sQuery += " where ";
				if (LookupTable.equals("Buchungsjahre")) sQuery += "Buchungsjahr = ?";
				else sQuery += " bezeichnung = ?";
				sQuery += ";";
				logger.finer("Suche Schluessel: " + bezeichnung + "\n" + sQuery);
				st = conn.prepareStatement(sQuery);
				st.setString(1, bezeichnung);
				r = st.executeQuery();
				// Only the first matching row is used.
				if (r.next()) {
					ret = r.getInt(keyField);
				}
				r.close();
				st.close();
				conn.close();
			}
		} catch (SQLException e) {
			System.err.println(sQuery);
			e.printStackTrace();
		} finally {
			closeQuietly(r);
			closeQuietly(st);
			closeQuietly(conn);
		}
		return ret;
	}
	/**
	 * Reads column feld from the row whose key equals valueInt. Returns "" when there is no row,
	 * no connection or an SQL error.
	 */
	public String getLookUpValue(String feld) {
		String ret = "";
		Connection conn = Main.getDatabaseConnection();
		String sQuery = new String();
		Statement st = null;
		ResultSet r = null;
		try {
			if (conn != null) {
				st = conn.createStatement();
				sQuery = "Select ";
				sQuery += feld;
				sQuery += " from ";
				sQuery += LookupTable;
				sQuery += " where ";
				sQuery += keyField;
				sQuery += " = ";
				sQuery += valueInt;
				sQuery += ";";
				r = st.executeQuery(sQuery);
				if (r.next()) {
					ret = r.getString(feld);
				}
				r.close();
				st.close();
				conn.close();
			}
		} catch (SQLException e) {
			System.err.println(sQuery);
			e.printStackTrace();
		} finally {
			closeQuietly(r);
			closeQuietly(st);
			closeQuietly(conn);
		}
		return ret;

	}
	/**
	 * Skips null and only prints close failures, so cleanup in finally never throws.
	 */
	private static void closeQuietly(AutoCloseable c) {
		if (c == null) return;
		try {
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public JDBEingabe getEingabe() {
		return eingabe;
	}
	public JButton getButton() {
		return pdfButton;
	}
	public int getSize() {
		return size;
	}

	public void setEingabe(JDBEingabe eingabe) {
		this.eingabe = eingabe;
	}
	
	public void enableYearValidation(boolean enable) {
		eingabe.enableYearValidation(enable);
	}
	
	/**
	 * Rejects the year when there is no widget or it is not exactly four characters, and keeps the
	 * previous validYear.
	 */
	public void setNewValidYear(String validYear) {
		if (eingabe == null || validYear == null || validYear.length() != 4) {
			logger.warning("Neues Jahr konnte nicht gesetzt werden! " + validYear);
			return;
		}
		this.validYear = validYear;
		this.eingabe.setValidYear(validYear);
	}

	public void requestFocus() {
		if (eingabe != null) {
			eingabe.requestFocus();
		}
	}
	public void setFocusLost(IfdbFocusLost fl) {
		FocusListener l = new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				fl.onFocusLost();
			}
			@Override
			public void focusGained(FocusEvent e) {
				fl.onFocusGained();
			}
		};
		// Lookup fields listen on the combo box's focus, and all other types on the widget itself.
		if (dbTyp == DB_TYP.TYP_LOOKUP ) eingabe.addComboFocusLister(l);
		else                              eingabe.addFocusListener(l);
	}
	public String getDisplayName() {
		return displayName;
	}
	public DB_TYP getDbTyp() {
		return dbTyp;
	}

	/**
	 * Rebuilds from orgFilter rather than the current LookupFilter, so repeated calls replace the
	 * previous value; a later setParameter(7) turns "jahr = <par>" into "jahr = 7".
	 */
	public void setParameter(int filter) {
		if (hasParameter == false) return;
		int pos = orgFilter.indexOf("<par>");
		this.LookupFilter = orgFilter.substring(0, pos);
		this.LookupFilter += filter;
		this.LookupFilter += orgFilter.substring(pos + 5, orgFilter.length());
	}
	public double getFloatValue() {
		return valueFloat;
	}
	public void setNullable(boolean b) {
		this.isNullable = b;
		// Making a lookup field nullable resets its key to -1 and moves the combo to match;
		// passing false leaves valueInt as it is.
		if (b  && dbTyp == DB_TYP.TYP_LOOKUP) {
			valueInt = -1;
			if (eingabe != null) this.eingabe.setComboIdx(valueInt);
		}
	}
	public boolean isNullable() {
		return this.isNullable;
	}
	public boolean isNull() {
		// True only when the last set received an empty string and the field is nullable.
		if (isNull && this.isNullable) return true;
		else return false;
	}

	public String getTooltip() {
		return tooltipText;
	}
	public String getPdf() {
		return this.valueString;
	}

	public boolean isModified() {
		return modified;
	}

	public void setEnabled(boolean b) {
		// pdfButton exists only for fields built with the PDF constructor.
		pdfButton.setEnabled(b);
	}

	public int getXpos() {
		// Position is taken from the widget's current bounds, so it reflects the layout at the
		// time of the call.
		Rectangle r = this.eingabe.getBounds();
		return r.x;
	}
}
