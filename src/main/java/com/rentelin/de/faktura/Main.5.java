package com.rentelin.de.faktura;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Logger;

public class Main {
	static final Logger logger = Logger.getLogger( Main.class.getName() );
	public static Datenbank datenbank;
	
	
	private static void checkDBneu(){
		Connection con;
		Statement st;
		ResultSet rs;
		int vers = 0;
		con = getConnection();
		if( con != null ){
			// The currency is read before the version check, so it is taken from the database even
			// when no upgrade runs.
			Waehrung = getWaehrung( con );
			try {
				st = con.createStatement( ResultSet.TYPE_SCROLL_INSENSITIVE,  ResultSet.CONCUR_READ_ONLY);
				rs = null;
				rs = st.executeQuery("select max(versions_id) as ver FROM version;");
				if(rs.next()){
					vers = rs.getInt("ver");
				}
				rs.close();
				st.close();
			} catch (SQLException e1) {
				e1.printStackTrace();
				logger.fine("Fehler in DB: Tabelle version ist nicht vorhanden!");
				// If the version table cannot be read, checkDB() runs and the upgrade then starts
				// at case 28.
				checkDB();
				vers = 28;
			}
			// Each case falls through so that all later updates run as well
			switch(vers){
				case 0:
					updateVersion( con, 28 );
				case 28:
					updateUst( con );
					updateVersion( con, 29 );
				case 29:
					updateFirmenstamm( con );
					updateBuchungsjahr( con );
					updateVersion( con, 30 );
				case 30:
					if( !checkFirmenstamm( con ) ){
						updateFirmenstamm( con );
					}
					// From here on, a step that returns false only skips its own version record;
					// the following steps still run. Because the start point is the highest
					// recorded version, a later success can move past the failed step.
					if( updateDB_Belege( con ) ){
						updateVersion( con, 31 );
					}
				case 31:
					if( updateProjekt( con ) ){
						updateVersion( con, 32 );
					}
				case 32:
					if( updateProjekt2( con ) ){
						updateVersion( con, 33 );
					}
				case 33:
					if( updateProjekt3( con ) ){
						updateVersion( con, 34 );
					}
				case 34:
					if( updateMuster( con ) ){
						updateVersion( con, 35 );
					}
				case 35:
					if( updateBelegeMuster( con ) ){
						updateVersion( con, 36 );
					}
				case 36:
					if( modifyWerbungkosten( con ) ){
						updateVersion( con, 37 );
					}
				case 37:
					if( updateAngebote( con ) ){
						updateVersion( con, 38 );
					}
				case 38:
					if( updateGewerk( con ) ){
						updateVersion( con, 39 );
					}
				case 39:
					if( updateKunde( con ) ){
						updateVersion( con, 40 );
					}
				case 40:
					if( updateTeilzahlungen( con ) ){
						updateVersion( con, 41 );
					}
				case 41:
					if( correktTeilzahlungen( con ) ){
						updateVersion( con, 42 );
					}
				case 42:
					if( updateBelStatus( con ) ){
						updateVersion( con, 43 );
					}
				case 43:
					if( updateTexte( con ) ){
						updateVersion( con, 44 );
					}
				case 44:
					if( updateBestellung( con ) ){
						updateVersion( con, 45 );
					}
				case 45:
					if( updateAbschlag( con ) ){
						updateVersion( con, 46 );
					}
				case 46:
					if( updateBelegStatus2( con ) ){
						updateVersion( con, 47 );
					}
				case 47:
					if( updateBelegStatus3( con ) ){
						updateVersion( con, 48 );
					}
				case 48:
					if( updateKaufteile( con ) ){
						updateVersion( con, 49 );
					}
				case 49:
					if( updateBelegStatus4( con ) ){
						updateVersion( con, 50 );
					}
				case 50:
					if( updateBuchungen( con ) ){
						updateVersion( con, 51 );	
					}
				case 51:
					if( updateStamm( con ) ){
						updateVersion( con, 52 );	
					}
				case 52:
					if( updateAnBu( con ) ){
						updateVersion( con, 53 );	
					}
				case 53:
					if( updateGUI( con ) ){
						updateVersion( con, 54 );	
					}
				case 54:
					if( updateGUI2( con ) ){
						updateVersion( con, 55 );	
					}
				case 55:
					if( updateKorrekturRechnung( con ) ){
						updateVersion( con, 56 );	
					}
				case 56:
					if( updateKunde2( con ) ){
						updateVersion( con, 57 );	
					}
				case 57:
					if( updateKunde3( con ) ){
						updateVersion( con, 58 );	
					}
				case 58:
					if( updateGui3( con ) ){
						updateVersion( con, 59 );	
					}
				case 59:
					if( updateZeiterfassung( con ) ){
						updateVersion( con, 60 );	
					}
				case 60:
					if( updateZeiterfassung2( con ) ){
						updateVersion( con, 61 );	
					}
				case 61:
					if( updateGui4( con ) ){
						updateVersion( con, 62 );	
					}
				case 62:
					if( update63( con ) ){
						updateVersion( con, 63 );	
					}
				case 63:
					if( update64( con ) ){
						updateVersion( con, 64 );	
					}
				case 64:
					if( update65( con ) ){
						updateVersion( con, 65 );	
					}
				case 65:
					if( ! checkLK( con ) ){
						removeLK( con );
					}
					if( update66( con ) ){
						updateVersion( con, 66 );	
					}
				case 66:
					if( update67( con ) ){
						updateVersion( con, 67 );	
					}
				case 67:
					if( update68( con ) ){
						updateVersion( con, 68 );	
					}
				case 68:
					if( update69( con ) ){
						updateVersion( con, 69 );	
					}
				case 69:
					if( update70( con ) ){
						updateVersion( con, 70 );	
					}
				case 70:
					if( update71( con ) ){
						updateVersion( con, 71 );	
					}
				case 71:
					if( update72( con ) ){
						updateVersion( con, 72 );	
					}
				case 72:
					if( update73( con ) ){
						updateVersion( con, 73 );	
					}
				case 73:
					if( update74( con ) ){
						updateVersion( con, 74 );	
					}
				case 74:
					if( update75( con ) ){
						updateVersion( con, 75 );	
					}
				case 75:
					if( update76( con ) ){
						updateVersion( con, 76 );	
					}
				case 76:
					if( update77( con ) ){
						updateVersion( con, 77 );	
					}
				case 77:
					if( update78( con ) ){
						updateVersion( con, 78 );	
					}
				case 78:
				if( update79( con ) ){
					updateVersion( con, 79 );
				}
				case 79:
					// Case 79 is where an up-to-date database starts, so these checks and repairs
					// run on every call. None of them records a new version.
					if( ! checkAbschlag( con ) ){
						if( updateAbschlag( con ) ){
							updateVersion( con, 46 );
						}
					}
					if( ! checkTools( con ) ){
						updateTools( con );
					}
					checkTexte( con );
					checkME( con );
					break;
				default:
					break;
			}
			try {
				con.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	

	private static boolean updateGewerk( Connection conn ){
		String sql = new String( "CREATE TABLE Gewerk");
		sql += "  (";
		sql += "    ID_Gewerk    int,";
		sql += "    Bezeichnung  varchar(255)   not null,";
		sql += "    primary key(ID_Gewerk)";
		sql += "  )";
		sql += " ENGINE = InnoDB;";
		try {
			Statement st = conn.createStatement();
			st.execute( sql );
			st.close();
		} catch (SQLException e) {
			// Each block returns on its first error without undoing the tables already created. A
			// repeat run then stops at the first CREATE TABLE, because that table already exists.
			logger.severe( sql );
			e.printStackTrace();
			logger.info( "SQL-Fehler bei SQL-Befehl: " + sql );
			return false;
		}

		// GewerkSummen references Gewerk and Belege, so it must be created after Gewerk.
		// AbschlagPos likewise must follow Abschlag.
		sql = new String( "CREATE TABLE GewerkSummen");
		sql += "  (";
		sql += "    ID_Beleg     int,";
		sql += "    ID_Gewerk    int,";
		sql += "    SummeNetto   double,";
		sql += "    SummeBrutto  double,";
		sql += "    primary key(ID_Beleg,ID_Gewerk),";
		sql += "    foreign key(ID_Beleg) references Belege(ID_Beleg),";
		sql += "    foreign key(ID_Gewerk) references Gewerk(ID_Gewerk)";
		sql += "  )";
		sql += " ENGINE = InnoDB;";
		try {
			Statement st = conn.createStatement();
			st.execute( sql );
			st.close();
		} catch (SQLException e) {
			logger.severe( sql );
			e.printStackTrace();
			logger.info( "SQL-Fehler bei SQL-Befehl: " + sql );
			return false;
		}


		sql = new String( "CREATE TABLE Abschlag");
		sql += "  (";
		sql += "    ID_Abschlag  int,";
		sql += "    ID_Beleg     int   unique,";
		sql += "    primary key(ID_Abschlag),";
		sql += "    foreign key(ID_Beleg) references Belege(ID_Beleg)";
		sql += "  )";
		sql += " ENGINE = InnoDB;";
		try {
			Statement st = conn.createStatement();
			st.execute( sql );
			st.close();
		} catch (SQLException e) {
			logger.severe( sql );
			e.printStackTrace();
			logger.info( "SQL-Fehler bei SQL-Befehl: " + sql );
			return false;
		}
		sql = new String( "CREATE TABLE AbschlagPos");
		sql += "  (";
		sql += "    ID_Abschlag  int,";
		sql += "    ID_Beleg     int,";
		sql += "    brutto       double,";
		sql += "    netto        double,";
		sql += "    mwst         double,";
		sql += "    skonto       double,";
		sql += "    zahlung      double,";
		sql += "    datum        varchar(30),";
		sql += "    primary key(ID_Abschlag,ID_Beleg),";
		sql += "    foreign key(ID_Abschlag) references Abschlag(ID_Abschlag),";
		sql += "    foreign key(ID_Beleg) references Belege(ID_Beleg)";
		sql += "  )";
		sql += " ENGINE = InnoDB;";
		try {
			Statement st = conn.createStatement();
			st.execute( sql );
			st.close();
		} catch (SQLException e) {
			logger.severe( sql );
			e.printStackTrace();
			logger.info( "SQL-Fehler bei SQL-Befehl: " + sql );
			return false;
		}

		
		sql = new String( "alter table Belege add hatGewerk int;" );
		try {
			Statement st = conn.createStatement();
			st.execute( sql );
			st.close();
		} catch (SQLException e) {
			logger.severe( sql );
			e.printStackTrace();
			logger.info( "SQL-Fehler bei SQL-Befehl: " + sql );
			return false;
		}

		sql = new String( "insert into BelegStatus (ID_BelegStatus, bezeichnung) values (31, 'Abschlagsrechnung'), (32, 'Anzahlung');" );
		try {
			Statement st = conn.createStatement();
			st.execute( sql );
			st.close();
		} catch (SQLException e) {
			logger.severe( sql );
			e.printStackTrace();
			logger.info( "SQL-Fehler bei SQL-Befehl: " + sql );
			return false;
		}
		// The result of updateBelegPos becomes the result of the whole step, so version 39 is
		// recorded only if it also succeeds.
		return updateBelegPos( conn );
	}
	
	
	

	/**
	 * Adds status 33. It returns false if the insert fails, for example when the row already
	 * exists.
	 */
	private static boolean updateBelegStatus2( Connection con ){
		String sql1 = new String( "insert into BelegStatus (ID_BelegStatus, bezeichnung) values (33, 'Schlussrechnung');" );
		try {
			Statement st = con.createStatement();
			st.execute( sql1 );
			st.close();
		} catch (SQLException e) {
			logger.severe( sql1 );
			e.printStackTrace();
			return false;
		}
		return true;
	}

	

	private static boolean updateKaufteile( Connection conn ) {
		String sql = new String( "CREATE TABLE Kaufteile");
		sql += "  (";
		sql += "    ID_Kaufteil   int            not null,";
		sql += "    bezeichnung   varchar(255)   unique not null,";
		sql += "    nettopreis    double,";
		sql += "    ID_MwSt       int,";
		sql += "    ID_ME         int,";
		sql += "    ID_Lieferant  int,";
		sql += "    primary key(ID_Kaufteil),";
		sql += "    foreign key(ID_MwSt) references MwSt(ID_MwSt),";
		sql += "    foreign key(ID_ME) references ME(ID_ME),";
		// A supplier is stored as a row in Kunden.
		sql += "    foreign key(ID_Lieferant) references Kunden(ID_Kunde)";
		sql += "  )";
		// The InnoDB engine clause is added only for MySQL. H2 and Postgres get a plain statement
		// end.
		if( datenbank == Datenbank.MySQL ){
			sql += " ENGINE = InnoDB;";
		}else{
			sql += ";";
		}
		try {
			Statement st = conn.createStatement();
			st.execute( sql );
			st.close();
		} catch (SQLException e) {
			logger.severe( sql );
			e.printStackTrace();
			logger.info( "SQL-Fehler bei SQL-Befehl: " + sql );
			return false;
		}
		return true;
	}
	
	

	private static boolean updateBelegStatus3( Connection con ){
		String sql1 = new String( "insert into BelegStatus (ID_BelegStatus, bezeichnung) values (41, '2. Mahnung');" );
		String sql2 = new String( "insert into BelegStatus (ID_BelegStatus, bezeichnung) values (42, '3. Mahnung');" );
		String sql3 = new String( "insert into BelegStatus (ID_BelegStatus, bezeichnung) values (45, 'Letzte Mahnung');" );
		String sql4 = new String( "update BelegStatus set bezeichnung = 'Gutschrift' where ID_BelegStatus = 60;" );
		try {
			// All four statements share one Statement. Those that ran before a failure stay
			// applied.
			Statement st = con.createStatement();
			st.execute( sql1 );
			st.execute( sql2 );
			st.execute( sql3 );
			st.execute( sql4 );
			st.close();
		} catch (SQLException e) {
			// The failing statement is not tracked, so all four are logged.
			logger.severe( sql1 );
			logger.severe( sql2 );
			logger.severe( sql3 );
			logger.severe( sql4 );
			e.printStackTrace();
			return false;
		}
		return true;
	}

	
	
	private static boolean updateStamm( Connection con ){
		String sql1 = "alter table Firmenstamm add Waehrung varchar(5);";
		// Gives existing rows the euro sign, which is the same default as the Waehrung field. Rows
		// that already have a currency are left alone.
		String sql2 = "update Firmenstamm set Waehrung = '\u20AC' where Waehrung is null;";
		Statement st;
		// Counts the statements that completed, so the catch block can log the one that failed. i
		// == 1 means the column exists but the old rows were not filled.
		int i = 0;
		try {
			st = con.createStatement();
			st.execute( sql1 );
			i++;
			st.execute( sql2 );
			st.close();
		} catch (SQLException e) {
			if( i == 0 ){
				logger.severe( sql1 );
			}else{
				logger.severe( sql2 );
			}
	
			return false;
		}
		return true;
	}

	
	
	
	/**
	 * Same pattern as updateStamm. The counter tells which of the three statements failed, and
	 * Firmenstamm and Kunden rows without LK get 'DE'.
	 */
	private static boolean updateStamm2( Connection con ){
		String sql1 = "alter table Firmenstamm add LK varchar(5);";
		String sql2 = "update Firmenstamm set LK = 'DE' where LK is null;";
		String sql3 = "update Kunden set LK = 'DE' where LK is null;";
		Statement st;
		int i = 0;
		try {
			st = con.createStatement();
			st.execute( sql1 );
			i++;
			st.execute( sql2 );
			i++;
			st.execute( sql3 );
			st.close();
		} catch (SQLException e) {
			if( i == 0 ){
				logger.severe( sql1 );
			}else if( i == 1 ){
				logger.severe( sql2 );
			}else{
				logger.severe( sql3 );
			}
			return false;
		}
		return true;
	}
	
	

	/**
	 * Selects the SQL dialect; updateKaufteile uses it to decide whether to append the engine
	 * clause.
	 */
	public enum Datenbank{
		MySQL,
		H2,
		Postgres;
	}

	/**
	 * Default currency symbol, the euro sign. checkDBneu overwrites it with the value from
	 * getWaehrung when a connection is available.
	 */
	public static String Waehrung = "\u20ac";


}
