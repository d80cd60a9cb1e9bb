/*
 * Holds a number both as a double and as a display string. Numeric input is formatted to two
 * decimals, right-aligned in ten characters, and string input is parsed by JDBFeld.getFloat.
 * set(String) keeps the given text as the display value without reformatting.
 */
package com.rentelin.de.db;

public class DBFloat {
	private double dbValue;
    private String displayValue;
    private boolean error = false;

    
    public DBFloat(double d)
    {
        dbValue = d;
        displayValue = new String();
        convert2display();
    }

    public DBFloat(String s)
    {
        dbValue = 0;
        
        if ( s == null )
        	displayValue = "";
        else
        	displayValue = new String(s);
        
        // Parsing and then reformatting normalizes the display, so " 3,5" or "3.5" ends up in the
        // padded two-decimal form.
        convert2db();
        convert2display();
    }

    private void convert2display()
    {
    	// Uses the default locale, so 3.5 becomes six spaces followed by 3.50, with the locale's
    	// decimal separator.
    	displayValue = String.format("%10.2f", dbValue);
    }
    
    private void convert2db()
    {
        dbValue = JDBFeld.getFloat(displayValue);
    }

    public boolean set(String s)
    {
        displayValue = s;
        convert2db();
        return error;
    }

    public boolean set(double d)
    {
        dbValue = d;
        convert2display();
        return error;
    }

    public String get()
    {
        return displayValue;
    }

    public double getDB()
    {
        return dbValue;
    }
}
