package com.rentelin.de.faktura;
import com.rentelin.de.db.DbMode;
import com.rentelin.de.db.JDBFeld;
import com.rentelin.de.db.JDBFenster;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.logging.Logger;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class JBelege extends JDBFenster {
	private int status;

	private JDBFeld rechnungsnummer, dat;

	private JDBFeld mwstID = null;
	private JDBFeld zkID = null;

	private DbMode dbMode;

	private static final Logger logger = Logger.getLogger(JBelege.class.getName());

	public void updateSumme(int id) {
		String sQuery = new String("Select sum(Summe) as SUMME from BelegPositionen where ID_Beleg = ");
		sQuery += id;
		sQuery += ";";

		double netto = 0;
		try {
			Statement st;

			st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

			ResultSet r = st.executeQuery(sQuery);

			if (r.next()) {
				netto = r.getDouble("Summe");
			}

			r.close();
			st.close();
		}
		catch (SQLException e) {
			logger.severe(sQuery);
			logger.severe(e.toString());
			e.printStackTrace();
		}

		boolean negativeSumme = false;

		// Totals are written only when the position sum exceeds 0.5. For zero, negative or tiny
		// sums the stored netto, mwst and brutto of the Beleg stay as they were.
		if (netto > 0.5) {
			// Round to whole cents. For example, 12.345 gives (int)(1234.5 + 0.5) = 1235, which is
			// 12.35.
			int cents = (int)((netto * 100) + 0.5);

			netto = cents;
			netto = netto / 100;

			sQuery = "Select a.faktor as Faktor, b.ID_MwSt, b.ID_BelegStatus as status from MwSt a, Belege b ";
			sQuery += "where a.ID_MwSt =  b.ID_MwSt ";
			sQuery += "and b.ID_Beleg = ";
			sQuery += id;
			sQuery += ";";

			String sUpdate[] = new String[3];
			int idx = 0;

			try {
				Statement st;

				st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

				ResultSet r = st.executeQuery(sQuery);

				// If no MwSt row matches, the factor stays 1.0, so brutto equals netto and mwst is
				// 0.
				double faktor = 1.0;
				if (r.next()) {
					faktor = r.getDouble("Faktor");

					// The status read here comes from the Beleg row, not from the status field.
					// Status 34 flips the sign of all three totals.
					negativeSumme = (r.getInt("status") == 34 ? true : false);
				}

				r.close();
				st.close();

				// Brutto is rounded to cents on its own and mwst is the difference, so netto +
				// mwst always equals brutto. For example, 12.35 * 1.19 * 100 = 1469.65, plus 0.5
				// gives 1470, which is 14.70, so mwst is 2.35.
				double brutto = netto * faktor * 100;

				long centsBrutto = (long)(brutto + 0.5);

				brutto = centsBrutto;
				brutto = brutto / 100;

				double mwst = brutto - netto;

				if (negativeSumme) {
					netto *= -1;
					brutto *= -1;
					mwst *= -1;
				}

				sUpdate[idx] = "Update Belege set netto = ";
				sUpdate[idx] += netto;

				sUpdate[1] = "Update Belege set mwst = ";
				sUpdate[1] += mwst;

				sUpdate[2] = "Update Belege set brutto = ";
				sUpdate[2] += brutto;

				for (idx = 0; idx < 3; idx++) {
					sUpdate[idx] += " where ID_Beleg = ";
					sUpdate[idx] += id;
					sUpdate[idx] += ";";

					st = conn.createStatement();
					st.execute(sUpdate[idx]);
					st.close();
				}
			}
			catch (SQLException e) {
				logger.severe(sQuery);
				logger.severe(e.toString());
				e.printStackTrace();
			}
		}

		if (hatGewerk(id)) {
			// Renumber the positions in order of ID_Gewerk and ID_Pos (via a temporary offset of 1000)
			// and rebuild the sums per Gewerk in GewerkSummen.
			// Key of the HashMap = counter starting with 1; elements: old ID_Pos, new ID_Pos = counter + 1000,
			// ID_Gewerk, netto and brutto of the position

			sQuery = new String(
					"Select bp.ID_Pos, bp.ID_Gewerk, bp.Summe as netto, ");
			// A left join leaves brutto NULL when no MwSt row exists, and getDouble then yields 0.
			// This brutto is not rounded to cents.
			sQuery += "mwst.faktor * bp.Summe as brutto from ";
			sQuery += "((BelegPositionen bp left join Belege b on bp.ID_Beleg = b.ID_Beleg) ";
			sQuery += "left join MwSt mwst on b.ID_MwSt = mwst.ID_MwSt) where bp.ID_Beleg = ";
			sQuery += id;
			sQuery += " order by ID_Gewerk, ID_Pos";

			class AltNeu {
				int alt;
				int neu;
				int id_gewerk;
				double netto;
				double brutto;

				public AltNeu(int alt, int neu, int id_gewerk, double netto, double brutto) {
					this.alt = alt;
					this.neu = neu;
					this.id_gewerk = id_gewerk;
					this.netto = netto;
					this.brutto = brutto;
				}
			}

			HashMap<Integer, AltNeu> positionen = new HashMap<Integer, AltNeu>();

			int zaehler = 0;

			try {
				Statement st;

				st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

				ResultSet r = st.executeQuery(sQuery);

				while (r.next()) {
					zaehler++;

					int alt = r.getInt("ID_Pos");
					int neu = zaehler + 1000;

					AltNeu an = new AltNeu(alt, neu, r.getInt("ID_Gewerk"),
							r.getDouble("netto"), r.getDouble("brutto"));

					positionen.put(zaehler, an);
				}

				r.close();
				st.close();
			}
			catch (SQLException e) {
				logger.severe(sQuery);
				logger.severe(e.toString());
				e.printStackTrace();
			}

			// Moves each position to its counter plus 1000. For example, positions 5, 2 and 9
			// become 1001, 1002 and 1003. The temporary range keeps the new numbers from clashing
			// with old ones still in place.
			for (AltNeu an : positionen.values()) {
				sQuery = "update BelegPositionen set ID_Pos = ";
				sQuery += an.neu;
				sQuery += " where ID_Beleg = " + id;
				sQuery += " and ID_Pos = " + (an.alt) + ";";

				try {
					Statement st;
					st = conn.createStatement();
					st.execute(sQuery);
					st.close();
				}
				catch (SQLException e) {
					logger.severe(sQuery);
					logger.severe(e.toString());
					e.printStackTrace();
				}
			}

			// This statement applies to every position of the Beleg, so each position must have
			// been raised above 1000 in the loop before it.
			sQuery = "update BelegPositionen set ID_Pos = ID_Pos - 1000";
			sQuery += " where ID_Beleg = " + id + ";";

			try {
				Statement st;
				st = conn.createStatement();
				st.execute(sQuery);
				st.close();
			}
			catch (SQLException e) {
				logger.severe(sQuery);
				logger.severe(e.toString());
				e.printStackTrace();
			}

			// The old sums are cleared first so that the inserts below cannot create a second row
			// for the same Gewerk.
			sQuery = "delete from GewerkSummen";
			sQuery += " where ID_Beleg = " + id + ";";

			try {
				Statement st;
				st = conn.createStatement();
				st.execute(sQuery);
				st.close();
			}
			catch (SQLException e) {
				logger.severe(sQuery);
				logger.severe(e.toString());
				e.printStackTrace();
			}

			int id_gewerk = -1;

			// Choosing between insert and update assumes that entries of one Gewerk arrive one
			// after another, as the query orders them. Positions with ID_Gewerk 0 are left out of
			// the sums.
			for (AltNeu an : positionen.values()) {
				if (an.id_gewerk == 0) {
					continue;
				}

				if (id_gewerk != an.id_gewerk) {
					id_gewerk = an.id_gewerk;

					sQuery = "insert into GewerkSummen (ID_Beleg, ID_Gewerk, SummeNetto, SummeBrutto) values (";
					sQuery += id + ", ";
					sQuery += an.id_gewerk;
					sQuery += ", " + an.netto;
					sQuery += ", " + an.brutto + ");";
				}
				else {
					sQuery = "update GewerkSummen set SummeNetto = SummeNetto + ";

					sQuery += an.netto;
					sQuery += ", SummeBrutto = SummeBrutto + ";
					sQuery += an.brutto;
					sQuery += " where ID_Beleg = " + id;
					sQuery += " and ID_Gewerk = " + an.id_gewerk + ";";
				}

				try {
					Statement st;
					st = conn.createStatement();
					st.execute(sQuery);
					st.close();
				}
				catch (SQLException e) {
					logger.severe(sQuery);
					logger.severe(e.toString());
					e.printStackTrace();
				}
			}
		}

		refresh();

		selektZeile(id, 0, -1);
	}

	/**
	 * Builds the status name with a German article for casus 1 to 4. Status 10 takes neuter
	 * articles, status 20 takes masculine ones, and the listed group takes feminine ones. The
	 * genitive of 10 and 20 appends "s". An unknown status or casus yields the name without an
	 * article.
	 */
	private String getStatusText(int ID_BelegStatus, int casus, boolean bestimmt) {
		String ret = "";
		String post = "";
		String statusText = getStatusText(ID_BelegStatus);

		switch (ID_BelegStatus) {
			case 10:
				switch (casus) {
					case 1:
						if (bestimmt) {
							ret = "das ";
						}
						else {
							ret = "ein ";
						}
						break;
					case 2:
						if (bestimmt) {
							ret = "des ";
						}
						else {
							ret = "eines ";
						}
						post = "s";
						break;
					case 3:
						if (bestimmt) {
							ret = "dem ";
						}
						else {
							ret = "einem ";
						}
						break;
					case 4:
						if (bestimmt) {
							ret = "das ";
						}
						else {
							ret = "ein ";
						}
						break;

					default:
						break;
				}

				break;

			case 15:
			case 30:
			case 31:
			case 32:
			case 33:
			case 34:
			case 35:
			case 40:
			case 41:
			case 42:
			case 45:
			case 60:
			case 110:
			case 120:
				switch (casus) {
					case 1:
						if (bestimmt) {
							ret = "die ";
						}
						else {
							ret = "eine ";
						}
						break;
					case 2:
						if (bestimmt) {
							ret = "der ";
						}
						else {
							ret = "einer ";
						}
						break;
					case 3:
						if (bestimmt) {
							ret = "der ";
						}
						else {
							ret = "einer ";
						}
						break;
					case 4:
						if (bestimmt) {
							ret = "die ";
						}
						else {
							ret = "eine ";
						}
						break;

					default:
						break;
				}
				break;

			case 20:
				switch (casus) {
					case 1:
						if (bestimmt) {
							ret = "der ";
						}
						else {
							ret = "ein ";
						}
						break;
					case 2:
						if (bestimmt) {
							ret = "des ";
						}
						else {
							ret = "eines ";
						}
						post = "s";
						break;
					case 3:
						if (bestimmt) {
							ret = "dem ";
						}
						else {
							ret = "einem ";
						}
						break;
					case 4:
						if (bestimmt) {
							ret = "den ";
						}
						else {
							ret = "einen ";
						}
						break;

					default:
						break;
				}
				break;

			default:
				break;
		}

		ret = ret + statusText + post;

		return ret;
	}

	/**
	 * Returns an empty string when no row matches or the query fails.
	 */
	private String getStatusText(int ID_BelegStatus) {
		String s = new String();

		String sQuery = new String("Select bezeichnung from BelegStatus where ID_BelegStatus = ");

		sQuery += ID_BelegStatus;
		sQuery += ";";

		try {
			Statement st;
			st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

			ResultSet r = st.executeQuery(sQuery);

			if (r.next()) {
				s = r.getString("bezeichnung");
			}

			r.close();
			st.close();
		}
		catch (SQLException e) {
			logger.severe(sQuery);
			logger.severe(e.toString());
			e.printStackTrace();
		}

		return s;
	}

	/**
	 * The switch uses the status field, and the parameter is used only for 41, 42 and the
	 * fallback. Steps that the Main flags disable are skipped. When no earlier step exists, the
	 * current status comes back unchanged. Unlisted statuses give 0.
	 */
	private int getOldStatus(int aktuellerBelegStatus) {
		int belegstatus = 0;

		switch (status) {
			case 15:
				if (Main.hatAngebot)
					belegstatus = 10;
				else
					return aktuellerBelegStatus;
				break;

			case 20:
				if (Main.hatAB)
					belegstatus = 15;
				else
					if (Main.hatAngebot)
						belegstatus = 10;
					else
						return aktuellerBelegStatus;
				break;

			case 30:
			case 31:
			case 32:
				if (Main.hatLS)
					belegstatus = 20;
				else
					if (Main.hatAB)
						belegstatus = 15;
					else
						if (Main.hatAngebot)
							belegstatus = 10;
						else
							return aktuellerBelegStatus;
				break;

			case 40:
				belegstatus = 30;
				break;

			case 41:
			case 42:
				belegstatus = aktuellerBelegStatus - 1;
				break;

			case 45:
				belegstatus = 42;
				break;

			case 60:
				belegstatus = 50;
				break;

			default:
				break;
		}

		return belegstatus;
	}

	/**
	 * Gives the next step in the chain and skips the steps that the Main flags disable. 40 and 41
	 * advance by one. Unlisted statuses give 0.
	 */
	private int getNewStatus(int aktuellerBelegStatus) {
		int belegstatus = 0;

		switch (status) {
			case 10:
				if (Main.hatAB)
					belegstatus = 15;
				else
					if (Main.hatLS)
						belegstatus = 20;
					else
						belegstatus = 30;
				break;

			case 15:
				if (Main.hatLS)
					belegstatus = 20;
				else
					belegstatus = 30;
				break;

			case 20:
				belegstatus = 30;
				break;

			case 30:
			case 31:
			case 32:
				belegstatus = 40;
				break;


			case 40:
			case 41:
				belegstatus = aktuellerBelegStatus + 1;
				break;

			case 42:
				belegstatus = 45;
				break;

			default:
				break;
		}

		return belegstatus;
	}

	/**
	 * Today shifted by tage days, in the medium date format of the default locale.
	 */
	private String getHeute(int tage) {
		GregorianCalendar cal = new GregorianCalendar();

		cal.add(GregorianCalendar.DATE, tage);

		DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);

		String ret = df.format(cal.getTime());

		return ret;
	}

	@Override
	public void neuerDatensatz() {
		String s;

		s = Main.getHeute();

		dat.set(s);

		// Small businesses always get the 0 % rate, whatever the default is.
		if (Main.istKleinunternehmer) {
			mwstID.getEingabe().setComboText(" 0 %");
		}
		else {
			mwstID.getEingabe().setComboText(Main.vorbelegung_mwst);
		}

		zkID.getEingabe().setComboText(Main.vorbelegung_zk);

		// Assumes Main.getHeute puts a four-digit year at index 6 to 9, as in dd.MM.yyyy.
		rechnungsnummer.set(getRechnungsnummer(s.substring(6, 10)));

		rechnungsnummer.getEingabe().setEnabled(false);

	}

	/**
	 * Takes the next number of the yearly sequence and stores it immediately. Each call uses up
	 * one number, even if the record is never saved.
	 */
	private String getRechnungsnummer(String year) {
		String s = new String("select nummer from Nummernkreis where jahr = '");

		s += year + "';";

		int nummer = 0;

		try {
			Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);

			ResultSet rs = null;

			rs = st.executeQuery(s);

			if (rs.next()) {
				nummer = rs.getInt("nummer");
			}

			rs.close();

			nummer++;

			// A count of 1 means no row existed for the year, so a row is created instead of
			// updated.
			if (nummer == 1) {
				s = "insert into Nummernkreis values ('";
				s += year;
				s += "', " + nummer + ");";
			}
			else {
				s = "update Nummernkreis set nummer = ";
				s += nummer;
				s += " where jahr = '";
				s += year + "';";
			}

			st.execute(s);
			st.close();
		}
		catch (SQLException e) {
			e.printStackTrace();
		}

		// Pads the number to four digits. For example, 7 gives "year-0007" and 42 gives
		// "year-0042". From 10000 upward it simply grows wider. If the first query fails, the
		// result ends in 0000.
		String rString = year + "-";

		if (nummer >= 1000) {
			rString += nummer;
		}
		else
			if (nummer >= 100) {
				rString += ("0" + nummer);
			}
			else
				if (nummer >= 10) {
					rString += ("00" + nummer);
				}
				else {
					rString += ("000" + nummer);
				}

		return rString;
	}

	/**
	 * Returns max + 1. An empty table gives a NULL max, which getInt reads as 0, so the result is
	 * 1. On an error before the increment it returns 0.
	 */
	private int getNewMusterID(boolean bMuster) {
		String s = "select max(";

		if (bMuster) {
			s += "ID_Muster) as id from Muster;";
		}
		else {
			s += "ID_AboRechnung) as id from AboRechnung";
		}

		int nummer = 0;

		try {
			Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);

			ResultSet rs = null;

			rs = st.executeQuery(s);

			if (rs.next()) {
				nummer = rs.getInt("id");
			}

			rs.close();
			st.close();

			nummer++;
		}
		catch (SQLException e) {
			e.printStackTrace();
		}

		return nummer;

	}




	@Override
	public void postInsert(int id, int subID, int thirdID) {
		int gewerk = 0;

		String sQuery = "update Belege set hatGewerk = ";

		// hatGewerk becomes 1 only for status 10 with Gewerke enabled and a yes from the user.
		// Every other case stores 0.
		if (status == 10) {
			if (Main.hatGewerke) {
				int antwort = JOptionPane.showConfirmDialog(Main.getMainFrame(), "M\u00f6chten Sie ein Angebot mit Gewerken anlegen?",
						"Achtung", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

				if (antwort == JOptionPane.YES_OPTION) {
					gewerk = 1;
				}
			}
		}

		sQuery += gewerk;
		sQuery += " where ID_Beleg = ";
		sQuery += id;

		try {
			Statement st;
			st = conn.createStatement();
			logger.info("SQL: " + sQuery);

			st.execute(sQuery);
		}
		catch (SQLException e1) {
			logger.severe("Fehler bei SQL-Anweisung: " + sQuery);
			logger.severe(e1.getMessage());
		}

		addButtonAction(id);

	}

	@Override
	public void postUpdate(int id, int subID, int thirdID) {

	}


	@Override
	public JPanel createTable() {
		return null;
	}

	/**
	 * Note the parameter order (status, idKunde), which is the reverse of getFromDBanrede. Returns
	 * an empty string when no template matches.
	 */
	private String getFromDBgruss(int status, int idKunde) {
		String s;

		s = new String();

		try {
			Statement st;
			st = conn.createStatement(
									  ResultSet.TYPE_SCROLL_INSENSITIVE,
									  ResultSet.CONCUR_READ_ONLY);

			ResultSet rs = null;

			rs = st.executeQuery(
					"select gruss from Textvorlagen where ID_Textvorlage = " + status + " AND ID_Kunde = "
					+ idKunde);

			if (rs.next()) {
				s = rs.getString("gruss");
			}

			if (Main.bWindows) {
				s = Main.replaceCRLF(s);
			}

			rs.close();

			st.close();
		}
		catch (SQLException e) {
			e.printStackTrace();
		}

		return s;

	}

	/**
	 * Note the parameter order (idKunde, idStatus), which is the reverse of getFromDBgruss.
	 */
	private String getFromDBanrede(int idKunde, int idStatus) {
		String s;

		s = new String();

		try {
			Statement st;
			st = conn.createStatement(
									  ResultSet.TYPE_SCROLL_INSENSITIVE,
									  ResultSet.CONCUR_READ_ONLY);

			ResultSet rs = null;

			rs = st.executeQuery("select anrede from Textvorlagen where ID_Textvorlage = "
					+ idStatus + " AND ID_Kunde = "
					+ idKunde);

			if (rs.next()) {
				s = rs.getString("anrede");
			}

			if (Main.bWindows) {
				s = Main.replaceCRLF(s);
			}

			rs.close();

			st.close();
		}
		catch (SQLException e) {
			e.printStackTrace();
		}

		return s;
	}


	private void refreshButtons() {
		refreshButtons(dbMode);
	}


}
