/*
 * Given a project id, it asks for an activity description. Unless that dialog is cancelled, it
 * inserts a Zeiterfassung row with today's date, the project, a per-day index, the text, the
 * current time as start and gebucht 0. A successful insert disables the start item and enables the
 * stop item. The list frame is closed in every case.
 */
package com.rentelin.de.faktura;

import com.rentelin.de.db.DBDateTime;

import java.awt.MenuItem;
import java.text.DateFormat;
import java.util.GregorianCalendar;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

class ProjektListeClosed implements IfWindowClosed {
    final ProjektListeAction outer;
    private final MenuItem startItem;
    private final MenuItem stopItem;
    private final JFrame win;

    ProjektListeClosed(ProjektListeAction o, MenuItem item, MenuItem item1, JFrame frame) {
	outer = o;
	startItem = item;
	stopItem = item1;
	win = frame;
    }

    /**
     * Datensatz in Zeiterfassung anlegen
     * 
     * @param id
     *            ID_Projekt
     */
    @Override
    public void windowClosed(int id) {
	// Datum holen
	GregorianCalendar cal = new GregorianCalendar();
	DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
	// The same date string goes into the index lookup and into tag, so both use the default-locale
	// MEDIUM format.
	String datum = df.format(cal.getTime());

	// Bezeichnung abfragen und Datensatz anlegen!
	String s = JOptionPane.showInputDialog("Bezeichnung der Tätigkeit");
	// A cancelled dialog returns null, which skips the insert, but the frame is still disposed
	// below.
	if (s != null) {
	    int idx = Main.getZeiterfassungIdx(datum, id);
	    // Neuen Datensatz anlegen
	    String sQuery = "insert into Zeiterfassung (";
	    String werte = " values(";
	    // Tag
	    sQuery += "tag";
	    werte += "'" + datum + "'";
	    // Projekt
	    sQuery += ", ID_Projekt";
	    werte += ", " + id;
	    // Index
	    sQuery += ", idx";
	    werte += ", " + idx;
	    // Bezeichnung
	    sQuery += ", Bezeichnung";
	    // Single quotes are doubled, so an entry such as it's is written as it''s inside the SQL
	    // literal.
	    werte += ", '" + s.replace("'", "''") + "'";
	    // Startpunkt
	    sQuery += ", start";
	    DBDateTime dt = new DBDateTime(cal.getTimeInMillis());
	    werte += ", '" + dt.get() + "'";
	    // Noch nicht gebucht
	    sQuery += ", gebucht)";
	    werte += ", 0);";
	    // On failure only the column part of the statement is logged, and both menu items keep
	    // their current state.
	    if (!Main.runSQL(sQuery + werte)) {
		Main.logger.warning(sQuery);
	    } else {
		// Start-Item deaktivieren, Stop-Item aktivieren
		startItem.setEnabled(false);
		stopItem.setEnabled(true);
	    }
	}
	win.setVisible(false);
	win.dispose();
    }
}
