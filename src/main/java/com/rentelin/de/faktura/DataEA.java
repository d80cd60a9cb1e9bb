/*
 * Running totals of gross, net and tax amounts; each add call raises all three sums.
 */
package com.rentelin.de.faktura;

public class DataEA {
	double brutto = 0.0;
	double netto = 0.0;
	double mwst = 0.0;
	
	public void add(double b, double n, double m) {
		brutto += b;
		netto += n;
		mwst += m;
	}
	public double getBrutto() {
		return brutto;
	}
	public double getNetto() {
		return netto;
	}
	public double getMwst() {
		return mwst;
	}

	
	
}
