package com.rentelin.de.faktura;

import com.rentelin.de.db.DBDate;
import java.awt.Font;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Logger;
import javax.swing.JDialog;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

public class Main {

	public enum GUI {
		Alt, Neu, Modern
	};
	public static GUI neueGUI = GUI.Alt;

	/** ToolTips an oder aus */
	public static int tooltip = 1;

	// Lizenzstufen
	public static boolean pro = false;
	public static boolean enterprise = false;

	static final Logger logger = Logger.getLogger(Main.class.getName());

	public static int spellChecking = 0;

	/** Hilfsroutine: von dd.mm.yyyy bzw. dd.mm.yy nach yyyy-mm-dd konvertieren */
	private static String convert(String hlp) {
		if (hlp.charAt(2) == '.' && hlp.charAt(5) == '.') {
			String dbValue = "";
			if (hlp.length() == 8) {
				dbValue = "20";
			} else if (hlp.length() == 10) {
				// Jahr ist bereits vierstellig
			} else {
				return "--";
			}
			dbValue += hlp.substring(6);
			dbValue += "-";
			dbValue += hlp.substring(3, 5);
			dbValue += "-";
			dbValue += hlp.substring(0, 2);
			return dbValue;
		} else {
			return "--";
		}
	}

	private static void showInfo() {
		JDialog d = new JAboutDialog(null, true, "Version: Faktura 2022.05");
		d.setVisible(true);
	}

	private static void readGuiKonfig() {
		Connection con = getConnection();
		Statement st;
		int laf = 0;

		if (con != null) {
			try {
				st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
				ResultSet rs = null;
				rs = st.executeQuery("select * FROM gui;");

				if (rs.next()) {
					// GUI & Tooltips
					switch (rs.getInt("neueGUI")) {
						case 0: neueGUI = GUI.Alt; break;
						case 1: neueGUI = GUI.Neu; break;
						case 2: neueGUI = GUI.Modern; break;
					}
					tooltip = rs.getInt("tooltip");
					laf = rs.getInt("lookandfeel");
					// spellChecking einschalten
					spellChecking = rs.getInt("spellchecking");
					// freiberufler flag setzen
					freiberufler = rs.getInt("freiberufler") == 0 ? true : false;
				}
				rs.close();
				st.close();
				con.close();
			} catch (SQLException e) {
				e.printStackTrace();
				logger.fine("Fehler in DB: Tabelle gui ist nicht vorhanden!");
				return;
			}
		}

		// ggfs. ToolTip Initialisierungen
		if (neueGUI == GUI.Neu) {
			UIManager.put("ToolTip.font", new FontUIResource(Font.SANS_SERIF, Font.BOLD, 16));
			ToolTipManager.sharedInstance().setInitialDelay(0);
		}

		setLookAndFeel(laf);
	}

	/**
	 * Prueft ob die Pro- bzw. Enterprise-Version freigeschaltet ist
	 */
	private static void checkPro() {
		Statement st;
		Connection con = getConnection();
		String s = new String();

		if (con != null) {
			try {
				st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
				ResultSet rs = null;
				rs = st.executeQuery("select Steuernummer FROM Firmenstamm;");

				if (rs.next()) {
					s = rs.getString("Steuernummer");
				}
				rs.close();
				st.close();
			} catch (SQLException e) {
				e.printStackTrace();
				logger.fine("Fehler in DB: Tabelle version ist nicht vorhanden!");
				return;
			}
		}

		// Erst einmal direkt Pruefen ob die Lizenzdatei richtig ist
		checkMD5();

		// wenn einer der beiden nicht gesetzt ist muss hier etwas getan werden
		if (! pro || ! enterprise) {
			s = "";
			if (con != null) {
				try {
					st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
					ResultSet rs = null;
					rs = st.executeQuery("select datum FROM version where versions_id = 2");

					if (rs.next()) {
						s = rs.getString("datum");
					}
					rs.close();

					if (s.isEmpty()) {
						enterprise = false;
					} else {
						// check enterprise date
						DBDate d = new DBDate(s, true);
						GregorianCalendar cal = new GregorianCalendar();
						DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
						Date dat = cal.getTime();
						DBDate d2 = new DBDate(df.format(dat.getTime()), false);
						if (d2.getDateAsLong() < d.getDateAsLong() + 31) {
							enterprise = true;
							pro = true;
							st.close();
							return;
						}
					}

					rs = st.executeQuery("select datum FROM version where versions_id = 1");

					if (rs.next()) {
						s = rs.getString("datum");
					}
					rs.close();
					st.close();

					if (s.isEmpty()) {
						pro = false;
					} else {
						DBDate d = new DBDate(s, true);
						GregorianCalendar cal = new GregorianCalendar();
						DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
						Date dat = cal.getTime();
						DBDate d2 = new DBDate(df.format(dat.getTime()), false);
						if (d2.getDateAsLong() < d.getDateAsLong() + 31) {
							pro = true;
						}
						return;
					}
				} catch (SQLException e) {
					e.printStackTrace();
					logger.fine("Fehler in DB: Tabelle version ist nicht vorhanden!");
					return;
				}
			}
		}

		if (con != null) {
			try {
				con.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Liefert die Pruefsumme der Datei als Hex-String, bei Lesefehler ""
	 *
	 * @param digest
	 * @param file
	 * @return String
	 */
	private static String getFileChecksum(MessageDigest digest, File file) {
		try {
			// Create byte array to read data in chunks
			FileInputStream fis = new FileInputStream(file);
			byte[] byteArray = new byte[1024];
			int bytesCount = 0;
			// Read file data and update in message digest
			while ((bytesCount = fis.read(byteArray)) != -1) {
				digest.update(byteArray, 0, bytesCount);
			} ;
			// close the stream; We don't need it now.
			fis.close();
		} catch (IOException e) {
			return "";
		}
		;
		// Get the hash's bytes
		byte[] bytes = digest.digest();
		// This bytes[] has bytes in decimal format;
		// Convert it to hexadecimal format
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			sb.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1));
		}
		return sb.toString();
	}

