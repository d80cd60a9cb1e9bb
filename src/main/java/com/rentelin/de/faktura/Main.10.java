package com.rentelin.de.faktura;

import com.rentelin.de.faktura.config.ConfigArchive;
import com.rentelin.de.faktura.config.ConfigArchiveLST;
import com.rentelin.de.faktura.config.ConfigFaktura;
import com.rentelin.de.faktura.config.ConfigFakturaLST;
import com.rentelin.de.faktura.config.ConfigLogo;
import com.rentelin.de.faktura.config.ConfigLogoLST;
import com.rentelin.de.faktura.config.ConfigPDF;
import com.rentelin.de.faktura.config.ConfigPDFLST;
import com.rentelin.de.faktura.config.ConfigReport;
import com.rentelin.de.faktura.config.ConfigReportLST;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JFrame;

/**
 * Hauptklasse der Faktura.<br>
 * Die Connection-Daten kommen aus der Datei faktura.cfg, die in der Klasse
 * "ConfigFakturaLST" behandelt werden.
 *
 */
public class Main {
    /**
     * Referenz auf den Hauptframe
     */
    private static JFrame frame;

    /**
     * Treiber für die Datenbank: mysql, h2, postgres, hsqldb oder mariadb
     */
    private static String treiber = "mysql";
    /**
     * Host-Name
     */
    public static String dbhost = "jdbc:mysql://localhost/";
    /**
     * Datenbank - Username
     */
    public static String dbuser = "root";
    /**
     * Datenbank - Passwort
     */
    public static String dbpwd = "";
    /**
     * Voreingestellte Mehrwertsteuer
     */
    public static String vorbelegung_mwst = "19 %";
    /**
     * Voreingestellte Gültigkeit
     */
    public static String gueltigkeitAngebot = "4 Wochen";
    /**
     * Voreingestellte Zahlungskonditionen
     */
    public static String vorbelegung_zk = "8TN";
    /**
     * Voreingestellte Anzahl der Liefertage
     */
    public static int vorbelegung_liefertage = 0;
    /**
     * Voreingestellte Mengeneinheit
     */
    public static String vorbelegung_me = "Std.";
    /**
     * Kennzeichen für die neue DIN-Norm
     */
    private static boolean neueDinNorm = false;
    /**
     * Kennzeichen für die Fenstergröße
     */
    private static boolean fullScreen = false;
    /**
     * Kennzeichen für Projektverwaltung
     */
    public static boolean projektverwaltung = false;
    public static boolean hatGewerke = false;
    /**
     * Kennzeichen für Kleinunternehmerregelung (§19 1 UStG)
     */
    public static boolean istKleinunternehmer = false;
    /**
     * Kennzeichen für AB
     */
    public static boolean hatAB = false;
    /**
     * Kennzeichen für LS
     */
    public static boolean hatLS = false;
    /**
     * Kennzeichen für Angebot
     */
    public static boolean hatAngebot = false;
    /**
     * Prefix des Reportverzeichnis .../Reports/
     */
    public static String PREFIX_REPORT = "/opt/faktura/Reports/";
    /**
     * OS
     */
    public static boolean bWindows = false;
    /**
     * Betriebsumgebung
     */
    public static boolean doDesktop = true;
    public static boolean kde = false;
    /**
     * Kundenverzeichnis für Archivierung
     */
    public static String vzArchiveRoot;
    /**
     * These subdirectories are set only from a single $ARCHIV entry and remain null otherwise.
     */
    public static String vzArchiveKunde;
    public static String vzArchiveRechnung;
    public static String vzArchiveLieferschein;
    public static String vzArchiveAB;
    public static String vzArchiveAngebot;
    public static String vzArchiveMahnung;
    public static String vzArchiveAnfrage;
    public static String vzArchiveBestellung;
    public static String vzArchiveFinanzamt = "";
    public static String vzArchiveFinanz_sub = "";
    /**
     * Kommando für PDF-Vorlagen-Verwaltung
     */
    public static String pdftk_bin = "/snap/bin/pdftk";
    public static String pdftk_vorlage = "stamp.pdf";
    /**
     * This becomes true only when read_logo finds a pdftk path longer than two characters.
     */
    public static boolean usePdftk = false;
    /**
     * Kommando für PDF-Anzeige
     */
    public static String pdfreader = "okular";
    /**
     * Pfad zum Geierlein-Tool
     */
    public static String geierlein = "";
    /**
     * weitere Optionen beim Anzeigen von PDFs
     */
    public static String pdfoptions = "--unique";
    /**
     * Logo anzeigen
     */
    public static boolean verwendeLogo = true;
    static final Logger logger = Logger.getLogger(Main.class.getName());
    /**
     * Kennzeichen fuer die Aufloesung der Anzeige
     */
    public static enum Aufloesung {
        /**
         * read_faktura maps config codes 0, 1 and 3 to WXGAHD, WSXGA and DSVGA. Every other code
         * maps to FullHD.
         */
        WXGAHD, WSXGA, FullHD, DSVGA
    };
    /**
     * This stays null until read_faktura has processed exactly one $FAKTURA entry.
     */
    public static Aufloesung aufloesung;
    public static double mahngebuehr = 0;
    /**
     * This is overwritten from the mahntage entry of $FAKTURA.
     */
    public static int anzMahntage = 7;
    /**
     * LK: ID des Laenderkennzeichens aus dem Firmenstamm (mindestens 1)
     */
    public static int LK = 1;
    /**
     * Loglevel
     */
    public static Level logLevel;
    /**
     * Gutschriften erzeugen
     */
    private static boolean gutschriftenErstellen = true;
    /**
     * Datenbanktyp
     */
    public static enum Datenbank {
        MySQL, H2, Postgres
    };
    /**
     * This is null until read_faktura runs. MySQL also covers mariadb, and H2 also covers hsqldb.
     */
    public static Datenbank datenbank;
    public static boolean showStatusfarben = true;
    public static boolean showVerleih = false;
    public static boolean neuesFormular = false;

