/*
 * Builds a quick-entry grid window over the Uebernahme table for one booking year, set up for
 * either expenses or income. The constructor calls the private createTable, which assembles the
 * JDBFeld columns (with widths that depend on screen resolution and the Main flags), links the
 * derived netto and mwst values to other columns by position, and passes everything to the
 * inherited createTable with an open connection. Pressing the finish button runs addButtonAction,
 * which calls ueberpruefung to scan that year's rows and report the first faulty one. Only a clean
 * result reaches the close listener's uebernehmen call. The remaining overrides are empty or
 * return fixed values.
 */
package com.rentelin.de.faktura;

import com.inet.jortho.SpellChecker;
import com.rentelin.de.db.DBDate;
import com.rentelin.de.db.DBFloat;
import com.rentelin.de.db.DBPdf;
import com.rentelin.de.db.IfLoadAction;
import com.rentelin.de.db.IfWndClose;
import com.rentelin.de.db.JDBFeld;
import com.rentelin.de.db.JDBFenster;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/*******************************************************************************
 * Beschreibung:Erzeugt das Fenster Übernahme zum schnellen
 * 				Erfassen von Bewegungsdaten.
 *				Zugehörige Tabelle in der Datenbank:
 *				Uebernahme
 ******************************************************************************/
public class JUebernahme extends JDBFenster {
	private static final long serialVersionUID = -8709559087889627075L;
	private JDBFeld buchungstext=null;
	private JDBFeld kontoID=null;
	/**
	 * Holds 1 for expenses and 2 for income, and is written into the hidden default column "art".
	 */
	private int art;
	/** Logger Objekt dieser Klasse **/
	private static final Logger logger = Logger.getLogger(JUebernahme.class.getName());
	/**
	 * Holds the message from the last ueberpruefung run, which addButtonAction shows in its
	 * confirm dialog.
	 */
	private String sError = new String("");

	/***************************************************************************
	 * Konstuktor. Erzeugt das Eingabefenster.
	 * @param name Titel
	 * @param bAusgaben boolean
	 * @param idBJ int
	 * @param ifUebernehmen IfWndClose
	 **************************************************************************/
	public JUebernahme(final String name, final boolean bAusgaben, final int idBJ, final IfWndClose ifUebernehmen) {
		super(name, "Uebernahme", "Fertig", false, true);
		selectSecondField = true;
		// The private createTable returns null when no connection is available, and in that case
		// nothing is added to the window.
		final JPanel table = createTable(bAusgaben, idBJ);
		if (table!=null) add(table);
		if (ifUebernehmen!=null)
			addCloseListener(ifUebernehmen);
	}
	