	/**
	 * die MD5 sum akt liegt in einem besonderen Muster vor: nur jedes vierte
	 * Zeichen ab Position 2 zaehlt
	 *
	 * @param checksum
	 * @return String
	 */
	private static String cutCheckSum(String checksum) {
		String ret = "";
		if (checksum.length() != 32) {
			return ret;
		}
		for (int i = 2; i < 32; i += 4) {
			ret += checksum.charAt(i);
		}
		// nun muss der String auch noch gedreht werden
		String s = ret.toUpperCase();
		ret = "";
		for (int i = s.length() - 1; i >= 0; i--) {
			ret += s.charAt(i);
		}
		return ret;
	}

	/**
	 * Erzeugt aus einer Datei die entsprechende MD5-Summe
	 *
	 * @param filename
	 * @return String
	 */
	public static String getMd5code(String filename) {
		String checksum = "";
		File file = new File(filename);

		try {
			// Use MD5 algorithm
			MessageDigest md = MessageDigest.getInstance("MD5");

			// Get the checksum
			checksum = getFileChecksum(md, file);
			checksum = cutCheckSum(checksum);

		} catch (NoSuchAlgorithmException e) {
		}
		;
		return checksum;
	}

	/**
	 * berechnet die MD5 Summe ueber die Lizenzdatei und uebermittelt das
	 * Ergebnis an getLizenzVersion
	 */
	private static void checkMD5() {
		File file = new File(PREFIX_OUTPUT + "faktura.lic");

		try {
			// Use MD5 algorithm
			MessageDigest md = MessageDigest.getInstance("MD5");

			// Get the checksum
			String checksum = getFileChecksum(md, file);
			checksum = cutCheckSum(checksum);
			if (checksum.isEmpty()) {
				return;
			}

			// Sinnvolle Sachen starten
			int ret = getLizenzVersion(checksum);
			switch (ret) {
				case 0:
					return;
				case 1:
					pro = true;
					enterprise = false;
					break;
				case 2:
					pro = true;
					enterprise = true;
					break;
			}

		} catch (NoSuchAlgorithmException e) {
		}
	}

	/**
	 * Liefert die Lizenz zurueck die die Version akt. definiert 0 = GPL 1 = Pro
	 * 2 = Enterprise
	 *
	 * @param checksum
	 * @return int
	 */
	private static int getLizenzVersion(String checksum) {
		int ret = 0;
		String sQuery = "select versions_id from version where version = '" + checksum + "'";
		try {
			Connection con = getDatabaseConnection();
			Statement st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

			ResultSet r = st.executeQuery(sQuery);

			if (r.next()) {
				ret = r.getInt("versions_id");
			}

			r.close();
			st.close();
			con.close();
		} catch (SQLException e) {
		}
		;
		return ret;
	}

	////////////////////////////////////////////////////////////////////////////////////////
	/////// Datenbank Konfiguration bzw. passende Funktionen *******
	////////////////////////////////////////////////////////////////////////////////////////