    /**
     *
     * Erzeugt die Tabelle Nummernkreis.
     *
     */
    private static void updateNummernkreis(Connection con) {
        // The table holds one counter row per year, with jahr as the key. The ENGINE clause is
        // MySQL/MariaDB syntax.
        String sql = new String(
                "CREATE TABLE Nummernkreis (jahr char(4) unique not null, nummer int not null, "
                        + "primary key(jahr)");
        sql += " ) ENGINE = InnoDB;";

        try {
            Statement st = con.createStatement(
                    ResultSet.TYPE_SCROLL_INSENSITIVE,
                    ResultSet.CONCUR_READ_ONLY);
            st.execute(sql);
            st.close();
        } catch (SQLException e) {
            e.printStackTrace();
            logger.fine("Fehler in DB: konnte updateNummernkreis nicht durchführen!");
        }
    }
    /**
     *
     * Ergänzt die Tabelle Firmenstamm um die Spalte Absender.
     *
     */
    @SuppressWarnings("unused")
    private static void updateAbsender(Connection con) {

        try {
            Statement st = con.createStatement(
                    ResultSet.TYPE_SCROLL_INSENSITIVE,
                    ResultSet.CONCUR_READ_ONLY);
            st.execute("alter table Firmenstamm add Absender varchar(255)");
            st.close();
        } catch (SQLException e) {
            e.printStackTrace();
            logger.fine("Fehler in DB: konnte update nicht durchführen!");
        }
    }
    /**
     *
     * Hole Main-Frame.
     *
     * @return JFrame
     */
    public static JFrame getMainFrame() {
        return frame;
    } // getMainFrame

    /**
     * Lesen verschiedener Daten aus der Konfigurationsdatei.
     *
     * @param isLinux
     */
    private static void readConfig(boolean isLinux) {
        read_faktura();
        read_pdf();
        read_logo();
        read_archive(isLinux);
        read_prefix();
    }

