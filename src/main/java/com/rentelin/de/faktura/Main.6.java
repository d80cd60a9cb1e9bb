package com.rentelin.de.faktura;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Logger;

/**
 * Hauptklasse für ein Faktura-Programm
 *
 */

public class Main {

  static final Logger logger = Logger.getLogger(Main.class.getName());

  /**
   * The update methods choose their SQL from datenbank. If it is still null, every comparison is
   * false, and they produce the plain form: double columns and no ENGINE clause.
   */
  public enum Datenbank {
    MySQL, H2, Postgres
  };

  // zeigt an, mit welcher Datenbank gearbeitet wird
  public static Datenbank          datenbank;

  // ///////////////////////////////////////////////////////////////////
  // --- Datenbankversion 63
  // ///////////////////////////////////////////////////////////////////
  private static boolean update63(Connection con) {
    int zaehler = 0;

    // Mengeneinheit 'Tag' eintragen
    String me = "insert into ME values (3, 'Tag');";

    // Verleihartikeltabelle anlegen
    String verleihartikel = new String("CREATE TABLE VerleihArtikel");
    verleihartikel += "  (";
    verleihartikel += "    ID_VerleihArtikel  int            not null,";
    verleihartikel += "    bezeichnung        varchar(255)   unique not null,";
    verleihartikel += "    seriennummer       varchar(255)   not null,";
    verleihartikel += "    bild               varchar(255),";
    verleihartikel += "    lagerort           varchar(255)   not null,";
    // Postgres has no type named double, so its 8-byte float8 is used there; the other databases
    // get double.
    if (datenbank == Datenbank.Postgres)
      verleihartikel += "    nettoverleihpreis  float8,";
    else
      verleihartikel += "    nettoverleihpreis  double,";
    verleihartikel += "    ID_MwSt            int,";
    verleihartikel += "    ID_ME              int,";
    verleihartikel += "    status             int,";
    verleihartikel += "";
    verleihartikel += "    primary key(ID_VerleihArtikel),";
    verleihartikel += "";
    verleihartikel += "    foreign key(ID_MwSt) references MwSt(ID_MwSt),";
    verleihartikel += "    foreign key(ID_ME) references ME(ID_ME)";
    verleihartikel += "  )";
    // MySQL gets ENGINE = InnoDB because that engine enforces the foreign keys below. The other
    // databases just end the statement.
    if (datenbank == Datenbank.MySQL)
      verleihartikel += " ENGINE = InnoDB;";
    else
      verleihartikel += ";";

    // Verleihungstabelle anlegen
    String verleihung = new String("CREATE TABLE Verleihung");
    verleihung += "  (";
    verleihung += "    ID_Verleihung      int    not null,";
    verleihung += "    ID_VerleihArtikel  int    not null,";
    verleihung += "    ID_Kunde           int,";
    // Both date columns are unique across the whole table, so no two Verleihung rows may share an
    // ausleihtag or a rueckgabetag, even for different articles.
    verleihung += "    ausleihtag         date   unique not null,";
    verleihung += "    rueckgabetag       date   unique not null,";
    verleihung += "";
    verleihung += "    primary key(ID_Verleihung),";
    verleihung += "";
    verleihung += "    foreign key(ID_VerleihArtikel) references VerleihArtikel(ID_VerleihArtikel),";
    verleihung += "    foreign key(ID_Kunde) references Kunden(ID_Kunde)";
    verleihung += "  )";
    if (datenbank == Datenbank.MySQL)
      verleihung += " ENGINE = InnoDB;";
    else
      verleihung += ";";

    // Every update method returns false at the first SQLException and true only when all of its
    // statements executed.
    try {
      Statement st = con.createStatement();
      st.execute(me);
      zaehler++;
      st.execute(verleihartikel);
      zaehler++;
      // Verleihung references VerleihArtikel by foreign key, so it can only be created after
      // VerleihArtikel exists.
      st.execute(verleihung);
      st.close();
    } catch (SQLException se) {
      // zaehler counts the statements that completed, so 0 means the ME insert failed, 1 means the
      // VerleihArtikel table failed and 2 means the Verleihung table failed. Statements that ran
      // before the failure stay applied.
      if (zaehler == 0)
        logger.severe(me);
      else if (zaehler == 1)
        logger.severe(verleihartikel);
      else
        logger.severe(verleihung);

      return false;
    }
    return true;
  }

