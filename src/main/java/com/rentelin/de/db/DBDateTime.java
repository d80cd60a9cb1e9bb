package com.rentelin.de.db;

import com.rentelin.de.cfg.CFGTYP;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.logging.Logger;

/**
 * In dieser Klasse wird das Feld DATETIME der Datenbank gehandelt. Ziel ist es das DATETIME Format der DB auf das anzuzeigende und in die DB zu schreibende Format zu uebertragen. Die DB nutzt das
 * YYYY-MM-DD! Statt der Punktdarstellung.
 */
public class DBDateTime
{
	private Date dbValue;
	private static final Logger logger = Logger.getLogger(DBDateTime.class.getName());
	/**
	 * Stays true until a valid value is set; while true, get returns an empty string and getDB
	 * returns null.
	 */
	boolean empty = true;

	/**
	 * Erzeuge Objekt aus einem Zeitstempel in Millisekunden
	 * 
	 * @param dat
	 */
	public DBDateTime(final long dat)
	{
		dbValue = new Date(dat);
		empty = false;
	}

	/**
	 * Erzeuge Objekt aus einem String im DB-Format
	 * 
	 * @param dat
	 */
	public DBDateTime(final String dat)
	{
		// An invalid string leaves dbValue null and the object empty.
		if (set(dat) == false)
			empty = true;
	}

	/**
	 * String auswerten und in Date-Objekt umwandeln
	 * 
	 * @param s
	 *            String jjjj-mm-tt hh:mm mit optionalen Sekunden
	 * @return false bei Fehler
	 */
	public boolean set(String s)
	{
		// Datumsformat hat mind. 16 Zeichen, ohne Sekunden genau 16

		int sec = 0;

		// Only lengths 16 and 19 are accepted; with 19 the seconds come from the two characters
		// at index 17 and 18.
		if (s.length() < 16)
		{
			logger.severe(new StringBuilder("Falsches TIMESTAMP-Format übergeben: ").append(s).toString());
			return false;
		}
		else if (s.length() == 16)
			sec = 0;
		else if (s.length() == 19)
			sec = (int) CFGTYP.getLong(s.substring(17, 19));
		else
		{
			logger.severe(new StringBuilder("Falsches TIMESTAMP-Format übergeben: ").append(s).toString());
			return false;
		}

		int y = (int) CFGTYP.getLong(s.substring(0, 4));
		// Years before 2000 are rejected.
		if (y < 2000)
		{
			logger.severe(new StringBuilder("Falsches TIMESTAMP-Format übergeben: ").append(s).toString());
			logger.severe(new StringBuilder("Jahr falsch!").append(y).toString());
			return false;
		}

		int mo = (int) CFGTYP.getLong(s.substring(5, 7));
		if (mo < 1 || mo > 12)
		{
			logger.severe(new StringBuilder("Falsches TIMESTAMP-Format übergeben: ").append(s).toString());
			logger.severe(new StringBuilder("Monat falsch!").append(mo).toString());
			return false;
		}
		// Calendar zaehlt die Monate ab 0, daher muss der Monat um 1 vermindert werden
		mo--;

		int d = (int) CFGTYP.getLong(s.substring(8, 10));
		// The day is checked only against 1 to 31, not against the month; a lenient
		// GregorianCalendar rolls e.g. day 31 of a 30-day month into the next month.
		if (d < 1 || d > 31)
		{
			logger.severe(new StringBuilder("Falsches TIMESTAMP-Format übergeben: ").append(s).toString());
			logger.severe(new StringBuilder("Tag falsch!").append(d).toString());
			return false;
		}

		int h = (int) CFGTYP.getLong(s.substring(11, 13));
		if (h < 0 || h > 23)
		{
			logger.severe(new StringBuilder("Falsches TIMESTAMP-Format übergeben: ").append(s).toString());
			logger.severe(new StringBuilder("Stunde falsch!").append(h).toString());
			return false;
		}

		int m = (int) CFGTYP.getLong(s.substring(14, 16));
		if (m < 0 || m > 59)
		{
			logger.severe(new StringBuilder("Falsches TIMESTAMP-Format übergeben: ").append(s).toString());
			logger.severe(new StringBuilder("Minute falsch!").append(m).toString());
			return false;
		}

		if (sec < 0 || sec > 59)
		{
			logger.severe(new StringBuilder("Falsches TIMESTAMP-Format übergeben: ").append(s).toString());
			logger.severe(new StringBuilder("Sekunde falsch!").append(sec).toString());
			return false;
		}

		GregorianCalendar cal = new GregorianCalendar();

		cal.set(Calendar.YEAR, y);
		cal.set(Calendar.MONTH, mo);
		cal.set(Calendar.DAY_OF_MONTH, d);
		cal.set(Calendar.HOUR_OF_DAY, h);
		cal.set(Calendar.MINUTE, m);
		cal.set(Calendar.SECOND, sec);
		cal.set(Calendar.MILLISECOND, 0);

		dbValue = new Date(cal.getTimeInMillis());
		empty = false;

		return !empty;
	}

	/**
	 * Zum direkten Uebergeben eines neuen Datums in dieses Objekt
	 * 
	 * @param date
	 */
	public boolean set(Date date)
	{
		// Copies the date so later changes to the caller's Date do not affect this object.
		dbValue = new Date(date.getTime());
		empty = false;
		return true;
	}

	/**
	 * Liefert Datum im String Format
	 * 
	 * @return Datum und Uhrzeit, leer wenn kein Datum gesetzt ist
	 */
	public String get()
	{
		if (empty)
			return new String("");

		// Jetzt das Datum im required Format zurueckliefern
		DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.GERMAN);
		String h = df.format(dbValue);

		DBDate hlp = new DBDate(h, false);
		String s = hlp.getDB();
		s += " ";

		// German short time is HH:mm, so the result has 16 characters and set accepts it back.
		df = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.GERMAN);
		s += df.format(dbValue);

		return s;
	}

	/**
	 * Hilfsfunktion um das Date-Objekt aus dieser Klasse zu ermitteln
	 * 
	 * @return Kopie des im Objekt gehaltenen Datums
	 */
	public Date getDB()
	{
		if (empty)
			return null;
		// Returns a copy so callers cannot change the stored date.
		return new Date(dbValue.getTime());
	}

	public boolean isEmpty()
	{
		return empty;
	}
}
