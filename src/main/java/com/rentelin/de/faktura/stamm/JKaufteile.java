/*
 * Defines a window over the Kaufteile table: createTable lists the columns as JDBFeld entries,
 * including lookups into ME, MwSt and Kunden, and hands them to the inherited table builder over a
 * fresh connection. Both constructors build the table right after storing the close callback and
 * add it only when a connection was available. The remaining overrides are hooks the base window
 * calls around its record actions: inserts and updates trigger Main.kaufteilPreisUpdate, deletes
 * ask the user first, and the add button forwards the record id to the callback.
 */
package com.rentelin.de.faktura.stamm;

import com.inet.jortho.SpellChecker;
import com.rentelin.de.db.DBFloat;
import com.rentelin.de.db.JDBFeld;
import com.rentelin.de.db.JDBFenster;
import com.rentelin.de.faktura.IfWindowClosed;
import com.rentelin.de.faktura.Main;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class JKaufteile extends JDBFenster
{
	private static final long serialVersionUID = -853432929061870522L;
	private static final Logger logger	= Logger.getLogger(JKaufteile.class.getName());

	private IfWindowClosed ifWindowClosed = null;

	JKaufteile(String titel, IfWindowClosed ifWindowClosed)
	{
		super(false, titel, "Kaufteile", -1, false);
		this.ifWindowClosed = ifWindowClosed;

		JPanel table = createTable();
		if(table != null)
			add(table);
	}

	public JKaufteile(String titel, boolean auswahl, IfWindowClosed ifWindowClosed)
	{
		super(titel, "Kaufteile", -1, auswahl);
		this.ifWindowClosed = ifWindowClosed;

		JPanel table = createTable();
		if(table != null)
			add(table);
	}

	@Override
	public JPanel createTable() 
	{
		ArrayList<JDBFeld> list = new ArrayList<JDBFeld>(10);
		list.add(new JDBFeld("ID_Kaufteil", "ID", 1, 30,
				"Dies ist die ID des Datensatzes."));

		JDBFeld bezeichnung = new JDBFeld("bezeichnung", "Bezeichnung", "Testbezeichnung", 380,
									"Geben Sie hier die Bezeichnung des Kaufteils ein.");
		list.add(bezeichnung);

		JDBFeld anzahl = new JDBFeld("anzahl", "Menge", new DBFloat("0.00"), 90, 
									"Geben Sie die benötigte Anzahl ein.");
		list.add(anzahl);

		JDBFeld meID = new JDBFeld("ID_ME", "ME", 1, 90,
				"ME", "ID_ME", "bezeichnung", "Wählen Sie die Mengeneinheit aus.");
		list.add(meID);
		
		JDBFeld ep = new JDBFeld("einzelpreis", "E-Preis", new DBFloat("0.00"), 90,
						"Geben Sie den Netto-Einzelpreis ein.");
		list.add(ep);
		
		JDBFeld gnetto = new JDBFeld("nettopreis", "Gesamt Netto", 
				new DBFloat("0.00"), 110,
				"Geben Sie den Netto-Preis des Kaufteils ein.");
		list.add(gnetto);
		gnetto.m1 = 2;
		gnetto.m2 = 4;
		
		// The VAT lookup is limited by appending Main.LK to a where clause, so only rows whose
		// ID_LK equals it are offered.
		JDBFeld mwstID = new JDBFeld("ID_MwSt", "MwSt", 1, 90,
				"MwSt", "ID_MwSt", "bezeichnung", 
				" where ID_LK = " + Main.LK,
				"Wählen Sie die Mehrwertsteuer aus.");
		list.add(mwstID);
		
		// Suppliers come from the Kunden table, limited to rows with Art = 2 and sorted by name
		// without regard to case.
		JDBFeld lieferantID = new JDBFeld("ID_Lieferant", "Lieferant", 1, 360,
				"Kunden", "ID_Kunde", "Name", " where Art = 2 order by Upper(Name) ",
				"Wählen Sie den Lieferanten aus.");
		list.add(lieferantID);

		Connection conn = getConnection();
		if(conn != null)
		{
			JPanel p = super.createTable(list, conn, this);
			// Spell checking is attached only to the description field and only when
			// Main.spellChecking is above 0; 0 matches the entry aus in the settings window's
			// combo box.
			if(Main.spellChecking > 0)
			{
				SpellChecker.registerDictionaries(Main.getUrl(), Main.getSpell());
				SpellChecker.register(bezeichnung.getEingabe());
			}
			return p;
		}
		
		return null;
	}

	@Override
	public void addButtonAction(int id) 
	{
		// Without a callback the id is dropped silently.
		if(ifWindowClosed != null)
			ifWindowClosed.windowClosed(id);
	}

	@Override
	public void neuerDatensatz() 
	{
		logger.finest("Neuen DS in Kaufteile eingefuegt");
	}
	
	@Override
	public void drucken(int id) 
	{}

	@Override
	public void postInsert(int id, int subID, int thirdID) 
	{
		// Called with the saved record's id; postUpdate does the same, so both saving paths run
		// the price update.
		Main.kaufteilPreisUpdate(id);
	}

	@Override
	public void postUpdate(int id, int subID, int thirdID) 
	{
		Main.kaufteilPreisUpdate(id);
	}

	@Override
	public boolean preDelete(int id) 
	{
		int answer = JOptionPane.showConfirmDialog(Main.getMainFrame(), 
				"Soll dieses Kaufteil wirklich gelöscht werden?", 
				"Achtung", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
		// Only an explicit yes allows the delete; No or closing the dialog returns false and keeps
		// the record.
		if(answer == JOptionPane.YES_OPTION)
			return true;
		return false;
	}
	
	@Override
	public void cancel() 
	{}

	@Override
	public void editieren(int id) 
	{}

	@Override
	public void showAP(int id) 
	{}

	@Override
	public boolean preInsert() 
	{
		return true;
	}
}
