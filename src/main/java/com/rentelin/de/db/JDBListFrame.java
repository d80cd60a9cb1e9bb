/*
 * Abstract Swing panel that loads database records into a read-only, sortable table, with optional
 * column sums and a status-colour legend. Each constructor or public refresh overload builds a
 * header (north) and a button bar (south), then calls the private refresh(Connection). That method
 * counts rows with getSQLcount, lets initFelder fill the column list, reads getSQL into a String
 * grid and places a JDBTable in a scroll pane on the absolutely positioned panTable. Clicking a
 * row stores its first-column value as id; getID, the search button and the back button of the
 * search bar work from that shared field.
 */
package com.rentelin.de.db;

import com.rentelin.de.faktura.IfWindowClosed;
import com.rentelin.de.faktura.Main;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Basisklasse zum Anzeigen einer Liste von DB Eintraegen
 */
public abstract class JDBListFrame extends JPanel implements IfdbListFrame {
	
	/**
	 * Logs each count and list query at FINE level before it runs.
	 */
	private static final Logger logger = Logger.getLogger(JDBListFrame.class.getName());	
	
	private static final long serialVersionUID = -3163861476885192249L;
	/**
	 * Origin of the scroll pane inside panTable; sums and legend are positioned relative to it.
	 */
	private int OFFSET_X		= 10;
	private int OFFSET_Y		= 10;
	/**
	 * Height of the scroll pane; the sum row and the legend are placed below it. The showSumme
	 * constructor raises it to 530.
	 */
	public int TABLE_HEIGHT		= 430;
	
	/**
	 * Current table; it is replaced on every successful refresh.
	 */
	private JDBTable detail = null;
	/**
	 * Uses a null layout, so every child is placed with setBounds.
	 */
	JPanel panTable = new JPanel();
	JScrollPane pane = null;
	/**
	 * Selected record id, taken from column 0; -1 means nothing is selected or the cell was not
	 * numeric.
	 */
	private int id = -1;
	/**
	 * Number of rows the count query returned; it sizes the row and status arrays.
	 */
	private int rows = 0;
	/** kann auf true gesetzt werden <br> Default = false */
	protected boolean doDoubleClick = false;
	JButton butDetail = null;
	JButton butSearch = null;
	
	/**
	 * Receives -1 from the plain back button, or the selected id from the back button of the
	 * search bar.
	 */
	private IfWindowClosed ifWindowClose = null;
	
	protected boolean showSumme = true;
	/**
	 * With keine, addLegend draws nothing.
	 */
	private Legende legende = Legende.keine;

	/**
	 * Column definitions filled by initFelder; their order is the table column order. Column 0 is
	 * read as the record id.
	 */
	protected ArrayList<Felder> list = new ArrayList<Felder>(4);
	
	/**
	 * All public constructors chain here, so the panel uses a BorderLayout and panTable a null
	 * layout.
	 */
	private JDBListFrame(IfWindowClosed ifWindowClose) {
		setLayout(new BorderLayout());
		this.ifWindowClose = ifWindowClose;
		this.panTable.setLayout(null);
	}
	
	/**
	 * Builds no UI; the caller must call one of the public refresh overloads before the panel
	 * shows anything.
	 */
	public JDBListFrame(boolean showSumme, IfWindowClosed ifWindowClose) {
		this(ifWindowClose);
		TABLE_HEIGHT += 100;
		this.showSumme = showSumme;
	}	
	
	public JDBListFrame(String ueberschrift, String nameImageDetail,
			String textButton, IfWindowClosed ifWndClosed) {
		this(ifWndClosed);
		initFrame2(ueberschrift, nameImageDetail);
		this.butDetail.setText(textButton);
	}	

	public JDBListFrame(IfWindowClosed ifWndClose, String ueberschrift,  String nameImageDetail, Legende legende) {
		this(ifWndClose);
		this.legende = legende;
		initFrame2(ueberschrift, nameImageDetail);
	}	
	
	public JDBListFrame(IfWindowClosed ifWndClose, String title, Legende legende) {
		this(ifWndClose);
		this.legende = legende;
		initFrame(title);
	}

	
	/**
	 * The button bar is added before refresh so that butDetail exists and refresh can enable or
	 * disable it by row count.
	 */
	private void initFrame2(String ueberschrift, String nameImageDetail) {
		Connection conn = Main.getDatabaseConnection();
		add(Main.getHeaderPanel(ueberschrift), BorderLayout.NORTH);
		add(addSchalterPanel(nameImageDetail), BorderLayout.SOUTH);
		refresh(conn);
		if(panTable != null) {
			add(panTable);
		}
	}
	