  // ///////////////////////////////////////////////////////////////////
  // --- Datenbankversion 66
  // ///////////////////////////////////////////////////////////////////
  private static boolean update66(Connection con) {

    // Spalte Bankverbindung im Firmenstamm auf varchar(255) ändern
    String aenderefirma = "Alter table Firmenstamm ";
    // Postgres changes a column type with ALTER COLUMN ... TYPE. Every other database gets the
    // MODIFY COLUMN form.
    if (datenbank == Datenbank.Postgres) {
      aenderefirma += "ALTER COLUMN Bankverbindung TYPE varchar(255);";
    } else {
      aenderefirma += "MODIFY COLUMN Bankverbindung varchar(255);";
    }

    try {
      Statement st = con.createStatement();
      st.execute(aenderefirma);
      st.close();
    } catch (SQLException se) {
      logger.severe(aenderefirma);
      return false;
    }
    return true;
  }

  // ///////////////////////////////////////////////////////////////////
  // --- Datenbankversion 71
  // ///////////////////////////////////////////////////////////////////
  private static boolean update71(Connection con) {

    // Array für die Statementbefehle
    String[] sql = { "alter table LK add Langbezeichnung  varchar(255);",
        "alter table LK add Kurzbezeichnung  varchar(5);",
        "update LK set Langbezeichnung = 'Deutschland', Kurzbezeichnung = 'D' where bezeichnung = 'DE';",
        "update LK set Langbezeichnung = '\u00d6sterreich', Kurzbezeichnung = 'A' where bezeichnung = 'AT';",
        "update LK set Langbezeichnung = 'Schweiz', Kurzbezeichnung = 'CH' where bezeichnung = 'CH';",
        "update LK set Langbezeichnung = 'Italien', Kurzbezeichnung = 'I' where bezeichnung = 'IT';",
        "alter table MwSt add ID_LK int;",
        "alter table MwSt add foreign key(ID_LK) references LK(ID_LK);", "update MwSt set ID_LK = 1;" };

    // durchnumerrierte Ausfuehrung der Statements
    int i = 0;
    // The order matters. The new LK columns must exist before the updates fill them, and ID_LK
    // must exist before its foreign key. The last statement sets ID_LK to 1 for every MwSt row.
    try {
      Statement st = con.createStatement();
      for (i = 0; i < sql.length; i++) {
        st.execute(sql[i]);
      }
      st.close();
    } catch (SQLException se) {
      logger.severe("Fehler bei Anweisung " + i + ":");
      logger.severe(sql[i]);
      return false;
    }
    return true;
  }

  // ///////////////////////////////////////////////////////////////////
  // --- Datenbankversion 72
  // ///////////////////////////////////////////////////////////////////
  private static boolean update72(Connection con) {

    // abweichendes Land in den Belegen
    String aenderebeleg = "alter table Belege add AbwLand varchar(255);";

    try {
      Statement st = con.createStatement();
      st.execute(aenderebeleg);
      st.close();
    } catch (SQLException se) {
      logger.severe(aenderebeleg);
      return false;
    }
    return true;
  }

  // ///////////////////////////////////////////////////////////////////
  // --- Datenbankversion 70
  // ///////////////////////////////////////////////////////////////////
  private static boolean update70(Connection con) {

    // Fläche im Aufmass
    String flaeche = "alter table Aufmass add flaeche ";
    if (datenbank == Datenbank.Postgres)
      flaeche += "float8;";
    else
      flaeche += "double;";

    try {
      Statement st = con.createStatement();
      st.execute(flaeche);
      st.close();
    } catch (SQLException se) {
      logger.severe(flaeche);
      return false;
    }
    return true;
  }

