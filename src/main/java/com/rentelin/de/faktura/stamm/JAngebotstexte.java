/*
 * Swing panel for editing the opening text (anrede) and closing text (gruss) of one document type,
 * chosen by idText, either for the default record or for one customer or supplier picked in a
 * combo box. The constructor fills the combo from the Kunden table, builds both editors and loads
 * the texts for the selected entry. Each new combo selection goes through neuAufbauen, which first
 * offers to save unsaved edits and then reloads both texts from Textvorlagen. The fields modified,
 * doInsert and geladenKundenID carry state from loading to saving: updateSQL writes to the
 * customer last loaded and uses doInsert to choose between insert and update. While the default
 * record is loaded, updateData copies its texts into the customer rows of the same idText and
 * inserts any rows that are missing.
 */
package com.rentelin.de.faktura.stamm;

import com.inet.jortho.SpellChecker;
import com.rentelin.de.faktura.IfWindowClosed;
import com.rentelin.de.faktura.Main;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class JAngebotstexte extends JPanel {
	private static final long serialVersionUID = 6800271229279604915L;
	/**
	 * When true, updateSQL and updateData log each statement they build; runSQL logs it again on
	 * its own.
	 */
	private boolean DEBUG = false;
	private static final Logger log = Logger.getLogger(JAngebotstexte.class.getName());
	private JEditorPane anrede;
	private JEditorPane gruss;
	/**
	 * Chooses both the heading labels and the ID_Textvorlage rows that are read and written. The
	 * labels cover 10, 20, 40, 41, 42, 45, 110 and 120, and 20 also makes the opening editor
	 * read-only.
	 */
	private int idText = 10;
	/**
	 * Set to true when a lookup finds no row for the current idText and customer, so the next save
	 * inserts instead of updating. It is reset in neuAufbauen and after a successful save.
	 */
	private boolean doInsert = false;
	private JComboBox<String> comboKunde = null;
	/**
	 * Maps each combo entry's display string to its customer ID, with "Default-Daten" mapped to 0;
	 * only fillKunden fills it.
	 */
	private Map<String, Integer> mapKunde = new HashMap<>();
	// the customer whose texts are in the editors (0 = Default-Daten)
	private int geladenKundenID = 0;
	/**
	 * Set by typing in either editor. checkeToSave asks to save only while this is true, and a
	 * successful save or a reload clears it.
	 */
	boolean modified = false;
	/**
	 * neuAufbauen returns at once while this is false, because it needs the editors that initFrame
	 * creates.
	 */
	boolean bStarted = false;
	JButton butAktualisieren = new JButton("Aktualisieren");
	IfWindowClosed ifWindowClosed = null;

	/**
	 * Order matters: the combo and mapKunde must exist before initFrame, because createEditPanel
	 * places the combo and reads the selected customer's ID to load the first texts.
	 */
	public JAngebotstexte(String title, IfWindowClosed ifWindowClosed, int idText) {
		this.idText = idText;
		this.ifWindowClosed = ifWindowClosed;
		comboKunde = new JComboBox<String>(fillKunden());
		comboKunde.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// Only SELECTED events reload, so the DESELECTED event for the previous entry does
				// not cause a second reload.
				if (e.getStateChange() == ItemEvent.SELECTED)
					neuAufbauen();
			}
		});
		initFrame();
		add(Main.getHeaderPanel(title), BorderLayout.NORTH);
		bStarted = true;
		comboKunde.setSelectedIndex(0);
	}

	/**
	 * Puts the edit area in the center and a five-cell button row at the bottom. In the GridLayout
	 * the invisible dummy buttons still take up cells, which keeps Speichern and Zurück apart.
	 */
	private void initFrame() {
		setLayout(new BorderLayout());
		JPanel pan = new JPanel();
		add(pan);
		createEditPanel(pan);

		JPanel panBut = new JPanel(new GridLayout(1, 5));
		ImageIcon image = Main.getImageIcon("images/speichern.png");
		JButton but = new JButton(image);
		but.setText("Speichern");
		but.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateSQL();
				System.out.println(getTextAnrede());
				System.out.println(getTextGruss());
			}
		});

		image = Main.getImageIcon("images/zurueck.png");
		JButton butBack = new JButton(image);
		butBack.setText("Zurück");
		butBack.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Offers to save unsaved edits before telling the owner to close, passing -1 as
				// the ID.
				checkeToSave();
				if (ifWindowClosed != null)
					ifWindowClosed.windowClosed(-1);
			}
		});
		// Starts disabled. neuAufbauen, and any successful save, enable it only while the default
		// record (ID 0) is loaded.
		butAktualisieren.setEnabled(false);
		if (Main.tooltip >= 1)
			butAktualisieren
					.setToolTipText("Hiermit kopieren Sie die Default-Werte zur Benutzung bei allen Kunden/Lieferanten.");
		butAktualisieren.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateData();
			}
		});
		JButton dummy2 = new JButton("Zurück");
		dummy2.setVisible(false);
		JButton dummy3 = new JButton("Zurück");
		dummy3.setVisible(false);
		panBut.add(butAktualisieren);
		panBut.add(but);
		panBut.add(dummy2);
		panBut.add(butBack);
		panBut.add(dummy3);

		JPanel panBottom = new JPanel(new GridLayout(3, 1, 5, 5));
		panBottom.add(new JLabel(" "));
		panBottom.add(panBut);
		panBottom.add(new JLabel(" "));
		add(panBottom, BorderLayout.SOUTH);
		setBounds(new Rectangle(10, 10, 1000, 700));
	}

	/**
	 * Builds the upper editor (anrede) and the lower editor (gruss), with headings chosen by
	 * idText, and loads their texts for the selected customer over one connection, which is closed
	 * at the end. Either load can set doInsert when no row exists.
	 */
	private void createEditPanel(JPanel pan) {
		Connection conn = Main.getDatabaseConnection();
		pan.setLayout(new GridLayout(2, 1, 10, 10));
		JPanel panOben = new JPanel(new BorderLayout(10 + 6, 5));
		JPanel panObenUeb = new JPanel(new BorderLayout());
		JPanel panText = new JPanel(new GridLayout(4, 1, 5, 5));
		panText.add(new JLabel(" "));
		// An idText outside the listed cases adds no heading here or in the two switches below.
		switch (idText) {
		case 10:
			panText.add(new JLabel("    Erfassen Sie die Angebotstexte: "));
			break;
		case 20:
			panText.add(new JLabel("    Erfassen Sie die Lieferscheintexte: "));
			break;
		case 40:
			panText.add(new JLabel("    Erfassen Sie die Mahntexte:"));
			break;
		case 41:
			panText.add(new JLabel("    Erfassen Sie die Texte für die 2. Mahnung:"));
			break;
		case 42:
			panText.add(new JLabel("    Erfassen Sie die Texte für die 3. Mahnung:"));
			break;
		case 45:
			panText.add(new JLabel("    Erfassen Sie die Texte für die letzte Mahnung:"));
			break;
		case 110:
			panText.add(new JLabel("    Erfassen Sie die Anfragetexte: "));
			break;
		case 120:
			panText.add(new JLabel("    Erfassen Sie die Bestelltexte: "));
			break;
		}
		JPanel panKunde = new JPanel(new BorderLayout());
		panKunde.add(new JLabel("    Wählen Sie den Kunden/Lieferanten aus:"), BorderLayout.WEST);
		panKunde.add(new JLabel("      "), BorderLayout.EAST);
		panKunde.add(comboKunde);
		panText.add(panKunde);
		panText.add(new JLabel(" "));
		panObenUeb.add(panText, BorderLayout.NORTH);
		panObenUeb.add(new JLabel("     "), BorderLayout.WEST);

		switch (idText) {
		case 10:
			panObenUeb.add(new JLabel("Anfang Angebot:"));
			break;
		case 20:
			panObenUeb.add(new JLabel("Anfang Lieferschein:"));
			break;
		case 40:
			panObenUeb.add(new JLabel(
					"  Anfang Mahnung:   <TERMIN> wird ersetzt durch DAT + 7 Tage (Spitze Klammern verwenden!)"));
			break;
		case 41:
			panObenUeb.add(new JLabel(
					"  Anfang 2. Mahnung:   <TERMIN> wird ersetzt durch DAT + 7 Tage (Spitze Klammern verwenden!)"));
			break;
		case 42:
			panObenUeb.add(new JLabel(
					"  Anfang 3. Mahnung:   <TERMIN> wird ersetzt durch DAT + 7 Tage (Spitze Klammern verwenden!)"));
			break;
		case 45:
			panObenUeb.add(new JLabel(
					"  Anfang letzte Mahnung:   <TERMIN> wird ersetzt durch DAT + 7 Tage (Spitze Klammern verwenden!)"));
			break;
		case 110:
			panObenUeb.add(new JLabel("Anfang Anfrage:"));
			break;
		case 120:
			panObenUeb.add(new JLabel("Anfang Bestellung:"));
			break;
		}
		panOben.add(panObenUeb, BorderLayout.NORTH);
		anrede = new JEditorPane();
		anrede.setText(getFromDBanrede(conn, getKundenID()));
		if ((Main.spellChecking > 0)) {
			SpellChecker.registerDictionaries(Main.getUrl(), Main.getSpell());
			SpellChecker.register(anrede);
		}
		// For delivery notes (idText 20) the opening editor is disabled and gets no listener, so
		// it never sets modified.
		if (idText != 20)
			anrede.addKeyListener(new KeyListener() {
				@Override
				public void keyTyped(KeyEvent e) {
					modified = true;
				}

				@Override
				public void keyReleased(KeyEvent e) {
				}

				@Override
				public void keyPressed(KeyEvent e) {
				}
			});
		else
			anrede.setEnabled(false);

		panOben.add(anrede);
		panOben.add(new JLabel(" "), BorderLayout.EAST);
		panOben.add(new JLabel(" "), BorderLayout.WEST);

		JPanel panUnten = new JPanel(new BorderLayout(10 + 6, 5));
		JPanel panUntenUeb = new JPanel(new BorderLayout());
		panUntenUeb.add(new JLabel("     "), BorderLayout.WEST);
		switch (idText) {
		case 10:
			panUntenUeb.add(new JLabel("Schlussteil Angebot:"));
			break;
		case 20:
			panUntenUeb.add(new JLabel("Schlussteil Lieferschein:"));
			break;
		case 40:
			panUntenUeb.add(new JLabel("  Schlussteil Mahnung:"));
			break;
		case 41:
			panUntenUeb.add(new JLabel("  Schlussteil 2. Mahnung:"));
			break;
		case 42:
			panUntenUeb.add(new JLabel("  Schlussteil 3. Mahnung:"));
			break;
		case 45:
			panUntenUeb.add(new JLabel("  Schlussteil letzte Mahnung:"));
			break;
		case 110:
			panUntenUeb.add(new JLabel("Schlussteil Anfrage:"));
			break;
		case 120:
			panUntenUeb.add(new JLabel("Schlussteil Bestellung:"));
			break;
		}
		panUnten.add(panUntenUeb, BorderLayout.NORTH);
		gruss = new JEditorPane();
		gruss.setText(getFromDBgruss(conn, getKundenID()));
		if ((Main.spellChecking > 0)) {
			SpellChecker.registerDictionaries(Main.getUrl(), Main.getSpell());
			SpellChecker.register(gruss);
		}
		// Each typed character marks the panel as modified.
		gruss.addKeyListener(new KeyListener() {
			@Override
			public void keyTyped(KeyEvent e) {
				modified = true;
			}

			@Override
			public void keyReleased(KeyEvent e) {
			}

			@Override
			public void keyPressed(KeyEvent e) {
			}
		});
		panUnten.add(gruss);
		panUnten.add(new JLabel(" "), BorderLayout.EAST);
		panUnten.add(new JLabel(" "), BorderLayout.WEST);

		pan.add(panOben);
		pan.add(panUnten);
		// The connection from Main is closed here, so each later load or save opens its own.
		try {
			conn.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The display string built in fillKunden is the map key, so combo text and keys must match
	 * exactly. fillKunden appends the customer ID to a repeated display string, so each entry keeps
	 * its own ID.
	 */
	private int getKundenID() {
		// With the first entry, "Default-Daten", selected, the lookup gives 0.
		String name = comboKunde.getItemAt(comboKunde.getSelectedIndex());
		Integer kundenId = mapKunde.get(name);
		return kundenId;
	}

	/**
	 * Returns the gruss column of the row for idText and the given customer. It returns an empty
	 * string when no row exists or the query fails. A missing row sets doInsert, but a found row
	 * never clears it, which is why neuAufbauen resets the flag first. The connection is left open
	 * for the caller.
	 */
	private String getFromDBgruss(Connection conn, int idKunde) {
		String result = new String();
		try {
			Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			ResultSet rs = null;
			rs = st.executeQuery(
					new StringBuilder("select gruss from Textvorlagen where ID_Textvorlage = ").append(idText)
							.append(" and ID_Kunde = ").append(idKunde).toString());
			if (rs.next())
				result = rs.getString("gruss");
			else
				doInsert = true;
			rs.close();
			st.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Same lookup as getFromDBgruss for the anrede column; both read the same row, so either one
	 * sets doInsert when that row is missing.
	 */
	private String getFromDBanrede(Connection conn, int idKunde) {
		String result = new String();
		try {
			Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			ResultSet rs = null;
			rs = st.executeQuery(
					new StringBuilder("select anrede from Textvorlagen where ID_Textvorlage = ").append(idText)
							.append(" and ID_Kunde = ").append(idKunde).toString());
			if (rs.next())
				result = rs.getString("anrede");
			else
				doInsert = true;
			rs.close();
			st.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	private String getTextAnrede() {
		return anrede.getText();
	}

	private String getTextGruss() {
		return gruss.getText();
	}

	// Doubles single quotes so the text can be placed inside an SQL string literal
	private static String escapeSql(String text) {
		// For example, O'Neil becomes O''Neil.
		return text == null ? null : text.replace("'", "''");
	}

	/**
	 * Logs and runs one statement. It returns false and logs the error instead of throwing, so
	 * each caller decides how to report a failure.
	 */
	private boolean runSQL(Connection conn, String sQuery) {
		try {
			Statement st = conn.createStatement();
			log.info(new StringBuilder("SQL: ").append(sQuery).toString());
			st.execute(sQuery);
			st.close();
			return true;
		} catch (SQLException e1) {
			log.severe(new StringBuilder("Fehler bei SQL-Anweisung: ").append(sQuery).toString());
			log.severe(e1.getMessage());
			return false;
		}
	}

	/**
	 * Writes both editors to the customer last loaded (geladenKundenID), not necessarily the one
	 * now shown. A save started by neuAufbauen during a selection change therefore still reaches
	 * the previous customer.
	 */
	private void updateSQL() {
		Connection conn = Main.getDatabaseConnection();
		if (conn != null) {
			int kundenID = geladenKundenID;
			String sQuery;
			// Example for idText 10, customer 7 and the texts Hallo and Gruß: insert into
			// Textvorlagen (ID_Textvorlage, anrede, gruss, ID_Kunde) values (10, 'Hallo', 'Gruß',
			// 7);
			if (doInsert) {
				sQuery = new String("insert into Textvorlagen (ID_Textvorlage, anrede, gruss, ID_Kunde) values (");
				sQuery = new StringBuilder(sQuery).append(idText).toString();
				sQuery = new StringBuilder(sQuery).append(", '").append(escapeSql(anrede.getText())).append("', '").toString();
				sQuery = new StringBuilder(sQuery).append(escapeSql(gruss.getText())).append("', ").toString();
				sQuery = new StringBuilder(sQuery).append(kundenID).toString();
				sQuery = new StringBuilder(sQuery).append(");").toString();
			} else {
				// Otherwise the existing row is updated, matched on both idText and the customer
				// ID.
				sQuery = new String("update Textvorlagen set ");
				sQuery = new StringBuilder(sQuery).append("anrede = '").toString();
				sQuery = new StringBuilder(sQuery).append(escapeSql(anrede.getText())).append("', ").toString();
				sQuery = new StringBuilder(sQuery).append("gruss = '").toString();
				sQuery = new StringBuilder(sQuery).append(escapeSql(gruss.getText()))
						.append("' where ID_Textvorlage = ").toString();
				sQuery = new StringBuilder(sQuery).append(idText).toString();
				sQuery = new StringBuilder(sQuery).append(" AND ID_Kunde = ").toString();
				sQuery = new StringBuilder(sQuery).append(kundenID).append(";").toString();
			}
			if (DEBUG)
				log.info(sQuery);
			// The flags are cleared only on success, so a failed insert is tried again as an
			// insert on the next save.
			if (runSQL(conn, sQuery)) {
				modified = false;
				doInsert = false;
				butAktualisieren.setEnabled(kundenID == 0);
			} else
				JOptionPane.showMessageDialog(null, "Die Texte konnten nicht gespeichert werden.", "Fehler",
						JOptionPane.ERROR_MESSAGE);
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds the combo entries. Index 0 is "Default-Daten" with ID 0. After it comes one entry per
	 * Kunden row, sorted by name without regard to case: "K " for Art 1 or "L " otherwise, then
	 * Name, PLZ, Ort and Strasse joined by ", ". Each entry is also put into mapKunde. On an SQL
	 * error it returns what was built so far, or null if the error came before the array was
	 * created.
	 */
	private String[] fillKunden() {
		String[] values = null;
		Connection conn = Main.getDatabaseConnection();
		try {
			Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			String sQuery = "SELECT COUNT(ID_Kunde) as anzahl FROM Kunden;";
			ResultSet r = st.executeQuery(sQuery);
			int anz = 0;
			if (r.next())
				anz = r.getInt("anzahl");
			r.close();
			st.close();
			// One slot more than the count, for the Default-Daten entry at index 0.
			anz++;
			st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			sQuery = "SELECT ID_Kunde, Name, Art, PLZ, Ort, Strasse FROM Kunden order by Upper(Name) ASC;";
			values = new String[anz];
			String standard = "Default-Daten";
			mapKunde.put(standard, new Integer(0));
			values[0] = new String(standard);
			ResultSet rs = st.executeQuery(sQuery);
			if (rs.next()) {
				for (int i = 1; i < anz; i++) {
					String name = "";
					if (rs.getInt("Art") == 1)
						name = new StringBuilder(name).append("K ").toString();
					else
						name = new StringBuilder(name).append("L ").toString();
					name = new StringBuilder(name).append(rs.getString("Name")).append(", ").toString();
					name = new StringBuilder(name).append(rs.getString("PLZ")).append(", ").toString();
					name = new StringBuilder(name).append(rs.getString("Ort")).append(", ").toString();
					name = new StringBuilder(name).append(rs.getString("Strasse")).toString();
					// A display string already in the map gets " (ID)" appended. Two identical
					// rows with IDs 3 and 9 give "X" and "X (9)".
					if (mapKunde.containsKey(name))
						name = new StringBuilder(name).append(" (").append(rs.getInt("ID_Kunde")).append(")").toString();
					values[i] = new String(name);
					mapKunde.put(name, new Integer(rs.getInt("ID_Kunde")));
					// Moving to the next row at the end of the body pairs with the rs.next()
					// before the loop, so the first row is not skipped. The loop also stops when
					// the array is full.
					if (!rs.next())
						break;
				}
			}
			rs.close();
			st.close();
			conn.close();
		} catch (SQLException e) {
			e.printStackTrace();
			try {
				conn.close();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		}
		return values;
	}

	/**
	 * Asks only while modified is set. If the answer is No, the edits stay unsaved, and
	 * neuAufbauen then overwrites them by reloading.
	 */
	private void checkeToSave() {
		if (modified) {
			int answer = JOptionPane.showConfirmDialog(null, "Sollen die geänderten Daten gespeichert werden?",
					"Achtung", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			if (answer == JOptionPane.YES_OPTION)
				updateSQL();
		}
	}

	/**
	 * Order matters: checkeToSave runs while geladenKundenID still names the previous customer, so
	 * a confirmed save goes there. Only after that are the flags reset and the new customer's
	 * texts loaded.
	 */
	private void neuAufbauen() {
		if (!bStarted)
			return;
		checkeToSave();
		modified = false;
		// Must be cleared before loading, because the getters can only set it.
		doInsert = false;
		int kundenID = getKundenID();
		geladenKundenID = kundenID;
		Connection conn = Main.getDatabaseConnection();
		gruss.setText(getFromDBgruss(conn, kundenID));
		anrede.setText(getFromDBanrede(conn, kundenID));
		try {
			conn.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Restores the read-only opening editor for idText 20 and offers Aktualisieren only for
		// the default record.
		anrede.setEnabled(idText != 20);
		butAktualisieren.setEnabled(kundenID == 0);
	}

	/**
	 * Copies the editor texts into the customer-specific rows of this idText. It first runs one
	 * update of every row with ID_Kunde > 0, then inserts a row for each customer in mapKunde that
	 * has none yet. Unsaved edits are offered for saving first, but the copy uses whatever the
	 * editors hold, saved or not.
	 */
	private void updateData() {
		checkeToSave();
		int answer = JOptionPane
				.showConfirmDialog(null,
						"Hiermit werden geänderte kunden-/lieferantenspezifische Änderungen\n"
								+ "mit der Default-Eingabe überschrieben. Weiter?",
						"Achtung", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
		if (answer == JOptionPane.YES_OPTION) {
			Connection conn = Main.getDatabaseConnection();
			if (conn != null) {
				String sQuery = new String("update Textvorlagen set ");
				sQuery = new StringBuilder(sQuery).append("anrede = '").toString();
				sQuery = new StringBuilder(sQuery).append(escapeSql(anrede.getText())).append("', ").toString();
				sQuery = new StringBuilder(sQuery).append("gruss = '").toString();
				sQuery = new StringBuilder(sQuery).append(escapeSql(gruss.getText()))
						.append("' where ID_Textvorlage = ").toString();
				sQuery = new StringBuilder(sQuery).append(idText).toString();
				sQuery = new StringBuilder(sQuery).append(" AND ID_Kunde > 0;").toString();
				if (DEBUG)
					log.info(sQuery);
				// modified and the button are reset even if the update fails. The results of the
				// update and of every insert are combined in ok and reported once at the end.
				boolean ok = runSQL(conn, sQuery);
				modified = false;
				butAktualisieren.setEnabled(false);
				for (int kundenID : mapKunde.values()) {
					if (kundenID > 0) {
						// The row is inserted only when Main.checkSQL returns false for this
						// select.
						if (!Main.checkSQL(new StringBuilder("select ID_Textvorlage from Textvorlagen where ID_Textvorlage = ").append(idText)
								.append(" AND ID_Kunde = ").append(kundenID).toString())) {
							// With no column list, the values are given in the order
							// ID_Textvorlage, anrede, gruss, ID_Kunde, the same order updateSQL
							// names.
							String sQuery1 = new String("insert into Textvorlagen values(");
							sQuery1 = new StringBuilder(sQuery1).append(idText).toString();
							sQuery1 = new StringBuilder(sQuery1).append(", '").toString();
							sQuery1 = new StringBuilder(sQuery1).append(escapeSql(anrede.getText())).append("', '").toString();
							sQuery1 = new StringBuilder(sQuery1).append(escapeSql(gruss.getText())).append("', ")
									.append(kundenID).append(");").toString();
							if (DEBUG)
								log.info(sQuery1);
							ok &= runSQL(conn, sQuery1);
						}
					}
				}
				if (!ok)
					JOptionPane.showMessageDialog(null, "Die Texte konnten nicht gespeichert werden.", "Fehler",
							JOptionPane.ERROR_MESSAGE);
				try {
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
