package com.rentelin.de.db;

import com.toedter.calendar.JSpinnerDateEditor;

import java.awt.event.FocusEvent;
import java.text.ParseException;
import java.util.Date;
import java.util.logging.Logger;

import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;

/**
 * This is the date editor which internally consists of a formatted text field
 * and spinner buttons for month, day etc.
 *
 */
public class MyJSpinnerDateEditor extends JSpinnerDateEditor {
	
	private JDBEingabe dbEingabe;
  private static final long serialVersionUID = 2729919246828562870L;
  private final static Logger logger = Logger.getLogger(MyJSpinnerDateEditor.class.getName());

  /**
   * Creates the date editor.
   *
   * @param _dbEingabe
   */
  public MyJSpinnerDateEditor(JDBEingabe _dbEingabe) {
  	dbEingabe = _dbEingabe;
  }
  
  /**
   * Goes through the two-argument override, so the edit-mode check applies here too.
   */
  @Override
  public void setDate(Date date)
  {
    setDate(date, true);
  }
 
  	
  /**
   * Sets the date (only in edit mode) and passes the shown text on to the input field.
   *
   * @param date the new value.
   * @param updateModel whether the model is updated.
   */
  @Override
  public void setDate(Date date, boolean updateModel) {
  	logger.finest("setDate: " + updateModel);
  	// Outside edit mode the call is ignored and neither the spinner nor the input field changes.
  	// dbEingabe must be non-null.
  	if (dbEingabe.isEditMode() == false) {
  		return;
  	}
    super.setDate(date, updateModel);
  	// Only a model update copies the formatted text to the input field.
  	if(updateModel){
  		JSpinner.DateEditor ed = (JSpinner.DateEditor) this.getEditor();
  		JFormattedTextField tf = ed.getTextField();
  		String msg = tf.getText();
  		dbEingabe.setText(msg);
  	}
  }

  /**
   * Null or empty text leaves the date unchanged. It calls the superclass directly, so it works
   * outside edit mode and never writes to the input field. Unparseable text only prints a stack
   * trace.
   */
  public void setDate(String d){
  	if(d == null || d.length() == 0){
  		return;
  	}
  	try {
			Date dt = dateFormatter.parse(d);
			super.setDate(dt, true);
		} catch (ParseException e) {
			e.printStackTrace();
		}
  }
  
	public void focusLost(FocusEvent e) {
		if( dbEingabe.isEditMode() == false){
			return;
		}
		JSpinner.DateEditor ed = (JSpinner.DateEditor) this.getEditor();
		JFormattedTextField tf = ed.getTextField();
		String msg = tf.getText();
		// Empty text clears the date.
		if(msg.length()==0){
			super.setDate(null);
		}else{
			try {
				Date d = dateFormatter.parse(msg);
				setDate(d,true);
				dbEingabe.setText(msg);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
		}
		
	}

}
