package com.rentelin.de.faktura;

import com.rentelin.de.db.JDBFeld;
import com.rentelin.de.db.JDBFenster;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.logging.Logger;

import javax.swing.JPanel;

public class JEA extends JDBFenster {
	private static final Logger logger = Logger.getLogger(JEA.class.getName());
	private static final long serialVersionUID = 215831658965994678L;
	private int id_buchungsjahr;
	private String bj;

	JEA(String s, int id_bu, String bj) {
		super(s, "EA", -1, false);

		// Both changes must come before createTable, which builds the table with these sizes.
		OFFSET_X += 100;
		TABLE_HEIGHT -= 200;

		id_buchungsjahr = id_bu;
		this.bj = bj;

		JPanel res = createTable ();
		if (res != null) add(res);
	}

	@Override
	public JPanel createTable() {
		Connection conn = getConnection();
		if (conn == null)
			return null;

		// Vor Anlegen der Daten, Alten Datensatz löschen
		String sQuery = new String("delete from EA where ID_Buchungsjahr = ");
		sQuery += id_buchungsjahr;
		sQuery += ";";
		runSQL(conn, sQuery);
		sQuery = new String("delete from EA_Summe where ID_Buchungsjahr = ");
		sQuery += id_buchungsjahr;
		sQuery += ";";
		runSQL(conn, sQuery);

		create_EA(conn);

		list = new ArrayList <JDBFeld>(10);
		list.add(new JDBFeld("ID_Buchungsjahr" , "B-Jahr"   , 1   , 70, "Buchungsjahre", "ID_Buchungsjahr", "Buchungsjahr", "Wählen Sie hier das Buchungsjahr aus."));
		list.add(new JDBFeld("ID_Buchungsart"  , "Art"      , 1   , 80, "Wählen Sie hier die Buchungsart aus."));
		list.add(new JDBFeld("ID_Konto"  , "Konto"      , 1   , 170, "Konten", "ID_Konto", "bezeichnung", "", "Wählen Sie das Konto aus."));
		list.add(new JDBFeld("brutto"          , "Brutto"   , 1   , 120, "Brutto-Betrag"));
		list.add(new JDBFeld("netto"           , "Netto"    , 1   , 120, "Netto-Betrag"));
		list.add(new JDBFeld("mwst"            , "MwSt"     , 1   , 100, "Mehrertsteuer-Betrag"));

		filter = new String(" where ID_Konto = 3");         // Filter auf Konto 3

		JPanel pan = super.createTable(list, conn, this);

		selektZeile(bj);        // Zeile des Buchungsjahres auswählen

		return pan;
	}

	/**
	 * Writes one EA row per account with the summed bookings of the year. Booking type 1 counts as
	 * expense and 2 as income; any other type is written to EA but is left out of the totals.
	 */
	private void create_EA(Connection conn) { 
		try (Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY)) {
			ResultSet rs = null;

			// The year and account ids are ints, so the SQL strings below only ever contain
			// numbers.
			String  sQuery = "select ID_Konto, ID_Buchungsart from Konten";
			rs = st.executeQuery(sQuery);
			DataEA ausgaben  = new DataEA();
			DataEA einnahmen = new DataEA();

			while (rs.next()) {
				int konto = rs.getInt("ID_Konto");
				int ba    = rs.getInt("ID_Buchungsart");

				String sSelect = "select sum(brutto) as b, sum(netto) as n, sum(mwst) as m from Buchungen"
					+ " where ID_Buchungsjahr = ";
				sSelect += id_buchungsjahr;
				sSelect += " AND ID_Konto = ";
				sSelect += konto;

				Statement statement = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_READ_ONLY);
				ResultSet salden = statement.executeQuery(sSelect);

				String sUpdate = "insert into EA values (";
				sUpdate += id_buchungsjahr;
				sUpdate += ", ";
				sUpdate += ba;
				sUpdate += ", ";
				sUpdate += konto;
				sUpdate += ", ";

				// If no bookings match, sum() yields SQL NULL, which getDouble reads as 0.0.
				if (salden.next()) {
					sUpdate += convert2(salden.getDouble("b")); sUpdate += ", ";
					sUpdate += convert2(salden.getDouble("n")); sUpdate += ", ";
					sUpdate += convert2(salden.getDouble("m")); sUpdate += ")";

					if (ba == 1) ausgaben.add(salden.getDouble("b"), salden.getDouble("n"), salden.getDouble("m"));
					if (ba == 2) einnahmen.add(salden.getDouble("b"), salden.getDouble("n"), salden.getDouble("m"));
				}
				else {
					sUpdate += "0.0, ";
					sUpdate += "0.0, ";
					sUpdate += "0.0)";
				}

				salden.close();
				statement.close();
				runSQL(conn, sUpdate);
			}
			rs.close();

