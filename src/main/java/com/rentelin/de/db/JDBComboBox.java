package com.rentelin.de.db;

import com.rentelin.de.faktura.Main;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.logging.Logger;

import javax.swing.JComboBox;

/**
 * Visible row i stands for the database key at lookupList position i, and picking a row writes
 * that key into the linked JDBEingabe.
 */
public class JDBComboBox extends JComboBox<String> implements ActionListener
{
	private static final long serialVersionUID = -1577343219251890075L;
	private JDBEingabe field;
	private ArrayList<Integer> lookupList; // Mapping zw. Indizes Fenster u. DB
	private Component next;

	private static final Logger logger = Logger.getLogger(JDBComboBox.class.getName());

	// Bei selektierung im Fenster wird direkt das korrespondierende textfield gesetzt
	public JDBComboBox(String text[], JDBEingabe feld, ArrayList<Integer> lookup, String tooltip)
	{
		super(text);

		if (Main.tooltip >= 2)
			super.setToolTipText(tooltip);

		next = null;

		ActionListener al = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setIdx(); // Der Index sagt etwas aus, was in DB stehen soll !
				if (next != null)
					next.requestFocus();
			}
		};

		field = feld;
		// The list is copied, so later changes to the caller's list leave the mapping alone.
		lookupList = new ArrayList<Integer>(lookup.size());
		for (int i = 0; i < lookup.size(); i++)
			lookupList.add(lookup.get(i));

		addActionListener(al);
	}

	public void setSelectedIndex(int idx)
	{
		// Only rows covered by lookupList, or -1 to clear, are passed on; anything else is dropped
		// silently.
		if (idx >= 0 && idx < lookupList.size() || idx == -1)
		{
			// The enabled state is switched on only for the call and put back afterwards, so
			// callers see it unchanged.
			boolean en = isEnabled();
			if (!en)
				setEnabled(true);

			try
			{
				super.setSelectedIndex(idx);
			}
			catch (java.lang.IllegalArgumentException e)
			{
				System.err.println("Fehlerhafter Index bei CB angegeben: " + idx);
			}

			if (!en)
				setEnabled(false);
		}
	}

	private void setIdx(int idx)
	{
		logger.finer("setIdx: neuer Index: " + idx);
		if (lookupList != null)
			if (idx >= 0 && idx < lookupList.size())
			{
				// Example: lookupList [7, 12] and row 1 write 12 into the field.
				int val = lookupList.get(idx);

				field.setText(val);
				setSelectedIndex(idx);

				logger.finer("setIdx: Setze Combo: " + val);
			}
			else
				logger.finer("setIdx: Setze Combo: " + idx);
	}

	public void setIdx()
	{
		int idx = getSelectedIndex();
		setIdx(idx);
	}

	public void setChange()
	{

		// Geändertes Textfeld setzt hier die Combo
		// Der Idx in der Combo korrespondiert mit dem Index in der Lookup Tabelle
		// Der Eintrag in der Lookup Tabelle modelliert schließlich ein Mapping zw.
		// Fenster u. DB
		// field.getText() liefert dann den Index in der DB zum ausgewählten Element
		if (lookupList != null)
		{
			int key = (int) JDBFeld.getLong(field.getText());

			// Valide Eingabe erwartet!
			int idx = lookupList.indexOf(key);
			setSelectedIndex(idx);

			logger.finer("setChange: Aendere Feld: " + key + " (key)");
		}
		else
			logger.info("Lookup ist leer!");
	}

	public int getIndexFor(String field)
	{
		return this.field.getLookupKey(field);
	}

	public void setNextElement(Component fc)
	{
		next = fc;
	}

	public void actionPerformed(ActionEvent e)
	{
		setIdx();
		if (next != null)
			next.requestFocus();
	}

	public void refresh(String text[], ArrayList<Integer> lookup)
	{
		// Update Combo - Wenn noch in Verwendung
		int iaktuellerIdx = getSelectedIndex();
		String sel = "";

		if (iaktuellerIdx != -1)
			sel = this.getItemAt(iaktuellerIdx);

		this.removeAllItems();
		// Stays -1 if the old text is gone, and then setIdx writes nothing.
		iaktuellerIdx = -1;

		for (int i = 0; i < text.length; i++)
			if (text[i] != null)
			{
				// The old selection is found again by its display text, not by its key.
				if (text[i].equals(sel))
				{
					iaktuellerIdx = i;
				}

				this.addItem(text[i]);
			}

		lookupList = new ArrayList<Integer>(lookup.size());

		for (int i = 0; i < lookup.size(); i++)
			lookupList.add(lookup.get(i));

		setIdx(iaktuellerIdx);
	}

	public void refresh(String text[], ArrayList<Integer> lookup, int id)
	{
		// Selects the row whose key equals id; if none matches, the index stays -1 and nothing is
		// written.
		int idx = -1;

		this.removeAllItems();
		for (int i = 0; i < text.length; i++)
			this.addItem(text[i]);

		lookupList = new ArrayList<Integer>(lookup.size());

		for (int i = 0; i < lookup.size(); i++)
		{
			if (id == lookup.get(i))
			{
				idx = i;
			}
			lookupList.add(lookup.get(i));
		}

		setIdx(idx);
	}

}
