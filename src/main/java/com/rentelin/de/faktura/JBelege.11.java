package com.rentelin.de.faktura;

import com.rentelin.de.db.DBDate;
import com.rentelin.de.db.JDBComboBox;
import com.rentelin.de.db.JDBFeld;
import com.rentelin.de.db.JDBFenster;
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
import java.util.Properties;
import java.util.logging.Logger;
import javax.swing.JOptionPane;

/**
 * Diese Klasse stellt die Darstellung für die Belege dar.
 */
public class JBelege extends JDBFenster {

	private JDBFeld				feldID;
	private JDBFeld				ap;

	private static final Logger	logger	= Logger.getLogger(JBelege.class.getName());

	/*****************************************************************************************
	 * diese Methode erzeugt aus einer Verleihung eine Rechnug
	 *
	 * @param id die Verleih-ID
	 * @return die Rechnungs-ID, -1 bei einem Fehler
	 ****************************************************************************************/
	public int generateRechnung( int id ) {
		Properties p = new Properties();
		ArrayList<String> felder = new ArrayList<String>(10);
		int neueID = getNewID();

		felder.add("netto");
		felder.add("mwst");
		felder.add("brutto");

		// For each position this sums anzahlTage times nettoverleihpreis. Brutto multiplies that
		// by faktor, and mwst uses faktor minus 1. For example, 3 days at 10.00 with faktor 1.19
		// gives netto 30, brutto 35.70 and mwst 5.70.
		String sql = new String("select sum(v.anzahlTage*va.nettoverleihpreis) as netto, sum(v.anzahlTage*va.nettoverleihpreis*m.faktor) as brutto,");
		sql += "sum(v.anzahlTage*((m.faktor - 1)*va.nettoverleihpreis)) as mwst ";
		sql += "FROM ((( ";
		sql += "VerleihPositionen vp ";
		sql += "left join VerleihArtikel va on vp.ID_VerleihArtikel = va.ID_VerleihArtikel)      ";
		sql += "Left join MwSt m on va.ID_MwSt = m.ID_MwSt) ";
		sql += "Left join Verleihung v on v.ID_Verleihung = vp.ID_Verleihung) ";
		sql += "where v.ID_Verleihung = ";
		sql += id + ";";

		try {
			Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			ResultSet r = st.executeQuery(sql);
			if (r.next()) {

				for (String s : felder) {
					String k = r.getString(s);

					// A SUM over no matching rows gives null. Null or empty sums are stored as an
					// empty string rather than left unset.
					if ((k == null) || (k.isEmpty()) || (k.length() < 1)) {
						k = "";
					}
					p.setProperty(s, k);
				}
			}
			r.close();
			st.close();
		} catch (SQLException e) {
			logger.severe(sql);
			e.printStackTrace();
			logger.info("SQL-Fehler bei SQL-Befehl: " + sql);
			return -1;
		}

		sql = "select m.ID_MwSt as ID_MwSt, v.ID_Kunde as ID_Kunde, v.rueckgabetag as Belegtext ";
		sql += "FROM ((( ";
		sql += "VerleihPositionen vp ";
		sql += "left join VerleihArtikel va on vp.ID_VerleihArtikel = va.ID_VerleihArtikel)      ";
		sql += "Left join MwSt m on va.ID_MwSt = m.ID_MwSt) ";
		sql += "Left join Verleihung v on v.ID_Verleihung = vp.ID_Verleihung) ";
		sql += "where v.ID_Verleihung = ";
		sql += id + ";";
		int idKunde = -1;

		try {
			Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			ResultSet r = st.executeQuery(sql);
			// Only the first row is used. If the positions carry different MwSt rates, the rate of
			// whichever row comes first is stored on the whole Beleg.
			if (r.next()) {
				String key = "ID_MwSt";
				// The order in felder is the column order of the insert below. These three keys
				// are added only when a row exists.
				felder.add(key);
				p.setProperty(key, r.getString(key));

				key = "Belegtext";
				felder.add(key);
				p.setProperty(key, "Ausleihung mit R\u00fcckgabe am: " + r.getString(key));

				key = "ID_Kunde";
				felder.add(key);
				idKunde = r.getInt(key);
				p.setProperty(key, "" + idKunde);
			}
			r.close();
			st.close();
		} catch (SQLException e) {
			logger.severe(sql);
			e.printStackTrace();
			logger.info("SQL-Fehler bei SQL-Befehl: " + sql);
			return -1;
		}

		// When no customer was found, idAP stays 0, and the insert then leaves ID_Ansprechpartner
		// out.
		int idAP = 0;
		if (idKunde > 0) {
			sql = "select min(ID_Ansprechpartner) as ID_Ansprechpartner from Ansprechpartner where ID_Kunde = ";
			sql += idKunde + ";";
			idAP = Main.getIntFromDB(sql, "ID_Ansprechpartner");
		}
		String k = "ID_Ansprechpartner";
		felder.add(k);
		p.setProperty(k, "" + idAP);

		felder.add("ID_Beleg");
		felder.add("DatRechnung");
		felder.add("rechnungsnummer");
		felder.add("ID_BelegStatus");
		felder.add("ID_ZK");

		// Rechnungsdatum setzen (heute)
		GregorianCalendar gc = new GregorianCalendar();
		DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
		String s = df.format(gc.getTime());
		p.setProperty("DatRechnung", df.format(gc.getTime()));
		// This passes characters 6 to 9 of the formatted date. With a dd.MM.yyyy medium format
		// these are the four year digits.
		p.setProperty("rechnungsnummer", getRechnungsnummer(s.substring(6, 10)));

		p.setProperty("ID_Beleg", "" + neueID);

		// Belegstatus setzen
		p.setProperty("ID_BelegStatus", "30");

		// Zahlungskondition auf Vorgabe setzen
		p.setProperty("ID_ZK", "" + Main.getIntFromDB("select ID_ZK from ZK where bezeichnung = '" + String.valueOf(Main.vorbelegung_zk).replace("'", "''") + "'", "ID_ZK"));
		try {
			s = "insert into Belege (";
			String v = " values(";
			ArrayList<String> textWerte = new ArrayList<String>();
			boolean first = true;
			// The first field (netto) is always written unquoted, with "0" if it was never set.
			for (String feld : felder) {
				if (first) {
					s += feld;
					v += p.getProperty(feld, "0");
					first = false;
				} else {
					// Belegtext and rechnungsnummer are bound as parameters in the order they are
					// added to textWerte. Belegtext comes before rechnungsnummer in felder, so
					// placeholder 1 and 2 match that order.
					if (feld.equals("Belegtext")) {
						s += ", " + feld;
						v += ", ?";
						textWerte.add(p.getProperty(feld, ""));
					} else {
						if (feld.equals("DatRechnung")) {
							s += ", " + feld;
							// DBDate turns the formatted date into the database form, which is
							// then written inline in quotes.
							DBDate datum = new DBDate(p.getProperty(feld), false);
							v += ", '" + datum.getDB() + "'";
						} else {
							if (feld.equals("rechnungsnummer")) {
								s += ", " + feld;
								v += ", ?";
								textWerte.add(p.getProperty(feld, ""));
							} else {
								String h = p.getProperty(feld, "0");
								// Any remaining field that is missing or "0" is left out, so the
								// column keeps its database default.
								if (!h.equals("0")) {
									s += ", " + feld;
									v += ", " + p.getProperty(feld, "0");
								}
							}
						}
					}
				}
			}
			s += ")" + v + ");";

			PreparedStatement st = conn.prepareStatement(s);
			for (int i = 0; i < textWerte.size(); i++) {
				st.setString(i + 1, textWerte.get(i));
			}
			st.execute();
			st.close();
		} catch (SQLException e) {
			logger.severe(s);
			e.printStackTrace();
			return -1;
		}

		// Verleihpositionen laden
		loadVerleihPositionen(id, neueID);

		return neueID;
	}

