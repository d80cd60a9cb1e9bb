package com.rentelin.de.db;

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
 * Aehnlich dem @see CellRenderer
 * Sorgt dafuer das bestimmte Zeilen (Rechnungen) eingefaerbt werden.
 * Das stellt noch keine Highlight Funktion dar.
 */
public class ColorTableCellRenderer extends DefaultTableCellRenderer
{
	private static final long serialVersionUID = -7947426844516140075L;

	// Farbtabelle
	private static final Color darkBlue = new Color(64, 64, 128);
	private static final Color lightBlue = new Color(160, 160, 255);

	private ArrayList<JDBFeld> list;

	// Status der Rechnung
	private Integer[] status;

	// Array bei dem es sich um DB-Felder handelt ?
	private boolean isDBFeld = true;
	// Liste der Felder, Info ob links, rechts usw ausgerichtet werden soll
	private ArrayList<IfdbListFrame.Felder> felder;

	// Farbtabelle

	final Color back1 = Color.YELLOW;
	final Color back2 = Color.ORANGE;
	final Color back3 = Color.RED;

	final Color rechAbschlag = Color.YELLOW.brighter();
	final Color rechAnzahlung = Color.GRAY.brighter();
	final Color rechSchluss = Color.GREEN.darker();
	final Color rechTeilzahlung = Color.ORANGE.brighter();
	final Color gutBezahlt = Color.RED.brighter();
	final Color rechGut = Color.YELLOW.darker();

	/**
	 * Alignment comes from the JDBFeld at the same model column index.
	 */
	public ColorTableCellRenderer(final ArrayList<JDBFeld> list, final Integer[] stat)
	{
		this.list = list;
		status = stat;
	}

	/**
	 * Alignment comes from featab; it must have an entry for every model column because it is read
	 * without a bounds check.
	 */
	public ColorTableCellRenderer(final Integer[] stat, final ArrayList<IfdbListFrame.Felder> featab)
	{
		isDBFeld = false;
		felder = featab;
		status = stat;
	}

	@Override
	public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, int row, int column)
	{
		// The cell value must be a String or null; any other type throws ClassCastException.
		JLabel label = new JLabel((String) value);
		label.setOpaque(true);

		column = table.convertColumnIndexToModel(column);

		// Index 0 keeps the table background; it is the value when status colours are off, the
		// status is null, the row lies beyond the status array or the code is not mapped.
		int backColor = 0;

		if (Main.showStatusfarben)
		{
			// Status is indexed by model row, so the colour stays with its invoice after sorting
			// or filtering.
			row = table.convertRowIndexToModel(row);
			// Rechnungsstatus auf Index der Hintergrundfarbe abbilden
			if (row < status.length && status[row] != null)
				switch (status[row])
				{
					case 31:
						backColor = 4;
						break;
					case 32:
						backColor = 5;
						break;
					case 33:
						backColor = 6;
						break;
					case 35:
						backColor = 7;
						break;
					case 41:
						backColor = 1;
						break;
					case 42:
						backColor = 2;
						break;
					case 45:
						backColor = 3;
						break;
					case 51:
						backColor = 8;
						break;
					case 69:
						backColor = 9;
						break;
					default:
						backColor = 0;
						break;
				}
		}

		// A column beyond the JDBFeld list, or a null entry, keeps the default alignment.
		if (isDBFeld)
		{
			// Ist ein Wert in der Liste ?
			if (column < list.size())
			{
				JDBFeld hlp = list.get(column);

				if (hlp != null)
				{

					// Jetzt kann das Feld entsprechend des Types ausgerichtet werden
					switch (hlp.getDbTyp())
					{
						// Text, lookup and date fields align left; every other type, such as
						// numbers, aligns right.
						case TYP_STRING:
						case TYP_LOOKUP:
						case TYP_DATE:
							label.setHorizontalAlignment(SwingConstants.LEFT);
							break;
						default:
							label.setHorizontalAlignment(SwingConstants.RIGHT);
							break;
					}
				}
			}
		}
		else
		{
			IfdbListFrame.Felder feld = felder.get(column);
			switch (feld.alignment)
			{
				// Dates align left like plain text.
				case datum:
				case links:
					label.setHorizontalAlignment(SwingConstants.LEFT);
					break;
				case rechts:
					label.setHorizontalAlignment(SwingConstants.RIGHT);
					break;
				default:
					break;
			}
		}

		// Hier wird der Rand der Zelle gesetzt damit der Inhalt in der Mitte steht und nicht am linken Rand klebt
		// Werte in 1/96 Inch, Reihenfolge Oben links unten rechts ....
		Border b;
		if (Main.aufloesung != Main.Aufloesung.FullHD)
			b = BorderFactory.createEmptyBorder(1, 1, 1, 1);
		else
			b = BorderFactory.createEmptyBorder(1, 1, 1, 5);

		label.setBorder(b);

		label.setFont(table.getFont());
		label.setForeground(table.getForeground());
		label.setBackground(table.getBackground());

		// Focus and selection replace the status colour, so a selected row does not show its
		// status.
		if (hasFocus)
		{
			label.setBackground(darkBlue);
			label.setForeground(Color.white);
		}
		else if (isSelected)
		{
			label.setBackground(lightBlue);
		}
		else
		{
			// Indices come from the status mapping above, e.g. status 69 gives index 9 and
			// gutBezahlt; 51 gives 8 and rechGut.
			switch (backColor)
			{
				case 1:
					label.setBackground(back1);
					break;
				case 2:
					label.setBackground(back2);
					break;
				case 3:
					label.setBackground(back3);
					break;
				case 4:
					label.setBackground(rechAbschlag);
					break;
				case 5:
					label.setBackground(rechAnzahlung);
					break;
				case 6:
					label.setBackground(rechSchluss);
					break;
				case 7:
					label.setBackground(rechTeilzahlung);
					break;
				case 8:
					label.setBackground(rechGut);
					break;
				case 9:
					label.setBackground(gutBezahlt);
					break;
			}
		}
		return label;
	}

	@Override
	public void setValue(final Object value)
	{
		super.setValue(value);
	}
}
