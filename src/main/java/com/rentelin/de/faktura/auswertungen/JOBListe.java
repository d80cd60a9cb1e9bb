/*
 * Shows the open orders: Anfragen records with a status above 100 and below 150, one row per
 * status with the summed net amount. getSQL and getSQLcount prepend a SELECT to the shared tail in
 * sql, and initFelder maps the aliases bez and s_netto to columns. The detail action binds a
 * database connection to a DataVision report and loads the definition "ob". It sets statusmin 110
 * and statusmax 149 and writes PREFIX_OUTPUT + "ob.pdf". It then opens that file through the
 * desktop or the configured reader, with no windowClosed call afterwards.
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

import jimm.datavision.Parameter;
import jimm.datavision.Report;
import jimm.datavision.layout.pdf.PDFLE;

/** Ausgabe der Liste offener Bestellungen */
public class JOBListe extends JDBListFrame {
	private static final Logger logger = Logger.getLogger(JOBListe.class.getName());
	private static final long serialVersionUID = 5703312820267213875L;

	/**
	 * Both bounds are exclusive, so statuses 101 to 149 are grouped. Each group yields one row
	 * with its label.
	 */
	final String sql = " FROM Anfragen b left join BelegStatus bs on b.ID_BelegStatus = bs.ID_BelegStatus WHERE b.ID_BelegStatus > 100 "
			+ "AND  b.ID_BelegStatus < 150 GROUP by b.ID_BelegStatus, bs.bezeichnung;";
	private String tablename = "Anfragen";

	/** Konstruktor
	 * 
	 * @param ifWinClose Referenz auf das Hauptobjekt
	 */
	public JOBListe(IfWindowClosed ifWinClose) {
		super (ifWinClose, "Offene Bestellungen", Legende.keine);
		super.setDetailEnabled(Main.pro);
	}

	@Override
	public String getStatusBezeichner() { return ""; }

	@Override
	public String getSQL() {
		return "SELECT sum(b.netto) as s_netto, bs.bezeichnung as bez " + sql;
	}

	@Override
	public String getSQLcount() {
		return "SELECT count(*) as anz " + sql;
	}

	@Override
	public void initFelder() {
		list.add(new IfdbListFrame.Felder ("bez", 		"Bezeichnung", 	200,		Ausrichtung.links));
		list.add(new IfdbListFrame.Felder ("s_netto", 	"Netto",		100,		Ausrichtung.rechts));
	}

	@Override
	public void onDetailClicked() {
		Report report = new Report();

		Connection con = Main.getDatabaseConnection();

		try {
			// If binding fails, the connection is passed to closeConnection and no file is
			// created.
			report.setDatabaseConnection(con);
		} catch (SQLException e) {
            e.printStackTrace();
            closeConnection(con);
            return;
		}
		// "ob" serves as the report definition name and, with ".pdf" appended, as the output file
		// name.
		String reportFilename = new String("ob");
		String filename = new String("ob");
        File f = new File(Main.PREFIX_REPORT + reportFilename);
        filename += ".pdf";
        filename = Main.PREFIX_OUTPUT + filename;
        FileOutputStream o = null;
		try {
			o = new FileOutputStream(filename);
			
			try {
				report.read(f);
                report.parametersSetManually(true);

                // Parameter ------->
                Parameter p1 = report.findParameterByName("statusmin");
                if (p1 != null) p1.setValue(0, 110);

                Parameter p2 = report.findParameterByName("statusmax");
                if (p2 != null) p2.setValue(0, 149);
                // Parameter <-------

	            report.setLayoutEngine(new PDFLE(o));
				
	            logger.fine("Starte PDF-Erzeugung");
				report.runReport();
				logger.fine("PDF-Erzeugung beendet");
				if (Main.doDesktop) {
					File rep = new File(filename);
					Desktop.getDesktop().open(rep);
				} else {
					// Three fixed elements: reader, options and file, or reader, file and an empty
					// string when no options are set.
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
				// Report and viewer errors are only printed, with no dialog, and the code goes on
				// to close the connection.
				e.printStackTrace();
			}
			con.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			// o stays null when the output file could not be opened, so only an opened stream is
			// closed.
			if (o != null) {
				try {
					o.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			closeConnection(con);
		}
	}

	@Override
	public String getTablename() {
		return tablename;
	}
}
