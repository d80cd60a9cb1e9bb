package com.rentelin.de.faktura;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Logger;

public class Main {

	final static Logger logger = Logger.getLogger(Main.class.getName());

	/**
	 * Muster has to exist before MusterPositionen, because the positions reference it. If the
	 * first create fails, the second is not tried. Both tables need MwSt, ZK, Artikel and ME in
	 * place for their foreign keys.
	 */
	private static boolean updateMuster(Connection con) {
		boolean bRet = true;
		String sql = new String("CREATE TABLE Muster");
		sql += "  (";
		sql += "    ID_Muster   INTEGER,";
		sql += "    netto       double          not null,";
		sql += "    mwst        double          not null,";
		sql += "    brutto      double          not null,";
		sql += "    ID_MwSt     int             not null,";
		sql += "    Belegtext   varchar(4096)   not null,";
		sql += "    ID_ZK       int             not null,";
		sql += "    ID_Artikel  int,";
		sql += "    Name        varchar(255)    not null,";
		sql += "";
		sql += "    primary key(ID_Muster),";
		sql += "";
		sql += "    foreign key(ID_MwSt) references MwSt(ID_MwSt),";
		sql += "    foreign key(ID_ZK) references ZK(ID_ZK),";
		sql += "    foreign key(ID_Artikel) references Artikel(ID_Artikel)";
		sql += "  )";
		sql += " ENGINE = InnoDB;";

		try {
			Statement st = con.createStatement();
			st.execute(sql);
			st.close();
		} catch (SQLException e) {
			logger.severe(sql);
			e.printStackTrace();
			logger.info("SQL-Fehler bei SQL-Befehl: "+sql);
			return false;
		}

		sql = new String("CREATE TABLE MusterPositionen");
		sql += "  (";
		sql += "    ID_Beleg     INTEGER,";
		sql += "    ID_Pos       int,";
		sql += "    Text1        varchar(255),";
		sql += "    Text2        varchar(255),";
		sql += "    Anzahl       double         not null,";
		sql += "    Preis        double         not null,";
		sql += "    Summe        double         not null,";
		sql += "    Lieferdatum  date,";
		sql += "    ID_ME        int,";
		sql += "";
		sql += "    primary key(ID_Beleg,ID_Pos),";
		sql += "";
		sql += "    foreign key(ID_Beleg) references Muster(ID_Muster),";
		sql += "    foreign key(ID_ME) references ME(ID_ME)";
		sql += "  )";
		sql += " ENGINE = InnoDB;";

		try {
			Statement st = con.createStatement();
			st.execute(sql);
			st.close();
		} catch (SQLException e) {
			logger.severe(sql);
			e.printStackTrace();
			logger.info("SQL-Fehler bei SQL-Befehl: "+sql);
			return false;
		}

		return bRet;
	}

	/**
	 * The columns are added one at a time and the loop stops at the first error, which leaves the
	 * earlier columns in place. A second run fails at the first column that already exists.
	 */
	private static boolean updateDB_Belege(Connection con) {
		boolean bRet = true;
		String sql[] = new String[5];
		String s = "alter table Belege ";
		sql[0] = s + "add AbwLFirma varchar(255);";
		sql[1] = s + "add AbwLZusatz varchar(255);";
		sql[2] = s + "add AbwLStrasse varchar(255);";
		sql[3] = s + "add AbwLPlz varchar(5);";
		sql[4] = s + "add AbwLOrt varchar(255);";

		for( int i=0; i<sql.length; i++ ) {
			try {
				Statement st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
				st.execute(sql[i]);
				st.close();
			} 
			catch( SQLException e ) {
				e.printStackTrace();
				logger.fine("Fehler in DB: konnte Tabelle version nicht updaten!");
				return false;
			}
		}

		return bRet;

	}

	/**
	 * Returns false only on an SQLException. An empty Firmenstamm still passes, and the first name
	 * found is only printed.
	 */
	private static boolean checkFirmenstamm(Connection con) {
		boolean bRet = true;
		if( con != null ) {
			ResultSet rs = null;
			try {
				Statement st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
				rs = st.executeQuery("select FA_Name FROM Firmenstamm;");
				if( rs.next() ) {
					String s = rs.getString("FA_Name");
					System.out.println("Version 30, DBCkeck: " + s);
				}
				rs.close();
				st.close();
			} 
			catch( SQLException e ) {
				e.printStackTrace();
				logger.fine("Fehler in DB: Tabelle version ist nicht vorhanden!");
				bRet = false;
			}
		}
		return bRet;
	}

