package com.rentelin.de.faktura.stamm;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.sql.Connection;

import javax.swing.AbstractButton;

import org.junit.Test;

import com.rentelin.de.faktura.Main;
import com.rentelin.de.faktura.TestDB;

public class JProjektTest {

	private static AbstractButton button(Container c, String text) {
		for (Component k : c.getComponents()) {
			if (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText()))
				return (AbstractButton) k;
			if (k instanceof Container) {
				AbstractButton b = button((Container) k, text);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	/** "Einzelprojekt": "Übernehmen" in the project choice hands the chosen project on, "Abbruch" hands on -1. */
	@Test
	public void auswahlGibtProjektWeiter() throws Exception {
		TestDB.fresh();
		Main.aufloesung = Main.Aufloesung.FullHD;
		try (Connection c = TestDB.connect()) {
			c.createStatement().execute("insert into Projekt values (1, 'Website Müller', 1, NULL, 0, 0, 0)");
		}
		int[] gewaehlt = { 0 };
		JProjekt win = new JProjekt("Projekt", true, id -> gewaehlt[0] = id);
		button(win, "Übernehmen").doClick();
		assertEquals(1, gewaehlt[0]);
		button(win, "Abbruch").doClick();
		assertEquals(-1, gewaehlt[0]);
	}
}
