/*
 * Builds a form for one table row, with labels on the left and one editor per column, loads the
 * row picked by a where clause and writes it back on save. createPanel builds the select, creates
 * a DBInputField per column and fills the fields from the first result row. When no row is found,
 * the later save inserts instead of updating. speichern emits one placeholder per column and binds
 * the values in the same order through setzeWert. Combos are registered through setCombo.
 */
package com.rentelin.de.db;

import com.rentelin.de.faktura.IfWindowClosed;
import com.rentelin.de.faktura.Main;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DBInputPanel extends JPanel {

	private static final long serialVersionUID = 6998668764427701849L;
	private String tablename;
	ArrayList<DBInputField> listFelder = new ArrayList<DBInputField>(10);
	JFrame win;
	IfWindowClosed ifWinClosed;
	/**
	 * Also used as the update's where clause, so the row that is saved is the row that was loaded.
	 */
	String whereString = "";
	JLabel lab[] = null;
	JTextField ed[] = null;
	/**
	 * Stays true only if a row was found on load; when false, speichern inserts a new row.
	 */
	boolean doUpate = true;
	/**
	 * Set when loading threw; speichern then writes nothing and reports failure.
	 */
	boolean loadFailed = false;
	boolean saveFailed = false;
	/**
	 * Maps a 0-based position in the column list to the combo box shown there instead of a text
	 * field.
	 */
	HashMap<Integer,JComboBox<String>> mapCB = new HashMap<Integer,JComboBox<String>>(); 

	public DBInputPanel(String tablename, JFrame win, IfWindowClosed ifWinClose) {
		super();
		this.tablename = tablename;
		this.win = win;
		ifWinClosed = ifWinClose;
	}
	
	public void createPanel(ArrayList<JDBFeld> list, Connection conn
			, String whereString) {
		
		// Both grids have 20 rows padded with blank labels, so every row has the same height
		// whatever the field count.
		final int MAX = 20;
		this.whereString = whereString;
		ImageIcon image = Main.getImageIcon("images/leer.png");
		setLayout(new BorderLayout());
		JPanel panLabel = new JPanel(new GridLayout(MAX, 1, 5, 5));
		JPanel panEdit = new JPanel(new GridLayout(MAX, 1, 5, 5));
		lab = new JLabel[list.size()];
		ed = new JTextField[list.size()];
		String sQuery = new String("select ");

		for (int i = 0; i < list.size(); i++) {
			if (i > 0) {
				sQuery += ", ";
			}
			sQuery += list.get(i).dbFeld;
			ed[i] = new JTextField();
		}
		sQuery += " from ";
		sQuery += tablename;
		if (!whereString.isEmpty()) {
			sQuery += " where ";
			sQuery += whereString;
		}

		try {
			for (int i = 0; i < list.size(); i++) {
				JDBFeld feld = list.get(i);
				lab[i] = new JLabel("   " + feld.getDisplayName() + ":  ");
				panLabel.add(lab[i]);
				DBInputField f;
				// A combo row shows only the combo; ed[i] exists but is never added.
				if (mapCB.containsKey(i)) { // JTestField[i] wird nicht benötigt
					f = new DBInputField(feld, mapCB.get(i));
					panEdit.add(mapCB.get(i));
				}
				else if (mapCB.containsKey(i+1)) { // nächstes Feld ist eine Combo
					f = new DBInputField(feld, ed[i]
							, (i < list.size()-1) ? mapCB.get(i+1) : ed[1]);
					panEdit.add(ed[i]);
				}
				else {
					f = new DBInputField(feld, ed[i]
							, (i < list.size()-1) ? ed[i + 1] : ed[Math.min(1, ed.length - 1)]);
					panEdit.add(ed[i]);
				}
				
				listFelder.add(f);
			}
			for (int i = 0; i < MAX - list.size(); i++) {
				// Padding index 16 exists only with at most 3 columns; with 3 columns there are 17
				// padding rows and the note fills the last one.
				if (i == 16) {
					panEdit.add(new JLabel("Die Änderungen werden erst nach einem Neustart wirksam."));
				}
				else {
					panEdit.add(new JLabel(" "));
				}
				panLabel.add(new JLabel(" "));
			}
			try (Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
					ResultSet r = st.executeQuery(sQuery)) {
			if (r.next()) {
				for (int i = 0; i < list.size(); i++) {
					if (mapCB.containsKey(i)) {  // TRUE bedeutet hier Combo
						// Combo columns hold the selected index; JDBC columns are 1-based, hence
						// i+1.
						mapCB.get(i).setSelectedIndex(r.getInt(i+1));
					}
					else {
						ed[i].setText(r.getString(i + 1));
					}
				}
			} else {
				doUpate = false;
			}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			loadFailed = true;
		}

		add(panLabel, BorderLayout.WEST);
		add(new JLabel(image), BorderLayout.EAST);
		add(new JLabel(" "), BorderLayout.NORTH);
		add(panEdit, BorderLayout.CENTER);
		add(getButtonPanel(image), BorderLayout.SOUTH);
		if (!whereString.isEmpty()) {
			// When an existing row is edited, focus starts on the second field, or on the first if
			// it is the only one.
			ed[Math.min(1, ed.length - 1)].requestFocus();
		}
	}

	/**
	 * Fills a 2 by 5 grid: image, save, image, cancel, image in the first row, then five blanks.
	 */
	private JPanel getButtonPanel(ImageIcon image) {
		ImageIcon imageSave = Main.getImageIcon("images/speichern.png");
		ImageIcon imageCancel = Main.getImageIcon("images/abbruch.png");
		JPanel pan = new JPanel(new GridLayout(2, 5));
		pan.add(new JLabel(image));

		JButton butSave = new JButton(imageSave);
		butSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The window stays open if saving failed, so the edits are kept.
				speichern(Main.getDatabaseConnection());
				if (saveFailed) {
					JOptionPane.showMessageDialog(win,
							"Die Daten konnten nicht gespeichert werden.",
							"Fehler", JOptionPane.ERROR_MESSAGE);
					return;
				}
				win.setVisible(false);
				win.dispose();
				if (ifWinClosed != null) {
					ifWinClosed.windowClosed(0);
				}
				// After a successful save the user may quit at once; OK_OPTION equals YES_OPTION.
				int i = JOptionPane.showConfirmDialog(Main.getMainFrame(),
						"Soll jetzt das Programm Faktura2020 beendet werden?",
						"Achtung", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
				if (i == JOptionPane.OK_OPTION) {
					System.exit(0);
				}
			}
		});
		pan.add(butSave);
		
		pan.add(new JLabel(image));

		JButton butCancel = new JButton(imageCancel);
		butCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Closes without saving, but still notifies the listener with the same code as a
				// save.
				win.setVisible(false);
				win.dispose();
				if (ifWinClosed != null) {
					ifWinClosed.windowClosed(0);
				}
			}
		});
		pan.add(butCancel);
		
		pan.add(new JLabel(image));

		for (int i = 0; i < 5; i++) {
			pan.add(new JLabel(" "));
		}

		return pan;
	}

	private void speichern(Connection conn) {
		// A form whose load failed counts as failed to save and is never written; with a null
		// connection nothing is written either.
		saveFailed = loadFailed;
		if (conn != null && !loadFailed) {
			String sQuery;
			try {
				sQuery = new String("");

				if (doUpate) {
					sQuery += "update ";
					sQuery += tablename;
					sQuery += " set ";
					for (int i = 0; i < listFelder.size(); i++) {
						DBInputField help = listFelder.get(i);
						if (i > 0) {
							sQuery += ", ";
						}
						sQuery += help.getFieldName() + " = ";
						sQuery += getPlatzhalter(help);
					}
					if (!whereString.isEmpty()) {
						sQuery += " where ";
						sQuery += whereString;
					}
				} else {
					sQuery += "insert into ";
					sQuery += tablename;
					sQuery += " (";
					for (int i = 0; i < listFelder.size(); i++) {
						DBInputField help = listFelder.get(i);
						if (i > 0) {
							sQuery += ", ";
						}
						sQuery += help.getFieldName();
					}
					sQuery += ") values( ";
					for (int i = 0; i < listFelder.size(); i++) {
						DBInputField help = listFelder.get(i);
						if (i > 0) {
							sQuery += ", ";
						}
						sQuery += getPlatzhalter(help);
					}
					sQuery += ");";
				}
				try (PreparedStatement st = conn.prepareStatement(sQuery,
						ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_READ_ONLY)) {
				int index = 1;
				for (int i = 0; i < listFelder.size(); i++) {
					index = setzeWert(st, index, listFelder.get(i));
				}
				st.execute();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				saveFailed = true;
			}
		}
	}

	/**
	 * Returns ? for exactly the types setzeWert binds, so the placeholder count matches the bound
	 * values.
	 */
	private String getPlatzhalter(DBInputField help) {
		switch (help.getDbTyp()) {
		case TYP_LOOKUP:
		case TYP_DEFAULT:
		case TYP_STRING:
		case TYP_DATE:
		case TYP_PDF:
		case TYP_DATETIME:
		case TYP_INTEGER:
		case TYP_FLOAT:
			return "?";
		default:
			return "";
		}
	}

	private int setzeWert(PreparedStatement st, int index, DBInputField help)
			throws SQLException {
		switch (help.getDbTyp()) {
		case TYP_LOOKUP:
		case TYP_DEFAULT:
			// Has no empty-text fallback, so empty text fails to parse and the save is reported as
			// failed.
			st.setBigDecimal(index, getZahl(help.getText()));
			return index + 1;
		case TYP_STRING:
		case TYP_DATE:
		case TYP_PDF:
		case TYP_DATETIME:
			st.setString(index, help.getText());
			return index + 1;
		case TYP_INTEGER:
			String sInt = help.getText();
			// Empty text becomes 0, otherwise the text is parsed, e.g. " 42 " gives 42 after
			// getZahl trims it.
			st.setBigDecimal(index, getZahl(sInt.length() < 1 ? "0" : sInt));
			return index + 1;
		case TYP_FLOAT:
			String sValue = help.getText();
			// A decimal comma is accepted, e.g. "3,50" becomes 3.50; an empty field is stored as 0.
			st.setBigDecimal(index, getZahl(sValue.length() < 1 ? "0" : sValue.replace(',', '.')));
			return index + 1;
		default:
			return index;
		}
	}

	/**
	 * Turns parse errors such as "abc" into SQLException, so speichern's catch marks the save as
	 * failed.
	 */
	private BigDecimal getZahl(String s) throws SQLException {
		try {
			return new BigDecimal(s.trim());
		} catch (NumberFormatException e) {
			throw new SQLException(e);
		}
	}

	/**
	 * Must happen before createPanel, which reads the map when it builds rows and loads values.
	 */
	public void setCombo(int i, JComboBox<String> cb) {
		mapCB.put(new Integer(i), cb);
	}
	
	/**
	 * Valid only after createPanel has created the arrays; changes the text field, not a combo.
	 */
	public void setEnabled(int i, boolean enable) {
		lab[i].setEnabled(enable);
		ed[i].setEnabled(enable);
	}

}
