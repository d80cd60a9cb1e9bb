package com.rentelin.de.faktura.stamm;

import com.rentelin.de.faktura.Main;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Dieses Objekt stellt ein Fenster bereit, in dem die Datenbank Zeile für Zeile in Insert-Befehle umgesetzt wird.<br>
 * Das Backup wird als {@code backup<Datum>.sql} gespeichert.<br>
 *
 */
public class JBackup extends JFrame {
	private static final long serialVersionUID = -702669651832723050L;

	JButton bOk= new JButton("Beenden");

	private JEditorPane progress;
	
	/**
	 * Sammelt alle Tabellen und Ihre Felder der Datenbank.
	 */
	ArrayList<TabDB> liste= new ArrayList<>(30);

	/**
	 * Konstruktor.
	 */
	public JBackup() {
		initFrame();
		this.pack();
		this.setBounds(10, 10, 600, 700);
		
		// The backup runs inside the constructor, before the caller can show the frame.
		runBackup();
	}
	
	/**
	 * Schreibt die Datenbank als Insert-Statements in {@code backup<Datum>.sql}.<br>
	 * Bei Fehlern wird dies angezeigt.
	 */
	private void runBackup() {
		progress.setText("Lade DB-Struktur ...");
		
		// DB-Struktur komplett einlesen. So sind alle Tabellen im Zugriff.
		if(!readStructure()) {
			bOk.setEnabled(true);
			return;
		}
		progress.setText("Lade DB-Struktur: "+liste.size()+" Tabellen eingelesen.");
		
		// Datenbank exportieren.
		FileWriter fw= null;
		Connection con= null;
		try {
			// The file name holds only the day, so a second backup on the same day overwrites the
			// first.
			fw= new FileWriter("backup"+Main.getHeute()+".sql");
			
			con= Main.getDatabaseConnection();
			
			// Alle Tabellen exportieren.
			for(int i= 0; i < liste.size(); i++) {
				exportDB(i, fw, con);
				// The file is flushed after each table, so finished tables are already written to
				// disk.
				fw.flush();
			}
			
			// Datei schließen
			fw.close();
			con.close();
			
		} catch (IOException e) {
			e.printStackTrace();
			try {
				if(fw != null)
					fw.close();
			} catch (IOException ie) {
				ie.printStackTrace();
			}
			try {
				if(con != null)
					con.close();
			} catch (SQLException se) {
				se.printStackTrace();
			}
			progress.setText("Export fehlgeschlagen!");
			bOk.setEnabled(true);
			return;
		} catch (SQLException ex) {
			ex.printStackTrace();
			progress.setText("Export fehlerhaft beendet!");
			bOk.setEnabled(true);
			return;
		}
		String text= progress.getText();
		text += "\n\nFertig.";
		progress.setText(text);
		bOk.setEnabled(true);
	}
	
	/**
	 * Exportiert eine Tabelle mit den Daten und den Feldinformationen.<br>
	 * @param i Index in der Liste {@link #liste}
	 * @param fw {@code FileWriter} für die Datei
	 * @param con Datenbank-{@link Connection}
	 * @throws IOException Falls das Schreiben fehlgeschlagen ist
	 */
	private void exportDB(int i, FileWriter fw, Connection con) throws IOException {
		TabDB tab= liste.get(i);
		String p= "Lade: "+tab.tableName;
		progress.setText(progress.getText()+ "\n" +p);
		if(tab.tableName.equals("MusterPositionen")) {
			p += "\n" + tab.getSelectString();
		}
		try (Statement stmt= con.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
				ResultSet r= stmt.executeQuery(tab.getSelectString())) {
			int versionsID= 0;
			boolean korrektVersion= tab.tableName.equals("version");
			String sqlBackup="";
			sqlBackup= "insert into "+tab.tableName;
			sqlBackup += " (";
			sqlBackup += tab.getFields();
			sqlBackup+= ") values ";
			// A table with no rows writes nothing. Otherwise all rows form one insert, for example
			// "insert into T (a, b) values \n(1,'x'),\n(2,'y');\n".
			boolean first= true;
			while(r.next()) {
				if(first) {
					fw.write(sqlBackup);
					first= false;
					sqlBackup= "\n(";
				}
				else {
					sqlBackup= ",\n(";
				}
				boolean erster= true;
				for(DBFeld f : tab.felder) {
					if(!erster)
						sqlBackup += ",";
					else
						erster= false;
					switch(f.feldTyp) {
					case Zahl:
						if(korrektVersion && r.getInt("versions_id") == 0)
							sqlBackup += ++versionsID;
						// Numbers are written unquoted. A SQL NULL arrives as null and is written
						// as the text null.
						sqlBackup += r.getString(f.feldName);
						break;
					case Datum:
						String h= r.getString(f.feldName);
						// A missing date is written as SQL null. Any other date is written in
						// quotes.
						if(h == null || h.isEmpty() || h.equals("null"))
							sqlBackup += "null";
						else
							sqlBackup += "'" + h + "'";
						break;
					case Text:
						sqlBackup += "'";
						h= r.getString(f.feldName);
						// Empty or null text is exported as '', never as null.
						if(h == null || h.isEmpty() || h.equals("null"))
							h= "";
						// Hochkommas im Text verdoppeln
						sqlBackup += h.replace("'", "''");
						sqlBackup += "'";
						break;
					}
				}
				sqlBackup +=")";
				fw.write(sqlBackup);
			}
			// The statement is only closed when at least one row was written.
			if(!first)
				fw.write(";\n");
			r.close();
			stmt.close();
		} catch (SQLException e) {
			e.printStackTrace();
			throw new IOException(e);
		}
	}
	
