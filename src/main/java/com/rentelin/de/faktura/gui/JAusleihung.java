/*
 * Screen for loans, with the loan list on the left, the positions of the selected loan on the
 * right, and a button on top that marks all articles of that loan as returned. A selection change
 * in the loan table reloads the positions table for that loan ID and stores the ID in selectedID,
 * which the return button then reads. The loan window also gets a reference to the positions
 * window so that it can refresh that window's selection lists.
 */
package com.rentelin.de.faktura.gui;

import com.rentelin.de.faktura.Main;
import com.rentelin.de.faktura.stamm.JVerleihArtikel;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class JAusleihung extends JPanel {

	private static final long serialVersionUID = -3656651528702408701L;
	/**
	 * ID of the loan selected last; it is -1 until the first selection, and the return button does
	 * nothing while it is not positive.
	 */
	int selectedID;
	private final static Logger logger = Logger.getLogger(JAusleihung.class.getName());
	
	public JAusleihung()
	{
		selectedID = -1;
		initFrame();
	}
	private void initFrame()
	{
		setLayout(new BorderLayout(2, 2));
		// Hauptpanel
		JPanel mainPanel = new JPanel(new GridLayout(1, 2));
		add(mainPanel);
		
		// Panel zum Anzeigen und Bearbeiten der Verleihliste
		JPanel p2 = new JPanel(new BorderLayout(2, 2));
		final JVerleihPositionen positionen = new JVerleihPositionen();
		IfChangeSelection ifSel = new IfChangeSelection() {
			public void selectionChanged(int id) {
				// Passed to the positions window together with the id, so that it shows only the
				// positions of this loan.
				String s = new String(" where ID_Verleihung = " + id);
				positionen.selektKey(id, s);
				setSelectedID(id);
			}
		};
		JVerleihung verleihung = new JVerleihung("Verleih", ifSel);
		// Set here so that JVerleihung.addButtonAction can refresh the positions window's
		// selection lists as well.
		verleihung.positionen = positionen;
		mainPanel.add(verleihung.getPanelTable());
		add(verleihung.getButtonPanel(), BorderLayout.SOUTH);
		
		//Schalter für Rückgabe des Verleihartikels bauen und
		// einfügen
		JButton butR = new JButton("Rückgabe Verleihartikel");
		butR.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (selectedID > 0) {
					int i = JOptionPane
					.showConfirmDialog(Main.getMainFrame(),
							"Alle Verleihartikel auf zurückgegeben setzen?",
							"Achtung", JOptionPane.YES_NO_OPTION,
							JOptionPane.WARNING_MESSAGE);
					if (i == JOptionPane.YES_OPTION) {
						String sql = "";
						try (Connection con = Main.getDatabaseConnection();
							Statement st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
						         	ResultSet.CONCUR_READ_ONLY);
						    ResultSet r = st.executeQuery("select ID_VerleihArtikel from VerleihPositionen where ID_Verleihung = " + selectedID)) {
						    // Each position row of the selected loan yields one update that sets
						    // its article's status to the ordinal of NichtAusgeliehen; the updates
						    // run one by one through Main.runSQL while this result set is still
						    // open.
						    while (r.next()) {
						    	sql = "update VerleihArtikel set status = ";
								sql += JVerleihArtikel.AusleihStatus.NichtAusgeliehen.ordinal();
								sql += " where ID_VerleihArtikel = " + r.getInt("ID_VerleihArtikel") + ";";
								Main.runSQL(sql);							    	
						    }
						} catch (SQLException e1) {
							// Holds the last update that was built; if the select itself fails, it
							// is still empty.
							logger.severe(sql);
							e1.printStackTrace();
							logger.info("SQL-Fehler bei SQL-Befehl zur Rueckgabe eines Verleihartikels.");
						}
					}
				}
			}
		});
		add(butR, BorderLayout.NORTH);
		
		// Unterpanel, um die Verleih-Artikel zu einer Verleihung
		// zu speichern.
		p2.add(positionen.getPanelTable());
		// Three rows: the positions buttons and two blank labels as spacing.
		JPanel p3 = new JPanel(new GridLayout(3, 1));
		p3.add(positionen.getButtonPanel());
		p3.add(new JLabel(" "));
		p3.add(new JLabel(" "));
		p2.add(p3, BorderLayout.SOUTH);
		mainPanel.add(p2);
	}
	private void setSelectedID(int id) {
		selectedID = id;
	}
}
