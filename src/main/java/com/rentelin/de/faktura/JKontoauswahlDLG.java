/*
 * Shows a modal three-way choice with the buttons "Abbruch", "Ja" and "Auswahl" under a question
 * icon and the message. Each button stores its code in wahl (0, 1 or 2), then hides and disposes
 * the dialog. Because the dialog is modal, the caller reads wahl once setVisible(true) returns.
 * Closing the window through its frame leaves wahl at 0, the same as "Abbruch".
 */
package com.rentelin.de.faktura;

import com.rentelin.de.db.DbMode;
import com.rentelin.de.db.JDBButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;

public class JKontoauswahlDLG extends JDialog{

	
	private static final long serialVersionUID = 4180748699289279046L;
	
	// 0 = Abbruch, 1 = Ja, 2 = Auswahl
	public int wahl = 0;
	
	public JKontoauswahlDLG( Frame owner, String msg ) {
		super( owner, "Auswahl", true );
		wahl = 0;

		// "Abbruch" does not touch wahl, so it reports 0.
		ActionListener al1 = new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
				dispose();
			}
		};	
		ActionListener al2 = new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				wahl = 1;
				setVisible(false);
				dispose();
			}
		};	
		// "Auswahl" reports 2; the caller tells it apart from "Ja" (1) by this value alone.
		ActionListener al3 = new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				wahl = 2;
				setVisible(false);
				dispose();
			}
		};	
		
		this.setBackground(Color.lightGray );
		this.setLayout(new BorderLayout());
		this.setResizable(false);
		this.setLocation(100, 100);
		
		ImageIcon image = null;
		image = Main.getImageIcon( "images/frage.png" );
		this.add( new JLabel( image ), BorderLayout.WEST );
		
		this.add( new JLabel( "  "+msg+"  "), BorderLayout.CENTER );
			
		Panel panel = new Panel();
		panel.setLayout( new FlowLayout(FlowLayout.CENTER) );
		
		
		image = Main.getImageIcon( "images/cancel.png" );
		JDBButton jb1 = new JDBButton( "Abbruch", DbMode.BROWSE, image, JDBButton.ButtonKind.None );
		jb1.addActionListener(al1);
		panel.add( jb1 );
		
		image = Main.getImageIcon( "images/ok.png" );
		JDBButton jb2 = new JDBButton( "Ja", DbMode.BROWSE, image, JDBButton.ButtonKind.None );
		jb2.addActionListener(al2);
		panel.add( jb2);
		
		// The image variable is reused, so each icon is loaded just before the button that shows
		// it.
		image = Main.getImageIcon( "images/auswahl.png" );
		JDBButton jb3 = new JDBButton( "Auswahl", DbMode.BROWSE, image, JDBButton.ButtonKind.None );
		jb3.addActionListener(al3);
		panel.add( jb3 );
		
		this.add( panel, BorderLayout.SOUTH );
	
		this.add( new JLabel( "    "), BorderLayout.EAST );
		// pack runs last so the size covers all three buttons and the padding label.
		this.pack();
	} 

}
