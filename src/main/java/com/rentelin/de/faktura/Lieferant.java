/*
 * Holds one supplier address as plain fields and formats it as a four-line text block. A supplier
 * counts as empty when its name is empty.
 */
package com.rentelin.de.faktura;

import com.rentelin.de.faktura.stamm.JKunde;

/**
 * Lieferant
 */
public class Lieferant {
    int art = JKunde.AdressArt.Lieferant.ordinal();
    String name = "";
    String plz = "";
    String strasse = "";
    String ort = "";
    String lk = "";
    String steuernummer = "";

    /**
     * Adresse aufbauen
     */
    @Override
    public String toString() {
        String ret = name + "\n";
        ret += " " + strasse + "\n";
        // For example, lk "D", plz "12345" and ort "Berlin" give " D-12345 Berlin".
        ret += " " + lk + "-" + plz + " " + ort + "\n";
        ret += " " + steuernummer;
        return ret;
    }

    public boolean isEmpty() {
        return name.isEmpty();
    }
}
