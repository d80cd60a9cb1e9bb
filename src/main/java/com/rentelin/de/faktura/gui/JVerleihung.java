/*
 * Table window over the Verleihung table, where each loan has a customer, a loan date, a return
 * date and a number of days. New records default to today, tomorrow and one day. Printing fills
 * the ausleihung report for the selected loan into a PDF, opens it and then asks Main to create an
 * invoice for that loan. The add button opens the window for rental articles; when that window
 * closes, the selection lists here and in the positions window are refreshed before the loan
 * screen is shown again.
 */
package com.rentelin.de.faktura.gui;

import com.rentelin.de.db.DBDate;
import com.rentelin.de.db.JDBFeld;
import com.rentelin.de.db.JDBFenster;
import com.rentelin.de.faktura.IfWindowClosed;
import com.rentelin.de.faktura.Main;
import com.rentelin.de.faktura.stamm.JVerleihArtikel;

import java.awt.Desktop;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

import javax.swing.JPanel;

import jimm.datavision.Parameter;
import jimm.datavision.Report;
import jimm.datavision.layout.pdf.PDFLE;

public class JVerleihung extends JDBFenster {
	private static final long serialVersionUID = 9026355298182184680L;
	private final static Logger logger = Logger.getLogger(JVerleihung.class.getName());
	
	/**
	 * Kept as fields so that neuerDatensatz can fill in their defaults and createTable can set the
	 * minuend and subtrahend of anzTage.
	 */
	private JDBFeld datAusleihung, datRueckgabe, anzTage;
	/** The positions window beside it (JAusleihung), whose article list is refreshed too. */
	JDBFenster positionen;
	
	public JVerleihung(String titel, IfChangeSelection ifSel) {
		super(titel, "Verleihung", "Verleih-Art.-Stamm", false, false);
		super.setIfSelectionChanged(ifSel);
		JPanel table = createTable();
		if (table != null)
			add(table);
	}

	@Override
	public JPanel createTable() {
		list = new ArrayList<JDBFeld>(10);
		list.add(new JDBFeld("ID_Verleihung", "ID", 
				0, 70,
				"Dies ist die ID des Datensatzes."));
		// The customer is chosen from Kunden by Name; only rows with Art = 1 are offered, sorted
		// without regard to case.
		list.add(new JDBFeld("ID_Kunde", "Kunde", 
				1, 250,
				"Kunden", "ID_Kunde", "Name",
						" where Art = 1 order by Upper(Name)", "Wählen Sie hier den Kunden aus."));
		datAusleihung = new JDBFeld("ausleihtag", "Ausleihung", 
				new DBDate("07.01.08", false), 128,
				"Wählen Sie das Ausleih-Datum aus.");
		list.add(datAusleihung);
		datRueckgabe = new JDBFeld("rueckgabetag", "Rückgabe", 
				new DBDate("07.01.08", false), 128,
				"Wählen Sie das Ausleih-Datum aus.");
		list.add(datRueckgabe);
		anzTage = new JDBFeld("anzahlTage", "Tage", 
				0, 70,
				"Dies sind die Anzahl der Ausleihtage.");
		list.add(anzTage);
		
		Connection conn = getConnection();
		JPanel p = null;
		if (conn != null) {
			p = super.createTable(list, conn, this);
		}
		// Set even when no connection was available and p stays null.
		anzTage.minuend = 3;
		anzTage.subtrahend = 2;
		
		return p;
	}
	/**
	 * Tomorrow's date in the default locale's medium date format, used as the default return date.
	 */
	private String getMorgen() {
		GregorianCalendar cal = new GregorianCalendar();
		cal.add(Calendar.DAY_OF_MONTH, 1);
		Date dat = cal.getTime();
		DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
		String ret = df.format(dat.getTime());
		return ret;
	}
	@Override
	public void neuerDatensatz() {
		String s = Main.getHeute();
		datAusleihung.set(s);
		s = getMorgen();
		datRueckgabe.set(s);
		// Matches the one day between today and tomorrow.
		anzTage.set("1");
	}

