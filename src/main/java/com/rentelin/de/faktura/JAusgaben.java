/*
 * Shows and edits the booking table of one booking year, as either an expense or an income variant
 * chosen by the constructor flag, and adds takeover, printing and archiving around it. The
 * constructor builds the field list through createTable, then places the year combo, side buttons
 * and sum labels, and wires listeners that open other windows. Their close callbacks come back
 * through setStatus, which fills a new booking from an invoice or order and gives the source a new
 * status. The Beleg object keeps that source until the postInsert, postUpdate or cancel hook
 * settles payments or restores the old status. Printing builds DataVision reports into PDF files,
 * may move them into a per-year archive and opens them with the desktop or a configured reader.
 */
package com.rentelin.de.faktura;

import com.inet.jortho.SpellChecker;
import com.rentelin.de.db.DBDate;
import com.rentelin.de.db.DBFloat;
import com.rentelin.de.db.DBPdf;
import com.rentelin.de.db.DbMode;
import com.rentelin.de.db.IfLoadAction;
import com.rentelin.de.db.IfWndClose;
import com.rentelin.de.db.IfdbFocusLost;
import com.rentelin.de.db.JDBButton;
import com.rentelin.de.db.JDBFeld;
import com.rentelin.de.db.JDBFenster;
import com.rentelin.de.faktura.stamm.JKonten;
import com.rentelin.de.faktura.stamm.JProjekt;
import com.rentelin.de.faktura.stamm.JStammdaten;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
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
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import jimm.datavision.FieldWalker;
import jimm.datavision.Parameter;
import jimm.datavision.Report;
import jimm.datavision.field.Field;
import jimm.datavision.layout.pdf.PDFLE;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class JAusgaben extends JDBFenster
{
	private static final long serialVersionUID = 4590386152471465662L;

	/**
	 * Booking-year lookup field; setBearbeitungsjahr and refreshCombo write the year id into it,
	 * so rows entered now belong to the year chosen in the combo.
	 */
	JDBFeld bj = null;
	/**
	 * Shows ID_Buchung; refresh reads its current value to select the same row again after the
	 * table is reloaded.
	 */
	JDBFeld IdBeleg = null;
	JDBFeld datum = null;
	private JDBFeld mwst = null; 
	private JDBFeld netto = null; 
	private JDBFeld brutto = null; 
	private JDBFeld mwstID = null;
	private JDBFeld kundenID = null;
	private JDBFeld kontoID = null;
	private JDBFeld buchungstext = null;
	private JDBFeld pdfFeld = null;
	/**
	 * Year selector; once at least one active year exists, getBearbeitungsjahr returns its current
	 * item, so most year-dependent code follows this combo.
	 */
	private JComboBox<String> combo;
	/**
	 * Value of the art column: 1 for expenses, 2 for income. It is set in createTable and used in
	 * every table filter, the sum query, the account report parameter and the default row values.
	 */
	private int art;

	private JDBButton butUebernahme = null;
	private JDBButton butUebernGut = null;
	private JDBButton butBankUebernahme = null;
	private JDBButton butKunde = null;
	private JDBButton butTeilzahlung = null;
	private JDBButton butLieferant = null;
	private JDBButton butShowPdf = null;

	private final static Logger logger = Logger.getLogger(JAusgaben.class.getName());

	/**
	 * True for the expense variant. It selects the supplier, order and credit-note buttons, allows
	 * XML extraction from chosen PDFs, and picks which main window is restored or shown after a
	 * sub-window closes.
	 */
	private boolean bAusgaben;

	private JLabel sumBrutto;
	private JLabel sumNetto;
	
	/**
	 * Source document of a running takeover; belegID above 0 means one is pending until
	 * postInsert, postUpdate or cancel resets it.
	 */
	private Beleg beleg = new Beleg();
	
	/**
	 * Connection opened in createTable; the year helpers, takeover queries and report field
	 * callbacks all use it, so they only work after createTable found a connection.
	 */
	Connection conn = null;
	/**
	 * Last mode passed to setMode, kept so refreshButtons() without argument and selektFelder can
	 * apply it again.
	 */
	private DbMode dbMode;

	//-----------------------------------------------------//
	public JAusgaben(String _title, boolean _bAusgaben)
	//-----------------------------------------------------//
	{
		// The table is built by createTable before any widget is placed, because fillValues,
		// getBearbeitungsjahr and the column positions used for the sum labels all need the
		// connection and fields it creates. If it returns null, nothing beyond the base window is
		// added.
		super(_title, "Buchungen");

		this.bAusgaben = _bAusgaben;

		// Definition der Combo-Box
		ActionListener al = new ActionListener() {
		    //-----------------------------------------------------//
			@Override
			public void actionPerformed(ActionEvent e)
			//-----------------------------------------------------//
			{
				// On every selection with text the bj and datum fields are bound to that year, the
				// filter becomes for example ' where art = 1 and ID_Buchungsjahr = 5', and the
				// table is read again. The single empty item that fillValues yields without active
				// years is ignored.
				String s = (String) combo.getSelectedItem();
				if (s!=null&&s.length()>0)
				{
					setBearbeitungsjahr(s);
					addWhereClause = new String(" where art = ");
					addWhereClause += art;
					addWhereClause += " and ID_Buchungsjahr = ";
					addWhereClause += getBearbeitungsjahrID(s);
					refresh();  // Tabelle neu lesen
				}
			}
		};

		IfWindowClosed ifClosed = new IfWindowClosed() {
			//-----------------------------------------------------//
			@Override
			public void windowClosed(int _id)
			//-----------------------------------------------------//
			{
				// Shared close callback of both bank windows: the table is only reloaded when the
				// closed window reports the id of the year shown here; the matching main panel is
				// restored in either case.
				String bj = getBearbeitungsjahr();
				if (getBearbeitungsjahrID(bj) == _id)
					refresh();
				if (bAusgaben)
					Main.restorePanel(Main.WindowList.Ausgaben);
				else
					Main.restorePanel(Main.WindowList.Einnahmen);
			}
		};
		
		ActionListener alBankEinnahmen = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// An empty string from a cancelled file dialog is passed on to JBank unchanged.
				String f = getFilename();
				JBank panBank = new JBank("Einnahmen", false, ifClosed, f);				
				Main.showPanel(panBank);
			}};
		
		ActionListener alBankAusgaben = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String f = getFilename();
				JBank panBank = new JBank("Ausgaben", true, ifClosed, f);
				Main.showPanel(panBank);
			}};

		ActionListener al2 = new ActionListener() {
			//-----------------------------------------------------//
			@Override
			public void actionPerformed(ActionEvent e)
			//-----------------------------------------------------//
			{
				// Lists invoices in the status range 30 to 49, the same range hasZahlung checks; a
				// chosen invoice comes back through setStatus with the new status 50.
				JBelege frame = new JBelege("Rechnungen", 30, false, 49);
				frame.addCloseListener(new IfWndClose() {

					@Override
					public void uebernehmen(int id, String datum) {
						if (bAusgaben)
							Main.showWindow(Main.WindowList.Ausgaben);
						else
							Main.showWindow(Main.WindowList.Einnahmen);
						setStatus(id, 50);
					}

				});
				Main.showPanel(frame);
			}
		};

		selectSecondField = true;
		JPanel table = createTable(_bAusgaben);

		if (table != null)
		{
			sumNetto = new JLabel("0,00");
			sumBrutto = new JLabel("0,00");
			
			add(table);
			
			// Runs after createTable because it needs conn; without active years it yields one
			// empty item.
			String[] values = fillValues();
			
			combo = new JComboBox<String>(values);
			combo.addActionListener(al);
			super.setZusObjektCombo(combo);  // refreshCombo soll besondere Behandlung
			JLabel lab = new JLabel("Buchungsjahr:");
			table.add(lab);
			table.add(combo);
			int x = OFFSET_X;
			lab.setBounds(x, 10, 95, Main.HOEHE);
			x += 100;
			combo.setBounds(x, 10, 70, Main.HOEHE);

			// Setze die Combobox
			String d = getBearbeitungsjahr();
			if (d != null)
			{
				// The year is matched by its text; a null d or a text not in the list leaves the
				// combo on its first item.
				for (int i=0;i<values.length;i++)
				{
					if (d.equals(values[i]))
					{
						combo.setSelectedIndex(i);
						break;
					}
				}
			}
			x += 100;

			// Year maintenance button; when its window closes, refreshCombo reloads the year list
			// so added or deactivated years show up at once.
			JDBButton butBJ = new JDBButton("Buchungsjahre bearbeiten", DbMode.BROWSE, Main.getImageIcon("images/buchungsjahr_klein.png"), JDBButton.ButtonKind.Bottom);
			if (Main.tooltip >= 1)
				butBJ.setToolTipText("Hiermit wechseln Sie in die das Fenster zum Erfassen/Ändern von Buchungsjahren");
			table.add(butBJ);
			butBJ.setBounds(x, 10, Main.buttonWidth+20, 30);
			butBJ.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					
					IfWindowClosed ifWinClosed = new IfWindowClosed() {

						@Override
						public void windowClosed(int id) {
							refreshCombo();
						}
						
					};					
					JStammdaten.showWindow(JStammdaten.MenuAuswahl.Buchungsjahr, ifWinClosed);
				}});

			x = 0;
			// Old layout: side buttons run left to right in one row below the table. New layout:
			// square 60-pixel buttons stack downward right of the table, each step adding w+10,
			// that is 70 pixels.
			int y = TABLE_HEIGHT+OFFSET_Y+40;
			int w = Main.buttonWidth;
			if (Main.neueGUI == Main.GUI.Neu)
			{
				x = TABLE_WIDTH+60;
				y = OFFSET_Y+10;
				w = 60;
			}
			// Income variant: customers, partial payments, invoice takeover and bank import; the
			// else branch builds the expense set with suppliers, orders, credit notes and bank
			// import.
			if (! _bAusgaben)
			{
				ImageIcon image = Main.getImageIcon("images/kunden_klein.png");
				butKunde = new JDBButton("Kunden", DbMode.BROWSE, image, JDBButton.ButtonKind.Side);
				if (Main.tooltip >= 1)
					butKunde.setToolTipText("Hiermit wechseln Sie in die Erfassungsmaske für Kunden");
				table.add(butKunde);
				if (Main.neueGUI == Main.GUI.Neu)
				{
					butKunde.setBounds(x, y, w, w);
					y += w+10;
					butKunde.setText("");
				}
				else
				{
					x = OFFSET_X;
					butKunde.setBounds(x, y, w, 40);
					x += Main.buttonWidth+1;
				}
				butKunde.addActionListener(new ActionListener(){
					//-----------------------------------------------------//
					@Override
					public void actionPerformed(ActionEvent e)
					//-----------------------------------------------------//
					{
						// After customer maintenance the lookup combos are refreshed, so newly
						// entered customers can be chosen without reopening this window.
						IfWindowClosed ifWinClosed = new IfWindowClosed() {
							
							@Override
							public void windowClosed(int _id) {
								refreshCombo();
							}
						};
						JStammdaten.showWindow(JStammdaten.MenuAuswahl.Kunden, ifWinClosed);
					}
				});
				// "Übernahme Teilzahlung"
				if (Main.pro)
				{
					image = Main.getImageIcon("images/teilzahlung.png");
					butTeilzahlung = new JDBButton("Übernahme Teilzahlung", DbMode.BROWSE, image, JDBButton.ButtonKind.Side);
					if (Main.tooltip >= 1)
						butTeilzahlung.setToolTipText("Hiermit übernehmen Sie unvollständig bezahlte Rechnungen in die Buchhaltung.");
					table.add(butTeilzahlung);
					if (Main.neueGUI == Main.GUI.Neu)
					{
						butTeilzahlung.setBounds(x, y, w, w);
						y += w+10;
						butTeilzahlung.setText("");
					}
					else
					{
						butTeilzahlung.setBounds(x, y, w, 40);
						x += Main.buttonWidth+1;
					}
					butTeilzahlung.addActionListener(new ActionListener() {
						//-----------------------------------------------------//
						@Override
						public void actionPerformed(ActionEvent e)
						//-----------------------------------------------------//
						{
							// Lists only invoices with status 35, the same set hasTeilzahlungen
							// checks, and like the invoice takeover passes status 50 for the
							// chosen one.
							JBelege frame = new JBelege("Rechnungen", 35, false, 0);
							frame.addCloseListener(new IfWndClose() {
								
								//-----------------------------------------------------//
								@Override
								public void uebernehmen(int id, String datum)
								//-----------------------------------------------------//
								{
									if (bAusgaben)
										Main.showWindow(Main.WindowList.Ausgaben);
									else
										Main.showWindow(Main.WindowList.Einnahmen);
									setStatus(id, 50);
								}
								
							});
							Main.showPanel(frame);
						}
					});
					// Enabled only when such invoices exist; refreshButtons checks this again
					// after each mode change and after every takeover.
					butTeilzahlung.setEnabled(hasTeilzahlungen());
				}

				image = Main.getImageIcon("images/uebernehmen.png");
				butUebernahme = new JDBButton("Übernahme Rechnung", DbMode.BROWSE, image, JDBButton.ButtonKind.Side);
				if (Main.tooltip >= 1)
					butUebernahme.setToolTipText("Hiermit übernehmen Sie eine Rechnung als Einnahme in Ihre Buchhaltung");
				table.add(butUebernahme);
				if (Main.neueGUI == Main.GUI.Neu)
				{
					butUebernahme.setBounds(x, y, w, w);
					y += w+10;
					butUebernahme.setText("");
				}
				else
				{
					// In the old layout this button keeps the fixed row height below the table
					// while x moves on to the next slot.
					butUebernahme.setBounds(x, TABLE_HEIGHT+OFFSET_Y+40, Main.buttonWidth, 40);
					x += Main.buttonWidth+1;
				}
				butUebernahme.addActionListener(al2);
				butUebernahme.setEnabled(hasZahlung());				

				image = Main.getImageIcon("images/bank.png");
				butBankUebernahme = new JDBButton("Übernahme Bank", DbMode.BROWSE, image, JDBButton.ButtonKind.Side);
				table.add(butBankUebernahme);
				if (Main.neueGUI == Main.GUI.Neu)
				{
					butBankUebernahme.setBounds(x, y, w, w);
					y += w+10;
					butBankUebernahme.setText("");
				}
				else
				{
					butBankUebernahme.setBounds(x, TABLE_HEIGHT+OFFSET_Y+40, Main.buttonWidth, 40);
					x += Main.buttonWidth+1;
				}
				// The bank import file is only asked for when the button is pressed, inside
				// alBankEinnahmen.
				butBankUebernahme.addActionListener(alBankEinnahmen);
			}
			else
			{
				ImageIcon image = null;
				image = Main.getImageIcon("images/lieferanten_klein.png");
				butLieferant = new JDBButton("Lieferanten", DbMode.BROWSE, image, JDBButton.ButtonKind.Side);
				if (Main.tooltip >= 1)
					butLieferant.setToolTipText("Hiermit wechseln Sie in die Erfassungsmaske für Lieferanten");
				table.add(butLieferant);
				if (Main.neueGUI == Main.GUI.Neu)
				{
					butLieferant.setBounds(x, y, w, w);
					y += w+10;
					butLieferant.setText("");
				}
				else
				{
					x = OFFSET_X;
					butLieferant.setBounds(x, y, w, 40);
					x += Main.buttonWidth+1;
				}
				butLieferant.addActionListener(new ActionListener(){
					//-----------------------------------------------------//
					@Override
					public void actionPerformed(ActionEvent e)
					//-----------------------------------------------------//
					{
						IfWindowClosed ifWinClosed = new IfWindowClosed() {
							
							@Override
							public void windowClosed(int _id) {
								refreshCombo();
							}
						};
						JStammdaten.showWindow(JStammdaten.MenuAuswahl.Lieferanten, ifWinClosed);
					}
				});

				// "Übernahme Bestellungen"
				if (Main.enterprise)
				{
					image = Main.getImageIcon("images/bestellungen.png");
					// The field butUebernahme is reused for the order takeover here, so
					// refreshButtons tests bAusgaben to decide whether orders or invoices control
					// its enabled state.
					butUebernahme = new JDBButton("Übernahme Bestellung", DbMode.BROWSE, image, JDBButton.ButtonKind.Side);
					if (Main.tooltip >= 1)
						butUebernahme.setToolTipText("Hiermit übernehmen Sie eine Bestellung als Ausgabe in Ihre Buchhaltung");
					table.add(butUebernahme);
					if (Main.neueGUI == Main.GUI.Neu)
					{
						butUebernahme.setBounds(x, y, w, w);
						y += w+10;
						butUebernahme.setText("");
					}
					else
					{
						butUebernahme.setBounds(x, y, w, 40);
						x += Main.buttonWidth+1;
					}
					butUebernahme.addActionListener(new ActionListener() {
						//-----------------------------------------------------//
						@Override
						public void actionPerformed(ActionEvent e)
						//-----------------------------------------------------//
						{
							// Orders are listed at status 120, which hasBestellung checks; the
							// callback passes 150, and setStatus sends exactly that value to
							// uebern_bestellung instead of the invoice path.
							JAnfrage frame = new JAnfrage("Bestellungen", 120, false, 40);
							frame.addCloseListener(new IfWndClose() {
								
								@Override
								public void uebernehmen(int id, String datum) {
									if (bAusgaben)
										Main.showWindow(Main.WindowList.Ausgaben);
									else
										Main.showWindow(Main.WindowList.Einnahmen);
									setStatus(id, 150);
								}
								
							});
							Main.showPanel(frame);
						}
					});
					butUebernahme.setEnabled(hasBestellung());

					// Erfasse Gutschriften
					image = Main.getImageIcon("images/gutschrift_klein.png");
					butUebernGut = new JDBButton("Übernahme Gutschriften", DbMode.BROWSE, image, JDBButton.ButtonKind.Side);
					if (Main.tooltip >= 1)
						butUebernGut.setToolTipText("Hiermit übernehmen Sie Ihre Gutschrift als Ausgabe in Ihre Buchhaltung");
					table.add(butUebernGut);
					if (Main.neueGUI == Main.GUI.Neu)
					{
						butUebernGut.setBounds(x, y, w, w);
						y += w+10;
						butUebernGut.setText("");
					}
					else
					{
						butUebernGut.setBounds(x, y, w, 40);
						x += Main.buttonWidth+1;
					}
					butUebernGut.addActionListener(new ActionListener() {
						//-----------------------------------------------------//
						@Override
						public void actionPerformed(ActionEvent e)
						//-----------------------------------------------------//
						{
							// Credit notes at status 60 are listed; a chosen one returns with
							// status 69, which setStatus also uses to name the archived file with
							// a G prefix and the suffix _GUT.
							JBelege frame = new JBelege("Gutschriften", 60, false);
							frame.addCloseListener(new IfWndClose() {
								
								@Override
								public void uebernehmen(int id, String datum) {
									if (bAusgaben)
										Main.showWindow(Main.WindowList.Ausgaben);
									else
										Main.showWindow(Main.WindowList.Einnahmen);
									setStatus(id, 69);
								}
								
							});
							Main.showPanel(frame);
						}
					});
					butUebernGut.setEnabled(hasGutschrift());				
				}

				// Bankbuchungen
				image = Main.getImageIcon("images/bank.png");
				butBankUebernahme = new JDBButton("Übernahme Bank", DbMode.BROWSE, image, JDBButton.ButtonKind.Side);
				table.add(butBankUebernahme);
				if (Main.neueGUI == Main.GUI.Neu)
				{
					butBankUebernahme.setBounds(x, y, w, w);
					y += w+10;
					butBankUebernahme.setText("");
				}
				else
				{
					butBankUebernahme.setBounds(x, TABLE_HEIGHT+OFFSET_Y+40, Main.buttonWidth, 40);
					x += Main.buttonWidth+1;
				}
				butBankUebernahme.addActionListener(alBankAusgaben);
			}
			if (Main.pro)
			{
				ImageIcon image = Main.getImageIcon("images/pdf_klein.png");
				butShowPdf = new JDBButton("Beleganzeige", DbMode.BROWSE, image, JDBButton.ButtonKind.Side);
				if (Main.tooltip >= 1) 
					butShowPdf.setToolTipText("Hiermit können Sie sich den Pdf-Beleg anzeigen lassen.");
				table.add(butShowPdf);
				if (Main.neueGUI == Main.GUI.Neu) 
				{
					butShowPdf.setBounds(x, y, w, w);
					y += w+10;
					butShowPdf.setText("");
				}
				else 
				{
					butShowPdf.setBounds(x, TABLE_HEIGHT+OFFSET_Y+40, Main.buttonWidth, 40);
					x += Main.buttonWidth+1;
				}
				butShowPdf.addActionListener(new ActionListener() {	
					//-----------------------------------------------------//
					@Override
					public void actionPerformed(ActionEvent e)
					//-----------------------------------------------------//
					{
						// pdfFeld exists here because this button is only built under Main.pro,
						// like the field itself; a stored name of length 0 or 1 opens nothing.
						String filename = pdfFeld.getPdf();
						if (filename.length() > 1)
						{
							Main.showPdf(filename);
						}
					}
				});
			}

		    // Summenfelder manuell positionieren
			sumNetto.setOpaque(true);
			sumNetto.setBackground(Color.YELLOW);
			// The sum labels sit just below the table, 100 pixels lower at the WSXGA resolution.
			y = Main.posCLIENT_Y + TABLE_HEIGHT - 10;
			if (Main.aufloesung == Main.Aufloesung.WSXGA)
				y += 100;
			x = netto.getXpos();
			
			int offset = 2;
			if (Main.nimbus)
				offset += 2;
			// The width is the distance between the netto and brutto columns minus a gap. With
			// netto at x 700, brutto at 610 and offset 2, w is 88; sumNetto starts at 700 and
			// sumBrutto at 700-90 = 610, so each label sits under its column. Nimbus adds 2 more
			// pixels to the gap.
			w = x - brutto.getXpos() - offset;
			int h = 17;
			sumNetto.setHorizontalAlignment(SwingConstants.RIGHT);
			sumNetto.setBounds(x, y, w, h);

			sumBrutto.setOpaque(true);
			sumBrutto.setBackground(Color.YELLOW);
			x -= w + offset;
			sumBrutto.setHorizontalAlignment(SwingConstants.RIGHT);
			sumBrutto.setBounds(x, y, w, h);
			
			table.add(sumNetto);
			table.add(sumBrutto);
			
			// Zuletzt verwendete Kundennummer merken
			kundenID.setFocusLost(new IfdbFocusLost() {

				//-----------------------------------------------------//
				@Override
				public void onFocusLost() 
				//-----------------------------------------------------//
				{
					// Whenever the field loses focus, the chosen customer or supplier id is kept
					// in Main.lieferantenID as the last one used.
					Main.lieferantenID = kundenID.valueInt;
				}

				@Override
				public void onFocusGained() {}
				
			});
		}
		
		// In the enterprise build the PDF view button starts disabled; selektFelder decides later
		// from the selected row.
		if (Main.enterprise && butShowPdf != null)
			butShowPdf.setEnabled(false);
		
	}
	/**
	 * Asks for the bank import file, accepting both files and directories. Returns the chosen
	 * path, or an empty string when the dialog is cancelled or closed.
	 */
	private final String getFilename() {
		JFileChooser chooser = new JFileChooser(); 
		chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		int returnVal = chooser.showDialog(Main.getMainFrame(), "Wählen Sie die Importdatei Ihrer Bank");
		String filename;
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			filename = chooser.getSelectedFile().getPath();
		}
		else
			return "";
		
		return filename;
	}

	//-----------------------------------------------------//
	private boolean hasGutschrift()
	//-----------------------------------------------------//
	{
		// The result comes from Main.checkSQL on credit notes with status 60, the same list the
		// credit-note takeover opens.
		return Main.checkSQL("select ID_Beleg from Belege where ID_BelegStatus = 60;");
	}

	//-----------------------------------------------------//
	private boolean hasBestellung()
	//-----------------------------------------------------//
	{
		return Main.checkSQL("select ID_Anfrage from Anfragen where ID_BelegStatus = 120;");
	}

	//-----------------------------------------------------//
	private boolean hasZahlung()
	//-----------------------------------------------------//
	{
		// Range 30 to 49 inclusive, matching the invoice list opened by the invoice takeover
		// button.
		return hasBelege(30, 49);
	}

	//-----------------------------------------------------//
	private boolean hasTeilzahlungen()
	//-----------------------------------------------------//
	{
		return hasRechnung(35);
	}

	//-----------------------------------------------------//
	private boolean hasRechnung(int status)
	//-----------------------------------------------------//
	{
		
		// The status is concatenated as a number: 35 gives '... where ID_BelegStatus = 35;'.
		return Main.checkSQL("select ID_Beleg from Belege where ID_BelegStatus = "+status+";");
	}

	//-----------------------------------------------------//
	private boolean hasBelege(int status1, int status2)
	//-----------------------------------------------------//
	{
		String sQuery = new String();
		// Both bounds are inclusive, so hasBelege(30, 49) also matches 30 and 49 themselves.
		sQuery = "select ID_Beleg from Belege where ID_BelegStatus >= "+status1;
		sQuery += " AND ID_BelegStatus <= "+status2+";";

		return Main.checkSQL(sQuery);		
	}

	//-----------------------------------------------------//
	private JPanel createTable(boolean _bAusgaben)
	//-----------------------------------------------------//
	{
		// Moves the table down and shortens it by 40 pixels, making room for the year row placed
		// at y 10 by the constructor.
		OFFSET_Y += 40;
		TABLE_HEIGHT -= 40;
		int teiler = 1;
		int reduce = 0;
		int oXSGA = 0;
		// Two wide resolutions halve some widths and subtract reduce; WSXGA also adds oXSGA.
		// Integer division applies: at WXGAHD the account column is 220-4*40/2 = 140, the customer
		// column 260-3*40/2 = 200 and each amount column 90-40/4 = 80.
		switch (Main.aufloesung)
		{
		case WXGAHD:
			OFFSET_X = 5;
			teiler = 2;
			reduce = 40;
			break;
		case WSXGA:
			oXSGA = 20;
			teiler = 2;
			reduce = 40;
			break;
		default:
			break;
		}

		// The order of list matters: brutto ends up at index 7 and netto at 8, or at 8 and 9 when
		// the project column is inserted, and the divident, minuend and subtrahend indices set
		// below depend on exactly that.
		list = new ArrayList<JDBFeld>(10);

		// Buchungsjahre
		bj = new JDBFeld("ID_Buchungsjahr", "B-Jahr", 1, 65, "Buchungsjahre", "ID_Buchungsjahr", "Buchungsjahr", " where Status = 1", "Wählen Sie hier das Buchungsjahr aus.");
		list.add(bj);
		IdBeleg = new JDBFeld("ID_Buchung", "B-Nr", 1, 48, "Schreiben Sie bitte diese Nummer auf Ihren Beleg.");
		list.add(IdBeleg);
		// Buchungstext
		if (Main.pro && Main.projektverwaltung)
			buchungstext = new JDBFeld("Buchungstext", "Text", "", 290/teiler-reduce+oXSGA, "Geben Sie hier den Buchungstext ein.");
		else if (Main.pro)
			buchungstext = new JDBFeld("Buchungstext", "Text", "", 415/teiler+reduce+3*oXSGA, "Geben Sie hier den Buchungstext ein.");
		else if (Main.neueGUI == Main.GUI.Neu)
			buchungstext = new JDBFeld("Buchungstext", "Text", "", 695/teiler+reduce+3*oXSGA, "Geben Sie hier den Buchungstext ein.");
		else
			buchungstext = new JDBFeld("Buchungstext", "Text", "", 625/teiler+reduce+3*oXSGA, "Geben Sie hier den Buchungstext ein.");
		list.add(buchungstext);
		
		// Belegdatum
		datum = new JDBFeld("Belegdatum", "Datum", new DBDate ("07.01.08",false), 130-reduce/teiler+oXSGA, "Wählen Sie das Belegdatum aus.");
		list.add(datum);
		int offset = 0;

		// Projektverwaltung
		if (Main.pro && Main.projektverwaltung)
		{
			// Optional project column that may stay empty; offset counts it so the computed column
			// indices shift by one.
			JDBFeld projekt = new JDBFeld("id_projekt", "Projekt", -1, 125-oXSGA, "Projekt", "id_projekt", "Projektbezeichnung", " where status = 1", "Wählen Sie das Projekt aus, für das Sie eingekauft haben.");
			projekt.setNullable(true);
			list.add(projekt);
			offset++;
		}

		// Konten
		String hlp = " where Art = ";
		String kl = "Kunde";
		if (_bAusgaben)
		{
			// Expense bookings may only use accounts of kinds 2, 4, 6, 7 or 8, income bookings
			// (below) kinds 1, 3, 5 or 7; kind 7 is offered in both.
			kontoID = new JDBFeld("ID_Konto", "Konto", 1, 220-4*reduce/teiler+oXSGA, "Konten", "ID_Konto", "bezeichnung",
					" where ID_Kontoart = 2 or ID_Kontoart = 4 or ID_Kontoart = 6 or ID_Kontoart = 7 or ID_Kontoart = 8",
					"Wählen Sie das Buchungskonto aus.");
			art = 1;
			hlp += 2;
			kl = "Lieferant";
		}
		else
		{
			kontoID = new JDBFeld("ID_Konto", "Konto", 1, 220-4*reduce/teiler+oXSGA, "Konten", "ID_Konto", "bezeichnung", 
					" where ID_Kontoart = 1 or ID_Kontoart = 3 or ID_Kontoart = 5 or ID_Kontoart = 7", 
					"Wählen Sie das Buchungskonto aus.");
			art = 2;
			hlp += 1;
		}
		// The halving only affects the customer column and, through the later doubling, the PDF
		// column; the account column already has its width.
		if (Main.pro && Main.projektverwaltung)
			oXSGA /= 2;
		list.add(kontoID);

		// Kunde/Lieferant
		kundenID = new JDBFeld("ID_Kunde", kl, 1, 260-3*reduce/teiler+2*oXSGA, "Kunden", "ID_Kunde", "Name", hlp+" order by Upper(Name) ", "Wählen Sie den "+kl+" aus.");
		list.add(kundenID);

		// MwST.
		mwstID = new JDBFeld("ID_MwSt", "MwSt", 1, 70, "MwSt", "ID_MwSt", "bezeichnung", " where ID_LK = "+Main.LK, "Wählen Sie die Mehrwertsteuer aus.");
		list.add(mwstID);

		// weitere berechnete Felder
		// Brutto
		brutto = new JDBFeld("brutto", "Brutto", new DBFloat("1.19"), 90-reduce/(teiler*2)+oXSGA, "Geben Sie hier den Bruttobetrag ein.");
		list.add(brutto);

		// Netto
		netto = new JDBFeld("netto", "Netto", new DBFloat("0.0"), 90-reduce/(teiler*2)+oXSGA, "Nettobetrag (wird automatisch berechnet).");
		list.add(netto);
		
		// PDF-Datei
		if (Main.pro)
		{
			// oXSGA is doubled before the PDF column: at WSXGA that gives 20 with project
			// management and 40 without, subtracted from the column width.
			oXSGA *= 2;
			int extra = 0;
			if (Main.neueGUI == Main.GUI.Neu)
				extra = 78;
			IfLoadAction ifLoadAction = new IfLoadAction()  {
				//-----------------------------------------------------//
				@Override
				public void actionAfterSelection(String _filename) 
				//-----------------------------------------------------//
				{
					// XML data is only read from a chosen PDF while a new expense row is being
					// entered.
					if (isInsertMode() && bAusgaben)
						extractXML(_filename);
				}};

			// Dies PDF-Feld ist etwas speziell
			pdfFeld = new JDBFeld("pdfname", "PDF-Datei", new DBPdf("pdf PDF"), 200+extra-oXSGA, "Wählen Sie die zugehörige pdf-Datei aus.", ifLoadAction);
			list.add(pdfFeld);
		}
		
		// Netto-Feld soll berechnet werden
		netto.divident = 7+offset;
		netto.divisor = mwstID;

		// am Ende wird nochmal MwST und art eingefügt
		defaultList = new ArrayList<JDBFeld>(10);
		// MwST
		mwst = new JDBFeld("mwst", 0, "");
		defaultList.add(mwst);
		mwst.minuend = 7+offset;
		mwst.subtrahend = 8+offset;
		defaultList.add(new JDBFeld("art", art, ""));

		// Connection
		conn = getConnection();
		if (conn != null)
		{
			// Abfrage nach Buchhaltungsjahr
			String s = getBearbeitungsjahr();
			int id = getBearbeitungsjahrID(s);
			
			// combo is still null here, so getBearbeitungsjahr returns the newest active year; an
			// unknown year gives id 0 in the filter.
			addWhereClause = new String(" where art = ");
			addWhereClause += art;
			addWhereClause += " and ID_Buchungsjahr = ";
			addWhereClause += id;
			logger.fine(addWhereClause);
			// A null year becomes '-1' for the date check only; the filter above was already built
			// from the lookup.
			if (s == null)
				s = "-1"; // als Default
			
			// The valid year must be set before createTable, which switches the date check on only
			// for fields that have one.
			datum.validYear = new String(s);
			logger.finer("Validate: "+datum.validYear);
			JPanel p = super.createTable(list, conn, this); 

			// Rechtschreibkontrolle
			if (Main.spellChecking > 0)
			{
				// Spell checking is attached to the booking text input only, after the base table
				// has created that input.
				SpellChecker.registerDictionaries(Main.getUrl(), Main.getSpell());
				SpellChecker.register(buchungstext.getEingabe());
			}
			return p;
		}

		return null;
	}

	//-----------------------------------------------------//
	private int getBearbeitungsjahrID(String _bj)
	//-----------------------------------------------------//
	{
		// Looks up a year's id by its text; returns 0 when no row matches or the query fails.
		int id = 0;
		String sQuery = new String();

		try
		{
			Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			sQuery = "select ID_Buchungsjahr from Buchungsjahre where Buchungsjahr = '";
			sQuery += (_bj+"';");

			ResultSet r = st.executeQuery(sQuery);
			if (r.next())
				id = r.getInt("ID_Buchungsjahr");
			r.close();
			st.close();
			logger.finer("BJ-ID: "+id);
		}
		catch (SQLException e)
		{
			logger.severe(sQuery);
			logger.severe(e.getMessage());
		}

		return id;
	}

	//-----------------------------------------------------//
	private String getBearbeitungsjahr()
	//-----------------------------------------------------//
	{
		// Returns the combo's current item when an active year exists and the combo is built,
		// otherwise the newest active year; with no active year or on a query error it keeps this
		// fixed default. The combo item can be null when nothing is selected.
		String year = new String("2007");

		try
		{
			Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			String sQuery = "select Buchungsjahr from Buchungsjahre where Status = ";
			sQuery += "1 ";
			sQuery += "order by Buchungsjahr DESC;";
			ResultSet r = st.executeQuery(sQuery);
			if (r.next())
			{
				if (combo != null)
					year = combo.getItemAt(combo.getSelectedIndex());
				else
					year = r.getString("Buchungsjahr");
			}
			r.close();
			st.close();
			logger.finer("BJ: "+year);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		return year;
	}

	//-----------------------------------------------------//
	@Override
	public void drucken(int id)
	//-----------------------------------------------------//
	{
		JDruckenDLG dlg = new JDruckenDLG(Main.getMainFrame(), "Wählen Sie den zu erzeugenden Ausdruck:", JDruckenDLG.Dialogart.Kontenauswahl);
		dlg.setVisible(true);

		// Each choice of the dialog starts one printout or export; any other value, including a
		// closed dialog, does nothing.
		switch (dlg.wahl)
		{
		case AlleKonten:
			// All accounts: all is true and the account id 0 later means no archive suffix.
			print_konto(true, 0);
			break;
		case AuswahlKonten:
			selectKonto();
			break;
		case UST:
			create_ust(true);
			break;
		case EA:
			create_ea();
			break;
		case EXP_UST:
			create_ust(false);
			break;
		case Einzelprojekt:
			selectProjekt();
			break;
		case ProjekteOffen:
			print_projekt(0, true);
			break;
		case ProjekteZu:
			print_projekt(0, false);
			break;
		default:
			break;
		}
	}

	//-----------------------------------------------------//
	private void create_ea()
	//-----------------------------------------------------//
	{
		JFrame win = new JFrame("EA-Generierung");
		Container c = win.getContentPane();
		c.setLayout(new BorderLayout(2,2));

		// The EA window runs in its own frame for the current year; its callback prints when an id
		// of 0 or more comes back and disposes the frame in every case.
		String bj = getBearbeitungsjahr();
		JEA frame = new JEA("EA-Liste", getBearbeitungsjahrID(bj), bj);
		frame.addCloseListener(new IfWndClose() {

			//-----------------------------------------------------//
			@Override
			public void uebernehmen(int _id, String _zeitraum) 
			//-----------------------------------------------------//
			{
				if (_id > -1)
					print_ea(_id);
				win.dispose();
			}
		});

		win.add(frame);
		win.pack();

		win.setBounds(Main.posCLIENT_X, Main.posCLIENT_Y, Main.posCLIENT_W - 170, Main.posCLIENT_H);
		win.setVisible(true);
		frame.setVisible(true);
	}

	//-----------------------------------------------------//
	private void selectKonto()
	//-----------------------------------------------------//
	{
		final JFrame win = new JFrame("Konto-Auswahl");
		Container c = win.getContentPane();
		c.setLayout(new BorderLayout(2,2));

		IfWndClose ifWndClose = new IfWndClose() {

			//-----------------------------------------------------//
			@Override
			public void uebernehmen(int _id, String _zeitraum) 
			//-----------------------------------------------------//
			{
				// An id of 0 prints all accounts, any other id prints that one account, and -1
				// only closes the frame.
				if (_id > -1)
					print_konto(_id == 0, _id);
				win.dispose();
			}
		};
		JKonten frame = new JKonten("Konten", ifWndClose, true);				  

		win.add(frame);
		win.pack();

		win.setBounds(Main.posCLIENT_X, Main.posCLIENT_Y, Main.posCLIENT_W - 170, Main.posCLIENT_H);
		win.setVisible(true);
		frame.setVisible(true);
	}

	//-----------------------------------------------------//
	private void selectProjekt()
	//-----------------------------------------------------//
	{
		final JFrame win = new JFrame("Projekt-Auswahl");
		Container c = win.getContentPane();
		c.setLayout(new BorderLayout(2,2));

		IfWindowClosed ifWindowClosed = new IfWindowClosed() {

			//-----------------------------------------------------//
			@Override
			public void windowClosed(int _id) 
			//-----------------------------------------------------//
			{
				// The frame is closed before printing; only ids above 0 print a single project.
				win.setVisible(false);
				win.dispose();
				if (_id > 0)
					print_projekt(_id, true);
			}
		};
		
		JProjekt frame = new JProjekt("Projekt", true, ifWindowClosed);				  

		win.add(frame);
		win.pack();

		win.setBounds(Main.posCLIENT_X, Main.posCLIENT_Y, Main.posCLIENT_W - 170, Main.posCLIENT_H);
		win.setVisible(true);
		frame.setVisible(true);
	}

	//-----------------------------------------------------//
	private void create_ust(final boolean liste)
	//-----------------------------------------------------//
	{
		final JFrame win = new JFrame("USt-Generierung");
		Container c = win.getContentPane();
		c.setLayout(new BorderLayout(2,2));
		// If JUst throws ExitException, the frame built above is never shown and nothing else
		// happens.
		try {
			JUst frame = new JUst("UST-VOR", getBearbeitungsjahrID(getBearbeitungsjahr()));
			frame.addCloseListener(new IfWndClose() {

				//-----------------------------------------------------//
				@Override
				public void uebernehmen(int _id, String _zeitraum)
				//-----------------------------------------------------//
				{
					// List mode prints the USt PDF and export mode writes the export file. Without
					// Main.pro the period is forced to 'J', which export_ust rejects with a
					// message, so only Main.pro builds can export.
					if (liste && _id != -1)
						print_ust(_id, _zeitraum);
					else if (!liste && _id != -1)
					{
						if (Main.pro)
						{
							export_ust(_id, _zeitraum);
						}
						else
							export_ust(_id, "J");
					}
					win.dispose();
				}
			});

			win.add(frame);
			win.pack();

			win.setBounds(Main.posCLIENT_X, Main.posCLIENT_Y, Main.posCLIENT_W - 170, Main.posCLIENT_H);
			win.setVisible(true);
			frame.setVisible(true);
		} catch (ExitException e1) {
		}
	}

	//-----------------------------------------------------//
	private void export_ust(int id_bj, String zeitraum)
	//-----------------------------------------------------//
	{
		System.out.println("Export zu Geierlein ...  BJ: "+id_bj);

		// Connection
		Connection conn = getConnection();
		// A separate connection is opened here and shadows the field conn; it is closed on each
		// early return and after the query.
		if (conn == null)
			return;
		
		if (zeitraum.equals("J"))
		{
			JOptionPane.showMessageDialog(this,
					"Bei Jahresumsatzsteur darf keine elektronische Meldung erfolgen.",
					"Achtung",
					JOptionPane.ERROR_MESSAGE);
			try
			{
				conn.close();
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
			return;
		}
		String outputZeitraum;
		// Quarter names map to the period codes 41 to 44; any other value, such as a month code,
		// is written unchanged.
		if (zeitraum.equals("I.Q"))
			outputZeitraum = "41";
		else if (zeitraum.equals("II.Q"))
			outputZeitraum = "42";
		else if (zeitraum.equals("III.Q"))
			outputZeitraum = "43";
		else if (zeitraum.equals("IV.Q"))
			outputZeitraum = "44";
		else
			outputZeitraum = zeitraum;
		
		try
		{
			Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			ResultSet rs = null;
			
			String sQuery = "SELECT a.Firmenname, a.Strasse, a.PLZ, a.Ort, a.Telefon, a.E_Mail, a.Steuernummer,";
			sQuery += "bj.Buchungsjahr,";
			sQuery += "u.Netto3, u.MwSt3, u.Summe, u.Vorsteuer, u.Vorauszahlung, u.Datum, u.Zahlung ";
			sQuery += "FROM USt u, Firmenstamm a, Buchungsjahre bj ";
			sQuery += "where u.ID_Buchungsjahr = ";
			sQuery += id_bj;
			sQuery += " and Zeitraum = '";
			sQuery += zeitraum;
			sQuery += "'";
			sQuery += " and u.ID_Buchungsjahr = bj.ID_Buchungsjahr;";
			// Joins the USt row of the year and period with the company master data; without a
			// matching row no file is written.
			rs = st.executeQuery(sQuery);
			if (rs.next())
			{
				char trenner;
				trenner = '/';
				// On Windows the separator is a backslash, and without Main.pro the export stops
				// here after closing result, statement and connection.
				if (Main.bWindows)
				{
					trenner = '\\';
					if (!Main.pro)
					{
						rs.close();
						st.close();
						conn.close();
						return; // Export unter Windows nur bei Main.pro
					}
				}

				System.out.println("Buchungsjahr: "+rs.getString("bj.Buchungsjahr"));
				// File name: the directory in Main.geierlein plus a separator if missing, then
				// 'ust', the year text, '_' and the period as passed in, for example
				// '<dir>/ust<Jahr>_I.Q', not the mapped code.
				String outputFile = new String(Main.geierlein);
				if (outputFile.charAt(outputFile.length()-1) != trenner)
				{
					outputFile += trenner;
				}
				outputFile += "ust";
				outputFile += rs.getString("bj.Buchungsjahr");
				outputFile += "_";
				outputFile += zeitraum;

				try (FileWriter fw = new FileWriter (outputFile);
					BufferedWriter out = new BufferedWriter(fw))
				{

					// Lines starting with '#' are written as comments; only kz81, kz66 and kz83
					// receive values, and the other codes are written empty or commented out.
					out.write("#\n");
					out.write("# Adresse des Steuerpflichtigen\n");
					out.write("#\n");
					out.write("name = "+rs.getString("a.Firmenname")+"\n");
					out.write("strasse = "+rs.getString("a.Strasse")+"\n");
					out.write("plz = "+rs.getString("a.plz")+"\n");
					out.write("ort = "+rs.getString("a.Ort")+"\n");
					out.write("telefon = "+rs.getString("a.Telefon")+"\n");
					out.write("email = "+rs.getString("a.E_Mail")+"\n");
					out.write("\n");
					out.write("land = 2\n");
					out.write("\n");

					out.write("steuernummer = "+rs.getString("a.Steuernummer")+"\n");
					out.write("\n");
					
					out.write("jahr = "+rs.getString("bj.Buchungsjahr")+"\n");
					out.write("\n");
					out.write("zeitraum = "+outputZeitraum+"\n");
					out.write("\n");

					out.write("# Berichtigte Anmeldung\n");
					out.write("# kz10 = 1\n");
					out.write("\n");

					out.write("# Belege (Verträge, Rechnungen, Erläuterungen usw.) werden gesondert eingereicht\n");
					out.write("# kz22 = 1\n");
					out.write("\n");

					out.write("# Verrechnung des Erstattungsbetrags erwünscht / Erstattungsbetrag ist abgetreten\n");
					out.write("# kz29 = 1\n");
					out.write("\n");

					out.write("# Das SEPA-Lastschriftmandat wird ausnahmsweise (z.B. wegen Verrechnungswünschen) für diesen Voranmeldungszeitraum widerrufen.  Ein ggf. verbleibender Restbetrag ist gesondert zu entrichten.\n");
					out.write("# kz26 = 1\n");
					out.write("\n");

					out.write("# Innergemeinschaftliche Lieferungen (§ 4 Nr. 1 Buchst. b UStG) an Abnehmer mit USt-IdNr.\n");
					out.write("kz41 = \n");
					out.write("\n");

					out.write("# Innergem. Lieferungen neuer Fahrzeuge an Abnehmer ohne USt-IdNr.\n");
					out.write("kz44 = \n");
					out.write("\n");
					
					out.write("# Innergemeinschaftliche Lieferungen neuer Fahrzeuge außerhalb eines Unternehmens (§ 2a UStG)\n");
					out.write("kz49 = \n");
					out.write("\n");

					out.write("# Weitere steuerfreie Umsätze mit Vorsteuerabzug (z.B. Ausfuhrlieferungen, Umsätze nach § 4 Nr. 2 bis 7 UStG)\n");
					out.write("kz43 = \n");
					out.write("\n");

					out.write("# Umsätze nach § 4 Nr. 8 bis 28 UStG (steuerfreie Umsätze ohne Vorsteuerabzug)\n");
					out.write("kz48 = \n");
					out.write("\n");
					
					out.write("# Lieferungen und sonstige Leistungen einschl. unentgeltlicher Wertabgaben zum Steuersatz von 19 v.H.\n");
					double d = rs.getDouble("u.Netto3");
					// Only the whole part is written: a Netto3 of 1234.99 gives 'kz81 = 1234'.
					int betrag = (int)d;
					out.write("kz81 = "+betrag+"\n");
					out.write("\n");

					out.write("# Lieferungen und sonstige Leistungen einschl. unentgeltlicher Wertabgaben zum Steuersatz von 7 v.H.\n");
					out.write("kz86 = \n");
					out.write("\n");

					out.write("# Lieferungen und sonstige Leistungen einschl. unentgeltlicher Wertabgaben, Umsätze, die anderen Steuersätzen unterliegen (Umsatz)\n");
					out.write("kz35 = \n");
					out.write("\n");

					out.write("\n");
					out.write("# Vorsteuerbeträge aus Rechnungen von anderen Unternehmern (§ 15 Abs. 1 Satz 1 Nr. 1 UStG), aus Leistungen im Sinne des § 13a Abs. 1 Nr. 6 UStG (§ 15 Abs. 1 Satz 1 Nr. 5 UStG) und aus innergemeinschaftlichen Dreiecksgeschäften (§ 25b Abs. 5 UStG)\n");
					// Decimal points become commas, so '56.80' is written as '56,80'.
					out.write("kz66 = "+changeKomma(rs.getString("u.Vorsteuer"))+"\n");
					out.write("\n");

					out.write("# Anrechnung (Abzug) der festgesetzten Sondervorauszahlung für Dauerfristverlängerung (nur auszufüllen in der letzten Voranmeldung des Besteuerungszeitraums, in der Regel Dezember)\n");
					out.write("kz39 = \n");
					out.write("\n");

					out.write("kz83 = "+changeKomma(rs.getString("u.Vorauszahlung"))+"\n");
					out.write("\n");

					out.flush();
					fw.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			rs.close();
			st.close();
			// Closing only happens after a successful query. The early returns above close before
			// leaving.
			conn.close();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}

	//-----------------------------------------------------//
	private String changeKomma(String string)
	//-----------------------------------------------------//
	{
		// Replaces every '.' with ',', e.g. '19.00' becomes '19,00'.
		String ret = string.replace('.', ',');
		return ret;
	}

	//-----------------------------------------------------//
	private void print_ust(int id_bj, String zeitraum)
	//-----------------------------------------------------//
	{
		// Report flow shared with print_konto, print_ea and print_projekt: bind a fresh
		// connection, write PREFIX_OUTPUT + 'ust.pdf' from the definition PREFIX_REPORT + 'ust',
		// set parameters, fill fixed fields, render, archive and open. The fresh connection is
		// closed at the end, while the field callbacks use the window's conn.
		Report report = new Report();
		Connection con = getConnection();
		try
		{
			report.setDatabaseConnection(con);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			return;
		}

		// Vorbereitung Report und Output
		String filename = new String("ust");
		File f = new File(Main.PREFIX_REPORT+filename);
		filename += ".pdf";
		filename = Main.PREFIX_OUTPUT+filename;

		FileOutputStream o = null;
		try
		{
			o = new FileOutputStream(filename);	
			try
			{
				report.read(f);
				report.parametersSetManually(true);
				// Parameters are looked up by name; a report without 'idbj' or 'zeitraum' keeps
				// its own values.
				Parameter p = report.findParameterByName("idbj");
				if (p != null)
					p.setValue(0, id_bj);	
				p = report.findParameterByName("zeitraum");
				if (p != null)
					p.setValue(0, zeitraum);	

				// Was passiert hier mit den Fields;
				// dabei ist eine Translation von Field Position zu Report-Field
				report.withFieldsDo(new FieldWalker() {
					@Override
					public void step(Field f)
					{
						if (f != null)
						{
							// Report fields are matched by their id as text; ids 77, 113 and 118
							// receive company name, tax number and tax office address.
							String h = f.getId().toString();
							if (h.equals("77"))
								f.setValue(Main.getFirmenbezeichnung(conn));
							else if (h.equals("113"))
								f.setValue(Main.getSteuernummer(conn, true));
							else if (h.equals("118"))
								f.setValue(Main.getAdresseFA(conn));
						}
					}
				});


				// Start des PDF-Files
				report.setLayoutEngine(new PDFLE(o));
				logger.fine("Starte PDF-Erzeugung");
				report.runReport();	
				logger.fine("PDF-Erzeugung beendet");
				// archiveFile may move the PDF, so the returned path, not the output path, is
				// opened.
				filename = archiveFile("ust", id_bj, zeitraum, filename);

				// Starte den PDF-Reader
				if (Main.doDesktop)
				{
					File rep = new File(filename);
					Desktop.getDesktop().open(rep);
				}
				else
				{
					// The reader command is [reader, options, file], or [reader, file, ''] when no
					// options are set; the third slot is then passed as an empty argument.
					String[] command = new String[3];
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
					logger.fine("Starte PDF-Leser");
					Runtime.getRuntime().exec(command);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			con.close();
		}
		catch (FileNotFoundException e1)
		{
			e1.printStackTrace();
			try
			{
				con.close();
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}

	//-----------------------------------------------------//
	public void print_konto(boolean all, int id_konto)
	//-----------------------------------------------------//
	{
		// The report definition is 'belege', or 'belege_k' for one account; the output is
		// 'ausgaben.pdf' or 'einnahmen.pdf' by art, with '_k' for one account. The year parameter
		// comes from the current combo selection, not from an argument.
		Report report = new Report();
		Connection con = getConnection();
		try
		{
			report.setDatabaseConnection(con);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			return;
		}

		// Vorbereitung Report und Output
		String reportFilename = new String("belege");
		String filename = new String("belege");
		if (art == 1)
			filename = new String("ausgaben");
		else
			filename = new String("einnahmen");
		if (! all)
		{
			reportFilename += "_k";
			filename += "_k";
		}
		File f = new File(Main.PREFIX_REPORT+reportFilename);
		filename += ".pdf";
		filename = Main.PREFIX_OUTPUT+filename;
		FileOutputStream o = null;
		String d = getBearbeitungsjahr();
		int id_bj = getBearbeitungsjahrID(d);
		try
		{
			o = new FileOutputStream(filename);	
			try
			{
				report.read(f);	
				report.parametersSetManually(true);
				Parameter p = report.findParameterByName("id_bj");
				if (p != null)
					p.setValue(0, id_bj);	
				if (! all)
				{
					Parameter p1 = report.findParameterByName("konto");
					if (p1 != null)
						p1.setValue(0, id_konto);
				}
				Parameter p2 = report.findParameterByName("art");
				if (p2 != null)
					p2.setValue(0, art);	

				// Was passiert hier mit den Fields;
				// dabei ist eine Translation von Field Position zu Report-Field
				report.withFieldsDo(new FieldWalker() {
					@Override
					public void step(Field f)
					{
						if (f != null)
						{
							String h = f.getId().toString();
							if (h.equals("73"))
								f.setValue(Main.getFirmenbezeichnung(conn));
						}
					}
				});

				report.setLayoutEngine(new PDFLE(o));
				// Start des PDF-Files
				logger.fine("Starte PDF-Erzeugung");
				report.runReport();	
				logger.fine("PDF-Erzeugung beendet");
				String fileNameExtension = new String();
				// The account id becomes the archive suffix; archiveFile drops it when it is '0',
				// so all-account printouts carry none.
				fileNameExtension = ""+id_konto;
				filename = archiveFile("belege", id_bj, fileNameExtension, filename);

				// Starte den PDF-Reader
				if (Main.doDesktop)
				{
					File rep = new File(filename);
					Desktop.getDesktop().open(rep);
				}
				else
				{
					String[] command = new String[3];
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
					logger.fine("Starte PDF-Leser");
					Runtime.getRuntime().exec(command);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			con.close();
		}
		catch (FileNotFoundException e1)
		{
			e1.printStackTrace();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}

	//-----------------------------------------------------//
	private void print_projekt(int id_projekt, boolean offen)
	//-----------------------------------------------------//
	{
		// Project totals are written into the Projekt table first, so the report reads current
		// values. A single project uses 'projekt_k' with its id; otherwise 'pstatus' selects open
		// (1) or closed (2) projects. No archive copy is made here.
		calcProjektSum();
		
		Report report = new Report();
		Connection con = getConnection();
		try
		{
			report.setDatabaseConnection(con);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			return;
		}

		// Vorbereitung Report und Output
		String reportFilename = new String("projekt");
		String filename = new String("projekt");
		if (id_projekt > 0)
		{
			reportFilename += "_k";
			filename += "_k";
		}
		File f = new File(Main.PREFIX_REPORT+reportFilename);
		filename += ".pdf";
		filename = Main.PREFIX_OUTPUT+filename;
		FileOutputStream o = null;
		try
		{
			o = new FileOutputStream(filename);	
			try
			{
				report.read(f);	
				report.parametersSetManually(true);
				if (id_projekt > 0)
				{
					Parameter p1 = report.findParameterByName("projekt");
					if (p1 != null)
						p1.setValue(0, id_projekt);
				}
				else
				{
					Parameter p1 = report.findParameterByName("pstatus");
					if (p1 != null)
						p1.setValue(0, (offen) ? 1 : 2);					
				}

				report.setLayoutEngine(new PDFLE(o));
				// Start des PDF-Files
				logger.fine("Starte PDF-Erzeugung");
				report.runReport();	
				logger.fine("PDF-Erzeugung beendet");

				// Starte den PDF-Reader
				if (Main.doDesktop)
				{
					File rep = new File(filename);
					Desktop.getDesktop().open(rep);
				}
				else
				{
					String[] command = new String[3];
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
					logger.fine("Starte PDF-Leser");
					Runtime.getRuntime().exec(command);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			con.close();
		}
		catch (FileNotFoundException e1)
		{
			e1.printStackTrace();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}		
	}

	//-----------------------------------------------------//
	private void calcProjektSum()
	//-----------------------------------------------------//
	{
		// Running totals of one project: income, expenses and their difference, recomputed after
		// each addition.
		class Calc
		{
			int id = 0;
			double n_e = 0.0;
			double n_a = 0.0;
			double saldo = 0.0;

			Calc(int id)
			{
				this.id = id;
			}
			
			public void setAusgaben(double betrag)
			{
				n_a += betrag;
				saldo = n_e - n_a;
			}

			public void setEinnahmen(double betrag)
			{
				n_e += betrag;
				saldo = n_e - n_a;
			}
		}
		
		ArrayList<Calc> calcList = new ArrayList<Calc>(10);
		// Rows are grouped and ordered by project and then art, so all rows of one project arrive
		// together and one Calc at a time is enough.
		String sql = "SELECT b.art as bart, b.ID_MwSt, sum(b.netto) as betrag, b.id_projekt as idp, k.Name, p.Projektbezeichnung";
		sql += " FROM ((Buchungen b Left join Projekt p on b.id_projekt = p.id_projekt) Left join Kunden k on p.ID_Kunde = k.ID_Kunde)";
		sql += " where b.id_projekt is not null";
		sql += " group by b.id_projekt, b.art order by b.id_projekt, b.art;";
		
		try
		{
			Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			ResultSet r = st.executeQuery(sql);
			Calc calc = null;
			
			while (r.next())
			{
				// Hole aktuelle Daten
				int id = r.getInt("idp");
				int art = r.getInt("bart");
				double betrag = r.getDouble("betrag");
				
				// A new project id closes the previous Calc. Example: rows (4, art 1, 300) and (4,
				// art 2, 500) give n_a 300, n_e 500 and saldo 200; any art other than 1 counts as
				// income.
				if (calc == null)
				{
					// Dies ist der erste Satz
					calc = new Calc(id);
					if (art==1)
						calc.setAusgaben(betrag);
					else
						calc.setEinnahmen(betrag);
				}
				else if (calc.id == id)
				{
					// Das ist die gleiche ProjektID --> aufsummieren
					if (art==1)
						calc.setAusgaben(betrag);
					else
						calc.setEinnahmen(betrag);
				}
				else
				{
					// Neue Id : Hänge alten Calc-Eintrag an
					calcList.add(calc);
					calc = new Calc(id);
					if (art==1)
						calc.setAusgaben(betrag);
					else
						calc.setEinnahmen(betrag);
				}
			}
			r.close();
			st.close();
			// The last project is only appended after the loop ends.
			if (calc != null)
				calcList.add(calc);
		}
		catch (SQLException e)
		{
			logger.severe(sql);
			logger.severe(e.toString());
			e.printStackTrace();
		}
		
		// Update der Datenbank
		for (Calc calc : calcList)
		{
			// Each project is updated on its own; a failed update is logged and the others
			// continue. Projects without bookings keep the totals already stored.
			sql = "update Projekt set ";
			sql += " einnahmen = "+calc.n_e;
			sql += ", ausgaben = "+calc.n_a;
			sql += ", saldo = "+calc.saldo;
			sql += " where id_projekt = "+calc.id;
			try {
				Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
				st.execute(sql);
				st.close();
			} catch (SQLException e) {
				e.printStackTrace();
				logger.fine("Fehler in DB: konnte Tabelle Projekt nicht updaten!");
			}
		}
	}

	//-----------------------------------------------------//
	private String archiveFile(String reportName, int id_bj, String fileNameExtension, String filename)
	//-----------------------------------------------------//
	{
		// Moves a generated report into the year's tax-office archive under 'Auswertungen' and
		// returns the path to open. The name is reportName, the current year text, '_ausgaben' or
		// '_einnahmen' for 'belege' reports, and '_' plus the extension unless it is empty or '0'.
		// Example: 'ea' with an empty extension gives '<archiv>/Auswertungen/ea<Jahr>.pdf'.
		char trenner;

		trenner = '/';
		if (Main.bWindows)
		{
			trenner = '\\';
			// On Windows without Main.pro nothing is archived and the given path is returned.
			if (!Main.pro)
				return filename;
		}

		// Es wird nur gesichert, wenn ein Archiv-Name vorhanden ist.
		String archiveFile = new String("");
		archiveFile += Main.getFAArchivName(id_bj);
		// An empty archive name also leaves the file where it was written.
		if (archiveFile.isEmpty())
			return filename;  // Archiv wurde noch nicht benannt

		if (archiveFile.charAt(archiveFile.length()-1) != trenner)
		{
			archiveFile += trenner;
		}
		archiveFile += "Auswertungen";
		archiveFile += trenner;

		String zusatz = new String(reportName);
		zusatz += getBearbeitungsjahr();
		if (reportName.startsWith("belege"))
		{
			if (bAusgaben)
				zusatz += "_ausgaben";
			else
				zusatz += "_einnahmen";
		}
		if (! fileNameExtension.isEmpty() && !fileNameExtension.equals("0"))
		{
			zusatz += "_";
			zusatz += fileNameExtension;
		}
		archiveFile += zusatz;
		archiveFile += ".pdf";
		logger.fine("Kopiere: "+filename+" nach "+archiveFile);
		boolean bError = true;
		try
		{
			Path sourcePath = Paths.get(filename);
			Path targetPath = Paths.get(archiveFile);

			// Copy, then delete: if the copy fails the source stays and its path is returned; if
			// only the delete fails, the copy exists but the source path is returned and no PDF/A
			// conversion runs.
			Files.copy(sourcePath, targetPath, StandardCopyOption.REPLACE_EXISTING);

			Files.delete(sourcePath);

			bError = false;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			logger.severe("Archivierung fehlgeschlagen! Quelle: "+filename);
			logger.severe("                               Ziel: "+archiveFile);
		}

		// PDF/A Erzeugung
		if (! bError)
			Main.genpdfA(archiveFile);
		else
			return filename;

		// The archive path is returned only when archiving succeeded, and callers open this
		// path.
		return archiveFile;
	}

	//-----------------------------------------------------//
	@Override
	public void refreshCombo()
	//-----------------------------------------------------//
	{
		// The selected year text is read before the base refresh and is used afterwards to restore
		// the same year once the items are rebuilt.
		String d = getBearbeitungsjahr();
		super.refreshCombo();

		int id_bj = getBearbeitungsjahrID(d);

		if (datum != null && datum.validYear != null)
		{
			// When the date check is tied to another year than d, the filter and the bj field's
			// year are switched and the table is read again.
			if (! datum.validYear.equals(d))
			{
				addWhereClause = new String(" where art = ");
				addWhereClause += art;
				addWhereClause += " and ID_Buchungsjahr = ";
				addWhereClause += id_bj;
				bj.setNewValidYear(d);
				refresh(); // neu lesen (neuer JahrVector) 
			}
			bj.set("" + id_bj);
		}

		// Adding items to the emptied combo selects the first one and can fire the combo listener;
		// selecting the remembered index and calling setBearbeitungsjahr afterwards put the year
		// back to d. If d is no longer listed, idx stays -1 and the first item remains.
		combo.removeAllItems();
		String[] values = fillValues();
		int idx = -1;
		for (int i=0;i<values.length; i++)
		{
			if (d.equals(values[i]))
			{
				idx = i;
			}
			combo.addItem(values[i]);
		}
		if (idx >= 0)
			combo.setSelectedIndex(idx);

		// Versuche Bearbeitungsjahr wiederherzustellen
		setBearbeitungsjahr(d);
	}

	//-----------------------------------------------------//
	private String[] fillValues()
	//-----------------------------------------------------//
	{
		// Loads the active years newest first into an array sized by a prior count. With no active
		// year it returns one empty string, which the combo listener and neuerDatensatz treat as
		// no year. If fewer rows arrive than counted, the tail stays null; on a query error the
		// result can be null.
		String[] values = null;

		// Holen der Buchungsjahre, die markiert sind
		try
		{
			Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			String sQuery = "select count(ID_Buchungsjahr) as anzahl from Buchungsjahre where Status = 1;";
			ResultSet r = st.executeQuery(sQuery);
			int anz = 0;
			if (r.next())
			{
				anz = r.getInt("anzahl");
			}
			r.close();
			st.close();

			st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			sQuery = "select Buchungsjahr from Buchungsjahre where Status = 1 order by Buchungsjahr DESC;";
			if (anz == 0)
			{
				values = new String[1];
				values[0] = new String("");
				return values;
			}
			values = new String[anz];
			lookupList = new ArrayList<>(anz);
			ResultSet rs = st.executeQuery(sQuery);
			if (rs.next())
			{
				for (int i=0;i<anz;i++)
				{
					values[i] = new String(rs.getString("Buchungsjahr"));
					if (!rs.next())
						break;
				}
			}

			rs.close();
			st.close();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}

		return values;
	}

	//-----------------------------------------------------//
	private void setBearbeitungsjahr(String s)
	//-----------------------------------------------------//
	{
		// Binds the bj field to the year's id and the date field's check to its text; the table
		// filter is left to the caller.
		int id_bj = getBearbeitungsjahrID(s);
		bj.set("" + id_bj);
		datum.setNewValidYear(s);
		logger.info("setBearbeitungsjahr: "+s);
	}

	//-----------------------------------------------------//
	private void print_ea(int id_bj)
	//-----------------------------------------------------//
	{
		// Same flow as print_ust with the 'ea' report, the single parameter 'idbj' and fields 77
		// and 113; it is archived without a suffix.
		Report report = new Report();
		Connection con = getConnection();
		try
		{
			report.setDatabaseConnection(con);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			return;
		}

		// Vorbereitung Report und Output
		String filename = new String("ea");

		File f = new File(Main.PREFIX_REPORT+filename);
		filename += ".pdf";
		filename = Main.PREFIX_OUTPUT+filename;
		FileOutputStream o = null;
		try
		{
			o = new FileOutputStream(filename);	
			try
			{
				report.read(f);
				report.parametersSetManually(true);

				Parameter p = report.findParameterByName("idbj");
				if (p != null)
					p.setValue(0, id_bj);	

				// Was passiert hier mit den Fields;
				// dabei ist eine Translation von Field Position zu Report-Field
				report.withFieldsDo(new FieldWalker() {
					@Override
					public void step(Field f)
					{
						if (f != null)
						{
							String h = f.getId().toString();
							if (h.equals("77"))
								f.setValue(Main.getFirmenbezeichnung(conn));
							else if (h.equals("113"))
								f.setValue(Main.getSteuernummer(conn, true));
						}
					}
				});

				// Start des PDF-Files
				report.setLayoutEngine(new PDFLE(o));
				logger.fine("Starte PDF-Erzeugung");
				report.runReport();	
				logger.fine("PDF-Erzeugung beendet");
				filename = archiveFile("ea", id_bj, "", filename);

				// Starte den PDF-Reader
				if (Main.doDesktop)
				{
					File rep = new File(filename);
					Desktop.getDesktop().open(rep);
				}
				else
				{
					String[] command = new String[3];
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
					logger.fine("Starte PDF-Leser");
					Runtime.getRuntime().exec(command);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			con.close();
		}
		catch (FileNotFoundException e1)
		{
			e1.printStackTrace();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}

	//-----------------------------------------------------//
	private void updateStatus(int id, int new_status)
	//-----------------------------------------------------//
	{
		// Sets the status of one Belege row; errors are only logged, so callers carry on as if it
		// had worked.
		String sQuery = new String("update Belege set ID_BelegStatus = ");
		sQuery += new_status;
		sQuery += " where ID_Beleg = ";
		sQuery += id;
		try
		{
			Statement st = conn.createStatement();
			st.execute(sQuery);
			st.close();
		}
		catch (SQLException e1)
		{
			logger.severe(sQuery);
			logger.severe(e1.getMessage());
		}
	}

	//-----------------------------------------------------//
	private void uebern_bestellung(int id, int new_status)
	//-----------------------------------------------------//
	{
		// Starts a new booking prefilled from an order row of Anfragen. A year mismatch asks
		// first, and choice 0 returns before anything changes. Otherwise the first edit button
		// opens a new row, fields are filled, and the order gets paid date now() and new_status;
		// its old status stays in beleg so cancel can restore it.
		String sQuery = "select ID_BelegStatus, ID_Lieferant, ID_Ansprechpartner, netto, nummer, DatBestellung";
		sQuery +=" FROM Anfragen where ID_Anfrage = ";
		sQuery += id;
		try
		{
			Statement st2 = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			ResultSet rs =st2.executeQuery(sQuery);
			boolean doUpdate = true;
			if (rs.next())
			{
				// Prüfung Buchungsjahr
				DBDate d = new DBDate(rs.getString("DatBestellung"), true);
				if (! d.sameYear(getBearbeitungsjahr()))
				{
					// The order date is compared with the year text currently selected in the
					// combo.
					JJaNeinDialog dlg = new JJaNeinDialog(Main.getMainFrame(), "Falsches Buchungsjahr! Wollen Sie trotzdem weitermachen?");
					dlg.setVisible(true);
					requestFocus();
					if (dlg.wahl == 0)
						return; // Abbruch
				}
				// Neue Buchung:
				// Buchungsjahre --> da sollte eigtl was richtiges drinstehen
				// Buchungstext
				// Buchungsdatum --> wohl kaum ein guter Default, da Beleginfo
				// Konto --> muss gesetzt werden, da aus Beleginfo nicht automatisch übernehmbar
				// Kunde  --> Kundeninfo vom Beleg 
				// MwST --> Eventuell in Voreinstellung
				// Brutto --> Beleginfo
				// Netto --> Beleginfo
				// MwSt --> Beleginfo
				butEdit[0].doClick();  // JDBButton
				// The year and MwSt combos are set by their display text, after the edit button
				// has opened the new row.
				bj.getEingabe().setComboText(getBearbeitungsjahr());
				mwstID.getEingabe().setComboText(Main.vorbelegung_mwst);
				kundenID.set(rs.getString("ID_Lieferant"));
				Main.lieferantenID = rs.getInt("ID_Lieferant");  // speichern als letzte verwendete Kundennummer
				buchungstext.set(rs.getString("nummer"));
				// Datum
				datum.set(d.get());
				beleg.belegStatus = rs.getInt("ID_BelegStatus");
				beleg.belegID = id;
				beleg.rechnungsnummer = rs.getString("nummer");
				beleg.netto = rs.getDouble("netto");
				// Orders carry only netto, so brutto comes from the default MwSt: netto 100.00 at
				// factor 1.19 gives brutto 119.00 and mwst 19.00.
				beleg.brutto = getBrutto(rs.getDouble("netto"), Main.vorbelegung_mwst);
				beleg.mwst = beleg.brutto - beleg.netto;
				brutto.set(""+beleg.brutto);
				netto.set(""+beleg.netto);
				mwst.set(""+beleg.mwst);
			}
			else
				doUpdate = false;
			rs.close();
			st2.close();
			// The account cannot be taken from the order, so focus moves there for the user to
			// choose it.
			kontoID.requestFocus(); // muss gesetzt werden

			// A missing order row leaves the order untouched.
			if (doUpdate)
			{
				Statement st = conn.createStatement();
				sQuery = new String("update Anfragen set DatBezahlt = now(), ID_BelegStatus = ");
				sQuery += new_status;
				sQuery += " where ID_Anfrage = ";
				sQuery += id;
				st.execute(sQuery);
				st.close();
			}

		}
		catch (SQLException e1)
		{
			logger.severe(sQuery);
			logger.severe(e1.getMessage());
		}
		refreshButtons();
	}

	//-----------------------------------------------------//
	private void uebernehmen(int id, int new_status)
	//-----------------------------------------------------//
	{
		// Starts a new booking prefilled from an invoice and gives the invoice new_status and paid
		// date now(). Unlike the order path, the status update also runs when no row was found; a
		// year mismatch answered with choice 0 returns before any change.
		String sQuery = "select ID_BelegStatus, ID_Kunde, netto, mwst, brutto, ID_MwSt, rechnungsnummer, DatRechnung ";
		sQuery +="FROM Belege where ID_Beleg = ";
		sQuery += id;
		try
		{
			Statement st2 = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			ResultSet rs =st2.executeQuery(sQuery);
			if (rs.next())
			{
				// Prüfung Buchungsjahr
				DBDate d = new DBDate(rs.getString("DatRechnung"), true);
				if (! d.sameYear(getBearbeitungsjahr()))
				{
					JJaNeinDialog dlg = new JJaNeinDialog(Main.getMainFrame(), "Falsches Buchungsjahr! Wollen Sie trotzdem weitermachen?");
					dlg.setVisible(true);
					requestFocus();  // Zum Frontend machen.
					if (dlg.wahl == 0)
						return; // Abbruch
				}
				// Neue Buchung:
				// Buchungsjahre --> da sollte eigtl was richtiges drinstehen
				// Buchungstext
				// Buchungsdatum --> wohl kaum ein guter Default, da Beleginfo
				// Konto --> muss gesetzt werden, da aus Beleginfo nicht automatisch übernehmbar
				// Kunde  --> Kundeninfo vom Beleg 
				// MwST --> Eventuell in Voreinstellung
				// Brutto --> Beleginfo
				// Netto --> Beleginfo
				// MwST --> Beleginfo
				butEdit[0].doClick();  // JDBButton
				bj.getEingabe().setComboText(getBearbeitungsjahr());
				// The invoice's MwSt id is turned into its label because the combo is set by text.
				mwstID.getEingabe().setComboText(getMwStText(rs.getInt("ID_MwSt"))); // ID_MwSt --> bezeichnung
				kundenID.set(rs.getString("ID_Kunde"));
				buchungstext.set(rs.getString("rechnungsnummer"));
				// Datum
				datum.set(d.get());
				beleg.belegStatus = rs.getInt("ID_BelegStatus");
				beleg.belegID = id;
				beleg.rechnungsnummer = rs.getString("rechnungsnummer");
				// Netto-Berechnung:
				double b = getZahlung(id);
				double n = getNetto(b, rs.getInt("ID_MwSt"));
				beleg.brutto = fd(rs.getDouble("brutto")-b);
				beleg.netto = fd(rs.getDouble("netto")-n);
				beleg.mwst = fd(rs.getDouble("mwst")-(b-n));
				brutto.set(""+beleg.brutto);
				netto.set(""+beleg.netto);
				mwst.set(""+beleg.mwst);
			}
			rs.close();
			st2.close();

			// Combo fields are synced to the values set above before focus moves to the account.
			super.setCombofields();  // Fokuswechsel evtl hier
			kontoID.requestFocus(); // muss gesetzt werden

			updateStatus(id, new_status);

			// Jetzt Fehlt noch das Bezahldatum
			try
			{
				Statement st = conn.createStatement();
				sQuery = new String("update Belege set DatBezahlt = now()");
				sQuery += " where ID_Beleg = ";
				sQuery += id;
				st.execute(sQuery);
				st.close();
			}
			catch (SQLException e1)
			{
				logger.severe(sQuery);
				logger.severe(e1.getMessage());
			}

		}
		catch (SQLException e1)
		{
			logger.severe(sQuery);
			logger.severe(e1.getMessage());
		}

		refreshButtons();
	}

	//-----------------------------------------------------//
	private double fd(double d)
	//-----------------------------------------------------//
	{
		// Rounds to two decimals through cents: 3.14159 gives round(314.159) = 314, so 3.14. The
		// int cast limits results to about plus or minus 21.4 million.
		int i = (int)Math.round(d*100);
		return ((double) i)/((double) 100.0);
	}

	//-----------------------------------------------------//
	private String getMwStText(int idMwSt)
	//-----------------------------------------------------//
	{
		// Empty string when no row matches or the query fails.
		String mwst = "";
		String sQuery = "select bezeichnung from MwSt where ID_MwSt = "+idMwSt;
		try
		{
			Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			ResultSet r = st.executeQuery(sQuery);
			if (r.next())
				mwst += r.getString("bezeichnung");
			r.close();
			st.close();
		}
		catch (SQLException e1)
		{
			logger.severe("Fehler bei SQL-Anweisung: "+sQuery);
			logger.severe(e1.getMessage());
		}

		return mwst;
	}

	//-----------------------------------------------------//
	private double getNetto(double d, int id_mwst)
	//-----------------------------------------------------//
	{
		// read Table MwST:
		if (d < 0.001)
			return 0;

		// Amounts below 0.001, negatives included, return 0 before any query. Brutto is divided by
		// the rate's factor, so 59.50 / 1.19 = 50.00; an unknown id keeps factor 1.0 so netto
		// equals brutto, and a query error returns 0.
		String sQuery = "select faktor from MwSt where ID_MwSt = "+id_mwst;
		double faktor = 1.0;
		try
		{
			Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			ResultSet r = st.executeQuery(sQuery);
			if (r.next())
				faktor = r.getDouble("faktor");
			r.close();
			st.close();
		}
		catch (SQLException e1)
		{
			logger.severe("Fehler bei SQL-Anweisung: "+sQuery);
			logger.severe(e1.getMessage());
			return 0;
		}

		double mwst = d/faktor;
		return fd(mwst);
	}

	//-----------------------------------------------------//
	private double getBrutto(double d, String mwst)
	//-----------------------------------------------------//
	{
		if (d < 0.001)
			return 0;

		// The factor is found by label text, as stored in Main.vorbelegung_mwst. Same rules as
		// getNetto: below 0.001 gives 0, an unknown label keeps factor 1.0, a query error gives 0.
		String sQuery = "select faktor from MwSt where bezeichnung = '"+mwst+"'";
		double faktor = 1.0;
		try
		{
			Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			ResultSet r = st.executeQuery(sQuery);
			if (r.next())
				faktor = r.getDouble("faktor");
			r.close();
			st.close();
		}
		catch (SQLException e1)
		{
			logger.severe("Fehler bei SQL-Anweisung: "+sQuery);
			logger.severe(e1.getMessage());
			return 0;
		}

		double brutto = d*faktor;
		return fd(brutto);
	}

	//-----------------------------------------------------//
	private double getZahlung(int id)
	//-----------------------------------------------------//
	{
		// Sum of all partial payments of one invoice; without payments the sum is SQL NULL and
		// reads as 0. It is rounded to cents by adding half a cent and cutting: 12.344 gives
		// 1234.9, cut to 1234, so 12.34.
		String sQuery = "select sum(Betrag) as summe from Teilzahlungen where ID_Beleg = "+id;
		double ret = 0;
		try
		{
			Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			ResultSet r = st.executeQuery(sQuery);
			if (r.next())
				ret = r.getDouble("summe");
			r.close();
			st.close();
		}
		catch (SQLException e1)
		{
			logger.severe("Fehler bei SQL-Anweisung: "+sQuery);
			logger.severe(e1.getMessage());
			return 0;
		}

		int i = (int) (ret*100+0.5);
		return i/100.0;
	}
	
	//-----------------------------------------------------//
	@Override
	public void setMode(DbMode newMode)
	//-----------------------------------------------------//
	{
		// Stored before the base class switches modes, so later refreshButtons() calls without
		// argument use the new mode.
		dbMode = newMode;
		super.setMode(newMode);
		refreshButtons(newMode); 
	}
	
	//-----------------------------------------------------//
	private void refreshButtons()
	//-----------------------------------------------------//
	{
		refreshButtons(dbMode);
	}

	//-----------------------------------------------------//
	private void refreshButtons(DbMode newMode)
	//-----------------------------------------------------//
	{
		// Prüfung ob Button gedrückbar (ist vom Edit-Modus und Verfügbarkeit offer abhängig)
		if (butUebernahme != null)
		{
			// The availability checks run after setEditMode and can only switch a button off,
			// never on.
			butUebernahme.setEditMode(newMode);
			// butUebernahme holds the order button for expenses and the invoice button for income,
			// so the matching check is used.
			if (bAusgaben)
			{
				if (! hasBestellung())
					butUebernahme.setEnabled(false);
			}
			else
			{
				if (! hasZahlung())
					butUebernahme.setEnabled(false);
			}
		}
		if (butUebernGut != null)
		{
			butUebernGut.setEditMode(newMode);
			if (! hasGutschrift())
				butUebernGut.setEnabled(false);
		}
		if (butLieferant != null)
			butLieferant.setEditMode(newMode);
		if (butKunde != null)
			butKunde.setEditMode(newMode);

		if (butBankUebernahme != null)
			butBankUebernahme.setEditMode(newMode);
		
		if (butTeilzahlung != null)
		{
			butTeilzahlung.setEditMode(newMode);
			if (! hasTeilzahlungen())
				butTeilzahlung.setEnabled(false);
		}
		
		// Sums are only recalculated in browse mode, over all rows of the current year and art,
		// through Main.getDatabaseConnection rather than conn. A failed query keeps the old label
		// texts.
		if (newMode == DbMode.BROWSE)
		{
			String sql = "select sum(netto) as n, sum(brutto) b from Buchungen";
			sql += " where ID_Buchungsjahr = ";
			String s = getBearbeitungsjahr();
			int id = getBearbeitungsjahrID(s);
			sql += id;
			sql += " AND art = ";
			sql += art;
			try {
				Statement st = Main.getDatabaseConnection().createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
				ResultSet r = st.executeQuery(sql);
				if (r.next())
				{
					// Sums over no rows are SQL NULL and read as 0.
					double b = r.getDouble("b");
					double n = r.getDouble("n");
					if (sumBrutto != null)
						sumBrutto.setText(Main.formatDiff(b));
					if (sumNetto != null)
						sumNetto.setText(Main.formatDiff(n));
				}
				r.close();
				st.close();
			} catch (SQLException e1) {
				logger.severe(sql);
				e1.printStackTrace();
				logger.info("SQL-Fehler bei SQL-Befehl zur Summenberechnung.");
				return;
			}			
		}
	}

	//-----------------------------------------------------//
	@Override
	public void neuerDatensatz()
	//-----------------------------------------------------//
	{
		// PDF-Feld bei Einnahmen deaktivieren
		if (! bAusgaben && pdfFeld != null)
			pdfFeld.setEnabled(false);

		// The year of a new row comes from the combo text; without an active year a dialog asks
		// the user to pick it, and the new row goes on without it.
		String s = (String) combo.getSelectedItem();
		if (s!=null&&s.length()>0)
		{
			logger.finest("neuer DS: Setzte "+s);
			bj.getEingabe().setComboText(s);
		}
		else
		{
			String msg = "Es konnte das Buchungsjahr nicht gesetzt werden.";
			msg += "\nWählen Sie dieses bitte selbst aus!";
			JOptionPane.showConfirmDialog(Main.getMainFrame(),
					msg, "Achtung",
					JOptionPane.YES_NO_OPTION,
					JOptionPane.ERROR_MESSAGE);
		}

		// Aktuelles Datum einsetzen
		GregorianCalendar cal = new GregorianCalendar();
		// Today's date is formatted in the default locale's medium style, and the default MwSt
		// label is preset after it.
		DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
		datum.set(df.format(cal.getTime()));
		mwstID.getEingabe().setComboText(Main.vorbelegung_mwst);
	}

	//-----------------------------------------------------//
	@Override
	public JPanel createTable()
	//-----------------------------------------------------//
	{
		return null;
	}

	//-----------------------------------------------------//
	@Override
	public void addButtonAction(int _nr)
	//-----------------------------------------------------//
	{
		// nothing to do
	}

	//-----------------------------------------------------//
	public void doZahlungsausgleich(int id_buchung, int id_bj)
	//-----------------------------------------------------//
	{
		// Compares the booked amount with the invoice kept in beleg. Only a difference above 50
		// cents asks the user: yes treats the invoice as settled, no records the booked amount as
		// a partial payment and sets status 35. A difference of 50 cents or less does nothing
		// here.
		int id = beleg.belegID;
		Skonto skonto = getSkonto(id);
		skonto.teilzahlung = getZahlung(id);
		skonto.zahlung = brutto.getFloatValue();
		// Example: invoice 119.00, earlier partial payments 0, booking 115.43: 11900-11543-0 = 357
		// cents, above 50, so the dialog appears.
		if (skonto.diff())  // Differenz größer als Rundungstoleranz
		{
			String diff = skonto.getFormatedDiff();
			String sk = Main.formatDiff(skonto.skonto);
			String msg;
			// Which message is shown depends only on whether the formatted difference equals the
			// formatted discount text.
			if (diff.equals(sk))
			{
				msg = "Der Zahlungsbetrag entspricht dem Rchnungsbetrag abzüglich Skonto.";
				msg += "\nRechnung vollständig ausgleichen?";
			}
			else
			{
				msg = "Zwischen Rechnungsbetrag und Zahlungsbetrag herrscht eine Differenz von "+Main.Waehrung+" "+diff;
				msg += "\nSoll die Rechnung trotzdem vollständig ausgeglichen werden?";
				msg += "\nDer Skonto-Betrag ist: "+Main.Waehrung+" "+sk;
			}
			int i = JOptionPane.showConfirmDialog(Main.getMainFrame(), msg, "Achtung",
					JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			if (i==JOptionPane.YES_OPTION) // vollständig ausgeglichen
			{
				beleg.reset();
				return;
			}
			// sonst als Teilzahlung verbuchen
			Main.addTeilzahlung(id, "Ihre Zahlung vom", skonto.zahlung, id_buchung, id_bj);
			updateStatus(id, 35); // Status Teilzahlung
		}
	}

	//-----------------------------------------------------//
	@Override
	public void postInsert(int id, int subID, int thirdID)
	//-----------------------------------------------------//
	{
		// Hier wird jetzt eventuell ein bestimmter Rechnungsstatus angepasst
		if (Main.pro && beleg.belegID > 0)
		{
			// Only takeovers of invoices in these statuses check the payment; subID is passed as
			// the booking id and id as the year id. beleg is cleared afterwards in every case.
			switch (beleg.belegStatus)
			{
			case 30:
			case 31:
			case 32:
			case 33:
			case 35:
			case 40:
			case 41:
			case 42:
			case 45:
				// Test, ob brutto den Zahlungen entspricht
				doZahlungsausgleich(subID, id);
				break;

			default:
				// nichts tun
				break;
			}
		}

		// sonst nichts weiter ...
		beleg.reset();
		refreshButtons();
	}

	//-----------------------------------------------------//
	@Override
	public void postUpdate(int id, int subID, int thirdID)
	//-----------------------------------------------------//
	{
		// Hier wird jetzt eventuell ein bestimmter Rechnungsstatus angepasst
		if (Main.enterprise && ! bAusgaben)
		{
			// For income in the enterprise build, an edited booking tied to a partial payment is
			// settled again: its old partial payment is removed and the comparison runs with the
			// edited amount. beleg is reset first so stale takeover data cannot leak in.
			beleg.reset();
			String s = (String) combo.getSelectedItem();
			if (s!=null&&s.length()>0)
			{
				// Keyed by booking id (subID) and year id (id); -1 means the booking pays no
				// invoice.
				int id_beleg = getBelegIDFromTeilzahlung(subID, id);
				if (id_beleg > 0)
				{
					// Weiterbehandeln
					if (fillBeleg(id_beleg))
					{
						Main.removeTeilzahlung(subID, beleg.belegID, id);
						doZahlungsausgleich(subID, id);
					}
				}
			}
		}
		
		// sonst nichts weiter ...
		beleg.reset();
		refreshButtons();
	}

	//-----------------------------------------------------//
	private boolean fillBeleg(int idBeleg)
	//-----------------------------------------------------//
	{
		// Loads an invoice's amounts into beleg, each rounded to cents. Returns true whenever the
		// query ran, even with no matching row, in which case only belegID is set.
		boolean ret = false;
		String sQuery = "select rechnungsnummer, brutto, netto, mwst from Belege where ID_Beleg = "+idBeleg+";";
		beleg.belegID = idBeleg;
		try
		{
			Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			ResultSet rs = st.executeQuery(sQuery);
			if (rs.next())
			{
				// read rechnungsnummer
				beleg.rechnungsnummer = rs.getString("rechnungsnummer");
				beleg.brutto = fd(rs.getDouble("brutto"));
				beleg.netto = fd(rs.getDouble("netto"));
				beleg.mwst = fd(rs.getDouble("mwst"));
			}
			rs.close();
			st.close();
			ret = true;
		}
		catch (SQLException e1)
		{
			logger.severe("Fehler bei SQL-Anweisung: "+sQuery);
			logger.severe(e1.getMessage());
		}

		return ret;
	}

	//-----------------------------------------------------//
	private int getBelegIDFromTeilzahlung(int id_buchung, int id_bj)
	//-----------------------------------------------------//
	{
		// Returns the invoice paid by a booking, or -1 when none is found or the query fails.
		String sQuery = "select ID_Beleg from Teilzahlungen where ID_Buchung = "+id_buchung+" AND ID_Buchungsjahr = "+id_bj+";";
		int ret = -1;
		try
		{
			Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			ResultSet r = st.executeQuery(sQuery);
			if (r.next())
				ret = r.getInt("ID_Beleg");
			r.close();
			st.close();
			return ret;
		}
		catch (SQLException e1)
		{
			logger.severe("Fehler bei SQL-Anweisung: "+sQuery);
			logger.severe(e1.getMessage());
		}
		return -1;
	}

	//-----------------------------------------------------//
	private Skonto getSkonto(int id)
	//-----------------------------------------------------//
	{
		// Left joins keep the invoice even without payment terms or MwSt row; missing values read
		// as 0. The discount is brutto times the first percentage: 119.00 at 2 gives 2.38.
		String sQuery = "SELECT b.brutto as br, b.netto as ne, b.mwst as mw, zk.prozent1 as pr, mwst.faktor as fa from ";
		sQuery += "((Belege b ";
		sQuery += "left JOIN ZK zk on b.ID_ZK = zk.ID_ZK) ";
		sQuery += "left JOIN MwSt mwst on b.ID_MwSt = mwst.ID_MwSt) ";
		sQuery += "where b.ID_Beleg = ";
		sQuery += id;
		sQuery += ";";
		Skonto ret = new Skonto();
		try
		{
			Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			ResultSet r = st.executeQuery(sQuery);
			if (r.next())
			{
				ret.brutto = fd(r.getDouble("br"));
				ret.netto = fd(r.getDouble("ne"));
				ret.mwst = fd(r.getDouble("mw"));
				ret.prozent = fd(r.getDouble("pr"));
				ret.skonto = fd(ret.brutto * ret.prozent / 100.0);
				ret.faktor = fd(r.getDouble("fa"));
			}
			r.close();
			st.close();
			return ret;
		}
		catch (SQLException e1)
		{
			logger.severe("Fehler bei SQL-Anweisung: "+sQuery);
			logger.severe(e1.getMessage());
		}
		return ret;	
	}

	//-----------------------------------------------------//
	class Beleg 
	//-----------------------------------------------------//
	{
		/**
		 * belegStatus holds the status before the takeover and belegID -1 means no takeover is
		 * pending; cancel uses both to restore the source.
		 */
		int belegStatus = -1;
		int belegID = -1;
		String rechnungsnummer = "";
		double brutto = 0;
		double netto = 0;
		double mwst = 0;

		//-----------------------------------------------------//
		public void reset()
		//-----------------------------------------------------//
		{
			// rechnungsnummer is not cleared here; the next takeover overwrites it.
			this.belegStatus = -1;
			this.belegID = -1;
			this.brutto = 0;
			this.netto = 0;
			this.mwst = 0;
		}
	}

	//-----------------------------------------------------//
	class Skonto
	//-----------------------------------------------------//
	{
		/**
		 * Amounts of one settlement check: teilzahlung holds earlier partial payments, zahlung the
		 * new booking, and the rest comes from getSkonto.
		 */
		double teilzahlung = 0;
		double zahlung = 0;
		double brutto = 0;
		double netto = 0;
		double mwst = 0;
		double skonto = 0;
		double faktor = 0;
		double prozent = 0;

		//-----------------------------------------------------//
		public void calc()
		//-----------------------------------------------------//
		{
			// Zahlung vollständig?
			int s = (int) Math.round(brutto*100);
			// When payment equals brutto in cents, brutto is split by the factor: 119.00 at 1.19
			// gives netto 100.00 and mwst 19.00, with mwst taken as the cent difference so both
			// parts add up exactly.
			int i = (int) Math.round(zahlung*100);
			if (s == i)
			{
				// Zahlungsbetrag ist identisch den Rechnungsbetrag
				this.skonto = 0;
				int h = (int)Math.round((brutto/faktor)*100);
				this.netto = h/100.0;
				int b = (int)Math.round(brutto*100);
				int m = b-h;
				this.mwst = m/100.0;
			}
			else
			{
				int b = (int)Math.round(zahlung*100);
				this.zahlung = brutto;
				this.netto = (b/faktor)*100; // Skontoanteil der Netto
				int n = (int)Math.round(this.netto); // Korrektur
				int m = b-n;
				int sk = (int)Math.round(zahlung*100);
				sk -= b;
				this.skonto = sk/100.0;
				this.brutto = b/100.0;
				this.mwst = m/100.0;
			}
		}

		//-----------------------------------------------------//
		public int getDiffInt()
		//-----------------------------------------------------//
		{
			int soll = (int)Math.round(brutto*100);
			int ist = (int)Math.round(zahlung*100);
			int teilz = (int)Math.round(teilzahlung*100);
			// Outstanding amount in cents: invoice minus this payment minus earlier partial
			// payments; negative when overpaid.
			return soll - ist - teilz;
		}
		
		//-----------------------------------------------------//
		public boolean diff()
		//-----------------------------------------------------//
		{
			// The tolerance is 50 cents either way, so a gap of 0.50 still counts as paid in full
			// and 0.51 does not.
			if (Math.abs(getDiffInt()) > 50)
			{
				return true;
			}
			return false;
		}
		
		//-----------------------------------------------------//
		public String getFormatedDiff()
		//-----------------------------------------------------//
		{
			int diff = Math.abs(getDiffInt());
			return Main.formatDiff(diff);
		}
	}

	//-----------------------------------------------------//
	@Override
	public boolean preDelete(int _id)
	//-----------------------------------------------------//
	{
		// Deleting goes ahead only on an explicit yes; closing the dialog counts as no.
		int i = JOptionPane.showConfirmDialog(Main.getMainFrame(),
				"Soll dieser Buchungsvorgang wirklich gelöscht werden?", "Achtung",
				JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
		if (i==JOptionPane.YES_OPTION) 
			return true;
		return false;
	}

	//-----------------------------------------------------//
	@Override
	public void editieren(int id)
	//-----------------------------------------------------//
	{
		// nothing to do here
	}

	//-----------------------------------------------------//
	@Override
	public void cancel()
	//-----------------------------------------------------//
	{
		// Abbruch of a takeover: no booking is saved, so the invoice or order gets back its old status.
		if (beleg.belegID > 0)
		{
			// Statuses of 100 and above belong to orders in Anfragen, lower ones to invoices in
			// Belege, so the saved old status is written back to the right table.
			try (PreparedStatement ps = conn.prepareStatement(beleg.belegStatus >= 100 ? "update Anfragen set ID_BelegStatus = ? where ID_Anfrage = ?" : "update Belege set ID_BelegStatus = ? where ID_Beleg = ?"))
			{
				ps.setInt(1, beleg.belegStatus);
				ps.setInt(2, beleg.belegID);
				ps.executeUpdate();
			}
			catch (SQLException e1)
			{
				logger.severe(e1.getMessage());
			}
			beleg.reset();
			refreshButtons();
		}
	}

	//-----------------------------------------------------//
	@Override
	public void showAP(int _id)
	//-----------------------------------------------------//
	{
		// nothing to do here
	}

	//-----------------------------------------------------//
	@Override
	public int refresh()
	//-----------------------------------------------------//
	{
		// After reloading, the row with the current booking id is selected again in the current
		// year, then buttons and sums are updated.
		super.refresh();
		if (IdBeleg != null)
		{
			int idBuchung = IdBeleg.valueInt;
			String year = getBearbeitungsjahr();
			selektZeile(year, idBuchung);
		}
		refreshButtons();
		return 0;
	}
	
	//-----------------------------------------------------//
	public void setStatus(int id, int status)
	//-----------------------------------------------------//
	{
		// Status 150 goes to the order takeover; every other status takes over an invoice or
		// credit note and then, only with Main.pro, copies its archived PDF into the year's
		// tax-office archive and stores that path in the PDF field.
		if (status == 150)
			uebern_bestellung(id, status);
		else 
		{
			uebernehmen(id, status);
			if (! Main.pro)
				return;
			
			// Es wird nur gesichert, wenn Pro-Version und ein Archiv-Name vorhanden ist.
			String archiveFile = new String("");
			archiveFile += Main.getKundenArchivName(id);
			// A missing archive name turns into the text 'null' through string concatenation,
			// hence this check.
			if (archiveFile.length() < 2 || archiveFile.equals("null"))
				return;  // Archiv wurde noch nicht benannt

			char trenner;
			trenner = '/';
			if (Main.bWindows)
				trenner = '\\';
			
			if (archiveFile.charAt(archiveFile.length()-1) != trenner)
			{
				archiveFile += trenner;
			}
			// Source: customer archive, invoice subfolder, then 'G' for credit notes (status 69),
			// the document number and '_RE' or '_GUT', e.g. '<archiv>/<vz>/G<nr>_GUT.pdf'.
			archiveFile += Main.vzArchiveRechnung;

			String zusatz = "_RE";
			if (status == 69)
				zusatz = "_GUT";
			if (archiveFile.charAt(archiveFile.length()-1) != trenner)
			{
				archiveFile += trenner;
			}

			if (status == 69)
				archiveFile += "G";

			String belegnummer = Main.getBelegNummer(id);
			archiveFile += belegnummer;
			archiveFile += zusatz;
			archiveFile += ".pdf";
			
			// Ziel Finanzamt
			int idBearbeitungsjahr = getBearbeitungsjahrID(getBearbeitungsjahr());
			// Target: the year archive under 'Rechnungen', named <nr>_RE.pdf or <nr>_GUT.pdf
			// without the G prefix; an archive name shorter than two characters stops here.
			String destFile = Main.getFAArchivName(idBearbeitungsjahr);
			if (destFile.length() < 2)
				return;
			if (destFile.charAt(destFile.length()-1) != trenner)
			{
				destFile += trenner;
			}
			destFile += "Rechnungen";
			destFile += trenner;
			destFile += belegnummer;
			destFile += zusatz;
			destFile += ".pdf";
			
			logger.fine("Kopiere: "+archiveFile+" nach "+destFile);
			
			try
			{
				Path sourcePath = Paths.get(archiveFile);
				Path targetPath = Paths.get(destFile);

				Files.copy(sourcePath, targetPath, StandardCopyOption.REPLACE_EXISTING);
				// Only files the extractor rejects are converted to PDF/A; on a copy error the
				// method returns before the PDF field is set, and the field exists because this
				// part runs only under Main.pro.
				if (! isPdfA(destFile))
					Main.genpdfA(destFile);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				logger.severe("Archivierung fehlgeschlagen! Quelle: "+archiveFile);
				logger.severe("                               Ziel: "+destFile);
				return;
			}
				
			// Speichern der PDF-Datei im Formularfeld
			pdfFeld.set(destFile);			
		}
	}

	//-----------------------------------------------------//
	private boolean isPdfA(String destFile)
	//-----------------------------------------------------//
	{
		// Runs the external extractor on the file, writing to test.xml in the working directory;
		// exit code 0 counts as PDF/A. A failure to start or wait leaves -1 and returns false.
		String[] unite = new String[3];
		unite[0] = "/usr/local/bin/facturx-pdfextractxml";
		unite[1] = destFile;
		unite[2] = "test.xml";
		logger.fine("Starte facturx-pdfextractxml"); 
		int ret = -1;
		try {
			Process p = Runtime.getRuntime().exec(unite);
			ret = p.waitFor();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if (ret == 0)
			return true;
		return false;	
	}
	
	//-----------------------------------------------------//
	@Override
	protected void selektFelder()
	//-----------------------------------------------------//
	{
		// After the base class selects a row, the PDF button follows the mode and is disabled when
		// that row has no PDF name.
		super.selektFelder();
		if (butShowPdf != null)
		{
			butShowPdf.setEditMode(dbMode);
			if (pdfFeld.getPdf().length() < 1)
				butShowPdf.setEnabled(false);
		}
	}

	//-----------------------------------------------------//
	private Eingangsrechnung parseXML(String filename)
	//-----------------------------------------------------//
	{
		// Reads supplier, date, number, currency and amounts from an invoice XML into an
		// Eingangsrechnung, returning the partly filled object as soon as a section is missing.
		// Tags are matched with their prefixes, since the default factory is not namespace aware.
		// A missing inner element throws NullPointerException, which is caught, so the caller
		// still gets what was read so far.
		Eingangsrechnung e = new Eingangsrechnung();
		Lieferant l = new Lieferant();
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setValidating(false);
			DocumentBuilder builder = factory.newDocumentBuilder();

			// Externe Entitäten werden nicht aufgelöst
			builder.setEntityResolver((EntityResolver) new EntityResolver() {
				//-----------------------------------------------------//
				@Override
				public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException 
				//-----------------------------------------------------//
				{
					// External entities resolve to empty input, so no other file or URL is read
					// during parsing.
					return new InputSource(new StringReader(""));
				}
			});

			InputSource stream = new InputSource((filename));
			Document document = builder.parse(stream);

			Element frameElement = document.getDocumentElement();
			// ram:BuyerTradeParty mit Name, PostcodeCode, LineOne, CityName, CountryID
			Element sellerElement = (Element)frameElement.getElementsByTagName("ram:BuyerTradeParty").item(0);
			if (sellerElement == null)
				return e;
			// ram:SpecifiedTaxRegistration mit ram:ID
			Element steuerElement = (Element)sellerElement.getElementsByTagName("ram:SpecifiedTaxRegistration").item(0);
			if (steuerElement == null)
				return e;
			// Setze Infos auf Seller-Object
			l.name = ((Element) sellerElement.getElementsByTagName("ram:Name").item(0)).getTextContent();
			l.plz = ((Element) sellerElement.getElementsByTagName("ram:PostcodeCode").item(0)).getTextContent();
			l.strasse = ((Element) sellerElement.getElementsByTagName("ram:LineOne").item(0)).getTextContent();
			l.ort = ((Element) sellerElement.getElementsByTagName("ram:CityName").item(0)).getTextContent();
			l.lk = ((Element) sellerElement.getElementsByTagName("ram:CountryID").item(0)).getTextContent();
			l.steuernummer = ((Element) steuerElement.getElementsByTagName("ram:ID").item(0)).getTextContent();
			// Setze Lieferant in Rechnung ein
			e.setLieferant(l);

			Element tradeElement = (Element)frameElement.getElementsByTagName("ram:ApplicableHeaderTradeDelivery").item(0);
			if (tradeElement == null)
				return e;
			// Lieferdatum aus udt:DateTimeString
			e.setDatum(((Element) tradeElement.getElementsByTagName("udt:DateTimeString").item(0)).getTextContent());

			Element tradeHeaderElement = (Element)frameElement.getElementsByTagName("ram:ApplicableHeaderTradeSettlement").item(0);
			if (tradeHeaderElement == null)
				return e;
			// ram:PaymentReference und ram:InvoiceCurrencyCode
			e.nummer = ((Element) tradeHeaderElement.getElementsByTagName("ram:PaymentReference").item(0)).getTextContent();
			e.waehrung = ((Element) tradeHeaderElement.getElementsByTagName("ram:InvoiceCurrencyCode").item(0)).getTextContent();

			Element tradeMonetarySum = (Element)tradeHeaderElement.getChildNodes();
			if (tradeMonetarySum == null)
				return e;
			// Beträge aus ram:SpecifiedTradeSettlementHeaderMonetarySummation
			e.setBetrag(((Element) tradeMonetarySum.getElementsByTagName("ram:GrandTotalAmount").item(0)).getTextContent());
			e.setMwst(((Element) tradeMonetarySum.getElementsByTagName("ram:TaxTotalAmount").item(0)).getTextContent());
		} 
		catch (NullPointerException x)
		{
			x.printStackTrace();
		}
		catch (ParserConfigurationException x)
		{
			x.printStackTrace();
		}
		catch (SAXException x)
		{
			x.printStackTrace();
		}
		catch (IOException x)
		{
			x.printStackTrace();
		}

		return e;
	}

	//-----------------------------------------------------//
	private void extractXML(String filename)
	//-----------------------------------------------------//
	{
		String[] unite = new String[3];
		unite[0] = "/usr/local/bin/facturx-pdfextractxml";
		unite[1] = filename;
		// The XML path replaces the last four characters, so 'rechnung.pdf' becomes
		// 'rechnung.xml'. The extractor's exit code is only logged; parsing runs either way.
		String outputFile = filename.substring(0,filename.length()-4);
		outputFile += ".xml";
		unite[2] = outputFile;
		logger.fine("Starte pdfextractxml"); 
		try {
			Process p = Runtime.getRuntime().exec(unite);
			int ret = p.waitFor();
			logger.info("Extrahieren der XML-Rechnung: "+ret);
			Eingangsrechnung e = parseXML(outputFile);
			if (e.isEmpty())
				return;
			
			System.out.println(e.toString());
			
			// Jetzt Lieferanten suchen und ankreuzen
			int idKunde = getKundenID(e.lief);  // name oder plz/ort/strasse
			if (idKunde == -1)
			{				
				// Lege Lieferant an
				System.out.println("Lege neuen Lieferanten an");
				idKunde = neuerLieferant(e.lief);
				super.refreshCombo(); // um den Lieferanten in die Combobox zu übernehmen (ohne Neulesen der Tabelle)
			}
			// A failed creation (-1) leaves the customer field as it was.
			if (idKunde > 0)
				kundenID.set(""+idKunde); // Übernehme Lieferant
			super.setCombofields(); // und zeige ihn in der Combobox

		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	//-----------------------------------------------------//
	private int neuerLieferant(Lieferant lief)
	//-----------------------------------------------------//
	{
		// The new id is the current maximum plus one; an empty table gives NULL, read as 0, so id
		// 1. The country code is mapped through getIDLK, which yields -1 for an unknown code.
		// Returns -1 if either statement fails.
		String sQuery = "select max(ID_kunde) as MAX from Kunden";
		int max = 1;
		try {
			Statement st = conn.createStatement();
			ResultSet r = st.executeQuery(sQuery);
			if (r.next())
				max = r.getInt("MAX")+1; // nächsthöchste KundenID
			r.close();
			sQuery = "insert into Kunden (ID_Kunde, Art, Name, Strasse, PLZ, Ort, anzKopien, EMail, Archivname, angelegt, Steuernummer, ID_LK, Lieferantennummer) values (";
			sQuery += "?";
			sQuery += ", ?";
			sQuery += ", ?";
			sQuery += ", ?";
			sQuery += ", ?";
			sQuery += ", ?";
			// Copies 0, empty mail and archive name, creation time now() and an empty supplier
			// number are fixed in the SQL text.
			sQuery += ", 0, '', '', now(), ?";
			sQuery += ", ?";
			sQuery += ", '');";
			logger.info("SQL: "+sQuery);

			PreparedStatement ps = conn.prepareStatement(sQuery);
			ps.setInt(1, max);
			ps.setObject(2, lief.art);
			ps.setString(3, lief.name);
			ps.setString(4, lief.strasse);
			ps.setString(5, lief.plz);
			ps.setString(6, lief.ort);
			ps.setString(7, lief.steuernummer);
			ps.setInt(8, getIDLK(lief.lk)); // umwandeln in ID
			ps.execute();
			ps.close();
			st.close();	
		} catch (SQLException e1) {
			logger.severe("Fehler bei SQL-Anweisung: "+sQuery);
			logger.severe(e1.getMessage());
			return -1;
		}
		// Returns the computed id of the new supplier.
		return max;
	}

	/* wandle Ländercode in interne ID um */
	//-----------------------------------------------------//
	private int getIDLK(String lk)
	//-----------------------------------------------------//
	{
		// Maps a country code text to its id; -1 when the code is not found or the query fails.
		String sQuery = "select ID_LK from LK where bezeichnung = ?";
		int id = -1;
		try
		{
			PreparedStatement st = conn.prepareStatement(sQuery);
			st.setString(1, lk);
			ResultSet r = st.executeQuery();
			if (r.next())
				id = r.getInt("ID_LK");
			r.close();
			st.close();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		return id;
	}
	
	//-----------------------------------------------------//
	private int getKundenID(Lieferant lief)
	//-----------------------------------------------------//
	{
		// A name match wins and only without one is the address fallback tried; of several
		// matching rows the first returned is used.
		String sQuery = "select ID_Kunde FROM Kunden where Name = ?";
		int ret = -1;

		try
		{
			PreparedStatement st = conn.prepareStatement(sQuery, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			st.setString(1, lief.name);
			ResultSet r = st.executeQuery();
			if (r.next())
				ret = r.getInt("ID_Kunde");
			else
			{
				r.close();
				st.close();
				// Fallback mit PLZ/Ort/Strasse
				sQuery = "select ID_Kunde FROM Kunden where PLZ = ?";
				sQuery += " AND Ort = ?";
				sQuery += " AND Strasse = ?";
				st = conn.prepareStatement(sQuery, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
				st.setString(1, lief.plz);
				st.setString(2, lief.ort);
				st.setString(3, lief.strasse);
				r = st.executeQuery();
				if (r.next())
					ret = r.getInt("ID_Kunde");
			}
			r.close();
			st.close();
		}
		catch (SQLException e1)
		{
			logger.severe("Fehler bei SQL-Anweisung: "+sQuery);
			logger.severe(e1.getMessage());
			return -1;
		}
		
		return ret;
	}

	//-----------------------------------------------------//
	@Override
	public boolean preInsert() 
	//-----------------------------------------------------//
	{
		// nothing to do here
		return true;
	}
	
	/** Übernimmt den Beleg mit dem Status 50.
	 * @param idBeleg ID des Belegs
	 */
	//-----------------------------------------------------//
	public void zeigeUebernahme(int idBeleg)
	//-----------------------------------------------------//
	{
		setStatus(idBeleg, 50);
	}

	//-----------------------------------------------------//
	class AbschlagBeleg
	//-----------------------------------------------------//
	{
		int idAbschlag;
		int idBeleg;
		int idPos;		
	}
}
