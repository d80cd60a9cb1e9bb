/*
 * Lists net turnover per booking year and customer, and prints it as a PDF on request. getSQL sums
 * b.netto over bookings whose account has kind 1, 3 or 5, and initFelder binds the result aliases
 * to the list columns. onDetailClicked asks for years and optionally a customer, loads the
 * DataVision report "umsatz" or "umsatz_k", fills its parameters and renders it into a PDF file.
 * It then opens the file with the desktop viewer or with the configured PDF reader.
 */
package com.rentelin.de.faktura.auswertungen;

import com.rentelin.de.db.IfdbListFrame;
import com.rentelin.de.db.JDBListFrame;
import com.rentelin.de.faktura.IfWindowClosed;
import com.rentelin.de.faktura.Main;

import java.awt.Desktop;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Logger;

import jimm.datavision.Parameter;
import jimm.datavision.Report;
import jimm.datavision.layout.pdf.PDFLE;

public class JUmsatzliste extends JDBListFrame {
	
	/**
	 * Used only for the fine-level messages around PDF generation and reader start.
	 */
	private static final Logger logger = Logger.getLogger(JUmsatzliste.class.getName());	
	
	private static final long serialVersionUID = 8682711165359032401L;
	
	/* enthält nur Konteneinträge, bei denen das Feld Kontoart 1, 3 oder 5 ist */
	final String sql = " FROM (((Buchungen b left join Konten k on b.ID_Konto = k.ID_Konto) " +
	"Left JOIN Buchungsjahre bj on b.ID_Buchungsjahr = bj.ID_Buchungsjahr) " +
	"Left JOIN Kunden ku on b.ID_Kunde = ku.ID_Kunde) " +
	"where k.ID_Kontoart = 1 " +
	"OR k.ID_Kontoart = 3 " +
	"OR k.ID_Kontoart = 5 " +
	"group by bj.Buchungsjahr, b.ID_Kunde, ku.Name " +
	"order by bj.Buchungsjahr;";
	
	/**
	 * Returned by getTablename.
	 */
	private String tablename = "Buchungen";
	
	/**
	 * Creates the list titled "Umsatz" with no legend; the detail (PDF) action is enabled only
	 * when Main.pro is true.
	 */
	public JUmsatzliste(IfWindowClosed ifWindowClosed) {
		
		super(ifWindowClosed, "Umsatz", JDBListFrame.Legende.keine);	
			
		super.setDetailEnabled(Main.pro);
	}

	@Override
	public String getStatusBezeichner() {
		return "";
	}

	@Override
	public String getSQL() {
		
		// The aliases s_netto, bj and kunde must match the keys in initFelder. Grouping by
		// b.ID_Kunde as well as ku.Name keeps two customers with the same name in separate rows.
		// Example: bookings of 100 and 50 for one customer in one year, on a kind-3 account, give
		// one row with s_netto 150. Rows whose account has another kind, or no account at all,
		// fail the WHERE test and drop out despite the left join.
		return new StringBuilder("SELECT sum(b.netto) as s_netto, bj.Buchungsjahr as bj, ku.Name as kunde ")
		.append(" FROM (((Buchungen b left join Konten k on b.ID_Konto = k.ID_Konto) " +
			"Left JOIN Buchungsjahre bj on b.ID_Buchungsjahr = bj.ID_Buchungsjahr) " +
			"Left JOIN Kunden ku on b.ID_Kunde = ku.ID_Kunde) " +
			"where k.ID_Kontoart = 1 " +
			"OR k.ID_Kontoart = 3 " +
			"OR k.ID_Kontoart = 5 " +
			"group by bj.Buchungsjahr, b.ID_Kunde, ku.Name " +
			"order by bj.Buchungsjahr;").toString();
	}

	@Override
	public String getSQLcount() {
		
		// Repeats the FROM, WHERE and GROUP BY text of getSQL, so a change to one query must be
		// copied to the other.
		return new StringBuilder("SELECT count(*) as anz ")
		.append(" FROM (((Buchungen b left join Konten k on b.ID_Konto = k.ID_Konto) " +
			"Left JOIN Buchungsjahre bj on b.ID_Buchungsjahr = bj.ID_Buchungsjahr) " +
			"Left JOIN Kunden ku on b.ID_Kunde = ku.ID_Kunde) " +
			"where k.ID_Kontoart = 1 " +
			"OR k.ID_Kontoart = 3 " +
			"OR k.ID_Kontoart = 5 " +
			"group by bj.Buchungsjahr, b.ID_Kunde, ku.Name " +
			"order by bj.Buchungsjahr;").toString();
		
	}

	@Override
	public void initFelder() {
		
		// Column keys are the SQL aliases; widths are 50, 300 and 100, and only the amount is
		// right-aligned.
		list.add(new IfdbListFrame.Felder("bj", "B-Jahr", 50, JDBListFrame.Ausrichtung.links));
		list.add(new IfdbListFrame.Felder("kunde", "Kunde", 300, JDBListFrame.Ausrichtung.links));
		list.add(new IfdbListFrame.Felder("s_netto", "Umsatz netto", 100, JDBListFrame.Ausrichtung.rechts));
	}

