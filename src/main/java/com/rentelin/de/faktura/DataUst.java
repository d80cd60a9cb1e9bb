package com.rentelin.de.faktura;

public class DataUst {
	private double netto = 0.0;
	private double mwst = 0.0;
	private int id_mwst;
	private String bezeichnung;

	DataUst(int id, String s) {
		id_mwst = id;
		bezeichnung = s;
	}

	/******************************************************************************************
	 * add values to the existing sums
	 * 
	 * @param n
	 * @param m
	 */
	public void add(double n, double m) {
		netto += n;
		mwst += m;
	}

	public double getNetto() {
		return netto;
	}

	public double getMwst() {
		return mwst;
	}

	public int getMwStID() {
		return id_mwst;
	}

	public String getMwStBez() {
		return bezeichnung;
	}

	/******************************************************************************************
	 * strip netto to whole units and scale mwst accordingly, rounded to 2 decimals
	 */
	public void strip() {
		// Nothing changes below 0.01, including zero and negative values. This also avoids
		// dividing by zero.
		if (netto < 0.01) {
			return;
		}
		double mwst_alt = mwst;
		double netto_alt = netto;
		// Example: netto 100.60 and mwst 19.11 give netto 100 and mwst 19.11 * 100 / 100.6 =
		// 18.996, which rounds to 19.00.
		int netto_neu = (int) netto;
		netto = netto_neu;
		mwst = netto / netto_alt;
		mwst *= mwst_alt;
		mwst *= 100.0;
		// For positive values, adding 0.5 before truncating rounds half up.
		mwst += 0.5;
		netto_neu = (int) mwst;
		mwst = netto_neu;
		mwst /= 100.0;
	}

}
