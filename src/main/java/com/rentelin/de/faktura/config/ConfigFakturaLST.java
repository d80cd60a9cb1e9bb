/*
 * Reads every ConfigFaktura entry from a configuration file into lst, printing and skipping those
 * that fail to parse.
 */
package com.rentelin.de.faktura.config;

import com.rentelin.de.cfg.CFGLST;
import com.rentelin.de.cfg.CFGReader;

public class ConfigFakturaLST extends CFGLST<ConfigFaktura> {
	
	public ConfigFakturaLST(String eintrag) {
		super(eintrag);
	}
	
	@Override
	public void lesen(String filename, boolean readIncludes) {
		
		CFGReader cfg = new CFGReader(filename, eintrag, readIncludes);
		
		for (int i = 0; i < cfg.getAnzahl(); i++) {
			// A fresh entry for each index keeps entries from sharing field objects.
			ConfigFaktura cfgFaktura = new ConfigFaktura(eintrag);

			if (cfg.get(i, cfgFaktura)) {
				lst.add(cfgFaktura);
			} else {
				// Failed entries are skipped, so lst can be shorter than getAnzahl.
				System.err.println(cfg.getError(i));
			}
		}
	}
}
