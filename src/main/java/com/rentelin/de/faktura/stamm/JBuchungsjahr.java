/*
 * Maintains booking years in a table window with an id, the year, a status lookup, the prior-year
 * bank and cash balances and, in pro mode, an archive directory. preInsert refuses any year whose
 * text is not exactly four characters long, and a new record gets its status preset to "neu".
 * Deletions need a yes in a confirmation dialog. When the empty archive field gains focus, a
 * directory chooser opens; the chosen path is stored, and Rechnungen and Auswertungen subfolders
 * are created in it. The back button disposes the window and then informs the callback.
 */
package com.rentelin.de.faktura.stamm;

import com.rentelin.de.db.DBFloat;
import com.rentelin.de.db.JDBEingabe;
import com.rentelin.de.db.JDBFeld;
import com.rentelin.de.db.JDBFenster;
import com.rentelin.de.faktura.IfWindowClosed;
import com.rentelin.de.faktura.Main;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class JBuchungsjahr  extends JDBFenster  {
	private static final long serialVersionUID = -5548324543049835780L;
	private JFrame win = null;
	IfWindowClosed ifWinClosed;
	JDBFeld bj;
	JDBFeld status;
	
	JBuchungsjahr(String s, JFrame win, IfWindowClosed ifWinClosed) {
		super(s, "Buchungsjahre", "Zurück", true, false);
		
		this.win = win;
		this.ifWinClosed = ifWinClosed;
		
		JPanel table = createTable();
		if (table != null) add(table);
	}

	
	
	@Override
	public JPanel createTable() {
		JPanel p;
		// OFFSET_X is set before super.createTable so that the table is laid out from this offset.
		OFFSET_X = 50;
		JDBFeld archive = null;

		ArrayList<JDBFeld> list = new ArrayList<JDBFeld>(10);
		list.add(new JDBFeld("ID_Buchungsjahr", "ID", 1, 30, "Dies ist die ID des Datensatzes."));
		bj = new JDBFeld("Buchungsjahr", "BJ", "", 60, "Geben Sie hier das Buchungsjahr ein.");
		list.add(bj);
		// Status is chosen from BJStatus by its bezeichnung; neuerDatensatz presets its combo
		// text.
		status = new JDBFeld("Status", "Status", 1, 150, "BJStatus", "ID_BJStatus", "bezeichnung", "", "Wählen Sie den Status des Buchungsjahres aus.");
		list.add(status);
		list.add(new JDBFeld("Saldo_VJ_Bank", "VJ Saldo Bank", new DBFloat("1.1"), 120, "Saldo des Bankkontos am Jahresanfang."));
		list.add(new JDBFeld("Saldo_VJ_Kasse", "VJ Saldo Kasse", new DBFloat("1.1"), 120, "Saldo der Kasse am Jahresanfang."));
		if (Main.pro) {
			archive = new JDBFeld("archiv", "Archiv-Verzeichnis", "", 590, "Wählen Sie ein Verzeichnis aus, wohin die pdf-Dateien für das FA kopiert werden sollen.");
			list.add(archive);
		}
		
		Connection conn = getConnection();
		if (conn != null) {
			p = super.createTable(list, conn, this);
			// archive is only non-null in pro mode, so the focus listener is attached only then.
			if (archive != null) {
				JDBEingabe eingabe = archive.getEingabe();
				eingabe.addFocusListener(new FocusListener() {
					// Set once the chooser was shown; cleared when focus moves on to another field.
					private boolean gezeigt = false;
					
					@Override
					public void focusLost(FocusEvent e) {	
						// A temporary loss, such as focus passing to the chooser dialog, keeps
						// gezeigt set, so returning from the dialog does not reopen it; only a
						// permanent move to another component resets it.
						if (!e.isTemporary()) {
							gezeigt = false;
						}
					}
					
					@Override
					public void focusGained(FocusEvent e) {
						// The chooser appears only while the field is empty and has not already
						// been shown during this stay in the field.
						if (eingabe.getText().isEmpty() && !gezeigt) {
							String t = new String("");
							JFileChooser chooser = new JFileChooser();
							chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
							int returnVal = chooser.showDialog(JBuchungsjahr.this.win, "Archiv-Verzeichnis für das Buchungsjahr wählen");
							gezeigt = true;
							if (returnVal == JFileChooser.APPROVE_OPTION) {
								t = chooser.getSelectedFile().getPath();
								// A path of a single character, such as a bare root, is not stored
								// and gets no subfolders.
								if (t.length() > 1) {
									eingabe.setText(t);
									String path = t + "/";
									File dir = new File(path + "Rechnungen");
									// mkdir's result is ignored, so folders that already exist
									// simply stay as they are.
									dir.mkdir();
									dir = new File(path + "Auswertungen");
									dir.mkdir();
								}
							}
						}
					}
				});				
			}
			return p;
		}
		else {
			return(null);
		}
	}
	
	
	@Override
	public void addButtonAction(int id) {
		// The window is disposed before the callback runs, so the callback sees it already closed.
		win.dispose();		
		if (ifWinClosed != null) {
			ifWinClosed.windowClosed(id);
		}		
	}
	
	
	@Override
	public void neuerDatensatz()  {
		status.getEingabe().setComboText("neu");
	}


	@Override
	public void postInsert(int id, int subID, int thirdID) {
	}
	
	
	@Override
	public void postUpdate(int id, int subID, int thirdID)  {
	}
	

	@Override
	public boolean preDelete(int id) {		
		// Nachfragen, ob man Löschen will...
		int i = JOptionPane.showConfirmDialog(Main.getMainFrame(), "Soll dieses Buchungsjahr wirklich gelöscht werden?", "Achtung", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
		if (i == JOptionPane.YES_OPTION) {
			return(true); 
		}
		else return(false); 	
	}


	@Override
	public void editieren(int id) {		
	}

	
	@Override
	public void cancel() {
	}

	@Override
	public void showAP(int id) {
		; // nix tun
		
	}


	@Override
	public boolean preInsert() {
		// überprüfen, ob das Buchungsjahr gültig ist
		String bez = bj.getEingabe().getText();
		// Only the length is checked: any four-character text passes, while two or five characters
		// show the Buchungsjahr error and block the insert.
		if (bez.length() != 4) {
			Main.showFehler(Main.Fehler.Buchungsjahr);
			return(false);
		}
		return(true);
	}


	@Override
	public void drucken(int id) {
		// nix tun
	}
}
