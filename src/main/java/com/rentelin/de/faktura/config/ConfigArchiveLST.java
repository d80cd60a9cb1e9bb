/*
 * Reads every archive entry from a configuration file into lst and keeps only those the reader
 * parses without error.
 */
package com.rentelin.de.faktura.config;

import com.rentelin.de.cfg.CFGLST;
import com.rentelin.de.cfg.CFGReader;

public class ConfigArchiveLST extends CFGLST<ConfigArchive> {
	
	public ConfigArchiveLST(String eintrag) {
		super(eintrag);
	}
	
	@Override
	public void lesen(String filename, boolean readIncludes) {
		
		CFGReader cfg = new CFGReader(filename, eintrag, readIncludes);
		
		for (int i = 0; i < cfg.getAnzahl(); i++) {
			// A new ConfigArchive for each index, so stored entries never share field objects.
			ConfigArchive cfgArchive = new ConfigArchive(eintrag);

			if (cfg.get(i, cfgArchive)) {
				lst.add(cfgArchive);
			} else {
				// Failed entries are printed and skipped, so lst can hold fewer entries than
				// getAnzahl reports.
				System.err.println(cfg.getError(i));
			}
		}
	}
}
