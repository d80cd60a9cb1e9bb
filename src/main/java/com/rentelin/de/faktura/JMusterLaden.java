package com.rentelin.de.faktura;

import com.rentelin.de.db.IfdbListFrame;
import com.rentelin.de.db.JDBListFrame;

import javax.swing.JFrame;

/**
 * JMusterLaden  Liste Muster 
 * 
 * Hier wird die Liste der Muster oder der Abo-Rechnungen aus der entsprechenden Tabelle angezeigt
 */
public class JMusterLaden extends JDBListFrame{
	JFrame win;
	final String tablenameMuster = "Muster";
	final String tablenameAbo 	 = "AboRechnung";
	
	/**
	 * Both queries use the same aliases, except the ID column, which keeps its table's name
	 * for the search. The LEFT JOINs keep entries that have no customer or contact.
	 */
	final String sqlAbo =   " FROM ((AboRechnung m " +
							"LEFT JOIN Kunden k on m.ID_Kunde = k.ID_Kunde)" +
							" LEFT JOIN Ansprechpartner a on m.ID_Ansprechpartner = a.ID_Ansprechpartner)" +
							" order by m.Name;"; 
	final String sqlMuster = " FROM ((Muster m " +
							"LEFT JOIN Kunden k on m.ID_Kunde = k.ID_Kunde)" +
							" LEFT JOIN Ansprechpartner a on m.ID_Ansprechpartner = a.ID_Ansprechpartner)" +
							" order by m.Name;"; 
	IfWindowClosed ifWinClosed;
	
	private static final long serialVersionUID = 2191175248021780897L;
	private boolean bMuster = false;
	
	
	public JMusterLaden( boolean bMuster, boolean showSumme, IfWindowClosed ifWinClosed ) {
		super( showSumme, ifWinClosed );
		// Must be set before refresh below, because getSQL, getSQLcount and getTablename all pick
		// their table from bMuster.
		this.bMuster 	  = bMuster;
	    this.ifWinClosed   = ifWinClosed;
		 
		if( bMuster )  super.refresh( tablenameMuster, "speichern.png", "Übernehmen", "Name" );
		else super.refresh( tablenameAbo, "speichern.png", "Übernehmen", "Name" );
		// Set only after refresh, so it applies to the list that has already been built.
		doDoubleClick= true; 
		
	}

	@Override
	public String getStatusBezeichner() {
	 	return "";
	}

	
	@Override
	public String getSQL() {
		return bMuster ? "SELECT m.ID_Muster, m.Name as MUSTER, m.Belegtext as TXT, m.netto as n, m.brutto as b," +
				" k.Name as NAM, concat(a.Vorname,  ' ', a.Name) as AP  "+
				sqlMuster :
					
				"SELECT m.ID_AboRechnung, m.Name as MUSTER, m.Belegtext as TXT, m.netto as n, m.brutto as b, "+
				"k.Name as NAM, concat(a.Vorname,  ' ', a.Name) as AP  "+
				sqlAbo;
	}
	 
	@Override
	public String getSQLcount() { 
		return bMuster ? "SELECT ID_Muster as anz from Muster;":"SELECT ID_AboRechnung as anz from AboRechnung;"; 
	}

	@Override
	public void initFelder() {
		// The first argument of each field must match a column alias from getSQL; the first one is
		// also read from the table itself by the search.
		list.add( new IfdbListFrame.Felder(bMuster ? "ID_Muster" : "ID_AboRechnung","ID", 40, Ausrichtung.links )); 
		if( bMuster )  list.add( new IfdbListFrame.Felder("MUSTER","Muster",  150, Ausrichtung.links ));
		else  list.add( new IfdbListFrame.Felder("MUSTER","Abo-Rechnung",  150, Ausrichtung.links ));
		list.add( new IfdbListFrame.Felder("TXT",  "Belegtext", 260, Ausrichtung.links ));
		list.add( new IfdbListFrame.Felder("NAM",  "Firma",  240, Ausrichtung.links )); 
		list.add( new IfdbListFrame.Felder("AP" ,  "Ansprechpartner",  240, Ausrichtung.links ));
		list.add( new IfdbListFrame.Felder("n" ,   "netto",  85, Ausrichtung.rechts ));
		list.add( new IfdbListFrame.Felder("b" ,   "brutto",  85, Ausrichtung.rechts ));
	}

	/** 
	 * Meldet die ID des gewählten Eintrags an den Aufrufer zurück
	 */
	@Override
	public void onDetailClicked() {
		int id = getID(); 
		// Only positive IDs are passed on; with no callback the click does nothing.
		if( ifWinClosed != null && id > 0 ) ifWinClosed.windowClosed( id );
	}


	@Override
	public String getTablename() { 
		return bMuster ? tablenameMuster: tablenameAbo;
	}

}
