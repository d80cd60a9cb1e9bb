package com.rentelin.de.faktura;

import com.rentelin.de.db.DBDate;
import com.rentelin.de.db.JDBFeld;
import com.rentelin.de.db.JDBFenster;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Logger;
import javax.swing.JOptionPane;

public class JBelege extends JDBFenster
{	
	private int status;
	private JDBFeld kunde;
	private JDBFeld rechnungsnummer;
	private JDBFeld belegtext;
	private JDBFeld bestellnummer;
	private JDBFeld ap;
	private JDBFeld dat;
	private JDBFeld mwstID = null;
	private JDBFeld zkID = null;

	private static final Logger logger = Logger.getLogger(JBelege.class.getName());

	
	private String getKundenBestellnummer (int id)
	{
		final String otto = "Ihre Bestell-Nr: ";
		String ret = new String ("");
		String s = new String ("BestellnummerKunde");
		String sQuery = new String ("Select ");

		sQuery += s;
		sQuery += ", ID_BelegStatus";
		sQuery += " from Belege where ID_Beleg = ";
		sQuery += id;
		sQuery += ";";
		
		// Falls back to the window's current status when the query returns no row.
		int belegstatus = status;
		
		try {
			Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

			ResultSet r = st.executeQuery(sQuery);
			String value = new String ("");
			
			if (r.next())
			{
				value += r.getString(s);
				belegstatus = r.getInt("ID_BelegStatus");
			}
			
			// getString returns null for an SQL NULL, and appending that to value gives the text
			// "null", so that case is excluded along with an empty value (no row found).
			if ((value.length() >= 1) && !value.equals("null"))
			{
				// Status 34 yields a cancellation sentence naming the value instead of the
				// order-number line.
				if (belegstatus == 34)
					ret = "Hiermit wird unsere Rechnung "+value+" aufgehoben.";
				else
					ret = otto+value+"\n";
			}
			
			
			r.close();
			st.close();
		} catch (SQLException e) {
			logger.severe (sQuery);
			logger.severe (e.toString());
			e.printStackTrace();
		}
		
		return ret;
	}

	/**
	 * Anschreiben wird fertig lesbar geliefert
	 */
	private String getAnschreiben (int idBeleg)
	{
		// Status 10 is used when no status is given.
		return getAnschreiben(idBeleg, 10);
	}

	/**
	 * Anschreiben wird fertig lesbar geliefert,
	 * auch unterschiedlich je nach Belegstatus
	 */
	private String getAnschreiben (int idBeleg, int idStatus)
	{
		// Columns are read without calling next(), so this relies on getAnschrift returning a
		// ResultSet already on a row.
		ResultSet r = getAnschrift(idBeleg, false);	// ID_Kunde liefern
		String s = new String ("Sehr geehrte Damen und Herren,\n\n");

		try {
			// Anrede 1 and 2 pick the gendered greeting; any other value keeps the neutral one.
			if (r.getInt("anrede") == 1)	
			{
				s = "Sehr geehrter ";
				s += r.getString("bez");
				s += " ";
				s += r.getString("Ap");
				s += ",\n\n";
			}
			else if (r.getInt("anrede") == 2)
			{
				s = "Sehr geehrte ";
				s += r.getString("bez");
				s += " ";
				s += r.getString("Ap");
				s += ",\n\n";
			}
			s += getFromDBanrede(r.getInt("ID_Kunde"), idStatus);
			
			r.close();
		} catch (SQLException e) {
			logger.severe (e.toString());
			e.printStackTrace();
		}
		s += "\n";
		
		return s;		
	}

