/*
 * Holds one dtBOOL configuration value, which set fills from a string through the inherited
 * getATbool; set always returns true.
 */
package com.rentelin.de.cfg;

import java.util.Properties;

public class CFGTYPbool extends CFGTYP
{
private boolean value;

public CFGTYPbool(Properties at)
	{ super(CFGTYP.dtBOOL,at); }

public boolean getValue() { return value; }
public void setValue(boolean value) { this.value = value; }

boolean set(String string)
	{
	value = super.getATbool(string);
	return true;
	}
}
