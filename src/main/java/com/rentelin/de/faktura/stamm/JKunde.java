/*
 * Maintains customer and supplier address records in a database-backed window built on JDBFenster,
 * with one class serving both kinds by storing the AdressArt ordinal in the Art column. That
 * ordinal is used as the table filter, as the default for new rows, in the CSV and search queries,
 * and as a report parameter. The constructor builds the field table through createTable(art) and
 * then, in the pro version only, adds two CSV buttons and a context menu. Every menu action is
 * refused while editMode, which setMode keeps current, is not BROWSE. The overridden hooks check
 * input before insert, fill in data after insert, confirm and clean up before delete, print a PDF
 * list, and switch to the contact-person screen through showAP.
 */
package com.rentelin.de.faktura.stamm;

import com.rentelin.de.db.DbMode;
import com.rentelin.de.db.JDBButton;
import com.rentelin.de.db.JDBFeld;
import com.rentelin.de.db.JDBFenster;
import com.rentelin.de.faktura.IfWindowClosed;
import com.rentelin.de.faktura.Main;
import com.rentelin.de.faktura.auswertungen.JUmsatzKunde;
import com.rentelin.de.faktura.export.CsvItem;
import com.rentelin.de.faktura.export.CsvSelect;

import java.awt.Container;
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import jimm.datavision.Parameter;
import jimm.datavision.Report;
import jimm.datavision.layout.pdf.PDFLE;

public class JKunde extends JDBFenster {
	
	private static final long serialVersionUID = 8267357431142426852L;

	/**
	 * The ordinal of each constant is the value stored in Kunden.Art (undef 0, Kunde 1, Lieferant
	 * 2), so reordering the constants changes which rows a window shows.
	 */
	public enum AdressArt {
		undef,
		Kunde,
		Lieferant 
	}
	
	private static final Logger log = Logger.getLogger(JKunde.class.getName());
	
	/**
	 * Ordinal of the kind passed to the constructor; reused in the CSV where clause, the name
	 * search and the report parameter kundenart.
	 */
	int kundenArt;
	IfWindowClosed ifWinClosed;
	
	private JDBFeld feldID;
	private JDBFeld lk;
	private JDBFeld bez;
	private JDBFeld strasse;

	/**
	 * Mirrors the last mode passed to setMode and starts as BROWSE; the context-menu actions read
	 * it to refuse work during editing.
	 */
	DbMode editMode = DbMode.BROWSE;
	