	/**
	 * Rebuilds the whole panel with the search bar; double-clicking a row then presses the detail
	 * button.
	 */
	public void refresh(String ueberschrift, String nameImageDetail, String textButton, String searchColumn) {
		this.doDoubleClick = true;
		Connection conn = Main.getDatabaseConnection();
		this.removeAll();
		this.setLayout(new BorderLayout());
		add(Main.getHeaderPanel(ueberschrift), BorderLayout.NORTH);
		refresh(conn);
		add(addSearchPanel(nameImageDetail, searchColumn), BorderLayout.SOUTH);
		if(panTable != null) {
			add(panTable);
		}	
		// addSearchPanel created a new button after refresh toggled the old one, so enabling is
		// set again here from rows.
		if(butDetail != null) {
			butDetail.setText(textButton);
			if(rows == 0) {
				butDetail.setEnabled(false);
				return;
			}
			butDetail.setEnabled(true);
		}		
	}
	
	private void initFrame(String title) {
		Connection conn = Main.getDatabaseConnection();
		add(Main.getHeaderPanel(title + " - Liste:"), BorderLayout.NORTH);
		add(addSchalterPanel(), BorderLayout.SOUTH);		
		refresh(conn);
		if(panTable != null) {
			add(panTable);
		}	
	}	

	private JPanel addSchalterPanel() {
		return addSchalterPanel("pdf_klein.png");
	}
	