	/**
	 * Anzahlungsrechnung generieren
	 */
	private void createAnzahlung (int id, double prozent)
	{
		// check, ob es schon eine Anzahlungsrechnung gibt
		if (Main.checkSQL("select * from Abschlag where ID_Beleg = "+id))
		{
			String s = "F\u00fcr dieses Angebot wurde schon eine Abschlagsrechnung erstellt!";
			JOptionPane.showConfirmDialog(Main.getMainFrame(), s, "Fehler", 
					JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);

			
			return;
		}
		
		// select netto sumen and other infos from database
		String sQuery = "select b.netto as n, b.DatAngebot as dat, k.Name as name, z.bezeichnung as zk, ";
			
		sQuery += "a.Name as apn, a.Vorname as apv, m.bezeichnung as m from ";
		sQuery += "((((Belege b left join ZK z on b.ID_ZK = z.ID_ZK) ";
		sQuery += "left join Kunden k on b.ID_Kunde = k.ID_Kunde) ";
		sQuery += "left join Ansprechpartner a on b.ID_Ansprechpartner = a.ID_Ansprechpartner) ";
		sQuery += "left join MwSt m on b.ID_MwSt = m.ID_MwSt) where ID_Beleg = ";
		sQuery += id;
		sQuery += ";";
		
		double netto = 0.0;
		String name = "";
		String apn = "";
		String zk = Main.vorbelegung_zk;
		String apv = "";
		String dat = "";
		String mwst = Main.vorbelegung_mwst;
		
		try {
			Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			ResultSet r = st.executeQuery(sQuery);
			
			if (r.next())
			{
				netto = r.getDouble("n");
				name = r.getString("name");
				zk = r.getString("zk");
				apn = r.getString("apn");
				dat = r.getString("dat");
				apv = r.getString("apv");
				mwst = r.getString("m");
			}
			
			r.close();
			st.close();
		} catch (SQLException e1) {
			logger.severe ("Fehler bei SQL-Anweisung: "+sQuery);
			logger.severe (e1.getMessage());
			return;
		}
		
		// create a new beleg with status 32
		int id_neu = super.insertNewDS();
		
		// dedicated data
		GregorianCalendar cal = new GregorianCalendar();
		DateFormat df = DateFormat.getDateInstance (DateFormat.MEDIUM);
		this.dat.set(df.format(cal.getTime()));
		
		df = DateFormat.getDateInstance (DateFormat.MEDIUM);
		String s = df.format(cal.getTime());
		
		// Characters 6 to 9 are the year only if the default locale's MEDIUM format is dd.MM.yyyy;
		// a shorter string throws StringIndexOutOfBoundsException.
		rechnungsnummer.set(getRechnungsnummer(s.substring (6, 10)));
		
		mwstID.getEingabe().setComboText(mwst);
		zkID.getEingabe().setComboText(zk);
		
		kunde.getEingabe().setComboText(name);
		
		ap.getEingabe().setComboText(apn+" "+apv);
				
		// Expects DatAngebot as yyyy-MM-dd and reorders it to dd.MM.yyyy; a null date or an empty
		// string (no row found) throws here.
		String hlp = dat.substring(8)+".";
		hlp += dat.substring(5, 7)+".";
		hlp += dat.substring(0, 4);
		dat = hlp;
		belegtext.set("Anzahlung wie im Angebot vom "+dat+" mit Ihnen vereinbart.");
		
		bestellnummer.set("");
		
		// store new data to database
		super.saveDS();
		
		// format the total and insert the two positions
		int gesamt = (int)(100.0 * netto + 0.5);
		
		String summe = "";

		summe += gesamt / 100;
		// Only one separator is inserted, so 1234567 becomes "1234.567".
		if (summe.length()>=4)
		{
			StringBuilder b = new StringBuilder (summe);
			int offset = summe.length();

			offset -= 3;
			b.insert(offset , '.');	// insert thousands separator
			summe = b.toString();
		}

		// Pads the cents to two digits, e.g. 5 becomes "05".
		String nk = ((gesamt % 100) < 10 ? "0" : "")+(gesamt % 100);
		summe += "," + nk;
		
		// From here netto holds the advance amount; the full total survives only as text in summe.
		netto = prozent * netto;
		
		String prz = "";
		// prozent is a fraction, e.g. 0.3 gives p = 30.
		int p = (int)(100.0 * prozent + 0.5); 
		prz += p+"% Anzahlung von "+Main.Waehrung+" ";
		
		sQuery = "insert into BelegPositionen (ID_Beleg, ID_Pos, Text1, Anzahl, Preis, Summe, Lieferdatum, ID_ME)";
		sQuery += " values (";
		sQuery += id_neu;
		sQuery += ", 1, '";
		sQuery += prz;
		sQuery += summe;
		sQuery += "', 1,";
		sQuery += netto;
		sQuery += ", ";
		sQuery += netto;
		sQuery += ", now(), 2);";	// Lieferdatum = now()
		
		// do it!
		try {
			Statement st = conn.createStatement();
			
			logger.info ("SQL: "+sQuery);
			st.execute(sQuery);
			
			st.close();
		} catch (SQLException e1) {
			logger.severe ("Fehler bei SQL-Anweisung: "+sQuery);
			logger.severe (e1.getMessage());
		}
		
		// second position
		sQuery = "insert into BelegPositionen (ID_Beleg, ID_Pos, Text1, Anzahl, Preis, Summe, Lieferdatum, ID_ME)";
		sQuery += " values (";
		// The deduction position goes onto the original document id, not onto id_neu, so its next
		// position number is taken from there.
		int posID = getNewPosID(id);
		sQuery += id;
		sQuery += ", ";
		sQuery += posID;
		sQuery += ", 'abzgl. "+p+" % Anzahlung von "+Main.Waehrung+" ";
		sQuery += summe;
		sQuery += "', 1,";
		// Negative amount so the original document's total is reduced by the advance.
		sQuery += (-1.0 * netto);
		sQuery += ", ";
		sQuery += (-1.0 * netto);
		sQuery += ", now(), 2)";	// Lieferdatum = now()
		sQuery += ";";

		// do it!
		try {
			Statement st = conn.createStatement();
			
			logger.info ("SQL: "+sQuery);
			st.execute(sQuery);
			
			st.close();
		} catch (SQLException e1) {
			logger.severe ("Fehler bei SQL-Anweisung: "+sQuery);
			logger.severe (e1.getMessage());
		}

		// calculate summe of the new beleg
		updateSumme(id);
		// Both totals are recomputed only after both positions exist.
		updateSumme(id_neu);	// uses the new position set from above
		
		// set status "Anzahlung"
		setStatus(id_neu, 32, false);

		// abschlagstabelle 
		sQuery = "insert into Abschlag values (";
		sQuery += id;
		sQuery += ", ";
		sQuery += posID;
		sQuery += ", ";
		sQuery += id_neu;
		sQuery += ");";

		// do it!
		try {
			Statement st = conn.createStatement();
			
			logger.info ("SQL: "+sQuery);
			st.execute(sQuery);
			
			st.close();
		} catch (SQLException e1) {
			logger.severe ("Fehler bei SQL-Anweisung: "+sQuery);
			logger.severe (e1.getMessage());
		}

		refresh();
		selektZeile(id_neu, 0, -1);
		
	}		// end createAnzahlung()