	/***************************************************************************
	 * Erzeugt die Tabelle, die gefüllt werden kann.
	 * @param bAusgaben boolean
	 * @param idBJ int
	 * @return JPanel
	 **************************************************************************/
	private JPanel createTable(final boolean bAusgaben, final int idBJ) {
		String hlp;
		String kl;
		int teiler = 1;
		int reduce = 0;
		// On WXGAHD the base widths are halved and shifted by 40; otherwise teiler 1 and reduce 0
		// leave every width as written. For example, the project-mode text width becomes 290/2-40
		// = 105.
		if (Main.aufloesung==Main.Aufloesung.WXGAHD) {
			OFFSET_X = 5;
			teiler = 2;
			reduce = 40;
		}
		
		list = new ArrayList<JDBFeld>(10);
		
		// Limits the grid to the chosen booking year, for example " where ID_Buchungsjahr = 3".
		// ueberpruefung reuses this clause, so it checks exactly the rows the grid shows.
		addWhereClause = new String(" where ID_Buchungsjahr = ");
		addWhereClause += idBJ;

		list.add(new JDBFeld("ID_Buchungsjahr", "B-Jahr", 1, 65, "Buchungsjahre",
				"ID_Buchungsjahr", "Buchungsjahr", " where Status = 1",
				"W\u00E4hlen Sie hier das Buchungsjahr aus."));
		list.add(new JDBFeld("ID_Uebernahme", "B-Nr", 1, 48, "Übernahmeindex"));
		
		// The text column is narrowest when a project column follows it. In pro mode on WXGAHD it
		// becomes 415/2+40 = 247.
		if (Main.pro && Main.projektverwaltung) {
			buchungstext = new JDBFeld("Buchungstext", "Text", "", 290/teiler-reduce,
					"Geben Sie hier den Buchungstext ein.");		
		}
		else {
			if (Main.pro) {
				buchungstext = new JDBFeld("Buchungstext", "Text", "", 415/teiler+reduce,
						"Geben Sie hier den Buchungstext ein.");		
			}
			else if (Main.neueGUI == Main.GUI.Neu) {
				buchungstext = new JDBFeld("Buchungstext", "Text", "", 695/teiler+reduce,
						"Geben Sie hier den Buchungstext ein.");	
			}
			else {
				buchungstext = new JDBFeld("Buchungstext", "Text", "", 625/teiler+reduce,
						"Geben Sie hier den Buchungstext ein.");	
			}
		}

		list.add(buchungstext);
		list.add(new JDBFeld("Belegdatum", "Datum", new DBDate("07.01.08", false),
				130-reduce/teiler, "W\u00E4hlen Sie das Belegdatum aus."));

		// Counts the optional project column, which sits before the account column and pushes
		// every later column index up by one.
		int offset = 0;
		/** Hier ggf. das Projekt **/
		if (Main.pro && Main.projektverwaltung) {
			JDBFeld projekt = new JDBFeld("id_projekt","Projekt",-1,125,"Projekt","id_projekt", 
					"Projektbezeichnung"," where status = 1",
					"W\u00E4hlen Sie das Projekt aus, f\u00FCr das Sie eingekauft haben.");
			projekt.setNullable(true);
			list.add(projekt);
			offset++;
		}
		//******Konto
		hlp = new String(" where Art = ");
		kl = new String("Kunde");
		
		// Expenses use account kinds 2, 4, 6, 7 and 8 and a partner filter of " where Art = 2"
		// labelled Lieferant. Income uses kinds 1, 3, 5 and 7 and Art = 1 labelled Kunde.
		if (bAusgaben) {

			// On WXGAHD this width is 220-4*40/2 = 140.
			kontoID = new JDBFeld("ID_Konto", "Konto", 1,
				220 - 4 * reduce / teiler,
				"Konten", "ID_Konto", "bezeichnung",
				" where ID_Kontoart = 2 or ID_Kontoart = 4 or ID_Kontoart = 6 or ID_Kontoart = 7" +
				" or ID_Kontoart = 8","W\u00E4hlen Sie das Buchungskonto aus.");
			art = 1;
			hlp += 2;
			kl = new String("Lieferant");
		} else {
			kontoID = new JDBFeld("ID_Konto", "Konto", 1,
				220 - 4 * reduce / teiler,
				"Konten", "ID_Konto", "bezeichnung",
				" where ID_Kontoart = 1 or ID_Kontoart = 3 or ID_Kontoart = 5 or ID_Kontoart = 7","W\u00E4hlen Sie das Buchungskonto aus.");

			art = 2;
			hlp += 1;
		}
		list.add(kontoID);
		
		// The partner list uses the Art filter built above, sorted by uppercase name. Its width is
		// 260-3*40/2 = 200 on WXGAHD.
		list.add(new JDBFeld("ID_Kunde", kl, 1,
				260-3*reduce/teiler, "Kunden", "ID_Kunde",
				"Name", hlp + " order by Upper(Name) ","W\u00E4hlen Sie den " +kl + " aus."));
		
		JDBFeld mwstID = new JDBFeld("ID_MwSt", "MwSt", 1, 70, "MwSt",
				"ID_MwSt", "bezeichnung", " where ID_LK = " + Main.LK,"W\u00E4hlen Sie die Mehrwertsteuer aus.");
		list.add(mwstID);
		// On WXGAHD both amount columns are 90-40/4 = 80 wide.
		list.add(new JDBFeld("brutto", "Brutto", new DBFloat("1.19"),
				90-reduce/(teiler*2), "Geben Sie hier den Bruttobetrag ein."));
		JDBFeld netto = new JDBFeld("netto", "Netto", new DBFloat("0.0"),
				90-reduce/(teiler*2),"Nettobetrag (wird automatisch berechnet).");
		list.add(netto);
		
		if (Main.pro) {
			int extra = 0;
			if (Main.neueGUI == Main.GUI.Neu) extra = 78;
			// After a PDF file is chosen, the callback calls isInsertMode on this window.
			IfLoadAction ifLoadAction = new IfLoadAction() {
				@Override
				public void actionAfterSelection(String filename) {
					isInsertMode();
				}		
			};
			list.add(new JDBFeld("pdfname","PDF-Datei",new DBPdf("pdf PDF"),200+extra,
					"W\u00E4hlen Sie die zugeh\u00F6rige pdf-Datei aus.",ifLoadAction));
		}
		
		// Counting from 0, list holds ID_Buchungsjahr, ID_Uebernahme, Buchungstext, Belegdatum,
		// [projekt], konto, kunde, mwst, brutto and netto. So 7+offset is brutto's index, and
		// netto is tied to brutto and the MwSt field. Inserting a column shifts these indices.
		netto.divident = 7+offset;
		netto.divisor = mwstID;

		defaultList = new ArrayList<JDBFeld>(10);
		/** mwst wird mit 0 vorbelegt **/
		JDBFeld mwst = new JDBFeld("mwst",0,"");
		// The default column mwst starts at 0 and is tied to the brutto (7+offset) and netto
		// (8+offset) positions. These indices must stay in step with the column order above.
		defaultList.add(mwst);
		mwst.minuend=7+offset;
		mwst.subtrahend=8+offset;
		/** Art (1=Ausgaben, 2=Einnahmen) **/
		defaultList.add(new JDBFeld("art",art,""));
		
		// Stores the connection in the inherited field before the inherited createTable uses it.
		conn = getConnection();
		if (conn != null) {
			JPanel p = super.createTable(list, conn, this);
			// Spell checking is attached only after the table exists, because it needs
			// buchungstext's input component.
			if (Main.spellChecking>0) {
		        SpellChecker.registerDictionaries(Main.getUrl(),Main.getSpell());
		        SpellChecker.register (buchungstext.getEingabe());				
			}
			return p;
		}
		else return null;
	}
	/***************************************************************************
	 * 
	 * @see com.rentelin.de.db.JDBFenster#addButtonAction(int)
	 **************************************************************************/
	public void addButtonAction(final int id) {
		// A result of 0 means no fault was found, -1 means a database error, and a positive value
		// is the 1-based row that failed.
		int fehlerzeile = ueberpruefung();
		if (fehlerzeile!=0) {
			int i = JOptionPane.showConfirmDialog(Main.getMainFrame(), 
					"Bei der Überprüfung wurden Fehler festgestellt.\n" +
					sError + "\nBeenden (Abbruch ohne Übernahme)?",
					"Achtung", JOptionPane.YES_NO_OPTION,
					JOptionPane.WARNING_MESSAGE);
			// YES only removes the close listener, so the window ends without a transfer. NO jumps
			// to the faulty row when the number is positive; with -1 nothing is selected.
			if (i==JOptionPane.YES_OPTION) {
				removeCloseListener();	
			}
			else if (fehlerzeile > 0) {
				selektZeile(fehlerzeile);
			}
		}
		else {
			// Transfers only when the check passed and a listener is set.
			if (ifUebernehmen != null) {
				ifUebernehmen.uebernehmen(id,"");
				removeCloseListener();	
			}
		}
	}

