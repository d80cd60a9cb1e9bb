/*
 * Panel for viewing and editing a document's alternate delivery address. createTable describes a
 * fixed list of columns, and fillPanel reads the document's row with them, creating one text field
 * per column and wrapping each in a Felder entry kept in listFelder. Saving writes every field
 * except the key in one UPDATE, then returns to the frame for the status. Each database step takes
 * its own connection from Main and closes it.
 */
package com.rentelin.de.faktura;

import com.rentelin.de.db.JDBFeld;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** 
 *	abweichende Lieferadresse anzeigen und evtl. ändern
 * 
 */
public class JAbwLieferadresse extends JPanel {
	private static final long serialVersionUID = -3289232474624829079L;
	private String tablename;
	private final static Logger logger = Logger.getLogger(JAbwLieferadresse.class.getName());
	/**
	 * Key of the document row, used in both the SELECT and the UPDATE.
	 */
	private int id; //Beleg-ID
	/**
	 * Passed to Main.getFrameNo to pick the frame that is restored when the panel is left.
	 */
	private int status;
	/**
	 * Position of the street column in the field list, so that its text field gets the street
	 * check when it loses focus.
	 */
	private int idxStrasse = 0;
	/**
	 * inner class
	 */
  class Felder{
		JDBFeld feld;
		final JTextField eingabe;
		final JTextField focusField;
			
		/**
		 * Each entry selects its whole text when it gains focus and forwards focus when Enter is
		 * pressed; only integer and float columns are right-aligned.
		 */
		Felder(JDBFeld f, JTextField t, JTextField next){
			feld = f;
			eingabe = t;
			focusField = next;
	
			switch (feld.getDbTyp()){
			case TYP_INTEGER:
				eingabe.setAlignmentX(RIGHT_ALIGNMENT);
				break;
			case TYP_FLOAT:
				eingabe.setAlignmentX(RIGHT_ALIGNMENT);
				break;
			}
			eingabe.addFocusListener(new FocusListener(){

				public void focusGained(FocusEvent e) {
					// Setting the end before the start selects the entire text, so typing replaces
					// the old value.
					eingabe.setSelectionEnd(eingabe.getText().length());
					eingabe.setSelectionStart(0);
				}

				public void focusLost(FocusEvent e) {
				}
				
			});
			
			// bei return weitersetzen
			eingabe.addActionListener(new ActionListener(){

				public void actionPerformed(ActionEvent e) {
					focusField.requestFocus();
				}
				
			});
		}
	
		public String getFieldName(){
			return feld.dbFeld;
		}
		
		public String getText(){
			return eingabe.getText();
		}
		
		public void setText(String s){
			eingabe.setText(s);
		}
		
		public JDBFeld.DB_TYP getDbTyp(){
			return feld.getDbTyp();
		}
		
		public String getPdf(){
			return feld.getPdf();
		}

		
	}
	
	
	/**
	 * Filled in column-list order, so index 0 is the key that speichern leaves out of SET and uses
	 * in WHERE.
	 */
	ArrayList<Felder> listFelder = new ArrayList<Felder>(10);
	
	
	/******************************************************************************************
	 * 
	 * @param tablename
	 * @param id
	 * @param status
	 */
	public JAbwLieferadresse(String tablename, int id, int status){
		this.setLayout(new BorderLayout());
		this.tablename = new String(tablename);
		this.id = id;
		this.status = status;
		
		// Without a database connection, createTable returns null and the panel stays empty.
		JPanel table = createTable(id);
		if(table != null){
			this.add(table);
		}
	}
	
	
	/******************************************************************************************
	 * 
	 * @param id
	 * @return
	 */
	public JPanel createTable(int id){
		// The list order fixes the SELECT column order, each field's getString index and the
		// screen order; the first entry must be the key column.
		ArrayList<JDBFeld> list = new ArrayList<JDBFeld>(10);
		
		list.add(new JDBFeld("ID_Beleg", "ID", 1, 130,
			"ID des Belegs"));
		
		list.add(new JDBFeld("AbwLFirma", "abw. Firma", "", 130,
			"Bei abweichender Lieferadresse: Der Firmenname."));

		list.add(new JDBFeld("AbwLZusatz", "Zusatz Firma", "", 130,
			"Bei abweichender Lieferadresse: Der Firmenzusatz."));

		// Strasse
		idxStrasse = 3;
		// Fourth entry (index 3), which matches idxStrasse.
		list.add(new JDBFeld("AbwLStrasse", "Straße", "", 130,
			"Bei abweichender Lieferadresse: Die abweichende Straße."));

		list.add(new JDBFeld("AbwLPlz", "PLZ", "", 30,
			"Bei abweichender Lieferadresse: Die abweichende PLZ."));

		list.add(new JDBFeld("AbwLOrt", "Ort", "", 130,
			"Bei abweichender Lieferadresse: Der abweichende Ort."));

		list.add(new JDBFeld("AbwLand", "Land", "", 130, 
		"Bei abweichender Lieferadresse: Das Empfänger-Land, falls notwendig."));
		
		// Closed right after filling, because fillPanel has already copied the values into text
		// fields.
		Connection conn = this.getConnection();
		if(conn != null){
			JPanel p = new JPanel();
			fillPanel(p, list, conn, id);
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return p;
		}
		return null;
	}
	
	
	
