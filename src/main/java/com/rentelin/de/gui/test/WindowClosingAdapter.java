package com.rentelin.de.gui.test;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closes the window it listens to; with exitSystem the program ends as well.
 */
public class WindowClosingAdapter extends WindowAdapter {

	private boolean exitSystem;

	public WindowClosingAdapter(boolean exitSystem) {
		this.exitSystem = exitSystem;
	}

	@Override
	public void windowClosing(WindowEvent event) {
		event.getWindow().setVisible(false);
		event.getWindow().dispose();
		if (exitSystem) {
			System.exit(0);
		}
	}
}