    /**
     * Lesen des Geierlein-Kommandos.
     */
    private static void readGeierlein() {
        geierlein = getTool("geierlein");
        // An empty tool entry falls back to a fixed installation directory.
        if (geierlein.length() < 1) {
            geierlein = "/home/benutzer/Programme/geierlein/geierlein-master/";
        }
    }
    /**
     * Lesen des faktura-Eintrages.
     */
    private static void read_faktura() {
        System.out.print("Lese $FAKTURA . . . ");
        ConfigFakturaLST faktLst = new ConfigFakturaLST("$FAKTURA");
        faktLst.lesen("faktura.cfg", false);
        // Everything below, including the database URL, datenbank and aufloesung, is applied only
        // when exactly one $FAKTURA entry exists. With zero or several entries the field defaults
        // remain, and datenbank and aufloesung stay null.
        if (faktLst.getAnzahl() == 1) { // über Liste angesprochen
            ConfigFaktura cfgFaktura = faktLst.get(0); // erster Eintrag
            if (cfgFaktura == null) {
                System.err.println("Probleme beim Lesen von $FAKTURA");
                return;
            }
            treiber = new String(cfgFaktura.treiber.getValue());
            dbhost = "jdbc:";
            dbhost += treiber;
            dbuser = cfgFaktura.username.getValue();
            dbpwd = cfgFaktura.userpassword.getValue();

            if (treiber.equals("mysql")) {
                dbhost += "://";
                dbhost += cfgFaktura.hostname.getValue();
                dbhost += "/";
                dbhost += cfgFaktura.datenbank.getValue();
                datenbank = Datenbank.MySQL;
            } else if (treiber.equals("h2")) {
                datenbank = Datenbank.H2;
                if (bWindows) {
                    String s = cfgFaktura.datenbank.getValue();
                    dbhost += ":";
                    // Every '#' in the configured database value becomes ':', and "faktura" is
                    // appended as the file name. For example, "C#/daten" gives
                    // "jdbc:h2:C:/daten\faktura" on Windows.
                    dbhost += s.replace('#', ':');
                    dbhost += "\\faktura";
                } else {
                    String s = cfgFaktura.datenbank.getValue();
                    dbhost += ":";
                    // Same mapping with a forward slash: "/home/x/db" gives
                    // "jdbc:h2:/home/x/db/faktura".
                    dbhost += s.replace('#', ':');
                    dbhost += "/faktura";
                }
                // H2 always connects with an empty password, whatever the config file holds.
                dbpwd = "";
                // Passwort auslassen
            } else if (treiber.equals("postgres")) {
                datenbank = Datenbank.Postgres;
                dbhost += "ql";
                dbhost += "://";
                dbhost += cfgFaktura.hostname.getValue();
                dbhost += ":";
                dbhost += cfgFaktura.port.getValue();
                dbhost += "/";
                dbhost += cfgFaktura.datenbank.getValue();
            } else if (treiber.equals("hsqldb")) {
                datenbank = Datenbank.H2;
                // z.B. jdbc:hsqldb:hsql://::1:9001/gps
                dbhost += ":hsql://";
                dbhost += cfgFaktura.hostname.getValue();
                dbhost += ":9001/";
                dbhost += cfgFaktura.datenbank.getValue();
            } else if (treiber.equals("mariadb")) {
                datenbank = Datenbank.MySQL;
                dbhost += "://";
                dbhost += cfgFaktura.hostname.getValue();
                dbhost += "/";
                dbhost += cfgFaktura.datenbank.getValue();
            }

            vorbelegung_mwst = cfgFaktura.vorbelegung_mwst.getValue();
            vorbelegung_zk = cfgFaktura.vorbelegung_zk.getValue();
            vorbelegung_liefertage = cfgFaktura.vorbelegung_liefertage.getValue();
            vorbelegung_me = cfgFaktura.vorbelegung_me.getValue();
            neueDinNorm = cfgFaktura.neueDinNorm.getValue();
            fullScreen = cfgFaktura.fullScreen.getValue();
            projektverwaltung = cfgFaktura.projektverwaltung.getValue();
            hatGewerke = cfgFaktura.hatGewerke.getValue();
            hatAB = cfgFaktura.hatAB.getValue();
            hatLS = cfgFaktura.hatLS.getValue();
            hatAngebot = cfgFaktura.hatAngebot.getValue();
            gueltigkeitAngebot = cfgFaktura.gueltigkeit.getValue();
            String help = cfgFaktura.mahngebuehr.getValue();
            // A German decimal comma is accepted: "2,50" becomes 2.5. If parsing fails,
            // mahngebuehr keeps its previous value, which is 0 by default.
            help = help.replace(',', '.');
            try {
                mahngebuehr = Double.parseDouble(help);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            anzMahntage = cfgFaktura.mahntage.getValue();
            istKleinunternehmer = cfgFaktura.istKleinunternehmer.getValue();
            showStatusfarben = cfgFaktura.statusfarben.getValue();
            showVerleih = cfgFaktura.hatVerleih.getValue();
            // The config codes 0, 1 and 3 map directly. The value 2, and any other unknown value,
            // falls back to FullHD.
            switch (cfgFaktura.aufloesung.getValue()) {
            case 0: aufloesung = Aufloesung.WXGAHD; break;
            case 1: aufloesung = Aufloesung.WSXGA; break;
            case 3: aufloesung = Aufloesung.DSVGA; break;
            default: aufloesung = Aufloesung.FullHD;
            }
            gutschriftenErstellen = cfgFaktura.gutschriftErstellen.getValue();
            neuesFormular = cfgFaktura.neuesFormular.getValue();

            // The logger level is only set here, so it stays at its default unless exactly one
            // $FAKTURA entry was read.
            logLevel = Level.parse(cfgFaktura.loglev.getValue());
            if  (logLevel != null) {
                logger.setLevel(logLevel);
                logger.finest("Logging gestartet: " + logLevel.getName());
            } else {
                logger.setLevel(Level.ALL);
                logger.fine("Loglevel ALL: Logging gestartet.");
            }
            System.out.println(logger.getName());

            logger.fine("Datenbank-Treiber: " + treiber);
            logger.fine("Datenbank-Host: " + dbhost);
            logger.fine("Datenbank-User: " + dbuser);
            // The password itself is never logged, only a mask.
            logger.fine("Datenbank-Pass: *******");
            logger.fine("Vorbelegung MwSt: " + vorbelegung_mwst);
            logger.fine("Vorbelegung ZK: " + vorbelegung_zk);
            logger.fine("Vorbelegung Liefertage: " + vorbelegung_liefertage);
            logger.fine("Vorbelegung ME: " + vorbelegung_me);
            logger.fine("Auflösung:      " + aufloesung);

            System.out.println("Datenbank-Treiber: " + treiber);
            System.out.println("Datenbank-Host: " + dbhost);
        } else {
            System.err.println("Falsche Anzahl $FAKTURA-Eintraege: "
                    + faktLst.getAnzahl());
        }
    }

    /**
     * Lesen des $PDFLESER-Eintrages, z.B. =&quot;okular --unique&quot;
     * <br>bei windows wird das Tool &quot;pdf&quot; verwendet
     */
    private static void read_pdf() {
        // On Windows the reader comes from the "pdf" tool, and the config file's $PDFLESER entry
        // is never read. Both branches return here.
        if (bWindows) {
            pdfreader = getTool("pdf");
            if (pdfreader.length() > 1) {
                return;
            } else {
                doDesktop = true;
                return;
            }
        }

        // Linux und Umgebung ======================================
        String desktop = System.getenv("XDG_CURRENT_DESKTOP");
        doDesktop = true;
        // Under KDE, doDesktop is switched off and kde is set. Every other desktop, or an unset
        // variable, leaves doDesktop true.
        if ("KDE".equals(desktop)) {
            doDesktop = false;
            kde = true;
        }

        System.out.print("Lese $PDFLESER . . . ");
        ConfigPDFLST pdfLst = new ConfigPDFLST("$PDFLESER");
        pdfLst.lesen("faktura.cfg", false);

        if (pdfLst.getAnzahl() == 1) { // über Liste angesprochen
            ConfigPDF cfgPdf = pdfLst.get(0); // erster Eintrag
            if (cfgPdf == null) {
                logger.warning("Kein $PDFLESER vorhanden. Verwende: " + pdfreader);
                return;
            }
            pdfreader = cfgPdf.pdfreader.getValue();
            if (bWindows) {
                // Entfernen der Anführungszeichen für windows
                int i = pdfreader.length();
                if ((--i > 1) && (pdfreader.charAt(i) == '"')
                                && (pdfreader.charAt(i - 1) == '"')) {
                    pdfreader = pdfreader.substring(0, i - 1);
                }
                i = pdfreader.length();
                if ((i > 2) && (pdfreader.charAt(1) == '"')
                                && (pdfreader.charAt(0) == '=')) {
                    pdfreader = pdfreader.substring(2, (i - 1));
                }
            }
            pdfoptions = cfgPdf.pdfoptions.getValue();
            // An options value of "" or ="" in the config file means no options at all.
            if (pdfoptions.equals("\"\"") || pdfoptions.equals("=\"\"")) {
                pdfoptions = "";
            }
            logger.fine("Verwende zur PDF-Anzeige: <" + pdfreader + ">  <" + pdfoptions + ">");
            System.out.println("Verwende zur PDF-Anzeige: <" + pdfreader + ">  <" + pdfoptions + ">");
        } else {
            if (pdfLst.getAnzahl() == 0) {
                logger.warning("Kein $PDFLESER vorhanden. Verwende: " + pdfreader);
            } else {
                logger.warning("Statt einem Eintrag $PDFLESER sind "
                                + pdfLst.getAnzahl() + " vorhanden. Verwende: " + pdfreader);
            }
        }
    }

    /**
     * Lesen des ... Archiv-Verzeichnisses
     */
    private static void read_archive(boolean bLinux) {
        System.out.print("Lese $ARCHIV . . . ");
        ConfigArchiveLST archiveLst = new ConfigArchiveLST("$ARCHIV");
        archiveLst.lesen("faktura.cfg", false);
        if (archiveLst.getAnzahl() == 1) { // über Liste angesprochen
            ConfigArchive cfgArchive = archiveLst.get(0); // erster Eintrag
            if (cfgArchive == null) {
                logger.warning("Kein $ARCHIVE vorhanden.");
                return;
            }
            vzArchiveRoot = new String(cfgArchive.rootVZ.getValue());
            // Guarantees a trailing slash, so "/home/x/Archiv" becomes "/home/x/Archiv/". This
            // assumes rootVZ is not empty.
            if (vzArchiveRoot.charAt(vzArchiveRoot.length() - 1) != '/') {
                vzArchiveRoot += "/";
            }
            vzArchiveKunde = new String(cfgArchive.kundenVZ.getValue());
            vzArchiveRechnung = new String(cfgArchive.vzRechnung.getValue());
            vzArchiveLieferschein = new String(cfgArchive.vzLieferschein.getValue());
            vzArchiveAB = new String(cfgArchive.vzAB.getValue());
            vzArchiveAngebot = new String(cfgArchive.vzAngebot.getValue());
            vzArchiveMahnung = new String(cfgArchive.vzMahnung.getValue());
            vzArchiveAnfrage = new String(cfgArchive.vzAnfrage.getValue());
            vzArchiveBestellung = new String(cfgArchive.vzBestellung.getValue());
            vzArchiveFinanzamt = cfgArchive.vzFinanzamt.getValue();
            vzArchiveFinanz_sub = cfgArchive.vzFinanz_sub.getValue();

            logger.fine("Verwende zur Archivierung:" + vzArchiveRoot + "/" + vzArchiveKunde);

        } else {
            if (archiveLst.getAnzahl() == 0) {
                logger.warning("Kein $ARCHIV vorhanden.");
            } else {
                logger.warning("Statt einem Eintrag $ARCHIV sind "
                                + archiveLst.getAnzahl() + " vorhanden.");
            }
            // Without exactly one $ARCHIV entry, Linux terminates the program. Other systems
            // continue with the archive directories still null.
            if (bLinux) {
                System.exit(-1);
            }
        }
    }

    /**
     * Lesen des Report-Prefix-Verzeichnisses =&quot;/opt/faktura/Reports/&quot;<br>
     * bei windows
     * $REPORT{ c:/home/faktura/Reports/}
     */
    private static void read_prefix() {
        System.out.print("Lese $Report . . . ");
        ConfigReportLST reportLst = new ConfigReportLST("$REPORT");
        reportLst.lesen("faktura.cfg", false);
        // With zero or several $REPORT entries, PREFIX_REPORT keeps its built-in default.
        if (reportLst.getAnzahl() == 1) { // über Liste angesprochen
            ConfigReport cfgReport = reportLst.get(0); // erster Eintrag
            if (cfgReport == null) {
                logger.warning("Kein $REPORT.");
                return;
            }
            PREFIX_REPORT = cfgReport.prefix.getValue();
            if (!bWindows) {
                // Outside Windows the surrounding quote syntax is stripped, so
                // ="/opt/faktura/Reports/" becomes /opt/faktura/Reports/.
                if (PREFIX_REPORT.startsWith("=\"")) {
                    PREFIX_REPORT = PREFIX_REPORT.substring(2);
                }
                if (PREFIX_REPORT.endsWith("\"")) {
                    PREFIX_REPORT = PREFIX_REPORT.substring(0, PREFIX_REPORT.length()-1);
                }
            }
        }
    }

    /**
     * Prüfen und Lesen der Logo-Option
     */
    private static void read_logo() {
        System.out.print("Lese $LOGO . . . ");
        ConfigLogoLST logoLst = new ConfigLogoLST("$LOGO");
        logoLst.lesen("faktura.cfg", false);
        if (logoLst.getAnzahl() == 1) { // über Liste angesprochen
            ConfigLogo cfgLogo = logoLst.get(0); // erster Eintrag
            if (cfgLogo == null) {
                logger.warning("Kein $LOGO vorhanden. Verwende: " + verwendeLogo);
                return;
            }
            String logo = new String(cfgLogo.logo.getValue());
            // Only "AN" or "JA", in any letter case, enable the logo. Any other value disables it.
            if ((logo.compareToIgnoreCase("AN") == 0)
                            || (logo.compareToIgnoreCase("JA") == 0)) {
                verwendeLogo = true;
            } else {
                verwendeLogo = false;
            }
            logger.fine("Verwende zur Rechnungsanzeige Logo: <" + verwendeLogo + ">");

            // pdftk is only switched on when the configured path is longer than two characters.
            // Otherwise the built-in pdftk_bin and pdftk_vorlage stay and usePdftk stays false.
            if (cfgLogo.pdftk.getValue().length() > 2) {
                pdftk_bin = cfgLogo.pdftk.getValue();
                pdftk_vorlage = cfgLogo.vorlage.getValue();
                usePdftk = true;
            }
        } else {
            if (logoLst.getAnzahl() == 0) {
                logger.warning("Kein $LOGO vorhanden. Verwende: " + verwendeLogo);
            } else {
                logger.warning("Statt einem Eintrag $LOGO sind "
                                + logoLst.getAnzahl() + " vorhanden. Verwende: " + verwendeLogo);
            }
        }
    }

    /*
     * Helper-Methoden
     *
     */
    /**
     * Hole Kennzeichen für die neue DIN-Norm.
     *
     * @return Kennzeichen für die neue DIN-Norm
     */
    public static boolean getNeueDinNorm() {
        return neueDinNorm;
    }

    /**
     * Hole Absender.
     *
     * @return Absender
     */
    public static String getAbsender() {
        // This method opens its own connection and closes it after reading. The other getters use
        // the caller's connection and leave it open.
        Connection conn = getConnection();
        String s = new String("");
        try {
            Statement st = conn.createStatement(
                            ResultSet.TYPE_SCROLL_INSENSITIVE,
                            ResultSet.CONCUR_READ_ONLY);
            ResultSet rs = null;
            rs = st.executeQuery(
                            "select Firmenname, Strasse, PLZ, Ort from Firmenstamm where ID_Firmenstamm = 1");
            // The result has the form "Firmenname · Strasse · PLZ Ort". If there is no company row
            // with ID 1, or an SQL error occurs, the result is an empty string.
            if (rs.next()) {
                s += rs.getString("Firmenname");
                s += " · ";
                s += rs.getString("Strasse");
                s += " · ";
                s += rs.getString("PLZ");
                s += " ";
                s += rs.getString("Ort");
            }
            rs.close();
            st.close();
            conn.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Hole Waehrung.
     *
     * @return Waehrung
     */
    private static String getWaehrung(Connection conn) {
        String s = new String("");
        try {
            Statement st = conn.createStatement(
                            ResultSet.TYPE_SCROLL_INSENSITIVE,
                            ResultSet.CONCUR_READ_ONLY);
            ResultSet rs = null;
            rs = st.executeQuery(
                            "select Waehrung, ID_LK from Firmenstamm where ID_Firmenstamm = 1");
            if (rs.next()) {
                s += rs.getString("Waehrung");
                // Side effect: this sets the global LK and raises any value below 1 to 1, which
                // keeps the minimum of 1 documented on LK.
                LK = rs.getInt("ID_LK");
                if (LK < 1) {
                    LK = 1;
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
     * Hole Firmenname.
     *
     * @return Firmenname
     */
    public static String getFirmenbezeichnung(Connection conn) {
        String s = new String("");
        try {
            Statement st = conn.createStatement(
                            ResultSet.TYPE_SCROLL_INSENSITIVE,
                            ResultSet.CONCUR_READ_ONLY);
            ResultSet rs = null;
            rs = st.executeQuery("select Firmenname from Firmenstamm where ID_Firmenstamm = 1");
            // Only company row 1 is read. If that row is missing, the result is an empty string.
            if (rs.next()) {
                s += rs.getString("Firmenname");
            }
            rs.close();
            st.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Hole Steuernummer.
     *
     * @return Steuernummer
     */
    public static String getSteuernummer(Connection conn, boolean withText) {
        String s = "";
        // With withText and no company row, the result is only the label "Steuernummer: ".
        if (withText) {
            s += "Steuernummer: ";
        }
        try {
            Statement st = conn.createStatement(
                            ResultSet.TYPE_SCROLL_INSENSITIVE,
                            ResultSet.CONCUR_READ_ONLY);
            ResultSet rs = null;
            rs = st.executeQuery(
                            "select Steuernummer from Firmenstamm where ID_Firmenstamm = 1");
            if (rs.next()) {
                s += rs.getString("Steuernummer");
            }
            rs.close();
            st.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return s;
    }

} // Main