	/**
	 * 
	 * @param nameDetail der Name der Imagedatei fuer den Detailschalter
	 */
	private JPanel addSchalterPanel(String nameDetail) {
		ImageIcon imageDetail = Main.getImageIcon("images/" + nameDetail);
		ImageIcon imageCancel = Main.getImageIcon("images/zurueck.png");
		// Four cells: spacer, back, detail, spacer.
		JPanel panSchalter = new JPanel(new GridLayout(1,4,0,0));
		panSchalter.add(new JLabel(" "));
		JButton butCancel = new JButton(imageCancel);
		butCancel.setText("Zurück");
		butCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if(ifWindowClose != null) {
					ifWindowClose.windowClosed(-1);
				}
			}
		});
		panSchalter.add(butCancel);
		
		this.butDetail = new JButton(imageDetail);
		butDetail.setText("Detail (pdf)");
		// Without Main.pro the detail button gets no listener and starts disabled.
		if(Main.pro) {
			butDetail.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					onDetailClicked();
				}
			});
		} else {
			butDetail.setEnabled(false);
		}		
		panSchalter.add(butDetail);
		panSchalter.add(new JLabel(" ")); 
		return panSchalter;
	}
	
	/**
	 * 
	 * @param nameDetail der Name der Imagedatei fuer den Detailschalter
	 * @param searchColumn Spaltenname der einzugebenden Suchspalte
	 */
	private JPanel addSearchPanel(String nameDetail, String searchColumn) {
		ImageIcon imageDetail = Main.getImageIcon("images/" + nameDetail);
		ImageIcon imageCancel = Main.getImageIcon("images/zurueck.png");
		ImageIcon imageSearch = Main.getImageIcon("images/suche.png");
		// Nine cells: spacer, back, detail, spacer, search and four spacers.
		JPanel panSchalter = new JPanel(new GridLayout(1,9,0,0));
		panSchalter.add(new JLabel(" "));
		JButton butCancel = new JButton(imageCancel);
		butCancel.setText("Zurück");
		butCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if(ifWindowClose != null) {
					ifWindowClose.windowClosed(JDBListFrame.this.id);
				}
			}
		});
		panSchalter.add(butCancel);
		
		this.butDetail = new JButton(imageDetail);
		butDetail.setText("Detail (pdf)");
		if(Main.pro) {
			butDetail.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					onDetailClicked();
				}
			});
		} else {
			butDetail.setEnabled(false);
		}		
		panSchalter.add(butDetail);
		panSchalter.add(new JLabel(" ")); 
		
		// The first column's field is both the selected column and the id read from a match. list
		// must be non-empty here; refresh fills it first.
		Felder feld = list.get(0);
		butSearch = new JButton(imageSearch);
		butSearch.setText("Suchen");
		butSearch.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int id = -1;
				// A cancelled dialog yields null, and an empty entry is ignored.
				String inp = JOptionPane.showInputDialog(Main.getMainFrame(), "Geben Sie den Suchbegriff ein", "title", JOptionPane.WARNING_MESSAGE);
				if(inp != null && !inp.isEmpty()) {
					String sql = "select ";
					sql += feld.dbFeld + " from " +  getTablename();
					// searchColumn is concatenated as given. The term is bound with a trailing %
					// for a prefix match, so entering "Mei" finds "Meier".
					sql += " where " + searchColumn + " like ?";
					try (Connection conn = Main.getDatabaseConnection();
							PreparedStatement st = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY)) {
						st.setString(1, inp + "%");
						ResultSet rs = null;
						rs = st.executeQuery();							
						// Only the first matching row is used.
						if(rs.next()){
							id = rs.getInt(feld.dbFeld);
						}

						rs.close();
						st.close();
					} catch (SQLException e1) {
						e1.printStackTrace();
					} 
					// Only a positive id is looked up. selektZeile changes the selection and the
					// field id only if the row is in the table.
					if(id > 0) {
						selektZeile(id);
					}
				}
			}
		});
		panSchalter.add(butSearch);
		panSchalter.add(new JLabel(" ")); 
		panSchalter.add(new JLabel(" ")); 
		panSchalter.add(new JLabel(" ")); 
		panSchalter.add(new JLabel(" ")); 
		return panSchalter;
	}	

   /**
    * rows is the number of rows the count query returns, not a COUNT value, so getSQLcount must
    * yield one row per record of getSQL; rowData is sized from it.
    */
   private void refresh(Connection conn) {
		this.rows = 0;
		String sQuery = getSQLcount();
		try {
			Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			logger.fine(sQuery);
			ResultSet r = st.executeQuery(sQuery);
			while(r.next()) {
				this.rows ++;
			}
			r.close();
			st.close();
		} catch (SQLException e) {
			// On failure no table is built; the column list is still filled so that callers
			// reading list.get(0) work.
			e.printStackTrace();
			closeConnection(conn);
			// addSearchPanel reads list.get(0) right after this refresh.
			if(list.isEmpty()) initFelder();
			return;
		}
		
		if(butDetail != null) {
			// With no records and an existing detail button, the table area is emptied and no sums
			// or legend are drawn.
			if(this.rows == 0) {
				butDetail.setEnabled(false);
				panTable.removeAll();
				closeConnection(conn);
				return;
			} else {
			
				butDetail.setEnabled(true);
			}
		}
		initFelder();
		if(list.size() == 0) {
			closeConnection(conn);
			return;
		}

		// Counts right-aligned columns as summed columns, e.g. links, rechts, datum, rechts gives
		// 2 sums.
		int anzDouble = 0;
		if(showSumme) {
			for(int i=0; i<list.size(); i++) {
				if(list.get(i).alignment == Ausrichtung.rechts) {
					anzDouble++;
				}
			}
		}
		double summe[] = null;
		if(anzDouble > 0) {
			summe = new double[anzDouble];
			for(int i=0; i<anzDouble; i++) {
				summe[i] = 0d;
			}
		}
		String rowData[][] = null;
		String displayNames[] = new String[list.size()];
		for(int i=0; i<list.size(); i++) {
			displayNames[i] = list.get(i).displayName;
		}
		// One status per row; it stays null unless getStatusBezeichner names a column. It is
		// passed to the renderer.
		Integer status[] = new Integer[this.rows];
		
		sQuery = getSQL();
		try {
			logger.fine(sQuery);
			Statement st = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			ResultSet r = st.executeQuery(sQuery);
			r = st.executeQuery(sQuery);
			rowData = new String[rows][list.size()];
			// Total of the column widths, added only while reading the first row; it sets the
			// scroll pane width.
			int width=0;
			int zeile=0;
			while(r.next()) {
				int spalte=0;
				for(int i=0; i<list.size(); i++) {
					if(list.get(i).alignment == Ausrichtung.rechts) {
						DBFloat f  = new DBFloat(r.getString(list.get(i).dbFeld));
						rowData[zeile][i] = f.get();
						// spalte numbers the right-aligned columns within the row, so summe[k]
						// accumulates the k-th of them from the numeric value, while the cell
						// shows the formatted text.
						if(spalte< anzDouble) {
							summe[spalte++] += f.getDB();
						}
					}
					else if(list.get(i).alignment == Ausrichtung.datum) {
						DBDate dat = new DBDate(r.getString(list.get(i).dbFeld), true);
						rowData[zeile][i] = dat.get();
					} else {
						rowData[zeile][i] = r.getString(list.get(i).dbFeld);
					}
					if(zeile == 0) 	width += list.get(i).size;
				}
				if(!getStatusBezeichner().isEmpty()) {
					status[zeile] = new Integer(r.getInt(getStatusBezeichner()));
				}
				zeile++;
			}
			r.close();
			st.close();
			// On success the connection is closed here; the error paths use closeConnection.
			conn.close();
			// Removes the previous table and pane before the new ones are added.
			if(pane != null) {
				if(detail != null) {
					pane.remove(detail);
				}
				panTable.remove(pane);
			}
			panTable.removeAll();

			detail = new JDBTable(rowData, displayNames);
			pane = new JScrollPane();
			pane.setViewportView(detail);
			panTable.add(pane);
			pane.setVisible(true);
			// 21 pixels are added to the column total, e.g. widths 80+200+100 give a pane 401
			// wide.
			pane.setBounds(OFFSET_X, OFFSET_Y, width+21, TABLE_HEIGHT);
			DefaultTableCellRenderer ren = new ColorTableCellRenderer(status, list);
			detail.setDefaultRenderer(Object.class, ren);
			detail.setCellEditor(null);
			detail.setCellSelectionEnabled(false);
			detail.setRowSelectionAllowed(true);
			detail.setColumnSelectionAllowed(false);
			for(int i=0; i<list.size(); i++) {
				TableColumn col = detail.getColumnModel().getColumn(i);
				col.setPreferredWidth(list.get(i).size);
				col.setResizable(false);
				// Column 0 sorts as integers; right-aligned columns sort as decimals with comma or
				// dot, date columns by year, month and day, and other columns use the default.
				detail.setIntegerComparator(0);
				switch(list.get(i).alignment) {
				case rechts:
					detail.setDoubleComparator(i);
					break;
				case datum:
					detail.setDateComparator(i);
					break;
				}
			}
			
			detail.addMouseListener(new MouseListener() {
				public void mouseClicked(MouseEvent e) {
					// Selected row and getValueAt both use view indices, so the id matches the
					// clicked row after sorting.
					int row = detail.getSelectedRow();
					if (row == -1) return;	
					String s = (String)detail.getValueAt(row, 0);
					try {
						id = Integer.parseInt(s);
					} catch (NumberFormatException ne) {
						id = -1;
					}
					// A double click fires the detail button's listeners only when doDoubleClick
					// is set.
					if(e.getClickCount() == 2 && doDoubleClick) butDetail.doClick();
				}

				public void mouseEntered(MouseEvent arg0) {}

				public void mouseExited(MouseEvent arg0) {}

				public void mousePressed(MouseEvent arg0) {}

				public void mouseReleased(MouseEvent arg0) {}
			});
			
			// For OP, two legend blocks are drawn: OP on the left and Mahnung 300 pixels to its
			// right.
			if(legende == Legende.OP) {
				addLegend(Legende.OP, false);
				addLegend(Legende.Mahnung, true);
			} else {
				addLegend(false);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			closeConnection(conn);
		}
		// Sum labels go directly under the table. x advances by every column's size, so each label
		// sits under its column; e.g. sizes 60, 200 and 100 with the third summed put the label at
		// x=270, width 100.
		if(anzDouble > 0) {
			int x = OFFSET_X;
			int y = OFFSET_Y + TABLE_HEIGHT;
			int spalte=0;
			for(int i=0; i<list.size(); i++) {
				Felder feld = list.get(i);
				if(feld.alignment == Ausrichtung.rechts) {
					DBFloat f = new DBFloat(summe[spalte++]);
					JLabel l = new JLabel(f.get());
					l.setBounds(x, y, feld.size, 25);
					l.setHorizontalAlignment(JLabel.RIGHT);
					l.setBackground(Color.RED);
					panTable.add(l);
				}
				x += feld.size;
			}			
		} 
	}

   /**
    * Close errors are printed and swallowed.
    */
   protected void closeConnection(Connection conn) {
	   try {
		   conn.close();
	   } catch (SQLException e) {
		   e.printStackTrace();
	   }
   }

   /**
    * Aktiviert/deaktiviert den Detail-Button
    * @param pro
    */
   public void setDetailEnabled(boolean pro) {
	   // Can only switch the button off: the result is its current state AND pro, so a disabled
	   // button stays disabled.
	   if(butDetail != null) {
			butDetail.setEnabled(butDetail.isEnabled() && pro);
	   }	   
   }
   
   /**
    * 
    * @return die Id des selektierten Datensatzes. <b>Falls kein Datensatz selektiert - liefert <code>-1</code>
    */
   public int getID() {
	   return id;
   }
   
   private void addLegend(boolean second) {
	   addLegend(this.legende, second);
   }
   
   /**
    * Drawn only when Main.showStatusfarben is set. Without an OP or Mahnung case, the defaults
    * apply and the first line has no icon. The three labels are stacked 25 pixels apart.
    */
   private void addLegend(Legende legende, boolean second) {
	   if(legende == Legende.keine) return;
	   int x = OFFSET_X;
	   if(second) x += 300;
	   if(Main.showStatusfarben) {
		   String icon1= "";
		   String icon2= "images/statusG51.png"; 
		   String icon3= "images/statusG69.png";
		   String text1 = "ohne: bezahlte Rechnung";
		   String text2= "zurückgenommene Rechnung"; 
		   String text3= "bezahlte Gutschriften";
		   switch(legende) {
		   case OP:
			   icon1 = "images/statusR31.png";
			   icon2 = "images/statusR32.png";
			   icon3 = "images/statusR35.png";
			   text1 = "Abschlagsrechnung";
			   text2= "Anzahlung"; 
			   text3= "Teilzahlung"; 
			   break;
		   
		   case Mahnung:
			   icon1 = "images/statusM2.png";
			   icon2 = "images/statusM3.png";
			   icon3 = "images/statusM5.png";
			   text1 = "2. Mahnung";
			   text2 = "3. Mahnung"; 
			   text3 = "letzte Mahnung"; 
			   break;
			
		}
		   
		   // Starts 40 pixels below the table, e.g. 430+10+40=480, so the sum labels at 440 to 465
		   // stay clear.
		   int y = TABLE_HEIGHT + OFFSET_Y + 40; 
		   ImageIcon image = null;
		   JLabel lab1;
		   if(icon1.isEmpty()) {
			   lab1 = new JLabel(text1, JLabel.LEFT);
		   } else {
			   image = Main.getImageIcon(icon1);
			   lab1 = new JLabel(text1, image, JLabel.LEFT);
		   }
		   panTable.add(lab1);
		   lab1.setBounds(x, y, Main.buttonWidth, 22);
		   y += 25;
		   image = Main.getImageIcon(icon2);
		   JLabel lab2 = new JLabel(text2, image, JLabel.LEFT);
		   panTable.add(lab2);
		   lab2.setBounds(x, y, Main.buttonWidth, 22);
		   y += 25;
		   image = Main.getImageIcon(icon3);
		   JLabel lab3 = new JLabel(text3, image, JLabel.LEFT);
		   panTable.add(lab3);
		   lab3.setBounds(x, y, Main.buttonWidth, 22);
	   }
   }
   
   /**
    * Scans column 0 in view order. If the id is not found, the selection and the field id stay
    * unchanged.
    */
   private void selektZeile(int id) {
	   // Ermittle Zeilennummer des Datensatzes mit ID: id
	   boolean bFound= false;
	   int i;
	   for(i=0; i<rows; i++){
		   String s = (String)detail.getValueAt(i, 0);
		   int t_id = (int)JDBFeld.getLong(s);
		   if(id == t_id) {
			   bFound = true;
			   break;
		   }
	   }
	   if(bFound) {
		   this.detail.changeSelection(i, 0, false, false);
		   this.id = id;
	   }
   }
   
	/**
	 * Ueberschreiben moeglich
	 * @param ueberschrift
	 */
	public void refresh(String ueberschrift) {
		Connection conn = Main.getDatabaseConnection();
		this.removeAll();
		add(Main.getHeaderPanel(ueberschrift), BorderLayout.NORTH);
		refresh(conn);
		add(addSchalterPanel(), BorderLayout.SOUTH);
		if(panTable != null) {
			add(panTable);
		}	
		if(butDetail != null) {
			butDetail.setText("Detail");
			if(this.rows == 0) {
				butDetail.setEnabled(false);
			} else {
			
				butDetail.setEnabled(true);
			}
		}	
	}
	
	/**
	 * Ausrichtung controls formatting, summing and sorting of a column; Legende chooses the legend
	 * blocks.
	 */
	public static enum Ausrichtung {links, rechts, datum};
	public static enum Legende {keine, Gutschrift, OP, Mahnung};
}
