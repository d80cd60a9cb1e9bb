/*
 * A button bound to a database view mode: setEditMode enables or disables it as the view switches
 * modes, and its tooltip is moved according to where the button sits.
 */
package com.rentelin.de.db;

import com.rentelin.de.faktura.Main;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;

public class JDBButton extends JButton {

	private static final long serialVersionUID = -285926043194737637L;
	DbMode editMode;
	ButtonKind buttonKind;
	/**
	 * Kept apart from the text, so getName returns the name given at construction.
	 */
	private String name;
	public enum ButtonKind {
		None,
		Side,
		Bottom
	}
	
	@Override
	public String getName() {
		return name;
	}

	public JDBButton(String name, DbMode editMode, ImageIcon image, ButtonKind buttonKind) {
		super(image);
		this.name = name;
		this.setText(name);
		init(editMode, buttonKind);
	}
	
	public JDBButton(String name, DbMode editMode, ButtonKind buttonKind) {
		super(name);
		this.name = name;
		init(editMode, buttonKind);
	}

	/**
	 * Side buttons show tooltips 30 pixels below the pointer and bottom buttons 40 above, e.g. a
	 * pointer at y=10 on a bottom button gives y=-30.
	 */
	@Override
	public Point getToolTipLocation(MouseEvent e) {
		int x = e.getX();
		int y = e.getY();
		switch (buttonKind) {
		case Side:
			y = y + 30;
			break;
		case Bottom:
			y = y - 40;
			break;
		default:
			break;
		}
		return new Point(x, y);
	}

	private void init(DbMode editMode, ButtonKind buttonKind) {
		this.editMode = editMode;
		// Under the old GUI every button counts as a bottom button, so its tooltip appears above.
		if (Main.neueGUI == Main.GUI.Neu) {
			this.buttonKind = buttonKind;
		} else {
			this.buttonKind = ButtonKind.Bottom; // alte GUI		
		}
		
	}
	
	/**
	 * A NONE button is enabled only in BROWSE; any other button is enabled only when newMode
	 * equals its own mode, e.g. an EDIT button is off in BROWSE.
	 */
	public void setEditMode(DbMode newMode){
		if (editMode == DbMode.NONE) {
			setEnabled(newMode == DbMode.BROWSE);
		}
		else {
			setEnabled(editMode == newMode);
		}
	}

	public DbMode getEditMode() {
		return editMode;
	}
	
}
