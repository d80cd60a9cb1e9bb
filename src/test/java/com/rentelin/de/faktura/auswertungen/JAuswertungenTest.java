/*
 * Checks that the two lower buttons of the Auswertungen panel switch the main window, by reading
 * Main's activePanel after each click.
 */
package com.rentelin.de.faktura.auswertungen;

import static org.junit.Assert.assertEquals;

import javax.swing.JButton;

import org.junit.Test;

import com.rentelin.de.faktura.Main;

public class JAuswertungenTest {

	/** The lower buttons lead to the Einnahmen/Ausgaben and Anlagen windows. */
	@Test
	public void linksOpenAusgabenAndAnlagen() throws Exception {
		Auswertung.setUp();
		JAuswertungen a = new JAuswertungen("Auswertungen");
		java.lang.reflect.Field aktiv = Main.class.getDeclaredField("activePanel");
		// activePanel is private and static, so it is made accessible and read with get(null)
		// without any instance.
		aktiv.setAccessible(true);
		button(a, "E/A-Listen sind hier").doClick();
		assertEquals(Main.WindowList.Ausgaben, aktiv.get(null));
		button(a, "Afa-Listen sind hier").doClick();
		assertEquals(Main.WindowList.Anbu, aktiv.get(null));
	}

	private static JButton button(JAuswertungen a, String text) {
		// get() throws NoSuchElementException when no button has exactly this text, so a renamed
		// button fails the test here.
		return Auswertung.find(a, JButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
	}
}
