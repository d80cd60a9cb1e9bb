package com.rentelin.de.faktura;

import com.rentelin.de.db.DBDate;
import com.rentelin.de.db.JDBFenster;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Logger;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class JBelege extends JDBFenster {
	
	private static final Logger logger = Logger.getLogger(JBelege.class.getName());

    
    /**
     * An existing template with this id is replaced: its positions are deleted first, then the
     * header by name, then everything is written again. An SQL error stops before anything new is
     * saved.
     */
    private void saveMuster(int id, int id_muster, String s) {
    	if(id_muster>0){
    		String sql="delete from Muster where Name = ?";
    		String sql2="delete from MusterPositionen where ID_Beleg = "+id_muster+";";
    		try{
    			Statement st=conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
    			st.execute(sql2);
    			st.close();
    			PreparedStatement pst=conn.prepareStatement(sql);
    			pst.setString(1, s);
    			pst.execute();
    			pst.close();
    		} catch (SQLException e) {
    			logger.severe(sql);
    			logger.severe(e.toString());
    			e.printStackTrace();
    			return;
    		}
    	}
        saveMuster(true, id, s);
    }
    
    /**
     * Returns 0 when no template has this name or the query fails; with duplicate names the first
     * row wins.
     */
    private int getMusterID(String s){
    	String sql = "select ID_Muster as id from Muster where Name = ?";
    	int nummer = 0;
    	try{
    		PreparedStatement st=conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
    		st.setString(1, s);
    		ResultSet rs=null;
    		rs= st.executeQuery();
    		if(rs.next()){
    			nummer = rs.getInt("id");
    		}
    		rs.close();
    		st.close();
    	} catch (SQLException e) {
    		e.printStackTrace();
    	}
    	return nummer;
    }
    
    /**
     * Same replace-then-save steps as saveMuster, for the subscription invoice tables.
     */
    private void saveRechnung(int id, int id_muster, String s) {
    	if(id_muster>0){
    		String sql="delete from AboRechnung where Name = ?";
    		String sql2="delete from AboPositionen where ID_Beleg = "+id_muster+";";
    		try{
    			Statement st=conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
    			st.execute(sql2);
    			st.close();
    			PreparedStatement pst=conn.prepareStatement(sql);
    			pst.setString(1, s);
    			pst.execute();
    			pst.close();
    		} catch (SQLException e) {
    			logger.severe(sql);
    			logger.severe(e.toString());
    			e.printStackTrace();
    			return;
    		}
    	}
        saveMuster(false, id, s);
    }
    
    /**
     * Returns 0 when no row has this name or the query fails.
     */
    private int getRechnungID(String s){
    	String sql = "select ID_AboRechnung as id from AboRechnung where Name = ?";
    	int nummer = 0;
    	try{
    		PreparedStatement st=conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
    		st.setString(1, s);
    		ResultSet rs=null;
    		rs= st.executeQuery();
    		if(rs.next()){
    			nummer = rs.getInt("id");
    		}
    		rs.close();
    		st.close();
    	} catch (SQLException e) {
    		e.printStackTrace();
    	}
    	return nummer;
    }
    
    /**
     * Creates a new Belege row from a template or subscription invoice, dated today with a new
     * invoice number, then copies its positions.
     */
    private void loadMuster(boolean bMuster, int musterID) {
    	String s;
    	Properties p = new Properties();
    	ArrayList<String> fields = new ArrayList<String>(10);
    	HashMap<String, Object> werte = new HashMap<String, Object>();
    	int neueID = getNewID();
    	
    	fields.add("netto");
    	fields.add("mwst");
    	fields.add("brutto");
    	fields.add("ID_MwSt");
    	fields.add("Belegtext");
    	fields.add("ID_ZK");
    	fields.add("ID_Artikel");
    	fields.add("ID_Kunde");
    	fields.add("ID_Ansprechpartner");
    	fields.add("ID_Beleg");
    	if(bMuster)
    		fields.add("DatAngebot");
        else
        	fields.add("DatRechnung");
    	fields.add("rechnungsnummer");
    	fields.add("ID_BelegStatus");
    	
    	//  Status setzen     
        GregorianCalendar cal = new GregorianCalendar();
        DateFormat df =
                DateFormat.getDateInstance(DateFormat.MEDIUM);
        s = df.format(cal.getTime());
        if(bMuster)
        	p.setProperty("DatAngebot", df.format(cal.getTime()));
        else
        	p.setProperty("DatRechnung", df.format(cal.getTime()));
        // Takes characters 6 to 9 of the formatted date as the year, which assumes the MEDIUM
        // format yields a pattern like dd.MM.yyyy.
        p.setProperty("rechnungsnummer", getRechnungsnummer(s.substring(6, 10)));
        p.setProperty("ID_Beleg", ""+neueID );
        // Templates become status 10, subscription invoices status 30.
        if(bMuster)
        	p.setProperty("ID_BelegStatus", "10");
        else
        	p.setProperty("ID_BelegStatus", "30");
    	
    	String sql = "select * from ";
    	if (bMuster)
    		sql += "Muster where ID_Muster = ";
    	else
    		sql += "AboRechnung where ID_AboRechnung = ";
    	sql += musterID + ";";
    	try{
    		Statement st=conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
    		ResultSet rs=null;
    		rs= st.executeQuery(sql);
    		if(rs.next()){
    			// Only the columns before "ID_Beleg" are taken from the template row; ID_Beleg,
    			// the date, rechnungsnummer and ID_BelegStatus keep the values set above, so the
    			// order of fields decides which values are copied.
    			for(String column:fields){
	    			if(column.equals("ID_Beleg"))
    					break;
    				String value = rs.getString(column);
    				// Null or empty template values become "" so setProperty never gets null.
    				if(value==null || value.isEmpty() || value.length()<1)
    					value ="";
    				p.setProperty(column, value);
    				werte.put(column, rs.getObject(column));
    			}
	    	}
	    	rs.close();
	    	
	    	//nun die rechnung
    		s = "insert into Belege (";
    		
    		String v = " values(";
    		ArrayList<Object> params = new ArrayList<Object>();
    		
    		boolean first=true;
    		// Builds the column list and the placeholder list together; params must stay in the
    		// same order as the placeholders, since they are bound by position.
    		for(String column:fields){
    			if(first){
    				s += column;
    				v += "?";
    				// The first column is always written, with 0 when the template row was not
    				// found.
    				params.add(werte.containsKey(column) ? werte.get(column) : Integer.valueOf(0));
    				first=false;
    			}else{
	    			// The article column is written only when the template has a value for it.
	    			if(column.equals("ID_Artikel")){
	    				String h = p.getProperty(column, "");
	    				if(!h.isEmpty()){
	    					s +=", "+column;
	    					v +=", ?";
	    					params.add(werte.get(column));
	    				}
	    			}else if(column.equals("Belegtext")){
	    				s +=", "+column;
						v +=", ?";
						params.add(p.getProperty(column, ""));
					}else if(column.equals("DatAngebot")||column.equals("DatRechnung") ){
						s +=", "+column;
						DBDate datum = new DBDate(p.getProperty(column),false);
						v +=", ?";
						params.add(String.valueOf(datum.getDB()));
					}else if(column.equals("rechnungsnummer")){
						s +=", "+column;
						v +=", ?";
						params.add(p.getProperty(column, ""));
					}else{
						// Columns whose value is absent or "0" are left out of the insert, so the
						// database default applies.
						String h = p.getProperty(column, "0");
						if(!h.equals("0")){
							s +=", "+column;
							v +=", ?";
							// Template columns keep their original JDBC type; values set only in
							// p, such as ID_Beleg and ID_BelegStatus, are parsed as integers.
							params.add(werte.containsKey(column) ? werte.get(column) : Integer.valueOf(h));
						}
					}
    			}
    		}
    		s += ")"+v+")";
    		st.close();
    		PreparedStatement pst=conn.prepareStatement(s);
    		for(int i = 0; i < params.size(); i++)
    			pst.setObject(i + 1, params.get(i));
    		pst.execute();
    		pst.close();
    	}catch (SQLException e) {
    		logger.severe(s);
    		e.printStackTrace();
    		return;
		}
    	//Positionen einfügen
    	loadMusterPositionen(musterID, neueID, true);    	
    }
    
    /**
     * Copies all position rows of musterID into BelegPositionen under neueID.
     */
    private void loadMusterPositionen(int musterID, int neueID, boolean bMuster){
    	ArrayList<String> fields = new ArrayList<String>(10);
    	fields.add("ID_Pos");
    	fields.add("Text1");
    	fields.add("Text2");
    	fields.add("Anzahl");
    	fields.add("Preis");
    	fields.add("Summe");
    	fields.add("ID_ME");
    	
    	String sql="select ";
    	String insertSQL = "insert into BelegPositionen (ID_Beleg,  ";
    	String sQuery=null;
    	int anz=fields.size();
    	anz--;
    	for(String s : fields){
    		sql += s;
    		insertSQL += s;
    		// anz counts down so that no comma follows the last column.
    		if(anz-- > 0){
    			sql+=", ";
    			insertSQL+=", ";
    		}
    	}
    	if(bMuster)
    		sql += " from MusterPositionen where ID_Beleg = "+musterID;
    	else
    		sql += " from BelegPositionen where ID_Beleg = "+musterID;
		insertSQL += ") values (";
		// The new document id is put into the statement as a literal, so only the seven position
		// columns are bound.
		insertSQL += neueID+", ";
		anz=fields.size();
		anz--;
		for(String s : fields){
			insertSQL += "?";
			if(anz-- > 0)
				insertSQL += ", ";
		}
		insertSQL += ")";
		int posID = getNewPosID(neueID);
    	anz=fields.size();
    	boolean first=true;
    	try{
    		Statement st=conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
    		ResultSet rs=null;
    		rs= st.executeQuery(sql);
    		while(rs.next()){
    			first = true;
    			sQuery = insertSQL;
    			PreparedStatement statement=conn.prepareStatement(insertSQL);
    			int index = 1;
    			for(String s : fields){
    				if(first){
    					first = false;
    					setWert(statement, index++, rs, s);
    				}
    				else if (s.equals("ID_Pos")){
    					statement.setInt(index++, posID++);
    				}else if(s.startsWith("Text")){
    					statement.setString(index++, String.valueOf(rs.getString(s)));
    				}else{
    					setWert(statement, index++, rs, s);
    				}
    			}
    			statement.execute();
    			statement.close();
    			
    		}
    		rs.close();
    		st.close();
    	}catch (SQLException e) {
    		logger.severe(first?sql:sQuery);
    		logger.severe(e.toString());
    		e.printStackTrace();
    		// For templates the method stops here without refreshing; for the other case it warns
    		// and still refreshes.
    		if(bMuster) {
    			JOptionPane.showConfirmDialog(Main.getMainFrame(),
    				"Muster konnten nicht als Angebot übernommen werden!", 
    				"Fehler", JOptionPane.OK_CANCEL_OPTION,
    				JOptionPane.WARNING_MESSAGE);
    			return;
    		}
    		else
    			JOptionPane.showConfirmDialog(Main.getMainFrame(),
        				"Gutschrift-Beleg konnten nicht vollständig übernommen werden!", 
        				"Fehler", JOptionPane.OK_CANCEL_OPTION,
        				JOptionPane.WARNING_MESSAGE);
		}
    	// Reloads the table so the new document can be selected.
    	refresh();
    	selektZeile(""+neueID);
    	if(bMuster)
    		JOptionPane.showConfirmDialog(Main.getMainFrame(),
    			"Die Kundenadresse und der Ansprechpartner müssen eventuell angepasst werden!", 
    			"Achtung", JOptionPane.OK_CANCEL_OPTION,
    			JOptionPane.WARNING_MESSAGE);
    }
    
    /**
     * Copies header and positions of document id into a new template or subscription invoice named
     * muster. Stops when no new id could be obtained.
     */
    private void saveMuster(boolean bMuster, int id, String muster) {
    	int neueID=getNewMusterID(bMuster);
    	if(neueID<=0)
    		return;
    	ArrayList<String> fields = new ArrayList<String>(10);
    	
    	fields.add("netto");
    	fields.add("mwst");
    	fields.add("brutto");
    	fields.add("ID_MwSt");
    	fields.add("Belegtext");
    	fields.add("ID_ZK");
    	fields.add("ID_Artikel");
    	fields.add("ID_Kunde");
    	fields.add("ID_Ansprechpartner");
    	String sql="select ";
    	String insertSQL = "insert into ";
    	if(bMuster)
    		insertSQL += "Muster (ID_Muster, ";
    	else
    		insertSQL += "AboRechnung (ID_AboRechnung, ";
		//Zuerst die Belege
    	int anz=fields.size();
    	anz--;
    	for(String s : fields){
    		sql += s;
    		if(anz-- > 0)
    			sql+=", ";
    		insertSQL += s +", ";
    	}
    	sql += " from Belege where ID_Beleg = "+id;
    	insertSQL += " Name) values (";
    	insertSQL += neueID+", ";
    	boolean first = true;
    	anz = fields.size();
    	// One placeholder per field plus one for Name, e.g. nine fields give ten placeholders.
    	for(int i = 0; i < anz; i++)
    		insertSQL += "?, ";
    	insertSQL += "?)";
    	try{
    		Statement st=conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
    		ResultSet rs=null;
    		rs= st.executeQuery(sql);
    		PreparedStatement pst=conn.prepareStatement(insertSQL);
    		int index = 1;
    		if(rs.next()){
    			for(String s : fields){
    				if(s.equals("Belegtext"))
    					pst.setString(index++, String.valueOf(rs.getString(s)));
    				else
    					setWert(pst, index++, rs, s);
    			}	
    		}
    		rs.close();
    		// From here an error is logged with the insert statement instead of the select.
    		first = false;
    		pst.setString(index, String.valueOf(muster));
    		pst.execute();
    		pst.close();
    		st.close();
    	}catch (SQLException e) {
    		logger.severe(first?sql:insertSQL);
    		logger.severe(e.toString());
    		e.printStackTrace();
    		return;
		}
    	//Positionen speichern
    	saveMusterPositionen(bMuster, neueID, id);
    }
    
    /**
     * Copies the position rows of document id into the template or subscription positions under
     * neueID.
     */
    private void saveMusterPositionen(boolean bMuster, int neueID, int id){
    	ArrayList<String> fields = new ArrayList<String>(10);
    	fields.add("ID_Pos");
    	fields.add("Text1");
    	fields.add("Text2");
    	fields.add("Anzahl");
    	fields.add("Preis");
    	fields.add("Summe");
    	fields.add("ID_ME");
    	
    	String sql="select ";
    	String insertSQL = "insert into ";
    	String sQuery=null;
    	if(bMuster)
    		insertSQL +="MusterPositionen (ID_Beleg,  ";
    	else
    		insertSQL +="AboPositionen (ID_Beleg,  ";
    	int anz=fields.size();
    	anz--;
    	for(String s : fields){
    		sql += s;
    		insertSQL += s;
    		if(anz-- > 0){
    			sql+=", ";
    			insertSQL+=", ";
    		}
    	}
    	sql += " from BelegPositionen where ID_Beleg = "+id;
		insertSQL += ") values (";
		insertSQL += neueID+", ";
		anz=fields.size();
		anz--;
		for(String s : fields){
			insertSQL += "?";
			if(anz-- > 0)
				insertSQL += ", ";
		}
		insertSQL += ")";
    	anz=fields.size();
    	boolean first = true;
    	try{
    		Statement st=conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
    		ResultSet rs=null;
    		rs= st.executeQuery(sql);
    		// Set once the select has run, so later errors log the insert statement.
    		first = false;
    		while(rs.next()){
    			boolean bFirst = true;
    			sQuery = insertSQL;
    			PreparedStatement statement=conn.prepareStatement(insertSQL);
    			int index = 1;
    			for(String s : fields){
    				if(bFirst){
    					setWert(statement, index++, rs, s);
    					bFirst = false;
    				}
    				else{
    					if(s.startsWith("Text")){
    						statement.setString(index++, String.valueOf(rs.getString(s)));
    					}else{
    						setWert(statement, index++, rs, s);
    					}
    				}
    			}
    			statement.execute();
    			statement.close();
    			
    		}
    		rs.close();
    		st.close();
    	}catch (SQLException e) {
    		logger.severe(first?sql:sQuery);
    		logger.severe(e.toString());
    		e.printStackTrace();
		}
    }
    
    /**
     * setNull needs an SQL type, so the type is read from the source column's metadata to keep
     * nulls as nulls.
     */
    private static void setWert(PreparedStatement pst, int index, ResultSet rs, String column) throws SQLException {
    	Object value = rs.getObject(column);
    	if (value == null)
    		pst.setNull(index, rs.getMetaData().getColumnType(rs.findColumn(column)));
    	else
    		pst.setObject(index, value);
    }
    
    /**
     * Passes 0 as the second argument of createTable2.
     */
    private JPanel createTable(int status) {
        return createTable2(status, 0);
    }
    
}
