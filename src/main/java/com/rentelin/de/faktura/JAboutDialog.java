/*
 * Small message dialog. The text sits centred between blank rows, with blank side margins and an
 * OK button below, and pressing OK disposes the dialog. pack sizes it to this content, and the
 * caller has to make it visible.
 */
package com.rentelin.de.faktura;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class JAboutDialog extends JDialog{
	private static final long serialVersionUID = -8753431621246134967L;
	/**
	 * Static, so it holds the most recently constructed dialog.
	 */
	private static JDialog thisdialog;

	/**
	 * Refers to the enclosing dialog, so each instance disposes only itself.
	 */
	ActionListener alOK = new ActionListener(){
		public void actionPerformed(ActionEvent event){
			JAboutDialog.this.dispose();
		}
	};
	
	
	/******************************************************************************************
	 * 
	 * @param frame
	 * @param modal
	 * @param meldung
	 */
	public JAboutDialog(Frame frame, boolean modal, String meldung){
		super(frame, modal);
		Container c = this.getContentPane();
		c.setLayout(new BorderLayout());
		thisdialog = this;
		JButton butOK = new JButton("Ok");
		butOK.addActionListener(alOK);
		JLabel lab = new JLabel(meldung);
		// The three rows keep one blank line above and one below the message.
		JPanel p = new JPanel(new GridLayout(3, 1));
		p.add(new JLabel(" "));
		p.add(lab);
		p.add(new JLabel(" "));
		c.add(p, BorderLayout.CENTER);
		c.add(new JLabel("   "), BorderLayout.EAST);
		c.add(new JLabel("   "), BorderLayout.WEST);
		c.add(butOK, BorderLayout.SOUTH);
		pack();
	}
}
