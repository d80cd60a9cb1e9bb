/*
 * Converts a date between the database form yyyy-mm-dd and the dotted display form dd.mm.yyyy,
 * keeping both strings and an error flag. The constructor takes one side from its argument and
 * derives the other, while set always takes display input. Null or empty constructor input leaves
 * both strings empty and no error. getYear and getDateAsLong read only the database string.
 */
package com.rentelin.de.db;

import java.util.logging.Logger;

/**
 * In dieser Klasse wird das Feld DATE der Datenbank gehandelt. Ziel ist es das DATE Format der DB auf das anzuzeigende und in die DB zu schreibende Format zu uebertragen. Die DB nutzt das
 * YYYY-MM-DD! Statt der Punktdarstellung.
 */
public class DBDate
{
	private String dbValue;
	private String displayValue;
	private boolean error = false;
	private static final Logger logger = Logger.getLogger(DBDate.class.getName());

	public DBDate(String s, boolean db)
	{
		dbValue = new String();
		displayValue = new String();

		if ((s == null) || (s.length() == 0))
			return;
		else if (db)
		{
			dbValue = s;
			convert2display();
		}
		else
		{
			displayValue = s;
			convert2db();
		}
	}

	private void convert2display()
	{
		// Only the length is checked, and the parts are swapped by position: yyyy-mm-dd becomes
		// dd.mm.yyyy.
		if (dbValue.length() != 10)
			error = true;
		else
		{
			displayValue = "";
			displayValue += dbValue.substring(8);
			displayValue += ".";
			displayValue += dbValue.substring(5, 7);
			displayValue += ".";
			displayValue += dbValue.substring(0, 4);
		}
	}

	private void convert2db()
	{
		dbValue = "";

		// Eight characters means dd.mm.yy, and the "20" prefix plus the two year digits gives a
		// four-digit year. Any other length besides 10 sets error and leaves dbValue empty.
		if (displayValue.length() == 8)
			dbValue = "20";
		else if (displayValue.length() != 10)
		{
			error = true;
			return;
		}

		dbValue += displayValue.substring(6);
		dbValue += "-";
		dbValue += displayValue.substring(3, 5);
		dbValue += "-";
		dbValue += displayValue.substring(0, 2);

		// The dot check runs after the conversion, so dbValue is already filled even when error
		// ends up set.
		if ((displayValue.charAt(2) != '.') || (displayValue.charAt(5) != '.'))
			error = true;
	}

	public boolean set(String s)
	{
		// An earlier error is cleared first so the return value reflects only this input; true
		// means success.
		if (error)
		{
			logger.warning("Fehlerflag zurueckgesetzt!");
			error = false;
		}

		displayValue = s;
		convert2db();
		return !error;
	}

	public String get()
	{
		return displayValue;
	}

	public String getDB()
	{
		return dbValue;
	}

	public String getYear()
	{
		if (dbValue != null && dbValue.length() >= 4)
		{
			return dbValue.substring(0, 4);
		}
		else
			return "";
	}

	public boolean sameYear(String s)
	{
		return s.equals(getYear());
	}

	public boolean isError()
	{
		return error;
	}

	public void resetError()
	{
		error = false;
	}

	/**
	 * Removing the dashes turns yyyy-mm-dd into yyyymmdd, so the resulting numbers sort in date
	 * order. This assumes dbValue holds a full ten-character date.
	 */
	public int getDateAsLong()
	{
		String s = dbValue;
		String value = s.substring(0, 4);
		value += s.substring(5,7);
		value += s.substring(8);

		return (int) JDBFeld.getLong(value);
	}
}