	/**
	 * liest die Positionen einer Ausleihung in die Belegpositionen des Beleges ein
	 *
	 * @param verleihID Verleihung/Ausleihung
	 * @param belegID Beleg/Rechnung
	 */
	private void loadVerleihPositionen( int verleihID, int belegID ) {
		ArrayList<String> felder = new ArrayList<String>(10);

		felder.add("ID_Pos");
		felder.add("Text1");
		felder.add("Text2");
		felder.add("Anzahl");
		felder.add("Preis");
		felder.add("Summe");
		felder.add("ID_ME");

		String sql = new String("select v.anzahlTage AS Anzahl, v.rueckgabetag as RT,");
		sql += "vp.ID_Pos as ID_Pos, ";
		sql += "va.bezeichnung as Text1, va.seriennummer as SNR, va.nettoverleihpreis as Preis, ";
		sql += "me.bezeichnung as ME, me.ID_ME as ID_ME, ";
		sql += "m.faktor AS MFAKTOR, ";
		sql += "k.ID_Kunde as IDKUNDE, ";
		sql += "v.anzahlTage*va.nettoverleihpreis as Summe ";
		sql += "from  ";
		sql += "((((( ";
		sql += "VerleihPositionen vp left join VerleihArtikel va on vp.ID_VerleihArtikel = va.ID_VerleihArtikel) ";
		sql += "Left join Verleihung v on v.ID_Verleihung = vp.ID_Verleihung) ";
		sql += "Left join MwSt m on va.ID_MwSt = m.ID_MwSt) ";
		sql += "Left join ME me on me.ID_ME = va.ID_ME) ";
		sql += "Left join Kunden k on k.ID_Kunde = v.ID_Kunde) ";
		sql += "where v.ID_Verleihung = ";
		sql += verleihID + ";";

		String insertSQL = "insert into BelegPositionen (ID_Beleg,  ";

		// anz starts at size minus 1, so every name except the last is followed by a comma. For
		// example, 7 names give 6 commas after the leading ID_Beleg.
		int anz = felder.size();
		anz--;
		for (String name : felder) {
			insertSQL += name;
			if ( anz-- > 0 ) {
				insertSQL += ", ";
			}
		}

		insertSQL += ") values (";
		insertSQL += belegID + ", ";

		int posID = getNewPosID(belegID);

		anz = felder.size();
		boolean first = true;
		String sQuery = null;
		try {
			Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			ResultSet r = st.executeQuery(sql);

			while (r.next()) { // Alle Verleihpositionen durchlaufen
				first = true;
				sQuery = insertSQL;
				Statement statement = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
				for (String name : felder) {
					// The first field, ID_Pos, takes the value read from VerleihPositionen.
					if (first) {
						first = false;
						sQuery += r.getString(name);
					} else {
						if (name.equals("ID_Pos")) {
							sQuery += ", " + (posID++);
						} else {
							if (name.equals("Text1")) {
								String text1 = r.getString(name);
								String snr = r.getString("SNR");
								// Hochkommas für das SQL verdoppeln
								if (text1 != null) {
									text1 = text1.replace("'", "''");
								}
								if (snr != null) {
									snr = snr.replace("'", "''");
								}
								sQuery += ", 'Ausleihartikel: " + text1 + " SNr: " + snr + "'";
							} else {
								if (name.equals("Text2")) {
									DBDate datum = new DBDate(r.getString("RT"), false);
									sQuery += ", 'R\u00fcckgabe am: " + datum.get() + "'";
								} else {
									// Anzahl, Preis, Summe and ID_ME are written unquoted.
									sQuery += ", " + r.getString(name);
								}
							}
						}
					}
				}
				sQuery += ");";
				statement.execute(sQuery);
				statement.close();
			}
			r.close();
			st.close();
		} catch (SQLException e) {
			// first is still true if the select failed before any row was processed. In that case
			// the select is logged; otherwise the insert being built is logged.
			logger.severe(first ? sql : sQuery);
			logger.severe(e.toString());
			e.printStackTrace();

			JOptionPane.showConfirmDialog(Main.getMainFrame(), "Verleih-Beleg konnten nicht vollst\u00e4ndig \u00fcbernommen werden!",
					"Fehler", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
		}
		// This runs whether or not all positions were copied.
		refresh();
	}

	/**
	 * diese methode Liest aus einem Beleg die Rechnungsnummer
	 *
	 * @param idBeleg
	 * @return die Rechnungsnummer oder ein leerer String
	 */
	private String getRechnungsnummerFromID( int idBeleg ) {
		String ret = "";
		try {
			Statement st = getConnection().createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			ResultSet r = null;
			r = st.executeQuery("select rechnungsnummer from Belege where ID_Beleg = " + idBeleg);

			if (r.next()) {
				// A null rechnungsnummer becomes the text "null". A missing row or an SQL error
				// leaves the empty string.
				ret += r.getString("rechnungsnummer");
				r.close();
			}
			st.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/*****************************************************************************************
	 * diese Methode wird vor dem Insert ausgeführt
	 *
	 * @return immer true
	 ****************************************************************************************/
	@Override
	public boolean preInsert() {
		return true;
	}

	/****************************************************************************
	 * Inner-Class; setzt verzögert die Werte der ComboBoxen für Ansprechpartner und Zahlungskondition
	 ***************************************************************************/
	class AktComboThread extends Thread {

		int				kundenID;
		JDBFeld			ap;
		int				idBeleg;
		JDBComboBox		comboAP;
		JDBComboBox		comboZK;

		/*****************************************************************************************
		 * Konstruktor
		 *
		 * @param kundenID
		 * @param ap
		 * @param idBeleg
		 * @param comboAP
		 * @param comboZK
		 ****************************************************************************************/
		public AktComboThread(int kundenID, JDBFeld ap, int idBeleg, JDBComboBox comboAP, JDBComboBox comboZK) {
			this.kundenID = kundenID;
			this.idBeleg = idBeleg;
			this.ap = ap;
			this.comboAP = comboAP;
			// A null comboZK is only reported; run() then skips the Zahlungskondition step.
			if (comboZK == null) {
				System.err.println("CB = null!");
			}
			this.comboZK = comboZK;
		}

		/*****************************************************************************************
		 * lädt die Ansprechpartner des Kunden und setzt die Auswahl der ComboBoxen
		 ****************************************************************************************/
		@Override
		public void run() {
			try {
				// Waits 200 ms before reading the customer's Ansprechpartner and changing the
				// combo boxes.
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			logger.info("Setze CB 2:   Kunden-ID: " + kundenID + "   AP: " + feldID.valueInt);

			ap.setParameter(kundenID);
			String[] values = JBelege.this.setValues(JBelege.this.ap);
			int idAP = getAnsprechpartnerID(idBeleg);

			try {
				// An out-of-range index from refresh is ignored, and the selection is still set
				// below.
				comboAP.refresh(values, lookupList, idAP);
			} catch (ArrayIndexOutOfBoundsException e) {
			}

			comboAP.setSelectedIndex(0);

			if (comboZK != null) {
				String zk = getZK();

				// A Zahlungskondition is selected only when getZK returns more than one character.
				if (zk.length() > 1) {
					comboZK.setSelectedItem(zk);
				}
			}
		}
	}

	/****************************************************************************
	 * Inner-Class; kopiert die Ausgabedatei verzögert in die PDF-Datei und löscht die Ausgabedatei
	 ***************************************************************************/
	class XmlThread extends Thread {

		/** Ausgabe Datei */
		String	outputFile;
		/** PDF-Datei */
		String	pdfFilename;

		/*****************************************************************************************
		 * Konstruktor
		 *
		 * @param outputFile
		 * @param pdfFilename
		 ****************************************************************************************/
		public XmlThread(String outputFile, String pdfFilename) {
			this.outputFile = outputFile;
			this.pdfFilename = pdfFilename;
		}

		/*****************************************************************************************
		 * kopiert die Ausgabedatei und löscht sie danach
		 ****************************************************************************************/
		@Override
		public void run() {

			try {
				// Waits 500 ms before copying the output file.
				sleep(500);

				Path sourcePath = Paths.get(outputFile);
				Path targetPath = Paths.get(pdfFilename);

				// jetzt kopieren/umbenennen
				Files.copy(sourcePath, targetPath, StandardCopyOption.REPLACE_EXISTING);

				// jetzt Quelldatei löschen
				Files.delete(sourcePath);

			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
