package com.rentelin.de.faktura;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Logger;

public class Main {

	static Firma firma;
    
	public static boolean printLand = true;	// Solllaender-Ausgabe ein- bzw. ausschalten

	public static boolean bWindows = false;
    public static String pdftk_bin = "/snap/bin/pdftk";
    public static String pdftk_vorlage = "stamp.pdf";

    
	public static String pdfreader = "okular";
	public static String geierlein = "";

	static final Logger logger = Logger.getLogger(Main.class.getName());

	
	public enum WindowList {
		Angebot, AB, LS, Rechnung, Mahnung, Gutschriften, leer1, 
		Einnahmen, Ausgaben, Anbu, Werbungskosten, leer2,
		Anfrage, Bestellung, Verleih, 
		Stammdaten, Auswertungen, MAX
	};

	public static String replaceCRLF(String s) {
		String ret = new String(s);
		
		char LF = '\n';
		char CR = '\r';
		
		String rStr = new String();
		rStr += CR;
		rStr += LF;
		
		// Replaces the two-character sequence backslash plus n, not a real line feed, with CR LF.
		// Example: the text a\nb becomes a, CR, LF, b. A null s throws at the copy above.
		while(ret.indexOf("\\n") >= 0) {
			ret = ret.replace("\\n", rStr);
		}
		
		return ret;
	}
	