	/**
	 * Abschlagsrechnung generieren
	 */
	private void createAbschlag (int id, double betrag)
	{
		// select netto sumen and other infos from database
		String sQuery = "select b.netto as n, b.DatAngebot as dat, k.Name as name, z.bezeichnung as zk, ";
			
		sQuery += "a.Name as apn, a.Vorname as apv, m.bezeichnung as m from ";
		sQuery += "((((Belege b left join ZK z on b.ID_ZK = z.ID_ZK) ";
		sQuery += "left join Kunden k on b.ID_Kunde = k.ID_Kunde) ";
		sQuery += "left join Ansprechpartner a on b.ID_Ansprechpartner = a.ID_Ansprechpartner) ";
		sQuery += "left join MwSt m on b.ID_MwSt = m.ID_MwSt) where ID_Beleg = ";
		sQuery += id;
		sQuery += ";";
		
		String name = "";
		String apn = "";
		String zk = Main.vorbelegung_zk;
		String apv = "";
		String dat = "";
		String mwst = Main.vorbelegung_mwst;
		
		try {
			Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			ResultSet r = st.executeQuery(sQuery);

			if (r.next())
			{
				name = r.getString("name");
				zk = r.getString("zk");
				apn = r.getString("apn");
				dat = r.getString("dat");
				apv = r.getString("apv");
				mwst = r.getString("m");
			}
			
			r.close();
			st.close();
		} catch (SQLException e1) {
			logger.severe ("Fehler bei SQL-Anweisung: "+sQuery);
			logger.severe (e1.getMessage());
			return;
		}
		
		// create a new beleg with status 31
		int id_neu = super.insertNewDS();
		
		// dedicated data
		GregorianCalendar cal = new GregorianCalendar();
		DateFormat df = DateFormat.getDateInstance (DateFormat.MEDIUM);
		this.dat.set(df.format(cal.getTime()));
		
		df = DateFormat.getDateInstance (DateFormat.MEDIUM);
		String s = df.format(cal.getTime());
		
		// The same number is later quoted in the deduction text on the original document.
		rechnungsnummer.set(getRechnungsnummer(s.substring (6, 10)));
		
		mwstID.getEingabe().setComboText(mwst);
		zkID.getEingabe().setComboText(zk);
		
		kunde.getEingabe().setComboText(name);
		
		ap.getEingabe().setComboText(apn+" "+apv);
				
		String hlp = dat.substring(8)+".";
		hlp += dat.substring(5, 7)+".";
		hlp += dat.substring(0, 4);
		dat = hlp;
		belegtext.set("Abschlagsrechnung wie im Angebot vom "+dat+" mit Ihnen vereinbart.");
		
		bestellnummer.set("");
		
		// store new data to database
		super.saveDS();
		
		// format the amount and insert the two positions
		int gesamt = (int)(100.0 * betrag + 0.5);
		
		String summe = "";

		summe += gesamt / 100;
		if (summe.length()>=4)
		{
			StringBuilder b = new StringBuilder (summe);
			int offset = summe.length();

			offset -= 3;
			b.insert(offset , '.');	// insert thousands separator
			summe = b.toString();
		}

		String nk = ((gesamt % 100) < 10 ? "0" : "")+(gesamt % 100);
		summe += "," + nk;
		
		sQuery = "insert into BelegPositionen (ID_Beleg, ID_Pos, Text1, Anzahl, Preis, Summe, Lieferdatum, ID_ME)";
		sQuery += " values (";
		sQuery += id_neu;
		sQuery += ", 1, '";
		sQuery += "Abschlagsbetrag: "+Main.Waehrung+" ";
		sQuery += summe;
		sQuery += "', 1,";
		sQuery += betrag;
		sQuery += ", ";
		sQuery += betrag;
		sQuery += ", now(), 2);";	// Lieferdatum = now()
		
		// do it!
		try {
			Statement st = conn.createStatement();
			
			logger.info ("SQL: "+sQuery);
			st.execute(sQuery);
			
			st.close();
		} catch (SQLException e1) {
			logger.severe ("Fehler bei SQL-Anweisung: "+sQuery);
			logger.severe (e1.getMessage());
		}
		
		// second position
		// get ID_Pos for next position
		int idPos = getNewPosID(id);

		sQuery = "insert into BelegPositionen (ID_Beleg, ID_Pos, Text1, Anzahl, Preis, Summe, Lieferdatum, ID_ME)";
		sQuery += " values (?, ?, ?, 1, ?, ?, now(), 2)";	// Lieferdatum = now()
		sQuery += ";";

		// do it!
		try {
			PreparedStatement st = conn.prepareStatement(sQuery);
			st.setInt(1, id);
			st.setInt(2, idPos);
			// Uses the invoice number already set into the field above, so this must stay after
			// that set call.
			st.setString(3, "abzgl. Abschlagsrechnung " + rechnungsnummer.getEingabe().getText());
			st.setDouble(4, -1.0 * betrag);
			st.setDouble(5, -1.0 * betrag);
			
			logger.info ("SQL: "+sQuery);
			st.execute();
			
			st.close();
		} catch (SQLException e1) {
			logger.severe ("Fehler bei SQL-Anweisung: "+sQuery);
			logger.severe (e1.getMessage());
		}

		// calculate summe of the new beleg
		updateSumme(id);
		updateSumme(id_neu);	// uses the new position set from above
		
		// set status "Abschlag"
		setStatus(id_neu, 31, false);

		// abschlagstabelle 
		sQuery = "insert into Abschlag values (";
		sQuery += id;
		sQuery += ", ";
		sQuery += idPos;
		sQuery += ", ";
		sQuery += id_neu;
		sQuery += ");";

		// do it!
		try {
			Statement st = conn.createStatement();
			
			logger.info ("SQL: "+sQuery);
			st.execute(sQuery);
			
			st.close();
		} catch (SQLException e1) {
			logger.severe ("Fehler bei SQL-Anweisung: "+sQuery);
			logger.severe (e1.getMessage());
		}

		refresh();
		selektZeile(id_neu, 0, -1);
		
	}		// end createAbschlag()

