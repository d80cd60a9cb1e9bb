package com.rentelin.de.faktura;

import com.inet.jortho.SpellChecker;
import com.rentelin.de.db.DBDate;
import com.rentelin.de.db.DBFloat;
import com.rentelin.de.db.DBPdf;
import com.rentelin.de.db.DbMode;
import com.rentelin.de.db.IfLoadAction;
import com.rentelin.de.db.JDBButton;
import com.rentelin.de.db.JDBFeld;
import com.rentelin.de.db.JDBFenster;
import com.rentelin.de.faktura.stamm.JStammdaten;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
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
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import jimm.datavision.FieldWalker;
import jimm.datavision.Parameter;
import jimm.datavision.Report;
import jimm.datavision.field.Field;
import jimm.datavision.layout.pdf.PDFLE;

/**
 * <!-- Tab AnBu -->
 */
public class JAnBu extends JDBFenster {

	private static final long serialVersionUID = 4590386152471465662L;
	
	JDBFeld bj = null;
	JDBFeld datum = null;
	private JDBFeld mwst = null;
	private JDBFeld netto = null;
	private JDBFeld brutto = null;
	private JDBFeld mwstID = null;
	
	private JDBFeld pdfFeld = null;
	
	Connection conn;
	
	private DbMode dbMode;
	
	private JComboBox<String> combo; // Buchungsjahr
	
	private static final Logger logger = Logger.getLogger( JAnBu.class.getName() );
	
	private JDBButton butShowPdf = null;
	
