/*
 * Holds five setup flags, all false at construction; isReady reports true only when every flag has
 * been set.
 */
package com.rentelin.de.faktura;

public class WizzardState {
public boolean hasKunde = false;
public boolean hasLieferant = false;
public boolean hasBearbeitungsjahr = false;
public boolean hasGeierlein = false;
public boolean hasFirmenstamm =false;
	public WizzardState() {
		super();
		this.hasKunde = false;
		this.hasLieferant = false;
		this.hasBearbeitungsjahr = false;
		this.hasGeierlein = false;
		this.hasFirmenstamm = false;
	}
	/**
	 * For example, four flags true with hasGeierlein false still gives false.
	 */
	boolean isReady() {
		if (this.hasKunde && 
		this.hasLieferant && 
		this.hasBearbeitungsjahr && 
		this.hasGeierlein &&
		this.hasFirmenstamm)
		return true;
		else
			return false;
	}
	
}
