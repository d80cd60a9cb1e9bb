/*
 * Provides a window for entering and printing Nebenkosten bookings, built on JDBFenster's generic
 * table editor. The constructor calls createTable, which defines the field list and the fixed art
 * value, fetches the shared connection and filters rows to the current Buchungsjahr. The
 * constructor then adds a year combo and an Übernahme button. Changing the combo rebuilds
 * addWhereClause and reloads the table. The button copies the previous year's bookings, and
 * printing fills a DataVision report, writes a PDF and opens it. Every query helper uses the conn
 * field, so createTable must have obtained a connection before any of them run.
 */
package com.rentelin.de.faktura;

import com.inet.jortho.SpellChecker;
import com.rentelin.de.db.DBDate;
import com.rentelin.de.db.DBFloat;
import com.rentelin.de.db.DbMode;
import com.rentelin.de.db.IfWndClose;
import com.rentelin.de.db.JDBButton;
import com.rentelin.de.db.JDBFeld;
import com.rentelin.de.db.JDBFenster;
import com.rentelin.de.faktura.stamm.JNkStamm;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import jimm.datavision.FieldWalker;
import jimm.datavision.Parameter;
import jimm.datavision.Report;
import jimm.datavision.field.Field;
import jimm.datavision.layout.pdf.PDFLE;

/**
 * Nebenkostenbelege eingeben und drucken.
 */

public class JNebenkosten extends JDBFenster
{
	private static final Logger			logger						= Logger.getLogger(JNebenkosten.class.getName());

	private static final long			serialVersionUID			= 4590386152471465662L;

	/**
	 * BJ
	 */
	JDBFeld								bj							= null;

	/**
	 * Datum
	 */
	JDBFeld								datum						= null;

	private JDBFeld						brutto						= null;

	private JDBFeld						kundenID					= null;

	private JDBFeld						nebenkostenObjektID			= null;

	/**
	 * Buchungstext
	 */
	private JDBFeld						buchungstext				= null;

	/**
	 * Set only in createTable from getConnection; the year lookups, fillValues, uebernehmen and
	 * the report field callback all use it.
	 */
	Connection							conn;

	/**
	 * Auswahl Bearbeitungsjahr
	 */
	private JComboBox<String>			combo;

	/**
	 * Fixed to 1 in createTable; it feeds both the row filter and defaultList, so the table shows
	 * and creates only rows of this art.
	 */
	private int							art;

	/**
	 * @uml.property name="butUebernahme"
	 * @uml.associationEnd
	 */
	private JDBButton					butUebernahme				= null;

	private static final int			BA_AUSGABEN					= 1;