	@Override
	public void drucken(int id) {
		Report report = new Report();
		try {
			report.setDatabaseConnection(getConnection());
		} catch (SQLException e) {
			e.printStackTrace();
			return;
		}
		
		// The report definition is read from PREFIX_REPORT plus ausleihung, and the output goes to
		// PREFIX_OUTPUT plus ausleihung.pdf, which each print overwrites.
		String filename = new String("ausleihung");
		File reportFile = new File(Main.PREFIX_REPORT + filename);
		filename += ".pdf";
		filename = Main.PREFIX_OUTPUT + filename;
		FileOutputStream output = null;
		try {
			output = new FileOutputStream(filename);
		} catch (FileNotFoundException e2) {
			e2.printStackTrace();
			return;
		}
		try {
			report.read(reportFile);

			// Set the parameters in the report. The user isn't prompted for them.
			report.parametersSetManually(true);
			// Verleihung id parameter in the report.
			Parameter p = report.findParameterByName("idVerleihung");
			// The loan ID is passed as the report parameter idVerleihung; if the report has no
			// such parameter, it runs without it.
			if(p != null) p.setValue(0, id);

			// Set the layout engine. The type of the object
			// instantiated here determines the output format.
			report.setLayoutEngine(new PDFLE(output));

			logger.fine("Starte PDF-Erzeugung");
			report.runReport();
			logger.fine("PDF-Erzeugung beendet");
			// Closed before the file is opened in a viewer so that all PDF data has been written;
			// the finally block closes it once more.
			output.close();
			if (Main.doDesktop) {
				File rep = new File(filename);
				Desktop.getDesktop().open(rep);
			} else {
				// Without options the command is the reader, the file and an empty third argument;
				// with options it is the reader, the options and the file.
				String[] command = new String[3];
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
			// Reached only if report creation and the viewer start raised no exception, so a
			// failed print creates no invoice.
			generateRechnung(id);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				output.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * Mit dieser Methode wird das Erzeugen einer Rechnung zum 
	 * Verleihvorgang gestartet.
	 */
	private void generateRechnung(int id) {
		Main.erzeugeNeueRechnung(id);
	}
	
	@Override
	public void showAP(int id) {}

	@Override
	public void postInsert(int id, int subID, int thirdID) {}

	@Override
	public void postUpdate(int id, int subID, int thirdID) {
	}

	@Override
	public boolean preDelete(int id) {
		// Returns false for every loan, unlike the positions window, which asks the user.
		return (false);
	}

	@Override
	public void editieren(int id) {}

	@Override
	public void cancel() {}
	
	@Override
	public boolean preInsert() {
		return (true);
	}

	/*
	 * Über diese Methode wird das Fenster zum Bearbeiten der
	 * Verleihartikel geöffnet.
	 */
	@Override
	public void addButtonAction(int id) {
		/*
		 * Wir leiten an das Verleihartikelfenster weiter und übergeben ein 
		 * Interface, damit wir beim Schließen informiert werden. Dann wird
		 * die Auswahlliste aufgefrischt und das Verleihfenster wieder angezeigt.
		 */
		IfWindowClosed ifWindowClosed = new IfWindowClosed() {
			// Refreshes this window's selection lists and, if the positions window is set, its
			// lists too, so that changes made in the article window show up in the choices.
			public void windowClosed(int id) {
				refreshCombo();
				if (positionen != null)
					positionen.refreshCombo();
				Main.showWindow(Main.WindowList.Verleih);
			}
		};
		JVerleihArtikel frame = new JVerleihArtikel("Verleihartikel - Stamm",
				ifWindowClosed);
		// Verleihartikel-Fenster anzeigen
		Main.showPanel(frame);
	}
}
