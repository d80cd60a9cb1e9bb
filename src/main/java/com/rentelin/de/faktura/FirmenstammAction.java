/*
 * Opens the Firmenstamm master-data window when this listener fires. It hands the main container,
 * saved window list, status label pair and both icons to a FirmenstammClosed callback, which does
 * all the work once that window closes.
 */
package com.rentelin.de.faktura;

import com.rentelin.de.faktura.stamm.JStammdaten;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

class FirmenstammAction implements ActionListener {
	private final Container mainC;

	private final JLabel statusText;

	private final JLabel statusIcon;

	private final ImageIcon okIcon;

	private final ImageIcon failedIcon;

	private final Main.WindowList oldWindows;

	FirmenstammAction(Container container, Main.WindowList list, JLabel label, JLabel label1, ImageIcon icon, ImageIcon icon1) {
		mainC = container;
		oldWindows = list;
		statusText = label;
		statusIcon = label1;
		okIcon = icon;
		failedIcon = icon1;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Firmenstammdaten verwalten und warten bis anderes
		// Fenster schliesst
		IfWindowClosed ifWinClosed = new FirmenstammClosed(this, mainC, oldWindows, statusText, statusIcon, okIcon, failedIcon);
		JStammdaten.showWindow(JStammdaten.MenuAuswahl.Firmenstamm, ifWinClosed);
	}
}
