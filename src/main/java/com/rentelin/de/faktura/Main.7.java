package com.rentelin.de.faktura;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Logger;

/**
 * Holds the schema update steps. Each step returns true only when all of its statements ran and
 * false after the first SQLException, leaving any earlier statements of that step in place.
 */
public class Main {
	final static Logger logger = Logger.getLogger(Main.class.getName());
	/**
	 * Must be set before any update runs, because the SQL dialect is chosen from it. If it is
	 * null, every check fails: the drop gets "if exists", columns use double and no ENGINE clause
	 * is added.
	 */
	public static Datenbank datenbank;

	/**
	 * Angabe, welche Datenbank verwendet wird
	 *
	 */
	public static enum Datenbank {
		/**
		 * Postgres has no plain double type, so the update steps emit float8 for it. Only MySQL
		 * gets the ENGINE = InnoDB suffix.
		 */
		MySQL, H2, Postgres;
	}
	/* **********************************************************
		UPDATES
	********************************************************** */
	/**
	 * Update auf DB-Schema 73: weitere MwSt-Sätze, Texte der AufOperation geändert.
	 */
	private static boolean update73(Connection con) {
		String[] sql = {
				"insert into MwSt (ID_MwSt, bezeichnung, faktor, ID_LK) values (5, '10 %', 1.10, 2), (6, '20 %', 1.2, 2), (7, '2,5 %', 1.025, 3), (8, '3,7 %', 1.037, 3), (9, '7,7 %', 1.077, 3);",
				"insert into MwSt (ID_MwSt, bezeichnung, faktor, ID_LK) values (10, ' 4 %', 1.04, 4), (11, ' 10 %', 1.1, 4), (12, '21 %', 1.21, 4);",
				"update AufOperation set Text = 'Fläche' where ID_AufOperation = 1;",
				"update AufOperation set Text = 'Abzug' where ID_AufOperation = 2;",
		};

		// After a failure, i is the 0-based index of the failing statement, and it goes into the
		// log.
		int i = 0;
		try {
			Statement st = con.createStatement();
			// The bound must equal sql.length. A statement added to the array is skipped unless
			// the bound is raised too.
			for (; i < 4; ++i) {
				st.execute(sql[i]);
			}
			st.close();
		} catch (SQLException e) {
			logger.severe("Fehler bei Anweisung " + i + ":");
			logger.severe(sql[i]);
			return false;
		}
		return true;
	}

	/**
	 * Renames the unit spellings 'STCK' and 'STD'. Running it again changes no rows, because the
	 * WHERE clause no longer matches.
	 */
	private static boolean checkME(Connection con) {
		String[] sql = {
			"update ME set bezeichnung = 'Stck.' where bezeichnung = 'STCK';",
			"update ME set bezeichnung = 'Std.' where bezeichnung = 'STD';"
		};
		int i = 0;
		try {
			Statement st = con.createStatement();
			for (; i < 2; ++i) {
				st.execute(sql[i]);
			}
			st.close();
		} catch (SQLException e) {
			logger.severe("Fehler bei Anweisung " + i + ":");
			logger.severe(sql[i]);
			return false;
		}
		return true;
	}

