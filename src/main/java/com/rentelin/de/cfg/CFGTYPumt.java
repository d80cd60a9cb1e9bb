/*
 * Lookup table read from one value: the second token must equal this table's identifier, or set
 * returns false. With fewer than two tokens the identifier is not checked. Tokens are split on
 * '-', '>' and spaces, so "a->1" gives a and 1. After a "[" token, the tokens alternate between
 * key and value. A repeated key overwrites the earlier value after a warning.
 */
package com.rentelin.de.cfg;

import java.util.Properties;
import java.util.StringTokenizer;

public class CFGTYPumt extends CFGTYP
{
Properties value = null;

String idt;

int tabtyp;


public CFGTYPumt(String ident, Properties at)
	{ 
	super(CFGTYP.dtUMT,at); 
	value = new Properties();
	this.idt = ident;
	}

public void add(String key, String val)
	{
	if ( value.getProperty(key) == null )
		value.setProperty(key, val);
	else
		{
		System.err.println("Umsetzungstabelle: Key "+key+" schon vorhanden! Ueberschreibe.");
		value.setProperty(key,val);
		}
	}

boolean set(String string)
	{ 

	String key="";
	StringTokenizer token = new StringTokenizer(string ,"-> ");
	boolean start = false;
	int idx = 0;
	while ( idx < 2 && token.hasMoreTokens() )
		{
		String h = token.nextToken();
		++idx;
		if ( idx == 2 && (!h.equals(idt) ) )
			return false;
		}
	idx = 0;
	while ( token.hasMoreTokens() )
		{
		String help = token.nextToken();
		if ( !start )
			{
			if (help.equals("[") )
				start = true;
			}
		else
			{
			if ( idx++ % 2 == 0 )
				key = help;
			else
				add(key,help);
			}
		}
	return true;
	}

public String getIdt() { return idt; }

public Properties getValue() 
	{ 
	return value;
	}

}
