/*
 * Opens a separate frame that lists all projects in a JProjekt panel. The panel receives a
 * ProjektListeClosed callback that holds the start and stop menu items and this frame. The frame
 * is then positioned from Main's client constants, filled and brought to the front.
 */
package com.rentelin.de.faktura;

import com.rentelin.de.faktura.stamm.JProjekt;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

/**
 * Liste aller Projekte
 */
class ProjektListeAction implements ActionListener {
    private final MenuItem startItem;
    private final MenuItem stopItem;

    ProjektListeAction(MenuItem item, MenuItem item1) {
	startItem = item;
	stopItem = item1;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
	JFrame win = new JFrame("Projektliste");
	// The frame is created before the callback because the callback needs it in order to close it
	// later.
	IfWindowClosed ifWindowClosed = new ProjektListeClosed(this, startItem, stopItem,win);
	JProjekt frame = new JProjekt("Projekte", true, ifWindowClosed);
	// Position und Grösse des Fensters setzen
	win.setBounds(Main.posCLIENT_X, Main.posCLIENT_Y2, Main.posCLIENT_W - 170, Main.posCLIENT_H);

	Container c = win.getContentPane();
	c.setLayout(new BorderLayout(2, 2));
	win.add(frame);
	frame.setVisible(true);
	win.setVisible(true);
	win.toFront();
    }
}