	private static boolean update68(Connection con) {
		String sql1 = new String("Drop table ");
		// H2 gets the drop without "if exists", so on H2 this step fails and returns false when
		// Aufmass does not exist.
		if (datenbank != Datenbank.H2) {
			sql1 = sql1 + "if exists ";
		}
		sql1 = sql1 + "Aufmass;";
		String sql2 = new String("CREATE TABLE Aufmass");
			sql2 = sql2 + "  (";
			sql2 = sql2 + "    ID_Beleg         int            not null,";
			sql2 = sql2 + "    ID_Pos           int            not null,";
			sql2 = sql2 + "    ID_lfd           int            not null,";
			sql2 = sql2 + "    Text             varchar(255)   not null,";
			sql2 = sql2 + "    ID_AufOperation  int            not null,";
			if (datenbank == Datenbank.Postgres) {
				sql2 = sql2 + "    laenge           float8         not null,";
			} else {
				sql2 = sql2 + "    laenge           double         not null,";
			}
			if (datenbank == Datenbank.Postgres) {
				sql2 = sql2 + "    breite           float8         not null,";
			} else {
				sql2 = sql2 + "    breite           double         not null,";
			}
			sql2 = sql2 + "    ID_AufTyp        int            not null,";
			sql2 = sql2 + "    ID_AufEinheit    int            not null,";
			sql2 = sql2 + "    Datum            date           not null,";
			sql2 = sql2 + "";
			sql2 = sql2 + "    primary key(ID_Beleg,ID_Pos,ID_lfd),";
			sql2 = sql2 + "";
			// These keys need AufOperation, AufTyp and AufEinheit to exist already, so update67
			// has to run before this step.
			sql2 = sql2 + "    foreign key(ID_AufOperation) references AufOperation(ID_AufOperation),";
			sql2 = sql2 + "    foreign key(ID_AufTyp) references AufTyp(ID_AufTyp),";
			sql2 = sql2 + "    foreign key(ID_AufEinheit) references AufEinheit(ID_AufEinheit)";
			sql2 = sql2 + "  )";
		if (datenbank == Datenbank.MySQL) {
			sql2 = sql2 + " ENGINE = InnoDB;";
		} else {
			sql2 = sql2 + ";";
		}

		// i is raised before each statement, so 1 means the drop failed and 2 means the create
		// failed.
		int i = 0;
		try {
			++i;
			Statement st = con.createStatement();
			st.execute(sql1);
			++i;
			st.execute(sql2);
			st.close();
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			if (i == 1) {
				logger.severe(sql1);
				logger.info("SQL-Fehler bei SQL-Befehl: " + sql1);
			} else {
				logger.severe(sql2);
				logger.info("SQL-Fehler bei SQL-Befehl: " + sql2);
			}
		}
		return false;
	}

	/**
	 * Creates the first Aufmass layout without foreign keys, so the lookup tables can be created
	 * after it. The lookup rows are also inserted here.
	 */
	private static boolean update67(Connection con) {
		String sql1 = new String("CREATE TABLE Aufmass");
			sql1 = sql1 + "  (";
			sql1 = sql1 + "    ID_Beleg   int            not null,";
			sql1 = sql1 + "    ID_Pos     int            not null,";
			sql1 = sql1 + "    ID_lfd     int            not null,";
			sql1 = sql1 + "    Text       varchar(255),";
			sql1 = sql1 + "    operation  int            not null,";
			if (datenbank == Datenbank.Postgres) {
				sql1 = sql1 + "    laenge     float8         not null,";
				sql1 = sql1 + "    breite     float8         not null,";
			} else {
				sql1 = sql1 + "    laenge     double         not null,";
				sql1 = sql1 + "    breite     double         not null,";
			}
			sql1 = sql1 + "    typ        int            not null,";
			sql1 = sql1 + "    Datum      date,";
			sql1 = sql1 + "";
			sql1 = sql1 + "    primary key(ID_Beleg,ID_Pos,ID_lfd)";
			sql1 = sql1 + "";
			sql1 = sql1 + "  )";
		if (datenbank == Datenbank.MySQL) {
			sql1 = sql1 + " ENGINE = InnoDB;";
		} else {
			sql1 = sql1 + ";";
		}

		String sql2 = new String("CREATE TABLE AufEinheit");
			sql2 = sql2 + "  (";
			sql2 = sql2 + "    ID_AufEinheit  int,";
			sql2 = sql2 + "    Text           varchar(30)   unique not null,";
			sql2 = sql2 + "";
			sql2 = sql2 + "    primary key(ID_AufEinheit)";
			sql2 = sql2 + "  )";
		if (datenbank == Datenbank.MySQL) {
			sql2 = sql2 + " ENGINE = InnoDB;";
		} else {
			sql2 = sql2 + ";";
		}

		String sql3 = new String("CREATE TABLE AufTyp");
			sql3 = sql3 + "  (";
			sql3 = sql3 + "    ID_AufTyp  int,";
			sql3 = sql3 + "    Text       varchar(30)   unique not null,";
			sql3 = sql3 + "";
			sql3 = sql3 + "    primary key(ID_AufTyp)";
			sql3 = sql3 + "  )";
		if (datenbank == Datenbank.MySQL) {
			sql3 = sql3 + " ENGINE = InnoDB;";
		} else {
			sql3 = sql3 + ";";
		}

		String sql4 = new String("CREATE TABLE AufOperation");
			sql4 = sql4 + "  (";
			sql4 = sql4 + "    ID_AufOperation  int,";
			sql4 = sql4 + "    Text             varchar(30)   unique not null,";
			sql4 = sql4 + "";
			sql4 = sql4 + "    primary key(ID_AufOperation)";
			sql4 = sql4 + "  )";
		if (datenbank == Datenbank.MySQL) {
			sql4 = sql4 + " ENGINE = InnoDB;";
		} else {
			sql4 = sql4 + ";";
		}

		// update73 later renames rows 1 and 2 of AufOperation, so these IDs must stay as they are.
		// Text is unique, so two rows can never share a name.
		String sql5 = new String("insert into AufOperation (ID_AufOperation, Text) values (1, 'dazu'), (2, 'weniger');");
		String sql6 = new String("insert into AufTyp (ID_AufTyp, Text) values (1, 'Bodenfläche'), (2, 'Wandfläche');");
		String sql7 = new String("insert into AufEinheit (ID_AufEinheit, Text) values (1, 'm'), (2, 'm²');");

		// i counts the statements that succeeded, so i == k means statement k+1 failed.
		int i = 0;
		try {
			Statement st = con.createStatement();
			st.execute(sql1);
			++i;
			st.execute(sql2);
			++i;
			st.execute(sql3);
			++i;
			st.execute(sql4);
			++i;
			st.execute(sql5);
			++i;
			st.execute(sql6);
			++i;
			st.execute(sql7);
			st.close();
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			if (i == 0) {
				logger.severe(sql1);
				logger.info("SQL-Fehler bei SQL-Befehl: " + sql1);
			}
			if (i == 1) {
				logger.severe(sql2);
				logger.info("SQL-Fehler bei SQL-Befehl: " + sql2);
			}
			if (i == 2) {
				logger.severe(sql3);
				logger.info("SQL-Fehler bei SQL-Befehl: " + sql3);
			}
			if (i == 3) {
				logger.severe(sql4);
				logger.info("SQL-Fehler bei SQL-Befehl: " + sql4);
			}
			if (i == 4) {
				logger.severe(sql5);
				logger.info("SQL-Fehler bei SQL-Befehl: " + sql5);
			}
			if (i == 5) {
				logger.severe(sql6);
				logger.info("SQL-Fehler bei SQL-Befehl: " + sql6);
			}
			if (i == 6) {
				logger.severe(sql7);
				logger.info("SQL-Fehler bei SQL-Befehl: " + sql7);
			}
		}
		return false;
	}

