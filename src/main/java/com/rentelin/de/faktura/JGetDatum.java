/*
 * Lets the user pick a date with a JDateChooser in a modal dialog and exposes it through getDatum
 * as a string. isValid tells whether the ok button closed the dialog. A property listener on the
 * date editor rewrites datum on each change, including the one caused by setDate(startDatum), so
 * datum can already hold the start date before the user acts. The ok button only sets bValid; the
 * cancel button clears both datum and bValid.
 */
package com.rentelin.de.faktura;

import com.toedter.calendar.JDateChooser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class JGetDatum extends JDialog {

	private static final long serialVersionUID = 5545282706914291972L;
	private String	datum;
	private boolean	bValid = false;

	/**
	 * Returns true only after the ok button closed the dialog; cancel or closing the window leaves
	 * it false. This replaces Component.isValid for this dialog.
	 */
	public boolean isValid() {
		return bValid;
	}

	/**
	 * Empty after cancel or when no date is set. Otherwise it is yyyy-MM-dd when the formatted
	 * date has 10 characters, else the locale's medium form unchanged.
	 */
	public String getDatum() {
		return datum;
	}

	public JGetDatum(Frame owner, Date startDatum) {
		super(owner, "Auswahl neues Lieferdatum", /*Modal*/true);
		datum = "";

		ActionListener alCancel = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				bValid = false;
				datum = "";
				setVisible(false);
				dispose();
			}
		};

		ActionListener alJahr = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Keeps whatever datum the property listener stored last.
				bValid = true;
				setVisible(false);
				dispose();
			}
		};

		setBackground(Color.lightGray);
		setLayout(new BorderLayout());
		setResizable(false);
		setLocation (100, 100);

		ImageIcon image = null;
		image = Main.getImageIcon("images/frage.png");
		add(new JLabel(image), BorderLayout.WEST);

		// Die Überschrift
		JPanel panUeberschrift = new JPanel( new GridLayout(3,1) );
		panUeberschrift.add(new JLabel(" "));
		panUeberschrift.add(new JLabel("  Wählen Sie das neue Lieferdatum aus:"));
		panUeberschrift.add(new JLabel(" "));
		add(panUeberschrift, BorderLayout.NORTH);

		// leerer Rand unten
		JPanel panFooter = new JPanel( new GridLayout(3,1) );
		panFooter.add(new JLabel(" "));
		panFooter.add(new JLabel(" "));
		panFooter.add(new JLabel(" "));
		add(panFooter, BorderLayout.SOUTH);
		
		JPanel panel = new JPanel( new BorderLayout() );

		JPanel panKalender = new JPanel( new GridLayout(3,1) );
		panKalender.add(new JLabel(" "));
		final JDateChooser dc = new JDateChooser ();
		dc.getDateEditor().addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// Date im internen Format zurückgeben als String yyyy-MM-dd
				DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM); // TT.MM.YYYY
				String s = "";
				if (dc.getDate() != null) {
					s = df.format(dc.getDate());
					// Assumes a 10-character dd.MM.yyyy layout: the year comes from index 6 on,
					// the month from 3 to 5, the day from 0 to 2, giving yyyy-MM-dd. Any other
					// length, as some locales produce, is stored as formatted.
					if (s.length() == 10) {
						String hlp = s.substring(6);
						hlp += "-";
						hlp += s.substring(3, 5);
						hlp += "-";
						hlp += s.substring(0, 2);
						s = hlp;
					}
				}
				// A cleared editor, meaning a null date, stores the empty string.
				datum = s;
			}
		}); 
		// Called after the listener is registered, so the change it causes fills datum. Setting it
		// earlier would leave datum empty until the user changed the date.
		dc.setDate(startDatum);
		panKalender.add(dc);
		panKalender.add(new JLabel(" "));
		panel.add( panKalender );
		
		add(panel, BorderLayout.CENTER);
		add(new JLabel("    "), BorderLayout.EAST);

		JPanel panSouth = new JPanel( new GridLayout(1,3,15,15) );

		// Bottom Buttons
		image = Main.getImageIcon("images/ok.png");
		JButton butJahr = new JButton(image);
		butJahr.addActionListener(alJahr);
		panSouth.add(butJahr);

		panSouth.add(new JLabel(""));
		
		image = Main.getImageIcon("images/cancel.png");
		JButton butCancel = new JButton(image);
		butCancel.addActionListener(alCancel);
		panSouth.add(butCancel);

		add(panSouth, BorderLayout.SOUTH);

		pack();
		Rectangle r = getBounds();
		// Widens and heightens the packed size by 50 pixels each, as margin around the chooser and
		// the buttons.
		setBounds(r.x, r.y, r.width+50, r.height+50);
	}
}
