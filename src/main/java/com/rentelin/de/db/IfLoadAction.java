package com.rentelin.de.db;

/**
 * Callback receiving a chosen directory path rather than a file name.
 */
public interface IfLoadAction {

	/**
	 * mach etwas mit dem Pfad
	 * @param sPfad - das ist der Pfad im Dateisystem und kein Dateiname
	 */
	void actionAfterSelection(String sPfad);
	
}
