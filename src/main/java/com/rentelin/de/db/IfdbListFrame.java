package com.rentelin.de.db;

/**
 * Supplies the table name, the row and count queries, the status label and the displayed columns
 * for a list frame.
 */
public interface IfdbListFrame {

	/**
	 * Der Name der DB-Tabelle, die angezeigt werden soll 
	 */
	public String getTablename();
	
	/**
	 * Bezeichnung, um den Status und den Inhalt der Zeile in Statusbar deutlich zu
	 * machen
	 * Bsp/: "Kunden: "
	 */
	public String getStatusBezeichner();

	/**
	 * Der SQL-String, gibt z.B. die Reihenfolge und ggf den Where-Zusatz an.
	 * Bsp: "select k_nummer, k_name, k_ort from TKunden order by k_name"
	 */
	public String getSQL();
	
	/**
	 * der select count String
	 * Bsp: "select count(k_nr) from TKunden"
	 */
	public String getSQLcount();
	
	/**
	 *  Erstelle die anzuzeigenden Felder 
	 */
	public void initFelder();
	
	/**
	 * Describes one displayed column: the database name, the GUI label, the pixel width and the
	 * alignment. The constructor sets each value once.
	 */
	public static class Felder {
		String dbFeld; // Feldname in der DB
		String displayName; // Feldname, wie er in der GUI angezeigt werden soll
		int size; // Anzeigebreite in Pixeln
		JDBListFrame.Ausrichtung alignment; // Ausrichtung der Spalte/Feldinhalte
		
		public Felder(String dbFeld, String displayName, int size, JDBListFrame.Ausrichtung alignment) {
			super();
			this.dbFeld = dbFeld;
			this.displayName = displayName;
			this.size = size;
			this.alignment = alignment;
		}
	}
	
	
	/**
	 * here you can initiate an action (like opening a new Window) if the user double 
	 * clicks on the line or pressed the button "Edit"
	 * 
	 */
	public void onDetailClicked();

}
