/*
 * Base for typed configuration values: each subclass turns text into its value in set. The helpers
 * here map text through an optional exchange table before converting it to a number. The
 * constructor accepts only the listed type codes. For a boolean with no table, it installs one
 * that maps common yes/no and true/false spellings to 1 and 0.
 */
package com.rentelin.de.cfg;

import java.util.Properties;

public abstract class CFGTYP 
	{
	public static final int dtBYTE = 1;
	public static final int dtWORD = 2;
	public static final int dtLONG = 3;
	public static final int dtBOOL = 4;
	public static final int dtSTRING = 5;
	public static final int dtDUMMY = 6;
	
	public static final int lstWORD = 12;

	public static final int dtUMT = 20;
	public static final int dtZWL = 21;


	private int datentyp;
	
	/**
	 * Maps input text to replacement text. Properties lookups are case-sensitive, hence the many
	 * spelling variants.
	 */
	public Properties austauchtabelle = null;

public CFGTYP(int datentyp, Properties at)
	{
	if ( ( datentyp == CFGTYP.dtBOOL ) && ( at == null ) )
		{
		Properties at_b = new Properties();
		at_b.setProperty("Y","1");
		at_b.setProperty("YES","1");
		at_b.setProperty("Yes","1");
		at_b.setProperty("J","1");
		at_b.setProperty("JA","1");
		at_b.setProperty("Ja","1");
		at_b.setProperty("yes","1");
		at_b.setProperty("ja","1");
		at_b.setProperty("N","0");
		at_b.setProperty("Nein","0");
		at_b.setProperty("No","0");
		at_b.setProperty("NO","0");
		at_b.setProperty("no","0");
		at_b.setProperty("nein","0");
		at_b.setProperty("T","1");
		at_b.setProperty("TRUE","1");
		at_b.setProperty("True","1");
		at_b.setProperty("true","1");
		at_b.setProperty("F","0");
		at_b.setProperty("FALSE","0");
		at_b.setProperty("False","0");
		at_b.setProperty("false","0");
		austauchtabelle = at_b;
		}
	else
		austauchtabelle = at;
		
		switch (datentyp) 
			{
			case dtBYTE:
			case dtWORD:
			case dtLONG:
			case dtBOOL:
			case dtSTRING:
			case dtDUMMY:
			case lstWORD:
			case dtUMT:
			case dtZWL:
				 this.datentyp = datentyp;
				break;
			default:
				throw new IllegalArgumentException("Falscher Datentyp: " + datentyp);
			}
	}

/**
 * Text containing '+' loses its first character before parsing. Empty text, or text that fails to
 * parse, gives 0 after a message.
 */
public static long getLong(String s)
	{
	long lRet =0;
	if ( s.contains("+") ) 
		{
		System.err.print("Falsche Angabe bei Wandlung zu LONG: "+s);
		s = s.substring(1);
		System.err.println(" verwende: "+s);
		} 
		
	if ( s!= null && s.length()>0 )
		{
		try 
			{
			lRet = Long.parseLong(s);
			}
		catch (NumberFormatException e)
			{
			System.err.println("Fehlerhafter String: "+s);
			}
		}
	return lRet;
	}

	public int getDatentyp()
	{
		return this.datentyp;
	}

abstract boolean set(String string);

/**
 * Text with no entry in the table, or any text when there is no table, is returned unchanged.
 */
public String getAT(String string)
	{
	String help;
	if ( austauchtabelle != null )
		{
		help = austauchtabelle.getProperty(string);
		if (help == null )
			help = string;
		
		}
	else
		{
		help = string;
		}
	return help;
	}

/**
 * The int, short and byte getters cast the long and keep only its low bits, e.g. getATbyte("300")
 * gives 44.
 */
public int getATinteger(String string)
	{
	return (int) getLong(getAT(string));
	}

public long getATlong(String string)
	{
	return getLong(getAT(string));
	}
public short getATshort(String string)
	{
	return (short) getLong(getAT(string));
	}
/**
 * True only when the mapped text parses to exactly 1.
 */
public boolean getATbool(String string)
	{
	if ( getLong(getAT(string)) == 1 )
		return true; 
	else
		return false;
	}
public byte getATbyte(String string)
	{
	return (byte)getLong(getAT(string));
	}
}
