/*
 * Holds the parsed entries for one configuration tag, which must begin with '$'. Subclasses fill
 * the list in lesen, and get returns null for any index outside the list.
 */
package com.rentelin.de.cfg;

import java.util.ArrayList;

public abstract class CFGLST<T extends CFGeintrag> 
{
public ArrayList<T> lst;
public String eintrag;

public CFGLST(String eintrag)
	{
	if ( eintrag.charAt(0) != '$' )
		throw new IllegalArgumentException("Eintrag muss mit $ beginnen!");
	this.eintrag = eintrag;
	lst = new ArrayList<T>(10);
	}

public abstract void lesen(String filename, boolean readIncludes);

public int getAnzahl() { return lst.size(); }

public T get(int i)
	{
	if ( i < 0 || i >= lst.size() )
		return null;
	return lst.get(i);
	}
}
