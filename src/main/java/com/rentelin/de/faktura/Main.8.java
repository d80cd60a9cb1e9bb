package com.rentelin.de.faktura;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Logger;

public class Main {
    static final Logger logger = Logger.getLogger(Main.class.getName());
    /**
     * The update methods choose column types and statement endings from this. It must be set
     * before any of them runs.
     */
    public static Datenbank         datenbank;

    public static enum Datenbank    {MySQL, H2, Postgres}

    /**
     * Drops Zeiterfassung before recreating it, so all stored time entries are lost. If the drop
     * fails, it returns false and no CREATE runs.
     */
    private static boolean updateZeiterfassung2(Connection conn)   {
        String  sQuery = "drop table Zeiterfassung";
        try {
            Statement   st;

            st = conn.createStatement();
            logger.info("SQL: " + sQuery);
            st.execute(sQuery);
            st.close();
        }
        catch (SQLException e1) {
            logger.severe("Fehler bei SQL-Anweisung: " + sQuery);
            logger.severe(e1.getMessage());
            return false;
        }
        String  bezDT = "TIMESTAMP";
        if (datenbank == Datenbank.MySQL)
            bezDT = "DATETIME";
        
        // Zeiterfassung references Projekt, so Projekt must exist before this runs. MySQL gets
        // DATETIME for start and ende and every other database gets TIMESTAMP. That includes a
        // null datenbank.
        String  sql = new String("CREATE TABLE Zeiterfassung");
        sql +=  "  (";
        sql +=  "    tag          varchar(30)    not null,";
        sql +=  "    ID_Projekt   int            not null,";
        sql +=  "    idx          int            not null,";
        sql +=  "    Bezeichnung  varchar(255)   not null,";
        sql +=  "    start       "+bezDT+",";
        sql +=  "    ende        "+bezDT+",";
        sql +=  "    gebucht      int            not null,";
        sql +=  "";
        sql +=  "    primary key(tag,ID_Projekt,idx),";
        sql +=  "";
        sql +=  "    foreign key(ID_Projekt) references Projekt(id_projekt)";
        sql +=  "  )";
        
        if (datenbank == Datenbank.MySQL)
            sql += " ENGINE = InnoDB;";
        else
            sql += ";";

        Statement st;
        try {
            st = conn.createStatement();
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

    private static boolean updateKorrekturRechnung(Connection con)   {
        String  sql = new String("insert into BelegStatus (ID_BelegStatus, bezeichnung) values (34, 'Korrekturrechnung');");
        try {
            Statement   st;
            
            st = con.createStatement();
            st.execute(sql);
            st.close();
        }
        catch (SQLException e) {
            logger.severe(sql);
            e.printStackTrace();
            logger.info("SQL-Fehler bei SQL-Befehl: " + sql);
            return false;
        }
        return true;            
    }
    
    private static boolean updateAnBu(Connection con)   {
        String  sql = "alter table AnBu add pdfname varchar(4096);";
        try {
            Statement   st = con.createStatement();
            
            st.execute(sql);
            st.close();
            return true;
       }
        catch (SQLException e) {
            logger.severe(sql);
            return false;
        }
    }
    
    private static boolean updateBelegStatus4(Connection con)   {
        String[]    sql = new String[3];
        
        sql[0] = "insert into BelegStatus (ID_BelegStatus, bezeichnung) values (51, 'zurückgenommene Rechnung');";
        sql[1] = "insert Textvorlagen (ID_Textvorlage, anrede, gruss, ID_Kunde) values "
               + "(60, 'Da Sie unsere Rechnung <RECHNUNG> bereits ausgeglichen haben, erstatten wir Ihnen den Betrag als Gutschrift.',"
               + "'Der Überweisungsauftrag wurde am <DATUM> erteilt.', 0);";
        sql[2] = "insert into BelegStatus (ID_BelegStatus, bezeichnung) values (69, 'bezahlte Gutschrift');";
        
        // Each insert runs on its own, and a failure is only logged before the loop moves on. So
        // this always returns true.
        for (int i=0; i<3; i++) {
            try {
                Statement   st;
                
                st = con.createStatement();
                st.execute(sql[i]);
                st.close();
            }
            catch (SQLException e) {
                logger.severe(sql[i]);
            }
        }
        
        return true;            
    }
    
    private static boolean updateBelegPos(Connection conn)   {
        // The column has to exist before the foreign key on it can be added. Gewerk must already
        // exist. If the column add fails, the key is not tried.
        String  sql = new String("alter table BelegPositionen add ID_Gewerk int;");
        try {
            Statement   st;

            st = conn.createStatement();
            st.execute(sql);
            st.close();
        }
        catch (SQLException e) {
            logger.severe(sql);
            e.printStackTrace();
            logger.info("SQL-Fehler bei SQL-Befehl: " + sql);
            return false;
        }
        
        // If this fails, ID_Gewerk stays added and false is returned.
        sql = new String("alter table BelegPositionen add foreign key(ID_Gewerk) references Gewerk(ID_Gewerk);");
        try {
            Statement   st;

            st = conn.createStatement();
            st.execute(sql);
            st.close();
            return true;
        }
        catch (SQLException e) {
            logger.severe(sql);
            e.printStackTrace();
            logger.info("SQL-Fehler bei SQL-Befehl: " + sql);
        }
        return false;
    }
    
    private static boolean updateProjekt(Connection con)    {
        String  s;
        String  sql[];
        int         i;
        boolean     bRet = true;

        // Projekt references BJStatus, which must already exist.
        s = "CREATE TABLE Projekt (";
        s +=  "id_projekt int unique not null, Projektbezeichnung  varchar(255)   not null, status int not null, primary key(id_projekt), foreign key(status) references BJStatus(ID_BJStatus)) ENGINE = InnoDB";
        try {
            Statement   st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

            st.execute(s);
        }
        catch (SQLException e) {
            e.printStackTrace();
            logger.fine("Fehler in DB: konnte Tabelle version nicht updaten!");
            return false;
        }
        
        sql = new String[2];
        // The column is added before its foreign key. It is nullable, so existing Buchungen rows
        // stay valid without a project.
        s = "alter table Buchungen ";
        sql[0]  = s + "add id_projekt int null;";
        sql[1] =  s + "add foreign key(id_projekt) references Projekt(id_projekt);";
        for (i=0; i<2; i++) {
            try {
                Statement   st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

                st.execute(sql[i]);
                st.close();
            }
            catch (SQLException e) {
                e.printStackTrace();
                logger.fine("Fehler in DB: konnte Tabelle version nicht updaten!");
                return false;
            }
        }
        
        return bRet;
    }

    private static boolean updateProjekt2(Connection con)    {
        String[]    sql;
        String      s;
        int         i;
        boolean     bRet = true;
        
        sql = new String[2];
         s = "alter table Projekt ";
        // ID_Kunde is nullable, so existing Projekt rows pass the new foreign key.
        sql[0]  = s + "add ID_Kunde int null;";
        sql[1] =  s + "add foreign key(ID_Kunde) references Kunden(ID_Kunde);";
        for (i=0; i<2; i++) {
            try {
                Statement   st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

                st.execute(sql[i]);
                st.close();
            }
            catch (SQLException e) {
                e.printStackTrace();
                logger.fine("Fehler in DB: konnte Tabelle version nicht updaten!");
                return false;
            }
        }
        
        return bRet;
    }

    private static boolean updateProjekt3(Connection con)    {
        String      s;
        // max sizes the array and bounds the loop, so both must change together.
        int         i, max = 3;
        String[]    sql = new String[max];
        boolean     bRet = true;
        
         s = "ALTER TABLE Projekt ";
         // Postgres has no plain double type, so float8 is used. The other databases take double.
         if (datenbank == Datenbank.Postgres) {
             sql[0] = s + "add einnahmen float8;";
             sql[1] = s + "add ausgaben float8;";
             sql[2] = s + "add saldo float8;";
         }
         else    {
             sql[0] = s + "add einnahmen double;";
             sql[1] = s + "add ausgaben double;";
             sql[2] = s + "add saldo double;";
         }
        
        // Stops at the first failing column. Columns added before it stay.
        for (i=0; i<max; i++) {
            try {
                Statement   st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

                st.execute(sql[i]);
                st.close();
            }
            catch (SQLException e) {
                e.printStackTrace();
                logger.fine("Fehler in DB: konnte Tabelle version nicht updaten!");
                return false;
            }
        }
        
        return bRet;
    }

    /**
     * Muster muss auch eine Adresse erhalten
     */
    private static boolean  updateBelegeMuster(Connection con) {
        String  sQuery = new String("alter table Muster add ID_Kunde int;");
        String  sQuery2 = new String("alter table Muster add ID_Ansprechpartner int;");

        // Both columns run on one statement. If the second fails, ID_Kunde stays added and false
        // is returned.
        try {
            Statement st = con.createStatement();
            st.execute(sQuery);
            st.execute(sQuery2);
            st.close();
        } catch (SQLException e2) {
            e2.printStackTrace();
            return false;
        }

        // On success the result comes from updateWerbungkosten, so a failed WK_Person or
        // Werbungskosten create also makes this false.
        return updateWerbungkosten(con);
    }
        
    private static void updateBelegStatus(Connection con)   {
        String  sQuery = new String("insert into BelegStatus (ID_BelegStatus, bezeichnung) ");

        // A single multi-row insert: if one of these IDs already exists, the whole statement fails
        // and is only logged.
        sQuery += "values (110, 'Anfrage'), (120, 'Bestellung'), (150, 'erledigt'), (60, 'Gutschriften');";
        
        try {
            Statement st = con.createStatement();
            st.execute(sQuery);
            st.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * ret starts true and becomes false once the insert succeeds. A failed insert leaves it true.
     */
    private static boolean updateBelStatus(Connection con)   {
        boolean ret = true;
        String  sQuery = new String("insert into BelegStatus (ID_BelegStatus, bezeichnung) ");

        sQuery += "values (35, 'Teilzahlung');";
        
        try {
            Statement st = con.createStatement();
            st.execute(sQuery);
            st.close();
            ret = false;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    private static boolean updateTexte(Connection con)  {
        String[]    sql;
        String      s;
        int         i;
        boolean     ret = true;

        sql = new String[4];
         // Order matters: the column must exist before the old key is dropped. It must be filled
         // with 0 before it can join the new composite key (ID_Textvorlage, ID_Kunde). Stops at
         // the first failure, leaving earlier steps applied, and checkTextvorlagen runs only when
         // all four succeed.
         s = "alter table Textvorlagen ";
         sql[0] = s + "add ID_Kunde int;";
         // Postgres drops the key by its constraint name Textvorlagen_pkey. The other databases
         // use "drop primary key".
         if (datenbank == Datenbank.Postgres)
             sql[1] = s + "drop constraint Textvorlagen_pkey;";
         else
             sql[1] = s + "drop primary key;";
         sql[2] = "update Textvorlagen set ID_Kunde = 0;";
         sql[3] =  s + "add primary key(ID_Textvorlage,ID_Kunde);";
        for (i=0; i<4; i++) {
            try {
                Statement   st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                st.execute(sql[i]);
                st.close();
            }
            catch (SQLException e) {
                e.printStackTrace();
                logger.fine("Fehler in DB: konnte Tabelle version nicht updaten!");
                return false;
            }
        }

        checkTextvorlagen(con);
        return ret;
    }
    
    /**
     * Failure is only logged; callers get no result.
     */
    private static void removeLK(Connection con)    {
        String  sql;
        sql = "alter table Firmenstamm drop COLUMN LK;";
        try {
            Statement   st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

            st.execute(sql);
            st.close();
        }
        catch (SQLException e) {
            e.printStackTrace();
            logger.severe("Fehler in DB: konnte Tabelle version nicht updaten!");
            logger.severe("sql: " + sql);
            return;
        }
    }

    private static boolean updateAbschlag(Connection con)   {
        String[]    sql;
        boolean     ret = true;

        // Errors from the two DROP statements are only logged, so a missing table does not stop
        // the rebuild. Only a failed CREATE at index 2 makes the result false.
        sql = new String[3];
         sql[0] = "drop table AbschlagPos;";
         sql[1] = "drop table Abschlag;";
         sql[2]  = "CREATE TABLE Abschlag";
         sql[2] +=  "  (";
         sql[2] +=  "    ID_Beleg     int,";
         sql[2] +=  "    ID_BelegPos  int,";
         sql[2] +=  "    ID_Abschlag  int   unique,";
         sql[2] +=  "";
         sql[2] +=  "    primary key(ID_Beleg,ID_BelegPos)";
         sql[2] +=  "  )";
         if (datenbank == Datenbank.MySQL)
             sql[2] += " ENGINE = InnoDB;";
         else
             sql[2] += ";";
         
         for (int i=0; i<3; i++) {
            try {
                Statement   st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                st.execute(sql[i]);
                st.close();
            }
            catch (SQLException e) {
                e.printStackTrace();
                logger.severe("Fehler in DB: konnte Tabelle version nicht updaten!");
                logger.severe("sql["+i+"]: " + sql[i]);
                if (i == 2) {
                    ret = false;
                }
            }
        }
        
        return ret;
    }

    private static boolean updateBestellung(Connection con)    {
        String  sql;
        boolean ret = true;

        // Needs the Anfragen table from updateAngebote.
        sql = "alter table Anfragen add DatBezahlt date;";
        try {
            Statement   st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

            st.execute(sql);
            st.close();
            
            return ret;
        }
        catch (SQLException e) {
            e.printStackTrace();
            logger.fine("Fehler in DB: konnte Tabelle version nicht updaten!");
            return false;
        }        
    }

    /**
     * Anfragen is created before AnfragePositionen because the positions table references it. It
     * also needs Kunden, BelegStatus, ZK and ME to exist.
     */
    private static boolean  updateAngebote(Connection con)    {
        String  sQuery = new String("CREATE TABLE Anfragen");
        
        sQuery +=  "  (";
        sQuery +=  "    ID_Anfrage      int,";
        sQuery +=  "    ID_Lieferant    int            not null,";
        sQuery +=  "    ID_Ansprechpartner  int,";
        sQuery +=  "    ID_BelegStatus  int            not null,";
        sQuery +=  "    text            varchar(255),";
        sQuery +=  "    nummer          varchar(30),";
        sQuery +=  "    ID_ZK           int,";
        sQuery +=  "    DatAnfrage      date,";
        sQuery +=  "    DatBestellung   date,";
        sQuery +=  "    netto           double,";
        sQuery +=  "";
        sQuery +=  "    primary key(ID_Anfrage),";
        sQuery +=  "";
        sQuery +=  "    foreign key(ID_Lieferant) references Kunden(ID_Kunde),";
        sQuery +=  "    foreign key(ID_BelegStatus) references BelegStatus(ID_BelegStatus),";
        sQuery +=  "    foreign key(ID_ZK) references ZK(ID_ZK)";
        sQuery +=  "  )";
        
        sQuery += " ENGINE = InnoDB;";

        String  sql = new String("CREATE TABLE AnfragePositionen");
        
        sql +=  "  (";
        sql +=  "    ID_Anfrage  int,";
        sql +=  "    ID_Pos      int,";
        sql +=  "    anzahl      double         not null,";
        sql +=  "    ID_ME       int            not null,";
        sql +=  "    text        varchar(255),";
        sql +=  "    Preis       double,";
        sql +=  "    Summe       double,";
        sql +=  "";
        sql +=  "    primary key(ID_Anfrage,ID_Pos),";
        sql +=  "";
        sql +=  "    foreign key(ID_Anfrage) references Anfragen(ID_Anfrage),";
        sql +=  "    foreign key(ID_ME) references ME(ID_ME)";
        sql +=  "  )";
        
        sql += " ENGINE = InnoDB;";

        try {
            Statement   st = con.createStatement();

            st.execute(sQuery);
            st.execute(sql);
            st.close();
        } catch (SQLException e1) {
            e1.printStackTrace();
            return false;
        }
        
        // The result of the BelegStatus inserts is not checked. Once both tables exist, this
        // always returns true.
        updateBelegStatus(con);
        return true;
    }
    
    private static boolean  updateWerbungkosten(Connection conn) {
        boolean bRet = true;

        // WK_Person is created first because Werbungskosten references it. Werbungskosten also
        // needs Buchungsjahre.
        String  sql = new String("CREATE TABLE WK_Person");
        
        sql +=  "  (";
        sql +=  "    ID_WK_Person  int,";
        sql +=  "    Name          varchar(255)   not null,";
        sql +=  "";
        sql +=  "    primary key(ID_WK_Person)";
        sql +=  "  )";
        
        sql += " ENGINE = InnoDB;";

        try {
            Statement   st = conn.createStatement();
            
            st.execute(sql);
         
            sql = "CREATE TABLE Werbungskosten";
            
            sql +=  "  (";
            sql +=  "    ID_WKPerson        int,";
            sql +=  "    ID_Buchungsjahr    int,";
            sql +=  "    ID_Werbungskosten  int,";
            sql +=  "    datum              date,";
            sql +=  "    Text               varchar(255)   not null,";
            sql +=  "    Teiler             int            not null,";
            sql +=  "    betrag             double         not null,";
            sql +=  "    summe              double         not null,";
            sql +=  "";
            sql +=  "    primary key(ID_WKPerson,ID_Buchungsjahr,ID_Werbungskosten),";
            sql +=  "";
            sql +=  "    foreign key(ID_WKPerson) references WK_Person(ID_WK_Person),";
            sql +=  "    foreign key(ID_Buchungsjahr) references Buchungsjahre(ID_Buchungsjahr)";
            sql +=  "  )";
            
            sql += " ENGINE = InnoDB;";
            
            st.execute(sql);
            
            st.close();            
        } catch (SQLException e) {
            bRet = false;
            logger.severe(sql);
            e.printStackTrace();
            logger.info("SQL-Fehler bei SQL-Befehl: " + sql);
        }
        return bRet;
    }

    private static boolean  modifyWerbungkosten(Connection conn) {
        boolean     bRet = true;
        // Declared outside the loop so the catch block can log the exact statement that failed.
        int         i = 0;
        String[]    sql = new String[3];

        try {
            Statement   st = conn.createStatement();
            
            // Adds Anzahl, copies the values over from Teiler, then drops Teiler. A failure part
            // way leaves the earlier steps applied, so both columns can exist together.
            sql[0] = "ALTER TABLE Werbungskosten add Anzahl double not null;";
            sql[1] = "update Werbungskosten set Anzahl = Teiler;";
            sql[2] = "ALTER TABLE Werbungskosten drop Teiler;";
            
            for (i=0; i<3; i++) {
                st.execute(sql[i]);
            }
            st.close();
        } catch (SQLException e) {
            bRet = false;
            logger.severe(sql[i]);
            e.printStackTrace();
            logger.info("SQL-Fehler bei SQL-Befehl: " + sql[i]);
        }
        return bRet;
    }
}
