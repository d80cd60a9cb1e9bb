package com.rentelin.de.db;

import com.rentelin.de.faktura.Main;

import java.util.Comparator;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableRowSorter;

/**
 * Nicht editierbare, sortierbare JTable fuer Datenbanklisten
 */
public class JDBTable extends JTable {
	private static final long serialVersionUID = 621175698746717019L;
	int max = 0;
	
	/**
	 * max is the column count and bounds the indices the comparator setters accept.
	 */
	public JDBTable(String[][] rowData, String[] displayNames) {
		super(rowData, displayNames);
		this.max = displayNames.length;
		setAutoCreateRowSorter(true);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Rows are 5 pixels taller than the default on Windows and 3 pixels taller elsewhere.
		if(Main.bWindows) {
			setRowHeight(getRowHeight()+5);
		} else {
			setRowHeight(getRowHeight()+3);
		}
	}
	
	/**
	 * The table is read-only for every cell.
	 */
	@Override  
	public boolean isCellEditable(int rowIndex, int columnIndex) {  
		return false;
	}
	
	/**
	 * Sortieren einer bestimmten Spalte im localen Tabellenmodell <br>
	 * Dazu wird dem RowSorter der Comparator gesetzt
	 * @param idx muss >=0 sein 
	 */
	public void setDoubleComparator(int idx) {
		if(idx < 0 || idx >= max) return;
		@SuppressWarnings("unchecked")
		TableRowSorter<DefaultTableModel> rowSorter = (TableRowSorter<DefaultTableModel>) getRowSorter();
		if (rowSorter != null) {
				// A comma is read as the decimal point, and values closer than 0.01 count as
				// equal. If either value does not parse, for example one with both '.' and ',',
				// plain text order is used.
				Comparator<String> comp = new Comparator<String> () {
					@Override
					public int compare(String o1, String o2) {
						try {
							String s1 = o1.replace(',', '.');
							String s2 = o2.replace(',', '.');
							double d1 = Double.parseDouble(s1);
							double d2 = Double.parseDouble(s2);
							if(Math.abs(d1-d2) < 0.01) return 0;
							if(d1 > d2) return 1;
							return -1;
						}
						catch (NumberFormatException e) {
							return o1.compareTo(o2);
						}
					}
				};
				rowSorter.setComparator(idx, comp);	
		}
	}
	
	/**
	 * Sortieren einer bestimmten Spalte im localen Tabellenmodell <br>
	 * Dazu wird dem RowSorter der Comparator gesetzt
	 * @param idx Spaltenindex
	 */
		public void setIntegerComparator(Integer idx) {	
		// idx is not bounds-checked here, unlike the other comparator setters.
		@SuppressWarnings("unchecked")
		TableRowSorter<DefaultTableModel> rowSorter = (TableRowSorter<DefaultTableModel>) getRowSorter();
		if (rowSorter != null) {
			Comparator<String> comp = new Comparator<String> () {
				@Override
					public int compare(String o1, String o2) {
						try {
							// Numeric order when both values parse as int; otherwise text order.
							int n1 = Integer.parseInt(o1);
							int n2 = Integer.parseInt(o2);
							return n1-n2;
						}
						catch (NumberFormatException e) {
							return o1.compareTo(o2);
						}
					}
				};
				rowSorter.setComparator(idx, comp);	
		}
	}
	
	/**
	 * Sortieren einer bestimmten Spalte im localen Tabellenmodell <br>
	 * Dazu wird dem RowSorter der Comparator gesetzt<br>
	 * zum sortieren muss das Format "JJJJMMTT" erzeugt werden.
	 * @param idx muss >=0 sein 
	 */
		public void setDateComparator(Integer idx) {	
		if(idx<0 || idx>=max) return;
		
		@SuppressWarnings("unchecked")
		TableRowSorter<DefaultTableModel> rowSorter = (TableRowSorter<DefaultTableModel>) getRowSorter();
		if (rowSorter != null) {
				Comparator<String> comp = new Comparator<String> () {
					@Override
						public int compare(String o1, String o2) {
							try {
								// Expects day at positions 0-1, month at 3-4 and year from
								// position 6 on, reordered to JJJJMMTT so text order equals date
								// order.
								String s1 = o1.substring(6) + o1.substring(3, 5) + o1.substring(0, 2);
								String s2 = o2.substring(6) + o2.substring(3, 5) + o2.substring(0, 2);
								return s1.compareTo(s2);
							}
							catch (IndexOutOfBoundsException e) {
								return o1.compareTo(o2);
							}
						}
					};
					rowSorter.setComparator(idx, comp);	
		}
	}
}
