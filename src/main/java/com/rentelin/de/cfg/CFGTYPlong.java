/*
 * Holds one dtLONG configuration value as an int, which set fills through the inherited
 * getATinteger; set always returns true.
 */
package com.rentelin.de.cfg;

import java.util.Properties;

public class CFGTYPlong extends CFGTYP
{
private int value;

public CFGTYPlong(Properties at)
	{ super(CFGTYP.dtLONG,at); }

public void setValue(int value) { this.value = value; }

boolean set(String string)
	{
	value = super.getATinteger(string);
	return true;
	}
}
