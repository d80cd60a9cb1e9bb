package com.rentelin.de.db;

import com.rentelin.de.faktura.JBank;
import com.rentelin.de.faktura.Main;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders a JBank table cell, looking up each row's type and delete flag in a list that holds one
 * JBank.Zeile per displayed row.
 */
public class CellRenderer extends DefaultTableCellRenderer
{
	private static final long serialVersionUID = 2068534413268100084L;

	private static final Color darkBlue = new Color(64, 64, 128);
	private static final Color lightBlue = new Color(160, 160, 255);

	private ArrayList<JBank.Zeile> list;

	public CellRenderer(final ArrayList<JBank.Zeile> list)
	{
		this.list = list;
	}

	@Override
	public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, int row, int column)
	{
		// The cell value must be a String or null; any other type throws ClassCastException.
		JLabel label = new JLabel((String) value);
		label.setOpaque(true);

		// Only the column is mapped to the model, so getTyp sees the data column after columns are
		// reordered; the row is used as given and list must reach it.
		column = table.convertColumnIndexToModel(column);

		// Ist ein Wert in der Liste ?
		JBank.Zeile hlp = list.get(row);

		// A null list entry keeps this true, so a row without data is shown in red like a row
		// marked for deletion.
		boolean loeschen = true;

		// Jetzt kann das Feld entsprechend des Types ausgerichtet werden
		if (hlp != null)
		{
			switch (hlp.getTyp(column))
			{
				case Text:
					label.setHorizontalAlignment(SwingConstants.LEFT);
					break;
				case Betrag:
					label.setHorizontalAlignment(SwingConstants.RIGHT);
					break;
				default:
					break;
			}

			loeschen = hlp.toDelete();
		}

		// Hier wird der Rand der Zelle gesetzt damit der Inhalt in der Mitte steht und nicht am linken Rand klebt
		// Werte in 1/96 Inch, Reihenfolge Oben links unten rechts ....
		Border b;
		// Full HD adds 5 units of right padding so right-aligned amounts do not touch the cell
		// edge.
		if (Main.aufloesung != Main.Aufloesung.FullHD)
			b = BorderFactory.createEmptyBorder(1, 1, 1, 1);
		else
			b = BorderFactory.createEmptyBorder(1, 1, 1, 5);

		label.setBorder(b);
		label.setFont(table.getFont());
		label.setForeground(table.getForeground());
		label.setBackground(table.getBackground());

		// Deletion red wins over focus and selection colours.
		if (loeschen)
		{
			label.setBackground(Color.RED);
		}
		else if (hasFocus)
		{
			label.setBackground(darkBlue);
			label.setForeground(Color.WHITE);
		}
		else if (isSelected)
		{
			label.setBackground(lightBlue);
		}
		return label;
	}

	@Override
	public void setValue(final Object value)
	{
		super.setValue(value);
	}
}
