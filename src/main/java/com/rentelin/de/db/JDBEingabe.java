/*
 * A text field tied to a parent JDBFeld that shows its value, can compute its own text from other
 * linked fields, normalizes dates and steers focus on Enter. On gaining focus it runs calc() and
 * selects all text. On losing focus it formats dates, or recalculates for other types, and undoes
 * any one-off focus redirect. setText(int) also writes integer and lookup values into the parent,
 * while setText(String) checks date fields against a booking year and passes them to an optional
 * date editor. The combo methods only act once setCombo has linked a JDBComboBox.
 */
package com.rentelin.de.db;

import com.rentelin.de.faktura.JFehlerDialog;
import com.rentelin.de.faktura.Main;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class JDBEingabe extends JTextField
{
	private static final long serialVersionUID = 6488138338331225278L;

	private Component next;
	/**
	 * Holds the previous next target saved by changeNextElement; it is put back on the next focus
	 * loss while bResetNxtIdx is set.
	 */
	private Component old = null;

	private JDBEingabe m1 = null; // Multiplikant
	private JDBEingabe m2 = null;

	private JDBEingabe divident = null;
	/**
	 * The divisor is a JDBFeld, not an input: for lookup fields its "faktor" lookup value is used,
	 * otherwise its valueFloat.
	 */
	private JDBFeld divisor = null;

	private JDBEingabe minuend = null;
	private JDBEingabe subtrahend = null;

	private JDBFeld.DB_TYP dbTyp;

	public String initWert;

	private JDBFeld parent = null; // Bezugsobjekt
	private String validYear = null;
	private boolean validateDatum; // Spezielle Datumsfelder
	private MyJSpinnerDateEditor dateEditor; // Wenn gesetzt dann wird dort
												// Datum angezeigt

	private static final Logger logger = Logger.getLogger(JDBEingabe.class.getName());

	private JDBComboBox combo = null;
	/**
	 * Set by changeNextElement and cleared in focusLost, so a redirected Enter target lasts only
	 * until this field next loses focus.
	 */
	private boolean bResetNxtIdx = false;
	private JDBFeld pdfB = null;

	public JDBEingabe(JDBFeld field, JDBFeld.DB_TYP typ, boolean validate)
	{
		parent = field;
		validateDatum = validate;

		next = null;
		dbTyp = typ;
		if (validate)
			System.out.println("Typ: " + typ);

		// 1) Direkter Action, z.B. Enter
		ActionListener a1 = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (next != null)
					next.requestFocus();
			}
		};

		// 2) Indirekter Action, stattdessen evtl. FocysLost
		FocusListener f1 = new FocusListener()
		{
			public void focusGained(FocusEvent e)
			{
				setBackground(Color.YELLOW.brighter());
				setSelection();
			}

			public void focusLost(FocusEvent e)
			{
				setBackground(Color.WHITE);
				formatDate();

				// Fokusreihenfolge wieder herstellen
				if (bResetNxtIdx)
				{
					next = old;
					bResetNxtIdx = false;

					logger.finest("Stelle alte Fokus-Reihenfolge wieder her.");
				}
			}
		};

		addActionListener(a1);
		addFocusListener(f1);
	}

	/**
	 * Calling this twice before a focus loss makes old the first redirect target, not the original
	 * next element.
	 */
	public void changeNextElement(Component fc)
	{
		// Alte Fokus Reihenfolge speichern
		old = next;
		
		next = fc;

		// Folgelement zurücksetzen
		bResetNxtIdx = true;
	}

	public void setNextElement(Component fc)
	{
		next = fc;
	}

	public void setMultiplikanten(JDBEingabe a, JDBEingabe b)
	{
		m1 = a;
		m2 = b;
	}

	public void setDividenten(JDBEingabe a, JDBFeld b)
	{
		divident = a;
		divisor = b;
	}

	public void setSubtraktion(JDBEingabe a, JDBEingabe b)
	{
		minuend = a;
		subtrahend = b;
	}

	/**
	 * The three blocks run independently in this order, so if several operand pairs are set, the
	 * last one that writes wins: subtraction overrides division, which overrides multiplication.
	 */
	private void calc()
	{
		if (m1 != null && m2 != null)
		{
			DBFloat v1 = new DBFloat(m1.getText());
			DBFloat v2 = new DBFloat(m2.getText());
			DBFloat erg = new DBFloat(v1.getDB() * v2.getDB());

			setText(erg.get());

			logger.finest("Multiplikation: " + erg.get());
		}

		if (divident != null && divisor != null)
		{
			double dnd;
			DBFloat v1 = new DBFloat(divident.getText());

			if (divisor.getDbTyp() == JDBFeld.DB_TYP.TYP_LOOKUP)
			{
				String hlp = divisor.getLookUpValue("faktor");
				dnd = JDBFeld.getFloat(hlp);
			}
			else
				dnd = divisor.valueFloat;

			// Divisors at or below 0.0099, including zero and negatives, leave the text unchanged;
			// e.g. a divisor of 2 with a dividend of 10 yields 5, while 0 skips the division.
			if (dnd > 0.0099)
			{

				DBFloat erg = new DBFloat(v1.getDB() / dnd);
				setText(erg.get());

				logger.finest("Division: " + erg.get());
			}
		}

		if (minuend != null && subtrahend != null)
		{
			DBFloat v1 = new DBFloat(minuend.getText());
			DBFloat v2 = new DBFloat(subtrahend.getText());
			DBFloat erg = new DBFloat(v1.getDB() - v2.getDB());

			setText(erg.get());

			logger.finest("Subtraktion: " + erg.get());
		}
	}

	private void setSelection()
	{
		// Berechnung durchfuehren
		calc();

		// Text hervorheben
		selectAll();
	}

	/**
	 * Returns true unless year validation is on and a valid year is set; a six-character entry
	 * such as "010324" is parsed as "01.03.24".
	 */
	private boolean checkDate(String text)
	{
		boolean ret = true;

		if (validateDatum && validYear != null)
		{
			String hlp;
			if (text.length() == 6)
			{
				hlp = text.substring(0, 2);
				hlp = hlp + ".";
				hlp = hlp + text.substring(2, 4);
				hlp = hlp + ".";
				hlp = hlp + text.substring(4);
			}
			else
				hlp = text;

			DBDate d = new DBDate(hlp, false);

			ret = d.sameYear(validYear);
		}

		return ret;
	}

	/**
	 * For a date with the wrong year or a parse error, an error dialog is shown and focus is
	 * pulled back. The setText below also runs checkDate, so a wrong year can raise a second
	 * warning.
	 */
	private void formatDate()
	{
		if (dbTyp == JDBFeld.DB_TYP.TYP_DATE)
		{
			JFehlerDialog dlg;

			String hlp = new String();
			String text = getText();

			if (text.length() == 6)
			{
				hlp = text.substring(0, 2);
				hlp = hlp + ".";
				hlp = hlp + text.substring(2, 4);
				hlp = hlp + ".";
				hlp = hlp + text.substring(4);
			}
			else
				hlp = text;

			DBDate d = new DBDate(hlp, false);

			if (validYear != null)
			{
				if (!d.sameYear(validYear))
				{
					dlg = new JFehlerDialog(Main.getMainFrame(), "Falsche Datumseingabe");
					dlg.setVisible(true);
					requestFocus();
				}
			}
			else
				logger.fine("ValidYear == NULL");

			if (d.isError())
			{
				dlg = new JFehlerDialog(Main.getMainFrame(), "Falsche Datumseingabe");
				dlg.setVisible(true);
				requestFocus();
			}

			setText(d.get());
		}
		else
			calc();

		// Clears the selection made by setSelection when focus was gained.
		select(0, 0);
	}

	/**
	 * Only integer and lookup types update the parent; JDBComboBox passes the mapped database key
	 * here when an entry is picked.
	 */
	public void setText(int val)
	{
		// Werte in der Feld Struktur updaten
		switch (dbTyp)
		{
			case TYP_INTEGER:
			case TYP_LOOKUP:
				parent.set("" + val);
				break;
			default:
				break;
		}

		// Für die Anzeige
		setText("" + val);
	}

	public void setText(String text)
	{
		super.setText(text);

		logger.finest("JDBEingabe.setText: " + text);

		// Empty or null text is still displayed by super.setText, but the date check and date
		// editor update are skipped.
		if (text == null || text.length() == 0)
			return;

		logger.finest("dbTyp = " + dbTyp);
		switch (dbTyp)
		{
			case TYP_DATE:
				if (!checkDate(text))
				{
					JOptionPane
							.showConfirmDialog(Main.getMainFrame(), "Das Buchungsjahr weicht vom eingegebenen Datum ab!",
									"Fehler", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
				}

				logger.fine("Aktualisiere Datum: " + text);
				if (dateEditor != null)
					dateEditor.setDate(text);
				break;

			default:
				break;
		}
	}

	public void setComboText(String text)
	{
		if (combo != null)
		{
			logger.finest("Aktualisiere Lookup, Text: " + text);
			combo.setSelectedItem(text);
		}
		else
			logger.warning("Aktualisiere Lookup fehlgeschlagen, Text: " + text);
	}

	public void setComboIdx(int idx)
	{
		if (combo != null)
		{
			logger.finest("Aktualisiere Lookup, Idx: " + idx);
			combo.setSelectedIndex(idx);

		}
	}

	public void enableYearValidation(boolean val)
	{
		validateDatum = val;
	}

	public void setValidYear(String year)
	{
		// The year is only stored while validation is already on, so enableYearValidation(true)
		// must be called first; a null year would throw here.
		if (validateDatum == false)
			return;

		validYear = null;
		validYear = new String(year);

		logger.fine("setValidYear: " + year);
	}

	public boolean isEditMode()
	{
		return isEnabled();
	}

	public JTextField getTextfield()
	{
		return this;
	}

	public void setDateEditor(MyJSpinnerDateEditor ed)
	{
		dateEditor = ed;
	}

	public void setCombo(JDBComboBox cb)
	{
		combo = cb;
	}

	/**
	 * Delegates to the parent; JDBComboBox.getIndexFor reaches it this way.
	 */
	public int getLookupKey(String text)
	{
		return parent.getLookUpKey(text);
	}

	public void setPdfButton(JDBFeld b)
	{
		pdfB = b;
	}

	public void addComboFocusLister(FocusListener fl)
	{
		// Does nothing until setCombo has been called.
		if (combo == null)
			return;

		combo.addFocusListener(fl);
	}

}
