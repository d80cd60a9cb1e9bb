package com.rentelin.de.faktura.gui;

/**
 * Bei einer Änderung des Tabellenzeigers wird die ID 
 * des neuen Satzes mit diesem Interface übermittelt,
 * falls der aufrufende Programmteil eine Reaktion
 * auf diese Veränderung benötigt.
 */
public interface IfChangeSelection {
	/**
	 * Called with the key of the newly selected record.
	 */
	public void selectionChanged (int id);
}
