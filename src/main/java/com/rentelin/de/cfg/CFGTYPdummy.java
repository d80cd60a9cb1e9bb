/*
 * Placeholder value type whose set accepts any text and stores nothing.
 */
package com.rentelin.de.cfg;

import java.util.Properties;


public class CFGTYPdummy extends CFGTYP
{
public CFGTYPdummy(Properties at)
	{
	super(CFGTYP.dtDUMMY,at);
	}
	
boolean set(String string)
	{
	return true;
	}
	
}
