package com.rentelin.de.cfg;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * 
 * Datentyp ZWL. Es wird ein Properties-Element 
 * ..... Properties ist Object und keine Byte-Ansammlung
 * 
 * Format im EW für diesen Konfigurationseintrag ist:
 * 
 * key1=value1:key2=value2:
 * 
 * Eintraege können mit , oder : getrennt werden
 *
 */
public class CFGTYPzwl extends CFGTYP {
  
  /**
   * Maps identifier to raw text as read by set(); add() replaces existing keys.
   */
  Properties value = null;                // enthält die ZWL Eintraege
  /**
   * Stays null until addZWL() registers a supported type; setZWL() fails while it is null.
   */
  private ArrayList<CFGZWL<?>> zwllst = null;  // Liste mit Elementen von CFGZWL
  /**
   * Messages are appended across calls and never reset.
   */
  private String fehler;                  // enthält Fehler für EVT


  public CFGTYPzwl(Properties austauch) {
    super(21,austauch);
    value = new Properties();
    fehler = new String();
    
  }      

  /**
   * Eintrag hinzufügen. Ein vorhandener Schlüssel wird überschrieben.
   * 
   * @param key 
   *          Schlüssel  
   * @param val 
   *          Wert
   * 
   */
  public void add(String key, String val){
    // Both branches store the value; a duplicate key only adds the stderr message.
    if(value.getProperty(key) == null){   // prüf, ob key in Liste
      value.setProperty(key, val);        // wenn nicht, einfügen
    }
    else{
      System.err.println("ZWL: Key " + key + " schon vorhanden! Ueberschreibe.");
      value.setProperty(key, val);  // update key
    }  
  }

  /**
   * @param string
   *          wird per Tokenizer nach : und = aufgeteilt und in Properties
   *          gespeichert 
   *          
   * Anm.: es ist sinnvoll, hier Rückgabwerte abzufragen, ob e. key doppelt
   */
  @Override
  boolean set(String string) {
    int idx = 0;
    String key = "";
    // '=' and ':' are the same delimiter, so keys and values alternate by position: "A=1:B=2"
    // gives A→1 and B→2. With an odd token count the last key is dropped.
    StringTokenizer token = new StringTokenizer(string,"=:");  // Trennzeichen : und =
    int test; 
    while(token.hasMoreTokens()) {
      String help = token.nextToken();
      // Cuts one trailing comma, e.g. "1," becomes "1". Tokens are never empty, so charAt is safe
      // here.
      if(help.charAt(help.length()-1) == ','){
        help = help.substring(0, help.length() - 1);  // letztes Zeichen abschneiden
      }
      if(idx++%2==0)
    	key = help;
      else {
    	// ':' would split the value, so in values containing "C#" every '#' becomes ':', e.g.
    	// "C#1#2" gives "C:1:2".
    	test = help.indexOf("C#");		  // '#' in Werten mit C# durch ':' ersetzen
  		if (test != -1)
    	  add(key,help.replace('#', ':')); 
  		else
  		  add(key, help);	
      }
    }
    // Always true; a duplicate key is only reported on stderr.
    return true;
  }
  
