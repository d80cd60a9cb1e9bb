/*
 * Holds the PDF reader name and its options as two string values, with no named keys and no
 * defaults.
 */
package com.rentelin.de.faktura.config;

import com.rentelin.de.cfg.CFGTYPstring;
import com.rentelin.de.cfg.CFGeintrag;

public class ConfigPDF extends CFGeintrag {
	
	public CFGTYPstring pdfreader;	// Der Name des PDF-Readers
	public CFGTYPstring pdfoptions;	// Die Optionen des PDF-Readers
	
	public ConfigPDF(String cfgEintrag) {
		super(cfgEintrag);
		
		// The reader is registered before the options, so it is the first value.
		add(pdfreader = new CFGTYPstring(null));
		add(pdfoptions = new CFGTYPstring(null));
	}
}