	@Override
	public void onDetailClicked() {
		
        // The choice is read as soon as setVisible returns; Exit ends here before any database or
        // file work.
        JAuswahlJahrKunde dlg = new JAuswahlJahrKunde(Main.getMainFrame(), "Wählen Sie die Buchungsjahre und Kunden aus");
        dlg.setVisible(true);

        JAuswahlJahrKunde.Rueckgabe auswahl = dlg.getAuswahl();
        if (auswahl.auswahl == JAuswahlJahrKunde.Auswahl.Exit) {
        	return;
        }
        
        /* Jetzt PDF mit den in auswahl gespeicherten Parametern erzeugen
         * Dazu müssen die sich ändernden Parameter gesetzt werden!
         * Erst READ des Reports!
         * Der Report heißt umsatz bzw. umsatz_k
         */
        Report report = new Report();
        Connection con = Main.getDatabaseConnection();
        // Without a working connection the report cannot run, so the method returns at once.
        try {
			report.setDatabaseConnection(con);
		} catch (SQLException e1) {
			e1.printStackTrace();
			return;
		}
        String reportFilename = new String("umsatz");
        String filename = new String("umsatz");
        
        // Example: a customer choice gives report file PREFIX_REPORT + "umsatz_k" and output
        // PREFIX_OUTPUT + "umsatz_k.pdf". Otherwise both use "umsatz".
        if (auswahl.auswahl == JAuswahlJahrKunde.Auswahl.Kunde) {
        	filename += "_k";
        	reportFilename += "_k";
        }
        File reportFile = new File(Main.PREFIX_REPORT + reportFilename);
        filename += ".pdf";
        
        filename = Main.PREFIX_OUTPUT + filename;
        FileOutputStream output = null;
        try {
			// The output file is created before the report is read; a FileNotFoundException skips
			// the whole report run.
			output = new FileOutputStream(filename);
			
	        try {
				report.read(reportFile);
				
				report.parametersSetManually(true);
				
				// Each parameter is set only if the report defines it; a missing name is skipped
				// silently. Index 0 sets the parameter's first value.
				Parameter param = report.findParameterByName("startjahr");
				if (param != null) {
					param.setValue(0, auswahl.start);
				}
				param = report.findParameterByName("endejahr");
				if (param != null) {
					param.setValue(0, auswahl.ende);
				}
				if (auswahl.auswahl == JAuswahlJahrKunde.Auswahl.Kunde) {
					param = report.findParameterByName("id_kunde");
					if (param != null) {
						// getKundenID returns 0 when no customer has that name.
						param.setValue(0, this.getKundenID(auswahl.kunde));
					}
				}
				// Wir verwenden einen Stream, keine Datei, deshalb die PDFLE direkt
				report.setLayoutEngine(new PDFLE(output));
				logger.fine("Starte PDF-Erzeugung");
				report.runReport();
				// The stream is closed before the file is opened, so the viewer gets the finished
				// PDF.
				output.close();
				logger.fine("PDF-Erzeugung beendet");
				/* Ausgabe am Bildschirm, wenn möglich */
				if (Main.doDesktop) {
					File pdfFile = new File(filename);

				    Desktop.getDesktop().open(pdfFile);
				}
				else {
					// Jetzt wird der PDF-Reader geöffnet
			    	String[] command = new String[3];
			    	// The array always has three elements. Example: options "-a" give [reader,
			    	// "-a", file]; empty options give [reader, file, ""].
			    	command[0] = Main.pdfreader;
			    	if (Main.pdfoptions.length() > 0) {
			    		command[1] = Main.pdfoptions;
			    		command[2] = filename;
			    	}
			    	else {
			    		command[1] = filename;
			    		command[2] = "";
			    	}
			    	logger.fine("Starte PDF-Leser");
			    	Runtime.getRuntime().exec(command);
				}
			} catch (Exception e) {
				// Any failure while reading, running or opening is printed, and the finally block
				// still closes the output stream.
				e.printStackTrace();
			} finally {
				output.close();
			}
	        // Closes the connection taken from Main at the start of this method.
	        con.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}        
	}
	
	/**
	 * Liefert die ID des Kunden mit dem angegebenen Namen, 0 wenn keiner gefunden wird.
	 */
	private int getKundenID(String kunde) {

		// With several customers of the same name, the first row returned decides; an SQL error
		// also leaves 0.
		int ret = 0;
		
		String sql = "select ID_Kunde from Kunden where Name = ?;";
		
		PreparedStatement statement;
		try {
			// Read-only, scroll-insensitive statement; only the first row is read.
			statement = Main.getDatabaseConnection().prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			statement.setString(1, kunde);
			ResultSet resultSet = statement.executeQuery();
			if (resultSet.next()) {
				ret = resultSet.getInt("ID_Kunde");
			}
			
			resultSet.close();
			statement.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return ret;
	}

	@Override
	public String getTablename() {
		// Returns "Buchungen".
		return tablename;
	}

}