  // ///////////////////////////////////////////////////////////////////
  // --- Datenbankversion 69
  // ///////////////////////////////////////////////////////////////////
  private static boolean update69(Connection con) {

    // Internetadresse im Firmenstamm
    String neuesFeld = "alter table Firmenstamm add Internet varchar(255);";

    try {
      Statement st = con.createStatement();
      st.execute(neuesFeld);
      st.close();
    } catch (SQLException se) {
      logger.severe(neuesFeld);
      return false;
    }
    return true;
  }

  // ///////////////////////////////////////////////////////////////////
  // --- Datenbankversion 75
  // ///////////////////////////////////////////////////////////////////
  private static boolean update75(Connection con) {

    // Kalkulationspreis im Artikel
    String kalkpreis = new String("ALTER TABLE Artikel add kalkpreis ");
    if (datenbank == Datenbank.Postgres)
      kalkpreis += "float8;";
    else
      kalkpreis += "double;";

    try {
      Statement st = con.createStatement();
      st.execute(kalkpreis);
      st.close();
    } catch (SQLException se) {
      logger.severe(kalkpreis);
      se.printStackTrace();
      logger.info("SQL-Fehler bei SQL-Befehl: " + kalkpreis);
      return false;
    }
    return true;
  }

  // ///////////////////////////////////////////////////////////////////
  // --- Datenbankversion 76
  // ///////////////////////////////////////////////////////////////////
  private static boolean update76(Connection con) {

    // Anzahl und Einzelpreis der Kaufteile
    String anzahl = new String("ALTER TABLE Kaufteile add anzahl ");
    if (datenbank == Datenbank.Postgres)
      anzahl += "float8;";
    else
      anzahl += "double;";

    String einzelpreis = new String("ALTER TABLE Kaufteile add einzelpreis ");
    if (datenbank == Datenbank.Postgres)
      einzelpreis += "float8;";
    else
      einzelpreis += "double;";

    try {
      Statement st = con.createStatement();
      st.execute(anzahl);
      st.execute(einzelpreis);
      st.close();
    } catch (SQLException se) {
      // Only the anzahl statement is logged as severe, but both statements are written to info,
      // since either may have failed. If anzahl fails, einzelpreis is never executed.
      logger.severe(anzahl);
      se.printStackTrace();
      logger.info("SQL-Fehler bei SQL-Befehl: " + anzahl);
      logger.info("SQL-Fehler bei SQL-Befehl: " + einzelpreis);
      return false;
    }
    return true;
  }

  // ///////////////////////////////////////////////////////////////////
  // --- Datenbankversion 78
  // ///////////////////////////////////////////////////////////////////
  private static boolean update78H2(Connection con) {
    int zeile = -1;
    String alg = "ALTER TABLE USt add ";
    String[] sql = { alg + "Text4 varchar(255);", alg + "Text5 varchar(255);",
        alg + "Netto4 double;", alg + "Netto5 double;", alg + "MwSt4 double;",
        alg + "MwSt5 double;" };

    try {
      Statement st = con.createStatement();
      for (int i = 0; i < sql.length; i++) {
        // zeile is set before execute, so in the catch it points at the statement that threw.
        // Columns added before that statement remain.
        zeile = i;
        st.execute(sql[i]);
      }
      st.close();
    } catch (SQLException se) {
      logger.severe("SQL-Fehler bei SQL-Befehl: " + sql[zeile]);
      se.printStackTrace();
      return false;
    }
    return true;
  }

  // ///////////////////////////////////////////////////////////////////
  // --- Datenbankversion 78
  // ///////////////////////////////////////////////////////////////////
  private static boolean update78(Connection con) {

    // H2 gets one ALTER per column from update78H2, while MySQL and Postgres get a single ALTER
    // that adds all six columns.
    if (datenbank == Datenbank.H2)
      return update78H2(con);

    String ust = "alter table USt add Text4 varchar(255), add Text5 varchar(255), "
        + "add Netto4 double, add Netto5 double, add MwSt4 double, add MwSt5 double;";
    if (datenbank == Datenbank.Postgres)
      ust = "alter table USt add Text4 varchar(255), add Text5 varchar(255), "
          + "add Netto4 float8, add Netto5 float8, add MwSt4 float8, add MwSt5 float8;";

    try {
      Statement st = con.createStatement();
      st.execute(ust);
      st.close();
    } catch (SQLException se) {
      logger.severe(ust);
      se.printStackTrace();
      logger.info("SQL-Fehler bei SQL-Befehl: " + ust);
      return false;
    }
    return true;
  }

