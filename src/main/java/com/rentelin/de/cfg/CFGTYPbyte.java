/*
 * Holds one dtBYTE configuration value, which set fills through the inherited getATbyte; set
 * always returns true.
 */
package com.rentelin.de.cfg;

import java.util.Properties;

public class CFGTYPbyte extends CFGTYP
{
private byte value;

public CFGTYPbyte(Properties at)
	{ super(CFGTYP.dtBYTE,at); }

public void setValue(byte value) { this.value = value; }

boolean set(String string)
	{
	value = super.getATbyte(string);
	return true;
	}
}
