/*
 * 16-bit value type: set maps the text through the exchange table, parses it as a long and keeps
 * the low 16 bits. It also keeps the raw text for getOriginal.
 */
package com.rentelin.de.cfg;

import java.util.Properties;

public class CFGTYPword extends CFGTYP
{
private short value;
private String original = "";

public CFGTYPword(Properties at)
	{ super(CFGTYP.dtWORD,at); }

public short getValue() { return value; }
public void setValue(short value) { this.value = value; }

public boolean set(String string)
	{
	value = super.getATshort(string);
	original = string;
	return true;
	}
public String getOriginal() { return original; }
}
