/*
 * Modal dialog that lets the user pick the period of a VSt-Anmeldung and stores the choice in the
 * public field zeitraum. Month buttons set "1" to "12", quarter buttons "I.Q" to "IV.Q", the Jahr
 * button "J", and cancel sets an empty string; each listener then hides and disposes the dialog.
 * Because the dialog is modal, a caller that shows it with setVisible(true) can read zeitraum once
 * that call returns.
 */
package com.rentelin.de.faktura;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class JAuswahlZeitraum extends JDialog{
	private static final long serialVersionUID = 5545282706914291972L;
	public String zeitraum = new String("");
	
	public JAuswahlZeitraum(Frame owner) {
		super(owner, "Auswahl Zeitraum", true);
		// Closing the window by other means leaves this empty value, the same as cancel.
		this.zeitraum = "";
		ActionListener alCancel = new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				zeitraum = "";
				setVisible(false);
				dispose();
			}
		};
		ActionListener alJahr = new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				zeitraum = "J";
				setVisible(false);
				dispose();
			}
		};
		ActionListener []alMonat = new ActionListener[12];
		for (int i=0; i<alMonat.length; i++) {
			// The string is fixed per listener: index 0 yields "1" for January, index 11 yields
			// "12" for December.
			final String s = String.valueOf((i+1));
			alMonat[i] = new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					zeitraum = s;
					setVisible(false);
					dispose();
				}
			};
		}
		
		ActionListener []alQuartal = new ActionListener[4];
		for (int i=0; i<alQuartal.length; i++) {
			// q copies i because the anonymous class needs an effectively final value.
			final int q = i;
			alQuartal[i] = new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					switch (q) {
					case 0: {
						zeitraum = "I.Q";
						break;
					}
					case 1: {
						zeitraum = "II.Q";
						break;
					}
					case 2: {
						zeitraum = "III.Q";
						break;
					}
					case 3: {
						zeitraum = "IV.Q";
						break;
					}
				}
					setVisible(false);
					dispose();
				}
			};
		}
		
		setBackground(Color.lightGray);
		setLayout(new BorderLayout());
		setResizable(false);
		setLocation(100, 100);
		ImageIcon image = null;
		image = Main.getImageIcon("images/frage.png");
		add(new JLabel(image), BorderLayout.WEST);
		add(new JLabel("\n  Wählen Sie den Zeitraum der VSt-Anmeldung aus  \n"), BorderLayout.NORTH);
		add(new JLabel("\n  \n"), BorderLayout.SOUTH);
		// The 6 × 3 grid holds two month buttons and one quarter cell per row: row 0 gets Januar,
		// Februar and I. Quartal, row 3 gets Juli, August and IV. Quartal, and rows 4 and 5 end
		// with blank labels, giving 12 + 4 + 2 = 18 cells.
		JPanel panel = new JPanel(new GridLayout(6, 3, 5, 5));
		int monat = 0;
		int quartal = 0;
		for (int row=0; row<6; row++) {
			for (int col=0; col<2; col++) {
				JButton but = null;
				// monat counts on across rows, so row r holds months 2r + 1 and 2r + 2, and monat
				// - 1 indexes the matching listener.
				switch(++monat) { // Monatsnamen in Buttons
				case 1: { but = new JButton("Januar"); break; }
				case 2: { but = new JButton("Februar"); break; }
				case 3: { but = new JButton("März"); break; }
				case 4: { but = new JButton("April"); break; }
				case 5: { but = new JButton("Mai"); break; }
				case 6: { but = new JButton("Juni"); break; }
				case 7: { but = new JButton("Juli"); break; }
				case 8: { but = new JButton("August"); break; }
				case 9: { but = new JButton("September"); break; }
				case 10: { but = new JButton("Oktober"); break; }
				case 11: { but = new JButton("November"); break; }
				case 12: { but = new JButton("Dezember"); break; }
				}
				if (but != null) but.addActionListener(alMonat[monat-1]);
				panel.add(but);
			}
			// quartal rises once per row, so only rows 0 to 3 get a quarter button.
			if (++quartal < 5) { // Quartalsnamen in Buttons
				JButton but = null;
				switch(quartal) {
				case 1: { but = new JButton("I. Quartal"); break; }
				case 2: { but = new JButton("II. Quartal"); break; }
				case 3: { but = new JButton("III. Quartal"); break; }
				case 4: { but = new JButton("IV. Quartal"); break; }
				}
				if (but != null) but.addActionListener(alQuartal[quartal-1]);
				panel.add(but);
			} else 	panel.add(new JLabel(" "));
		}
		add(panel, BorderLayout.CENTER);
		add(new JLabel("    "), BorderLayout.EAST);
		// The 3 × 3 grid puts Jahr in the centre cell and the cancel button in the middle of the
		// bottom row, with blank labels in the other seven cells.
		JPanel panSouth = new JPanel(new GridLayout(3, 3, 10, 10));
		for (int k=0; k<4; k++) panSouth.add(new JLabel(""));
		JButton butJahr = new JButton("Jahr");
		butJahr.addActionListener(alJahr);
		panSouth.add(butJahr);
		for (int k=0; k<2; k++) panSouth.add(new JLabel(""));
		image = Main.getImageIcon("images/cancel.png");
		JButton butCancel = new JButton(image);
		butCancel.addActionListener(alCancel);
		panSouth.add(butCancel);
		// This replaces the spacer label placed in SOUTH earlier, since BorderLayout keeps one
		// component per region.
		add(panSouth, BorderLayout.SOUTH);
		panSouth.add(new JLabel(""));
		pack();
		Rectangle r = getBounds();
		// pack sizes the dialog to its contents, then 50 pixels are added to width and height.
		setBounds(r.x, r.y, r.width + 50, r.height + 50);
		
	}


}