	/**
	 * Drops and recreates Verleihung, so any rows in it are lost. The drop has no "if exists", so
	 * the step fails when the table is missing.
	 */
	private static boolean update65(Connection con) {
		String sql1 = "drop table Verleihung;";

		String sql2 = new String("CREATE TABLE Verleihung");
			sql2 = sql2 + "  (";
			sql2 = sql2 + "    ID_Verleihung  int    not null,";
			sql2 = sql2 + "    ID_Kunde       int    not null,";
			sql2 = sql2 + "    ausleihtag     date   not null,";
			sql2 = sql2 + "    rueckgabetag   date   not null,";
			sql2 = sql2 + "    anzahlTage     int    not null,";
			sql2 = sql2 + "";
			sql2 = sql2 + "    primary key(ID_Verleihung),";
			sql2 = sql2 + "";
			sql2 = sql2 + "    foreign key(ID_Kunde) references Kunden(ID_Kunde)";
			sql2 = sql2 + "  )";
		if (datenbank == Datenbank.MySQL) {
			sql2 = sql2 + " ENGINE = InnoDB;";
		} else {
			sql2 = sql2 + ";";
		}

		String sql3 = new String("CREATE TABLE VerleihPositionen");
			sql3 = sql3 + "  (";
			sql3 = sql3 + "    ID_Verleihung      int   not null,";
			sql3 = sql3 + "    ID_Pos             int   not null,";
			sql3 = sql3 + "    ID_VerleihArtikel  int   not null,";
			sql3 = sql3 + "";
			sql3 = sql3 + "    primary key(ID_Verleihung,ID_Pos),";
			sql3 = sql3 + "";
			// VerleihPositionen references the new Verleihung, so it has to be created after sql2.
			sql3 = sql3 + "    foreign key(ID_Verleihung) references Verleihung(ID_Verleihung) on delete RESTRICT,";
			// VerleihArtikel must already exist for this create to succeed.
			sql3 = sql3 + "    foreign key(ID_VerleihArtikel) references VerleihArtikel(ID_VerleihArtikel)";
			sql3 = sql3 + "  )";
		if (datenbank == Datenbank.MySQL) {
			sql3 = sql3 + " ENGINE = InnoDB;";
		} else {
			sql3 = sql3 + ";";
		}

		int i = 0;
		try {
			Statement st = con.createStatement();
			st.execute(sql1);
			++i;
			st.execute(sql2);
			++i;
			st.execute(sql3);
			st.close();
			return true;
		} catch (SQLException e) {
			// i is 0, 1 or 2 and names the statement that failed.
			if (i == 0) {
				logger.severe(sql1);
			} else if (i == 1) {
				logger.severe(sql2);
			} else {
				logger.severe(sql3);
			}
			return false;
		}
	}

