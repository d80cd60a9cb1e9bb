/*
 * Exports every row of the Kunden table from a local MySQL database named faktura as a single
 * multi-row "insert ignore" statement in kunden.sql in the working directory. updateMySQL runs the
 * select, builds the statement text row by row, quoting string columns through escape and literal,
 * and passes the result to write_output. A missing driver or an SQL error prints a stack trace and
 * writes no file. An empty table writes a file with only a line break.
 */
package db;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class UpdateSQL {

    static Connection conn;
    
    public static void main(String[] args) {
        updateMySQL();
    }

    private static void updateMySQL() {
		String output = new String("insert ignore into Kunden (ID_Kunde, Art, Name, Strasse, PLZ, Ort, anzKopien, EMail) values");
    	try {
            // Loading the driver class by name registers it with DriverManager; if the driver jar
            // is absent, this throws ClassNotFoundException, which is caught below.
            Class.forName("com.mysql.jdbc.Driver");
            conn = DriverManager.getConnection("jdbc:mysql://localhost/faktura","root", "<password>");
			String sQuery = new String ("Select ID_Kunde, Art, Name, Strasse, PLZ, Ort, anzKopien, EMail FROM Kunden");
            Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
            ResultSet r = st.executeQuery(sQuery);

            // A comma goes before every row except the first; with no rows the output is left
            // empty.
            boolean first = true;
            while (r.next()) {
            	if (first) {
            		first = false;
            		output += " (";
            	} else {
            		output += ",(";
            	}
            	// Integer columns are written unquoted; getInt returns 0 for SQL NULL, so a null
            	// ID_Kunde, Art or anzKopien becomes 0 rather than NULL.
            	output += r.getInt("ID_Kunde") + ",";
            	output += r.getInt("Art") + ",";
            	// Name is always quoted through escape alone, so a null Name becomes the text
            	// 'null' instead of SQL NULL.
            	output += "'" + escape(r.getString("Name")) + "',";
            	output += literal(r.getString("Strasse")) + ",";
            	output += literal(r.getString("PLZ")) + ",";
            	output += literal(r.getString("Ort")) + ",";
            	output += r.getInt("anzKopien") + ",";
            	output += literal(r.getString("EMail"));
            	output += ")";
            }
            // For example, two rows give "...values (1,...),(2,...);", while zero rows give "".
            output = first ? "" : output + ";";
            r.close();
            st.close();
            write_output(output);
    	
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // Escapes a value for use inside a single-quoted SQL string literal
    private static String escape(String value) {
        // String.valueOf turns null into "null"; then O'Brien becomes O''Brien and a\b becomes
        // a\\b.
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
    }

    // Quotes a value as an SQL string literal, or gives SQL NULL for a null column
    private static String literal(String value) {
        // For example, null gives unquoted NULL, and Berlin gives 'Berlin'.
        return value == null ? "NULL" : "'" + escape(value) + "'";
    }

    private static void write_output(String output) {
        String file = new String ("kunden.sql");
        try {
            // FileWriter replaces any existing kunden.sql; an IOException only prints a message to
            // standard error.
            FileWriter f1 = new FileWriter(file);
            BufferedWriter f2 = new BufferedWriter(f1);
            f2.write(output);
            f2.newLine();
            f2.close();
            f1.close();
        } catch(IOException e) {
            System.err.println("Fehler beim Erstellen der Datei " + file);
        }
    }
}
