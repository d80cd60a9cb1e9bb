/*
 * Shows one customer's turnover per booking year. It sums the net amounts of bookings on accounts
 * of kind 1, 3 or 5 for the customer id given to the constructor. The constructor completes sql
 * before calling refresh, so getSQL and getSQLcount already carry the customer filter and
 * grouping. The detail action asks a JAuswahlJahrKunde dialog for a year range and optionally a
 * customer. It then renders "umsatz" or "umsatz_k" to PDF, resolving the customer name through
 * getKundenID, and restores the Auswertungen panel.
 */
package com.rentelin.de.faktura.auswertungen;

import com.rentelin.de.db.IfdbListFrame;
import com.rentelin.de.db.JDBListFrame;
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

/** Ausgabe der Umsatzliste eines Kunden, gruppiert nach Buchungsjahr */
public class JUmsatzKunde extends JDBListFrame {
	private static final Logger logger = Logger.getLogger(JUmsatzKunde.class.getName());
	private static final long serialVersionUID = 8682711165359032401L;

	/**
	 * Not final, because the constructor appends to it. The condition on k.ID_Kontoart drops
	 * bookings whose left-joined account is missing, since a NULL kind matches none of 1, 3 or 5.
	 */
	String sql = " FROM (((Buchungen b left join Konten k on b.ID_Konto = k.ID_Konto) "
			+ "Left JOIN Buchungsjahre bj on b.ID_Buchungsjahr = bj.ID_Buchungsjahr) "
			+ "Left JOIN Kunden ku on b.ID_Kunde = ku.ID_Kunde)"
			+ " where (k.ID_Kontoart = 1 OR k.ID_Kontoart = 3 OR k.ID_Kontoart = 5) ";
	private String tablename = "Buchungen";

	/** Konstruktor
	 * 
	 * @param idKunde ID des Kunden
	 */
	public JUmsatzKunde(int idKunde) {
		super (true, null);
		// idKunde is an int, so only digits enter the SQL; 17 gives " AND b.ID_Kunde = 17 group by
		// bj.Buchungsjahr".
		sql += " AND b.ID_Kunde = " + idKunde + " group by bj.Buchungsjahr";

		// Called only after sql is complete, so any query built from getSQL includes the filter
		// and grouping.
		super.refresh("Umsatz Einzelkunde:");
		super.setDetailEnabled(Main.pro);
	}

	@Override
	public String getStatusBezeichner() { return ""; }

	@Override
	public String getSQL() {
		// All rows share one customer through the filter, so ku.Name is the same in every year
		// group.
		return "SELECT sum(b.netto) as s_netto, bj.Buchungsjahr as bj, ku.Name as kunde " + sql;
	}

	@Override
	public String getSQLcount() {
		return "SELECT count(*) as anz " + sql;
	}

	@Override
	public void initFelder() {
		list.add(new IfdbListFrame.Felder ("bj", 		"B-Jahr", 	50,		Ausrichtung.links));
		list.add(new IfdbListFrame.Felder ("kunde", 		"Kunde", 	300,		Ausrichtung.links));
		list.add(new IfdbListFrame.Felder ("s_netto", 	"Umsatz netto",		100,		Ausrichtung.rechts));
	}

	@Override
	public void onDetailClicked() {
		JAuswahlJahrKunde dlg = new JAuswahlJahrKunde (Main.getMainFrame(), "Wählen Sie die Buchungsjahre und Kunden aus");
		dlg.setVisible(true);
		JAuswahlJahrKunde.Rueckgabe auswahl = dlg.getAuswahl();
		// Choosing Exit returns before any connection or file is opened.
		if (auswahl.auswahl == JAuswahlJahrKunde.Auswahl.Exit)
			return;
		Report report = new Report();

		Connection con = Main.getDatabaseConnection();

		try {
			report.setDatabaseConnection(con);
		} catch (SQLException e) {
            e.printStackTrace();
            return;
		}
		String reportFilename = new String("umsatz");
		String filename = new String("umsatz");
		// Choosing Kunde switches both the definition and the output to the "_k" variant, e.g.
		// umsatz_k and umsatz_k.pdf.
		if (auswahl.auswahl == JAuswahlJahrKunde.Auswahl.Kunde) {
			filename +=  "_k";
			reportFilename +=  "_k";
		}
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
                Parameter p1 = report.findParameterByName("startjahr");
                if (p1 != null) p1.setValue(0, auswahl.start);

                Parameter p2 = report.findParameterByName("endejahr");
                if (p2 != null) p2.setValue(0, auswahl.ende);
                
                if (auswahl.auswahl == JAuswahlJahrKunde.Auswahl.Kunde) {
                	Parameter p3 = report.findParameterByName("id_kunde");
                	// An unknown customer name resolves to 0.
                	if (p3 != null) p3.setValue(0, getKundenID(auswahl.kunde));
                }
                // Parameter <-------

	            report.setLayoutEngine(new PDFLE(o));
				
	            logger.fine("Starte PDF-Erzeugung");
				report.runReport();
				// Closed before the viewer starts so the PDF is fully written; the finally below
				// closes it again.
				o.close();
				logger.fine("PDF-Erzeugung beendet");
				if (Main.doDesktop) {
					File rep = new File(filename);
					Desktop.getDesktop().open(rep);
				} else {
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
			} finally {
				try {
					o.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			con.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Runs on every path past the dialog, including report errors, but not after the early
		// returns.
		Main.restorePanel(Main.WindowList.Auswertungen);
	}


	/**
	 * Returns the ID_Kunde of the first customer whose Name equals kunde, binding the name as a
	 * statement parameter. It returns 0 when nothing matches or the query throws.
	 */
	private int getKundenID(String kunde) {
		int ret = 0;
		String sql = "select ID_Kunde from Kunden where Name = ?;";
		PreparedStatement s;
		try {
			s = Main.getDatabaseConnection().prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			s.setString(1, kunde);
			ResultSet r = s.executeQuery();
			if (r.next()) {
				ret = r.getInt("ID_Kunde");
			}
			r.close();
			s.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return ret;
	}
	

	@Override
	public String getTablename() {
		return tablename;
	}
}
