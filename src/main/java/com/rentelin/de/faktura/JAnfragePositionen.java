/*
 * Edits the position rows of one Anfrage in the AnfragePositionen table, limited by a where clause
 * that compares the first column with belegnummer. The constructor builds the column list and
 * table through createTable, then adds a Kaufteil takeover button, a button to the Kaufteile
 * master data, focus-lost handlers that compute Summe, and a yellow label with the net total.
 * setMode refreshes that total in BROWSE mode and enables the takeover button only in EDIT mode
 * when Main.hasKaufteil() is true. Choosing a Kaufteil goes through the JKaufteile panel to
 * setKaufteil, which starts a new row and prefills it from the Kaufteile table.
 */
package com.rentelin.de.faktura;

import com.inet.jortho.SpellChecker;
import com.rentelin.de.db.DBFloat;
import com.rentelin.de.db.DbMode;
import com.rentelin.de.db.IfWndClose;
import com.rentelin.de.db.IfdbFocusLost;
import com.rentelin.de.db.JDBButton;
import com.rentelin.de.db.JDBFeld;
import com.rentelin.de.db.JDBFenster;
import com.rentelin.de.faktura.stamm.JKaufteile;
import com.rentelin.de.faktura.stamm.JStammdaten;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Positionen zur Anfrage einfuegen/editieren
 */
public class JAnfragePositionen extends JDBFenster {
	private static final long serialVersionUID = 4590386152471465662L;

	private static final Logger logger = Logger.getLogger(JAnfragePositionen.class.getName());
	
	private JDBFeld anzahl;
	private JDBFeld meID;
	private JDBFeld preis;
	private JDBFeld text1;
	private JDBFeld summe;
	
	/**
	 * Receives the id reported by addButtonAction; when null, nothing is reported.
	 */
	private IfWindowClosed ifWindowClosed;
	JDBButton butUebern;
	private JLabel sumNetto;

