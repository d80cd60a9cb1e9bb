/*
 * Reads every PDF entry from a configuration file into lst, printing and skipping those that fail
 * to parse.
 */
package com.rentelin.de.faktura.config;

import com.rentelin.de.cfg.CFGLST;
import com.rentelin.de.cfg.CFGReader;

public class ConfigPDFLST extends CFGLST<ConfigPDF> {
	
	public ConfigPDFLST(String eintrag) {
		super(eintrag);
	}
	
	@Override
	public void lesen(String filename, boolean readIncludes) {
		
		CFGReader cfg = new CFGReader(filename, eintrag, readIncludes);
		
		for (int i = 0; i < cfg.getAnzahl(); i++) {
			// A fresh entry for each index; failures leave lst shorter than getAnzahl.
			ConfigPDF cfgPdf = new ConfigPDF(eintrag);
			
			if (cfg.get(i, cfgPdf)) {
				lst.add(cfgPdf);
			} else {
				System.err.println(cfg.getError(i));
			}
		}
	}
}
