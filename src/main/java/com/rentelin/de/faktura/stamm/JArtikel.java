/*
 * Builds the article master-data panel on the JDBFenster base. createTable collects the columns
 * (ID, description, net price, VAT and unit lookups, and in pro mode a read-only calculated net
 * price) and passes them to the superclass together with a connection. In pro mode the package
 * constructor adds a button that swaps the main frame's content for the assembly editor and
 * restores this panel when that editor closes. After an insert, an update or a closed assembly
 * editor, aktualisiereKalkPreis compares the stored calculated price with the assembly sum and
 * writes the new value when they differ.
 */
package com.rentelin.de.faktura.stamm;

import com.inet.jortho.SpellChecker;
import com.rentelin.de.db.DBFloat;
import com.rentelin.de.db.DbMode;
import com.rentelin.de.db.IfWndClose;
import com.rentelin.de.db.JDBButton;
import com.rentelin.de.db.JDBFeld;
import com.rentelin.de.db.JDBFenster;
import com.rentelin.de.faktura.IfWindowClosed;
import com.rentelin.de.faktura.Main;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Fensterinhalt fuer die Artikel.
 *
 */
public class JArtikel extends JDBFenster {
	private static final long serialVersionUID = -853432929061870522L;
	
	private final static Logger logger = Logger.getLogger(JArtikel.class.getName());
	
	/**
	 * Callback für JDBFenster.
	 */
	IfWindowClosed ifWindowClosed;

	// Felder der DB
	JDBFeld artikel, bezeichnung;

	// Liste aller Buttons
	ArrayList<JDBButton> addButtonList = new ArrayList<>(10);