	/**
	 * Konstruktor
	 * 
	 * ruft im Endeffekte den JDBFenster-Konstruktor auf.
	 * 
	 * @param aktuellesObjekt
	 *            ... String mit Namen der DB-Tabelle.
	 */
	JNebenkosten(String aktuellesObjekt)
	{
		// einsprechenden JDBFenster-Konstruktor aufrufen
		super(aktuellesObjekt, "Nebenkosten");

		// Die Action fuer die Comboboxen:
		ActionListener al = new ActionListener()
		{
			// A null or empty selection is ignored, which covers the single empty entry fillValues
			// supplies when no open year exists.
			public void actionPerformed(ActionEvent e)
			{
				// Wenn das Buchungsjahr in der Combo-Box veraendert wurde,
				// wird die Where-Klausel angepasst und die Tabelle neu geladen.
				String s = (String) combo.getSelectedItem();
				if (s != null && s.length() > 0)
				{
					// The year is applied to the bj and datum fields before reloading, so the
					// reloaded view and new entries agree on the year. Example: selecting a year
					// whose ID is 5 gives " where art = 1 and ID_Buchungsjahr = 5".
					setBearbeitungsjahr(s);
					addWhereClause = new String(" where art = ");
					addWhereClause += art;

					addWhereClause += (" and ID_Buchungsjahr = ");
					addWhereClause += getBearbeitungsjahrID(s);

					refresh();

				}
			}
		};

		// Die Action fuer den Uebernahme-Button:
		ActionListener al2 = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				uebernehmen();
			}
		};

		this.selectSecondField = true;

		// Label + Combo einfuegen
		JPanel table = createTable(); 

		// createTable returns null without a database connection, and then no combo, label or
		// button is created.
		if (table != null)
		{
			add(table);

			// fillValues needs the connection that createTable has just stored, so this order
			// cannot be swapped.
			String[] values = fillValues();

			combo = new JComboBox<String>(values);
			combo.addActionListener(al);
			super.setZusObjektCombo(combo);

			JLabel lab = new JLabel("Buchungsjahr:");

			table.add(lab);
			table.add(combo);

			// Fenster aufbauen
			combo.setBounds(105, 10, 70, Main.HOEHE);
			lab.setBounds(OFFSET_X, 10, 90, Main.HOEHE);

			// Because combo now exists, getBearbeitungsjahr returns the combo's current selection
			// (the first, newest open year) instead of a fresh database value. It still returns
			// "2007" when no open year exists.
			String d = getBearbeitungsjahr();
			if (d != null)
			{
				for (int i = 0; i < values.length; i++)
				{
					if (d.equals(values[i]))
					{
						combo.setSelectedIndex(i);
						break;
					}
				}
			}

			// Uebernahme-Button einfuegen
			ImageIcon image = Main.getImageIcon("images/uebernehmen.png");
			butUebernahme = new JDBButton("Übern.", DbMode.BROWSE, image, JDBButton.ButtonKind.Side);
			table.add(butUebernahme);
			// Placed below the table using the OFFSET_Y and TABLE_HEIGHT values that createTable
			// has already adjusted.
			butUebernahme.setBounds(0, TABLE_HEIGHT + OFFSET_Y + 40, 153, 40);
			butUebernahme.addActionListener(al2);
		}
	}

	/**
	 * createTable
	 * 
	 * Nebenkosten-Tabelle erzeugen.
	 * 
	 */
	@Override
	public JPanel createTable()
	{
		// Moves the table down 40 pixels and shortens it by 80, leaving room for the year row
		// above and the button below. Each call shifts the layout again.
		OFFSET_Y += 40;
		TABLE_HEIGHT -= 80;

		// Liste mit Feldelementen
		list = new ArrayList<JDBFeld>(10);

		/**
		 * Buchungsjahr
		 */

		bj = new JDBFeld("ID_Buchungsjahr", "B-Jahr", 1, 70, "Buchungsjahre", "ID_Buchungsjahr", "Buchungsjahr", " where Status = 1",
				"Wählen Sie hier das Buchungsjahr aus.");
		list.add(bj);

		list.add(new JDBFeld("ID_Nebenkosten", "B-Nr", "", 40, "Dies ist die ID des Datensatzes."));

		buchungstext = new JDBFeld("Buchungstext", "Text", "", 625, "Geben Sie hier den Belegtext ein.");

		list.add(buchungstext);

		/**
		 * Belegdatum
		 */
		datum = new JDBFeld("Belegdatum", "Datum", new DBDate("07.01.08", false), 130, "Wählen Sie das Belegdatum aus.");
		list.add(datum);

		// String mit gueltiger Einschraenkung (where-Klausel) bilden

		String hlp = " where Art = ";

		/**
		 * Nebenkostenobjekt
		 */

		nebenkostenObjektID = new JDBFeld("ID_NebenkostenObjekt", "Objekt", 1, 170, "NebenkostenObjekte", "ID_NebenkostenObjekt",
				"bezeichnung", "", "Wählen Sie das Nebenkosten-Objekt aus");
		// Two different art values are in play: art 1 marks these bookings, while hlp becomes "
		// where Art = 2" and limits the supplier list to Kunden rows of art 2.
		art = 1;
		hlp += 2;

		list.add(nebenkostenObjektID);

		/**
		 * Lieferant
		 */
		kundenID = new JDBFeld("ID_Kunde", "Lieferant", 1, 270, "Kunden", "ID_Kunde", "Name", hlp + " order by Upper(Name)",
				"Wählen Sie hier den Lieferanten aus");

		list.add(kundenID);

		// Brutto-Betrag:
		brutto = new JDBFeld("brutto", "Brutto", new DBFloat("1.19"), 90, "Geben Sie den Brutto-Betrag ein.");
		list.add(brutto);

		defaultList = new ArrayList<JDBFeld>(10);
		// Holds the fixed art value, the same one the where clause filters on.
		defaultList.add(new JDBFeld("art", art, ""));

		conn = getConnection();
		if (conn != null)
		{
			// Where-Klausel anpassen...
			String s = getBearbeitungsjahr();
			// combo is still null here, so the year comes straight from the database as the newest
			// open year, or "2007" if there is none. An unknown year yields ID 0.
			int id = getBearbeitungsjahrID(s);
			
			addWhereClause = new String(" where ID_Buchungsjahr = ");
			addWhereClause += id;

			addWhereClause += " AND art = ";
			addWhereClause += art;

			logger.info(addWhereClause);

			if (s == null)
				s = "-1"; // Damit hinterher auf jeden Fall ungleich...

			JPanel p = super.createTable(list, conn, this);

			// Eintrag fuer gueltiges Buchungsjahr nachtraeglich setzen
			datum.validYear = new String(s);
			logger.finer("Validate: " + datum.validYear);

			//Optionales Rechtschreiben aktivieren
			if (Main.spellChecking > 0)
			{
				// Only the Buchungstext input gets spell checking.
				SpellChecker.registerDictionaries(Main.getUrl(), Main.getSpell());
				SpellChecker.register(buchungstext.getEingabe());
			}

			return p;
		}

		else
			return null;
	}

	/**
	 * getBearbeitungsjahrID
	 * 
	 * Liefert die ID-Nummer des gegebenen Buchungsjahres...
	 */
	private int getBearbeitungsjahrID(String s)
	{
		// Returns 0 when no row matches the quoted year text or when the query fails; failures are
		// only logged.
		int id = 0;
		String sQuery = new String();

		try (Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY))
		{

			sQuery = "select ID_Buchungsjahr from Buchungsjahre where Buchungsjahr = '";
			sQuery += s;
			sQuery += "';";

			ResultSet r = st.executeQuery(sQuery);

			if (r.next())
				id = r.getInt("ID_Buchungsjahr");

			r.close();

			logger.finer("BJ-ID: " + id);
		}

		catch (SQLException e)
		{
			logger.severe(sQuery);
			logger.severe(e.getMessage());
		}

		return id;
	}

	/**
	 * getBearbeitungsjahr
	 * 
	 * Sucht das Buchungsjahr, in welches zur Zeit gebucht wird heraus, d.h.
	 * ein Jahr, fuer das der Status des Buchungsjahres = 1, also aktuell, ist.
	 * Ist die Combo-Box schon vorhanden, wird deren Auswahl geliefert.
	 * 
	 */
	private String getBearbeitungsjahr()
	{
		String sQuery;
		String year = new String("2007");

		try (Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY))
		{

			sQuery = "select Buchungsjahr from Buchungsjahre where Status = ";
			sQuery += "1 ";
			sQuery += "order by Buchungsjahr DESC;";

			ResultSet r = st.executeQuery(sQuery);

			// The combo's selection is returned only when at least one open year exists. With no
			// open year the default "2007" is returned even if the combo exists.
			if (r.next())
				if (combo != null)
				{
					year = combo.getItemAt(combo.getSelectedIndex());
				}

				else
					year = r.getString("Buchungsjahr");

			r.close();

			logger.finer("BJ: " + year);
		}

		catch (SQLException e)
		{
			e.printStackTrace();
		}

		return year;
	}
	
	/**
	 * Liefert die ID des Buchungsjahres vor dem ausgewaehlten Jahr.
	 */
	private int getVorjahr()
	{		
		// Parses the selected year and looks up the year before it. Example: "2013" becomes 2012,
		// and the ID of 2012 is returned, or 0 if that year has no row or the query fails.
		String year = combo.getItemAt(combo.getSelectedIndex());
		int jahr = (int) JDBFeld.getLong(year);
		jahr--;
		int id = 0;

		try (Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY))
		{

			String sQuery = "select ID_Buchungsjahr from Buchungsjahre where Buchungsjahr = '";
			sQuery += jahr;
			sQuery += "';";

			ResultSet r = st.executeQuery(sQuery);

			if (r.next())
				id = r.getInt("ID_Buchungsjahr");

			r.close();

			logger.finer("BJ: " + year);
		}

		catch (SQLException e)
		{
			e.printStackTrace();
		}
		
		return id;
	}

	/**
	 * Drucken
	 * 
	 */
	@Override
	public void drucken(int id)
	{
		JDruckenDLG dlg = new JDruckenDLG(Main.getMainFrame(), "Wählen Sie den zu erzeugenden Ausdruck:", JDruckenDLG.Dialogart.Nebenkostenauswahl);
		dlg.setVisible(true);

		// wahl is read as soon as setVisible returns. AlleKonten prints the report for all
		// objects, AuswahlKonten first lets the user pick an object, and any other choice prints
		// nothing.
		switch (dlg.wahl)
		{
		case AlleKonten:
			print_nk(true, 0);
			break;

		case AuswahlKonten:
			selectNebenkostenObjekt();
			break;

		default:
			break;
		}
	}

	private void selectNebenkostenObjekt()
	{
		final JFrame win = new JFrame("Objekt-Auswahl");
		Container c = win.getContentPane();
		c.setLayout(new BorderLayout(2, 2));

		// The callback prints for the chosen object and closes the selection window. An id of 0 is
		// treated as "all" and uses the full report, while any other id selects the single-object
		// report.
		JNkStamm frame = new JNkStamm("NebenkostenObjekte", true);
		frame.addCloseListener(new IfWndClose()
		{
			public void uebernehmen(int id, String zeitraum)
			{
				print_nk(id == 0, id);
				win.dispose();
			}
		});

		win.add(frame);

		win.pack();
		win.setBounds(Main.posCLIENT_X, Main.posCLIENT_Y, Main.posCLIENT_W - 170, Main.posCLIENT_H);

		win.setVisible(true);

		frame.setVisible(true);
	}

	private void print_nk(boolean all, int id_konto)
	{
		String filename;

		Report nkonto = new Report();
		try
		{
			nkonto.setDatabaseConnection(getConnection());
		}

		catch (SQLException e)
		{
			e.printStackTrace();
			return;
		}

		// Chooses the report definition and the output name together. Example: all=false reads
		// PREFIX_REPORT + "nebenkosten_k" and writes PREFIX_OUTPUT + "nebenkosten_k.pdf".
		if (all)
			filename = new String("nebenkosten");
		else
			filename = new String("nebenkosten_k");

		File f = new File(Main.PREFIX_REPORT + filename);

		filename += ".pdf";
		filename = Main.PREFIX_OUTPUT + filename;

		FileOutputStream o = null;

		// Once the window is built, getBearbeitungsjahr returns the combo selection, so the report
		// covers the year chosen on screen.
		String d = getBearbeitungsjahr();
		int id_bj = getBearbeitungsjahrID(d);

		try
		{
			o = new FileOutputStream(filename);
			try
			{
				nkonto.read(f);

				nkonto.parametersSetManually(true); // wichtig, da sonst param_id nicht gefunden wird...

				// Parameters are set only if the report defines them; objektID is filled only for
				// the single-object report.
				Parameter p = nkonto.findParameterByName("idbj");
				if (p != null)
					p.setValue(0, id_bj);

				if (!all)
				{
					Parameter p1 = nkonto.findParameterByName("objektID");
					if (p1 != null)
						p1.setValue(0, id_konto);
				}

				// ******************* Firmenbezeichnung einsetzen

				nkonto.withFieldsDo(new FieldWalker()
				{
					public void step(Field f)
					{
						if (f != null)
						{
							String h = f.getId().toString();

							// Firmenbezeichnung: Feld_ID = 77:
							if (h.equals("77"))
								f.setValue(Main.getFirmenbezeichnung(conn));

							// Steuernummer beim Finanzamt: Feld_ID = 113:
							else if (h.equals("113"))
								f.setValue(Main.getSteuernummer(conn, true));
						}
					}
				});

				// ****************************************************

				// Ausgabe als PDF:
				nkonto.setLayoutEngine(new PDFLE(o));

				logger.finer("Starte PDF-Erzeugung");

				// The stream is closed here so the PDF is complete before a viewer opens it. The
				// finally block closes it again, which FileOutputStream tolerates.
				nkonto.runReport();
				o.close();

				logger.finer("PDF-Erzeugung beendet");

				if (Main.doDesktop)
				{
					File rep = new File(filename);

					Desktop.getDesktop().open(rep);
				}

				else
				{
					// direkter Zugriff auf den PDF-Reader des Benutzers:
					String[] command = new String[3];

					// The command always has three entries. Without options the third is an empty
					// string passed as an extra argument.
					command[0] = Main.pdfreader;

					if (Main.pdfoptions.length() > 0)
					{
						command[1] = Main.pdfoptions;
						command[2] = filename;
					}

					else
					{
						command[1] = filename;
						command[2] = "";
					}

					logger.finer("Starte PDF-Leser");

					Runtime.getRuntime().exec(command);
				}

			}

			catch (Exception e2)
			{
				e2.printStackTrace();
				JOptionPane.showMessageDialog(Main.getMainFrame(), "Der Ausdruck konnte nicht erzeugt werden: " + e2.getMessage());
			}

			finally
			{
				try
				{
					o.close();
				}

				catch (IOException e3)
				{
					e3.printStackTrace();
				}
			}

		}

		catch (FileNotFoundException e1)
		{
			// Reached when the output file cannot be opened; this is only printed, and no dialog
			// is shown.
			e1.printStackTrace();
		}

	}

	/**
	 * refreshCombo
	 * 
	 * Ruft die entsprechende super-Methode auf und setzt dann das aktuelle
	 * Buchungsjahr mit einem neuen Wert aus der DB-Abfrage wieder in die Combo
	 * ein.
	 */
	@Override
	public void refreshCombo()
	{
		// The year is read before super.refreshCombo, while the combo still holds the user's
		// selection.
		String d = getBearbeitungsjahr();

		super.refreshCombo();
		
		int id_bj = getBearbeitungsjahrID(d);

		// Eintrag fuer BJ im Textfeld muss richtig sein...
		// wenn nicht: dies muss geaendert werden...
		if (datum != null && datum.validYear != null)
		{

			// If datum's valid year differs from the selected year, the filter is rebuilt and the
			// table reloaded so it matches that year.
			if (!datum.validYear.equals(d))
			{
				addWhereClause = new String(" where ID_Buchungsjahr = ");
				addWhereClause += id_bj;
				addWhereClause += " AND art = ";
				addWhereClause += art;

				bj.setNewValidYear(d);

				refresh();
			}

			// ID-Nummer des aktuellen Jahres eintragen...
			bj.set("" + id_bj);
		}

		// The combo is rebuilt from fresh database values.
		combo.removeAllItems();

		// Nochmalige Abfrage in die DB, dieses mal fuer die
		// JComboBox...

		String[] values = fillValues();

		// idx stays -1 if the previous year is no longer open. The combo then keeps the automatic
		// selection of the first added item, but setBearbeitungsjahr below still applies the old
		// year.
		int idx = -1;
		for (int i = 0; i < values.length; i++)
		{
			if (d.equals(values[i]))
				idx = i;

			combo.addItem(values[i]);
		}
		if (idx >= 0)
			combo.setSelectedIndex(idx);

		setBearbeitungsjahr(d);
	}

	/**
	 * fillValues
	 * 
	 * Sucht alle Jahre raus, die noch eingegeben werden duerfen, d.h. wo das
	 * Feld "Status" = 1 ist.
	 * 
	 */
	private String[] fillValues()
	{
		// Makes two queries, a count and then the list, newest year first. If the count query
		// fails, the result is null.
		String[] values = null;
		String sQuery = null;

		try
		{
			// Anzahl der Buchungsjahre...
			Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			sQuery = "select count(ID_Buchungsjahr) as anzahl from Buchungsjahre where Status = 1;";
			
			ResultSet r = st.executeQuery(sQuery);
			int anz = 0;
			if (r.next())
				anz = r.getInt("anzahl");
			r.close();
			st.close();

			st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			sQuery = "select Buchungsjahr from Buchungsjahre where Status = 1 order by Buchungsjahr DESC;";

			// With no open year the combo gets one empty entry instead of none.
			if (anz == 0)
			{
				values = new String[1];
				values[0] = new String("");
			}

			else
			{
				values = new String[anz];
				lookupList = new ArrayList<>(anz);

				ResultSet rs = st.executeQuery(sQuery);
				if (rs.next())
				{
					// Stops at anz entries or when the rows run out. If fewer rows arrive than
					// were counted, the remaining slots stay null.
					for (int i = 0; i < anz; i++)
					{
						values[i] = new String(rs.getString("Buchungsjahr"));
						if (!rs.next())
							break;
					}
				}

				rs.close();
			}

			st.close();
		}

		catch (SQLException e)
		{
			e.printStackTrace();
		}

		return values;
	}

	/**
	 * setBearbeitungsjahr
	 * 
	 */
	private void setBearbeitungsjahr(String s)
	{
		// Stores the year's ID (0 if unknown) in bj and sets the year datum checks against.
		int id_bj = getBearbeitungsjahrID(s);
		bj.set("" + id_bj);

		datum.setNewValidYear(s);

		logger.info("setBearbeitungsjahr: " + s);
	}

	/**
	 * Uebernimmt die Nebenkostenbelege des Vorjahres.
	 */
	private void uebernehmen()
	{
		// Copies every booking of the previous year into the selected year, one INSERT per row.
		String sQuery = "select ID_Nebenkosten, ID_NebenkostenObjekt, art, Buchungstext, Belegdatum, ID_Kunde, brutto ";
		sQuery += "FROM Nebenkosten where ID_Buchungsjahr = ";
		
		int vorjahr = getVorjahr();
		sQuery += vorjahr;
		// The target year ID is the previous year's ID plus one, not a looked-up ID. Example:
		// previous year ID 4 means the rows are inserted with 5. If no previous year exists, rows
		// of ID 0 are read and would go to 1.
		vorjahr++;
		
		try
		{
			Statement st2 = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			
			ResultSet rs = st2.executeQuery(sQuery);

			while (rs.next())
			{
				// The VALUES list is positional, so the Nebenkosten columns must be in exactly
				// this order. ID_Nebenkosten is copied unchanged from the source row.
				String insert = new String("insert into Nebenkosten values (");
				insert += vorjahr;
				insert += ", ";
				insert += rs.getInt("ID_Nebenkosten");
				insert += ", ";
				insert += rs.getInt("ID_NebenkostenObjekt");
				insert += ", ";
				insert += rs.getInt("art");
				insert += ", ";
				insert += sqlText(rs.getString("Buchungstext"));
				insert += ", ";
				insert += sqlText(rs.getString("Belegdatum"));
				insert += ", ";
				insert += rs.getInt("ID_Kunde");
				insert += ", ";
				insert += rs.getString("brutto");
				insert += ");";
								
				// A failing INSERT is logged by runSQL and the loop continues with the next row.
				// The table is not reloaded afterwards.
				runSQL(conn, insert);				
			}

			rs.close();
		}

		catch (SQLException e1)
		{
			logger.severe(sQuery);
			logger.severe(e1.getMessage());
		}
	}
	
	/**
	 * Runs one statement on its own Statement. It returns false after logging an SQLException and
	 * true otherwise.
	 */
	private boolean runSQL(Connection conn, String sQuery)
	{
		try (Statement st = conn.createStatement())
		{
			logger.fine("SQL: " + sQuery);
			
			st.execute(sQuery);			
		}
		
		catch (SQLException e1)
		{
			logger.severe("Fehler bei SQL-Anweisung: " + sQuery);
			logger.severe(e1.getMessage());
			
			return false;
		}			
			
		return true;
	}

	/**
	 * Liefert den Text als SQL-Literal oder NULL.
	 */
	private static String sqlText(String s)
	{
		// Doubles single quotes and wraps the text in quotes. Example: it's becomes 'it''s', and
		// null becomes the bare NULL keyword.
		return s == null ? "NULL" : "'" + s.replace("'", "''") + "'";
	}

	public void setMode(DbMode newMode)
	{
		// The Übernahme button receives the mode too; it is null when no table was built.
		super.setMode(newMode);
		if (butUebernahme != null)
			butUebernahme.setEditMode(newMode);
	}

	@Override
	public boolean preInsert()
	{
		// Every insert is allowed without checks.
		return true;
	}

	@Override
	public void postInsert(int id, int subID, int thirdID)
	{

	}

	@Override
	public boolean preDelete(int id)
	{
		// Every delete is allowed without checks.
		return true;
	}

	@Override
	public void postUpdate(int id, int subID, int thirdID)
	{

	}

	@Override
	public void editieren(int id)
	{

	}

	@Override
	public void neuerDatensatz()
	{
		// Pre-fills the year field with the combo's year and the date with today in the locale's
		// medium format.
		String s = (String) combo.getSelectedItem();
		if (s != null && s.length() > 0)
		{
			logger.finest("neuer DS: Setzte " + s);
			bj.getEingabe().setComboText(s);
		}

		GregorianCalendar cal = new GregorianCalendar();
		DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);

		datum.set(df.format(cal.getTime()));
	}

	@Override
	public void cancel()
	{

	}

	@Override
	public void addButtonAction(int id)
	{

	}

	/**
	 * Does nothing in this window.
	 */
	public void showAP(int id)
	{

	}
}
