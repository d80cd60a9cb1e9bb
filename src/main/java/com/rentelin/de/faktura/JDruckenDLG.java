/*
 * Shows a modal dialog whose buttons depend on the Dialogart passed in. Each button stores one
 * Druckauswahl value in the public field wahl, then hides and disposes the dialog. Because the
 * dialog is modal, a caller that calls setVisible(true) is blocked until the dialog closes and can
 * then read wahl. Closing the window any other way leaves wahl at Nichts. Buttons are built by
 * getNewButton. The grid grows from 7 to 10 rows when Main.projektverwaltung is set for
 * Kontenauswahl.
 */
package com.rentelin.de.faktura;

import com.rentelin.de.db.DbMode;
import com.rentelin.de.db.JDBButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class JDruckenDLG extends JDialog {

	public enum Dialogart {
		Kontenauswahl,
		Nebenkostenauswahl,
		Afa
	}

	public enum Druckauswahl {
		Nichts,
		AlleKonten,
		AuswahlKonten,
		UST,
		EA,
		EXP_UST,
		Einzelprojekt,
		ProjekteOffen,
		ProjekteZu
	}

	private static final long	serialVersionUID	= 4180748699289279046L;
	/**
	 * The caller reads this after the modal dialog returns. Nichts means no choice was made, and
	 * the Zurück button sets it back to Nichts explicitly.
	 */
	public Druckauswahl 		wahl = Druckauswahl.Nichts;

	public JDruckenDLG(Frame owner, String msg, Dialogart dialogart) {
		// Modal, so setVisible(true) blocks until a listener below hides the dialog. The title
		// Auswahl is replaced by the switch for each of the three Dialogart values.
		super(owner, "Auswahl", true);
		switch (dialogart) {
		case Kontenauswahl: super.setTitle("Konten-Auswahl"); break;
		case Nebenkostenauswahl: super.setTitle("Nebenkosten-Objektauswahl"); break;
		case Afa: super.setTitle("Anlagegüter-Listenauswahl"); break;
		default:
			break;
		}

		wahl = Druckauswahl.Nichts;

		// Each of al1 to al9 sets one Druckauswahl and closes the dialog. Only some are attached:
		// al4, al5 and al6 only for Kontenauswahl, and al7 to al9 only for Kontenauswahl with
		// Main.projektverwaltung. al1 belongs to the Zurück button that every variant gets.
		ActionListener al1 = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				wahl = Druckauswahl.Nichts;
				setVisible(false);
				dispose();
			}
		};

		ActionListener al2 = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				wahl = Druckauswahl.AlleKonten;
				setVisible(false);
				dispose();
			}
		};

		ActionListener al3 = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				wahl = Druckauswahl.AuswahlKonten;
				setVisible(false);
				dispose();
			}
		};

		ActionListener al4 = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				wahl = Druckauswahl.UST;
				setVisible(false);
				dispose();
			}
		};

		ActionListener al5 = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				wahl = Druckauswahl.EA;
				setVisible(false);
				dispose();
			}
		};

		ActionListener al6 = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				wahl = Druckauswahl.EXP_UST;
				setVisible(false);
				dispose();
			}
		};

		ActionListener al7 = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				wahl = Druckauswahl.ProjekteOffen;
				setVisible(false);
				dispose();
			}
		};

		ActionListener al8 = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				wahl = Druckauswahl.Einzelprojekt;
				setVisible(false);
				dispose();
			}
		};

		ActionListener al9 = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				wahl = Druckauswahl.ProjekteZu;
				setVisible(false);
				dispose();
			}
		};

		setBackground(Color.lightGray);
		setLayout(new BorderLayout());
		setLocation (100, 100);

		ImageIcon image = Main.getImageIcon("images/frage.png");
		add(new JLabel(image), BorderLayout.WEST);

		// Die Überschrift
		JPanel panTop = new JPanel( new GridLayout(2,1) );
		panTop.add(new JLabel(" "));
		panTop.add(new JLabel("  " + msg + "  "));
		add(panTop, BorderLayout.NORTH);

		// leerer Rand unten
		add(new JLabel("\n  \n"), BorderLayout.SOUTH);

		JPanel panel = new JPanel();
		// Ten rows fit the spacer, five account buttons, three project buttons and Zurück
		// (1+5+3+1=10). Seven rows fit 1+5+1 without projects. The two-button variants fill only 4
		// of 7 rows, and GridLayout keeps the fixed row count, so three cells stay empty.
		if (dialogart == Dialogart.Kontenauswahl && Main.projektverwaltung) 
		     panel.setLayout( new GridLayout( 10,1 ) );
		else panel.setLayout( new GridLayout( 7,1 ) );

		switch (dialogart) {
		case Kontenauswahl: {
			panel.add(new JLabel(" "));
			panel.add(getNewButton( "images/ok.png", "Alle Konten", al2 ));
			panel.add(getNewButton( "images/auswahl.png", "Auswahl Konten", al3 ));
			panel.add(getNewButton( "images/angebot.png", "UST-Voranmeldung", al4 ));
			panel.add(getNewButton( "images/ust_export.png", "UST-Export", al6 ));
			panel.add(getNewButton( "images/ausgaben.png", "EA-Rechnung", al5 ));
			// Only this flag decides whether the three project buttons exist. It must match the
			// 10-row condition above, or the grid gets the wrong height.
			if (Main.projektverwaltung) {
				panel.add(getNewButton( "images/projekt1.png", "Einzelprojekt", al8 ));				
				panel.add(getNewButton( "images/projekt.png", "Alle offenen Projekte", al7 ));
				panel.add(getNewButton( "images/projekt_ge.png", "Alle geschlossenen Projekte", al9 ));
			}
			break;
		}

		case Nebenkostenauswahl: {
			panel.add(new JLabel(" "));
			panel.add(getNewButton( "images/ok.png", "Alle Nebenkosten", al2 ));
			panel.add(getNewButton( "images/auswahl.png", "Auswahl einz. NK.", al3 ));
			break;
		}

		case Afa: {
			panel.add(new JLabel(" "));
			panel.add(getNewButton( "images/belege.png", "Alle Anlagengüter", al2 ));
			panel.add(getNewButton( "images/zk.png", "Afa-Liste", al3 ));
			break;
		}
		}

		// Added after the switch so that every variant ends with the cancel button in its last
		// grid row.
		panel.add(getNewButton( "images/cancel.png", "Zurück", al1 ));

		add(panel, BorderLayout.CENTER);
		add(new JLabel("    "), BorderLayout.EAST);

		pack();
	}

	/**
	 * Builds a JDBButton in DbMode.BROWSE with ButtonKind.None, using the given text and the icon
	 * loaded from iconPath, and attaches al so that a click sets wahl.
	 */
	private Component getNewButton(final String iconPath, String text, ActionListener al) {
		ImageIcon image = Main.getImageIcon(iconPath);
		JDBButton button1 = new JDBButton (text, DbMode.BROWSE, image, JDBButton.ButtonKind.None);
		button1.addActionListener(al);
		return button1;
	}
}