	/**
	 * Returns false only on an SQLException. An empty Tools table still passes.
	 */
	private static boolean checkTools(Connection con) {
		boolean bRet = true;
		if( con != null ) {
			ResultSet rs = null;
			try {
				Statement st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
				rs = st.executeQuery("select Beschreibung FROM Tools;");
				if( rs.next() ) {
					String s = rs.getString("Beschreibung");
					System.out.println("Version 32, DBCkeck: " + s);
				}
				rs.close();
				st.close();
			} 
			catch( SQLException e ) {
				e.printStackTrace();
				logger.fine("Fehler in DB: Tabelle Tools ist nicht vorhanden!");
				bRet = false;
			}
		}
		return bRet;
	}

	/*
	 * Ist das Feld ID_BelegPos vorhanden
	 */
	private static boolean checkAbschlag(Connection con) {
		boolean bRet = true;
		if( con != null ) {
			ResultSet rs = null;
			try {
				Statement st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
				// The query fails when the column is missing; reading the value only touches it.
				// An empty table still counts as present.
				rs = st.executeQuery("select ID_BelegPos FROM Abschlag;");
				if( rs.next() ) {
					rs.getInt("ID_BelegPos");
				}
				rs.close();
				st.close();
			} 
			catch( SQLException e ) {
				e.printStackTrace();
				logger.fine("Fehler in DB: Feld ID_BelegPos Tabelle Abschlag ist nicht vorhanden!");
				bRet = false;
			}
		}
		return bRet;
	}

	/*
	 * Ist das Feld LK vorhanden
	 */
	private static boolean checkLK(Connection con) {
		// This check works the other way round from the others: it is true when the LK table is
		// missing or empty, and false as soon as the table holds a row.
		boolean bRet = true;
		if( con != null ) {
			ResultSet rs = null;
			try {
				Statement st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
				rs = st.executeQuery("select LK FROM LK;");
				if( rs.next() ) {
					bRet = false;
					rs.getString("LK");
				}
				rs.close();
				st.close();
			} 
			catch( SQLException e ) {
				bRet = true;
			}
		}

		return bRet;
	}