  // ///////////////////////////////////////////////////////////////////
  // --- Datenbankversion 79
  // ///////////////////////////////////////////////////////////////////
  private static boolean update79(Connection con) {
    // The column is added before the foreign key that uses it, and the key requires the ZK table
    // to exist already.
    String[] sql = { "alter table Kunden add ID_ZK int;",
        "alter table Kunden add foreign key(ID_ZK) references ZK(ID_ZK);" };

    int i = 0;
    try {
      Statement st = con.createStatement();
      for (i = 0; i < sql.length; i++) {
        st.execute(sql[i]);
      }
      st.close();
    } catch (SQLException se) {
      logger.severe("Fehler bei Anweisung " + i + ":");
      logger.severe(sql[i]);
      return false;
    }
    return true;
  }

  // ///////////////////////////////////////////////////////////////////
  // --- Datenbankversion 77
  // ///////////////////////////////////////////////////////////////////
  private static boolean update77(Connection conn) {
    String sql = new String("CREATE TABLE AboRechnung");
    sql += "  (";
    sql += "    ID_AboRechnung      INTEGER,";
    if (datenbank == Datenbank.Postgres)
      sql += "    netto               float8          not null,";
    else
      sql += "    netto               double          not null,";
    if (datenbank == Datenbank.Postgres)
      sql += "    mwst                float8          not null,";
    else
      sql += "    mwst                double          not null,";
    if (datenbank == Datenbank.Postgres)
      sql += "    brutto              float8          not null,";
    else
      sql += "    brutto              double          not null,";
    sql += "    ID_MwSt             int             not null,";
    sql += "    Belegtext           varchar(4096)   not null,";
    sql += "    ID_ZK               int             not null,";
    sql += "    ID_Artikel          int,";
    sql += "    Name                varchar(255)    not null,";
    sql += "    ID_Kunde            int             not null,";
    sql += "    ID_Ansprechpartner  int             not null,";
    sql += "";
    sql += "    primary key(ID_AboRechnung),";
    sql += "";
    sql += "    foreign key(ID_MwSt) references MwSt(ID_MwSt),";
    sql += "    foreign key(ID_ZK) references ZK(ID_ZK),";
    sql += "    foreign key(ID_Artikel) references Artikel(ID_Artikel)";
    sql += "  )";
    if (datenbank == Datenbank.MySQL)
      sql += " ENGINE = InnoDB;";
    else
      sql += ";";
    try {
      Statement st = conn.createStatement();
      st.execute(sql);
      st.close();
    } catch (SQLException se) {
      logger.severe(sql);
      se.printStackTrace();
      logger.info("SQL-Fehler bei SQL-Befehl: " + sql);
      return false;
    }
    // The chain runs update77, then update77a, then update77b, because AboPositionen references
    // AboRechnung. It returns true only if all three tables were created. A later failure leaves
    // the earlier tables in place.
    return update77a(conn);
  }

