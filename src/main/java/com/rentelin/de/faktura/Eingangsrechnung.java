/*
 * Holds one incoming invoice built from string values. The amount and tax setters parse their
 * input and recompute the whole tax percentage each time. setDatum reformats the date, and
 * toString prints a multi-line summary with the supplier appended when one is set.
 */
package com.rentelin.de.faktura;

public class Eingangsrechnung {
	private String datum = "";
	String nummer = "";
	String waehrung = "";
	double betrag = 0.0;
	double mwst = 0.0;
	int mwstProzent;
	Lieferant lief = null;

	/******************************************************************************************
	 * to string
	 */
	@Override
	public String toString() {
		String ret = nummer + "\n";
		ret += " " + datum + "\n";
		ret += " " + waehrung + ": " + betrag + "\n";
		ret += " Ust: " + mwst + " (" + mwstProzent + " %)\n";
		if (lief != null) {
			ret += "\n" + lief.toString();
		}
		return ret;
	}

	/******************************************************************************************
	 * <br>public boolean isEmpty()
	 */
	public boolean isEmpty(){
		// The date starts as an empty string, so an invoice whose date was never set counts as
		// empty.
		if(lief == null){
			return true;
		}
		if(lief.isEmpty()){
			return true;
		}
		return datum.isEmpty();
	}
	
	/******************************************************************************************
	 * <br>public void setLieferant(Lieferant lief)
	 * @param lief
	 */
	public void setLieferant(Lieferant lief){
		this.lief = lief;
	}
	
	/******************************************************************************************
	 * <br>public void setDatum(String datum)
	 * @param datum
	 */
	public void setDatum(String datum) {
		// Expects the form yyyyMMdd and inserts dashes after year and month, giving yyyy-MM-dd; a
		// string shorter than six characters throws StringIndexOutOfBoundsException.
		this.datum = datum.substring(0, 4) + "-" + datum.substring(4, 6) + "-" + datum.substring(6);
	}

	/******************************************************************************************
	 * <br>private void calcMwSt()
	 */
	private void calcMwSt() {
		double netto = betrag - mwst;
		if (Math.abs(netto - betrag) < 0.01) {
			mwstProzent = 0;
		}
		// Rounds to a whole percent: amount 119 with tax 19 gives net 100, factor 0.19, then 190 +
		// 5 = 195, and 195 / 10 = 19.5 truncates to 19; while tax is still 0 the steps give 0.
		double faktor = betrag / netto;
		faktor -= 1.0;
		faktor *= 1000.0;
		faktor += 5.0;
		mwstProzent = (int) (faktor / 10);
	}

	/******************************************************************************************
	 * <br>public void setBetrag(String betrag)
	 * @param betrag
	 */
	public void setBetrag(String betrag) {
		this.betrag = Double.parseDouble(betrag);
		calcMwSt();
	}

	/******************************************************************************************
	 * <br>public void setMwst(String mwst)
	 * @param mwst
	 */
	public void setMwst(String mwst) {
		this.mwst = Double.parseDouble(mwst);
		calcMwSt();
	}

}
