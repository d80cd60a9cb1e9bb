/*
 * List view of settled invoices: documents with status 50, 51 or 69, each shown with its customer
 * name. It fills in the hooks of JDBListFrame: the select and count queries, the column layout and
 * the table name. The field keys declared in initFelder are the column aliases of getSQL. The
 * detail action opens the document's archived PDF, either through the desktop or through a
 * configured reader program.
 */
package com.rentelin.de.faktura.auswertungen;

import com.rentelin.de.db.IfdbListFrame;
import com.rentelin.de.db.JDBListFrame;
import com.rentelin.de.faktura.IfWindowClosed;
import com.rentelin.de.faktura.Main;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class JErledigteRE extends JDBListFrame
{
	private static final long serialVersionUID = 4701740581682612175L;

	private static final Logger log = Logger.getLogger(JErledigteRE.class.getName());
	
	/**
	 * Shared FROM/WHERE/ORDER tail, so the list query and the count query cover the same rows; the
	 * LEFT JOIN keeps documents without a matching customer, whose NAM is then null.
	 */
	final String sql = " FROM Belege b LEFT JOIN Kunden k on b.ID_Kunde = k.ID_Kunde where"+
            " b.ID_BelegStatus = 50 or b.ID_BelegStatus = 51 or b.ID_BelegStatus = 69"+
            " order by ID_Beleg;";
	
    private String tablename = "Belege";
    
	public JErledigteRE(IfWindowClosed ifWinClose)
	{
		super(ifWinClose,
				"Erledigte Rechnungen",
				JDBListFrame.Legende.Gutschrift);
		// Whether the detail action is available follows Main.pro.
		super.setDetailEnabled(Main.pro);
	}

	@Override
	public String getStatusBezeichner()
	{
		// Names the STATUS alias from getSQL as the column that carries the document status.
		return "STATUS";
	}

	@Override
	public String getSQL()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT b.ID_Beleg as ID, b.ID_BelegStatus as STATUS, b.rechnungsnummer as RE, b.DatRechnung as DAT, k.Name AS NAM, b.netto as n, b.brutto as b, b.mwst as m");
		sb.append(sql);
		return sb.toString();
	}

	@Override
	public String getSQLcount()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT b.ID_Beleg anz, k.Name as NAM ");
		sb.append(sql);
		return sb.toString();
	}

	@Override
	public void initFelder()
	{
	    list.add(new IfdbListFrame.Felder("ID", "Beleg", 70, Ausrichtung.links));
	    list.add(new IfdbListFrame.Felder("RE", "R-Nr.", 85, Ausrichtung.links));
	    list.add(new IfdbListFrame.Felder("DAT", "Datum", 85, Ausrichtung.datum));
	    list.add(new IfdbListFrame.Felder("NAM", "Kunde", 380, Ausrichtung.links));
	    list.add(new IfdbListFrame.Felder("n", "netto", 80, Ausrichtung.rechts));
	    list.add(new IfdbListFrame.Felder("b", "brutto", 80, Ausrichtung.rechts));
	    list.add(new IfdbListFrame.Felder("m", "MwSt", 80, Ausrichtung.rechts));
		
	}

	@Override
	public void onDetailClicked()
	{

		
		// -1 stands for no selected row, the case answered by the message below.
		int id = getID();
		if (id != -1)
		{
			showPDF(id);
		} else
		{
			JOptionPane.showConfirmDialog(
						    Main.getMainFrame(), 
						    "Sie müssen eine Rechnung durch Anklicken auswählen.\n"+
						    "Erst dann kann sie angezeigt werden.",
						    "Achtung",
						    JOptionPane.DEFAULT_OPTION,
						    JOptionPane.INFORMATION_MESSAGE
				);
		}
	}
	
	public void showPDF(int id)
	{
		
		// Path separator: backslash when Main.bWindows is set, slash otherwise.
		String trenner = "/";
		if (Main.bWindows)
		{
			trenner = "\\";
		}

		StringBuilder sb = new StringBuilder("select b.ID_Kunde, b.rechnungsnummer as RE, b.ID_BelegStatus as STATUS, k.Archivname AS NAME FROM Belege b LEFT JOIN Kunden k on b.ID_Kunde = k.ID_Kunde");
		sb.append(" where ID_Beleg = ").append(id);
		String sQuery = sb.toString();
		String filename = "";
		String rnr = "";
		Connection con;
		Statement st;

		int status = -1;
		
		try
		{
			con = Main.getDatabaseConnection();
			st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			ResultSet r = st.executeQuery(sQuery);
			// Only the first matching row is read; with no row or a failed query, filename and rnr
			// stay empty and the "Falsche Pdf-Datei!" warning is shown instead.
			if (r.next())
			{
				filename += r.getString("NAME");
				rnr += r.getString("RE");
				status = r.getInt("STATUS");
			}
			r.close();
			st.close();
			con.close();
			
		} catch (SQLException e1)
		{
			log.fine("Fehler bei SQL-Anweisung: " + sQuery );
			log.severe(e1.getMessage());
		}

		if (!filename.isEmpty() && !rnr.isEmpty())
		{
			// The path is the customer's archive folder, a separator, Main.vzArchiveRechnung, a
			// separator and the file name. Status 50 gives an invoice file like 1234_RE.pdf, and
			// any other status (51 or 69 here) a credit note like G1234_GUT.pdf.
			String n = filename;
			n += trenner;
			n += Main.vzArchiveRechnung;
			n += trenner;
			if (status == 50)
			{
				n+= rnr + "_RE.pdf";
			} else
			{
				n+= "G" + rnr + "_GUT.pdf";
			}
			
			try
			{
				 // Desktop.open throws IllegalArgumentException when the file does not exist,
				 // which is why the catch below handles it alongside IOException.
				 if (Main.doDesktop)
				 {
					 File rep = new File(n);
					 Desktop.getDesktop().open(rep);
				 } else
				 {
						String command[] = new String[3];
						command[0] = Main.pdfreader;
						// The reader command always has three elements: reader, options and file
						// when options are set, otherwise reader, file and an empty string.
						if (Main.pdfoptions.length() > 0)
						{
							command[1] = Main.pdfoptions;
							command[2] = n;
						}
						else
						{
							command[1] = n;
							command[2] = "";
						}
						log.fine("Starte PDF-Leser: " +
								 command[0] + " " +
								 command[1] + " " +
								 command[2]);
						Runtime.getRuntime().exec(command);
				 }
			}
			catch (IOException | IllegalArgumentException e)
			{   
			    e.printStackTrace();
			    JOptionPane.showMessageDialog(
					    Main.getMainFrame(),
					    "Pdf-Datei konnte nicht geöffnet werden:\n" + n,
					    "Fehler",
					    JOptionPane.ERROR_MESSAGE
					);
			}
		} else
		{
			   JOptionPane.showConfirmDialog(
					    Main.getMainFrame(), 
					    "Falsche Pdf-Datei!",
					    "Fehler",
					    JOptionPane.CANCEL_OPTION,
					    JOptionPane.WARNING_MESSAGE
					);
		}
	}

	@Override
	public String getTablename()
	{
		return tablename;
	}

}