  /**
   * Wert von Eintrag zurück geben
   * @return
   *            Properties mit den ZWL Eintraegen
   */
  public Properties getValue(){
    return this.value;
  }
  /**
   * 
   * @return  
   *          true:
   *          False:  kein Eintrag in EINW oder Obligator. Eintrag fehlt
   *                  oder nicht definierter Eintrag in EINW
   *          
   * 
   * Prüft, ob z. B. Obligatorische Einträge belegt sind und wandelt jeden
   * Eintrag in eigenen Datentyp um
   * 
   */
  public boolean setZWL(){
    // A copy of the configured keys; each key handled by a definition is removed, and leftovers
    // are reported below.
    ArrayList<String> konfigurierteEintraegeZWL = new ArrayList<String>(10);
	Enumeration<?> e = value.propertyNames();
	while(e.hasMoreElements())
	  konfigurierteEintraegeZWL.add((String) e.nextElement());
    CFGZWL<?> zwleintrag;
    if(zwllst == null){ 
      fehler += "Keine Elemente in ZWL definiert.";
      return false;
    }

    // Stops at the first error; entries processed before it keep their assigned values.
    for(int i = 0; i < zwllst.size(); i++){  // iteriere alle in zwllst enthaltenen Elemente 
      zwleintrag = zwllst.get(i);
      String hlp = value.getProperty(zwleintrag.getIdentifier());
      if(hlp == null){  // keine Konfig für den Identifier im EINW gefunden       
        if(zwleintrag.isObligatorisch()){
          fehler += "Obligatorischer Eintrag " + zwleintrag.getIdentifier() + " wurde nicht konfiguriert.";
          return false;
        }
        else{  // übergibt hier dem Typ den Vorgabewert
          // The codes 1 to 5 must match addZWL(). The unchecked casts hold only because addZWL()
          // pairs each code with that CFGTYP subclass.
          switch(zwleintrag.getDatentyp()){
          case 1:   // byte
            CFGZWL<Byte> z = (CFGZWL<Byte>) zwllst.get(i);
            CFGTYPbyte t = (CFGTYPbyte) z.getWert();
            // The default comes from the value converted in addZWL(); setDefault() marks the entry
            // as taken from the default.
            t.setValue(z.getDefaultValue().byteValue());
            z.setDefault();
            break;
          case 2:   // short
            CFGZWL<Short> z1 = (CFGZWL<Short>) zwllst.get(i);
            CFGTYPword t1 = (CFGTYPword) z1.getWert();
            t1.setValue(z1.getDefaultValue().shortValue());
            z1.setDefault();
            break;
          case 3:   // integer
            CFGZWL<Integer> z2 = (CFGZWL<Integer>) zwllst.get(i);
            CFGTYPlong t2 = (CFGTYPlong) z2.getWert();
            t2.setValue(z2.getDefaultValue().intValue());
            z2.setDefault();
            break;
          case 4:   // boolean
            CFGZWL<Boolean> z3 = (CFGZWL<Boolean>) zwllst.get(i);
            CFGTYPbool t3 = (CFGTYPbool) z3.getWert();
            t3.setValue(z3.getDefaultValue());
            z3.setDefault();
            break; 
          case 5:   // String
            CFGZWL<String> z4 = (CFGZWL<String>) zwllst.get(i);
            CFGTYPstring t4 = (CFGTYPstring) z4.getWert();
            t4.setValue((String) z4.getDefaultValue());
            z4.setDefault();
            break;
          default:
            fehler += "falscher Datentyp angegeben (Default)";
            return false;
          }
        }
      }
      else{                     // findet sich im EINW 
        switch(zwleintrag.getDatentyp()){
        case 1:   // byte
          CFGZWL<Byte> z = (CFGZWL<Byte>) zwllst.get(i);
          CFGTYPbyte t = (CFGTYPbyte) z.getWert();
          t.setValue(t.getATbyte(hlp));
          break;
        case 2:   // short
          CFGZWL<Short> z1 = (CFGZWL<Short>) zwllst.get(i);
          CFGTYPword t1 = (CFGTYPword) z1.getWert();
          t1.setValue(t1.getATshort(hlp));
          break;
        case 3:   // integer
          CFGZWL<Integer> z2 = (CFGZWL<Integer>) zwllst.get(i);
          CFGTYPlong t2 = (CFGTYPlong) z2.getWert();
          t2.setValue(t2.getATinteger(hlp));
          break;
        case 4:   // boolean
          CFGZWL<Boolean> z3 = (CFGZWL<Boolean>) zwllst.get(i);
          CFGTYPbool t3 = (CFGTYPbool) z3.getWert();
          t3.setValue(t3.getATbool(hlp));
          break;
        case 5:  // String 
          CFGZWL<String> z4 = (CFGZWL<String>) zwllst.get(i);
          CFGTYPstring t4 = (CFGTYPstring) z4.getWert();
          t4.setValue(hlp);
          break;
        default:
          fehler += "falscher Datentyp angegeben";
          return false;
        } 
      }
      // Removes by equals(), so matching is case-sensitive. Keys are unique in Properties, so one
      // removal is enough.
      konfigurierteEintraegeZWL.remove(zwleintrag.getIdentifier());   // nicht möglich mit Enumeration
    }
    // A key present in the input but defined by no addZWL() call makes the whole call fail.
    if(konfigurierteEintraegeZWL.size() > 0){   // Eintrag im EINW obwohl nicht in Doku definiert
      if(konfigurierteEintraegeZWL.size() == 1)
    	fehler += "\nfolgender Eintrag konnte nicht zugeordnet werden:\n"; 
      else
        fehler += "\nfolgende Eintraege konnten nicht zugeordnet werden:\n";
      for(int i = 0; i < konfigurierteEintraegeZWL.size(); i++){
    	fehler += konfigurierteEintraegeZWL.get(i) + "\n";  
      }
      return false;
    }
    return true;
  }
  
  /**
   * 
   * @param typ Datentyp (BYTE, WORD, LONG)
   * @param austausch Austauschtabelle
   * @param idt Identifier (String)
   * @param obligatorisch 
   *					obligatorischer Eintrag (true/false)
   * @param defaultValue
   *					Defaultwert
   * @return Instanz des Elements
   * 
   * Methode, die Zwischen- und Endzeiger deklariert. Die Pointer
   * zeigen auf bestimmte Elemente. Dadurch können bestimmte Attribute
   * für bestimmte Datentypen gesetzt werden (z. B. Value).
   * Array mit konfigurierten ZWL Elementen wird um dieses erweitert.
   */
  public CFGTYP addZWL(int typ, Properties austausch, String idt, boolean obligatorisch, String defaultValue){
    CFGTYP neuerTyp = null;
    CFGZWL<?> wert = null;
    // An unknown typ returns null and registers nothing.
    switch(typ){
    case 1:   // byte
      neuerTyp = new CFGTYPbyte(austausch);
      wert = new CFGZWL<Byte>(idt, neuerTyp, typ, obligatorisch, getATbyte(defaultValue));
      break;
      
    case 2:   // short
      neuerTyp = new CFGTYPword(austausch);
      wert = new CFGZWL<Short>(idt, neuerTyp, typ, obligatorisch, getATshort(defaultValue));
      break;
     
    case 3:   // integer
      neuerTyp = new CFGTYPlong(austausch);
      wert = new CFGZWL<Integer>(idt, neuerTyp, typ, obligatorisch, getATinteger(defaultValue));
      break;
    case 4:   // boolean
      neuerTyp = new CFGTYPbool(austausch);
      wert = new CFGZWL<Boolean>(idt, neuerTyp, typ, obligatorisch, getATbool(defaultValue));
      break;
    case 5:   // String
      neuerTyp = new CFGTYPstring(austausch);
      wert = new CFGZWL<String>(idt, neuerTyp, typ, obligatorisch, defaultValue);
      break;
    default:
      break;
    }
    if(wert != null && neuerTyp != null){
      if(zwllst == null)
        zwllst = new ArrayList<CFGZWL<?>>(10);
      zwllst.add(wert);
    }
    // The same object is kept in the CFGZWL, so values written later by setZWL() are visible
    // through this return value.
    return neuerTyp;  
  }
  
  
  public String getFehler(){
    return fehler;
  }

}
