/*
 * Opens a test window that shows a single IskTab with three labels. The constructor first switches
 * to the Nimbus look and feel if it is installed, then builds the tab, registers a window listener
 * and adds the tab to the content pane through a panel. main only places, sizes and shows the
 * frame.
 */
package com.rentelin.de.gui.test;

import com.rentelin.de.gui.ButtonModelImpl;
import com.rentelin.de.gui.IskTab;

import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Rectangle;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class TestGui extends JFrame { 

	
	private static final long serialVersionUID = -6429489491423665198L;

	public TestGui () {
		super ("Test JComponent");
	
	    // Nimbus is found by name among the installed look-and-feels and set before any component
	    // is created, so the components built below take its style; if it is missing or any
	    // exception occurs, the default look and feel stays.
	    try {
	        for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
	            if ("Nimbus".equals(info.getName())) {
	                UIManager.setLookAndFeel(info.getClassName());
	                break;
	            }
	        }
	    } catch (Exception e) {
	    	
	    }
		int w = 300, h = 30;
		// The tab is built with a count of 3, and the labels that follow go to indices 0 to 2.
		IskTab onOff1 = new IskTab (new Rectangle(0, 0, w, h), new ButtonModelImpl(), 3);
 	    onOff1.setLabel(0, "Auftrag");
 	    onOff1.setLabel(1, "AB");
 	    onOff1.setLabel(2, "Lieferschein");
 	    
 	    
		addWindowListener(new WindowClosingAdapter (true));
		Container c = getContentPane();
		JPanel cp = new JPanel(new GridLayout(2, 5));
		cp.add(onOff1 );
			
	    c.add(cp);
	}
    
	/**
	 * main programm
	 * @param args
	 */
	public static void main (String[] args){
		TestGui frame = new TestGui ();
		frame.setLocation(100,100);
		// The width 1280*1+400 works out to 1680 pixels, with a height of 700.
		frame.setSize(1280*1+400, 700);
		frame.setVisible(true);
		
	}	

}