  // ///////////////////////////////////////////////////////////////////
  // --- Positionen der Aboabrechnungen
  // ///////////////////////////////////////////////////////////////////
  private static boolean update77a(Connection conn) {
    String sql = new String("CREATE TABLE AboPositionen");
    sql += "  (";
    sql += "    ID_Beleg     INTEGER,";
    sql += "    ID_Pos       int,";
    sql += "    Text1        varchar(255),";
    sql += "    Text2        varchar(255),";
    if (datenbank == Datenbank.Postgres)
      sql += "    Anzahl       float8         not null,";
    else
      sql += "    Anzahl       double         not null,";
    if (datenbank == Datenbank.Postgres)
      sql += "    Preis        float8         not null,";
    else
      sql += "    Preis        double         not null,";
    if (datenbank == Datenbank.Postgres)
      sql += "    Summe        float8         not null,";
    else
      sql += "    Summe        double         not null,";
    sql += "    Lieferdatum  date,";
    sql += "    ID_ME        int,";
    sql += "";
    // A position number is unique per Beleg only. ID_Beleg points at AboRechnung, not at Belege.
    sql += "    primary key(ID_Beleg,ID_Pos),";
    sql += "";
    sql += "    foreign key(ID_Beleg) references AboRechnung(ID_AboRechnung),";
    sql += "    foreign key(ID_ME) references ME(ID_ME)";
    sql += "  )";
    if (datenbank == Datenbank.MySQL)
      sql += " ENGINE = InnoDB;";
    else
      sql += ";";
    try {
      Statement st = conn.createStatement();
      st.execute(sql);
      st.close();
    } catch (SQLException se) {
      logger.severe(sql);
      se.printStackTrace();
      logger.info("SQL-Fehler bei SQL-Befehl: " + sql);
      return false;
    }
    return update77b(conn);
  }

  // ///////////////////////////////////////////////////////////////////
  // --- individuelle Preise für Kunden
  // ///////////////////////////////////////////////////////////////////
  private static boolean update77b(Connection conn) {
    String sql = new String("CREATE TABLE ArtikelKundenpreise");
    sql += "  (";
    sql += "    ID_Artikel  int      not null,";
    sql += "    ID_Kunde    int      not null,";
    if (datenbank == Datenbank.Postgres)
      sql += "    nettopreis  float8   not null,";
    else
      sql += "    nettopreis  double   not null,";
    sql += "";
    // This allows one net price per article and customer. Only ID_Kunde has a foreign key, so
    // ID_Artikel is not checked against Artikel.
    sql += "    primary key(ID_Artikel,ID_Kunde),";
    sql += "";
    sql += "    foreign key(ID_Kunde) references Kunden(ID_Kunde)";
    sql += "  )";
    if (datenbank == Datenbank.MySQL)
      sql += " ENGINE = InnoDB;";
    else
      sql += ";";
    try {
      Statement st = conn.createStatement();
      st.execute(sql);
      st.close();
    } catch (SQLException se) {
      logger.severe(sql);
      se.printStackTrace();
      logger.info("SQL-Fehler bei SQL-Befehl: " + sql);
      return false;
    }
    return true;
  }

  // ///////////////////////////////////////////////////////////////////
  // --- Datenbankversion 74
  // ///////////////////////////////////////////////////////////////////
  private static boolean update74(Connection con) {

    // Baugruppentabelle anlegen
    String bg = new String("CREATE TABLE Baugruppe");
    bg += "  (";
    bg += "    ID_Artikel   int            not null,";
    bg += "    ID_Pos       int            not null,";
    bg += "    Bezeichnung  varchar(255)   not null,";
    if (datenbank == Datenbank.Postgres)
      bg += "    anzahl       float8,";
    else
      bg += "    anzahl       double,";
    bg += "    ID_Kaufteil  int,";
    if (datenbank == Datenbank.Postgres)
      bg += "    netto        float8,";
    else
      bg += "    netto        double,";
    bg += "";
    // Baugruppe positions are numbered per article. ID_Kaufteil may be null, because it has no not
    // null constraint.
    bg += "    primary key(ID_Artikel,ID_Pos),";
    bg += "";
    bg += "    foreign key(ID_Artikel) references Artikel(ID_Artikel),";
    bg += "    foreign key(ID_Kaufteil) references Kaufteile(ID_Kaufteil)";
    bg += "  )";
    if (datenbank == Datenbank.MySQL)
      bg += " ENGINE = InnoDB;";
    else
      bg += ";";
    try {
      Statement st = con.createStatement();
      st.execute(bg);
      st.close();
    } catch (SQLException se) {
      logger.severe(bg);
      se.printStackTrace();
      logger.info("SQL-Fehler bei SQL-Befehl: " + bg);
      return false;
    }
    return true;
  }

}
