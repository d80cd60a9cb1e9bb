/*
 * Shows the table ArtikelKundenpreise on the JDBFenster base without defining any fields.
 * createTable hands an empty field list to the superclass and returns null when there is no
 * connection, in which case the constructor adds nothing. preInsert and preDelete both return
 * false, so inserts and deletes are refused, and the remaining hooks do nothing.
 */
package com.rentelin.de.faktura.stamm;

import com.inet.jortho.SpellChecker;
import com.rentelin.de.db.JDBFeld;
import com.rentelin.de.db.JDBFenster;
import com.rentelin.de.faktura.IfWindowClosed;
import com.rentelin.de.faktura.Main;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.logging.Logger;

import javax.swing.JPanel;

public class JArtikelKundenpreise extends JDBFenster {
	private static final long serialVersionUID= 1L;
	
	private final static Logger logger = Logger.getLogger(JArtikelKundenpreise.class.getName());

	/**
	 * Callback für JDBFenster.
	 */
	IfWindowClosed ifWindowClosed;

	/**
	 * Konstruktor für Artikel-Kundenpreise<br>
	 * @param ifWindowClosed Callback für JDBFenster
	 */
	public JArtikelKundenpreise(final String titel, final IfWindowClosed ifWindowClosed) {
		super(false, titel, "ArtikelKundenpreise", -1, false);

		this.ifWindowClosed= ifWindowClosed;

		JPanel table= createTable();
		if(table != null)
			add(table);
	}

	@Override
	public JPanel createTable() {
		// Feldliste vorbereiten
		ArrayList<JDBFeld> list= new ArrayList<>(10);
		
		Connection conn= getConnection();
		if(conn != null) {
			// The list reaches the superclass empty, since nothing is added to it beforehand.
			JPanel p= super.createTable(list, conn, this);

			// Spellcheck
			if(Main.spellChecking > 0) {
				// Dictionaries are loaded, but no input field is registered for checking.
				SpellChecker.registerDictionaries(Main.getUrl(), Main.getSpell());
			}
			return p;
		}
		else
			return null;
	}

	@Override
	public void addButtonAction(int id) {
		// Wird nicht benutzt

	}

	@Override
	public void neuerDatensatz() {

	}

	@Override
	public void drucken(int id) {

	}

	@Override
	public void showAP(int id) {

	}

	@Override
	public boolean preInsert() {
		// Kein Einfuegen für die Kundenpreise
		return false;
	}

	@Override
	public void postInsert(int id, int subID, int thirdID) {

	}

	@Override
	public void postUpdate(int id, int subID, int thirdID) {

	}

	@Override
	public boolean preDelete(int id) {
		// Returns false, so no customer price row can be deleted from this window.
		return false;
	}

	@Override
	public void editieren(int id) {

	}

	@Override
	public void cancel() {

	}
}
