/*
 * Shows and edits the Werbungskosten rows of one WK_Person within one open Buchungsjahr, as a
 * table window built on JDBFenster. Two combo boxes pick the person and the year. Their selection
 * listeners pass the matching database IDs to the base window as key values, and the date column's
 * year check follows the chosen year. The edit hooks lock both combos while a row is being edited
 * and release them afterwards. Printing runs a DataVision report into a PDF, moves it into the
 * year's archive folder when one is configured, and opens it; the takeover button copies the rows
 * of another year into the selected one with shifted IDs.
 */
package com.rentelin.de.faktura;

import com.inet.jortho.SpellChecker;
import com.rentelin.de.db.DBDate;
import com.rentelin.de.db.DBFloat;
import com.rentelin.de.db.DbMode;
import com.rentelin.de.db.JDBButton;
import com.rentelin.de.db.JDBFeld;
import com.rentelin.de.db.JDBFenster;
import com.rentelin.de.faktura.stamm.JStammdaten;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import jimm.datavision.Parameter;
import jimm.datavision.Report;
import jimm.datavision.layout.pdf.PDFLE;

// List of Werbungskosten

public class JWerbungskosten extends JDBFenster {
	private static final long serialVersionUID = 7970618767072753968L;
	private JDBButton butUebernahme = null; 
    /**
     * Kept as a field because the year combo listener and setEditMode retarget this column's year
     * check.
     */
    JDBFeld datum;
	private static final Logger logger = Logger.getLogger(JNebenkosten.class.getName());
	
	JDBFeld bj = null;

	/**
	 * Holds the open booking years, newest first; the selected text is turned into ID_Buchungsjahr
	 * by a database lookup on each use rather than being cached.
	 */
	private JComboBox<String> comboBJ = null;
	private JComboBox<String> comboPerson = null;
	
