/*
 * Edits the assembly rows of one article in a database-backed table window, with every row tied to
 * that article through a where clause on ID_Artikel. createTable builds the column list and adds a
 * yellow label under the netto column. After each insert or update, kalk_netto reads the chosen
 * purchase part's net price, multiplies it by the entered quantity, writes the product back into
 * the row and refreshes. Whenever browse mode is entered, setMode sums netto over the article's
 * rows into that label. In pro mode a side button swaps the main frame's content to the
 * purchase-part master and puts this panel back when that closes.
 */
package com.rentelin.de.faktura.stamm;

import com.inet.jortho.SpellChecker;
import com.rentelin.de.db.DBFloat;
import com.rentelin.de.db.DbMode;
import com.rentelin.de.db.JDBButton;
import com.rentelin.de.db.JDBFeld;
import com.rentelin.de.db.JDBFenster;
import com.rentelin.de.faktura.IfWindowClosed;
import com.rentelin.de.faktura.Main;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class JBaugruppe extends JDBFenster {

	private static final long serialVersionUID = 4514006785013554018L;
	private IfWindowClosed ifWindowClosed;
	private int idArtikel;
	JDBFeld artikel;
	JDBFeld pos;
	ArrayList<JDBButton> addButtonList = new ArrayList<JDBButton>(10);
	/**
	 * Holds the formatted netto sum of this article's rows; it shows "0,00" until setMode first
	 * enters browse mode.
	 */
	private JLabel sumNetto = new JLabel("0,00");         

	public JBaugruppe(String titel, int idArtikel, IfWindowClosed ifWindowClosed) {
		super(false, titel, "Baugruppe", idArtikel, false);

		this.idArtikel = idArtikel;
		this.ifWindowClosed = ifWindowClosed;
		
		// createTable returns null when no connection is available, and then the constructor adds
		// no table at all.
		JPanel table = createTable(idArtikel);
		if (table != null) { 
			// Pro
			if (Main.pro) {		
				// jetzt einen Button für die Kaufteile korrekt positionieren und beschriften
				ImageIcon image = Main.getImageIcon("images/kaufteil.png");
				JDBButton but = new JDBButton("Kaufteile-Stamm", DbMode.BROWSE, image, JDBButton.ButtonKind.Side);
				if (Main.tooltip >= 1)
					but.setToolTipText("Hiermit öffnen Sie die Stammdaten der Kaufteile.");
				table.add(but);
				addButtonList.add(but);

				int x = OFFSET_X;
				int y = TABLE_HEIGHT + OFFSET_Y + 40;
				int w = Main.buttonWidth;
				
				// The new GUI gets a square icon-only button of side buttonWidth; the old GUI
				// keeps the text on a button 40 pixels high.
				if (Main.neueGUI == Main.GUI.Neu) {
					but.setBounds(x, y, w, w);
					y += w + 10;
					but.setText("");
				} else { 
					but.setBounds(x, TABLE_HEIGHT + OFFSET_Y + 40, Main.buttonWidth, 40);
					x += Main.buttonWidth + 1;
				}
				
				but.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {					
						// The whole content pane is cleared and refilled with the left button bar
						// and the purchase-part panel; p keeps this panel so the callback can
						// restore it.
						final Container c = Main.getMainFrame().getContentPane();
						final JPanel p = JBaugruppe.this;
						c.removeAll();
						c.add(Main.panButtonsLeft, BorderLayout.WEST);
						
						IfWindowClosed ifWinClosed = new IfWindowClosed() {
							@Override
							public void windowClosed(int id) {
								// refresh() runs before this panel is put back into the content
								// pane.
								JBaugruppe.this.refresh();
								c.removeAll();
								c.add(Main.panButtonsLeft, BorderLayout.WEST);
								c.add(p);
								// revalidate and repaint are needed after swapping the children of
								// a visible container, or the old content may stay on screen.
								c.revalidate();
								c.repaint();
							}
						};
						
						JPanel frame = new JKaufteile("Kaufteile - Stamm", ifWinClosed);
						c.add(frame);
						frame.revalidate();
						frame.repaint();
					}
				});
				table.add(but);
			}
			
			add(table);
		}
	}
	
	
	@Override
	protected void setMode(DbMode newMode) {
		super.setMode(newMode);
		// The side buttons follow the window's mode through setEditMode.
		for (JDBButton b : addButtonList)
			b.setEditMode(newMode);
		if (newMode == DbMode.BROWSE) {
			// The sum reuses the table's where clause, so only this article's rows count; netto
			// values of 3.00 and 4.50 give 7.5, which formatDiff renders for the label.
			String sql = "select sum(netto) as n from Baugruppe ";
			sql += addWhereClause;
			if (sumNetto != null) {
				double netto = Main.getDoubleFromDB(sql, "n");
				sumNetto.setText(Main.formatDiff(netto));
			}
		}
	}
	
	
	private JPanel createTable(int id) {
		list = new ArrayList<JDBFeld>(10);   
			
		// For article 17 this yields " where ID_Artikel = 17"; setMode appends the same text to
		// its sum query.
		addWhereClause = new String(" where ID_Artikel = " + id);
						
		// ID des Artikels aufnehmen
		artikel = new JDBFeld("ID_Artikel", "ID", 1, 50, "ID des Artikels dieser Baugruppe.");
		list.add(artikel);
		
		// Position aufnehmen
		pos = new JDBFeld("ID_Pos", "Pos", 1, 50, "Pos-Nr. dieser Baugruppe.");
		list.add(pos);
		
		// Bezeichnung der Baugruppe aufnehmen
		JDBFeld bez = new JDBFeld("Bezeichnung", "Bezeichnung", "Testbezeichnung", 210, "Geben Sie hier die Bezeichnung der Baugruppe ein.");
		list.add(bez);
		
		// Anzahl des nachfolgenden Kaufteils aufnehmen
		list.add(new JDBFeld("anzahl", "Anzahl", new DBFloat("0.00"), 70, "Geben Sie die Anzahl des nachfolgenden Kaufteiles dieser Baugruppe ein."));
		
		// Kaufteil aufnehmen
		list.add(new JDBFeld("ID_Kaufteil", "Kaufteil", 1, 310, "Kaufteile", "ID_Kaufteil", "bezeichnung", "Wählen Sie das Kaufteil aus."));
		
		// Netto EK aufnehmen
		int w = 90;
		// netto is filled by kalk_netto from quantity and part price; its width w is reused so the
		// sum label matches the column.
		JDBFeld netto = new JDBFeld("netto", "Netto EK", new DBFloat("0.00"), w, "Berechneter Netto-Einkaufspreis");
		list.add(netto);
				
		// Datenbankverbindung holen
		Connection conn = getConnection();
		if (conn != null) {
			JPanel p = super.createTable(list, conn, this);
			
			// Rechtschreibprüfung in 'Bezeichnung'
			if (Main.spellChecking > 0) {
			    SpellChecker.registerDictionaries(Main.getUrl(), Main.getSpell());
			    SpellChecker.register(bez.getEingabe());
			}
			
			// Netto-Summe
			sumNetto.setOpaque(true);
			sumNetto.setBackground(Color.YELLOW);
			// The label sits below the table at the netto column's x position and has the same
			// width, so the sum lines up under that column.
			int y = TABLE_HEIGHT + 50;
			int x = netto.getXpos();
			int h = 17;
			sumNetto.setHorizontalAlignment(SwingConstants.RIGHT);
			sumNetto.setBounds(x, y, w, h);
			p.add(sumNetto);
			
			return(p);
		}
		else {
			return(null);
		}
	}

	
	@Override
	public JPanel createTable() {
		return null;
	}
	

	@Override
	public void addButtonAction(int id) {
		// The article id is handed to the caller's callback, if one was given.
		if (ifWindowClosed != null) {
			ifWindowClosed.windowClosed(id);
		}
	}


	@Override
	public void neuerDatensatz()  {
		// A new row is preset with the owning article id so that the insert lands inside this
		// window's where clause.
		artikel.valueInt = idArtikel;
	}


	@Override
	public void drucken(int id) {
	}

	
	@Override
	public void showAP(int id) {
	}

	
	@Override
	public boolean preInsert() {		
		return true;
	}


	@Override
	public void postInsert(int id, int subID, int thirdID) {
		// subID is the position number; together with id it selects the single row whose netto is
		// recomputed.
		kalk_netto(id, subID);
	}
	
	
	@Override
	public void postUpdate(int id, int subID, int thirdID)  {
		kalk_netto(id, subID);
	}
	

	@Override
	public boolean preDelete(int id) {		
		// Nachfragen, ob man Löschen will...
		int i = JOptionPane.showConfirmDialog(Main.getMainFrame(), "Soll diese Baugruppe wirklich gelöscht werden?", "Achtung", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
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
	
	
	/**
	 * Three reads and one write: the part id of the row, that part's nettopreis, and the row's
	 * anzahl; a price of 2.50 and a quantity of 4 store netto 10.0, and refresh() then shows it.
	 */
	private void kalk_netto(int idArtikel, int idPos) {
		// Ermittelt den Nettopreis mittels Kaufteile-Stamm und der eingegebenen Stückzahl
		// ID des Kaufteils aus Feld ID_Kaufteil zur ID_Pos ermitteln
		int idKaufteil = Main.getIntFromDB("select ID_Kaufteil from Baugruppe where ID_Artikel = " + idArtikel + " AND ID_Pos = " + idPos, "ID_Kaufteil");
		
		// aus Tabelle Kaufteile-Stamm den Nettopreis zum Kaufteil ermitteln
		double netto = Main.getDoubleFromDB("select nettopreis from Kaufteile where ID_Kaufteil = " + idKaufteil, "nettopreis");
		
		// die aktuelle Anzahl für diese Baugruppe ermitteln
		double anzahl = Main.getDoubleFromDB("select anzahl from Baugruppe where ID_Artikel = " + idArtikel + " AND ID_Pos = " + idPos, "anzahl");
		
		// netto = Anzahl * Nettopreis und wieder in die Datenbank schreiben
		Main.runSQL("update Baugruppe set netto = " + (netto * anzahl) + " where ID_Artikel = " + idArtikel + " AND ID_Pos = " + idPos);
		
		// Anzeige aktualisieren
		refresh();
	}

}