	/**
	 * Setzt das übergebene String t in der Spalte Programm in DB Spalte Beschreibung beim Wert type neu
	 * @param t Inhalt der Spalte Programm
	 * @param type Name des Tools = Wert in der Spalte Beschreibung
	 */
	public static void saveTool(String t, String type) {
		// On Windows the program path is kept in memory in double quotes, but the database always
		// receives t unquoted. getTool adds the quotes again when reading. Types other than pdf
		// and geierlein are only stored.
		if(type.equals("pdf"))
			if(bWindows)
				pdfreader = "\"" + t + "\"";
			else
				pdfreader = t;
		else if(type.equals("geierlein"))
			if(bWindows)
				geierlein = "\"" + t + "\"";
			else
				geierlein = t;
		Connection conn = getConnection();
		String s = new String("select * from Tools where Beschreibung = '");
		s += type + "';";

		try {
			Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);

			ResultSet rs = null;
			rs = st.executeQuery(s);

			PreparedStatement ps;
			if (rs.next()) {
				s = "update Tools set Programm = ? where Beschreibung = ?;";
				ps = conn.prepareStatement(s);
				ps.setString(1, t);
				ps.setString(2, type);
			} else {
				// Positional insert: the first column of Tools must be Beschreibung and the second
				// Programm, to match the update above.
				s = "insert into Tools values(?, ?);";
				ps = conn.prepareStatement(s);
				ps.setString(1, type);
				ps.setString(2, t);
			}
			rs.close();
			ps.execute();
			ps.close();
			st.close();
			conn.close();
		} catch (SQLException e) {
			System.out.println(s);
			e.printStackTrace();
		}
	}

	/**
	 * lieferte das Programm aus der DB-Spalte Programm bei Wert type in der Spalte
	 * Beschreibung
	 * 
	 * @param type
	 * @return
	 */
	private static String getTool(String type) {
		// Returns an empty string when no row exists or the query fails. On Windows the result is
		// wrapped in double quotes.
		String ret = new String();

		Connection conn = getConnection();
		String s = new String("select * from Tools where Beschreibung = '"
				+ type + "';");

		try {
			Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);

			ResultSet rs = null;
			rs = st.executeQuery(s);

			if (rs.next()) {
				if(bWindows)
					ret = "\"" + rs.getString("Programm") + "\"";
				else
					ret = rs.getString("Programm");
			}
			rs.close();
			st.close();
			conn.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Lines are separated by CR only, and an empty string is returned if Firmenstamm row 1 is
	 * missing. The connection belongs to the caller and stays open.
	 */
	public static Object getAdresseFA(Connection conn) {
		String s = new String("");
		char CR = '\r';

		try {
			Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);

			ResultSet rs = null;
			rs = st.executeQuery("select FA_Name, FA_Strasse, FA_PLZ, FA_Ort " + 
						"from Firmenstamm where ID_Firmenstamm = 1");
			if (rs.next()) {
				s = s + rs.getString("FA_Name") + CR;
				s = s + rs.getString("FA_Strasse") + CR;
				s = s + rs.getString("FA_PLZ") + " ";
				s = s + rs.getString("FA_Ort");
			}
			rs.close();
			st.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return s;
	}


	
	public static Connection getDatabaseConnection() {
		return getConnection();
	}

	public static boolean hasAbwLA(Connection conn, int id) {
        boolean ret = false;
        
        try {
            Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                    ResultSet.CONCUR_READ_ONLY);

            ResultSet rs = null;
            
            rs = st.executeQuery("select AbwLFirma, AbwLZusatz, AbwLStrasse, " +
                    "AbwLPlz, AbwLOrt from Belege where ID_Beleg = " + id);

            // AbwLZusatz is read but not required. The result is true only if Firma, Strasse, Plz
            // and Ort are all non-null and non-empty. A missing Beleg also gives false.
            if (rs.next()) {
            	// Ein Datensatz ist vorhanden
            	ret = true;			// Annahme dass alles vorhanden ist, wird beim Pruefen der Inhalte aenderdbar
            	String s = rs.getString("AbwLFirma");
            	if(s == null || s.isEmpty())
            		ret = false;
            	s = rs.getString("AbwLStrasse");
            	if(s == null || s.isEmpty())
            		ret = false;
            	s = rs.getString("AbwLPlz");
            	if(s == null || s.isEmpty())
            		ret = false;
            	s = rs.getString("AbwLOrt");
            	if(s == null || s.isEmpty())
            		ret = false;
            }
            
            rs.close();
            st.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
		
		return ret;
	}
	
	/**
	 * Holt die Adresse über alle beteiligten Tabellen bezogen auf die übergebene
	 * id_beleg. Kein separates Feld!
	 * 
	 * @param conn
	 * @param idBeleg
	 * @param bestellung
	 * @return
	 */
	public static String getAdresse(Connection conn, int idBeleg, boolean bestellung) {
		String s = new String("");
		char CR = '\r';
		
		String sql = "select k.name AS firma, " + 
				"k.strasse as strasse, k.plz as plz, k.ort as ort, ";
	    sql += "ap.name as name, ap.vorname as vorname, lk.Langbezeichnung, lk.Kurzbezeichnung from ";
	    // With bestellung set, idBeleg is taken as an ID_Anfrage. The address then comes from the
	    // supplier in ID_Lieferant instead of the customer.
	    if(bestellung) {
	    	sql += "(((Anfragen b left join Kunden k on b.ID_Lieferant = k.id_kunde) ";
	    }
	    else {
	    	sql += "(((Belege b left join Kunden k on b.id_kunde = k.id_kunde) ";
	    }
	    sql += "left join Ansprechpartner ap on ap.id_ansprechpartner = b.id_ansprechpartner) ";
	    sql += "left join LK lk on lk.ID_LK = k.ID_LK)";
	    
	    if(bestellung) {
	    	sql += "where ID_Anfrage = ";
	    }
	    else {
	    	sql += "where id_beleg = ";
	    }
	    
	    sql += idBeleg;
		
		try {
			Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);

			ResultSet rs = null;
			rs = st.executeQuery(sql);
			if (rs.next()) {
				// The address starts with an empty line. Lines end in CR LF, but the country below
				// is preceded by LF only and written in upper case.
				s = s + CR + "\n";
				// Überprüfen, ob Firma und Nachname zusammen den selben Eintrag ergeben.
				String firma = rs.getString("firma");
				String privatMensch = rs.getString("vorname") + " " + rs.getString("name");
				String privatMensch2 = rs.getString("name") + " " + rs.getString("vorname");
				// A customer counts as private when the company name equals "Vorname Name" or
				// "Name Vorname", ignoring case. Example: firma "Max Muster" with vorname Max and
				// name Muster prints only "Max Muster". Otherwise the company is printed, followed
				// by "Muster Max". A null name part appears as the text "null".
				if(firma.equalsIgnoreCase(privatMensch) || firma.equalsIgnoreCase(privatMensch2)) {
					// es handelt sich im einen privaten Kunden ohne Namen
					s += privatMensch + CR + "\n";
				}
				else {
					// Firma drucken, Name umgekehrt
					s += firma + CR + "\n";
					s += privatMensch2 + CR + "\n";
				}
				s = s + rs.getString("strasse") + CR + "\n";
				s = s + rs.getString("plz") + " ";
				s = s + rs.getString("ort");
				String land = rs.getString("Langbezeichnung");
                if(printLand && land != null)
                    s= s + "\n" + land.toUpperCase();
			}
			rs.close();
			st.close();
		} catch (SQLException e) {
			logger.severe(sql);
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * Holt die Adressfelder über alle beteiligten Tabellen bezogen auf die übergebene
	 * id_beleg.
	 * 
	 * Welches Feld gesucht wird, kann noch per INT im Parameter uebergeben werden
	 * 
	 * @param conn
	 * @param id
	 * @return
	 */
	public static String getAbwLA(Connection conn, int id, int feldIndex) {
		String s = new String("");
		char CR = '\r';

		try {
			Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);

			ResultSet rs = null;
	        String sql = 
			"select ID_Kunde, AbwLFirma, AbwLZusatz, AbwLStrasse, AbwLPlz, AbwLOrt, AbwLand " + 
                        "from Belege where ID_Beleg = " + id;
                    
			rs = st.executeQuery(sql);
			if (rs.next()) {
                            // An unknown feldIndex returns an empty string. Cases 1 to 5 return
                            // one raw field, and case 6 returns the country only when it differs
                            // from the own company's.
                            switch(feldIndex) {
                                case 0:
                                    s = s + rs.getString("AbwLFirma") + ", ";
                                    // Once s is longer than 100 characters, every later check in
                                    // this case also holds, so a CR follows each remaining field.
                                    // The country follows Ort with no separator.
                                    if(s.length() > 100)         // Zeilenumbruch falls zu langer Name
                                        s += CR;
                                    s = s + rs.getString("AbwLZusatz") + ", ";
                                    if(s.length() > 100)         // Zeilenumbruch falls zu langer Name
                                        s += CR;
                                    s = s + rs.getString("AbwLStrasse") + ", ";
                                    if(s.length() > 100)         // Zeilenumbruch falls zu langer Name
                                        s += CR;
                                    s = s + rs.getString("AbwLPlz") + ", ";
                                    if(s.length() > 100)         // Zeilenumbruch falls zu langer Name
                                        s += CR;
                                    s = s + rs.getString("AbwLOrt");
                                    if(s.length() > 100)         // Zeilenumbruch falls zu langer Name
                                        s += CR;
                                    if(!checkSameCountry(rs.getInt("ID_Kunde")))
                                        s= s + rs.getString("AbwLand").toUpperCase();
                                    if(s.length() > 100)         // Zeilenumbruch falls zu langer Name
                                        s += CR;
                                    break;
                                case 1:
                                    s = s + rs.getString("AbwLFirma");
                                    break;
                                case 2:
                                    s = s + rs.getString("AbwLZusatz");
                                    break;
                                case 3:
                                    s = s + rs.getString("AbwLStrasse");
                                    break;
                                case 4:
                                    s = s + rs.getString("AbwLPlz");
                                    break;
                                case 5:
                                    s = s + rs.getString("AbwLOrt");
                                    break;
                                case 6:
                                    if(!checkSameCountry(rs.getInt("ID_Kunde")))
                                        s= s + rs.getString("AbwLand").toUpperCase();
                                    break;
                            }
			}
			rs.close();
			st.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * Holt die Land-Langbezeichnung bezogen auf die übergebene id_beleg,
	 * falls das Land des Kunden vom eigenen Land abweicht.
	 * 
	 * @param conn
	 * @param idBeleg
	 * @return Land in Großschrift
	 */
	public static String getCountry(Connection conn, int idBeleg) {
		String s = new String("");

		try {
			Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);

			ResultSet rs = null;
			rs = st.executeQuery("select ID_Kunde from Belege where ID_Beleg = "
							+ idBeleg);
			if (rs.next()) {
				int kundenLK = Main.getIntFromDB("select ID_LK from Kunden where ID_Kunde = " + rs.getInt("ID_Kunde") + ";", "ID_LK");
				int eigeneLK = Main.getIntFromDB("select ID_LK from Firmenstamm where ID_Firmenstamm = 1;", "ID_LK");
				
				// Countries are compared by ID_LK of the customer and of Firmenstamm row 1. An
				// equal country, or no matching Beleg, returns an empty string.
				if(kundenLK != eigeneLK)
					s = s + Main.getStringFromDB("select Langbezeichnung from LK where ID_LK = " + kundenLK, "Langbezeichnung").toUpperCase();
			}
			rs.close();
			st.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return s;		
	}


	private static boolean checkSameCountry(int idKunde) {
		int eigeneLK = Main.getIntFromDB("select ID_LK from Firmenstamm where ID_Firmenstamm = 1;", "ID_LK");
		int kundenLK = Main.getIntFromDB("select ID_LK from Kunden where ID_Kunde = " + idKunde + ";", "ID_LK");

		if(eigeneLK == kundenLK)
			return true;
		return false;
	}
	
	/**
	 * Fragt aus der DB die höchste ID_Teilzahlung ab und erhöht diese um 1.
	 * @return ID_Teilzahlung
	 */
	private static int getNewTeilzahlungsID(){
		String sQuery = "select max(ID_Teilzahlung) as max from Teilzahlungen;";
		int ret = 1;

		try {
			Connection con = getDatabaseConnection();
			Statement st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);

			ResultSet r = st.executeQuery(sQuery);
			if (r.next()) {		//gefunden!
				// On an empty table max() yields SQL NULL and getInt returns 0, so the first ID is
				// 1. After an SQL error the method also returns 1.
				ret = r.getInt("max");
			}
			r.close();
			st.close();
			con.close();
		} catch (SQLException e1) {
			logger.severe("Fehler bei SQL-Anweisung: " + sQuery);
			logger.severe(e1.getMessage());
			return 1;
		}
		ret++;
		
		return ret;
	}
	
	/**
	 * Tragt eine Teilzahlung in den Datensatz einer Netto-Rechnung ein 
	 * @param id_beleg	Die Beleg-ID der Netto-Rechnung
	 * @param text		Einen freiwählbaren Text der zur Zahlung gespeichert wird
	 * @param zahlung	Der Betrag in der Brutto-Währung
	 * @param id_buchung Die ID_Buchung der Brutto-Rechnung
	 * @param id_bj		Die ID-Buchungsjahr der Zahlung der Brutto-Rechnung
	 */
	public static void addTeilzahlung(int id_beleg, String text, 
			double zahlung, int id_buchung, int id_bj){
		String sQuery = "insert into Teilzahlungen values(";
		sQuery += getNewTeilzahlungsID();
		sQuery += ", " + id_beleg + ", now(), ";
		// Only text is bound as a parameter. zahlung is appended through Double.toString, which
		// uses a dot and switches to exponent form from 10^7 upward: 12500000.0 becomes "1.25E7".
		// The values are positional, so their order must match the columns of Teilzahlungen.
		sQuery += "?, " + zahlung;
		sQuery += ", " + id_buchung;
		sQuery += ", " + id_bj + ");";

		try {
			Connection con = getDatabaseConnection();
			PreparedStatement st = con.prepareStatement(sQuery);
			st.setString(1, text);

			logger.info("SQL: " + sQuery);
			st.execute();
			st.close();
			con.close();
		} catch (SQLException e1) {
			logger.severe("Fehler bei SQL-Anweisung: " + sQuery);
			logger.severe(e1.getMessage());
		}
	}
	
	/**
	 * Entfernt eine Teilzahlung beim Loeschen einer Brutto-Zahlung. 
	 *
	 */
	public static void removeTeilzahlung(int id_buchung, int belegID, int id_bj){
		// A Teilzahlung is removed only when Buchung, Beleg and Buchungsjahr all match.
		String sQuery = "delete from Teilzahlungen ";
		sQuery += "where ID_Buchung = " + id_buchung + " AND ";
		sQuery += " ID_Beleg = " + belegID + " AND ";
		sQuery += " ID_Buchungsjahr = " + id_bj + ";";

		try {
			Connection con = getDatabaseConnection();
			Statement st = con.createStatement();

			logger.info("SQL: " + sQuery);
			st.execute(sQuery);
			st.close();
			con.close();
		} 
		catch (SQLException e1) {
			logger.severe("Fehler bei SQL-Anweisung: " + sQuery);
			logger.severe(e1.getMessage());
		}
	}

	public static boolean hasKaufteil() {
		return isNotEmpty("select ID_Kaufteil from Kaufteile;");
	}

	public static boolean hasArtikel() {
		return isNotEmpty("select ID_Artikel from Artikel;");
	}

	/**
	 * Returns true as soon as the query yields one row, and false on an SQL error.
	 */
	public static boolean isNotEmpty(String sQuery) {
		boolean ret = false;

		try {
			Connection con = getDatabaseConnection();
			Statement st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);

			ResultSet r = st.executeQuery(sQuery);
			if (r.next()) {		//gefunden!
				ret = true;
			}

			r.close();
			st.close();
			con.close();
		} catch (SQLException e1) {
			logger.severe("Fehler bei SQL-Anweisung: " + sQuery);
			logger.severe(e1.getMessage());
			return false;
		}

		return ret;
	}

	/**
	 * Ruft abhaengig vom Parameter das Fenster auf.
	 * @param ausgaben
	 */
	public static void showWindow(WindowList ausgaben) {
		showFrame(ausgaben);
	}

	/**
	 * Fuehrt einen SELECT statement aus und wertet aus, ob eine Zeile zurück kommt. 
	 * Falls ja = True; sonst False
	 * 
	 * @param sQuery
	 * @return
	 */
	public static boolean checkSQL(String sQuery) {
		boolean bRet = false;
		try {
			Connection con = getDatabaseConnection();
			Statement st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);

			ResultSet r = st.executeQuery(sQuery);
			if (r.next()) {		//gefunden!
				bRet = true;
			}

			r.close();
			st.close();
			con.close();
		} catch (SQLException e1) {
			logger.severe("Fehler bei SQL-Anweisung: " + sQuery);
			logger.severe(e1.getMessage());
		}
		return bRet;
	}

	/**
	 * Fragt den Namen des Wurzelordners des Finanzamts-Archivs ab.
	 * @param id_buchungsjahr
	 * @return Üblicher Weise ein einzelner Begriff
	 */
	public static String getFAArchivName(int id_buchungsjahr){
		String sQuery = new String("Select archiv as an from Buchungsjahre where ID_Buchungsjahr = ");
		sQuery += id_buchungsjahr;
		sQuery += ";";
		String sRet = "";

		try {
			Connection con = getDatabaseConnection();
			Statement st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);

			ResultSet r = st.executeQuery(sQuery);
			if (r.next()) 		//gefunden!
				sRet = r.getString("an");

			r.close();
			st.close();
			con.close();
		} catch (SQLException e1) {
			logger.severe(sQuery);
			logger.severe(e1.toString());
			e1.printStackTrace();
		}

		// A stored NULL and the literal text "null" both become an empty string.
		if (sRet == null || sRet.equals("null")) {
			sRet = "";
		}
		return sRet;
	}

	/**
	 * Generiert die pdfStamp-Datei
	 * 
	 * Das Original wird nach r_input kopiert, pdftk erzeugt daraus r_output
	 * mit dem Stempel, und r_output wird auf das Original zurückkopiert.
	 * Dazwischen liegen Pausen.
	 * 
	 * @param archiveFile
	 */
	public static void genPdfStamp(String archiveFile) {
		String[] command = new String[6];
		command[0] = pdftk_bin;		/* evtl. Anpassen !!! */
		command[1] = "r_input.pdf";
		command[2] = "stamp";
		command[3] = pdftk_vorlage;
		command[4] = "output";
		command[5] = "r_output.pdf";

		try {
			// Order matters: the original is copied to r_input.pdf, pdftk stamps it into
			// r_output.pdf, and r_output.pdf is copied back over the original and deleted.
			// r_input.pdf stays behind. The two file names are the same on every call, so two
			// stamps running at once would share them.
			Path src = Paths.get(archiveFile);
			Path vz = null;
			Path kopie = Paths.get("r_input.pdf");
			Path sourcePath = Paths.get("r_output.pdf");
			
			// Without Windows the temporary files resolve against the working directory. On
			// Windows they are placed next to archiveFile, so archiveFile needs a parent
			// directory.
			if(Main.bWindows) {
				vz = src.getParent();
				kopie = Paths.get(vz.toString(), "r_input.pdf");
				command[1] = kopie.toString();
				sourcePath = Paths.get(vz.toString(), "r_output.pdf");
				command[5] = sourcePath.toString();             
			}
			
			Path targetPath = Paths.get(archiveFile);
			
			Files.copy(targetPath, kopie, StandardCopyOption.REPLACE_EXISTING);
			
			try {			// Eine Sekunde warten, bevor pdftk gestartet wird
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			Runtime.getRuntime().exec(command);
			
			logger.fine("Generiere pdfStamp: " + 
					command[0] + " " +  command[1] + " " + command[2] + 
					" " + command[3] + " " + command[4] + " " + command[5]);
			try {			// Eine Sekunde warten, bevor die target-Datei verschoben wird
				Thread.sleep(1000);
				if(Main.bWindows) // Zusatzpause unter Windows
					Thread.sleep(1500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			// The exec call returns as soon as pdftk starts and nothing waits for it to finish, so
			// only the pauses above keep this copy from reading r_output.pdf before pdftk has
			// written it. If pdftk takes longer, the copy fails and the IOException is logged with
			// the archive file name.
			Files.copy(sourcePath, targetPath, StandardCopyOption.REPLACE_EXISTING);
			Files.delete(sourcePath);
		} catch (IOException e) {
			e.printStackTrace();
			logger.severe("pdfStamp - Generierung fehlgeschlagen! Datei: " + archiveFile);
		}
	}

	/*
	 * Generiere pdf/A-Datei
	 * 
	 * verwendet das Skript aus cmdPdfA; übergeben wird der Dateiname ohne Endung.
	 * 
	 * Dabei muss die Datei bereits existieren. 
	 */
	public static String cmdPdfA = "/home/demo/bin/genpdfa";
	public static void genpdfA(String archiveFile) {
		
		String[] command = new String[2];

		command[0] = cmdPdfA;
		// Cuts the last four characters, assuming a ".pdf" style extension: "/a/b/R123.pdf" gives
		// "/a/b/R123". Names shorter than four characters throw StringIndexOutOfBoundsException.
		// The script runs without being waited for.
		command[1] = archiveFile.substring(0, archiveFile.length() - 4);

		logger.fine("Generiere pdf/A: " +  command[0] + " " + command[1]);
		try {
			Runtime.getRuntime().exec(command);
		} 
		catch (IOException e) {
			e.printStackTrace();
			logger.severe("pdf/A - Generierung fehlgeschlagen! Datei: " + archiveFile);
		}

	}

	/**
	 * Liefert String mit der Belegnummer
	 * @param id
	 * @return
	 */
	public static String getBelegNummer(int id) {
		String ret = new String("");
		
		String sQuery = new String("Select rechnungsnummer from Belege where ID_Beleg = ");
		sQuery += id;
		sQuery += ";";
		
		try {
			Connection con = getDatabaseConnection();
			Statement st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);

			ResultSet r = st.executeQuery(sQuery);
			// No matching Beleg returns an empty string. A NULL rechnungsnummer becomes the text
			// "null".
			if (!r.next())
				return ret;
			ret += r.getString("rechnungsnummer");

			r.close();
			st.close();
			con.close();
		} catch (SQLException e) {
			logger.severe(sQuery);
			logger.severe(e.toString());
			e.printStackTrace();
		}
		return ret;
	}
}
