/*
 * String value type. set turns every '#' back into ':' when the text contains "C#", then maps the
 * text through the exchange table. setValue stores text directly, first removing one pair of
 * enclosing quotes.
 */
package com.rentelin.de.cfg;

import java.util.Properties;


public class CFGTYPstring extends CFGTYP
{
private String value;

public CFGTYPstring(Properties at)
	{ super(CFGTYP.dtSTRING,at); }

public String getValue() { return value; }
public void setValue(String value) 
   {
 
   int l = value.length();
   if ( l > 1 )
      {
      if ( value.charAt(0) == '"' && value.charAt(l-1) == '"' )
        {
        // Example: "\"ab\"" becomes "ab".
        value = value.substring(1);
        value = value.substring(0,l-2);
        }
      }
   this.value = value; 
   }

boolean set(String string)
	{
	if ( string.contains("C#") )
		string = string.replace('#',':');
	value = super.getAT(string);
	return true;
	}
	
}