	/** 
	 * Konstruktor mit Anzeige einer Tabelle
	 * @param ID_Mandant - interne ID des gewählten Mandanten 
	 */
	JAnBu(String ID_Mandant) {
		super(ID_Mandant, "AnBu"); // Tabellenname
		
		/** 
		 * Aktionen bei Auswahl einer Combo-Box
		 */
		ActionListener al = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String s = (String)combo.getSelectedItem();
				
				// An empty entry comes from fillValues when no year has status 1.
				if ( s == null || s.length() <= 0 ) {
					return;
				}
				
				setBearbeitungsjahr(s);
				refresh();
			}
		};
		
		JPanel table = createTable();
		
		if ( table != null ) {
			add(table);
			
			String[] values = fillValues();
			
			// Combobox-Feld
			combo = new JComboBox<String>(values);
			combo.addActionListener(al);
			
			// Die combo über die Untaben der Tab-Leiste 
			super.setZusObjektCombo(combo);
			
			JLabel lab = new JLabel("Buchungsjahr:");
			
			table.add(lab);
			table.add(combo);

			int x = OFFSET_X;
			
			lab.setBounds(x, 10, 90, Main.HOEHE);
			x += 95;
			combo.setBounds(x, 10, 70, Main.HOEHE);

			String d = getBearbeitungsjahr();
			
			if ( d != null ) {
				for ( int i = 0; i < values.length; i++ ) {
					if ( d.equals( values[i] ) ) {
						combo.setSelectedIndex(i);
						break;
					}
				}
			}

			// Der Button zum Anpassen der Buchungsjahre

			x += 100;
			
			JDBButton butBJ = new JDBButton("Buchungsjahre bearbeiten", 
					DbMode.BROWSE,
					Main.getImageIcon("images/buchungsjahr_klein.png"), JDBButton.ButtonKind.Bottom);		
			table.add(butBJ);
			butBJ.setBounds(x, 10, Main.buttonWidth + 20, 30);
			
			butBJ.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					IfWindowClosed ifWinClosed = new IfWindowClosed() {
						@Override
						public void windowClosed(int id) {
							refreshCombo();
						}
					};
					
					JStammdaten.showWindow(JStammdaten.MenuAuswahl.Buchungsjahr, ifWinClosed);
				}
			});
			
			///
			// Position des 'pdf-Buttons' an die Auflösung anpassen:
			
			// Position Y des Buttons
			int y = TABLE_HEIGHT + OFFSET_Y + 40;
			
			// Breite des Item
			int w = Main.buttonWidth;
			
			// In the new GUI the PDF button sits to the right of the table as a 60-pixel square
			// without text. In the old GUI it sits below the table.
			if ( Main.neueGUI == Main.GUI.Neu ) {
				if ( Main.aufloesung != Main.Aufloesung.FullHD ) {
					x = TABLE_WIDTH + 60;
				} else {
					x = TABLE_WIDTH + 40;
				}
				
				y = OFFSET_Y + 10;
				w  = 60;
			}
			
			///
			// Der Button zum Anzeigen der Beleg-Pdfs

			ImageIcon image;			

			image = Main.getImageIcon("images/pdf_klein.png");
			butShowPdf = new JDBButton("Beleganzeige", DbMode.BROWSE, image, JDBButton.ButtonKind.Side);
			
			if ( Main.tooltip >= 1 ) {
				butShowPdf.setToolTipText("Hiermit können Sie sich den Pdf-Beleg anzeigen lassen.");
			}
			
			table.add(butShowPdf);
			
			if ( Main.neueGUI == Main.GUI.Neu ) {
				butShowPdf.setBounds(x, y, w, w);
				y += w + 10;
				butShowPdf.setText("");
			} else {
				x = OFFSET_X;
				butShowPdf.setBounds(x, y, w, 40);
				x += Main.buttonWidth + 1;
			}
						
			butShowPdf.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					String filename = pdfFeld.getPdf();
					
					// A PDF is only opened when the name has at least two characters.
					if ( filename.length() > 1 ) {
						Main.showPdf(filename);
					}
				}
			});
			
		}
		
		// The button starts disabled when the shown record has no PDF.
		if ( butShowPdf != null && pdfFeld.getPdf().length() < 1 ) {
			butShowPdf.setEnabled(false);
		}
	}

	/** 
	 * Baut die Tabelle der Anlagegüter auf.
	 * Dafür werden gebraucht:
	 * 		Metadaten als Liste von JDBFeld-Objekten
	 * 		Eine Verbindung zur Datenbank
	 * 		Das 'this' dieses Fensters, für die Auskunft über den Datensatz
	 * 
	 *  @return JPanel mit der Tabelle oder null, wenn keine Datenbankverbindung besteht
	 *  
	 */
	public JPanel createTable() {
		// Mit der Tabelle und einer Überschrift brauchen wir mehr Platz
		OFFSET_Y += 40;
		TABLE_HEIGHT -= 40;
			
		list = new ArrayList<JDBFeld>( 10 );	
		
		list.add( new JDBFeld( "ID_AnBu", "ID", "", 40, 
				"Dies ist die ID des Datensatzes." ) );
		
		bj = new JDBFeld( "ID_Buchungsjahr", "B-Jahr", 1, 70, 
				"Buchungsjahre", 
				"ID_Buchungsjahr", 
				"Buchungsjahr",
				" where Status = 1");
		list.add( bj );

		// The description column takes the remaining width. It is 655 by default, 405 for WSXGA
		// and 215 for WXGAHD.
		int x = 655;
		
		if ( Main.aufloesung == Main.Aufloesung.WSXGA ) {
			x -= 250;
		} else if ( Main.aufloesung == Main.Aufloesung.WXGAHD ) {
			x = 215;
		} 
		
		JDBFeld beschreibung = new JDBFeld( "Beschreibung", "Beschreibung", "", x,  
				"Geben Sie hier die Anlagenbezeichnung ein." );
		list.add( beschreibung );
		datum = new JDBFeld( "kauf", "Kaufdat.",
				new DBDate("07.01.08", false), 130, 
				"Wählen Sie das Kaufdatum aus"  );
		list.add( datum );

		//  Liste nur mit Lieferanten füllen

		String hlp = " where Art = 2"; 
		list.add( new JDBFeld( "ID_Kunde", "Lieferant", 
				1, 170, "Kunden", 
				"ID_Kunde", "Name",
				hlp + " order by Upper(Name)",
				"Wählen Sie den Lieferanten aus." ) );
		mwstID = new JDBFeld ( "ID_MwSt", "MwSt", 1, 70,
		"MwSt", "ID_MwSt", "bezeichnung",
		" where ID_LK = " + Main.LK,
		"Wählen Sie die Mehrwertsteuer aus." );
		list.add( mwstID );
		brutto = new JDBFeld("brutto", "Brutto",
				new DBFloat("1.19"),
				90,
				"Geben Sie hier den Brutto Betrag ein.");
		list.add( brutto );
		netto = new JDBFeld ( "netto", "Netto", 
				new DBFloat("0.0"), 90,
				"Geben Sie hier den Netto-Betrag ein." );
		list.add( netto );
		// In list, positions 6 and 7 hold brutto and netto. Adding fields before them moves those
		// positions.
		netto.divident = 6;
		netto.divisor = mwstID;
		
		defaultList = new ArrayList<JDBFeld>( 10 );
		
		// mwst goes into defaultList rather than list, so it is not a table column.
		mwst = new JDBFeld( "mwst", 0, "Mehrwertsteuerbetrag" );
		defaultList.add( mwst );

		mwst.minuend = 6;
		mwst.subtrahend = 7;
		
		list.add( new JDBFeld( "Afa_dauer", "Afa-J", 0, 50, 
				"Geben Sie hier die Anzahl der Abschreibungsjahre ein." ) );
		
		IfLoadAction ifLoadAction = new IfLoadAction() {
			public void actionAfterSelection( String filename ) {
				if ( isInsertMode() ) {
					System.out.println("pdf laden: " +  filename );
				};
			}
		};
		
		int offset=0;
		
		// In the new GUI the PDF column is 50 pixels wider for WSXGA and 100 pixels wider
		// otherwise.
		if ( Main.neueGUI == Main.GUI.Neu ) {
			if ( Main.aufloesung == Main.Aufloesung.WSXGA ) {
				offset = 50; 
			} else {
				offset = 100;
			}
		}
		
		// The file chooser callback only logs the chosen file, and only in insert mode.
		pdfFeld =  new JDBFeld("pdfname", "PDF-Datei", 
				new DBPdf("pdf PDF"), 200 + offset, 
				"Wählen Sie die zugehörige pdf-Datei aus.",
				ifLoadAction);
		list.add(pdfFeld);
		
		conn = getConnection();
		
		if ( conn != null ) {			
			JPanel p = super.createTable(list, conn, this);
			
			if ( Main.spellChecking > 0 ) {
				SpellChecker.registerDictionaries( Main.getUrl(), Main.getSpell() );	
				SpellChecker.register( beschreibung.getEingabe() );
			}
			
			return p;
		}
		
		return null;
	} // end of createTable()
	
	/**
	 * Liefert die ID zu einem Buchungsjahr.
	 *  
	 * @param s Buchungsjahr als String
	 * @return ID des Buchungsjahres
	 */
	private int getBearbeitungsjahrID(String s) {
		// This stays 0 when the year is not found or the query fails.
		int id = 0;
		String sQuery = new String();
		
		try ( Statement st = conn.createStatement(
					ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY) ) {

			sQuery = "select ID_Buchungsjahr from Buchungsjahre where Buchungsjahr = '";
			sQuery += s + "';";

			ResultSet r = st.executeQuery(sQuery);
			
			if ( r.next() ) {
				id = r.getInt("ID_Buchungsjahr");
			} 

			r.close();
			
			logger.finer("BJ-ID: " + id);
		} catch (SQLException e) {
			logger.severe(sQuery);
			logger.severe(e.getMessage());
		}
		
		return id;
	}
	
	// Liest das heuristisch ermittelte Bearbeitungsjahr aus der Datenbank-Tabelle Buchungsjahre aus
	private String getBearbeitungsjahr() {
		// "2007" is returned when no year has status 1 or the query fails.
		String year = new String("2007");
		
		try {
			Statement st = conn.createStatement(
					ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

			String sQuery = "select Buchungsjahr from Buchungsjahre where Status = ";
			sQuery += "1 ";
			sQuery += "order by Buchungsjahr DESC;";

			ResultSet r = st.executeQuery(sQuery);

			if (r.next()) {				
				// Once the combo exists, its selection wins over the newest status-1 year from the
				// query. The query then only decides whether a selection is read at all.
				if ( combo != null ) {
					// Das ist damit wir immer die Combo-Box als 
					// das 'wahre' Bearbeitungsjahr abfragen
					year = combo.getItemAt(combo.getSelectedIndex());
				} else {
					year = r.getString("Buchungsjahr");				
				}
			}

			r.close();
			
			logger.finer("BJ: " + year);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return year;
	}

	@Override
	public void drucken(int id) {
		JDruckenDLG dlg = new JDruckenDLG(Main.getMainFrame(), 
				"Wählen Sie den zu erzeugenden Ausdruck:", JDruckenDLG.Dialogart.Afa );

		dlg.setVisible(true);
		
		// AlleKonten prints the asset register. AuswahlKonten prints the depreciation list.
		switch ( dlg.wahl ) {
		case AlleKonten:
			print_anbu();
			break;
		case AuswahlKonten:
			print_afa();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Druckt das Anlagen- und Inventarverzeichnis
	 */
	private void print_anbu() {

		Report report = new Report();

		try {
			report.setDatabaseConnection( getConnection() );
		} catch ( SQLException e ) {
			e.printStackTrace();
			return;
		}

		String filename = new String( "anbu" );

		// The report definition is read from PREFIX_REPORT + "anbu" without an extension, while
		// the output goes to PREFIX_OUTPUT + "anbu.pdf".
		File f = new File( Main.PREFIX_REPORT + filename );

		filename += ".pdf";
		filename = Main.PREFIX_OUTPUT + filename;

		FileOutputStream o = null;

		try {
			// The output file is opened before the report is read. If it cannot be opened, nothing
			// is generated.
			o = new FileOutputStream( filename );
		} catch ( FileNotFoundException e1 ) {
			e1.printStackTrace();
			return;
		}

		try {

			report.read( f );

			report.parametersSetManually( true );

			Parameter p = report.findParameterByName( "idbj" );

			// Das heuristisch ermittelte Bearbeitungsjahr			
			String d = getBearbeitungsjahr();

			// Deren ID
			int id_bj = getBearbeitungsjahrID( d );

			if ( p != null ) {
				// idbj limits the report to the selected booking year.
				p.setValue( 0, id_bj );
			}

			// Die Funktion zum Setzen der variablen Felder
			report.withFieldsDo( new FieldWalker() {
				public void step( Field f ) {
					if ( f != null ) {
						String h = f.getId().toString();

						// The report fields with ID 77 and 113 are filled at runtime with the
						// company name and tax number.
						if ( h.equals( "77" ) == true ) {
							f.setValue( Main.getFirmenbezeichnung( conn )  );
						} else if ( h.equals( "113" ) == true ) {
							f.setValue( Main.getSteuernummer( conn, true ) );
						}
					} 
				}
			} );


			report.setLayoutEngine( new PDFLE( o ) );

			logger.fine( "Starte PDF-Erzeugung" );
			report.runReport();
			o.close();
			logger.fine( "PDF-Erzeugung beendet" );

			filename = archiveFile( "anbu", id_bj, filename );

			if ( Main.doDesktop ) {
				File rep = new File( filename );
				Desktop.getDesktop().open( rep );
			} else {
				// Without reader options the third argument is an empty string, so the command
				// array always has three entries.
				String[] command = new String[3];

				command[0] = Main.pdfreader;

				if ( Main.pdfoptions.length() > 0 ) {
					command[1] = Main.pdfoptions;
					command[2] = filename;
				} else {
					command[1] = filename;
					command[2] = "";
				}

				logger.fine( "Starte PDF-Leser" );
				Runtime.getRuntime().exec( command );
			}
		} catch ( Exception e ) {
			e.printStackTrace();
		} finally {
			try {
				o.close();
			} catch ( IOException e ) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Druckt den Bericht für die Anlageverzeichnisse
	 */
	private void print_afa() {

		// Das heuristisch ermittelte Bearbeitungsjahr			
		String d = getBearbeitungsjahr();

		// Deren ID
		int id_bj = getBearbeitungsjahrID( d );

		// Erst einmal den Inhalt der AfaListe-Tabelle löschen

		runSQL( conn, "delete from AfaListe" );

		///
		// Eine Hilfs-Klasse um die AfA-Liste zu erzeugen

		class AfaListValue {

			String Anlagegut;
			String date;	// das Kauf-Datum 

			double Afa1;
			String BJ1;
			double Afa2;
			String BJ2;
			double Afa3;
			String BJ3;
			double Afa4;
			String BJ4;
			double Afa5;
			String BJ5;

			int id;

			AfaListValue( int id, String Anlagegut, String date ) {
				this.Anlagegut = Anlagegut;
				this.date = date;
				this.id = id;
			}

			public int getID() {
				return id;
			}

			// Füge die Abschreibung hinzu
			//		idx:	Index der Abschreibung, 0..4
			//		Afa:	Betrag der Abschreibung
			//		bj:		Buchungsjahr in dem die Abschreibung vorgenommen wird

			public void add( int idx, double Afa, String bj ) {
				switch ( idx ) {
				// Index 0 presets the four following year labels (for example "2023" gives "2024"
				// to "2027") and sets their amounts to 0. Any amounts for indices 1 to 4 added
				// before it are cleared, so they only survive if they come after index 0.
				case 0:
					Afa1 = Afa;
					BJ1 = bj;

					int buchungsjahr = (int)JDBFeld.getLong( bj );

					Afa2 = 0.0;
					Afa3 = 0.0;
					Afa4 = 0.0;
					Afa5 = 0.0;

					BJ2 = new String( "" + ++buchungsjahr );
					BJ3 = new String( "" + ++buchungsjahr );
					BJ4 = new String( "" + ++buchungsjahr );
					BJ5 = new String( "" + ++buchungsjahr );
					break;
				case 1:
					Afa2 = Afa;
					BJ2 = bj;
					break;
				case 2:
					Afa3 = Afa;
					BJ3 = bj;
					break;
				case 3:
					Afa4 = Afa;
					BJ4 = bj;
					break;
				case 4:
					Afa5 = Afa;
					BJ5 = bj;
					break;
				default:
					break;
				}
			}

			public String getSQL() {
				String sQuery = "insert into AfaListe (Anlagegut,  kauf, ";
				sQuery = new String( "insert into AfaListe (Anlagegut,  kauf, " );
				sQuery = sQuery + "Afa1, BJ1," + 
						"Afa2, BJ2," + 
						"Afa3, BJ3," + 
						"Afa4, BJ4," + 
						"Afa5, BJ5";
				sQuery = sQuery + ") values (" + "'";
				sQuery = sQuery + quoteSQL( Anlagegut ) + "', '";
				sQuery = sQuery + date + "' ," ;
				sQuery = sQuery + Afa1 + ", '" + BJ1 + "', ";
				sQuery = sQuery + Afa2 + ", '" + BJ2 + "', ";
				sQuery = sQuery + Afa3 + ", '" + BJ3 + "', ";
				sQuery = sQuery + Afa4 + ", '" + BJ4 + "', ";
				sQuery = sQuery + Afa5 + ", '" + BJ5 + "');";

				return sQuery;
			}

		}; // end-of class AfaListValue

		// This stays null when the query returns no rows. Then nothing is inserted and the report
		// prints an empty AfaListe.
		AfaListValue afaListValue = null;

		/////
		// Bearbeitung ab hier:

		String sQuery = new String();

		try {
			Statement st = conn.createStatement(
					ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

			sQuery = "select a.ID_AnBu as id_anbu, a.ID_Buchungsjahr as a_id_bj, a.netto_afa as netto_afa,";
			sQuery += " b.kauf as kauf, b.Beschreibung as beschr, c.Buchungsjahr as c_bj";
			sQuery += " from Abschr a, AnBu b, Buchungsjahre c ";
			sQuery += " where a.ID_AnBu = b.ID_AnBu AND a.ID_Buchungsjahr = c.ID_Buchungsjahr";
			sQuery += " AND a.ID_Buchungsjahr >= " + id_bj;
			sQuery += " order by a.ID_AnBu, a.ID_Buchungsjahr;";

			ResultSet r = st.executeQuery(sQuery);			

			// Rows are ordered by ID_AnBu, then by year, so index 0 comes first. A new ID writes the
			// finished asset before a new one is started.
			while ( r.next() ) {
				if ( afaListValue == null ) {
					afaListValue = new AfaListValue( r.getInt( "id_anbu" ),	
							r.getString( "beschr" ),
							r.getString( "kauf" ) );
				} else if ( afaListValue.getID() != r.getInt( "id_anbu" ) ) {
					runSQL( conn, afaListValue.getSQL() );

					afaListValue = new AfaListValue( r.getInt( "id_anbu" ),	
							r.getString( "beschr" ),
							r.getString( "kauf" ) );
				}

				// The slot is the year ID minus the selected year's ID. This relies on consecutive
				// IDs. Only 0 to 4 are stored, and rows for later years are dropped by the default
				// case.
				int idx = r.getInt( "a_id_bj" ) - id_bj;

				afaListValue.add( idx, 
						r.getDouble( "netto_afa" ),	
						r.getString( "c_bj" ) );
			}

			// Als letztes der Eintrag fehlend
			if ( afaListValue != null ) {
				runSQL( conn, afaListValue.getSQL() );
			}

			r.close();

		} catch ( SQLException e ) {
			logger.severe( "SQL-Fehler: " + sQuery );
			e.printStackTrace();
		}

		// So, nun ist die Tabelle gefüllt. Jetzt zum Druck

		Report report = new Report();

		try {
			report.setDatabaseConnection( getConnection() );
		} catch ( SQLException e ) {
			e.printStackTrace();
			return;
		}

		String filename = new String( "afaliste" );

		File f = new File( Main.PREFIX_REPORT + filename );

		filename += ".pdf";
		filename = Main.PREFIX_OUTPUT + filename;

		FileOutputStream o = null;

		try {
			o = new FileOutputStream( filename );
		} catch ( FileNotFoundException e1 ) {
			e1.printStackTrace();
			return;
		}

		try {

			report.read( f );

			report.parametersSetManually( true );

			Parameter p = report.findParameterByName( "idbj" );

			if ( p != null ) {
				p.setValue( 0, id_bj );
			}

			// Die Funktion zum Setzen der variablen Felder
			report.withFieldsDo( new FieldWalker() {
				public void step( Field f ) {
					if ( f != null ) {
						String h = f.getId().toString();

						if ( h.equals( "77" ) == true ) {
							f.setValue( Main.getFirmenbezeichnung( conn )  );
						} else if ( h.equals( "113" ) == true ) {
							f.setValue( Main.getSteuernummer( conn, true ) );
						}
					} 
				}
			} );


			report.setLayoutEngine( new PDFLE( o ) );

			logger.fine( "Starte PDF-Erzeugung" );
			report.runReport();
			o.close();
			logger.fine( "PDF-Erzeugung beendet" );

			filename = archiveFile( "afaliste", id_bj, filename );

			if ( Main.doDesktop ) {
				File rep = new File( filename );
				Desktop.getDesktop().open( rep );
			} else {
				String[] command = new String[3];

				command[0] = Main.pdfreader;

				if ( Main.pdfoptions.length() > 0 ) {
					command[1] = Main.pdfoptions;
					command[2] = filename;
				} else {
					command[1] = filename;
					command[2] = "";
				}

				logger.fine( "Starte PDF-Leser" );
				Runtime.getRuntime().exec( command );
			}
		} catch ( Exception e ) {
			e.printStackTrace();
		} finally {
			try {
				o.close();
			} catch ( IOException e ) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Kopiert die erzeugte pdf-Datei in das Archiv-Verzeichnis des Buchungsjahres
	 * (Unterverzeichnis 'Auswertungen').
	 * 
	 * Der Name wird außerdem um das Bearbeitungsjahr erweitert.
	 * 
	 * @param reportName ist der Name des Reports (intern referenziert)
	 * @param id_bj ist die ID des Bearbeitungsjahres
	 * @param filename ist der Name der pdf-Datei
	 * @return Name der zu verwendenden Datei (archiviert oder unverändert)
	 */
	private String archiveFile( String reportName, int id_bj, String filename ) {
		String ret = filename;

		// Unter Linux und Mac ist '/' der Trenner für Pfade,
		// unter Windows '\'

		char trenner = '/';

		// On Windows, files are archived only in the pro version. Otherwise the output file is
		// returned unchanged.
		if ( Main.bWindows == true ) {
			trenner = '\\';

			// Unter Windows wird nur in der PRO-Version archiviert
			if ( Main.pro == false ) {
				return ret;
			}
		}

		// The target is <archive>/Auswertungen/<reportName><year>.pdf, for example anbu2023.pdf.
		// The year comes from getBearbeitungsjahr, not from id_bj.
		String archiveFile = new String( "" );

		// Erzeuge den Pfad des Archivverzeichnises

		archiveFile += Main.getFAArchivName(id_bj);			

		// With no archive folder for the year, the output file stays where it is.
		if ( archiveFile.isEmpty() == true ) {
			return ret;
		}

		// A trailing separator is added only if it is missing, so the path never gets a double
		// separator.
		if ( archiveFile.charAt( archiveFile.length() - 1 ) != trenner ) {
			archiveFile += trenner;
		}

		archiveFile += "Auswertungen" + trenner;

		String zusatz = new String( reportName );

		// den Dateinamen um das Bearbeitungsjahr erweitern

		zusatz += getBearbeitungsjahr();

		archiveFile += zusatz;
		archiveFile += ".pdf";

		// So, nun sollte der Pfad und Name vorliegen

		logger.fine( "Kopiere: " + filename + " nach " + archiveFile );

		boolean bError = true;

		try {
			// Quelle
			Path sourcePath      = Paths.get(filename);

			// Ziel
			Path targetPath = Paths.get(archiveFile);

			// Überschreibe das Ziel (falls existiert) und lösche danach die Quelle
			Files.copy( sourcePath, targetPath, StandardCopyOption.REPLACE_EXISTING );
			// The source is deleted only after the copy succeeded. On an IOException both files
			// keep their current state.
			Files.delete( sourcePath );

			bError = false;
		} catch (IOException e) {
			e.printStackTrace();			
			logger.severe( "Archivierung fehlgeschlagen! Quelle: " + filename );
			logger.severe( "                               Ziel: " + archiveFile );
		}

		// The PDF/A conversion runs only on a successful copy.
		if ( bError == false ) {
			// nun noch die Datei in ein PDF/A umwandeln:
			Main.genpdfA(archiveFile);
		}

		return bError ? ret : archiveFile;
	} // end-of archiveFile

	/**
	 *  Aktualisiert die Combo-Box der Buchungsjahre und setzt das 
	 *  aktuelle Bearbeitungsjahr erneut.
	 */
	public void refreshCombo() {
		// The year is read before the combo is refilled. getBearbeitungsjahr takes the combo's
		// selection, which is lost at removeAllItems.
		String d = getBearbeitungsjahr();

		super.refreshCombo();

		int id_bj = getBearbeitungsjahrID(d);

		if ( datum != null && datum.validYear != null ) {
			if ( datum.validYear.equals(d) == false ) {
				bj.setNewValidYear(d);
				refresh();
			}

			bj.set( "" + id_bj );
		}

		combo.removeAllItems();

		String[] values = fillValues();
		int idx = -1;

		for (int i = 0; i < values.length; i++) {
			if (d.equals(values[i])) {
				idx = i;
			}

			combo.addItem(values[i]);
		}

		// If the previous year is no longer listed, nothing is selected, but setBearbeitungsjahr
		// below still applies that year.
		if (idx >= 0) {
			combo.setSelectedIndex(idx);
		}

		setBearbeitungsjahr(d);
	}

	/**
	 * Liest zuerst die Anzahl der Elemente aus der DB-Tabelle Buchungsjahre aus,
	 * legt dann das Feld mit dieser Anzahl an.
	 * 
	 * Danach werden die einzelnen Elemente der Tabelle ausgelesen.
	 * 
	 * @return Liste der Bearbeitungsjahre mit Status 1
	 */
	private String[] fillValues() {
		String[] values = null;

		try {
			Statement st = conn.createStatement(
					ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			String sQuery = "select count(ID_Buchungsjahr) as anzahl from Buchungsjahre ";
			sQuery += "where Status = 1;";
			ResultSet r = st.executeQuery(sQuery);

			int anz = 0;

			if (r.next()) {
				anz = r.getInt("anzahl");
			}

			r.close();
			st.close();

			// jetzt richtig
			st = conn.createStatement(
					ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			sQuery = "select Buchungsjahr from Buchungsjahre ";
			sQuery += "where Status = 1 ";
			sQuery += "order by Buchungsjahr DESC;";

			// With no status-1 year, one empty entry is returned, so the combo is never built from
			// an empty array. The combo listener ignores that empty entry.
			if ( anz == 0 ) {
				values = new String[1];
				values[0] = new String ( "" ); 
			} else {
				values = new String[ anz ];
				lookupList = new ArrayList<>( anz ); 
			}

			ResultSet rs = st.executeQuery(sQuery);

			if (rs.next()) {
				// The loop is bounded by the earlier count, so extra rows that appear between the
				// two queries cannot overrun the array.
				for (int i = 0; i < anz; i++) {
					values[i] = new String(rs.getString("Buchungsjahr"));

					if (rs.next() == false) {
						break;
					}
				}
			}

			rs.close();
			st.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return values;
	}

	/**
	 * Ändert das aktuelle Bearbeitungsjahr.
	 * 
	 * @param s Buchungsjahr als String
	 */
	private void setBearbeitungsjahr(String s) {
		// An unknown year gives ID 0, which is then set into the year field.
		int id_bj = getBearbeitungsjahrID(s);

		bj.set( "" + id_bj );
		datum.setNewValidYear(s);
		
		logger.info("setBearbeitungsjahr: " + s);
	}

	/**
	 * Bei neuem Datensatz wird das Bearbeitungsjahr eingetragen
	 */
	public void neuerDatensatz() {
		// A new record gets the year selected in the combo, today's date and the preset VAT rate.
		String s = (String)combo.getSelectedItem();

		if ( s != null && s.length() > 0 ) {
			logger.finest("neuer DS: Setze " + s );
			bj.getEingabe().setComboText( s );
		}

		// The date uses the default locale's medium format, the same text form the date field
		// receives from a user.
		GregorianCalendar cal = new GregorianCalendar();
		DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
		datum.set( df.format( cal.getTime()) );

		mwstID.getEingabe().setComboText(Main.vorbelegung_mwst);
	}
	
	public void addButtonAction(int id) {

	}

	/**
	 * Nach einem Insert sollte man den Daten mit den Abschreibungen füllen
	 */
	public void postInsert( int id, int subID, int thirdID ) {
		// After an insert, the depreciation rows and the account booking are created for the new
		// asset.
		buche_afa( id, true );
	}

	/** 
	 * Verteilt die Afa auf die Abschreibungsjahre und trägt das Anlagegut
	 * als Buchung auf dem Konto für Anlagevermögen ein.
	 * 			
	 * @param id ist die ID des Anlagegutes
	 * @param neu true nach einem Insert, false nach einem Update
	 */
	private void buche_afa( int id, boolean neu ) {
		// Das Buchungsjahr

		int buchungsjahr = -1;

		if ( neu == false ) {
			// Löschen der Abschreibungen aus dem Abschr-Abschnitt
			runSQL( conn, new String( "delete from Abschr where ID_AnBu = "
					+ id ) );
		}

		try {
			Statement st = conn.createStatement(
					ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			
			ResultSet rs = null;

			int bj = -1;
			rs = st.executeQuery( new String( "select ID_Buchungsjahr, kauf, Afa_dauer, netto from AnBu where ID_AnBu = "
					+ id ) ); 
			if ( rs.next() ) {
				bj = rs.getInt( "ID_Buchungsjahr" );
				buchungsjahr = bj;
				String datum = rs.getString( "kauf" );
				int afa = rs.getInt( "Afa_dauer" );
				double netto = rs.getDouble( "netto" );
				
				boolean doNotSplit = false;				
				
				// This is only a warning. A multi-year period under 800 is still spread over the
				// years. Only afa == 1 below 800 sets doNotSplit, which books the full amount in
				// the purchase year even for a second-half purchase.
				if ( afa > 1 && netto < 800 ) {
					String message = "Seit 2018 ist die Grenze für die Sofortabschreibung geringwertiger\n"  +
							"Wirtschaftsgüter (GWG) ";
					message += "von € 410,-- auf € 800,-- erhöht worden.\n\n";
					message += "Sie haben eine Afa-Dauer von " + afa + " Jahren eingegeben, sollten aber 1 Jahr verwenden.";
					
					JOptionPane.showMessageDialog(this, message, "Achtung", JOptionPane.WARNING_MESSAGE);
				} else if ( afa == 1 && netto < 800 ) {
					doNotSplit = true;
				}

				// Liegt das Kaufdatum im zweiten Halbjahr, wird im ersten Jahr nur die
				// halbe jährliche Abschreibung angesetzt und die andere Hälfte im
				// letzten Jahr nachgeholt.
				// 
				// Bei 1 Jahr Afa und einem Nettobetrag unter 800 wird immer der gesamte
				// Betrag sofort abgeschrieben.

				boolean zweitesHalbjahr = false;
				// Characters 5 and 6 of the stored purchase date are taken as the month, so kauf
				// is read as "yyyy-MM-dd". For example "2023-09-15" gives 9 and counts as the
				// second half of the year.
				int monat = (int)JDBFeld.getLong( datum.substring( 5, 7 ) );

				double abschr1 = netto / (double)afa;

				// Die halbe jährliche Abschreibung für das erste und das letzte Jahr
				double abschr2 = 0.0; 

				// Worked example for netto 1000, Afa_dauer 4 and a purchase in September: abschr1
				// = 250 and abschr2 = 125. The purchase year gets 125, the next four years get
				// 250, 250, 250 and 125, which adds up to 1000 over five years. With a purchase in
				// the first half, four rows of 250 start in the purchase year.
				if ( monat > 6 && doNotSplit == false ) {
					zweitesHalbjahr = true;

					abschr2 = (double)abschr1 / 2.0;

					if ( checkBJ( bj ) == true ) {
						String sQuery = new String("insert into Abschr values(");
						sQuery += id;
						sQuery += ", " + bj;
						sQuery += ", " + abschr2;
						sQuery += ");";

						runSQL(conn, sQuery);
					}

					// Following years are reached by adding 1 to the ID, so the years of an asset
					// must have consecutive IDs. checkBJ creates any missing ID.
					bj++;
				}

				for ( ; afa > 0; afa-- ) {
					if ( checkBJ( bj ) == true ) {
						String sQuery = new String("insert into Abschr values(");
						sQuery += id;
						sQuery += ", " + bj;

						// Only the last loop pass takes the half amount, and only when the first
						// year was halved.
						if ( afa == 1 && zweitesHalbjahr ) {
							sQuery += ", " + abschr2;								
						} else {
							sQuery += ", " + abschr1;
						}

						sQuery += ");";

						runSQL(conn, sQuery);
					}

					bj++;
				}
			}
			
			rs.close();								
		} catch ( SQLException e ) {
			e.printStackTrace();
		}

		// At this point the Abschr rows are already written. Only the account booking is skipped
		// when the asset was not found.
		if ( buchungsjahr == -1 ) {
			// Das Buchungsjahr kam nicht aus der Abfrage? Dann gibt's hier gleich einen Abbruch
			return;
		}

		// Das Konto für 'Anlagevermögen'

		int idKonto = -1;			
		String sQuery = new String("");

		try {
			Statement st = conn.createStatement(
					ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

			ResultSet rs = null;

			sQuery += "select a.ID_Konto as konto, b.ID_Kontoart from Konten a, Kontoarten b where a.ID_Kontoart = ";
			sQuery += "b.ID_Kontoart and b.bezeichnung = 'Anlagevermögen';";
			rs = st.executeQuery(sQuery);

			if (rs.next()) {
				idKonto= rs.getInt("konto");
			} 

			rs.close();
		} catch (SQLException e) {
			logger.severe( "SQL-Abfrage fehlgeschlagen: " + sQuery );
			e.printStackTrace();
		}
		if ( idKonto == -1 ) {
			// Das Konto für Anlagevermögen wurde nicht gefunden
			return;
		}

		// Bei einer Änderung die Buchungen des Anlagekontos im Buchungsjahr löschen
		if ( neu == false ) {
			// This removes all asset-account bookings of the purchase year, not just the one for
			// this asset. The select below rebuilds them from AnBu.
			sQuery = new String ("delete from Buchungen where ID_Buchungsjahr = ");
			sQuery += buchungsjahr;
			sQuery += " AND ID_Konto = ";
			sQuery += idKonto + ";";

			runSQL( conn, sQuery );
		}

		// Setze in das Buchungsjahr
		// Datum:		als Belegdatum
		// Konto:		das Konto für Anlagevermögen
		// Kunde:		als Kunde
		// MwSt.:		die ID der MwSt.
		// netto:		netto
		// brutto:		brutto
		// mwst:		mwst	

		try {
			Statement st = conn.createStatement(
					ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

			ResultSet rs = null;

			// Lesen der Werte aus dem Anlagegut

			if ( neu ) {
				// On insert, only the new asset is booked. On update, all bookings of the asset
				// account in that year were deleted above, so every asset of the year is booked
				// again.
				sQuery = "select Beschreibung, kauf, ID_Kunde, ID_MwSt, brutto, netto, mwst from AnBu where ID_AnBu = " + id;
			} else {
				sQuery = "select Beschreibung, kauf, ID_Kunde, ID_MwSt, brutto, netto, mwst from AnBu where ID_Buchungsjahr = " + buchungsjahr;
			}

			rs = st.executeQuery(sQuery);

			while ( rs.next() ) {
				// ID_Buchung mit eindeutigem Wert versorgen
				// art = 0

				String sInsert = new String("insert into Buchungen (ID_Buchungsjahr, ");
				sInsert += "ID_Buchung, ";
				sInsert += "art, ";
				sInsert += "Buchungstext, ";
				sInsert += "Belegdatum, ";
				sInsert += "ID_Konto, ";
				sInsert += "ID_Kunde, ";
				sInsert += "ID_MwSt, ";
				sInsert += "netto, ";
				sInsert += "brutto, ";
				sInsert += "mwst";
				sInsert += ") values (";

				sInsert += buchungsjahr + ", ";
				// This is the highest ID_Buchung of the year plus 1, read again for each row, so
				// each insert gets the next number.
				sInsert += getNeueID( buchungsjahr ) + ", ";

				sInsert += "0, "; 
				sInsert += "'" + quoteSQL( rs.getString( "Beschreibung" ) ) + "', ";
				sInsert += "'" + quoteSQL( rs.getString( "kauf" ) ) + "', ";
				sInsert += idKonto + ", ";
				sInsert += rs.getInt( "ID_Kunde" ) + ", ";
				sInsert += rs.getInt( "ID_MwSt" ) + ", ";


				sInsert += rs.getDouble( "netto" ) + ", ";
				sInsert += rs.getDouble( "brutto" ) + ", ";
				sInsert += rs.getDouble( "mwst" );
				sInsert += ");";

				runSQL( conn, sInsert );
			}

			rs.close();


		} catch (SQLException e) {
			logger.severe( "SQL-Abfrage fehlgeschlagen: " + sQuery );
			e.printStackTrace();
		}
	}

	/**
	 * Bei einem Update sollte man den Daten mit den Abschreibungen löschen
	 * und den neuen Abschreibungswert eintragen
	 */
	public void postUpdate( int id, int subID, int thirdID ) {
		// The old depreciation rows are removed before buche_afa writes the new ones.
		runSQL( conn, new String( "delete from Abschr where ID_AnBu = "
				+ id ) );

		buche_afa( id, false );
	}

	/**
	 * Liefert die nächste freie Buchungsnummer des BJ zurück
	 * 
	 * @param idBuchungsjahr ID des Buchungsjahres
	 * @return höchste Buchungsnummer plus 1 als int
	 */
	private int getNeueID(int idBuchungsjahr) {
		int id = 0;
		String sQuery = null;

		try {
			Statement st = conn.createStatement(
					ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			sQuery = "select max(ID_Buchung) as MAX_ID from Buchungen where ";
			sQuery += "ID_Buchungsjahr = ";
			sQuery += idBuchungsjahr;
			sQuery += ";";
			logger.finest("getNewID: " + sQuery);
			ResultSet r = st.executeQuery(sQuery);

			if (r.next()) {
				// max() yields NULL when the year has no bookings. getInt then returns 0, so the
				// first number is 1.
				id = r.getInt("MAX_ID");
			}  

			r.close();
			logger.finest("MAX_ID: " + (id+1));
		} catch (SQLException e) {
			logger.fine(sQuery);
			logger.fine(e.toString());
			e.printStackTrace();
		}

		++id;

		return id;
	}
	
	/**
	 * Prüft, ob im Buchungsjahr gebucht werden darf, und legt das
	 * Buchungsjahr ggf. neu an.
	 * 
	 * @param bj ID für das zu prüfende Buchungsjahr
	 * @return true, wenn im Buchungsjahr gebucht werden darf
	 */
	private boolean checkBJ( int bj ) {
		boolean bRet = false;

		try {
			Statement st = conn.createStatement(
					ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			ResultSet rs = null;

			rs = st.executeQuery( new String( "select Status from Buchungsjahre where ID_Buchungsjahr = " + bj ) ); 
			if ( rs.next() ) {
				// Status 2 blocks booking. Any other status allows it.
				if ( rs.getInt( "Status" ) != 2 ) {
					// Nur bei 'nicht festgeschrieben' ist ein Buchen erlaubt
					bRet = true;
				}

				rs.close();
			} else {
				// Erzeugen des Buchungsjahres anhand der ID
				rs.close();

				// The new row gets the missing ID, the year following the one at ID bj - 1, three
				// zeros and the archive path. For example, if bj - 1 holds "2023", the new year is
				// 2024.
				String sQuery = new String( "insert into Buchungsjahre values (" );
				sQuery += bj + ", ";

				String bezeichnung = getVorjahr(bj - 1);
				sQuery += bezeichnung;
				sQuery += ", 0, 0 , 0";

				if ( Main.vzArchiveFinanzamt.isEmpty() == false ) {
					String path = Main.vzArchiveRoot;
					path += Main.vzArchiveFinanzamt;
					path += "/" + bezeichnung;
					
					File dir = new File( path );

					// File.mkdir creates only the last path element. The levels are therefore
					// created one at a time: Finanzamt folder, year, optional sub-folder, then
					// Rechnungen and Auswertungen.
					new File( Main.vzArchiveRoot + Main.vzArchiveFinanzamt ).mkdir();
					dir.mkdir();

					if ( Main.vzArchiveFinanz_sub.isEmpty() == false ) {
						path += "/" + Main.vzArchiveFinanz_sub;
					}

					dir = new File( path );
					dir.mkdir();

					sQuery += ", '" + path + "')";
					
					path += "/";

					dir = new File( path + "Rechnungen" );
					dir.mkdir();
					
					dir = new File( path + "Auswertungen" );
					dir.mkdir();
				} else {
					sQuery += ", '')";
				}

				// A newly created year allows booking only if its insert succeeded.
				if ( runSQL( conn, sQuery ) ) {
					bRet = true;
				}
			}
		} catch ( SQLException e ) {
			e.printStackTrace();
		}

		return bRet;
	}
	
	/**
	 * Liefert das Jahr, das auf das Buchungsjahr mit der angegebenen ID folgt.
	 * 
	 * @param id_bj ist die ID des Buchungsjahres
	 * @return das Folgejahr als String oder "XXXX", wenn es nicht gefunden wurde
	 */
	private String getVorjahr( int id_bj ) {
		// The year stored under id_bj is returned plus 1, so checkBJ passes the ID before the
		// missing one. "XXXX" is returned when that ID is not found.
		try {
			Statement st = conn.createStatement(
					ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			ResultSet rs = null;

			rs = st.executeQuery( new String( "select Buchungsjahr from Buchungsjahre where ID_Buchungsjahr = " 
					+ id_bj ) ); 
			if ( rs.next() ) {
				String s = rs.getString( "Buchungsjahr" );
				
				rs.close();
				
				int jahr = (int)JDBFeld.getLong(s);
				
				++jahr;
				
				return new String( "" + jahr );
			} else {
				rs.close();
			}
		} catch ( SQLException e ) {
			e.printStackTrace();
		}
		
		return new String( "XXXX" );
	}

	/**
	 * Setzt ein SQL-Statement ab
	 * 
	 * @param conn
	 * @param sQuery
	 * @return true, wenn die Anweisung fehlerfrei ausgeführt wurde
	 */
	private boolean runSQL(Connection conn, String sQuery) {

		try ( Statement st = conn.createStatement() ) {
			logger.fine( "SQL: " + sQuery );
			// Errors are only logged, and false is returned. Callers decide whether to continue.
			st.execute(sQuery);

			return true;
		} catch (SQLException e1) {
			logger.severe("Fehler bei SQL-Anweisung: " + sQuery);
			logger.severe(e1.getMessage());
		}

		return false;
	}	

	// Verdoppelt einfache Anführungszeichen für die Verwendung in einem SQL-Stringliteral
	private static String quoteSQL(String s) {
		if ( s == null ) {
			return null;
		}

		// Each single quote is doubled, so O'Neil becomes O''Neil inside a SQL literal.
		return s.replace( "'", "''" );
	}
	
	/**
	 * Eine höhere Sicherheit bei Löschen!
	 * 
	 * @return true = ist tatsächlich zu löschen 
	 */
	public boolean preDelete(int id) {
		int i = JOptionPane.showConfirmDialog(Main.getMainFrame(),
				"Soll dieses Anlagegut wirklich gelöscht werden?",
				"Achtung", JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE);

		// Only YES deletes. Closing the dialog counts as no.
		if (i == JOptionPane.YES_OPTION) { 
			return true;
		} 

		return false;
	}

	/**
	 * Vor dem Insert sollte man die Daten prüfen
	 * 
	 * @return immer true
	 */
	public boolean preInsert() {
		return true;
	}
	
	public void editieren(int id) {
			
	}
	
	public void cancel() {
		
	}

	public void showAP(int id) {
		
	}

	protected void selektFelder() {
		super.selektFelder();
		
		if ( butShowPdf != null ) {
			// Für die Suche ist der Button auf 'BROWSE'
			butShowPdf.setEditMode(dbMode);
			
			if ( pdfFeld.getPdf().length() < 1 ) {
				butShowPdf.setEnabled(false);
			} 

		}		
	}
	
	/**
	 *  Setzt den Modus des Objektes um die Pdf-Taste bei der Suche deaktivieren zu können.
	 */
	public void setMode( DbMode newMode ) {
		// The mode is stored for selektFelder, which sets the PDF button from it.
		dbMode = newMode;
		super.setMode(newMode);
	}
	
} // end of class JAnBu
