package com.rentelin.de.faktura.export;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * Writes the columns collected by CsvSelect to a CSV file: one CsvItem per column, its title in the
 * header line, its elements as the values of the rows. Fields are separated by ';'.
 */
public class CsvExport {

	private final static Logger log = Logger.getLogger(CsvExport.class.getName());

	String filename;

	public CsvExport(String filename) {
		this.filename = filename;
	}

	public void write(ArrayList<CsvItem> itemList) {
		// an empty name means the file dialog was cancelled
		if (filename.isEmpty()) {
			return;
		}
		int zeilen = 0;
		for (CsvItem it : itemList) {
			zeilen = Math.max(zeilen, it.elemente.size());
		}
		try (PrintWriter pw = new PrintWriter(filename, StandardCharsets.UTF_8)) {
			for (int z = -1; z < zeilen; z++) {
				StringBuilder line = new StringBuilder();
				for (int i = 0; i < itemList.size(); i++) {
					if (i > 0) {
						line.append(';');
					}
					CsvItem it = itemList.get(i);
					line.append(quote(z < 0 ? it.getTitel() : it.getElement(z)));
				}
				pw.println(line);
			}
		} catch (IOException e) {
			log.severe("Fehler beim Schreiben der Export-Datei " + filename + ": " + e.getMessage());
		}
	}

	private static String quote(String wert) {
		if (wert == null) {
			return "";
		}
		if (wert.contains(";") || wert.contains("\"") || wert.contains("\n")) {
			return '"' + wert.replace("\"", "\"\"") + '"';
		}
		return wert;
	}
}
