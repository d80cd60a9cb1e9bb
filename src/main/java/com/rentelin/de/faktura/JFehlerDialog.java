/*
 * Builds a modal, non-resizable error dialog showing a warning icon, the message padded with two
 * spaces on each side, and an Ok button that hides and disposes it. The constructor only builds
 * and packs the dialog; the caller must still make it visible, and nothing is returned.
 */
package com.rentelin.de.faktura;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

public class JFehlerDialog extends JDialog {
	private static final long serialVersionUID = 4180748699289279046L;

	public JFehlerDialog(Frame owner, String msg) {
		super(owner, "Fehler", true);

		// The only action in the dialog. No result is recorded, so the dialog simply blocks its
		// caller until dismissed.
		ActionListener al = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
				dispose();
			}
		};

		setBackground(Color.lightGray);
		setLayout(new BorderLayout());
		setResizable(false);
		setLocation (100, 100);

		ImageIcon image = null;
		image = Main.getImageIcon("images/warnung.png");
		add(new JLabel(image), BorderLayout.WEST);
		add(new JLabel("  " + msg+"  "), BorderLayout.CENTER);

		Panel panel = new Panel();
		panel.setLayout(new FlowLayout(FlowLayout.CENTER));

		JButton button = new JButton("Ok");
		button.addActionListener (al);
		panel.add(button);

		add(panel, BorderLayout.SOUTH);
		add(new JLabel("    "), BorderLayout.EAST);

		pack ();
	}
}