	/**
	 * setStatus - neuen Belegstatus setzen
	 */
	private void setStatus (int id, int new_status, boolean weiter)
	{
		String sQuery = new String ("update Belege set ID_BelegStatus = ");
		sQuery += new_status;
		sQuery += " where ID_Beleg = ";
		sQuery += id;

		try {
			Statement st = conn.createStatement();
			
			st.execute(sQuery);
			
			// Status 200 only changes the status; no dates or positions are touched.
			if (new_status == 200)
			{
				// keine weitere Belegstatusbehandlung bei Status 200
				st.close();
				return;
			}
			
			boolean doPosUpdate = false;
						
			// status is the window's current status, read before refresh(); dates are stamped only
			// when re-setting that status, for 33, or when weiter is true.
			if ((status == new_status) || (new_status == 33) || weiter)
			{
				// reflect special dates mainly for this stati:
				sQuery =  new String ("update Belege set ");
				boolean hasDate = true;
				switch (new_status)
				{
				case 10:
				case 32:
					// no special date to be stored
					hasDate = false;
					break;
				case 15:

					// Only 15 and 20 also update the delivery date of every position.
					doPosUpdate = true;
					sQuery += "DatAB = now()";
					break;
				case 20:
					doPosUpdate = true;
					sQuery += "DatLieferschein = now()";
					break;
				case 30:
				case 33:
					sQuery += "DatRechnung = now()";
					break;
				case 40:
				case 41:
				case 42:
				case 45:
					sQuery += "DatMahnung = now()";
					break;
				default:
					hasDate = false;
					break;
				}

				if (hasDate)
				{
					sQuery += " where ID_Beleg = ";
					sQuery += id;

					st.execute(sQuery);
				}
				
				// if needed: set delivery date of all positions
				if (doPosUpdate)
				{
					if (new_status == 15)
					{
						// set lieferdatum in the future according to vorbelegung_liefertage
						GregorianCalendar cal = new GregorianCalendar();
						DateFormat df = DateFormat.getDateInstance (DateFormat.MEDIUM);
						Date dat = cal.getTime();
						// Kept as long so days times 86,400,000 ms cannot overflow int, e.g. 14
						// days gives 1,209,600,000 ms.
						long t = Main.vorbelegung_liefertage;

						t *= 24 * 3600;
						t *= 1000;				// convert to millisec
						t+=dat.getTime();		// add to base time "now"
						dat.setTime(t);			// set new time/date
						
						sQuery = "update BelegPositionen set Lieferdatum = '";
						DBDate d = new DBDate(df.format (dat.getTime()), false);
						sQuery += d.getDB();
						sQuery += "' where ID_Beleg = ";
					}
					else
						sQuery = "update BelegPositionen set Lieferdatum = now() where ID_Beleg = ";

					sQuery += id;

					st.execute(sQuery);
				}
			}
			
			st.close();
		} catch (SQLException e1) {
			logger.severe (sQuery);
			logger.severe (e1.toString());
			e1.printStackTrace();
		}		
							
		// Runs even after an SQL failure, so the view always reloads.
		refresh();
	
	}				// end setStatus()
		
}
