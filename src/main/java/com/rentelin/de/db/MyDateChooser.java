/*
 * Date chooser that can be tied to an input object. Changing its enabled state shows or hides the
 * calendar button and toggles the editor. A look-and-feel update copies the editor's shown text
 * into that input object.
 */
package com.rentelin.de.db;

import com.toedter.calendar.IDateEditor;
import com.toedter.calendar.JDateChooser;

import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.text.JTextComponent;
import javax.swing.SwingUtilities;

public class MyDateChooser extends JDateChooser {
	JDBEingabe jdbEingabe = null;
	private static final long serialVersionUID = 9140849276952036700L;
	  
	public MyDateChooser(IDateEditor dateEditor) {
		super(null, null, null, dateEditor);
	}

	public MyDateChooser() {
		super(null, null, null, null);
	}

	public MyDateChooser(JDBEingabe jdbEingabe, IDateEditor dateEditor) {
		super(null, null, null, dateEditor);
		this.jdbEingabe = jdbEingabe;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Hiding the button, rather than disabling it, means a disabled chooser shows only its
		// editor.
		if(calendarButton != null){
			getCalendarButton().setVisible(enabled);
		}
		if(dateEditor != null){
			dateEditor.setEnabled(enabled);
		}
	}

	@Override
	public void updateUI() {
		super.updateUI();
		String t = null;
		
		
		if(dateEditor != null){
			JComponent c = dateEditor.getUiComponent();
			if(c instanceof JTextComponent){
				t = ((JTextComponent) c).getText();
			} else if((c instanceof JSpinner) && (((JSpinner) c).getEditor() instanceof JSpinner.DefaultEditor)){
				t = ((JSpinner.DefaultEditor) ((JSpinner) c).getEditor()).getTextField().getText();
			}
			dateEditor.setEnabled(false);
		}
		if(calendarButton != null){
			calendarButton.setEnabled(false);
		}
		if((jdbEingabe != null) && (t != null)){
			jdbEingabe.setText(t);
		}
		if(jcalendar != null){
			SwingUtilities.updateComponentTreeUI(popup);
		}
	}
}
