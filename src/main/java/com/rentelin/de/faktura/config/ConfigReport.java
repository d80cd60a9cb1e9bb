/*
 * A report entry holding a single string value, the prefix.
 */
package com.rentelin.de.faktura.config;

import com.rentelin.de.cfg.CFGTYPstring;
import com.rentelin.de.cfg.CFGeintrag;

public class ConfigReport extends CFGeintrag {
	
	public CFGTYPstring prefix;

	public ConfigReport(String cfgEintrag) {
		super(cfgEintrag);
		
		add(prefix = new CFGTYPstring(null));
	}
}