	/*
	 * Sind die Texte vorhanden
	 */
	private static void checkTexte(Connection con) {
		// Each block is skipped when its marker row exists, so the method can run on every start.
		// Any SQLException ends all remaining steps and is logged as missing Textvorlagen.
		if( con != null ) {
			ResultSet rs = null;
			try {
				Statement st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
				rs = st.executeQuery("select gruss FROM Textvorlagen where ID_Textvorlage = 20;");
				if( rs.next() == false ) {
					String s = "insert into Textvorlagen (ID_Textvorlage, anrede, gruss, ID_Kunde)";
					s += " values(20, '', '', 0);";

					Statement statement = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
					statement.execute(s);
					statement.close();
				}
				rs.close();
				rs = st.executeQuery("select gruss FROM Textvorlagen where ID_Textvorlage = 40;");
				// Only 40 is checked, as the marker for the whole set 40, 41, 42 and 45.
				if( rs.next() == false ) {
					String s = "insert into Textvorlagen (ID_Textvorlage, anrede, gruss, ID_Kunde) values (";
					String sql[] = new String[4];
					sql[0] = s +"40, 'für unsere Rechnung konnten wir bis heute keinen Zahlungseingang feststellen.'," +
					"'Wir bitten um den Ausgleich der offenen Rechnung, da ansonsten zusätzliche  Kosten in Form von" +
					"\nMahngebühren anfallen.\n', 0);";
					sql[1] = s +"41, 'auf unsere letzte Mahnung können wir noch immer keinen Zahlungseingang feststellen.\n" +
					"Wir bitten um Ausgleich bis zum <TERMIN>.\n'," +
					"'Lieferungen für laufende Bestellungen werden bis zum Zahlungseingang ausgesetzt.\n', 0);";
					sql[2] = s +"42, 'auf unsere letzten 2 Mahnungen konnten wir  keinen Zahlungseingang feststellen.\n" +
					"Wir bitten um Ausgleich bis zum <TERMIN>.\n'," +
					"'Bei Fristversäumnis müssen wir die Forderungen an unseren Rechtsanwalt übergeben.\n" +
					"Dadurch entstehen für Sie zusätzliche Kosten.\n', 0);";
					sql[3] = s +"45, 'leider könnten wir auch auf unser 3. Mahnung keinen Zahlungseingang feststellen.\n'," +
					"'Zu Ihrer Information teilen wir Ihnen mit, dass wir nunmehr diesen Sachverhalt unserem\n" +
					"Rechtsanwalt übergeben haben. Die daraus entstehenden Kosten gehen zu Ihren Lasten.\n', 0);";

					for( int i=0; i<4; i++ ) {
						Statement statement = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
						statement.execute(sql[i]);
						statement.close();
					}
				}
				rs.close();
				rs = st.executeQuery("select gruss FROM Textvorlagen where ID_Textvorlage = 110;");
				// 110 is the marker for both 110 and 120.
				if( rs.next() == false ) {
					String s = "insert into Textvorlagen (ID_Textvorlage, anrede, gruss, ID_Kunde) values (";
					String sql[] = new String[2];
					sql[0] = s +"110, 'wir bitten Sie um ein Angebot für nachfolgende Artikel:\n'," +
					"'\n', 0);";
					sql[1] = s +"120, 'hiermit bestellen wir wie mit Ihnen vereinbart:\n'," +
					"'Wir bitten um die Zusendung einer Auftragsbestätigung.\n', 0);";

					for( int i=0; i<2; i++ ) {
						Statement statement = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
						statement.execute(sql[i]);
						statement.close();
					}
				}
				rs.close();

				// Runs after the defaults with ID_Kunde 0 are inserted, so customers without
				// templates receive those defaults too.
				checkTextvorlagen(con);

				// The insert gives no column list, so it depends on Gewerk having exactly an id
				// column and a text column, in that order.
				rs = st.executeQuery("select * FROM Gewerk where ID_Gewerk = 9999;");
				if( rs.next() == false ) {
					String s = "insert into Gewerk";
					s += " values(9999, 'sonstiges');";

					Statement statement = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
					statement.execute(s);
					statement.close();
				}
				rs.close();
				// Das Anlege Datum bei Kunden wird hier nachgetragen
				rs = st.executeQuery("select ID_Kunde from Kunden where angelegt is null;");
				if( rs.next() ) {
					// Only rows that are still null receive now(); rows that already have a date
					// keep it.
					String s = "update Kunden set angelegt = now() where angelegt is null;";
					Statement statement = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
					statement.execute(s);
					statement.close();
				}
				st.close();
			} 
			catch( SQLException e ) {
				e.printStackTrace();
				logger.fine("Fehler in DB: Tabelle Textvorlagen ist nicht vorhanden!");
			}
		}
		return;
	}

	/**
	 * The left join finds customers that have no template row at all; a customer with even one row
	 * is left alone. A failure inside copyTextvorlagen is caught there, so the loop goes on with
	 * the next customer.
	 */
	private static void checkTextvorlagen(Connection con) {
		ResultSet r = null;
		String sQuery = "SELECT k.ID_Kunde as k, t.ID_Textvorlage FROM Kunden k left join Textvorlagen t on k.ID_Kunde = t.ID_Kunde";
		sQuery += " where t.ID_Textvorlage is NULL;";
		try {
			Statement st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			r = st.executeQuery(sQuery);
			while( r.next() ) {
				copyTextvorlagen(con, r.getInt("k"));
			}
			r.close();
			st.close();
		} 
		catch( SQLException e1 ) {
			logger.severe("Fehler bei SQL-Anweisung: "+sQuery);
			logger.severe(e1.getMessage());
		}
		return;
	}

