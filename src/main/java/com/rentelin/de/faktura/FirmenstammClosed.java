/*
 * Called after the Firmenstamm window closes, it re-checks the whole setup through Main.checkOK.
 * When everything is ready it clears the main container and shows the saved windows again;
 * otherwise it only updates this row's status label and icon.
 */
package com.rentelin.de.faktura;

import java.awt.Container;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

class FirmenstammClosed implements IfWindowClosed {
	final FirmenstammAction outer;
	private final Container mainC;
	private final Main.WindowList oldWindows;
	private final JLabel statusText;
	private final JLabel statusIcon;
	private final ImageIcon okIcon;
	private final ImageIcon failedIcon;

	FirmenstammClosed(FirmenstammAction o, Container container, Main.WindowList list, JLabel label, JLabel label1, ImageIcon icon, ImageIcon icon1) {
		outer = o;
		mainC = container;
		oldWindows = list;
		statusText = label;
		statusIcon = label1;
		okIcon = icon;
		failedIcon = icon1;
	}

	@Override
	public void windowClosed(int id) {
		WizzardState state = Main.checkOK();
		// Alles o.k.?
		if (state.isReady()) {
			mainC.removeAll();
			Main.showFrame(oldWindows);
		} else {
			// Only the Firmenstamm flag is read here, so other missing steps leave this row
			// showing "o.k.".
			if (state.hasFirmenstamm) {
				statusText.setText("o.k.");
				statusIcon.setIcon(okIcon);
			} else {
				statusText.setText("fehlt");
				statusIcon.setIcon(failedIcon);
			}
		}
	}
}