	private static boolean updateBuchungen(Connection con) {
		// Adding a column that already exists raises an SQLException, so this step returns false
		// when run a second time.
		String sql = "alter table Buchungen add pdfname varchar(4096);";
		try {
			Statement st = con.createStatement();
			st.execute(sql);
			st.close();
			return true;
		} catch (SQLException e) {
			logger.severe(sql);
			return false;
		}
	}

	/**
	 * Creates gui without a primary key. updateGUI2, updateGui3 and updateGui4 add columns to it,
	 * so this step has to run first.
	 */
	private static boolean updateGUI(Connection con) {
		String sql = new String("CREATE TABLE gui");
			sql = sql + "  (";
			sql = sql + "    neueGUI  int,";
			sql = sql + "    tooltip  int";
			sql = sql + "  )";
		if (datenbank == Datenbank.MySQL) {
			sql = sql + " ENGINE = InnoDB;";
		} else {
			sql = sql + ";";
		}
		try {
			Statement st = con.createStatement();
			st.execute(sql);
			st.close();
			return true;
		} catch (SQLException e) {
			logger.severe(sql);
			e.printStackTrace();
			logger.info("SQL-Fehler bei SQL-Befehl: " + sql);
			return false;
		}
	}

	private static boolean updateGUI2(Connection con) {
		// Needs the gui table from updateGUI. It fails if lookandfeel already exists.
		String sql = new String("ALTER TABLE gui add lookandfeel int;");
		try {
			Statement st = con.createStatement();
			st.execute(sql);
			st.close();
			return true;
		} catch (SQLException e) {
			logger.severe(sql);
			e.printStackTrace();
			logger.info("SQL-Fehler bei SQL-Befehl: " + sql);
			return false;
		}
	}

	private static boolean updateGui3(Connection con) {
		// Needs gui to exist, and fails if the column already exists.
		String sql = new String("ALTER TABLE gui add spellchecking  int;");
		try {
			Statement st = con.createStatement();
			st.execute(sql);
			st.close();
			return true;
		} catch (SQLException e) {
			logger.severe(sql);
			e.printStackTrace();
			logger.info("SQL-Fehler bei SQL-Befehl: " + sql);
			return false;
		}
	}

	private static boolean updateGui4(Connection con) {
		// Needs gui to exist, and fails if the column already exists.
		String sql = new String("ALTER TABLE gui add freiberufler  int;");
		try {
			Statement st = con.createStatement();
			st.execute(sql);
			st.close();
			return true;
		} catch (SQLException e) {
			logger.severe(sql);
			e.printStackTrace();
			logger.info("SQL-Fehler bei SQL-Befehl: " + sql);
			return false;
		}
	}

	private static boolean updateZeiterfassung(Connection conn) {
		String sql = new String("CREATE TABLE Zeiterfassung");
			sql = sql + "  (";
			sql = sql + "    tag          varchar(30)    not null,";
			sql = sql + "    ID_Projekt   int            not null,";
			sql = sql + "    idx          int            not null,";
			sql = sql + "    Bezeichnung  varchar(255)   not null,";
			// start and ende may be null, while every other column is not null.
			if (datenbank == Datenbank.Postgres) {
				sql = sql + "    start        float8,";
				sql = sql + "    ende         float8,";
			} else {
				sql = sql + "    start        double,";
				sql = sql + "    ende         double,";
			}
			sql = sql + "    gebucht      int            not null,";
			sql = sql + "";
			// The key allows one entry per day, project and index. tag is stored as varchar(30),
			// not as a date.
			sql = sql + "    primary key(tag,ID_Projekt,idx),";
			sql = sql + "";
			// Projekt must already exist, or the create fails.
			sql = sql + "    foreign key(ID_Projekt) references Projekt(id_projekt)";
			sql = sql + "  )";
		if (datenbank == Datenbank.MySQL) {
			sql = sql + " ENGINE = InnoDB;";
		} else {
			sql = sql + ";";
		}

		try {
			Statement st = conn.createStatement();
			st.execute(sql);
			st.close();
			return true;
		} catch (SQLException e) {
			logger.severe(sql);
			e.printStackTrace();
			logger.info("SQL-Fehler bei SQL-Befehl: " + sql);
			return false;
		}
	}

}