	/** 
	 * Panel mit Daten fuellen
	 * 
	 * @param p
	 * @param list
	 * @param conn
	 * @param id
	 */
	private void fillPanel(JPanel p, ArrayList<JDBFeld> list, Connection conn, int id) {
		int zeile = 0;
		int maxZeilen = 20;
		// An id of -1 means there is no document to show, so the previous frame is restored and
		// the panel is left empty.
		if(id == -1){
			Main.restorePanel(Main.getFrameNo(status));
			return;
		}
		ImageIcon image = Main.getImageIcon("images/leer.png");
		p.setLayout(new BorderLayout());
		// Both grids have 20 rows of two cells. Each field adds a spacer and label on the left and
		// a text field and spacer on the right, and blanks pad the unused rows so the two sides
		// line up.
		JPanel panLabel = new JPanel(new GridLayout(maxZeilen, 2));
		JPanel panEdit = new JPanel(new GridLayout(maxZeilen, 2));
		JLabel[] lab = new JLabel[list.size()];
		JTextField[] ed = new JTextField[list.size()];

		
    // sql abfrage
    String sQuery = new String("select ");
    // With id 42 this yields: select ID_Beleg, AbwLFirma, AbwLZusatz, AbwLStrasse, AbwLPlz,
    // AbwLOrt, AbwLand from <tablename> where ID_Beleg = 42;
    for(int i = 0; i < list.size(); i++){
    	if(i > 0){
    		sQuery += ", ";
    	}
    	sQuery += list.get(i).dbFeld;
    }
    sQuery += " from ";
    sQuery += tablename;
    sQuery += " where ";
    sQuery += list.get(0).dbFeld;
    sQuery += " = "; 
    sQuery += id;
    sQuery +=";";
    
		try {
			Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			ResultSet r = st.executeQuery(sQuery);
			logger.info("Tabelle oeffnen: " + sQuery);
			// Only the first matching row is used; if none is found, no fields or Felder entries
			// are created and all 20 rows are padding.
			if(r.next()){ /// an den Anzeiger setzen
				for(int i = 0; i < list.size(); i++){
					ed[i] = new JTextField(r.getString(i+1));
				}
				for(int i = 0; i < list.size(); i++){
					JDBFeld feld = list.get(i);
					lab[i] = new JLabel(feld.getDisplayName());
					Felder f;
					// Enter moves to the next field, and from the last one it wraps to ed[1],
					// skipping the disabled key field.
					f = new Felder(feld, ed[i], i < (list.size()-1) ? ed[i+1] : ed[1]);

					// The key is shown but disabled, so it cannot be edited.
					if(i==0){
						lab[i].setEnabled(false);
						ed[i].setEnabled(false);
					}				else if(i == idxStrasse){
						final int idx = idxStrasse;
						ed[i].addFocusListener(new FocusListener(){

							public void focusGained(FocusEvent e) {
							}

							public void focusLost(FocusEvent e) {
								Main.checkStrasse(ed[idx].getText());
								
							}
						});
					}

					panLabel.add(new JLabel(image));
					panLabel.add(lab[i]);
					panEdit.add(ed[i]);
					panEdit.add(new JLabel(image));
					listFelder.add(f);
					zeile++;
				}
			}
			r.close();
			st.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		// restliche Zeilen mit leeren Labels auffuellen
		for(; zeile < maxZeilen; zeile++){
			panLabel.add(new JLabel(image));
			panLabel.add(new JLabel(" "));
			panEdit.add(new JLabel(image));
			panEdit.add(new JLabel(" "));
		}		

    
    p.add(panLabel, BorderLayout.WEST);
    p.add(panEdit, BorderLayout.CENTER);
 
    // buttons
    p.add(getButtonPanel(image), BorderLayout.SOUTH);

    // ed[1] is null when no row was found; otherwise the first editable field requests focus.
    if(ed[1] != null){
    	ed[1].requestFocus();
    }
	}

	/** 
	 * Erzeugt ein panel mit den buttons
	 * 
	 * @param image
	 * @return
	 */
	private JPanel getButtonPanel(ImageIcon image){
		ImageIcon imageSave = Main.getImageIcon("images/ok.png");
		ImageIcon imageCancel = Main.getImageIcon("images/zurueck.png");
    // Five cells: spacer, save button, spacer, cancel button, spacer.
    JPanel pan = new JPanel(new GridLayout(1, 5));
    pan.add(new JLabel(image));
    JButton butSave = new JButton("Übernehmen", imageSave);
    butSave.addActionListener(new ActionListener(){

			// Save writes first and, unless writing fails, returns to the frame for status. Cancel
			// returns without writing.
			public void actionPerformed(ActionEvent e) {
				speichern();
			}
			
		});
    
    pan.add(butSave);
    pan.add(new JLabel(image));
    JButton butCancel = new JButton("Zurück", imageCancel);
    butCancel.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent e) {
				Main.restorePanel(Main.getFrameNo(status));
			}
			
		});
   pan.add(butCancel);
   pan.add(new JLabel(image));
   return pan;
	}

	/**********************************************************************************************
	 * speichern
	 */
	private void speichern() {
		// Sets every field after the key to a placeholder and collects the values in the same
		// order, so parameter j+1 gets the j-th value; with id 42 the statement reads update
		// <tablename> set AbwLFirma = ?, …, AbwLand = ? where ID_Beleg = 42;
		Connection conn= this.getConnection();
		if(conn != null){
			try {
		    String sQuery;
		    // Textwerte werden als Parameter gebunden
		    ArrayList<String> werte = new ArrayList<String>();
		    sQuery = new String("update ");
		    sQuery += tablename;
				sQuery += " set ";
				for(int i = 1; i < listFelder.size(); i++){
					Felder help = listFelder.get(i);
					if(i > 1){
						sQuery += ", ";
					}
					sQuery += help.getFieldName();
					sQuery += " = " ;
					String sValue;
					switch (help.getDbTyp()) {
					case TYP_PDF:
						sQuery += "?";
						// PDF columns bind the value from the column description instead of the
						// typed text.
						werte.add(help.getPdf());
						break;
					case TYP_INTEGER:
					case TYP_LOOKUP:
					case TYP_DEFAULT:
						sQuery += "?";
						werte.add(help.getText());
						break;
					case TYP_FLOAT:
						sValue = help.getText();
						// Decimal commas become points, so 12,50 is stored as 12.50.
						sValue = sValue.replace(',', '.');
						sQuery += "?";
						werte.add(sValue);
						break;
					case TYP_STRING:
					case TYP_DATE:
					case TYP_DATETIME:
						sQuery += "?";
						werte.add(help.getText());
						break;
					}
				}
				sQuery += " where ";
				sQuery += listFelder.get(0).getFieldName();
				sQuery += " = " ;
				sQuery += id;
				sQuery += ";";
				PreparedStatement st = conn.prepareStatement(sQuery, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
				for(int j = 0; j < werte.size(); j++){
					st.setString(j + 1, werte.get(j));
				}
				logger.info("abw. Lieferadresse speichern: " + sQuery);
				// The finally block closes the statement and the connection even when execute
				// fails; the catch below then shows a message and returns, leaving the user on
				// this panel.
				try {
				st.execute();
				
				} finally {
				st.close();
				conn.close();
				}
				
			} catch (SQLException e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(this, "Die Lieferadresse konnte nicht gespeichert werden.");
				return;
			}
		}
		// Reached after a successful save, or directly when no connection was available, in which
		// case nothing is written.
		Main.restorePanel(Main.getFrameNo(status));
  }
	
	/******************************************************************************************
	 * Verbindung holen; sie muss nach Gebrauch geschlossen werden, sonst bleibt sie offen!
	 * @return
	 */
	private Connection getConnection(){
		return Main.getDatabaseConnection();
	}
	
}
