package com.rentelin.de.faktura.gui;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;

/***
 * Button mit linksbuendigen Icons und Text
 */
public class JLeftButton extends JButton {

	private static final long serialVersionUID = 774271132479838686L;
	
public JLeftButton(Icon icon) {
		super(icon);
		init();
	}

public JLeftButton(String string) {
		super(string);
		init();
	}

public JLeftButton(String text, ImageIcon image) {
		super(text, image);
		init();
	}

/**
 * Without text or icon, only the alignment is set.
 */
public JLeftButton() {
		init();
	}
	
	/***
	 * Gemeinsame Ausrichtung fuer alle Konstruktoren, da super(...) zuerst stehen muss.
	 */
	private void init(){
		// Puts the icon at the left edge and the text to the right of the icon.
		super.setHorizontalAlignment(LEFT);
		super.setHorizontalTextPosition(JButton.RIGHT);
	}
	

}