			// Summen eintragen
			sQuery = "insert into EA_Summe values (";
			sQuery += id_buchungsjahr;                  sQuery += ", ";
			sQuery += convert2(einnahmen.getBrutto());  sQuery += ", ";
			sQuery += convert2(einnahmen.getNetto());   sQuery += ", ";
			sQuery += convert2(einnahmen.getMwst());    sQuery += ", ";
			sQuery += convert2(ausgaben.getBrutto());   sQuery += ", ";
			sQuery += convert2(ausgaben.getNetto());    sQuery += ", ";
			sQuery += convert2(ausgaben.getMwst());     sQuery += ", ";

			double summe_afa    = getAfa(conn, id_buchungsjahr);
			sQuery += convert2(summe_afa);     sQuery += ", ";
			sQuery += convert2(summe_afa);     sQuery += ", ";

			sQuery += "0.0, ";
			double summe_afaMwSt = getAfaMwSt(conn, id_buchungsjahr);
			sQuery += convert2(summe_afaMwSt);                 sQuery += ", ";

			// Both the brutto and the netto result subtract the netto AfA total. Example: income
			// 1000, expense 400, AfA 100 gives 500.
			sQuery += convert2(einnahmen.getBrutto() - ausgaben.getBrutto() - summe_afa); 		sQuery += ", ";
			sQuery += convert2(einnahmen.getNetto()  - ausgaben.getNetto()  - summe_afa);		sQuery += ", ";
			sQuery += convert2(einnahmen.getMwst()   - ausgaben.getMwst()   - summe_afaMwSt);	sQuery += ");";
			runSQL(conn, sQuery);

		} catch (SQLException e) {
			e.printStackTrace();
		}		
	}

	/**
	 * Returns 0.0 when the query fails or there are no AnBu rows for the year.
	 */
	private double getAfaMwSt(Connection conn, int id_buchungsjahr) {
		double summe = 0.0;
		try (Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY)) {
			String sQuery = "select sum(mwst) as summe from AnBu where ID_Buchungsjahr = ";
			sQuery += id_buchungsjahr;
			ResultSet rs = st.executeQuery(sQuery);

			while (rs.next()) {
				summe = rs.getDouble("summe");
			}
			rs.close();
			return summe;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return summe;
	}

	/**
	 * Returns the netto AfA of the year; 0.0 when the query fails or there are no rows.
	 */
	private double getAfa(Connection conn, int id_buchungsjahr) {
		double summe = 0.0;
		try (Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY)) {
			String sQuery = "select sum(netto_afa) as summe from Abschr"
				+ " where ID_Buchungsjahr = ";
			sQuery += id_buchungsjahr;

			ResultSet rs = st.executeQuery(sQuery);

			while (rs.next()) {
				summe = rs.getDouble("summe");
			}
			rs.close();

			return summe;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return summe;
	}

	/**
	 * Rounds to two decimals by adding half a cent and truncating. Example: 1.236 becomes 1.241,
	 * then 124.1, then 124, so 1.24. A negative value is rounded down as well: -4100.0 stays -4100.0.
	 */
	private double convert2(double value) {	
		value += 0.005;
		int h = (int) Math.floor(value * 100);
		return ((double) h / 100);
	}

	/**
	 * Returns false and logs the statement if it fails; the exception is not passed on.
	 */
	private boolean runSQL(Connection conn, String sQuery) {
		try (Statement st = conn.createStatement()) {
			logger.info("SQL: "+sQuery);
			st.execute(sQuery);
		} catch (SQLException e1) {
			logger.severe("Fehler bei SQL-Anweisung: " + sQuery);
			logger.severe(e1.getMessage());
			return false;
		}
		return true;
	}

	@Override
	public void neuerDatensatz() {
		logger.info( "-----> neuer DS");
	}

	@Override
	public void addButtonAction(int id) {
		// Das ist nötig als Override, wird in der Einnahmen/Ausgaberechnung aber nicht implementiert
	}

	@Override
	public void drucken(int id) {
		// Das ist nötig als Override, wird in der Einnahmen/Ausgaberechnung aber nicht implementiert
	}

	@Override
	public void postInsert(int id, int subID, int thirdID) {
		// Das ist nötig als Override, wird in der Einnahmen/Ausgaberechnung aber nicht implementiert	
	}

	@Override
	public void postUpdate(int id, int subID, int thirdID) {
		// Das ist nötig als Override, wird in der Einnahmen/Ausgaberechnung aber nicht implementiert	
	}

	@Override
	public boolean preDelete(int id) {
		// Das ist nötig als Override, wird in der Einnahmen/Ausgaberechnung aber nicht implementiert
		return true;
	}

	@Override
	public void editieren(int id) {
		// Das ist nötig als Override, wird in der Einnahmen/Ausgaberechnung aber nicht implementiert
	}

	@Override
	public void cancel() {
		// Das ist nötig als Override, wird in der Einnahmen/Ausgaberechnung aber nicht implementiert
	}

	@Override
	public void showAP(int id) {
		// Das ist nötig als Override, wird in der Einnahmen/Ausgaberechnung aber nicht implementiert
	}

	@Override
	public boolean preInsert() {
		// Das ist nötig als Override, wird in der Einnahmen/Ausgaberechnung aber nicht implementiert
		return true;
	}
}
