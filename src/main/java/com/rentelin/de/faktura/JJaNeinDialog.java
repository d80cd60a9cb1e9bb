/*
 * Shows a modal yes/no question with a question icon, the message in the middle and the buttons
 * "Nein" and "Ja" below. Because the dialog is modal, a caller's setVisible(true) blocks until a
 * button closes it, and the caller then reads wahl. wahl stays 0 unless "Ja" is pressed, so
 * closing the window through its frame also reads as "Nein".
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

public class JJaNeinDialog extends JDialog{

	
	private static final long serialVersionUID = 4180748699289279046L;
	
	// 0 = Nein, 1 = Ja
	public int wahl = 0;
	
	/**
	 *  Ja/Nein-Abfrage, 2 Buttons
	 *  
	 * @param owner  Parent-JFrame
	 * @param msg    die anzuzeigende Meldung
	 */
	public JJaNeinDialog( Frame owner, String msg ) {
		super( owner, "Auswahl", true );

		// "Nein" leaves wahl unchanged, so it reports the initial 0.
		ActionListener al1 = new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
				dispose();
			}
		};	
		ActionListener al2 = new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// wahl is set before hiding, so the value is already in place when the caller's
				// blocking setVisible(true) returns.
				wahl = 1;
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
		JDBButton jb1 = new JDBButton( "Nein", DbMode.BROWSE, image, JDBButton.ButtonKind.None );
		jb1.addActionListener(al1);
		panel.add( jb1 );
		
		image = Main.getImageIcon( "images/ok.png" );
		JDBButton jb2 = new JDBButton( "Ja", DbMode.BROWSE, image, JDBButton.ButtonKind.None );
		jb2.addActionListener(al2);
		panel.add( jb2);
		this.add( panel, BorderLayout.SOUTH );

	
		// An empty label on the right balances the icon on the left.
		this.add( new JLabel( "    "), BorderLayout.EAST );
		// pack sizes the dialog to its components, so it must run after every add.
		this.pack();
	} 

}