	/**
	 * Liest die komplette Struktur der Datenbank aus der Datei {@code faktura.sql} ein.<br>
	 * Es geht nur um die Tabellen und deren Feldstruktur.
	 */
	private boolean readStructure() {
		String datei= "faktura.sql";

		FileReader fr= null;
		try {
			fr= new FileReader(datei);
		} catch (FileNotFoundException e) {
			progress.setText("Datei <"+datei+"> nicht gefunden.");
			return false;
		}
		try {
			BufferedReader in= new BufferedReader(fr);
			String zeile;
			boolean doExtract= false;
			String tablename= "";
			TabDB tab= null;
			while((zeile= in.readLine()) != null) {
				// 13 is the length of "CREATE TABLE ". The rest of the line is taken as the table
				// name.
				if(zeile.startsWith("CREATE TABLE ")) {
					doExtract= true;
					tablename= zeile.substring(13);
					continue;
				}
				else if(doExtract) {
					// A table ends at a line starting with four spaces and primary key. Tables
					// without such a line are never added.
					if(zeile.startsWith("    primary key")) {
						doExtract= false;
						if(tab != null)
							liste.add(tab);
						tab= null;
						continue;
					}
					// Lines of five characters or fewer are skipped.
					if(zeile.length() > 5) {
						FeldTyp feldTyp= FeldTyp.Zahl;
						// The type is guessed from the text of the line. Any line containing char
						// counts as Text, even if it also contains date. Everything else counts as
						// Zahl.
						if(zeile.contains("char"))
							feldTyp= FeldTyp.Text;
						else if(zeile.contains("date"))
							feldTyp= FeldTyp.Datum;
						// Column lines must be indented by four spaces. For example, "
						// bezeichnung varchar(80)," gives bezeichnung.
						String feld= zeile.substring(4);
						int idx= feld.indexOf(' ');
						if(idx > 0) {
							// The first column creates the table entry and clears tablename, so
							// the following columns are appended to it. A table name of one
							// character never creates an entry.
							if(tablename.length() > 1) {
								tab= new TabDB(tablename, feld.substring(0, idx), feldTyp);
								tablename= "";
							}
							else if(tab != null)
								tab.add(feld.substring(0, idx), feldTyp);
						}
					}
				}
			}
			in.close();
		} catch(IOException ie) {
			System.err.println(ie);
		}
		finally {
			try {
				fr.close();
			} catch (IOException e) {
				System.err.println(e);
			}
		}
		return true;
	}
		
	/**
	 * Initiiert das Formular.<br>
	 */
	private void initFrame() {
		setLayout(new BorderLayout());
		add(Main.getHeaderPanel("DB-Backup"), BorderLayout.NORTH);
		
		// Fortschrittsanzeige
		progress= new JEditorPane();
		progress.setSize(500, 600);
		JScrollPane sp= new JScrollPane(progress);
		add(sp);
		
		add(getButtonPanel(), BorderLayout.SOUTH);
	}
	
	private Component getButtonPanel() {
		JPanel p= new JPanel(new GridLayout(1, 3));
		p.add(new JLabel(""));
		bOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JBackup.this.setVisible(false);
				JBackup.this.dispose();
			}
		});
		p.add(new JLabel(""));
		p.add(bOk);
		// Beenden stays disabled until runBackup has finished or failed.
		bOk.setEnabled(false);
		return p;
	}
	
	class DBFeld {
		/**
		 * Name des Feldes in DB
		 */
		String feldName;
		/**
		 * Art des Feldes.
		 */
		FeldTyp feldTyp;
		public DBFeld(String feldName, FeldTyp feldTyp) {
			super();
			this.feldName = feldName;
			this.feldTyp = feldTyp;
		}
	}
	
	enum FeldTyp {Zahl, Datum, Text};
	
	/**
	 * Hilfsklasse für Backup: <br>
	 * In diesem Objekt werden alle Tabellen mit den Feldern gespeichert.<br>
	 *
	 */
	class TabDB {
		/**
		 * Name der Tabelle in der Datenbank.
		 */
		String tableName;
		/**
		 * Liste der Felder mit Datenbanknamen.<br>
		 */
		ArrayList<DBFeld> felder;
		/**
		 * Konstruktor.
		 * @param tableName Name in der Datenbank
		 * @param feld Das erste Feld
		 * @param feldTyp Art des ersten Feldes
		 */
		public TabDB(String tableName, String feld, FeldTyp feldTyp) {
			super();
			this.tableName = new String(tableName);
			felder= new ArrayList<>(10);
			add(feld, feldTyp);
		}
		/**
		 * Neues Feld hinzufuegen.
		 * @param feld Name des Feldes in der Datenbank
		 * @param feldTyp Art des Feldes
		 */
		public void add(String feld, FeldTyp feldTyp) {
			DBFeld f= new DBFeld(feld, feldTyp);
			felder.add(f);
		}
		/**
		 * 
		 * @return Select-Befehl über alle Felder der Tabelle
		 */
		public String getSelectString() {
			String sql= "select ";
			sql += getFields();
			sql += " from "+tableName;
			return sql;
		}
		/**
		 * 
		 * @return Liste der Feldnamen
		 */
		public String getFields() {
			// The names are joined as "a, b, c". The same order is used for the select and for the
			// insert, so values line up with their columns.
			String fields= "";
			int max= felder.size();
			for(DBFeld f : felder) {
				fields += f.feldName;
				max--;
				if(max > 0)
					fields += ", ";
			}
			return fields;	
		}
		
		/**
		 * 
		 * @return Anzahl Felder
		 */
		public int getFeldAnzahl() {
			return felder.size();
		}
		
	}
}
