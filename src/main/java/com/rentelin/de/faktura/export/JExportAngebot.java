/*
 * Shows a Swing panel for exporting one offer: it asks for a target path, then on Export loads the
 * offer, its customer and its contact person from the database into string maps. The constructor
 * builds the layout first, which creates a disabled Export button, and only then opens the file
 * chooser. An approved selection enables the button. Both buttons report the offer id back through
 * the IfWindowClosed callback. Every query goes through fillSql, which builds a SELECT from a
 * field list whose first entry is the key column.
 */
package com.rentelin.de.faktura.export;

import com.rentelin.de.faktura.IfWindowClosed;
import com.rentelin.de.faktura.Main;
import com.rentelin.de.faktura.gui.JLeftButton;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class JExportAngebot extends JPanel {
	private static final long serialVersionUID = -6120827464764582581L;
	private JLabel status = new JLabel();
	/**
	 * Stays null until initFrame calls addSchalterPanel, so the constructor must call initFrame
	 * before it touches this button.
	 */
	private JLeftButton butExport = null;
	final String title = "Angebot exportieren";
	IfWindowClosed ifWindowClosed;
	/**
	 * Holds the chosen path, or stays empty when the chooser is not approved.
	 */
	String datei;

	/**
	 * Dialog fuer Angebote
	 * 
	 * @param ifWinClose
	 *            Feedback-Interface, um dem Aufrufer das Fenster-Ende zu
	 *            melden.
	 * @param id
	 *            Id des zu exportierenden Angebots
	 */

	public JExportAngebot(IfWindowClosed ifWinClose, int id) {
		ifWindowClosed = ifWinClose;
		// Must come before selectFile, because enabling Export below needs the button that
		// initFrame creates.
		initFrame(title, id);
		datei = selectFile();
		if (!datei.isEmpty()) {
			status.setText("   Exportiere: Angebot ID=" + id + " in Datei: <" + datei + ">");
			butExport.setEnabled(true);
		}
	}

	private String selectFile() {
		JFileChooser chooser = new JFileChooser();
		// Directories can be chosen as well, so the path may name a directory rather than a file.
		chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		int returnVal = chooser.showDialog(Main.getMainFrame(),
				"Wählen Sie die Exportdatei Ihrers Angebots");

		String filename = "";
		// Cancel or a dialog error leaves the empty name, and the constructor then keeps Export
		// disabled.
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			filename = chooser.getSelectedFile().getPath();

		}

		return filename;
	}

	private void initFrame(String title, int id) {
		setLayout(new BorderLayout());
		JLabel ueberschrift = new JLabel(title);
		ueberschrift.setFont(Main.getHeaderFont());

		// Four blanks fill row one and the start of row two, so the heading added next lands in
		// row two, middle column, with a 50px gap between columns.
		JPanel p = new JPanel(new GridLayout(2, 3, 50, 0)); // Raender

		p.add(new JLabel(" ")); // Raender
		p.add(new JLabel(" ")); // Raender
		p.add(new JLabel(" ")); // Raender
		p.add(new JLabel(" ")); // Raender

		p.add(ueberschrift);
		p.add(new JLabel(" ")); // Raender
		add(p, BorderLayout.NORTH);
		status.setText("   Exportiere: Angebot ID=" + id + " in Datei: <bitte auswählen>");
		// Added without a constraint, so BorderLayout places the status text in CENTER.
		add(status);
		add(addSchalterPanel(id), BorderLayout.SOUTH);

	}

	private JPanel addSchalterPanel(int id) {
		ImageIcon imageDetail = Main.getImageIcon("images/ok.png");
		ImageIcon imageCancel = Main.getImageIcon("images/zurueck.png");
		// Both anonymous listeners capture this copy of the offer id.
		final int idAngebot = id;
		JPanel panSchalter = new JPanel(new GridLayout(1, 4, 5, 5));

		// The four cells are: blank, Zurück, Export, blank.
		panSchalter.add(new JLabel(" ")); // als Trenner zwischen links / rechts

		JLeftButton butCancel = new JLeftButton(imageCancel);
		butCancel.setText("Zurück");
		butCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ifWindowClosed.windowClosed(idAngebot);
			}
		});
		panSchalter.add(butCancel);

		butExport = new JLeftButton(imageDetail);
		butExport.setText("Export");
		butExport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The data is loaded before the caller is told the window closed.
				doExport(idAngebot);
				ifWindowClosed.windowClosed(idAngebot);
			}
		});
		panSchalter.add(butExport);
		// The constructor enables the button only after an approved file selection.
		butExport.setEnabled(false);
		panSchalter.add(new JLabel(" ")); // um evtl. ungenutzten Platz rechts
											// zu fuellen

		return panSchalter;
	}

	/**
	 * Suche in der Tabelle die id und speichere die Namen mit den Eintraegen
	 * 
	 * @param id
	 * @param felder
	 * @param tabelle
	 * @param idx
	 * @param map
	 * @return 	Wert des Feldes an Position idx oder -1
	 */
	private int fillSql(int id, ArrayList<String> felder, String tabelle, int idx, HashMap<String, String> map) {
		// Stays -1 when no row matches, when idx is negative, or when an SQLException occurs.
		int idGesucht = -1;
		boolean first = true;
		String sql = "SELECT ";
		for (String f : felder) {
			if (first) {
				first = false;
				sql += f;
			} else {
				sql += ", " + f;
			}
		}

		sql += " FROM ";
		sql += tabelle;
		// Uses the first field as the key column. For example, fillKunde(7, …) queries "SELECT
		// ID_Kunde, Art, … FROM Kunden where ID_Kunde = 7".
		sql += " where " + felder.get(0) + " = " + id;
		try {

			try (Statement st = Main.getDatabaseConnection()
					.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY)) {

				try (ResultSet rs = st.executeQuery(sql)) {
					// Only the first matching row is read, and no match leaves the map unchanged.
					if (rs.next()) {
						for (String f : felder) {
							// An SQL NULL column is stored as a null value under its field name.
							map.put(f, rs.getString(f));
						}
						if(idx >= 0) {
							// getInt yields 0 for an SQL NULL, so a row with a missing value
							// returns 0, not -1.
							idGesucht = rs.getInt(felder.get(idx));						
						}
					}
				}
			}
		} catch (SQLException e) {
			// The error is only printed, and the map may already hold some of the row's fields.
			e.printStackTrace();
		}
		return idGesucht;		
	}
	
	private int fillAngebot(int idAngebot, HashMap<String, String> map) {
		ArrayList<String> felder = new ArrayList<String>(15);
		felder.add("ID_Beleg");
		felder.add("ID_Kunde");
		felder.add("ID_BelegStatus");
		felder.add("netto");
		felder.add("brutto");
		felder.add("ID_MwSt");
		felder.add("Belegtext");
		felder.add("DatAngebot");
		felder.add("ID_ZK");
		felder.add("rechnungsnummer");
		felder.add("ID_Ansprechpartner");
		// Index 1 is ID_Kunde, so the result is the offer's customer id, or -1.
		return fillSql(idAngebot, felder, "Belege", 1, map);
	}

	private void fillKunde(int idKunde, HashMap<String, String> map) {
		ArrayList<String> felder = new ArrayList<String>(15);
		felder.add("ID_Kunde");
		felder.add("Art");
		felder.add("Name");
		felder.add("Strasse");
		felder.add("PLZ");
		felder.add("Ort");
		felder.add("EMail");
		felder.add("Steuernummer");
		felder.add("ID_LK");
		felder.add("Lieferantennummer");
		felder.add("ID_ZK");
		// A negative idx means no value is returned, and only the map is filled.
		fillSql(idKunde, felder, "Kunden",-1, map);
	}

	private void fillAnsprech(int idAnsprech, HashMap<String, String> map) {
		ArrayList<String> felder = new ArrayList<String>(15);
		felder.add("ID_Ansprechpartner");
		felder.add("ID_Kunde");
		felder.add("Name");
		felder.add("Vorname");
		felder.add("Telefon");
		felder.add("EMail");
		felder.add("ID_Anrede");
		felder.add("Funktion");
		fillSql(idAnsprech, felder, "Ansprechpartner",-1, map);
	}

	
	private void doExport(int idAngebot) {
		HashMap<String, String> kunde = new HashMap<String, String>(); 
		HashMap<String, String> angebot = new HashMap<String, String>();
		HashMap<String, String> ansprechpartner = new HashMap<String, String>();
		// If the offer is missing, idKunde is -1 and the customer lookup below still runs with
		// that key.
		int idKunde = fillAngebot(idAngebot, angebot);
		String ansprech = angebot.get("ID_Ansprechpartner");
		int idAnsprech = -1;
		try{
			// A missing or NULL contact id reaches parseInt as null, which throws
			// NumberFormatException and leaves -1.
			idAnsprech = Integer.parseInt(ansprech);
		} catch(NumberFormatException e) {
			idAnsprech = -1;
		}
	    fillKunde(idKunde, kunde);
	    fillAnsprech(idAnsprech, ansprechpartner);
		
	}

}
