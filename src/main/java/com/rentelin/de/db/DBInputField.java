/*
 * Wraps the editor for one database column, either a text field or a combo box, so a form can read
 * and write its value as a string without knowing which widget it is. In text mode, gaining focus
 * selects all the text and pressing Enter moves focus to a given component. In combo mode, the
 * value is the selected index. The column name and type come from the JDBFeld passed in.
 */
package com.rentelin.de.db;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class DBInputField {

	JDBFeld feld;
	final JTextField eingabe; 
	final JComponent focusField;
	private boolean isCBField = false;
	JComboBox<String> cb;
	
	public DBInputField(JDBFeld feld, JComboBox<String> cb) {
		super();
		this.feld = feld;
		this.isCBField = true;
		this.cb = cb;
		eingabe = null;
		focusField = null;
	}

	public DBInputField(JDBFeld feld, JTextField eingabe, final JComponent focusField) {
		super();
		this.feld = feld;
		this.eingabe = eingabe;
		this.focusField = focusField;
		// Without a text field, neither listener is attached.
		if (this.eingabe == null) {
			return;
		}
		
		switch (feld.getDbTyp()) {
		case TYP_INTEGER:
			this.eingabe.setAlignmentX(JLabel.RIGHT_ALIGNMENT);
			break;
		case TYP_FLOAT:
			this.eingabe.setAlignmentX(JLabel.RIGHT_ALIGNMENT);
			break;
		default:
			break;
		}
		
	    eingabe.addFocusListener(new FocusListener() {
		public void focusLost(FocusEvent e) {
		}
	        public void focusGained(FocusEvent e) {
			eingabe.setSelectionEnd(eingabe.getText().length());
			eingabe.setSelectionStart(0);
	        }
	    });

	    eingabe.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				focusField.requestFocus(); 
			}
	    });

	    
	}

	public String getFieldName() {
		return feld.dbFeld;
	}
	
	public String getText(){
		if (isCBField == false) {
			return eingabe.getText();
		}
		else {
			// The index is returned, not the item, e.g. "2" for the third entry, while setText
			// selects by item.
			return cb.getSelectedIndex() + "";
		}
	}
	
	public void setText(String s) {
		if (isCBField == false) {
	                eingabe.setText(s);
		}
		else {
			cb.setSelectedItem(s);
		}
        }
	
	public JDBFeld.DB_TYP getDbTyp(){
		return feld.getDbTyp();
	}
}