	/**
	 * Paketinterner Konstruktor für Baugruppenanzeige.
	 * @param titel
	 * @param ifWindowClosed
	 */
	JArtikel(final String titel, final IfWindowClosed ifWindowClosed) {
		super(false, titel, "Artikel", -1, false);

		this.ifWindowClosed= ifWindowClosed;

		final JPanel table= createTable();
		if(table != null) {
			// The assembly button exists only in pro mode. It is kept in addButtonList so that
			// setMode switches its edit state together with the form.
			if(Main.pro) {
				final ImageIcon image= Main.getImageIcon("images/baugruppe.png");
				JDBButton but= new JDBButton("Baugruppen-Stamm", DbMode.BROWSE, image, JDBButton.ButtonKind.Side);
				if(Main.tooltip >= 1)
					but.setToolTipText("Hiermit öffnen Sie die Baugruppen für diesen Artikel.");
				table.add(but);
				addButtonList.add(but);
				// get Button position
				int x= OFFSET_X;
				int y= TABLE_HEIGHT + OFFSET_Y + 40;
				// New GUI: a square button, Main.buttonWidth on each side, with its label cleared
				// so only the icon shows. Classic GUI: the button is buttonWidth wide and 40 high.
				// Both layouts place it below the table at TABLE_HEIGHT + OFFSET_Y + 40.
				if(Main.neueGUI == Main.GUI.Neu) {
					int w= Main.buttonWidth;
					but.setBounds(x, y, w, w);
					y += w + 10;
					but.setText("");
				}
				else {
					but.setBounds(x, TABLE_HEIGHT + OFFSET_Y + 40, Main.buttonWidth, 40);
					x += Main.buttonWidth + 1;
				}

				but.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// alte Komponenten entfernen
						Container c= Main.getMainFrame().getContentPane();
						// Captured here because inside the listener "this" is the listener. The
						// close callback needs this panel to put it back.
						JPanel p= JArtikel.this;
						c.removeAll();
						// Button-Leiste links
						c.add(Main.panButtonsLeft, BorderLayout.WEST);

						// When the assembly editor closes, the calculated price is recomputed
						// first. Then the frame is rebuilt with the button bar and this panel, and
						// revalidate and repaint make the swap visible.
						IfWindowClosed ifWinClosed= new IfWindowClosed() {

							@Override
							public void windowClosed(int id) {
								// Preis in Artikel aktualisieren
								aktualisiereKalkPreis();

								// alte Komponenten entfernen
								c.removeAll();
								// Button-Leiste links
								c.add(Main.panButtonsLeft, BorderLayout.WEST);
								// Inhalt
								c.add(p);
								c.revalidate();
								c.repaint();
							}
						};
						// Opens the assemblies for the article whose ID is in selektedID[0].
						JPanel frame= new JBaugruppe("Baugruppen", selektedID[0], ifWinClosed);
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

	/**
	 * Konstruktor für Liste Artikel<br>
	 * @param ifWindowClosed Antwort für Suche
	 */
	public JArtikel(final String titel, final boolean suche, final IfWindowClosed ifWindowClosed) {
		super(titel, "Artikel", -1, suche);

		this.ifWindowClosed= ifWindowClosed;

		// Forwards the ID handed over on close to the caller's callback. The zeitraum argument is
		// ignored, and a null callback is skipped.
		IfWndClose ifWndClose= new IfWndClose() {

			@Override
			public void uebernehmen(int id, String zeitraum) {
				if(ifWindowClosed != null)
					ifWindowClosed.windowClosed(id);
			}
		};

		super.addCloseListener(ifWndClose);

		// Tabelle kleiner machen
		TABLE_HEIGHT -= 200;

		// TABLE_HEIGHT must be lowered before this call, or the list table is built at full
		// height.
		JPanel table= createTable();
		if(table != null)
			add(table);
	}

	@Override
	protected void setMode(DbMode newMode) {
		super.setMode(newMode);
		// Passes the new mode on to each extra button so it follows the form's mode.
		for(JDBButton but : addButtonList)
			but.setEditMode(newMode);
	}

	@Override
	public JPanel createTable() {
		// Feldliste vorbereiten
		ArrayList<JDBFeld> list= new ArrayList<>(10);
		artikel= new JDBFeld("ID_Artikel", "ID", 1, 30, "Dies ist die ID des Datensatzes.");
		list.add(artikel);
		bezeichnung= new JDBFeld("bezeichnung", "Bezeichnung", "Testbezeichnung", 210, "Geben Sie hier die Bezeichnung des Artikels ein.");
		list.add(bezeichnung);
		list.add(new JDBFeld("nettopreis", "Preis", new DBFloat("0.00"), 90, "Geben Sie den Netto-Preis des Artikels ein."));
		// The VAT lookup is restricted with "where ID_LK = " plus Main.LK.
		JDBFeld mwstID= new JDBFeld("ID_MwSt", "MwSt", 1, 70, "MwSt", "ID_MwSt", "bezeichnung", " where ID_LK = "+Main.LK, "Wählen Sie die Mehrwertsteuer aus.");
		list.add(mwstID);
		JDBFeld meID= new JDBFeld("ID_ME", "ME", 1, 70, "ME", "ID_ME", "bezeichnung", "Wählen Sie die Mengeneinheit aus.");
		list.add(meID);
		// kalk stays null outside pro mode, and that also skips the read-only step below.
		JDBFeld kalk= null;
		if(Main.pro) {
			kalk= new JDBFeld("kalkpreis", "kalk. Netto", new DBFloat("0.00"), 100, "Dies ist der kalkulierte Netto-Preis des Artikels.");
			list.add(kalk);
		}
		Connection conn= getConnection();
		// Without a connection null is returned, and both constructors then add no table.
		if(conn != null) {
			JPanel p= super.createTable(list, conn, this);
			if(kalk != null)
				kalk.getEingabe().setEditable(false);

			// Spellcheck
			if(Main.spellChecking > 0) {
				SpellChecker.registerDictionaries(Main.getUrl(), Main.getSpell());
				SpellChecker.register(bezeichnung.getEingabe());
			}
			return p;
		}
		else
			return null;
	}

	public void addButtonAction(int id) {
		if(ifWindowClosed != null)
			ifWindowClosed.windowClosed(id);
	}

	@Override
	public void neuerDatensatz() {
		logger.finest("Neuen DS in Artikel eingefuegt");
	}

	@Override
	public void drucken(int id) {

	}

	@Override
	public void postInsert(int id, int subID, int thirdID) {
		// Inserts and updates both re-check the calculated price.
		aktualisiereKalkPreis();
	}

	@Override
	public void postUpdate(int id, int subID, int thirdID) {
		aktualisiereKalkPreis();
	}

	@Override
	public boolean preDelete(int id) {
		// Deletion is always allowed.
		return true;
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
		String bez= bezeichnung.getEingabe().getText();
		// Only an empty string is rejected. A description of only spaces has a length above zero
		// and passes.
		if(bez.length() < 1) {
			// Bezeichnung darf nicht leer sein
			Main.showFehler(Main.Fehler.Bezeichnung);
			return false;
		}
		else
			return true;
	}

	public void aktualisiereKalkPreis() {
		if(Main.pro) {
			// Reads the stored kalkpreis and the sum of netto over the article's Baugruppe rows,
			// both for selektedID[0].
			double alt= Main.getDoubleFromDB("select kalkpreis from Artikel where ID_Artikel = "+selektedID[0], "kalkpreis");
			double kalk= Main.getDoubleFromDB("select sum(netto) as s_netto from Baugruppe where ID_Artikel = "+selektedID[0], "s_netto");
			// A difference above 0.01 counts as a change. With 12.50 stored and a sum of 12.505
			// the gap is 0.005 and nothing happens. With a sum of 12.52 the gap is 0.02, so the
			// column is updated, the user is warned and the view is refreshed.
			if(Math.abs(alt - kalk) > 0.01) {
				// Kalkulierten Preis updaten.
				Main.runSQL("update Artikel set kalkpreis = "+kalk+" where ID_Artikel = " + selektedID[0]);
				JOptionPane.showConfirmDialog(Main.getMainFrame(), "Der kalkulierte Preis des Artikels hat sich geändert.\n"
						+ "Passen Sie ggf. den Verkaufspreis an.\n"
						+ "Neues kalk. Netto: " + Main.formatDouble(kalk, 2), "Achtung",
						JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
				refresh();
			}
		}
	}
}
