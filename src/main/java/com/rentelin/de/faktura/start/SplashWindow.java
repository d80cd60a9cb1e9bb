/*
 * Shows a borderless splash window with an image and version text placed near the screen centre as
 * soon as it is constructed. A background thread then keeps lengthening a progress label until the
 * package-visible stop flag is set or the thread is interrupted.
 */
package com.rentelin.de.faktura.start;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

public class SplashWindow extends JWindow {

	private static final long serialVersionUID = -782876636666216823L;
	private JLabel progress;
	/**
	 * The progress loop reads this on each pass, and setting it to true ends the thread after its
	 * current sleep.
	 */
	boolean stop = false;

	private class Fortschritt implements Runnable {
		String text = "  Loading ";

		@Override
		public void run() {
			while (!stop) {
				text += "+";
				progress.setText(text);
				try {
					Thread.sleep(400);
				} catch (InterruptedException e) {
					e.printStackTrace();
					// An interrupt also ends the loop, by setting stop.
					stop = true;
				}
			}
		}
	}

	Thread fortschritt;

	public SplashWindow(ImageIcon icon, String fakturaVersion) {
		super();
		generateWindow(icon, fakturaVersion);
	}

	private void generateWindow(ImageIcon icon, String fakturaVersion) {
		JPanel p = new JPanel();
		p.setLayout(new BorderLayout());
		Border bd1 = BorderFactory.createBevelBorder(BevelBorder.RAISED);
		Border bd2 = BorderFactory.createEtchedBorder();
		Border bd3 = BorderFactory.createCompoundBorder(bd1, bd2);
		p.setBorder(bd3);
		p.add(new JLabel(" ", JLabel.CENTER), BorderLayout.NORTH);
		p.add(new JLabel(icon, JLabel.CENTER), BorderLayout.CENTER);
		p.add(new JLabel(fakturaVersion, JLabel.CENTER), BorderLayout.SOUTH);
		// Shown only until the thread's first pass replaces it with "  Loading +".
		progress = new JLabel("Lade Einstellungen", JLabel.LEFT);
		// BorderLayout lays out only the last component added to a region, so this label takes
		// NORTH in place of the blank label added above.
		p.add(progress, BorderLayout.NORTH);
		setContentPane(p);
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		// For a 1920×1080 screen this places the window at (630, 310) with a size of 660×460.
		setLocation(dim.width / 3 - 10, dim.height / 3 - 50);
		setSize(dim.width / 3 + 20, dim.height / 3 + 100);
		setVisible(true);
		toFront();

		// Die Fortschrittsanzeige wird alle 0,4 Sekunden verlaengert
		fortschritt = new Thread(new Fortschritt());
		fortschritt.start();
	}
}