	/**
	 * The table is built before anything else; when createTable returns null the constructor stops
	 * and both combos stay null.
	 */
	public JWerbungskosten(String kapitel) {
		super(kapitel, "Werbungskosten");
		JPanel table = createTable();
		if (table == null) {
			return;
		}
		add(table);
		
		int x = OFFSET_X;

		
		// Auswahl der WT
		comboPerson = new JComboBox<>(fillPersonen());
		comboPerson.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if(e.getStateChange() == ItemEvent.SELECTED) {
					// The new person's ID is found by name, so with duplicate names the row the
					// query returns first decides the key.
					JWerbungskosten.super.setKey1(getWKPersonID());
				}
			}
		});
		JLabel labTraeger = new JLabel("WK-Träger:");
		table.add(labTraeger);
		table.add(comboPerson);
		labTraeger.setBounds(x, 10, 90, Main.HOEHE);
		x += 95;
		comboPerson.setBounds(x, 10, 170, Main.HOEHE);
		x += 190;
		
		// Combo für die Bearbeitungsjahrauswahl
		String[] values = fillValues();
		comboBJ = new JComboBox<>(values);
		comboBJ.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if(e.getStateChange() == ItemEvent.SELECTED) {
					// The date column's accepted year is moved to the new year before the second
					// key changes.
					datum.setNewValidYear(getBJ());
					JWerbungskosten.super.setKey2(getIDBearbeitungsjahr());
				}
			}
		});
		JLabel lab = new JLabel("Buchungsjahr:");
		table.add(lab);
		table.add(comboBJ);
		lab.setBounds(x, 10, 90, Main.HOEHE);
		x += 95;
		comboBJ.setBounds(x, 10, 70, Main.HOEHE);
		
		// comboBJ already exists here, so getBearbeitungsjahre returns the combo's current item,
		// the first and newest year, when an open year exists, or the start year otherwise; the
		// loop then selects the matching entry if there is one.
		String bearbeitungsjahr = getBearbeitungsjahre();
		if (bearbeitungsjahr != null) {
			for (int i = 0; i < values.length; i++) {
				if (bearbeitungsjahr.equals(values[i])) {
					comboBJ.setSelectedIndex(i);
					break;
				}
			}
		}
		x += 100;
		JDBButton butBJ = new JDBButton("Buchungsjahre bearbeiten", DbMode.BROWSE,
				Main.getImageIcon("images/buchungsjahr_klein.png"), JDBButton.ButtonKind.Bottom);
		table.add(butBJ);
		butBJ.setBounds(x, 10, Main.buttonWidth + 20, 30);
		butBJ.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Reloads both combos once the year editor window closes, keeping the previous
				// selections where they still exist.
				IfWindowClosed ifWinClosed = new IfWindowClosed() {
					@Override
					public void windowClosed(int id) {
						refreshCombo();
					}
					
				};
				JStammdaten.showWindow(JStammdaten.MenuAuswahl.Buchungsjahr, ifWinClosed);
			}
		});

		//------------------------------------------------------------------------------------------
		// Takeover Button
		ImageIcon image = null;
		image = Main.getImageIcon("images/uebernehmen.png"); 
		butUebernahme = new JDBButton("Übernahme Vorjahr", DbMode.BROWSE, image, JDBButton.ButtonKind.Side);
		table.add(butUebernahme);
		// In the new layout the takeover button becomes a 60 by 60 icon beside the table;
		// otherwise it is a labelled button below the table.
		if (Main.neueGUI == Main.GUI.Neu) {
			x = TABLE_WIDTH + 60;
			int w = 60;
			butUebernahme.setBounds(TABLE_WIDTH + 60, OFFSET_Y + 10, w, w);
			butUebernahme.setText("");
		} else {
			butUebernahme.setBounds(OFFSET_X, TABLE_HEIGHT + OFFSET_Y + 40, Main.buttonWidth, 40);
		}
		butUebernahme.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				uebernehmen();
			}
		});
		
		// Both initial IDs come from the current combo selections; a selection without a matching
		// row gives -1.
		super.set3ValueKey("ID_WKPerson", getWKPersonID(), "ID_Buchungsjahr", getIDBearbeitungsjahr());		
	}
	
	
	
	/**
	 * Returns -1 when no person has the selected name or the query fails; with no persons the
	 * selected item is the empty placeholder from fillPersonen.
	 */
	private int getWKPersonID() {
		int id = -1;

		try {
			PreparedStatement st = conn.prepareStatement(
					"select ID_WK_Person from WK_Person where Name = ?",
	    			ResultSet.TYPE_SCROLL_INSENSITIVE,  ResultSet.CONCUR_READ_ONLY);
    		st.setString(1, comboPerson.getItemAt(comboPerson.getSelectedIndex()));
    		ResultSet r = st.executeQuery();

    		if (r.next()) {
    			id = r.getInt("ID_WK_Person");
    		}
    		r.close();
    		st.close();
			logger.finer("ID_WK_Person: " + id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return id;
	}
	


	/**
	 * May return the empty placeholder when no year is open.
	 */
	private String getBJ() {
		String jahr = comboBJ.getItemAt(comboBJ.getSelectedIndex());
		return jahr;
	}



	private int getIDBearbeitungsjahr() {
		return getIDBearbeitungsjahr(comboBJ.getItemAt(comboBJ.getSelectedIndex()));
	}
	
	
	
	/**
	 * Returns -1 when no row has that year text or the query fails; uebernehmen treats values not
	 * above 0 as absent.
	 */
	private int getIDBearbeitungsjahr(String jahr) {
		int id_bj = -1;

		try {
			PreparedStatement st = conn.prepareStatement(
					"select ID_Buchungsjahr from Buchungsjahre where Buchungsjahr = ?",
	    			ResultSet.TYPE_SCROLL_INSENSITIVE,  ResultSet.CONCUR_READ_ONLY);
    		st.setString(1, jahr);
    		ResultSet r = st.executeQuery();

    		if (r.next()) {
    			id_bj = r.getInt("ID_Buchungsjahr");
    		}
    		r.close();
    		st.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return id_bj;
	}
	
	
	
	/**
	 * Counts the rows first to size the array, then fills it in case-insensitive name order. A
	 * count of 0 gives a single empty entry, so the combo always has one item. If the second query
	 * yields fewer rows than counted, the remaining slots stay null; if the count query fails,
	 * null is returned.
	 */
	private String[] fillPersonen() {
		String[] values = null;
		
	    try {
	    	Statement st = conn.createStatement(
	    			ResultSet.TYPE_SCROLL_INSENSITIVE,  ResultSet.CONCUR_READ_ONLY);
	    	String sQuery = "select count(ID_WK_Person) as anzahl from WK_Person;";
	    	ResultSet r = st.executeQuery(sQuery);
	    	
	    	int anz = 0;
	    	if (r.next()) {
	    		anz = r.getInt("anzahl");
	    	}
	    	r.close();
	    	st.close();
	    	
	    	st = conn.createStatement(
	    			ResultSet.TYPE_SCROLL_INSENSITIVE,  ResultSet.CONCUR_READ_ONLY);
	    	sQuery = "select Name from WK_Person order by Upper(Name) ASC;";
	    	if (anz == 0) {
	    		values = new String[1];
	    		values[0] = new String("");
	    	} else {
	    		values = new String[anz];
	    		ResultSet rs = st.executeQuery(sQuery);
	    		if (rs.next()) {
	    			// The cursor already sits on the first row; each pass copies it and then
	    			// advances, leaving the loop early at the last row.
	    			for (int i = 0; i < anz; i++) {
	    				values[i] = new String(rs.getString("Name"));
	    				if (!rs.next()) {
	    					break;
	    				}
	    			}
	    		}
	    		rs.close();
	    	}
	    	st.close();
	    } catch (SQLException e) {
			e.printStackTrace();
	    }
		return values;
	}
	
	
	
	/**
	 * Same two-step pattern as fillPersonen, restricted to years with Status = 1, newest first;
	 * for example, open years 2009 and 2008 give {"2009", "2008"}.
	 */
	private String[] fillValues() {
		String[] values = null;
		
	    try {
	    	Statement st = conn.createStatement(
	    			ResultSet.TYPE_SCROLL_INSENSITIVE,  ResultSet.CONCUR_READ_ONLY);
	    	String sQuery = "select count(ID_Buchungsjahr) as anzahl from Buchungsjahre where Status = 1;";
	    	ResultSet r = st.executeQuery(sQuery);
	    	
	    	int anz = 0;
	    	if (r.next()) {
	    		anz = r.getInt("anzahl");
	    	}
	    	r.close();
	    	st.close();
	    	
	    	st = conn.createStatement(
	    			ResultSet.TYPE_SCROLL_INSENSITIVE,  ResultSet.CONCUR_READ_ONLY);
	    	sQuery = "select Buchungsjahr from Buchungsjahre where Status = 1 order by Buchungsjahr DESC;";
	    	if (anz == 0) {
	    		values = new String[1];
	    		values[0] = new String("");
	    	} else {
	    		values = new String[anz];
	    		lookupList = new ArrayList<>(anz);
	    		ResultSet rs = st.executeQuery(sQuery);
	    		if (rs.next()) {
	    			for (int i = 0; i < anz; i++) {
	    				values[i] = new String(rs.getString("Buchungsjahr"));
	    				if (!rs.next()) {
	    					break;
	    				}
	    			}
	    		}
	    		rs.close();
	    	}
	    	st.close();
	    } catch (SQLException e) {
			e.printStackTrace();
	    }
		return values;
	}
	
	
	
	/**
	 * EDIT disables both selectors so the key cannot change under an open record, turns on the
	 * date field's year check and points it at the selected year; BROWSE reverses this. Any other
	 * mode changes nothing.
	 */
	private void setEditMode(DbMode mode) {
		switch(mode) {
		case BROWSE:
			comboBJ.setEnabled(true);
			comboPerson.setEnabled(true);
			datum.enableYearValidation(false);
			break;
		case EDIT:
			comboBJ.setEnabled(false);
			comboPerson.setEnabled(false);
			datum.enableYearValidation(true);
			datum.setNewValidYear(getBJ());
			break;
		default:
			break;
		}
	}
	
	
	
	@Override
	public JPanel createTable() {
		//  ---------------------------------------------------------------------
		OFFSET_Y += 40;
		// Together with the OFFSET_Y shift above, this frees 40 pixels at the top of the table
		// area for the selector row placed at y = 10.
		TABLE_HEIGHT -= 40;
	    list = new ArrayList<>(10); 
	    list.add(new JDBFeld("ID_Werbungskosten", "Pos", "", 40, "Dies ist die ID des Datensatzes."));
       	datum = new JDBFeld("datum", "Belegdatum", new DBDate("07.01.08", false), 
	    		150, "Wählen Sie das Beleg-Datum aus.");
       	list.add(datum);
       	JDBFeld textfield = new JDBFeld("Text", "Text", "", 
       			Main.aufloesung == Main.Aufloesung.WXGAHD ? 490 : 625, 
	    		"Geben Sie den Text für diese Werbunkostenposition ein.");
       	list.add(textfield);
	    list.add(new JDBFeld("Anzahl", "Anzahl", new DBFloat("1"), 
	    		150, "Geben Sie hier die Anzahl ein."));
	    list.add(new JDBFeld("betrag", "Betrag", new DBFloat("1"), 
	    		150, "Geben Sie den Betrag ein."));
       	JDBFeld summe = new JDBFeld("summe", "Gesamt", new DBFloat("1"), 
    	    		150, "Summe (wird automatisch berechnet).");
       	list.add(summe);
       	// Summe = Anzahl (Spalte 3) * Betrag (Spalte 4)
       	summe.m1 = 3;
       	summe.m2 = 4;
		
		// Without a connection the method returns null and the constructor stops early.
		conn = getConnection();
		if (conn != null) {
			// comboBJ is still null here, so the newest open year comes straight from the
			// database, or the start year when none is open; "-1" covers a null result.
			String s = getBearbeitungsjahre();
			if (s == null) {
				s = "-1";
			}
		    JPanel panel = super.createTable(list, conn, this);

			logger.finer("Validate: " + datum.validYear);
			datum.validYear = new String(s);
			datum.setNewValidYear(s);

		    // Spell checking is attached only to the free-text column.
		    if (Main.spellChecking > 0) {
			    SpellChecker.registerDictionaries(Main.getUrl(), Main.getSpell());
		    	SpellChecker.register(textfield.getEingabe());
		    }

		    return panel;
		} else {
			return null;
		}
	}


	/* (non-Javadoc)
	 * @see com.rentelin.de.db.JDBFenster#addButtonAction(int)
	 */
	@Override
	public void addButtonAction(int id) {
		
	}


	/* (non-Javadoc)
	 * @see com.rentelin.de.db.JDBFenster#neuerDatensatz()
	 */
	@Override
	public void neuerDatensatz() {
		// The selectors are locked first, so the year check is active when today's date, in the
		// default locale's medium style, is put into the field.
		setEditMode(DbMode.EDIT);
    	GregorianCalendar cal = new GregorianCalendar();
    	DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
    	datum.set(df.format(cal.getTime()));
	}


	/* (non-Javadoc)
	 * @see com.rentelin.de.db.JDBFenster#drucken(int)
	 */
	@Override
	public void drucken(int id) {
		// The report always covers the current person and year selection; the row id is not used.
		print_wk(getWKPersonID(), getIDBearbeitungsjahr());
	}


	/* (non-Javadoc)
	 * @see com.rentelin.de.db.JDBFenster#showAP(int)
	 */
	@Override
	public void showAP(int id) {
		
	}


	/* (non-Javadoc)
	 * @see com.rentelin.de.db.JDBFenster#preInsert()
	 */
	@Override
	public boolean preInsert() {
		return true;
	}


	/* (non-Javadoc)
	 * @see com.rentelin.de.db.JDBFenster#postInsert(int, int, int)
	 */
	@Override
	public void postInsert(int id, int subID, int thirdID) {
		// After a save the selectors are enabled again and the year check is switched off.
		setEditMode(DbMode.BROWSE);
	}


	/* (non-Javadoc)
	 * @see com.rentelin.de.db.JDBFenster#postUpdate(int, int, int)
	 */
	@Override
	public void postUpdate(int id, int subID, int thirdID) {
		setEditMode(DbMode.BROWSE);
	}


	/* (non-Javadoc)
	 * @see com.rentelin.de.db.JDBFenster#preDelete(int)
	 */
	@Override
	public boolean preDelete(int id) {
		// JOptionPane.OK_OPTION and YES_OPTION share the value 0, so only a Yes answer allows the
		// deletion.
		int i = JOptionPane.showConfirmDialog(Main.getMainFrame(), 
				"Soll dieser Buchungsvorgang wirklich gelöscht werden?", 
				"Achtung", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE );
		if (i == JOptionPane.OK_OPTION) {
			return true;
		} else {
			return false;
		}
	}


	/* (non-Javadoc)
	 * @see com.rentelin.de.db.JDBFenster#editieren(int)
	 */
	@Override
	public void editieren(int id) {
		setEditMode(DbMode.EDIT);
	}


	/* (non-Javadoc)
	 * @see com.rentelin.de.db.JDBFenster#cancel()
	 */
	@Override
	public void cancel() {
		setEditMode(DbMode.BROWSE);
	}
	
	
	
	/**
	 * When the combo exists its selected year is returned, and the query only decides whether any
	 * open year exists; before the combo exists the newest open year is used. With no open year or
	 * a failed query the start year is returned.
	 */
	private String getBearbeitungsjahre() {
		String year = new String("2007");  // Buchungsjahr für Start
		try {
			Statement st = conn.createStatement(
	    			ResultSet.TYPE_SCROLL_INSENSITIVE,  ResultSet.CONCUR_READ_ONLY);
			String sQuery = "select Buchungsjahr from Buchungsjahre where Status = ";
			sQuery += "1 ";
			sQuery += "order by Buchungsjahr DESC;";
			ResultSet r = st.executeQuery(sQuery);
			
			if (r.next()) {
				if (comboBJ != null) {
					year = comboBJ.getItemAt(comboBJ.getSelectedIndex());
				} else {
					year = r.getString("Buchungsjahr");
				}
			}

			r.close();
			st.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return year;
	}
	
	
	
	/**
	 * Builds the layout path PREFIX_REPORT + "werbungskosten" and writes to PREFIX_OUTPUT +
	 * "werbungskosten.pdf". The parameters idbj and personID are set only if the layout defines
	 * them. A connection failure or an output file that cannot be opened ends the method with only
	 * a stack trace.
	 */
	private void print_wk(int wkPersonID, int id_bj) {
		Report report = new Report();

		try {
			report.setDatabaseConnection(getConnection());
		} catch (SQLException e2) {
			e2.printStackTrace();
			return;
		}
		
		// Auswertungen können von separatem Verzeichnis geholt werden
		String filename = new String("werbungskosten");
		File f = new File(Main.PREFIX_REPORT + filename);
		
		filename += ".pdf";
		filename = Main.PREFIX_OUTPUT + filename;
		
		FileOutputStream out;
		try {
			out = new FileOutputStream(filename);
			try {
				report.read(f);
				report.parametersSetManually(true);
				Parameter idParam = report.findParameterByName("idbj");
				if (idParam != null) {
					idParam.setValue(0, id_bj);
				}
				Parameter personParam = report.findParameterByName("personID");
				if (personParam != null) {
					personParam.setValue(0, wkPersonID);
				}

				report.setLayoutEngine(new PDFLE(out));

				logger.finer("Starte PDF-Erzeugung");
				report.runReport();
				logger.finer("PDF-Erzeugung beendet");
				// Closed before archiving because the file is copied and then deleted; the second
				// close in finally does nothing on an already closed FileOutputStream.
				out.close();

				// Auswertung ans Archiv senden
				filename = archiveFile("wk_" + this.comboPerson.getSelectedItem(), id_bj, filename);

				if (Main.doDesktop) {
					File rep = new File(filename);
					Desktop.getDesktop().open(rep);
				} else {
					// The array always has three slots; without options the last argument is an
					// empty string.
					String[] command = new String[3]; // je nach Inhalt von pdfoptions
			        command[0] = Main.pdfreader;
			        if (Main.pdfoptions.length() > 0) {
				        command[1] = Main.pdfoptions;
				        command[2] = filename;
			        } else {
				        command[1] = filename;
				        command[2] = "";
			        }
			        logger.finer("Starte PDF-Leser");
			        Runtime.getRuntime().exec(command);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}			
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
	}


	
	// Übernahme Vorjahr
	private void uebernehmen() {
		// Grouping by year gives one result row for each other year that has entries for this
		// person; the summed value itself is never read. The picked year's rows are copied by
		// loadJahr.
		String sql = "select sum(a.summe), b.Buchungsjahr as jahr from Werbungskosten a ";
		sql += "left join Buchungsjahre b on a.ID_Buchungsjahr = b.ID_Buchungsjahr";
		sql += " where a.ID_WKPerson = " + getWKPersonID();
		sql += " AND a.ID_Buchungsjahr != " + getIDBearbeitungsjahr();  // Aktuelles Jahr nicht
		sql += " group by a.ID_WKPerson, b.ID_Buchungsjahr;";

		ArrayList<String> jahre = new ArrayList<String>();
		try {
			Statement st = conn.createStatement(
	   				 ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			ResultSet r = st.executeQuery(sql);
			
			while(r.next()) {
				jahre.add(r.getString("jahr"));
			}
			
			r.close();
			st.close();
			
			// With no other year holding data, a warning is shown and nothing is copied.
			if (jahre.isEmpty()) {
				JOptionPane.showConfirmDialog(Main.getMainFrame(), 
						"Keine Vorjahreswerte vorhanden!", "Achtung", 
						JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE );
				return;
			}
			int i = 0;
			String[] values = new String[jahre.size()];
			for (String jahr : jahre) {
				values[i++] = jahr;
			}
			String selected = (String) JOptionPane.showInputDialog(Main.getMainFrame(), 
					"Wählen Sie das zu kopierende Jahr aus:", "Jahr auswählen", 
					JOptionPane.QUESTION_MESSAGE, null, values, values[0]);
			// A null result means the dialog was cancelled.
			if (selected == null || selected.isEmpty()) {
				return;
			}
			int id_jahr = getIDBearbeitungsjahr(selected);
			
			if (id_jahr > 0) {
				loadJahr(id_jahr);
			}
		} catch (SQLException e1) {
			logger.severe(sql);
			e1.printStackTrace();
		}
	}
	
	

	/**
	 * Builds one insert statement for each source row of the given year and runs it. Afterwards
	 * the table is refreshed, also when an SQL error ended the copying.
	 */
	private void loadJahr(int id_jahr) {
		String sQuery = "select max(ID_Werbungskosten) as maxID from Werbungskosten";
		sQuery += " where ID_WKPerson = " + getWKPersonID();
		sQuery += " AND ID_Buchungsjahr = " + getIDBearbeitungsjahr();
		
		String sql = "select * from Werbungskosten ";
		sql += " where ID_WKPerson = " + getWKPersonID();
		sql += " AND ID_Buchungsjahr = " + id_jahr;
		sql += " order by ID_Werbungskosten;";
		ArrayList<String> felder = new ArrayList<String>();
		felder.add("ID_WKPerson");
		felder.add("ID_Buchungsjahr");
		felder.add("ID_Werbungskosten");
		felder.add("Anzahl");
		felder.add("betrag");
		felder.add("summe");
		felder.add("Text");
		
		try {
			// Stays 0 when the target year has no rows for this person, because max over no rows
			// is SQL NULL and getInt reads NULL as 0.
			int max = 0;
			// Suche der max ID
			Statement st = conn.createStatement(
	   				 ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			ResultSet r = st.executeQuery(sQuery);
			if (r.next()) {
				max = r.getInt("maxID");
			}
			r.close();
			
			// The same Statement runs the second query; its first ResultSet was closed above.
			r = st.executeQuery(sql);
			String s = "insert into Werbungskosten (";
			String v = " values(";
			while(r.next()) {
				// Column order is fixed by felder, and Text comes last, so it is the only column
				// written without a trailing comma. For example: insert into Werbungskosten
				// (ID_WKPerson, ID_Buchungsjahr, ID_Werbungskosten, Anzahl, betrag, summe, Text)
				// values(3, 7, 12, 2.0, 12.5, 25.0, 'Fahrt'); datum is not in felder and is not
				// copied.
				String cols = s;
				String vals = v;
				for (String column : felder) {
					// Text als String (Text)
					if (column.equals("Text")) {
						String text = r.getString(column);
						if (text != null) {
							// Quotes are doubled because the text goes inside a quoted SQL
							// literal, so it's becomes 'it''s'.
							text = text.replace("'", "''");
						}
						cols += column;
						vals += text == null ? "null" : "'" + text + "'";
					} 
					// ID setzen
					else if (column.equals("ID_Werbungskosten")) {
						// New IDs are the source IDs shifted by the current year's highest ID, e.g.
						// source rows 3 and 5 with max 5 become 8 and 10.
						int pos = r.getInt(column);
						pos += max;
						cols += column + ", ";
						vals += pos + ", ";
					} 
					// ID_Bearbeitingsjahr
					else if (column.equals("ID_Buchungsjahr")) {
						cols += column + ", ";
						// Copies are placed in the currently selected year, not in the source
						// year.
						vals += getIDBearbeitungsjahr() + ", ";
					} else {  // die restlichen Spalten
						cols += column + ", ";
						// Other values are written unquoted in their string form, so an SQL NULL
						// read by getString becomes the literal null.
						vals += r.getString(column) + ", ";
					}
				}
				cols += ") ";
				cols += vals + ");";
				
				Statement statem = conn.createStatement(
	    				 ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
				statem.execute(cols);
				statem.close();
			}
			r.close();
			st.close();
		} catch (SQLException e1) {
			logger.severe(sql);
			e1.printStackTrace();
		}
		refresh();
	}
	
	

	/**
	 * Remembers both selected texts, reloads the lists and reselects the entries equal to them;
	 * when an old text is gone the index stays -1 and no entry is selected. Adding to an emptied
	 * combo selects its first entry, which fires the SELECTED listener with that entry.
	 */
	@Override
	public void refreshCombo() {
		String bj = comboBJ.getItemAt(comboBJ.getSelectedIndex());
		String wt = comboPerson.getItemAt(comboPerson.getSelectedIndex());

		super.refreshCombo();
		
		comboBJ.removeAllItems();
		comboPerson.removeAllItems();

		int idx = -1;
		String[] values = fillValues();
		for (int i = 0; i < values.length; i++) {
			if (bj != null && bj.equals(values[i])) {
				idx = i;
			}
			comboBJ.addItem(values[i]);
		}
		comboBJ.setSelectedIndex(idx);
		
		idx = -1;
		values = fillPersonen();
		for (int i = 0; i < values.length; i++) {
			if (wt != null && wt.equals(values[i])) {
				idx = i;
			}
			comboPerson.addItem(values[i]);
		}
		comboPerson.setSelectedIndex(idx);
	}


	
	/**
	 * Kopiert die erzeugte Auswertung in das Archivverzeichnis des Buchungsjahres
	 * (Unterverzeichnis Auswertungen) und erzeugt daraus ein PDF/A.
	 * 
	 * @param reportName Präfix des Archiv-Dateinamens
	 * @param id_bj ID des Buchungsjahres
	 * @param filename Pfad der erzeugten PDF-Datei
	 */
	private String archiveFile(String reportName, int id_bj, String filename) {
		// On Windows without pro, or when no archive folder is configured for the year, the
		// original path is returned unchanged. Otherwise the target is the folder plus
		// Auswertungen, then reportName and the year text: reportName wk_P and year 2009 give
		// .../Auswertungen/wk_P2009.pdf.
		char trenner = '/';

		if (Main.bWindows) {
			trenner = '\\';
			
		   	// Wenn nicht pro-Type, hier return
	    	if (!Main.pro) {
	    		return filename;
	    	}
		}
		
		String archiveFile = new String("");
		archiveFile += Main.getFAArchivName(id_bj);
		
		if (archiveFile.isEmpty()) {
			return filename;
		}
		
		// The separator is appended only when the configured folder does not already end with it.
		if(archiveFile.charAt(archiveFile.length() - 1) != trenner) {
			archiveFile += trenner;
		}

		archiveFile += "Auswertungen" + trenner;
		String zusatz = new String(reportName);
		zusatz += this.getBJ();
		archiveFile += zusatz;
		archiveFile += ".pdf"; 

		Path sourcePath = Paths.get(filename);
		Path targetPath = Paths.get(archiveFile);

		boolean bError = true;
		try {
			logger.fine("Kopiere: " + filename + " nach " + archiveFile);
			Files.copy(sourcePath, targetPath, StandardCopyOption.REPLACE_EXISTING);
			// The source is deleted only after a successful copy; if the delete fails, bError
			// stays true and the original path is returned although the copy exists.
			Files.delete(sourcePath);
			bError = false;
		} catch (IOException e) {
			e.printStackTrace();
			logger.severe("Archivierung fehlgeschlagen! Quelle: " + filename);
			logger.severe("                               Ziel: " + archiveFile);
		}
		if (!bError) {
			Main.genpdfA(archiveFile);
		}
		// As in the other windows, the caller opens the archived file, or the original one when
		// archiving failed.
		return bError ? filename : archiveFile;
	}	
}