	private static String treiber = "mysql"; // "mysql", "postgres", "hsqldb", "h2", "mariadb"
	// JDBC-URL der Datenbank
	public static String dbhost = "jdbc:mysql://localhost/";
	public static String dbuser = "root";
	public static String dbpwd = "";
	public static String zusatz_h2 = ";AUTO_SERVER=TRUE";

	// Mit welcher Datenbank arbeite ich gerade - Enumeration
	public enum Datenbank {
		MySQL, H2, Postgres
	}

	public static Datenbank datenbank;

	// Datenbank Verbindung herstellen und zurueckgeben!
	private static Connection getConnection() {
		Connection conn = null;
		try {
			if (treiber.equals("mysql")) {
				conn = DriverManager.getConnection(dbhost, dbuser, dbpwd);
				datenbank = Datenbank.MySQL;
			} else if (treiber.equals("postgres")) {
				conn = DriverManager.getConnection(dbhost, dbuser, dbpwd);
				datenbank = Datenbank.Postgres;
			} else if (treiber.equals("hsqldb")) {
				conn = DriverManager.getConnection(dbhost, dbuser, "");
				datenbank = Datenbank.H2;
			} else if (treiber.equals("h2")) {
				conn = DriverManager.getConnection(dbhost+zusatz_h2, dbuser, dbpwd);
				datenbank = Datenbank.H2;
			} else if (treiber.equals("mariadb")) {
				conn = DriverManager.getConnection(dbhost, dbuser, dbpwd);
				datenbank = Datenbank.MySQL;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			conn = null;
		}
		return conn;
	}

	// Verzeichnispraefix, u.a. fuer die Lizenzdatei
	public static String PREFIX_OUTPUT = "/.faktura/";

	// Freiberufler statt Firma oder Einzelfirma
	public static boolean freiberufler = true;

	/**
	 * Tabellen Teilzahlungen und AbschlagPos loeschen und neu anlegen
	 *
	 * @param conn
	 * @return boolean
	 */
	private static boolean correktTeilzahlungen(Connection conn) {
		boolean bRet = true;
		String[] s = new String[2];
		s[0] = "DROP TABLE IF EXISTS Teilzahlungen;";
		s[1] = "DROP TABLE IF EXISTS AbschlagPos;";
		int i = 0;
		// Die vorhandenen Tabellen loeschen
		try {
			Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			for (i = 0; i < 2; i++) {
				st.execute(s[i]);
			}
			st.close();
		} catch (SQLException e) {
			e.printStackTrace();
			logger.fine("Fehler in DB: konnte Tabelle version nicht updaten!");
			logger.severe("SQL-Fehler: " + s[i]);
			return false;
		}

		// Jetzt die Tabellen mit den Richtigen Definitionen neuanlegen
		String[] sql = new String[2]; // Zwei neue Tabellen aufsetzen
		s[0] = "CREATE TABLE ";
		// Erste Tabelle ist die Teilzahlungen
		sql[0] = s[0] + "Teilzahlungen (";
		sql[0] += "    ID_Teilzahlung   int,";
		sql[0] += "    ID_Beleg         int            not null,";
		sql[0] += "    Zahlungseingang  date           not null,";
		sql[0] += "    Text             varchar(255)   not null,";
		sql[0] += "    Betrag           double         not null,";
		sql[0] += "    ID_Buchung       int            not null,";
		sql[0] += "    ID_Buchungsjahr  int           not null,";
		sql[0] += "";
		sql[0] += "    primary key(ID_Teilzahlung),";
		sql[0] += "";
		sql[0] += "    foreign key(ID_Beleg) references Belege(ID_Beleg)";
		sql[0] += "  )";
		sql[0] += " ENGINE = InnoDB;";
		// Zweite Tabelle ist AbschlagPos
		sql[1] = s[0] + "AbschlagPos (";
		sql[1] += "    ID_Abschlag  int,";
		sql[1] += "    ID_Beleg     int,";
		sql[1] += "    brutto       double,";
		sql[1] += "    netto        double,";
		sql[1] += "    mwst         double,";
		sql[1] += "    skonto       double,";
		sql[1] += "    zahlung      double,";
		sql[1] += "    datum        varchar(30),";
		sql[1] += "    ID_Buchung   int           not null,";
		sql[1] += "    ID_Buchungsjahr  int           not null,";
		sql[1] += "";
		sql[1] += "    primary key(ID_Abschlag,ID_Beleg),";
		sql[1] += "";
		sql[1] += "    foreign key(ID_Abschlag) references Abschlag(ID_Abschlag),";
		sql[1] += "    foreign key(ID_Beleg) references Belege(ID_Beleg)";
		sql[1] += "  )";
		sql[1] += " ENGINE = InnoDB;";

		// Tabelle anlegen
		for (i = 0; i < 2; i++) {
			try {
				Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
				st.execute(sql[i]);
				st.close();
			} catch (SQLException e) {
				e.printStackTrace();
				logger.fine("Fehler in DB: konnte Tabelle version nicht updaten!");
				logger.severe("SQL-Fehler: " + sql[i]);

			}
		}

		return bRet;
	}

	/**
	 * Teilzahlungstabelle erst einmal anlegen
	 *
	 * @param conn
	 * @return boolean
	 */
	private static boolean updateTeilzahlungen(Connection conn) {
		String sql = new String("CREATE TABLE Teilzahlungen");
		sql += "  (";
		sql += "    ID_Teilzahlung   int,";
		sql += "    ID_Beleg         int            not null,";
		sql += "    Zahlungseingang  date           not null,";
		sql += "    Text             varchar(255)   not null,";
		sql += "    Betrag           double         not null,";
		sql += "";
		sql += "    primary key(ID_Teilzahlung),";
		sql += "";
		sql += "    foreign key(ID_Beleg) references Belege(ID_Beleg)";
		sql += "  )";
		sql += " ENGINE = InnoDB;";

		try {
			Statement st = conn.createStatement();
			st.execute(sql);
			st.close();
			return true;
		} catch (SQLException e) {
			logger.severe(sql);
			e.printStackTrace();
			logger.info("SQL-Fehler bei SQL-Befehl: " + sql);
		}

		return false;
	}

	// das Feld "angelegt" zur Kundentabelle hinzufuegen
	private static boolean updateKunde(Connection conn) {
		String sql = new String("ALTER TABLE Kunden ADD angelegt DATE NULL;");

		try {
			Statement st = conn.createStatement();
			st.execute(sql);
			st.close();
			return true;
		} catch (SQLException e) {
			logger.severe(sql);
			e.printStackTrace();
			logger.info("SQL-Fehler bei SQL-Befehl: " + sql);
		}

		return false;
	}

	// Steuernummer und LK zur Kundentabelle hinzufuegen
	private static boolean updateKunde2(Connection conn) {
		String sql1 = new String("ALTER TABLE Kunden ADD Steuernummer varchar(30);");
		String sql2 = new String("ALTER TABLE Kunden ADD LK varchar(5);");

		// Updaten
		try {
			Statement st = conn.createStatement();
			st.execute(sql1);
			st.execute(sql2);
			st.close();
		} catch (SQLException e) {
			logger.severe(sql1);
			e.printStackTrace();
			logger.info("SQL-Fehler bei SQL-Befehl: " + sql1);
			return false;
		}

		// nun kommt noch ein Update an Firmenstamm2
		return updateStamm2(conn);
	}

	// IstLand - Vertikale und Lieferantennummer
	private static boolean updateKunde3(Connection conn) {
		final int MAX = 8;
		String[] sql = new String[MAX];
		sql[0] = new String("ALTER TABLE Kunden DROP LK;");
		sql[1] = new String("ALTER TABLE Kunden ADD ID_LK int;");
		// LK Tabelle erzeugen
		sql[2] = new String("CREATE TABLE LK (ID_LK int not null, bezeichnung  varchar(5) unique not null, primary key(ID_LK))");
		if (datenbank == Datenbank.MySQL) {
			sql[2] += " ENGINE = InnoDB;";
		} else {
			sql[2] += ";";
		}
		// LK Tabelle fuellen
		sql[3] = new String("insert into LK (ID_LK, bezeichnung) values " + "(1, 'DE'), (2, 'AT'), (3, 'CH'), (4, 'IT');");
		// Constraint in Kunden
		sql[4] = new String("ALTER TABLE Kunden ADD foreign key(ID_LK) references LK(ID_LK)");
		// Spalte fuer IstLand in Firmenstamm
		sql[5] = new String("ALTER TABLE Firmenstamm ADD ID_LK int;");
		// Constraint setzen
		sql[6] = new String("ALTER TABLE Firmenstamm ADD foreign key(ID_LK) references LK(ID_LK)");
		// nun noch Lieferantennummer zur Kundentabelle
		sql[7] = new String("ALTER TABLE Kunden ADD Lieferantennummer varchar(255);");

		// Updaten
		int i = 0;
		try {
			Statement st = conn.createStatement();
			for (i = 0; i < MAX; i++) {
				st.execute(sql[i]);
			}
			st.close();
		} catch (SQLException e) {
			logger.severe(sql[i]);
			e.printStackTrace();
			logger.info("SQL-Fehler bei SQL-Befehl: " + sql[i]);
			return false;
		}

		return true;
	}

}