	JDBButton butExport;
	JDBButton butImport;
	
		
	/**
	 * ifWinClosed may be null; addButtonAction checks for that before forwarding.
	 */
	JKunde(String title, AdressArt art, IfWindowClosed ifWinClosed) {
		super(title, "Kunden", "Kontakt", false, false);
	
		this.ifWinClosed = ifWinClosed;
		
		this.kundenArt = art.ordinal();
		
		// createTable returns null when no connection is available; the constructor then stops
		// here, so no buttons or menu are created and butExport and butImport stay null.
		JPanel table = createTable(art);
		if( table == null )
			return;
		this.add(table);
		
		// Ab hier nur Pro-Version
		if( !Main.pro )
			return;

		// In the classic layout the buttons form a row below the table, each 7/8 of
		// Main.buttonWidth wide with integer division, e.g. 100 gives 700 / 8 = 87 pixels.
		int x = OFFSET_X;
		int y = TABLE_HEIGHT + OFFSET_Y + 40;
		int w = Main.buttonWidth * 7;
		w = w / 8;
		// The new GUI instead stacks 60 by 60 square buttons in a column right of the table, 60
		// pixels from it on FullHD and 35 otherwise.
		if( Main.neueGUI == Main.GUI.Neu ){
			if( Main.aufloesung == Main.Aufloesung.FullHD )
				x = TABLE_WIDTH + 60;
			else 
				x = TABLE_WIDTH + 35;
			y = OFFSET_Y + 10;
			w = 60;
		}
		ImageIcon image = null;
		image = Main.getImageIcon("images/csv_export.png");
		butExport = new JDBButton("Exportieren", DbMode.BROWSE, image, JDBButton.ButtonKind.Side);
		if( Main.tooltip >= 1 )
			butExport.setToolTipText("Hiermit exportieren Sie die Kunden/Lieferantendaten in eine csv-Datei.");
		table.add(butExport);
		// ActionListener weiter unten zuordnen

		if( Main.neueGUI == Main.GUI.Neu ){
			butExport.setBounds(x, y, w, w);
			// Moves down by the button size plus a 10 pixel gap, so the next square button starts
			// 70 pixels lower.
			y += w + 10;
			butExport.setText( "" );
		}
		else {
			butExport.setBounds(x, TABLE_HEIGHT + OFFSET_Y + 40 , w, 40);			
			// Classic layout: the next button follows 1 pixel to the right of this one.
			x += w + 1;
		}
		
		butExport.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				// Feldauswahl für Select
				CsvItem csvItem = new CsvItem( "Kunden" );
				// These names match, in order and spelling, the column aliases selected in the
				// query built below.
				csvItem.add("Name");
				csvItem.add("Strasse");
				csvItem.add("PLZ");
				csvItem.add("Ort");
				csvItem.add("Anrede");
				csvItem.add("Ansprechpartner");
				csvItem.add("Telefon");
				csvItem.add("EMail");
								
				Connection con = Main.getDatabaseConnection();
				// The filter text "Art = n" repeats the where clause of the join query, so both
				// select the same kind of address.
				CsvSelect csvSelect = new CsvSelect( con, csvItem, "Art = " + kundenArt );
				
				// Select-Statement zusammenbauen
				String sql = "select k.Name, k.Strasse, k.PLZ, k.Ort, anr.bezeichnung AS Anrede, ";
				sql += "concat(a.Vorname, ' ', a.Name) AS Ansprechpartner,";
				sql += "a.Telefon, a.EMail FROM ((Kunden k left join Ansprechpartner a on a.ID_Kunde = k.ID_Kunde) ";
				sql += "Left join Anrede anr on a.ID_Anrede = anr.ID_Anrede) WHERE Art = " + kundenArt + ";";
				csvSelect.doJoinExport( sql );
				
				try {
					// The connection is fetched for each click and closed once the export has run.
					con.close();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}
		});
		
		
		image = Main.getImageIcon("images/csv_import.png");
		butImport = new JDBButton("Importieren", DbMode.BROWSE, image, JDBButton.ButtonKind.Side);
		if( Main.tooltip >= 1 )
			butImport.setToolTipText("Hiermit importieren Sie die Kunden/Lieferantendaten aus einer csv-Datei.");
		table.add( butImport );
		// ActionListener weiter unten zuordnen

		if( Main.neueGUI == Main.GUI.Neu ){
			butImport.setBounds(x, y, w, w);
			y += w + 10;
			butImport.setText( "" );
		}
		else {
			butImport.setBounds(x, TABLE_HEIGHT + OFFSET_Y + 40 , w, 40);			
			x += w + 1;
		}
		
		// This listener uses the same field list, filter and join query as the export button and
		// also calls doJoinExport.
		butImport.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				// Feldauswahl für Select
				CsvItem csvItem = new CsvItem( "Kunden" );
				csvItem.add("Name");
				csvItem.add("Strasse");
				csvItem.add("PLZ");
				csvItem.add("Ort");
				csvItem.add("Anrede");
				csvItem.add("Ansprechpartner");
				csvItem.add("Telefon");
				csvItem.add("EMail");
								
				Connection con = Main.getDatabaseConnection();
				CsvSelect csvSelect = new CsvSelect( con, csvItem, "Art = " + kundenArt );
				
				// Select-Statement zusammenbauen
				String sql = "select k.Name, k.Strasse, k.PLZ, k.Ort, anr.bezeichnung AS Anrede, ";
				sql += "concat(a.Vorname, ' ', a.Name) AS Ansprechpartner,";
				sql += "a.Telefon, a.EMail FROM ((Kunden k left join Ansprechpartner a on a.ID_Kunde = k.ID_Kunde) ";
				sql += "Left join Anrede anr on a.ID_Anrede = anr.ID_Anrede) WHERE Art = " + kundenArt + ";";
				csvSelect.doJoinExport( sql );
				
				try {
					con.close();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}
		});
		
		// Popupmenü
		JPopupMenu popup = new JPopupMenu();
		
		JMenuItem mi = null;
		// The menu text follows the kind. The action below calls neuesAngebot for customers and
		// neueAnfrage for every other kind, undef included.
		if( art == AdressArt.Kunde )
			mi = new JMenuItem("Für diesen Kunden ein Angebot erstellen");
		else
			mi = new JMenuItem("Für diesen Lieferant eine Anfrage erstellen");
		
		mi.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				if( editMode != DbMode.BROWSE ){
					JOptionPane.showMessageDialog(JKunde.this, "Diese Funktion ist nur möglich, wenn Sie nicht im Editiermodus sind.\nSpeichern Sie den Kunden oder brechen Sie die Eingabe ab.", "Achtung",
							JOptionPane.INFORMATION_MESSAGE);
					return;
				}				
				
				// The ID field text is converted to long and cast to int; only a positive id
				// triggers an action, so a field yielding 0 or less does nothing.
				int id = (int) JDBFeld.getLong( feldID.getEingabe().getText() );
				if( id>0 ) {
					if( art == AdressArt.Kunde )
						Main.neuesAngebot(id);
					else
						Main.neueAnfrage(id);
				}
			}
		});
		
		popup.add( mi );
		
		
		mi = new JMenuItem("Löschen");
		mi.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				if( editMode != DbMode.BROWSE ){
					JOptionPane.showMessageDialog(JKunde.this, "Diese Funktion ist nur möglich, wenn Sie nicht im Editiermodus sind.\nSpeichern Sie den Kunden oder brechen Sie die Eingabe ab.", "Achtung",
							JOptionPane.INFORMATION_MESSAGE);
					return;
				}				

				int id = (int) JDBFeld.getLong( feldID.getEingabe().getText() );
				// Acts as a click on the third inherited butEdit button, so deletion follows the
				// same path as that button.
				if( id>0 ) 
					butEdit[2].doClick();
			}
		});
		
		popup.add( mi );
		
		
		mi = new JMenuItem("Suchen");
		mi.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				if( editMode != DbMode.BROWSE ){
					JOptionPane.showMessageDialog(JKunde.this, "Diese Funktion ist nur möglich, wenn Sie nicht im Editiermodus sind.\nSpeichern Sie den Kunden oder brechen Sie die Eingabe ab.", "Achtung",
							JOptionPane.INFORMATION_MESSAGE);
					return;
				}				
				
				// Nach Kundennamen suchen
				// Dann zur Zeile mit dem Kunden springen.
				int id = -1;
				// showInputDialog returns null on cancel; both null and empty input skip the
				// search.
				String inp = JOptionPane.showInputDialog(
						Main.getMainFrame(),
						"Geben Sie den Suchbegriff ein",
						"Suche",
						JOptionPane.WARNING_MESSAGE
						);
				if( inp != null && !inp.isEmpty() ){
					// SQL-Suche ausführen...
					String sql = "select ID_Kunde from Kunden";
					// The input is bound as a parameter and wrapped in %, so "bau" matches both
					// "Baumarkt" and "Holzbau". There is no order by, so which match comes first
					// depends on the database.
					sql += " where Art = ? and Name like ?";
					Connection con = Main.getDatabaseConnection();
					try {
						PreparedStatement st = con.prepareStatement(sql, java.sql.ResultSet.TYPE_SCROLL_INSENSITIVE, java.sql.ResultSet.CONCUR_READ_ONLY );
						st.setInt( 1, kundenArt );
						st.setString( 2, "%" + inp + "%" );
						ResultSet rs = null;
						rs = st.executeQuery();
						// Only the first matching row is used; further matches are ignored.
						if( rs.next() )
							id = rs.getInt( "ID_Kunde" );
						rs.close();
						st.close();
					} catch (SQLException e1) {
						e1.printStackTrace();
					} finally {
						try {
							con.close();
						} catch (SQLException e2) {
							e2.printStackTrace();
						}
					}			
					// The row is selected only when a match was found; without one the search ends
					// silently.
					if( id > 0 )
						selektZeile(id, -1, -1);
				}			
			}
		});
		
		popup.add( mi );

		
		// The revenue view exists only in the customer window.
		if( art == AdressArt.Kunde )
		{
			mi = new JMenuItem("Umsatz des Kunden");
			mi.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					
					if( editMode != DbMode.BROWSE ){
						JOptionPane.showMessageDialog(JKunde.this, "Diese Funktion ist nur möglich, wenn Sie nicht im Editiermodus sind.\nSpeichern Sie den Kunden oder brechen Sie die Eingabe ab.", "Achtung",
								JOptionPane.INFORMATION_MESSAGE);
						return;
					}				
					
					int id = (int) JDBFeld.getLong( feldID.getEingabe().getText() );
					if( id>0 ){
						JUmsatzKunde uk = new JUmsatzKunde( id );
						Main.showPanel( uk );
					}
				}
			});
			
			popup.add( mi );
		}
		
		super.setContexMenu( popup );
	}

	
	/**
	 * The no-argument form yields no table; the constructor uses the overload that takes the
	 * address kind.
	 */
	@Override
	public JPanel createTable(){
		return null;
	}

	
	/**
	 * Builds the field list in display order, sets filter, orderBy and defaultList, and hands them
	 * to the base class. Returns null when getConnection yields none.
	 */
	public JPanel createTable( AdressArt art) {
		
		feldID = new JDBFeld(
				"ID_Kunde",
				"ID",
				1, 30,
				"Dies ist die ID des Datensatzes." );
		
		ArrayList<JDBFeld> list = new ArrayList<>(10);
		
		JDBFeld feld;
		list.add(feldID);
		
		// Text field width is 280 by default, 160 on WXGAHD and 251 on WSXGA.
		int w = 280;
		if( Main.aufloesung == Main.Aufloesung.WXGAHD )
			w = 160;
		else if( Main.aufloesung == Main.Aufloesung.WSXGA )
			w = w - 29;
		
		bez = new JDBFeld(
				"Name",
				"Firma",
				"Testbezeichnung", w,
				"Geben Sie den Firmennamen ein." );
		list.add(bez);

		strasse = new JDBFeld(
				"Strasse",
				"Straße",
				"12345", w,
				"Geben Sie die Straße ein." );
		list.add(strasse);

		feld = new JDBFeld(
				"PLZ",
				"Plz",
				"12345", 80,
				"Geben Sie die Postleitzahl ein." );
		list.add(feld);

		feld = new JDBFeld(
				"Ort",
				"Ort",
				"12345", w,
				"Geben Sie den Ort ein." );
		list.add(feld);

		lk = new JDBFeld(
				"ID_LK",
				"LK",
				1, 60, "LK", "ID_LK", "bezeichnung",
				"Wählen Sie die Länderkennung des Kunden/Lieferanten aus." );
		feld = lk;
		list.add(feld);
		
		// Customers get the extra 70-pixel ZK column, so the two following fields each shrink by
		// 35: at w = 280 they are 280 - 120 - 35 = 125 instead of 160.
		int kleiner = 0;
		if( art == AdressArt.Kunde ){
			kleiner = 35;
			feld = new JDBFeld(
					"ID_ZK",
					"ZK",
					1, 70, "ZK", "ID_ZK", "bezeichnung",
					"Wählen Sie die Default-Zahlungskondition des Kunden aus." );
			list.add(feld);
		}

		feld = new JDBFeld(
				"Steuernummer",
				"USt-ID",
				"12345", w - 120 - kleiner,
				"Geben Sie hier die Umsatzsteuer-ID des Kunden/Lieferanten an." );
		list.add(feld);

		String ueberschrift = "Kundennummer"; 
		if( art == AdressArt.Kunde )
			ueberschrift = "Lieferanten-Nr.";

		feld = new JDBFeld(
				"Lieferantennummer",
				ueberschrift,
				"12345", w - 120 - kleiner,
				"Geben Sie hier Ihre Kunden- bzw. Lieferantennummer an." );
		list.add(feld);

		feld = new JDBFeld(
				"Archivname",
				"Archivname",
				"", w,
				"Wählen Sie das Verzeichnis aus, wohin die pdf-Dateien dieses Kunden/Lieferanten kopiert werden." );
		list.add(feld);

		

		// Gives " where Art = 1" for customers and " where Art = 2" for suppliers; names are
		// sorted without regard to case.
		this.filter = new String(" where Art = ");
		filter += art.ordinal();

		this.orderBy = new String(" order by Upper(Name) ");

		// Presets Art on new records to this window's kind, so records created here appear under
		// the same filter.
		defaultList = new ArrayList<> (10);
		defaultList.add(new JDBFeld(
				"Art",
				art.ordinal(),
				"") );
		
		Connection conn = this.getConnection();
		if( conn != null )
			return super.createTable(list, conn, this);
		return null;
	}

	
	@Override
	public  void addButtonAction(int id)
	{	
		// Forwards the id to the callback supplied at construction, if there is one.
		if( this.ifWinClosed != null )
			this.ifWinClosed.windowClosed(id);
	}
	
	
	@Override
	public void neuerDatensatz() {
		// A new record starts with the country code preset from Main.vorbelegung_lk.
		lk.getEingabe().setComboText(Main.vorbelegung_lk);
	}
	
	
	@Override
	public void drucken(int id) 
	{
		// Reads the report definition Main.PREFIX_REPORT + "kunden" and writes Main.PREFIX_OUTPUT
		// + "kunden.pdf", listing the addresses of this window's kind.
		Report report = new Report();
		Connection con = this.getConnection();
		try {
			report.setDatabaseConnection(con);
		} catch (SQLException e) {
			e.printStackTrace();
			return;
		}
		
		String filename = new String("kunden");
		File reportFile = new File( Main.PREFIX_REPORT + filename );
		
		filename += ".pdf";
		filename = Main.PREFIX_OUTPUT + filename;
		

		FileOutputStream	out = null;
		try {
			out = new FileOutputStream( filename );
			try
			{
				report.read( reportFile );
				
				report.parametersSetManually(true);
				// Each parameter is set only if the report defines it; for the undef kind
				// Ueberschrift is left unchanged.
				Parameter p = report.findParameterByName("kundenart");
				if( p !=null )
					p.setValue( 0, kundenArt );
				
				p = report.findParameterByName("Ueberschrift");
				if( p !=null ) {
					if( kundenArt == AdressArt.Kunde.ordinal() )
						p.setValue( 0, "Kunde" );
					else if( kundenArt == AdressArt.Lieferant.ordinal() )
						p.setValue( 0, "Lieferant" );
				}
					
				
				report.setLayoutEngine(new PDFLE(out) );
	
				log.fine("Starte PDF-Erzeugung");
				report.runReport();
				log.fine("PDF-Erzeugung beendet");
				
				// Opens the PDF either through the desktop association or with the configured
				// reader. Without reader options the command is {reader, file, ""}.
				if( Main.doDesktop ){
					File rep = new File( filename );
					Desktop.getDesktop().open( rep );
				}
				else{
					String[] command = new String[3];
					command[0] = Main.pdfreader;
					if( Main.pdfoptions.length()>0 ){
						command[1] = Main.pdfoptions;
						command[2] = filename;
					}
					else {
						command[1] = filename;
						command[2] = "";
					}
			
					log.fine("Starte PDF-Leser");
					Runtime.getRuntime().exec(command);
				}
			}
			catch( Exception e )
			{
				// Report errors are only printed, so control still reaches con.close below.
				e.printStackTrace();
			}
			con.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			// Closes the output stream and the connection whatever happened in the try block.
			try {
				if( out != null )
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				con.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

	}


	@Override
	public boolean preInsert() {
		// Returns true only when the name is not empty and Main.checkStrasse reports OK for the
		// street; an empty name also shows the Bezeichnung error.
		String bez = this.bez.getEingabe().getText();
		if( bez.length() < 1 )
		{
			Main.showFehler( Main.Fehler.Bezeichnung );
			return false;
		}

		if( Main.checkStrasse(strasse.getEingabe().getText() ) != Main.Fehler.OK )
			return false;

		return true;
	}
	
	

	@Override
	public void editieren(int id) {
	}


	@Override
	public void cancel() {
	}


	@Override
	public void postInsert(int id, int subID, int thirdID) {
		
		// Anlagedatum auf now() setzen
		String sQuery = "update Kunden set angelegt = now() where ID_Kunde = ";
		sQuery += id;
		sQuery += ";";
		
		try {

			Statement st = conn.createStatement();
			log.info( "SQL: " + sQuery );
			st.execute( sQuery );
			st.close();
		}
		catch( SQLException e ){
			log.severe( "Fehler bei SQL-Anweisung: " + sQuery );
			log.severe( e.getMessage() );
		}
		
		
		// Vorhandene Textvorlagen dieses Kunden löschen
		String sDelete =  "delete from Textvorlagen where ID_Kunde = " + id;
		try {

			Statement st = conn.createStatement();
			log.info( "SQL: " + sDelete );
			st.execute( sDelete );
			st.close();
		}
		catch( SQLException e ){
			log.severe( "Fehler bei SQL-Anweisung: " + sDelete );
			log.severe( e.getMessage() );
		}
		
		// Standard-Textvorlagen (ID_Kunde = 0) für den neuen Kunden kopieren
		sQuery = "select * from Textvorlagen where ID_Kunde = 0;";
		try {

			Statement st = conn.createStatement(java.sql.ResultSet.TYPE_SCROLL_INSENSITIVE, java.sql.ResultSet.CONCUR_READ_ONLY );
			ResultSet r = st.executeQuery(sQuery);
			while( r.next() ) {
				String sInsert = "insert into Textvorlagen (ID_Textvorlage, anrede, gruss, ID_Kunde)";
				sInsert += " values (?, ?, ?, ?);";
				
				PreparedStatement st2 = conn.prepareStatement(sInsert);
				st2.setInt(1, r.getInt("ID_Textvorlage"));
				st2.setString(2, r.getString("anrede"));
				st2.setString(3, r.getString("gruss"));
				st2.setInt(4, id);
				st2.execute();
				st2.close();
			}
			r.close();
			st.close();
		}
		catch( SQLException e ){
			log.severe( "Fehler bei SQL-Anweisung: " + sQuery );
			log.severe( e.getMessage() );
		}

		
		// Ansprechpartner anlegen...
		showAP(id, true);
	}


	@Override
	public void postUpdate(int id, int subID, int thirdID) {
		
	}


	@Override
	public boolean preDelete(int id) {
		// The user must confirm first. Deletion is then refused while Belege or Buchungen rows
		// reference this id; otherwise the contact persons are deleted and true is returned.
		int antwort = JOptionPane.showConfirmDialog(
				Main.getMainFrame(), "Soll dieser Kunde wirklich gelöscht werden?\nEs werden auch die dazugehörigen Ansprechpartner gelöscht.", "Achtung",
			    JOptionPane.YES_NO_OPTION,
			    JOptionPane.WARNING_MESSAGE);	
		if( antwort != JOptionPane.YES_OPTION )
			return false;
		
		// Check, ob dieser Kunde noch Belege hat...
		if( hatDS( id, "Belege") || hatDS( id, "Buchungen")) {
			JOptionPane.showMessageDialog(this,
					"Dieser Kunde kann nicht gelöscht werden, weil\n"
					+ "noch dazugehörige Belege vorhanden sind.", "Achtung",
					JOptionPane.INFORMATION_MESSAGE);
			return false;
		}

		
		String sQuery ="delete from Ansprechpartner where ID_Kunde = " ;
		sQuery += id;
			
		if( antwort==JOptionPane.YES_OPTION ) {
			try {
				Connection con = this.getConnection();
				// The contact persons are deleted on a separate connection; on an SQL error the
				// method returns false.
				Statement st = con.createStatement();
				st.execute( sQuery );
				st.close();
				con.close();
			}
			catch( SQLException e ){
				log.severe( "Fehler bei SQL-Anweisung: " + sQuery );
				log.severe( e.getMessage() );
				return false;
			}		
		}
		if( antwort == JOptionPane.YES_OPTION )
			return true;
		return false;
	}


	@Override
	public void showAP( int idKunde ){
		showAP( idKunde, false );
	}

	
	public void showAP( int idKunde, boolean klickNeu ){
		// Captured so that the close callback can show this window again.
		final JPanel panel = this;
		
		JAnsprechpartner ap = new JAnsprechpartner("Ansprechpartner", idKunde,
				new IfWindowClosed(){
					@Override
					public void windowClosed(int id) {
						// On close the callback removes the last component in the content pane,
						// shows this window again, reloads its data and selects the customer's
						// row.
						Container c = Main.getMainFrame().getContentPane();
						c.remove(c.getComponentCount()-1);
						Main.showPanel(panel);
						refresh();						
						selektZeile(idKunde, 0, 0);
					}
			
				});
    	
    	
    	// Eingabemaske entfernen
    	Container c = Main.getMainFrame().getContentPane();		
    	// This window is taken out of the content pane before the contact screen is shown, so only
    	// one of the two screens is visible at a time.
    	c.remove(panel);
    	// Ansprechpartnermaske anzeigen...
    	Main.showPanel(ap);
    	if( klickNeu )
    		ap.klickNeu();
	}
	

	@Override
	protected void setMode( DbMode newMode ){
		// The base class switches mode first; the buttons are null-checked because they exist only
		// in the pro version with a table.
		super.setMode(newMode);
		
		editMode = newMode;
		if( butExport != null )
			butExport.setEditMode( editMode );			
		if( butImport != null )
			butImport.setEditMode( editMode );				
	}
	
	
	/**
	 * Returns true when the given table has at least one row for idKunde. It uses the inherited
	 * conn, and on an SQL error it logs and returns false.
	 */
	private boolean hatDS( int idKunde, String table ){
		boolean ret = false;
		
		String sQuery = "select * from ";
		sQuery += table;
		sQuery += " where ID_Kunde = ";
		sQuery += idKunde;
		
		try {
			Statement st = conn.createStatement(java.sql.ResultSet.TYPE_SCROLL_INSENSITIVE, java.sql.ResultSet.CONCUR_READ_ONLY );
			ResultSet r = st.executeQuery(sQuery);
			
			if( r.next() ) 
				ret = true;
		
			r.close();
			st.close();
		}
		catch( SQLException e ){
			log.severe( "Fehler bei SQL-Anweisung: " + sQuery );
			log.severe( e.getMessage() );
			return false;
		}
		
		return ret;
	}
}
