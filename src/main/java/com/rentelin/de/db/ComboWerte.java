/*
 * Keeps an ordered list of id and display-text pairs for a combo box. add appends a pair, get and
 * getText map a list position to its id or text, and indexOf maps an id back to its position.
 * getAnzeige returns all texts in list order for filling the box, with a single empty entry when
 * the list is empty.
 */
package com.rentelin.de.db;

import java.util.ArrayList;
import java.util.logging.Logger;

public class ComboWerte
{
	private static final Logger logger = Logger.getLogger(ComboWerte.class.getName());

	/**
	 * Helfer Klasse zum Halten der Werte der Combobox
	 */
	public class ComboWert
	{
		private int id;
		private String anzeige;

		ComboWert(int id, String anzeige)
		{
			this.id = id;
			this.anzeige = new String(anzeige);
		}

		public int getId()
		{
			return id;
		}

		public String getAnzeige()
		{
			return anzeige;
		}
	}

	ArrayList<ComboWert> comboWerteList = new ArrayList<ComboWert>();

	public void add(int id, String anzeige)
	{
		ComboWert cw = new ComboWert(id, anzeige);
		comboWerteList.add(cw);
	}

	public String[] getAnzeige()
	{
		String[] values;
		if (comboWerteList.size() == 0)
		{
			// Bei false sollte immer ein Eintrag enthalten sein, dann können auch werte gelesen und geschrieben werden
			values = new String[1];
			values[0] = new String("");
		}
		else
		{
			values = new String[comboWerteList.size()];
			for (int i = 0; i < values.length; i++)
				values[i] = comboWerteList.get(i).getAnzeige();
		}
		return values;
	}

	public int getSize()
	{
		return comboWerteList.size();
	}

	public int get(int idx)
	{
		int ret = -1;

		// An out-of-range position such as -1 or getSize() returns -1 instead of throwing.
		if (idx >= 0 && idx < getSize())
		{
			ComboWert cw = comboWerteList.get(idx);
			ret = cw.getId();
		}
		return ret;
	}

	public String getText(int idx)
	{
		if (idx >= 0 && idx < getSize())
		{
			ComboWert cw = comboWerteList.get(idx);
			return cw.getAnzeige();
		}
		return null;
	}

	public int indexOf(int id)
	{
		int ret = -1;

		// Linear search through get(i); if an id occurs twice, the first position wins.
		for (int i = 0; i < comboWerteList.size(); i++)
		{
			if (id == get(i))
			{
				ret = i;
				break;
			}
		}

		// For an unknown id, the id and every stored pair are logged as severe, then -1 is
		// returned.
		if (ret == -1)
		{
			logger.severe(new StringBuilder("ID nicht gefunden! ID: ").append(id).toString());

			for (ComboWert cw : comboWerteList)
				logger.severe(cw.getId() + ": " + cw.getAnzeige());
		}

		return ret;
	}

}
