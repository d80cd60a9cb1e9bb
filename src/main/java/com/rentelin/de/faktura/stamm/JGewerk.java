/*
 * Maintains the Gewerk table through the generic JDBFenster window, with a read-only ID and an
 * editable Bezeichnung. When Main.spellChecking is positive, it attaches spell checking to the
 * Bezeichnung editor. It asks for confirmation before deleting and passes the chosen id to the
 * caller's IfWindowClosed from addButtonAction; most other hooks do nothing.
 */
package com.rentelin.de.faktura.stamm;

import com.inet.jortho.SpellChecker;
import com.rentelin.de.db.JDBFeld;
import com.rentelin.de.db.JDBFenster;
import com.rentelin.de.faktura.IfWindowClosed;
import com.rentelin.de.faktura.Main;

import java.sql.Connection;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class JGewerk extends JDBFenster {
	private static final long serialVersionUID = 6152580884984075809L;
	
	private IfWindowClosed winclose = null;
	
	public JGewerk(String titel, IfWindowClosed winclose) {
		super(titel, "Gewerk", "Zurück", true, false);
		
		this.winclose = winclose;
		JPanel table = this.createTable();
		if (table != null) {
			this.add(table);
		}
	}
	
	@Override
	public JPanel createTable() {
	    // Set before the base class builds the panel from list.
	    OFFSET_X = 200;
	    list = new ArrayList<JDBFeld>(10);
	    list.add(new JDBFeld("ID_Gewerk", "ID", 1, 50, 
	                         "Dies ist die ID des Datensatzes."));
	    JDBFeld bezeichnung = new JDBFeld("Bezeichnung", "Bezeichnung", "", 200, "Geben Sie hier die Bezeichnung des Gewerks ein.");
	    list.add(bezeichnung);
	    
	    Connection conn = this.getConnection();
	    if(conn != null) {
	    	JPanel p = super.createTable(list, conn, this);
	    	// Registration follows super.createTable, which builds the panel from the list that
	    	// bezeichnung belongs to.
	    	if(Main.spellChecking > 0) {
	    		SpellChecker.registerDictionaries(Main.getUrl(), Main.getSpell() );
	    		SpellChecker.register(bezeichnung.getEingabe() );
	    	}
	    	return p;
	    }
	    
	    return null;
	}

	@Override
	public void neuerDatensatz() {
	}

	@Override
	public void addButtonAction(int id) {
		// A null listener is skipped.
		if(winclose != null)
			winclose.windowClosed(id);
	}

	@Override
	public void drucken(int id) {

	}

	@Override
	public void postInsert(int id, int subID, int thirdID) {

	}

	@Override
	public void postUpdate(int id, int subID, int thirdID) {

	}

	@Override
	public boolean preDelete(int id) {
		// True lets the deletion proceed; No or closing the dialog returns false.
		int i = JOptionPane.showConfirmDialog(Main.getMainFrame(), "Soll dieses Gewerk wirklich gelöscht werden?", "Achtung", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
		if(i == JOptionPane.YES_OPTION)
			return true;
		return false;
	}

	@Override
	public void editieren(int id) {

	}

	@Override
	public void cancel() {

	}

	@Override
	public void showAP(int id) {

	}

	@Override
	public boolean preInsert() {
		// New records are always allowed.
		return true;
	}

}
