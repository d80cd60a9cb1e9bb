package com.rentelin.de.cfg;

import java.util.ArrayList;

/**
 * 
 * 
 * beinhaltet alle Konfigurationsdaten eines Eintrags (" entspricht dem Beginn
 * und dem Ende einer Datenzeile") Einträge sind z. B. PGDLF, PGDLN, HOST, TPHW
 * 
 * Vorsicht:
 * Es wird eine ARRAYLIST verwendet, in dem alle Einträge als BASISKLASSE
 * lit das Objekt abgespeichert sind.
 * 
 * Hierbei sind z. B. BYTE, WORD, ... n dauerhaft gespeichert.
 */

public abstract class CFGeintrag {

  public String symbol;  // Symbol des Eintrags, z. B. PGDLF
  /**
   * Speicherung eines CFG Eintrags, z. B. so
   * 
   * BYTE x
   * BYTE y
   * TEXT h  ....
   * 
   * 
   * list  1. CFGTYPbyte (x)
   *       2. CFGTYPbyte (y)
   *       3. CFGTYPtext (h) (enthält auch die Länge, als CFGTYPword)       
   */
  ArrayList<CFGTYP> felder = new ArrayList<CFGTYP>(10); 
  
  /**
   * 
   * Legt einen Eintrag mit dem angegebenen Symbol an
   * 
   * @param cfgEintrag PGDLF ...
   */
  public CFGeintrag(String cfgEintrag){
    symbol = cfgEintrag;
  }

  /**
   * 
   * @param feld neuer Eintrag (Objekt der Klasse)
   */
  public void add(CFGTYP feld){
    felder.add(feld);
  }
  
  /**
   * 
   * @return Anzahl der Felder
   */
  public int getAnzahl(){
    return felder.size();
  }
  
  /**
   * 
   * @param i
   * @return Objekt.
   */
  public CFGTYP get(int i){
    // Out of range returns null instead of throwing.
    if(i < 0 || i >= felder.size())
      return null;
    return felder.get(i);
  }

  /**
   * 
   * @param anz Anzahl der Felder
   * @return true oder false J/N
   * 
   * Prüfen der Anzahl der STRUKT - Einträge. Diese kann davon abhängen, ob
   * optionale Felder in den Eintrag eingetragen wurden.
   * Auf jeden Fall muß die Restanzahl ignorierbarer Argumente gleich Null sein, sonst
   * liegt ein Fehler im Eintrag vor.
   * Das heißt, folgende Szenarien sind OK:
   *   - max. Anzahl der Einträge werden verwendet
   *   - es werden weniger Einträge verwendet, dann müssen alle fehlenden Einträge
   *     am Ende der Struktur (und ignorierbar) sein).
   *   - es werden weniger Einträge verwendet, so dass die fehlenden VOR dem max. Ende
   *     stattfinden - FEHLER !    
   */
  public boolean isValid(int anz) {
    // Only the count of ignorable fields is checked, wherever they sit. Example: 5 fields, two of
    // type 6, are valid for anz 5, 4 or 3, and not for 2 or 6.
    int max = felder.size();
    if (max == anz)
      return true;
    if (anz > max)
      return false;
    for (int i = 0; i < felder.size(); i++) {
      CFGTYP t = felder.get(i);
      // Each type-6 field lowers the required count by one.
      if (t.getDatentyp() == 6){   // ignorierbares Feld
        max--;
        if(max == anz)
          return true;
      }
    }
    return false;
  }

  
}
