/*
 * Describes a logo entry: the logo value first, then the named keys PDFTK and VORLAGE, both
 * defaulting to empty strings.
 */
package com.rentelin.de.faktura.config;

import com.rentelin.de.cfg.CFGTYPstring;
import com.rentelin.de.cfg.CFGTYPzwl;
import com.rentelin.de.cfg.CFGeintrag;

public class ConfigLogo extends CFGeintrag {
	
	public CFGTYPstring logo;
	
	public CFGTYPzwl zwl;
	
	public CFGTYPstring pdftk;	
	public CFGTYPstring vorlage;	
	
	public ConfigLogo(String cfgEintrag) {
		super(cfgEintrag);
		
		// The logo is registered before zwl, so it is the entry's first value.
		add(logo = new CFGTYPstring(null));

		add(zwl = new CFGTYPzwl(null));
		
		pdftk = (CFGTYPstring) zwl.addZWL(5, null, "PDFTK", false, "");
		vorlage = (CFGTYPstring) zwl.addZWL(5, null, "VORLAGE", false, "");
	}
}
