package com.rentelin.de.faktura.export;

import java.util.ArrayList;

/*
 * Klasse zum Sammeln der Tabellenspaltennamen, die bei
 * einem Export berücksichtigt werden sollen.
 * 
 */
public class CsvItem {
	String titel;
	ArrayList<String> elemente;
	public CsvItem(String titel) {
		elemente = new ArrayList<String>(10);
		this.titel = titel;
	}
	public void add(String element) {
		elemente.add(element);
	}
	public String getTitel() {
		return titel;
	}
	/**
	 * An index outside the list returns an empty string instead of throwing, so a short column
	 * exports as blanks.
	 */
	public String getElement(int idx) {
		if (idx >= 0 && idx < elemente.size()) {
			return (String) elemente.get(idx);
		} else {
			return "";
		}
	}
}