	@Override
	public void setMode(DbMode newMode) {
		super.setMode(newMode);
		if (newMode == DbMode.BROWSE) {
			String sql = "select sum(Summe) as n from AnfragePositionen ";
			// addWhereClause is built in createTable from the first column's dbFeld and
			// belegnummer, e.g. belegnummer 17 gives a clause ending in "=17", so only this
			// Anfrage's positions are summed.
			sql += addWhereClause;
			try {
				Statement st = Main.getDatabaseConnection()
						.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
								ResultSet.CONCUR_READ_ONLY);
				ResultSet r = st.executeQuery(sql);
				if (r.next()) {
					// With no matching rows the SQL sum is NULL and getDouble yields 0, so the
					// label shows zero.
					double n = r.getDouble("n");
					// sumNetto and butUebern stay null until the constructor creates them; the
					// null checks let setMode run before that.
					if (sumNetto != null)
						sumNetto.setText(Main.formatDiff(n));
				}
				r.close();
				st.close();
			} catch (SQLException ex) {
				logger.severe(sql);
				ex.printStackTrace();
				logger.info("SQL-Fehler bei SQL-Befehl zur Summenberechnung.");
				// On an SQL error the method returns here, so the takeover button keeps its
				// previous enabled state.
				return;
			}

		}
		if (butUebern==null) return;
		// Takeover is offered only while editing and only if Main.hasKaufteil() reports Kaufteile;
		// every other mode disables it.
		if (newMode == DbMode.EDIT) {
			butUebern.setEnabled(Main.hasKaufteil());
		} else
			butUebern.setEnabled(false);
	}
	
	@Override
	public void showAP(int id) {
	}
	
	JAnfragePositionen(String s, int belegnummer, IfWindowClosed ifWindowClosed) {
		super(false, s, "AnfragePositionen", belegnummer, true);
		// Position im unteren Bildschirm-Bereich:
		TABLE_HEIGHT -= 50;
		this.ifWindowClosed = ifWindowClosed;
		sumNetto = new JLabel("0,00");
		// createTable assigns anzahl, preis, text1, summe and meID, which the later steps use. It
		// returns null when no connection is available, and then no table, buttons or sum label
		// are added to the window.
		JPanel table = createTable(belegnummer);
		if (table!=null) add(table);
		this.ifWindowClosed = ifWindowClosed;
		logger.finest(addWhereClause);
		
		ImageIcon image = Main.getImageIcon("images/kaufteil.png");
		butUebern = new JDBButton("Übernahme Kaufteil",
				DbMode.BROWSE, image, JDBButton.ButtonKind.Side);
		if (table!=null) table.add(butUebern);
		int x = OFFSET_X;
		// Both buttons sit in one row 40 pixels below the table area, the second one buttonWidth +
		// 1 pixels to the right of the first.
		butUebern.setBounds(x,
				TABLE_HEIGHT + OFFSET_Y+ 40,
				Main.buttonWidth, 40);
		butUebern.addActionListener(alKaufteile);
		// Starts disabled; setMode enables it in EDIT mode.
		butUebern.setEnabled(false);
	
		image = Main.getImageIcon("images/stammdaten.png");
		JDBButton butAS = new JDBButton("Kaufteile - Stamm",
				DbMode.BROWSE, image, JDBButton.ButtonKind.Side);
		if (table!=null) table.add(butAS);
		x += Main.buttonWidth + 1;
		butAS.setBounds(x, TABLE_HEIGHT + OFFSET_Y + 40,
				Main.buttonWidth, 40);
		butAS.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				JStammdaten.showWindow(JStammdaten.MenuAuswahl.Kaufteile);
				// Re-reads Main.hasKaufteil() after the master data window call, so the takeover
				// button reflects Kaufteile changed there.
				butUebern.setEnabled(Main.hasKaufteil());
			}
		});
		
		if (table!=null) {
			// Summe = Anzahl × EZ-Preis, e.g. 3 × 12.5 = 37.5. It is recalculated when the Anzahl
			// or EZ-Preis field loses focus.
			IfdbFocusLost sumFocus = new IfdbFocusLost() {
				
				@Override
				public void onFocusLost() {
					double d1 = JDBFeld.getFloat(anzahl.getEingabe().getText());
					double d2 = JDBFeld.getFloat(preis.getEingabe().getText());
					DBFloat f = new DBFloat(d1 * d2);
					summe.set(f.get());
				}

				@Override
				public void onFocusGained() {
				}
			};
			anzahl.setFocusLost(sumFocus);
			preis.setFocusLost(sumFocus);
			
			sumNetto.setOpaque(true);
			sumNetto.setBackground(Color.YELLOW);
			int y = TABLE_HEIGHT + 50;
			// The total label is aligned with the Summe column and matches its width of 90,
			// narrowed to 88 under Nimbus.
			x = summe.getXpos();
			int offset = 0;
			if (Main.nimbus) offset += 2;
			int w = 90 - offset;
			int h = 17;
			sumNetto.setHorizontalAlignment(SwingConstants.RIGHT);
			sumNetto.setBounds(x, y, w, h);
			table.add(sumNetto);
		}
	}

	private JPanel createTable(int belegnummer) {
		anzahl = new JDBFeld("anzahl", "Anzahl", new DBFloat("1.1"), 70,
				"Geben Sie hier die Anzahl dieser Position ein.");
		preis = new JDBFeld("Preis", "EZ-Preis", new DBFloat("1.1"), 90,
				"Geben Sie hier den Netto-Einzelpreis ein.");
		text1 = new JDBFeld("text", "Text", "", 710,
				"Geben Sie hier die Bezeichnung der Position.");
		summe = new JDBFeld("Summe", "Summe", new DBFloat("1.1"), 90,
				"wird automatisch berechnet, wenn Feld EZ-Preis verlassen wird.");

		list = new ArrayList<JDBFeld>(10);
		list.add(new JDBFeld("ID_Anfrage", "Bel.", 1, 33, ""));
		list.add(new JDBFeld("ID_Pos", "Pos.", 1, 40, "Positionsnummer"));
		list.add(text1);
		list.add(anzahl);
		meID = new JDBFeld("ID_ME", "ME", 1, 70,
				"ME", "ID_ME", "bezeichnung", "Wählen Sie hier die Mengeneinheit aus.");
		list.add(meID);
		list.add(preis);
		list.add(summe);

		// The clause ties this window to one Anfrage; setMode reuses it for the total.
		addWhereClause = new String(" where ");
		addWhereClause += list.get(0).dbFeld;
		addWhereClause += "=";
		addWhereClause += belegnummer;
		summe.m1 = 3;
		summe.m2 = 5;

		// The table keeps this connection (field conn) for saving, setKaufteil and vorbelegung.
		Connection conn = getConnection();
		if (conn != null) {
			JPanel p = super.createTable(list, conn, this);
			// Spell checking is attached only to the Text field and only when Main.spellChecking
			// is positive.
			if (Main.spellChecking > 0) {
				SpellChecker.registerDictionaries(Main.getUrl(), Main.getSpell());
				SpellChecker.register(text1.getEingabe());
			}
			return p;
		}
		return null;

	}

	@Override
	public void addButtonAction(int id) {
		logger.finest("AddButton (ID): " + id);
		// Passes the given id on to the caller's callback.
		if (ifWindowClosed != null)
			ifWindowClosed.windowClosed(id);
		
	}

	@Override
	public void neuerDatensatz() {
		// Defaultwert einsetzen
		meID.getEingabe().setComboText(Main.vorbelegung_me);
	}

	@Override
	public void drucken(int id) {
		// nicht benutzt
	}

	ActionListener alKaufteile = new ActionListener() {
		
		@Override
		public void actionPerformed(ActionEvent e) {
			// The active panel is captured now so the callback can return to it after the Kaufteil
			// selection.
			final JPanel pan = Main.getActivePanel();
			IfWindowClosed ifWindowClosed = new IfWindowClosed() {
				@Override
				public void windowClosed(int id) {
					// setKaufteil runs before the panel switch, so the new prefilled row exists
					// when this window is shown again.
					setKaufteil(id);
					Main.showPanel(pan);
				}
			};
			JKaufteile frame = new JKaufteile("Kaufteil auswählen", true,
					ifWindowClosed);
			// "Übernehmen" and "Abbruch" of the selection report to the callback above.
			frame.addCloseListener(new IfWndClose() {
				public void uebernehmen(int id, String s) {
					ifWindowClosed.windowClosed(id);
				}
			});
			Main.showPanel(frame);			
		}
	};

	public void setKaufteil(int id) {
		// A new record is started first so that the values set by vorbelegung go into that new
		// row. If the Kaufteil id is not found, the row gets no prefilled values, but focus still
		// moves to Menge.
		super.DatensatzEinfuegen();
		ResultSet r;
		String sQuery = new String();
		// conn is the connection the table kept in createTable; SQL errors are only logged,
		// leaving the new row unfilled.
		try (Statement st = conn.createStatement(
					ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY)) {
			sQuery = "select bezeichnung, nettopreis, ID_MwSt, ID_ME from Kaufteile where ID_Kaufteil = ";
			sQuery += id;
			sQuery += ";";
			r = st.executeQuery(sQuery);
			if (r.next()) {
				String bez = r.getString("bezeichnung");
				double preis = r.getDouble("nettopreis");
				int idMwSt = r.getInt("ID_MwSt");
				int idME = r.getInt("ID_ME");
				logger.finer("Vorbelegen Artikel (Position): " + id);
				vorbelegung(bez, preis, idMwSt, idME);
			}
			r.close();
			super.setzeFocus(3, 6); // Setze Focus auf Menge
		} catch (SQLException e) {
			logger.severe(sQuery);
			logger.severe(e.getMessage());
		}
	}
	
	private void vorbelegung(String bez, double nettopreis, int idMwSt,
				int idME) {
		// "ST" is used when no ME row matches idME.
		String me = new String("ST");
		ResultSet r;
		String sQuery = new String();
		try (Statement st = conn.createStatement(
					ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY)) {

			// Combobox holen
			sQuery = "select bezeichnung from ME where ID_ME = ";
			sQuery += idME;
			sQuery += ";";
			r = st.executeQuery(sQuery);
			if (r.next()) {
				me = r.getString("bezeichnung");
			}
			r.close();
			logger.finer("Vorbelegen ME: " + me);
			// On an SQL error this combo is left unchanged, but text and price below are still
			// set.
			meID.getEingabe().setComboText(me);
		} catch (SQLException e) {
			logger.severe(sQuery);
			logger.severe(e.getMessage());
		}

		text1.set(bez);
		// Formats with two decimals in a 10-character field in the default locale, e.g. 12.5
		// becomes "     12.50", or "     12,50" with a German comma. Summe is not set here; it is
		// recalculated when Anzahl or EZ-Preis loses focus.
		String s = String.format("%10.2f", nettopreis);
		logger.finest("(Positionen) Setze Preis auf: " + s);
		preis.set(s);
	}

	@Override
	public boolean preInsert() {
		return true;
	}

	@Override
	public void postInsert(int oldpos, int insertID, int id) {
	}

	@Override
	public void postUpdate(int id2, int oldpos, int newpos) {
	}

	/**
	 * Deletion of positions is always allowed.
	 */
	@Override
	public boolean preDelete(int index) {
		return true;
	}

	@Override
	public void editieren(int index) {
	}

	@Override
	public void cancel() {
	}

	/**
	 * This window builds its table through createTable(int) in the constructor instead.
	 */
	@Override
	public JPanel createTable() {
		return null;
	}

}
