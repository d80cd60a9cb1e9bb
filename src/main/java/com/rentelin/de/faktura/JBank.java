/*
 * Loads a semicolon-separated bank statement export, keeps either the debit or the credit rows,
 * and lets the user review them in a table before they are booked. The constructor runs initFrame,
 * which parses the file and then builds the table from felder. During parsing, isOK checks the
 * header line and picks the long or short column layout, and parseZeile turns each later line into
 * a Zeile in felder. A popup menu marks single rows as skipped, and the Übernehmen button writes
 * the kept rows into the Uebernahme table via importBuchungen. ergaenzeImport then opens
 * JUebernahme, whose callback copies all Uebernahme rows into Buchungen and returns to the
 * Ausgaben or Einnahmen panel. The code reads felder by the table's row number, because the table
 * data is built from felder in list order.
 */
package com.rentelin.de.faktura;

import com.rentelin.de.db.CellRenderer;
import com.rentelin.de.db.IfWndClose;
import com.rentelin.de.db.JDBTable;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class JBank extends JPanel {
	
	private static final Logger logger = Logger.getLogger(JBank.class.getName());
	private boolean debug = false;
	
	private static final long serialVersionUID = 3441134483190299875L;
	/**
	 * True imports outgoing payments: parseZeile keeps only amounts starting with a minus sign,
	 * and importBuchungen writes art 1. False keeps the other rows and writes art 2.
	 */
	private boolean bAusgaben = true;
	private JButton butUebernehmen;
	/**
	 * Set by every Feld.set call of any row and cleared when an amount fails to parse, so it
	 * reflects only the most recent set call.
	 */
	boolean valid = false;
	/**
	 * Number of columns read per line and shown in the table; the index switches in Zeile cover 0
	 * to 4.
	 */
	final int MAX_COL = 5;
	/**
	 * Template row built by isOK for the recognised header; parseZeile takes its file column
	 * numbers from it and setTable takes its column widths.
	 */
	Zeile zeile = null;
	/**
	 * Selects the long layout (file columns 2, 4, 11, 14, 15) or the short one (2, 4, 5, 8, 9);
	 * isOK sets it from the header line.
	 */
	boolean bLang = true;
	/**
	 * Stays null when no row was parsed, which makes importBuchungen return -1.
	 */
	JDBTable detail = null;

	public enum DatenStatus {
		Uebernehmen, 
		NichtUebernehmen
	}
	
	public enum DatenTyp {
		Text,
		Betrag
	}

	boolean DEBUG = false;
	private JPopupMenu popup = null;
	private IfWindowClosed ifClose;
	
	/**
	 * One cell of a parsed row: its column number in the file, header text, display width and the
	 * parsed value, a string for Text or a double for Betrag.
	 */
	class Feld {
		String bez;
		int idx;
		DatenTyp datenTyp;
		String wertString;
		double wertDouble = 0;
		int width = 0; 
		
		public Feld (int idx, DatenTyp datenTyp, String bez, int width) {
			this.bez = bez;
			this.idx = idx;
			this.datenTyp = datenTyp;
			this.width = width;
		}
		
		/**
		 * Text returns a copy of the stored string, so set must have run first. Betrag formats
		 * with two decimals, padded to ten characters, and turns a dot into a comma: 1234.5 gives
		 * "   1234,50". Either result is cut to 200 characters.
		 */
		public String getText() {
			String ret = null;
			if (datenTyp == DatenTyp.Text) {
				ret = new String(wertString);
				
			} else if (datenTyp == DatenTyp.Betrag) {
				String hlp = String.format("%10.2f", wertDouble);
				ret = new String(hlp.replace('.', ','));
			}
			
			if (ret != null && ret.length() > 200) {
				ret = ret.substring(0, 200);
			}
			return ret;
		}
		
		/**
		 * A Text field gives 0 here rather than failing.
		 */
		public double getBetrag() {
			if (datenTyp == DatenTyp.Betrag) {
				return wertDouble;
			}
			return 0;
		}

		public void set(String wert) {
			// valid belongs to the enclosing JBank, so each call overwrites the result of the
			// previous call for any field of any row.
			valid = true;
			if (DEBUG) {
				System.out.println("Setze: [" + datenTyp + "]: " + wert);
			}
			if (datenTyp == DatenTyp.Text) {
				wertString = new String(wert);
			
			} else {
				// A decimal comma is changed to a dot before parsing, so "-12,50" becomes -12.5.
				// If a comma is present, dots are thousands separators and removed, so "1.234,56" becomes 1234.56.
				// If parsing fails, wertDouble keeps its previous value, 0 for a new Feld.
				String s = wert.indexOf(',') >= 0 ? wert.replace(".", "").replace(',', '.') : wert;
				double d = 0;
				try {
					d = Double.parseDouble(s);
					wertDouble = d;
				} catch (NumberFormatException e) {
					// A failed parse, such as the empty strings isOK passes when building its
					// template, only clears valid; no exception leaves this method.
					valid = false;
				}
			}
		}
		
		public String getHeader() {
			return bez;
		}
		
		public int getIndex() {
			return idx;
		}
		
		public int getWidth() {
			return width;
		}
	}
	
	/**
	 * One parsed bank transaction with five fields, addressed by the table column numbers 0 to 4:
	 * date, purpose, reference or payee, amount and currency. status decides in importBuchungen
	 * whether the row is booked.
	 */
	public class Zeile {
		Feld valutadatum;
		Feld verwendungszweck;
		Feld kundenreferenz;
		Feld betrag;
		Feld waehrung;
		DatenStatus status = DatenStatus.Uebernehmen;
		
		/**
		 * Both layouts share headers, widths and types except for the header of column 2; only the
		 * file column numbers differ. The values are parsed at once, so a Zeile built for the
		 * header check carries an amount of 0.
		 */
		public Zeile(boolean lang,
					String valuta,
					String verw,
					String kref,
					String betrag,
					String waehrung) {
			
			if (lang) {
				this.valutadatum = new Feld(2, DatenTyp.Text, "Valutadatum", 80);
				this.verwendungszweck = new Feld(4, DatenTyp.Text, "Verwendungszweck", 530);
				this.kundenreferenz = new Feld(11, DatenTyp.Text, "Kundenreferenz (End-to-End)", 310);
				this.betrag = new Feld(14, DatenTyp.Betrag, "Betrag", 140);
				this.waehrung = new Feld(15, DatenTyp.Text, "Waehrung", 70);
				
			} else {
				this.valutadatum = new Feld(2, DatenTyp.Text, "Valutadatum", 80);
				this.verwendungszweck = new Feld(4, DatenTyp.Text, "Verwendungszweck", 530);
				this.kundenreferenz = new Feld(5, DatenTyp.Text, "Beguenstigter/Zahlungspflichtiger", 310);
				this.betrag = new Feld(8, DatenTyp.Betrag, "Betrag", 140);
				this.waehrung = new Feld(9, DatenTyp.Text, "Waehrung", 70);
			}
			
			this.valutadatum.set(valuta);
			this.verwendungszweck.set(verw);
			this.kundenreferenz.set(kref);
			this.betrag.set(betrag);
			this.waehrung.set(waehrung);
		}
		
		/** 
		 * Gibt, abhaengig vom Index {0...4}, die passende Spaltenueberschrift zurueck
		 * 
		 */
		public String getHeader(int idx) {
			switch(idx) {
			case 0: return this.valutadatum.getHeader();
			case 1: return this.verwendungszweck.getHeader();
			case 2: return this.kundenreferenz.getHeader();
			case 3: return this.betrag.getHeader();
			case 4: return this.waehrung.getHeader();
			}
			return null;
		}
		
		/**
		 * Returns the display text, so the amount comes back with a decimal comma; an index
		 * outside 0 to 4 gives null.
		 */
		public String getWert(int idx) {
			switch(idx) {
			case 0: return this.valutadatum.getText();
			case 1: return this.verwendungszweck.getText();
			case 2: return this.kundenreferenz.getText();
			case 3: return this.betrag.getText();
			case 4: return this.waehrung.getText();
			}
			return null;
		}
		
		/** 
		 * Gibt, abhaengig vom Index {0...4}, die passende Spalte in der Datei zurueck
		 * 
		 */
		public int getIndex(int idx) {
			switch(idx) {
			case 0: return this.valutadatum.getIndex();
			case 1: return this.verwendungszweck.getIndex();
			case 2: return this.kundenreferenz.getIndex();
			case 3: return this.betrag.getIndex();
			case 4: return this.waehrung.getIndex();
			}
			// parseZeile relies on this 0: after the fifth match getIndex(5) returns 0 while the
			// running column number is already past it, so nothing more is stored in its array.
			return 0;
		}
		
		public int getWidth(int idx) {
			switch(idx) {
			case 0: return this.valutadatum.getWidth();
			case 1: return this.verwendungszweck.getWidth();
			case 2: return this.kundenreferenz.getWidth();
			case 3: return this.betrag.getWidth();
			case 4: return this.waehrung.getWidth();
			}
			return 0;
		}
		
		/** 
		 * Gibt, abhaengig vom Index {0...4}, den passenden Datentyp zurueck
		 * 
		 */
		public DatenTyp getTyp(int idx) {
			// Funktion fuer den passenden Comperator
			if (idx == 3) {
				return DatenTyp.Betrag;
			}
			
			return DatenTyp.Text;
		}
		
		public void setStatus(DatenStatus status) {
			this.status = status;
		}
		
		/**
		 * True only for rows the user marked through the popup menu.
		 */
		public boolean toDelete() {
			if (this.status == DatenStatus.NichtUebernehmen) {
				return true;
			}
			return false;
		}
		
		public DatenStatus getStatus () {
			return this.status;
		}
	}
	
	/**
	 * Rows kept by parseZeile in file order; the table and the popup handlers read it by table row
	 * number.
	 */
	ArrayList<Zeile> felder = new ArrayList<Zeile>();
	
	
	public JBank(String title, boolean bAusgaben, IfWindowClosed ifClose, String filename) {
		title = "Übernahme " + title + " von Bankauszügen";
		setLayout( new BorderLayout() );
		JPanel pan = new JPanel(new GridLayout(3, 1));
		pan.add( Main.getHeaderPanel(title) );
		add( pan, BorderLayout.NORTH );
		// Both values are stored before initFrame, since parsing runs inside the constructor and
		// parseZeile filters on bAusgaben while the file is read.
		this.bAusgaben = bAusgaben;
		this.ifClose = ifClose;
		initFrame(filename);
	}
	
	/**
	 * Example: O'Neil becomes O''Neil; null is returned as null.
	 */
	private static String escapeSql(String text) {
		// Hochkommas fuer SQL-Literale verdoppeln
		return text == null ? null : text.replace("'", "''");
	}
	
	/**
	 * Reads the file line by line and skips empty lines; the first non-empty line must be a header
	 * accepted by isOK, otherwise reading stops with no rows added. Returns false only when the
	 * file is missing or an IOException occurs; a rejected header still returns true.
	 */
	@SuppressWarnings("resource")
	private boolean parseFile(String filename) {
		final String TRENNER = ";";
		FileReader fr = null;
		
		try {
			fr = new FileReader(filename);
		} catch (FileNotFoundException e) {
			logger.severe("Datei <" + filename + "> nicht gefunden.");
			return false;
		}
		
		boolean ret = false;
		String line = null;
		BufferedReader in;
		int zeilenNo = 0;
		
		try {
			in = new BufferedReader (fr);
			while ((line = in.readLine()) != null) {
				if (debug) {
					logger.info("Parse: " + line);
				}

				if (line.length() == 0) {
					continue;
				}
				
				// zeilenNo counts only non-empty lines, so the header check runs on the first line
				// with content.
				if (zeilenNo++ != 0) {
					parseZeile(line, TRENNER);
				} else {
					// 1. Zeile: Ueberschriftszeile pruefen
					if (!isOK(line, TRENNER)) {
						break;
					}
				}
			}
			in.close();
			ret = true;
		} catch (IOException e) {
			logger.severe(e.toString());
		} finally {
			try {
				// fr is closed here as well, since an IOException can skip in.close().
				fr.close();
			} catch (IOException e) {
				logger.severe(e.toString());
			}
		}

		return ret;
	}

	/** 
	 * Werte nur 5 Spalten aus, die Spaltennummern liefert die in isOK erkannte Zeile.
	 * Kurzes Format:
	 * Spalte 2: Valutadatum
	 * Spalte 4: Verwendungszweck
	 * Spalte 5: Beguenstigter/Zahlungspflichtiger
	 * Spalte 8: Betrag
	 * Spalte 9: Waehrung
	 */
	private void parseZeile(String line, String sTrenner) {
		// Adjacent separators yield no empty token, so col counts only non-empty fields.
		StringTokenizer t = new StringTokenizer(line, sTrenner);
		String h;
		
		String[] s = new String[MAX_COL];
		int col = 0;
		int idx = 0;
		
		if (zeile == null) {
			return;
		}
	
		while (t.hasMoreTokens()) {
			h = t.nextToken();
			// Wanted fields must come in ascending file order, because idx moves to the next
			// wanted field only after a match. In the long layout, tokens 2, 4, 11, 14 and 15 fill
			// s[0] to s[4].
			if (col == zeile.getIndex(idx)) {
				// Anfuehrungszeichen am Anfang und Ende entfernen, falls vorhanden
				if (h.startsWith("\"")) {
					h = h.substring(1);
				}
				if (h.endsWith("\"")) {
					h = h.substring(0, h.length() - 1);
				}
				s[idx++] = h;
			}
			
			col++;
		}

		// Lines that end before the fifth wanted column are dropped.
		if (idx < MAX_COL) {
			return;
		}
		
		// The sign test uses the raw text: "-12,50" counts as an outgoing payment, while "12,50"
		// counts as incoming.
		if (bAusgaben) {						// Filtere Einnahmen oder Ausgaben
			if (s[3].startsWith("-")) {
				felder.add( new Zeile(bLang, s[0], s[1], s[2], s[3], s[4]));
			}

		} else {
			if (!s[3].startsWith("-")) {
				felder.add( new Zeile(bLang, s[0], s[1], s[2], s[3], s[4]));
			}
		}

	}


	/**
	 * Tries the long layout first, then the short one, building the template zeile for each try. A
	 * try succeeds when all five headers appear in order among the tokens; other tokens are
	 * ignored. The positions where the headers were found are not kept, because parseZeile uses
	 * the layout's fixed column numbers. On failure, zeile still holds the short template and
	 * bLang is false.
	 */
	private boolean isOK(String line, String sTrenner) {
		bLang = true;
		String h;
		int idx = 0;
		
		for (int i = 0; i < 2; i++) {						// 1: ggf. breite Zeile.. 
			StringTokenizer t = new StringTokenizer(line, sTrenner);
			this.zeile = this.new Zeile(bLang,"", "", "", "", "");
			
			idx = 0;
			while (t.hasMoreTokens()) {
				h = t.nextToken();
				if (h.startsWith("\"")) {
					h = h.substring(1);
				}
				if (h.endsWith("\"")) {
					h = h.substring(0, h.length() -1);
				}
				
				// getHeader(5) returns null and equals(null) is false, so idx cannot pass MAX_COL.
				if (h.equals(this.zeile.getHeader(idx))) {
					idx++;
				}
			}
			
			if (idx == MAX_COL) {
				break;
			}	

			bLang = false;
		} 
		
		if (idx == MAX_COL ){ 
			return true; 
		}
		
		return false;
	}
	
	private void checkPopup(MouseEvent e) {
		if (popup != null) {
			popup.show(e.getComponent(), e.getX(), e.getY() );
		}
	}
	
	/**
	 * Copies felder into a string array for JDBTable; the column names and total width come from
	 * the first row. With no rows it returns before any table, popup or label is added.
	 */
	private void setTable() {
		MouseListener popupListener = new MouseListener() {
			// isPopupTrigger is checked on press, release and click, as the platform decides on
			// which of these events a popup is due.
			@Override public void mouseReleased(MouseEvent e) { if (e.isPopupTrigger())checkPopup(e);	}
			@Override public void mousePressed(MouseEvent e) {	if (e.isPopupTrigger()) checkPopup(e); 	}
			@Override public void mouseExited(MouseEvent e) {}
			@Override public void mouseEntered(MouseEvent e) {}
			@Override public void mouseClicked(MouseEvent e) { if (e.isPopupTrigger()) checkPopup(e); }
		};
		
		String[] spaltenNamen = new String[MAX_COL];
		String[][] daten;
		Zeile zeile;
		int anz = this.felder.size();
		if (anz == 0) {
			return;
		}
		
		int width = 0;				// Tabellenbreite
		int height = 400;			// Tabellenhoehe
		
		daten = new String[anz][MAX_COL];		// ein Array mit <<zs1,zs2>, <..>>
		for (int z = 0; z < anz; z++) {
			zeile = this.felder.get(z);
			for (int k = 0; k < MAX_COL; k++) {	
				if (z == 0) {
					spaltenNamen[k]= zeile.getHeader(k);
					width += zeile.getWidth(k);
				}
				daten[z][k] = zeile.getWert(k);
			}
		}
		
		detail = new JDBTable( daten, spaltenNamen);
		detail.setCellEditor(null);
		detail.setCellSelectionEnabled(false);
		detail.setRowSelectionAllowed(true);
		detail.setColumnSelectionAllowed(false);
		
		DefaultTableCellRenderer ren = new CellRenderer(this.felder);
		detail.setDefaultRenderer(Object.class, ren);
		
	    zeile = this.felder.get(0);
		for (int i = 0; i < MAX_COL; i++) {
			TableColumn col = detail.getColumnModel().getColumn(i);
			// this.zeile is the header template from isOK, not the local zeile; both carry the
			// same widths.
			col.setPreferredWidth( this.zeile.getWidth(i));
			col.setResizable(false);
			if (zeile.getTyp(i) == DatenTyp.Betrag) {
				// Column 3 holds formatted amounts such as "    -12,50", so it gets the table's
				// double comparator for sorting.
				detail.setDoubleComparator(i);
			}
		}
		
		JScrollPane pane = new JScrollPane(detail);
		
		// The popup is created once and serves every popup trigger on the table.
		if (popup == null) {
			createPopup();
		}
		detail.addMouseListener(popupListener);
		
		// The table is 400 pixels high, 500 on WSXGA and 700 on FullHD.
		switch (Main.aufloesung) {
		case WSXGA:
			height += 100;
			break;
		case FullHD:
			height += 300;
			break;
		default:
			break;
		}
		
		// The widths 80+530+310+140+70 add up to 1130, so the scroll pane is 1151 pixels wide with
		// the extra 21.
		pane.setBounds( 0, 10, width+21, height);
		JPanel pan = new JPanel(new BorderLayout());
		pan.add(pane);
		pan.add(new JLabel("Wählen Sie einen Datensatz und klicken Sie rechts für das Kontextmenü."), BorderLayout.SOUTH); 
		add(pan, BorderLayout.CENTER);

	}
	
	/**
	 * Builds the button bar, then parses the file and builds the table. The Übernehmen button
	 * stays disabled while parsing and is enabled afterwards even when no row was read;
	 * importBuchungen then returns -1.
	 */
	private void initFrame(String dateiname) {
		add(new JLabel("  "), BorderLayout.WEST);
		add(new JLabel("  "), BorderLayout.EAST);
		
    	ActionListener closeListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	// -1 tells the caller that nothing was imported.
            	ifClose.windowClosed(-1);
    		}
    	};
    	
    	ActionListener importListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	int idBJ = importBuchungen();
            	// A positive year id moves on to ergaenzeImport; any other value closes the panel
            	// with that value.
            	if (idBJ > 0) {
            		ergaenzeImport(idBJ);
            	} else {
                	ifClose.windowClosed(idBJ);
                }
    		}
    	};
    	
		JPanel panUnten = new JPanel(new GridLayout(3, 3));
		
		panUnten.add(new JLabel( "" ));				// Nothing
		panUnten.add(new JLabel( "" ));				// Nothing
		panUnten.add(new JLabel( "" ));				// Nothing

		panUnten.add(  Main.getNewButton("images/zurueck.png",	"Zurück",	 closeListener) );
		panUnten.add( new JLabel(" ") );
		butUebernehmen  = Main.getNewButton("images/ok.png",			"Übernehmen",  importListener);
		butUebernehmen.setEnabled(false);
		panUnten.add( butUebernehmen );

		panUnten.add(new JLabel( "" ));				// Nothing
		panUnten.add(new JLabel( "" ));				// Nothing
		panUnten.add(new JLabel( "" ));				// Nothing
		
		add(panUnten, BorderLayout.SOUTH);
		
		// felder is emptied before parsing so rows are not appended to an earlier list.
		while (!felder.isEmpty()) {
			felder.remove(0);
		}
		
		// Parsing des Files
		this.parseFile(dateiname);
		
		// Tabelle generieren
		setTable();
		// The template is no longer needed once the table has taken its widths.
		zeile = null;
		butUebernehmen.setEnabled(true);
	}
	
	/**
	 * Both items change only the status of the selected row's Zeile, and nothing is written until
	 * importBuchungen. Without a selected row they do nothing.
	 */
	private void createPopup( ) {
		popup = new JPopupMenu();
		JMenuItem notTakeItem = new JMenuItem("Eintrag nicht übernehmen");
		notTakeItem.addActionListener ( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int row = detail.getSelectedRow();
				if (row < 0) {
					return;
				}
				
				Zeile z = felder.get(row);
				z.setStatus(DatenStatus.NichtUebernehmen);
			}
		});
		popup.add(notTakeItem);
		
		JMenuItem takeItem = new JMenuItem("Eintrag übernehmen");
		takeItem.addActionListener ( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int row = detail.getSelectedRow();
				if (row < 0) {
					return;
				}
				
				Zeile z = felder.get(row);
				z.setStatus(DatenStatus.Uebernehmen);
			}
		});
		popup.add(takeItem);
	}
	
	/**
	 * Empties Uebernahme, then inserts one row for each table row still marked Uebernehmen. The
	 * booking year comes from the date's two-digit year: "05.03.24" gives year "2024" and
	 * Belegdatum "2024-03-05". The first valid row fixes the year id, and rows of another year are
	 * logged and skipped. ID_Uebernahme counts 1, 2, 3 over the inserted rows only.
	 */
	private int importBuchungen() {
		Zeile z;
		String sql;
		int art = -1;
		double brutto;
		int id = 0;
		int idBJ = -1;
		int oldID = -1;
		String s, bj;
		
		// Runs before the null check, so the table is emptied even when no rows were parsed.
		Main.runSQL("delete from Uebernahme"); 
		
		if (detail == null) {
			return -1;
		}
		
		for (int row = 0; row < detail.getRowCount(); row++) {
			z = felder.get(row);
			
			if (z.getStatus() == DatenStatus.Uebernehmen) {
				// string format: DD.MM.YY
				s = z.valutadatum.getText(); 
				
				// A row whose date is not exactly eight characters long is logged and skipped
				// without using an ID.
				if (s.length() != 8) {
					logger.severe("Falsches Valutadtaum: " + s);
					
				} else {
					bj = "20" + s.substring(6);
					art = bAusgaben ? 1 : 2;
					brutto = z.betrag.getBetrag();
					
					idBJ = Main.getIntFromDB("select ID_Buchungsjahr from Buchungsjahre where Buchungsjahr = '" + escapeSql(bj) + "'", "ID_Buchungsjahr");
					if (oldID > 0) {
						if (idBJ != oldID) {
							logger.severe("Abweichendes Buchungsjahr: " + bj + "! DS wird ignoriert");
							// idBJ is set back so the value returned stays the first row's year
							// id.
							idBJ = oldID;
							continue;
						}
					}
					oldID = idBJ;

					sql = "insert into Uebernahme (ID_Buchungsjahr, ID_Uebernahme, art, Buchungstext, Belegdatum, ";
					sql += "brutto) values (";
					sql += idBJ;
					sql += ", " + ++id;
					sql += ", " + art;
					sql += ", '" + escapeSql(z.verwendungszweck.getText()) + "'";
					sql += ", '" + escapeSql(bj + "-" + s.substring(3,5) + "-" + s.substring(0,2));
					// brutto is the parsed double, so an outgoing -12.5 is written with its minus
					// sign.
					sql += "', " + brutto;
					sql += ");";
					
					// A failed insert is printed and the loop goes on with the next row.
					if (!Main.runSQL(sql)) {
						System.err.println("Fehler: " + sql);
					}
				}

			} else {
				if (debug) {
					logger.info("Lasse aus: " + row);
				}
			}
		}
		
		// Returns the year id of the imported rows, or -1 when the table is empty or no row
		// had a valid date. Only a positive value leads on to ergaenzeImport.
		return idBJ;
	}
	
	/**
	 * Opens JUebernahme for the year id and hands it a callback. When uebernehmen is called with a
	 * positive id and a connection is available, every Uebernahme row is copied into Buchungen.
	 * The caller is then told through windowClosed and the Ausgaben or Einnahmen panel is
	 * restored, also when nothing was copied.
	 */
	private void ergaenzeImport(int idBJ) {
		String s = "Übernahme in ";
		s += bAusgaben ? "Ausgaben" : "Einnahmen";
		
		IfWndClose  ifUebernehmen = new IfWndClose() {
			@Override
			 public void uebernehmen(int id, String zeitraum) {
				String sQuery = "select * from Uebernahme";
				Connection con = Main.getDatabaseConnection();
				Statement st = null;
				ResultSet rs = null;
				Statement stInsert = null;
				
		    	if (con != null && id > 0) {
					int zeile = 0;
					String sqlInsert = "";
					String sqlValues = "";
					int idBJ, idBuchung, idProjekt;
					String pdf;

					try {
			        	st = con.createStatement( 
			        			ResultSet.TYPE_SCROLL_INSENSITIVE,
			        			ResultSet.CONCUR_READ_ONLY );
			        	
			        	stInsert = con.createStatement();
			        	
			        	rs = st.executeQuery(sQuery);
						
						while (rs.next()) {
							zeile++;
							
							sqlInsert = "insert into Buchungen (";
							sqlInsert  += "ID_Buchungsjahr, ID_Buchung, art, Buchungstext, Belegdatum, ID_Konto, ID_Kunde";
							sqlInsert += ", ID_MwSt, netto, mwst, brutto";
							 
							sqlValues = ") values (";
							idBJ = rs.getInt("ID_Buchungsjahr");
							sqlValues += idBJ;
							
							// Each booking gets max(ID_Buchung) + 1 within its year, read again
							// for each row so the rows inserted here are counted; an empty year
							// starts at 1.
							idBuchung = Main.getIntFromDB("select max(ID_Buchung) as maxid from Buchungen where ID_Buchungsjahr = " + idBJ, "maxid");
							if (idBuchung < 0) {
								idBuchung = 0;
							}
							idBuchung++;
							
							sqlValues += ", " + idBuchung;
							
							int art = rs.getInt("art");
							sqlValues += ", " + art;
							sqlValues += ", '" + escapeSql(rs.getString("Buchungstext")) + "'"; 		// ergaenze Anfuehrungszeichen
							sqlValues += ", '" + escapeSql(rs.getString("Belegdatum")) + "'";			// ergaenze Anfuehrungszeichen
							sqlValues += ", " + rs.getString("ID_Konto");
							sqlValues += ", " + rs.getString("ID_Kunde");
							sqlValues += ", " + rs.getString("ID_MwSt");
							
							if (art == 1) {
								// For outgoing entries the first character is dropped. For brutto
								// this is the minus sign written by importBuchungen, so -12.5
								// becomes 12.5. The VAT is negated, as a row at 0 % has no sign.
								sqlValues += ", " + rs.getString("netto").substring(1);
								sqlValues += ", " + (0 - rs.getDouble("mwst"));
								sqlValues += ", " + rs.getString("brutto").substring(1);
							} else {
								sqlValues += ", " +rs.getString("netto");
								sqlValues += ", " +rs.getString("mwst");
								sqlValues += ", " +rs.getString("brutto");
							}
							
							// The project and PDF columns are added only when set: a project id
							// above 0 and a PDF name longer than four characters.
							idProjekt = rs.getInt("id_projekt");
							if ( idProjekt > 0) {
								sqlInsert += ", id_projekt";
								sqlValues += ", " + idProjekt;
							}		
							
							pdf = rs.getString("pdfname"); 
							if (pdf != null && pdf.length() > 4) {
								sqlInsert += ", pdfname"; 
								sqlValues += ", '" + escapeSql(pdf) + "'";
							}
							
							stInsert.execute(sqlInsert + sqlValues + ");");
							
						}
						
					} catch (SQLException e) {
						// The loop stops at the first SQL error, and the dialog names the failing
						// row, counted from 1.
						logger.severe("Fehler in Zeile: " + zeile );
						logger.severe(sqlInsert + sqlValues + ");");
						logger.severe(e.toString());
						JOptionPane.showMessageDialog(Main.getMainFrame(), "Fehler bei der Übernahme in Zeile " + zeile
								+ ":\n" + e.getMessage() + "\nDiese und die folgenden Zeilen wurden nicht übernommen.",
								"Fehler", JOptionPane.ERROR_MESSAGE);
					} finally {
						// Resources are closed with the result set first and the connection last.
						try {
							if (rs != null) {
								rs.close();
							}
							if (stInsert != null) {
								stInsert.close();
							}
							if (st != null) {
								st.close();
							}
							con.close();
						} catch (SQLException e) {
							logger.severe(e.toString());
						}
					}
				}
		    	
		    	// idBJ here is the parameter of ergaenzeImport, because the local of the same name
		    	// goes out of scope at the end of the if block.
		    	ifClose.windowClosed(idBJ);
		    	
		    	if (bAusgaben) {
		    		Main.restorePanel(Main.WindowList.Ausgaben);
		    	} else {
		    		Main.restorePanel(Main.WindowList.Einnahmen);
		    	}
			}
			};

		JUebernahme frame = new JUebernahme(s, bAusgaben, idBJ, ifUebernehmen);
		Main.showPanel(frame);
	}
	
}
