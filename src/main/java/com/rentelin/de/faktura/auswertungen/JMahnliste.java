/*
 * Shows a list frame of vouchers with a status from 40 up to below 50, one row per status with
 * summed net, tax and gross amounts. On the detail action it renders the DataVision report "op" to
 * a PDF and opens it. getSQL and getSQLcount each prepend their own SELECT to the shared tail in
 * sql, and initFelder picks the shown columns by their SQL aliases. onDetailClicked binds a
 * database connection to the report, loads the definition, sets the status parameters, writes the
 * PDF and hands it to the desktop or a configured reader. It then calls windowClosed(1) on the
 * caller.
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
import java.sql.SQLException;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import jimm.datavision.Parameter;
import jimm.datavision.Report;
import jimm.datavision.layout.pdf.PDFLE;

/** Ausgabe der Mahnliste */
public class JMahnliste extends JDBListFrame {
	private static final Logger logger = Logger.getLogger(JMahnliste.class.getName());
	private static final long serialVersionUID = 1709198745216898430L;

	/**
	 * Ends with GROUP BY and a semicolon, so callers can only prepend a SELECT. Grouping by status
	 * and label gives one row per status, so statuses 40 and 45 each form a row.
	 */
	final String sql = " FROM Belege b left join BelegStatus bs on b.ID_BelegStatus = bs.ID_BelegStatus WHERE b.ID_BelegStatus < 50 and b.ID_BelegStatus >= 40 GROUP by b.ID_BelegStatus, bs.bezeichnung;";
	private String tablename = "Belege";
	IfWindowClosed ifWindowClosed;

	/** Konstruktor
	 * 
	 * @param ifWindowClosed Referenz auf das Hauptobjekt
	 */
	public JMahnliste(IfWindowClosed ifWindowClosed) {
		super (ifWindowClosed, "Mahnliste:", "mahnung.png", Legende.Mahnung);
		this.ifWindowClosed = ifWindowClosed;
		
		super.setDetailEnabled(Main.pro);
	}

	@Override
	public String getStatusBezeichner() { return "STATUS"; }

	@Override
	public String getSQL() {
		// The status column is aliased with getStatusBezeichner(), giving "... as STATUS FROM
		// Belege ...", so the alias always matches the name that method returns.
		return "SELECT sum(b.netto) as s_netto, sum(b.mwst) as s_mwst, sum(b.brutto) as s_brutto, bs.bezeichnung as bez, b.ID_BelegStatus as " + getStatusBezeichner() + " " + sql;
	}

	@Override
	public String getSQLcount() {
		// Uses the same GROUP BY, so the result holds one count row per status group, not a single
		// total.
		return "SELECT count(*) as anz " + sql;
	}

	@Override
	public void initFelder() {
		list.add(new IfdbListFrame.Felder ("bez", 		"Bezeichnung", 	200,		Ausrichtung.links));
		list.add(new IfdbListFrame.Felder ("s_netto", 	"Netto",		100,		Ausrichtung.rechts));
		list.add(new IfdbListFrame.Felder ("s_brutto", 	"Brutto",		100,		Ausrichtung.rechts));
		list.add(new IfdbListFrame.Felder ("s_mwst", 		"MwSt",			100,		Ausrichtung.rechts));
	}

	@Override
	public void onDetailClicked() {
		Report report = new Report();

		Connection con = Main.getDatabaseConnection();

		try {
			report.setDatabaseConnection(con);
		} catch (SQLException e) {
            e.printStackTrace();
            closeConnection(con);
            return;
		}
		// "op" names both the report definition under PREFIX_REPORT and the output PREFIX_OUTPUT +
		// "op.pdf". JOPListe uses the same names, so both write the same file.
		String reportFilename = new String("op");
		String filename = new String("op");
        File f = new File(Main.PREFIX_REPORT + reportFilename);
        filename += ".pdf";
        filename = Main.PREFIX_OUTPUT + filename;
        FileOutputStream o = null;
		try {
			o = new FileOutputStream(filename);
			
			try {
				report.read(f);
                // Each parameter is looked up by name and only set when the report defines it.
                report.parametersSetManually(true);

                // Parameter ------->
                Parameter p1 = report.findParameterByName("statusmin");
                if (p1 != null) p1.setValue(0, 39);

                Parameter p2 = report.findParameterByName("statusmax");
                if (p2 != null) p2.setValue(0, 50);
                // Parameter <-------

	            report.setLayoutEngine(new PDFLE(o));
				
	            logger.fine("Starte PDF-Erzeugung");
				report.runReport();
				logger.fine("PDF-Erzeugung beendet");
				if (Main.doDesktop) {
					File rep = new File(filename);
					Desktop.getDesktop().open(rep);
				} else {
					// The command always has three elements: reader, options and file when options
					// are set, otherwise reader, file and an empty string.
					String []command = new String[3];
					command[0] = Main.pdfreader;
					if (Main.pdfoptions.length() > 0) {
						command[1] = Main.pdfoptions;
						command[2] = filename;
					} else { 
						command[1] = filename;
						command[2] = "";
					}
					logger.fine("Starte PDF-Leser");
					Runtime.getRuntime().exec(command);
				}
			} catch (Exception e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(null, "Fehler beim Erzeugen des Berichts: " + e.getMessage(), "Mahnliste", JOptionPane.ERROR_MESSAGE);
			}
			con.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (o != null) {
				try {
					o.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Runs on every path once the connection is bound, including after report errors.
			closeConnection(con);
		}

		// Reached on every path except the early return when binding the connection fails.
		ifWindowClosed.windowClosed(1);
	}


	@Override
	public String getTablename() {
		return tablename;
	}
}
