package com.rentelin.de.cfg;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * 
 * Datentyp - Liste von WORD
 * 
 * Darstellung im CFG File:
 * 
 * :1:2:3:1-5:10:padidx
 * 
 * 
 *
 */
public class CFGTYPwordlst extends CFGTYP {

  /**
   * Filled by set() and add(); the order is the order in the CFG text. set() appends to it and
   * never clears it.
   */
  public ArrayList<CFGTYPword> lst;
  private String original;
  
  public CFGTYPwordlst(Properties austauch) {
    super(12, austauch);
    lst = new ArrayList<CFGTYPword>(10);
    original = new String("");
  }
 
  
  /**
   * 
   * @param wert
   *          enthält Wert, der geprüft wird
   * @return true oder false
   * 
   *         prüft, ob der Wert in der ArrayList enthalten ist (für VALTAB)
   */
  public boolean contains(short wert) {
    // Compares by value. An empty list is false; otherwise this is a linear scan, and the first
    // match wins.
    if (lst.size() == 0)
      return false;
    
    Iterator<CFGTYPword> iter = lst.iterator();
    CFGTYPword dt;

    while (iter.hasNext()) {
      dt = iter.next();
      if (dt.getValue() == wert)
        return true;
	    
    }
    return false;
  }

  /**
   * 
   * @param newValue
   *        Element vom Typ CFGTYPword, welches in ArrayList gespeichert
   *        wird.
   *        
   * 
   */
  public void add(CFGTYPword newValue) {
    lst.add(newValue);
  }
  
  /**
   * @param string
   * @return false, wenn falsches Format beim Einlesen

   * 
   * Darstellung in CFG File: 1:2:3:0:23  (CFG TRANS)
   * bzw.                     1:1-2:4:5    (CFG)
   * 
   * 
   */
  boolean set(String string) {
    // The text has to begin with ':', otherwise nothing is parsed and false is returned.
    if(string.charAt(0) != ':'){
      return false;
    }
    // original holds the text without the leading ':' and without one trailing ':', e.g. ":1:2-4:"
    // gives "1:2-4".
    original = string.substring(1);
    if(original.length() > 0){
      if(original.charAt(original.length()-1) == ':'){
        original = original.substring(0, original.length() - 1);
      }
    }
    // Tokenizes the full string, not original. StringTokenizer skips empty tokens, so the leading
    // ':' and "::" produce no element.
    StringTokenizer token = new StringTokenizer(string,":");
    while(token.hasMoreTokens()){
      String h = token.nextToken();
      if(h.contains(",")){   // immer 3-5,16 bzw 3,4,5-10,16 o.ae.
    	StringTokenizer t = new StringTokenizer(h,",");   
        while(t.hasMoreTokens()){
          String value = t.nextToken();
          if(value.contains("-")){  // Bereich 3-5.
            StringTokenizer t2 = new StringTokenizer(value,"-");
            // A range needs exactly two bounds. "3-", "-3" and "3-4-5" return false; elements
            // added before this point stay in lst.
            if(t2.countTokens() == 2){
              int von = (int) getLong(t2.nextToken());
              int bis = (int) getLong(t2.nextToken());
              // A descending range such as "5-3" is rejected, but elements added before this point
              // stay in lst.
              if(von > bis)
                return false;
              // Bounds are inclusive: "3-5" adds 3, 4 and 5.
              for(int i = von; i <= bis; i++){
                // Elements from ranges and comma lists are built with a null table; only a plain
                // single value gets austauchtabelle.
                CFGTYPword e = new CFGTYPword(null);
                e.set(i+"");      // übergebe CFGTYPword 3-5 bzw. 15
                add(e);  
              }
            }
            else
              return false;
          }
          else{  // einzelner Wert, übergebe CFGTYPword 15
            CFGTYPword e = new CFGTYPword(null);
            e.set(value);
            add(e);
          }
        }
      }
      else{
        if(h.contains("-")){   // Bereich
          StringTokenizer t2 = new StringTokenizer(h,"-");
          if(t2.countTokens() == 2){
            int von = (int) getLong(t2.nextToken());
            int bis = (int) getLong(t2.nextToken());
            if(von > bis)
              return false;
            for(int i = von; i <= bis; i++){
              CFGTYPword e = new CFGTYPword(null);
              e.set(i+"");      // übergebe CFGTYPword 3-5 bzw. 15
              add(e);  
            }
          }
          else
            return false;
        }
        else{      // übergebe CFGTYPword 15                        
          CFGTYPword e = new CFGTYPword(austauchtabelle);
          e.set(h);
          add(e);         
        }
      } 
    }
    // Also true when no element was added.
    return true;
  }
  public String getOriginal(){
    return original;
  }
}