	/***************************************************************************
	 * Überprüft, ob Konto, Kunde, MwSt., brutto, netto angegeben sind und auf
	 * Grund dieser Daten, ob die MwSt und Bruttobetrag & Nettobetrag
	 * zueinander passen. 
	 * @return 0 wenn alles in Ordnung ist. << 0 bei einem Programmfehler.
	 * >> 0 wenn es Probleme gibt. Die Zahl gibt die Zeile an in der das 
	 * Problem auftritt.
	 **************************************************************************/
	private int ueberpruefung() {
		int ret = 0;
		int zeile = 0;
		sError = "";
		// The SQL computes bn as brutto - netto so the loop can compare them directly. Row numbers
		// follow the order in which the database returns the rows.
		String sQuery = "select ID_Konto, ID_Kunde, ID_MwSt, netto, mwst, brutto, "
				+ "brutto - netto as bn"
				+ " from Uebernahme" + addWhereClause;
		Connection con = getConnection();
		if (con != null) {	
			try {
				Statement st = con.createStatement(java.sql.ResultSet.TYPE_SCROLL_INSENSITIVE, 
						java.sql.ResultSet.CONCUR_READ_ONLY);
				ResultSet rs = null;
				rs = st.executeQuery(sQuery);
				// Checks run per row in this order, and the first failure sets the message and row
				// number and ends the scan. For example, a missing customer in the third row
				// returns 3.
				while (rs.next()) {
					int idKonto, idKunde, idMwSt;
					double brutto,netto,mwst,bn;
					zeile++;
					idKonto = rs.getInt("ID_Konto");
					if ((idKonto == 0)) {
						sError = "Konto nicht angegeben!";
						ret = zeile;
						break;
					}
					idKunde = rs.getInt("ID_Kunde");
					if (idKunde == 0) {
						sError = "Kunde nicht angegeben!";
						ret = zeile;
						break;						
					}
					idMwSt = rs.getInt("ID_MwSt");
					if (idMwSt == 0) {
						sError = "MwSt nicht angegeben!";
						ret = zeile;
						break;						
					}
					mwst = rs.getDouble("mwst");
					// A tax amount below 0.001 counts as missing only for MwSt ids under 4; higher
					// ids may carry zero tax.
					if (((Math.abs(mwst)<0.001)) && (idMwSt < 4)) {
						sError = "MwSt nicht angegeben!";
						ret = zeile;
						break;
					}
					brutto = rs.getDouble("brutto");
					if (Math.abs(brutto)<0.001) {
						sError = "Bruttowert zu klein!";
						ret = zeile;
						break;						
					}
					netto = rs.getDouble("netto");
					if (Math.abs(netto)<0.001) {
						sError = "Netto nicht angegeben!";
						ret = zeile;
						break;						
					}
					bn = rs.getDouble("bn");
					// Equal gross and net amounts are flagged only for MwSt ids under 4, for the
					// same reason as the tax check above.
					if ((Math.abs(bn)<0.001) && (idMwSt < 4)) {
						sError = "Falsche MwSt-Angabe!";
						ret = zeile;
						break;						
					}
				}
				rs.close();
				st.close();
			} 
			catch (SQLException e) {
				// Logs the query and the exception, then returns -1 so that addButtonAction shows
				// the database error message.
				logger.warning(sQuery);
				logger.warning(e.toString());
				sError = "Datenbank Fehler!";
				return -1;
			}
		}	
		return ret;	
	}
	public void neuerDatensatz() {
	}
	/**
	 * Returning true lets every insert proceed without an extra check.
	 */
	public boolean preInsert() {
		return true;

	}
	public void drucken(int id) {
	}
	public void showAP(int id) {
	}
	public void postInsert(int id, int subID, int thirdID) {	
	}
	public void postUpdate(int id, int subID, int thirdID) {
	}
	public boolean preDelete(int id) {
		/** Soll überprüfungsfrei gelöscht werden können! **/
		return true;
	}
	public void editieren(int id) {
	}
	public void cancel() {
	}
	/**
	 * This parameterless variant returns null; the constructor uses the private two-argument
	 * createTable instead.
	 */
	public JPanel createTable() {
		return null;
	}
}
