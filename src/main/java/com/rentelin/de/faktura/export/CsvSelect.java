/*
 * Runs one query over a table's columns and writes the results to a CSV file in a directory the
 * user picks. The CsvItem passed in names the table through its title and the columns to read
 * through its elements. Each export method builds one fresh CsvItem per column, titled with the
 * column name, and appends that column's value from every row, so the data is held column by
 * column when it reaches CsvExport. Both methods share the same save dialog and file naming, and
 * both return without writing anything when the query fails.
 */
package com.rentelin.de.faktura.export;

import com.rentelin.de.faktura.Main;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.logging.Logger;

import javax.swing.JFileChooser;

public class CsvSelect {
	
	private final static Logger log = Logger.getLogger(CsvSelect.class.getName());
	
	Connection conn;
	CsvItem item;
	/**
	 * Condition appended after WHERE by doExport; it must not be null, since isEmpty is called on
	 * it, and an empty string leaves out the WHERE part.
	 */
	String sWhere;
	
	public CsvSelect(Connection conn, CsvItem item, String sWhere) {
		this.conn = conn;
		this.item = item;
		this.sWhere = sWhere;
	}
	
	/**
	 * Runs the caller's own SQL and reads values by position, so the i-th selected column must
	 * match the i-th element of item; the item title is used here only for the file name.
	 */
	public void doJoinExport(String sql) {
		ArrayList<CsvItem> itemList = new ArrayList<CsvItem>(10);
		int i;
		for (i = 0; i < item.elemente.size(); i++) {
			CsvItem it = new CsvItem(item.getElement(i));
			itemList.add(it);
		}
		try (Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
		         	ResultSet.CONCUR_READ_ONLY)) {
			ResultSet r = st.executeQuery(sql);
			while (r.next()) {
				for (i = 0; i < item.elemente.size(); i++) {
					CsvItem it = itemList.get(i);
					// JDBC columns count from 1, hence i+1.
					it.add(r.getString(i+1));
				}
			}
			r.close();
			st.close();
		} catch (SQLException e1) {
			log.severe("Fehler bei SQL-Anweisung: " + sql);
			log.severe(e1.getMessage());
			return;
		}
		
		String filename = "";

		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int returnVal = chooser.showDialog(Main.getMainFrame(),
				"Wählen Sie den Pfad zur Ausgabe der Export-Datei");			
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			filename = chooser.getSelectedFile().getPath();
			if (Main.bWindows) {
				filename = filename + '\\';
			} else {
				filename = filename + '/';
			}
			// For a chosen directory C:\export on Windows and the title Belege this gives
			// C:\export\Belege.csv.
			filename = filename + item.getTitel() + ".csv";
		}
		CsvExport export = new CsvExport(filename);
	    export.write(itemList);
	}

	public void doExport() {
		ArrayList<CsvItem> itemList = new ArrayList<CsvItem>(10);
		// For columns ID_Beleg and netto, title Belege and condition ID_BelegStatus <= 50, the
		// loop and the lines below yield "select ID_Beleg, netto FROM Belege WHERE ID_BelegStatus
		// <= 50".
		String sql = "select ";
		int i;
		for (i = 0; i < item.elemente.size(); i++) {
			if (i == 0) {
				sql += item.getElement(i);
			} else {
				sql += ", " + item.getElement(i);
			}
			CsvItem it = new CsvItem(item.getElement(i));
			itemList.add(it);
		}
		sql += " FROM " + item.getTitel();
		if (sWhere.isEmpty() == false) {
			sql += " WHERE " + sWhere;
		}
		try (Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
		         	ResultSet.CONCUR_READ_ONLY)) {
			ResultSet r = st.executeQuery(sql);
			while (r.next()) {
				for (i = 0; i < item.elemente.size(); i++) {
					CsvItem it = itemList.get(i);
					// Values are read by column name here, unlike doJoinExport, so the element
					// names must be exactly the selected column names.
					it.add(r.getString(item.getElement(i)));
				}
			}
			r.close();
			st.close();
		} catch (SQLException e1) {
			log.severe("Fehler bei SQL-Anweisung: " + sql);
			log.severe(e1.getMessage());
			return;
		}
		
		String filename = "";

		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int returnVal = chooser.showDialog(Main.getMainFrame(),
				"Wählen Sie den Pfad zur Ausgabe der Export-Datei");			
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			filename = chooser.getSelectedFile().getPath();
			if (Main.bWindows) {
				filename = filename + '\\';
			} else {
				filename = filename + '/';
			}
			filename = filename + item.getTitel() + ".csv";
		}
		CsvExport export = new CsvExport(filename);
	    export.write(itemList);
	}
}
