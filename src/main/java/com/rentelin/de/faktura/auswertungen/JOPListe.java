/*
 * Shows the open items: vouchers with a status below 50, one row per status with its label and
 * summed net, tax and gross amounts. getSQL and getSQLcount share the tail in sql, the status
 * column is aliased with getStatusBezeichner, and initFelder lists the four columns by alias. The
 * detail action renders report "op" with statusmin 9 and statusmax 50 into PREFIX_OUTPUT +
 * "op.pdf". That is the same definition and file JMahnliste uses, with other parameter values. The
 * result is then opened through the desktop or the configured reader.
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

/** Ausgabe der Offenen Posten-Liste */
public class JOPListe extends JDBListFrame {
	private static final Logger logger = Logger.getLogger(JOPListe.class.getName());
	private static final long serialVersionUID = 5703312820267213875L;

	/**
	 * There is no lower status bound, so every status below 50 forms its own group.
	 */
	final String sql = " FROM Belege b left join BelegStatus bs on b.ID_BelegStatus = bs.ID_BelegStatus WHERE b.ID_BelegStatus < 50 GROUP by b.ID_BelegStatus, bs.bezeichnung;";
	private String tablename = "Belege";

	/** Konstruktor
	 * 
	 * @param ifWinClose Referenz auf das Hauptobjekt
	 */
	public JOPListe(IfWindowClosed ifWinClose) {
		super (ifWinClose, "Offene Posten", Legende.OP);
		super.setDetailEnabled(Main.pro);
	}

	@Override
	public String getStatusBezeichner() { return "STATUS"; }

	@Override
	public String getSQL() {
		// The alias comes from getStatusBezeichner(), so both always yield the same column name,
		// STATUS.
		return "SELECT sum(b.netto) as s_netto, sum(b.mwst) as s_mwst, sum(b.brutto) as s_brutto, bs.bezeichnung as bez, b.ID_BelegStatus AS " + getStatusBezeichner() + " " + sql;
	}

	@Override
	public String getSQLcount() {
		// Counts per status group, because the shared tail keeps its GROUP BY.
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
			// If binding fails, the connection goes to closeConnection and the method returns
			// before any file is touched.
			report.setDatabaseConnection(con);
		} catch (SQLException e) {
            e.printStackTrace();
            closeConnection(con);
            return;
		}
		String reportFilename = new String("op");
		String filename = new String("op");
        File f = new File(Main.PREFIX_REPORT + reportFilename);
        filename += ".pdf";
        filename = Main.PREFIX_OUTPUT + filename;
        FileOutputStream o = null;
		try {
			// The output file is created or emptied here, before the report definition is read.
			o = new FileOutputStream(filename);
			
			try {
				report.read(f);
                report.parametersSetManually(true);

                // Parameter ------->
                Parameter p1 = report.findParameterByName("statusmin");
                if (p1 != null) p1.setValue(0, 9);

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
					// The reader path comes first, then either options and file, or file and an
					// empty string.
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
			}
			con.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			// Closes only a stream that was opened, then hands the connection to closeConnection
			// on every path.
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