	/**
	 * Copies every template with ID_Kunde 0 to customer id and keeps ID_Textvorlage. The prepared
	 * statement passes the texts as parameters, so quotes and newlines in them need no escaping.
	 * The first failed insert ends the copy for this customer, and rows already inserted stay.
	 */
	private static void copyTextvorlagen(Connection con, int id) {
		ResultSet r;
		String sQuery = "select * from Textvorlagen where ID_Kunde = 0;";

		try {
			Statement st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			r = st.executeQuery(sQuery);
			while( r.next() ) {
				String sInsert = "insert into Textvorlagen (ID_Textvorlage, anrede, gruss, ID_Kunde)";
				sInsert += " values (?, ?, ?, ?);";

				PreparedStatement st2 = con.prepareStatement(sInsert);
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
		catch( SQLException e1 ) {
			logger.severe("Fehler bei SQL-Anweisung: "+sQuery);
			logger.severe(e1.getMessage());
		}

		return;
	}

	/**
	 * checkDB() - ueberprueft, welche Version der DB vorliegt.
	 * Wird ueber die neueste Version in der Tabelle "version" ermittelt
	 * 
	 * Es wird getestet:
	 * ob Erweiterungen in der DB eingepflegt werden muessen.
	 */
	private static void checkDB() {
		Connection con = getConnection();
		String s = new String();
		if( con != null ) {
			try {
				// ermittle die neueste Version in version
				Statement st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
				ResultSet rs = null;
				rs = st.executeQuery("select * FROM version order by datum DESC;");
				if( rs.next() ) {
					s = rs.getString("version");
				}
				rs.close();
				st.close();
			} 
			catch( SQLException e ) {
				// table version ist nicht vorhanden
				e.printStackTrace();
				logger.fine("Fehler in DB: Tabelle version ist nicht vorhanden!");
				return;
			}
		}

		// s stays empty when the version table has no rows, so no migration runs. A version string
		// of a single character is skipped as well.
		if( s.length() > 1 ) {
			int i = s.indexOf(".");
			// Only the digits after the first dot count, so "1.27" gives 27, and they must form a
			// plain integer or parseInt throws. Anything below 25 becomes 0. The switch falls
			// through: 0 runs every step from updateAbsender on, 25 starts at updateNummernkreis
			// and 26 at updateTools, and all three end by recording version 28. Version 28 and
			// above, and any other number, match no case and change nothing.
			if( i > -1 ) {
				// nur die Nachkommastelle interessiert
				int vers = Integer.parseInt(s.substring(i+1));
				// Wenn Version niedriger 25, dann Sprung auf Version 0
				if( vers < 25 )
					vers = 0;
				// aufwerts kompatibel
				switch( vers ) {
				// Datenbank ist nicht editiert, dann updateAbsender
				case 0: updateAbsender(con);
				// Wenn Version 25, dann updateNummernkreis ausführen
				// im Anschluss weiter ohne break
				case 25: updateNummernkreis(con);
				// Wenn Version 26, dann updateTools ausführen
				case 26: updateTools(con); updateVersionsTabelle(con); updateVersion(con, 28);
				// Without this break, version 26 would fall into case 27 and add the versions_id
				// column and the version row a second time.
				break;
				// Version 27 only gets the versions_id column and the entry for 28; Tools is not
				// created on this path.
				case 27: updateVersionsTabelle(con); updateVersion(con, 28);

				}
			}
		}

		if( con != null ) {
			try {
				con.close();
			} 
			catch( SQLException e ) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Like updateDB_Belege, this stops at the first failing alter and keeps the columns added
	 * before it.
	 */
	@SuppressWarnings("unused")
	private static void updateFirmenstamm(Connection con) {
		String sql[] = new String[4];
		String s = "alter table Firmenstamm ";
		sql[0] = s + "add FA_Name varchar(255);";
		sql[1] = s + "add FA_Strasse varchar(255);";
		sql[2] = s + "add FA_PLZ varchar(5);";
		sql[3] = s + "add FA_Ort varchar(255);";

		for( int i=0; i<sql.length; i++ ) {
			try {
				Statement st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
				st.execute(sql[i]);
				st.close();
			} 
			catch( SQLException e ) {
				e.printStackTrace();
				logger.fine("Fehler in DB: konnte Tabelle version nicht updaten!");
				return;
			}
		}

	}

	/**
	 * updateBuchungsjahr() - Um das Jahr archivieren zu koennen
	 * 
	 */
	@SuppressWarnings("unused")
	private static void updateBuchungsjahr(Connection con) {
		String s = new String("alter table Buchungsjahre ");
		s += "add archiv varchar(255);";

		try {
			Statement st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			st.execute(s);
			st.close();
		} 
		catch( SQLException e ) {
			e.printStackTrace();
			logger.fine("Fehler in DB: konnte Tabelle version nicht updaten!");
			return;
		}
	}

	/**
	 * updateVersion() - Um die Version in der DB zu setzen
	 * 
	 */
	private static void updateVersion(Connection con, int vers) {
		// The row holds '1.<vers>', the current time and vers, so 28 gives ('1.28', now(), 28),
		// which checkDB reads back as 28. Three values without a column list need the versions_id
		// column, so updateVersionsTabelle has to run first.
		String s = new String("insert into version values (");
		s += "'1." + vers;
		s += "', now(), " + vers + ");";

		try {
			Statement st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			st.execute(s);
			st.close();
		} 
		catch( SQLException e ) {
			e.printStackTrace();
			logger.fine("Fehler in DB: konnte Tabelle version nicht updaten!");
			return;
		}
	}

	/**
	 * updateUst() - Um die Ust-Tabelle wieder herzustellen
	 * 
	 */
	@SuppressWarnings("unused")
	private static void updateUst(Connection con) {
		// Dropping first discards every row of USt. The create then builds the table empty, keyed
		// by Buchungsjahr and Zeitraum, with Zeitraum up to 5 characters.
		String s = new String("drop table USt;");

		try {
			Statement st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			st.execute(s);

			s = "CREATE TABLE USt";
			s += "  (";
			s += "    ID_Buchungsjahr  int            not null,";
			s += "    Zeitraum         varchar(5)     not null,";
			s += "    Text1            varchar(255),";
			s += "    Text2            varchar(255),";
			s += "    Text3            varchar(255),";
			s += "    Netto1           double,";
			s += "    Netto2           double,";
			s += "    Netto3           double,";
			s += "    MwSt1            double,";
			s += "    MwSt2            double,";
			s += "    MwSt3            double,";
			s += "    Summe            double,";
			s += "    Vorsteuer        double,";
			s += "    Vorauszahlung    double,";
			s += "    Datum            date,";
			s += "    Zahlung          double,";
			s += "";
			s += "    primary key(ID_Buchungsjahr,Zeitraum),";
			s += "";
			s += "    foreign key(ID_Buchungsjahr) references Buchungsjahre(ID_Buchungsjahr)";
			s += "  )";
			s += " ENGINE = InnoDB;";

			st.execute(s);

			st.close();
		} 
		catch( SQLException e ) {
			e.printStackTrace();
			logger.fine("Fehler in DB: konnte Tabelle version nicht updaten!");
			return;
		}
	}

	/**
	 * Neue Tabelle Tools
	 * @param con
	 */
	private static void updateTools(Connection con) {
		// Fails if Tools already exists. The error is only logged, and checkDB goes on with the
		// next step.
		String sql = new String("CREATE TABLE Tools (");
		sql += "    Beschreibung  varchar(255)    not null,";
		sql += "    Programm      varchar(4096)   not null,";
		sql += "    primary key(Beschreibung)";
		sql += " ) ENGINE = InnoDB;";

		try {
			Statement st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			st.execute(sql);
			st.close();
		} 
		catch( SQLException e ) {
			e.printStackTrace();
			logger.fine("Fehler in DB: konnte updateTools nicht durchführen!");
			return;
		}

	}

	/**
	 * Feld Versionsid in Version uebernehmen und somit Version bestimmen
	 * @param con
	 */
	private static void updateVersionsTabelle(Connection con) {
		// Rows that existed before the column was added get versions_id 0. A second run fails at
		// the alter and skips the update.
		String sql = new String("Alter TABLE version add versions_id int;");

		try {
			Statement st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			st.execute(sql);
			st.execute("update version set versions_id = 0 where versions_id is null;");
			st.close();
		} 
		catch( SQLException e ) {
			e.printStackTrace();
			logger.fine("Fehler in DB: konnte updateTools nicht durchführen!");
			return;
		}
	}

}
