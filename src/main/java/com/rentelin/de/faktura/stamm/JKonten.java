/*
 * Defines a window over the Konten table with an ID, a name and lookups into Kontoarten and
 * Buchungsarten, built by the inherited table builder. The public constructor registers a close
 * listener and, in selection mode, shrinks the table height by 200 before building; the
 * package-private one stores an IfWindowClosed callback that the add button notifies. Apart from a
 * confirmation before deleting, the record hooks do nothing.
 */
package com.rentelin.de.faktura.stamm;

import com.rentelin.de.db.IfWndClose;
import com.rentelin.de.db.JDBFeld;
import com.rentelin.de.db.JDBFenster;
import com.rentelin.de.faktura.IfWindowClosed;
import com.rentelin.de.faktura.Main;

import java.sql.Connection;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class JKonten extends JDBFenster 
{
	private static final long serialVersionUID = 8267357431142426852L;
	
	IfWindowClosed ifWindowClosed = null;

	public JKonten(String titel, IfWndClose ifWndClose, boolean auswahl) 
	{
		super(titel, "Konten", -1, auswahl);
		super.addCloseListener(ifWndClose);
		
		// Adjusted before createTable runs, so the build sees the reduced value.
		if(auswahl)
			TABLE_HEIGHT -= 200;
		
		JPanel table = createTable();
		if(table != null)
			add(table);
	}

	JKonten(String titel, IfWindowClosed ifWindowClosed)
	{
		super(titel, "Konten", "Zurück", false, false);
		this.ifWindowClosed = ifWindowClosed;
		
		JPanel table = createTable();
		if(table != null)
			add(table);
	}
	
	@Override
	public JPanel createTable()
	{
		// These inherited settings are set on every build, before the base createTable is called
		// with the list.
		bEditID = true;
		OFFSET_X = 200;

		ArrayList<JDBFeld> list = new ArrayList<JDBFeld>(10);
		
		list.add(new JDBFeld("ID_Konto", "ID", 1, 30,
				"Dies ist die ID des Datensatzes."));
		
		list.add(new JDBFeld("bezeichnung", "Kontobez.", "Testbezeichnung", 250,
				"Geben Sie hier die Kontobezeichnung ein."));

		// Lookup fields give a source table, its key column and a display column, in that order.
		list.add(new JDBFeld("ID_Kontoart", "Kontoart", 1, 150, 
				"Kontoarten","ID_Kontoart" ,"bezeichnung",
				"Geben Sie hier die Kontoart ein."));
		
		list.add(new JDBFeld("ID_Buchungsart", "Buchungsart", 1, 150,
				"Buchungsarten","ID_Buchungsart", "buchungsart",
				"Geben Sie hier die Buchungsoart ein."));
		
		
		Connection conn = getConnection();
		if(conn != null)
			return super.createTable(list, conn, this);

		return null;
	}
	

	@Override
	public void drucken(int id) 
	{}

	@Override
	public void neuerDatensatz() 
	{}

	@Override
	public void postInsert(int id, int subID, int thirdID) 
	{}

	@Override
	public void postUpdate(int id, int subID, int thirdID) 
	{}

	@Override
	public boolean preDelete(int id) 
	{
		int answer = JOptionPane.showConfirmDialog(Main.getMainFrame(), 
				"Soll dieses Konto wirklich gelöscht werden?", 
				"Achtung", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
		
		// Only an explicit yes lets the delete go ahead; No or closing the dialog keeps the
		// record.
		if(answer == JOptionPane.YES_OPTION)
			return true;
		return false;
	}

	@Override
	public void showAP(int id) 
	{}

	@Override
	public void editieren(int id) 
	{}

	@Override
	public void cancel() 
	{}
	
	@Override
	public boolean preInsert() {
		return true;
	}

	@Override
	public void addButtonAction(int id) 
	{
		// The public constructor never sets this callback, so windows made through it ignore the
		// add button.
		if(ifWindowClosed != null)
			ifWindowClosed.windowClosed(id);
	}
}
