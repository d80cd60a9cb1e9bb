/*
 * Holds the path of a PDF chosen by the user; select opens a chooser filtered to .pdf, starting in
 * the active supplier archive folder.
 */
package com.rentelin.de.db;

import com.rentelin.de.faktura.Main;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

public class DBPdf {
	String pfad = new String("");
	String muster;

	public DBPdf(String muster) {
		super();
		this.muster = muster;
	}

	public String get() {
		return pfad;
	}

	public void set(String pfad) {
		this.pfad = pfad;
	}
	
	public String select() {
		JFileChooser chooser = new JFileChooser();
		FileFilter filter = new FileNameExtensionFilter(
				"PDF-Datei", "pdf");
		chooser.setFileFilter(filter);
		chooser.setCurrentDirectory(new File(Main.getActiveLieferantenArchivName()));
		int returnVal = chooser.showOpenDialog(Main.getMainFrame());
		if(returnVal == JFileChooser.APPROVE_OPTION) {
			// On Windows only the bare file name is kept; elsewhere the full path is kept.
			if(Main.bWindows){
				pfad = chooser.getSelectedFile().getName();				
			}
			else {
				pfad = chooser.getSelectedFile().getPath();
			}
			return pfad;
		}
		// Cancelling returns "-1" and leaves pfad unchanged.
		return "-1";
	}

}
