package com.rentelin.de.cfg;

/**
 * Generisch deklariert, so dass DefaultValue und Wert obigen Wrappertypen entspricht
 * 
 *
 * @param <T>
 */
public class CFGZWL<T> {
  
  private String identifier;     // z. B. LIFE
  
  /**
   * Shared with the caller of CFGTYPzwl.addZWL(); setZWL() writes into this object.
   */
  private CFGTYP wert;           // speichert nur Wert (z. B. 0); als Zeiger
  
  
  /**
   * False until setDefault(); stays false when the value came from the input.
   */
  private boolean vorgabe;       // berrücksichtigt EINW bzw. Defaultwert 
  
  /**
   * 1 byte, 2 short, 3 integer, 4 boolean, 5 String, as used by CFGTYPzwl.
   */
  private int datentyp;          // Datentyp, z. B. BYTE, WORD, ... 
  
  private boolean obligatorisch;

  private T defaultValue;        // Vorgabe   

  
  public CFGZWL(String identifier, CFGTYP wert, int typ, boolean obligatorisch, T defaultValue){
    
    
    // identifier must not be null; new String(null) throws.
    this.identifier = new String(identifier);
    this.wert = wert;
    this.vorgabe = false;
    this.obligatorisch = obligatorisch;
    this.defaultValue = defaultValue;
    this.datentyp = typ;
  }

  /**
   * 
   * @return
   *           true:  wenn mit Defaultwert initialisiert wurde 
   *           false: wenn mit Wert aus EINW initialisiert wurde
   *          
   *          
   */
  public boolean isVorgabe() {
    return vorgabe;
  }
  
  /**
   * 
   * @return
   *          true: obligatorischer Eintrag
   *          false: nicht obligatorischer Eintrag
   */
  public boolean isObligatorisch() {
    return obligatorisch;
  }

  public String getIdentifier() {
    return identifier;
  }

  
 
  
  /**
   * 
   * @return
   *          Defaultwert
   */
  public T getDefaultValue() { 
    return defaultValue;
  }
  
  
  /**
   * 
   * @return 
   *            Wert des Eintrags
   */
  public CFGTYP getWert() {
    return wert;
  }
  
  public int getDatentyp(){
    return datentyp;
  }
  
  /**
   * gesetzt, wenn Defaultwert übernommen wird
   */
  public void setDefault(){
    vorgabe = true;
  }


  
  
}
