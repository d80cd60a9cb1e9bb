/*
 * Shows the rows of one database table in a sortable JDBTable, with a row of input fields below it
 * and a bar of action buttons that build and run insert, update and delete SQL over JDBC. A
 * constructor stores the title, table name and button flags, then calls initFrame, which builds
 * the button bar. createTable must be called next with the field list and connection: it creates
 * the inputs, loads the rows through refresh and switches to browse mode. Selecting a row copies
 * its cells into the inputs and into the Schluessel. Rows are limited either by addWhereClause
 * plus filter or by a ThreeKeys pair of columns, and the subclass hooks (preInsert, postInsert,
 * postUpdate, preDelete, neuerDatensatz, cancel, drucken, editieren) are called around these
 * steps.
 */
package com.rentelin.de.db;

import com.rentelin.de.db.JDBFeld.DB_TYP;
import com.rentelin.de.faktura.JGetDatum;
import com.rentelin.de.faktura.Main;
import com.rentelin.de.faktura.gui.IfChangeSelection;
import com.toedter.calendar.JDateChooser;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * JDBFenster benutzt JDBFelder zum Erzeugen einer Datenbank-Oberflaeche.
 * 
 * In den Eigenschaften des JDBFeldes werden gesetzt:
 * - Max. Feldlaenge bei der Eingabe in der Maske
 * - Feldname
 * - Datentyp
 * - Fokusieren
 * 
 */

public abstract class JDBFenster extends JPanel implements DatabaseIF{

	/**
	 * Told about the new key by Schluessel.setKey whenever selektFelder reads the first column of
	 * a selected row; null means nobody is notified.
	 */
	private IfChangeSelection ifChangeSelection = null;
	
	private static final long serialVersionUID = 1L;

	/**
	 * When set, the two fixed key columns replace addWhereClause and filter in refresh and
	 * getNewID, and they prefix the insert and update statements.
	 */
	private ThreeKeys threeValueKey = null;
	
	/**
	 * X-Offset der Tabelle
	 */
	public int OFFSET_X = 10;

	/**
	 * Y-Offset der Tabelle
	 */
	public int OFFSET_Y = 0;

	/**
	 * Hoehe des Tabellenfensters
	 */
	public int TABLE_HEIGHT = 690;

	/**
	 * Breite des Tabellenfensters
	 */
	public int TABLE_WIDTH = 0;
	
	/**
	 * Row count from the last count query in refresh; it bounds the selektZeile searches and is
	 * set to 0 when refresh hits an SQL error.
	 */
	private int rows = 0;

	/**
	 * Indexed by ButtonTypes ordinal so that setMode can reach each button. The slot at
	 * MAX_BUT_UNTEN - 1 holds the add button, and that slot stays null when there is no add
	 * button.
	 */
	public JDBButton butEdit[];

	/**
	 * One input per entry of list, at the same index. Date and lookup inputs are hidden behind
	 * their chooser or combo but still hold the text that the save, edit and print actions read.
	 */
	private JDBEingabe[] editFields;
	
	/**
	 * The array has MAX_BUT_UNTEN.ordinal() slots, eight in all, so createTable can hold at most
	 * eight date fields; anzKal counts the slots in use.
	 */
	private JDateChooser auswKal[];
	
	private int anzKal = 0;

	/**
	 * Holds the combos in the order in which TYP_LOOKUP fields appear in list. createTable and
	 * refreshCombo pair combos with fields by counting through list in that same order.
	 */
	private ArrayList<JDBComboBox> comboFields;

	/**
	 * Set to list.size() by createTable; until then it is 0, so the field loops in setMode and the
	 * actions do nothing.
	 */
	int anzahlFelder = 0;

	/**
	 * Table name that every generated statement targets; getNewID also compares it to pick its
	 * special cases.
	 */
	String tablename;

	/**
	 * List of all GUI fields
	 */
	protected ArrayList<JDBFeld> list = null;

	/**
	 * List of all Default-Fields
	 */
	protected ArrayList<JDBFeld> defaultList = null;

	/**
	 * JDBC Connection to database
	 */
	protected Connection conn = null;

	/**
	 * Table for object list
	 */
	protected JDBTable detail = null;

	/**
	 * Pane for Table. Necessary for Scrollbar
	 */
	JScrollPane pan = null;

	/**
	 * Panel for Table
	 */
	JPanel panTable = null;
	
	/**
	 * Window that refresh revalidates and repaints after it replaces the table.
	 */
	JDBFenster client = null;
	
	/**
	 * Insert or Update mode
	 */
	boolean bInsertMode = false;

	
	/**
	 * Button taken from the TYP_PDF field; setMode enables it only in EDIT mode.
	 */
	private JButton pdfButton;
	
	/**
	 * Button for add
	 */
	boolean addButton = false;

	/**
	 * Text for add button
	 */
	String addButtonText;

	/**
	 * List with ID's for combobox
	 */
	protected ArrayList<Integer> lookupList = null;

	/**
	 * WHERE-String for creating add table parameter
	 */
	public String addWhereClause = null;

	/**
	 * Todo: Klaeren, ob das noch gebraucht wird...
	 */
	protected boolean bEditID = false;

	/**
	 * last Index of selected row
	 */
	protected int[] selektedID = {-1, -1, -1};
	
	/**
	 * Filter without 'select count(..) from ... where'
	 */
	protected String filter = null;
	
	/**
	 * orderBy without 'select count(..) from ... where'
	 */
	protected String orderBy = null;
	
	/**
	 * if this table is using addWhereClause, this Value is the key for the current selected list
	 */
	private int keyValue;

	/**
	 * When true, new records treat the first input as the parent key and the second as the record
	 * ID, as they do when addWhereClause is set.
	 */
	protected boolean selectSecondField = false;
	
	/**
	 * True builds the full edit bar; the selection constructor sets it false to get the
	 * Übernehmen/Abbruch bar instead.
	 */
	private boolean editieren = true;
	
	/**
	 * Set only by the selection constructor; a double click in the table then presses Übernehmen.
	 */
	private boolean doDoubleClick = false;
	
	private final static Logger logger = Logger.getLogger(JDBFenster.class.getName() );
	/**
	 * Set when the add-button text is "Kontakt": the Kontakt button is shown and createTable adds
	 * an archive folder chooser.
	 */
	boolean bAnsprechpartner = false;
	
	/**
	 * Set for "Positionen"; setMode then disables the add button while no record is shown.
	 */
	boolean disableAddButton = false;
	
	/**
	 * Keeps the New button disabled in every mode.
	 */
	boolean hideNewButton = false;
	
	/**
	 * When true and changeLieferdatum is false, the print slot holds a blank label instead of the
	 * print button.
	 */
	private boolean noDrucken = false;
	
	/**
	 * True turns the print slot into a button that sets the delivery date of all positions.
	 */
	private boolean changeLieferdatum = false;

	/**
	 * Combo from outside this panel. On New, its selected text preselects the first lookup combo,
	 * and it is enabled only outside EDIT mode.
	 */
	private JComboBox<String> zusObjektCombo = null;
	
	/**
	 * Starts at -1/-1 so that getLastSelectedIndex returns -1 until a row has been selected.
	 */
	private Schluessel schluessel = new Schluessel(-1, -1);

	/**
	 * Archive folder chooser, created only for Kontakt windows; setMode enables it only in EDIT
	 * mode.
	 */
	private JButton butFileChooser;
	
	/**
	 * Receives the result of the Übernehmen and Abbruch buttons in selection mode.
	 */
	protected IfWndClose ifUebernehmen = null;
	
	/**
	 * Context menu shown on a popup trigger in the table; null shows nothing.
	 */
	private JPopupMenu popup=null;
	
	/**
	 * If not empty, initFrame places a header panel with this text above the table.
	 */
	private String titel;
	
	/**
	 * The order of these constants is the order of the buttons in the bar and their index in
	 * butEdit. MAX_BUT_UNTEN (ordinal 8) is the button count, and the BUT_DUMMY slot (7) holds the
	 * add button.
	 */
	enum ButtonTypes {
		BUT_NEU,
		BUT_AENDERN,
		BUT_LOESCHEN,
		BUT_SPEICHERN,
		BUT_ABBRUCH,
		BUT_DRUCKEN,
		BUT_ANSPRECHPARTNER,
		BUT_DUMMY,
		MAX_BUT_UNTEN
	};
	
	/**
	 * Key and subkey of the selected row, filled by selektFelder from the first and second column.
	 */
	public class Schluessel{
		
		int key;
		int subKey;
		
		Schluessel(int key, int subKey){
			this.key = key;
			this.subKey = subKey;
		}
		
		public int getKey() {
			return key;
		}
		
		/**
		 * Notifies the listener on every call, even when the value is unchanged.
		 */
		public void setKey(int key) {
			this.key = key;
			if(ifChangeSelection!= null){
				ifChangeSelection.selectionChanged(key);
			}
		}
		
		public int getSubKey() {
			return subKey;
		}
		/**
		 * Unlike setKey, changing the subkey does not notify the listener.
		 */
		public void setSubKey(int subKey) {
			this.subKey = subKey;
		}

	}

	/**
	 * Two fixed column/value pairs that, together with the first input field, identify a row.
	 */
	public class ThreeKeys{
		String field1;
		String field2;

		int keyValue1;
		int keyValue2;

		/**
		 * constructor for three value key.
		 * 
		 * @param field1
		 * @param value1
		 * @param field2
		 * @param value2
		 */
		public ThreeKeys(String field1, int value1, String field2, int value2){
			this.field1 = field1;
			this.field2 = field2;
			keyValue1 = value1;
			keyValue2 = value2;
		}
		
		/**
		 * The leading space lets it follow the table name directly; for example, ("f1", 5, "f2",
		 * 7) yields " where f1 = 5 AND f2 = 7".
		 */
		public String getWhereClause(){
			String sQuery = " where ";
			sQuery += field1;
			sQuery += " = ";
			sQuery += keyValue1;
			
			sQuery += " AND ";
			sQuery += field2;
			sQuery += " = ";
			sQuery += keyValue2;
			return sQuery;
		}
		
		/**
		 * Reloads the table at once so that it matches the new key.
		 */
		public void changeKey1(int value){
			keyValue1 = value;
			refresh();
		}
		public void changeKey2(int value){
			keyValue2 = value;
			refresh();
		}
	}
	
	public boolean isInsertMode() {
		return bInsertMode;
	}

	/**
	 * Initialization of the subclasses
	 * The parameter indicates if the first field (the ID) 
	 * will be entered by the user or the system
	 */
	private void initFrame() {

		// Overrides the logger level only when the application has configured one.
		if(Main.logLevel != null){
			// check log-level
			logger.setLevel(Main.logLevel);
		}
		
		// Only a table still taller than 650 px is shrunk for the screen. The default 690
		// qualifies, but after the 200 px reduction (490) it does not; for example, WXGAHD turns
		// 690 into 550.
		if(TABLE_HEIGHT > 650){
			switch (Main.aufloesung) {
			case WXGAHD:
				TABLE_HEIGHT = TABLE_HEIGHT - 140;
				break;
			case WSXGA:
				TABLE_HEIGHT = TABLE_HEIGHT - 90;
				break;
			case DSVGA:
				TABLE_HEIGHT = TABLE_HEIGHT - 110;
				break;
			default:
				break;
			}
			
		}
		
		// Further platform adjustment; for example, 550 on Windows becomes 535.
		if(Main.bWindows){
			TABLE_HEIGHT -= 15;
		}else if(Main.Synthetika){
			TABLE_HEIGHT -= 25;
		}
		
		
		
		setLayout(new BorderLayout(2, 2));
		// The bar is padded with blank labels on both sides so that its buttons do not touch the
		// window edges.
		if( editieren ){
			JPanel pan = new JPanel(new BorderLayout());
			pan.add(new JLabel("  "), BorderLayout.EAST);
			pan.add(new JLabel("  "), BorderLayout.WEST);
			pan.add(getBottomPanel());
			add(pan, BorderLayout.SOUTH);
			
			// This has to come after getBottomPanel, which creates butEdit; slot 0 is the New
			// button.
			if (hideNewButton == true) {
				// Der Neu-Button wurde gesperrt, da er nicht gefuellt werden soll.
				butEdit[0].setEnabled(false);
			}
		}else{
			add(getAuswahlPanel(),BorderLayout.SOUTH);
		}
		
		if( titel != null && titel.length() > 0){
			// Wenn ein Tittel gesetzt wurde, Panel hinzufuegen
			add(Main.getHeaderPanel(titel), BorderLayout.NORTH);
		}
		
		// Created here, before createTable adds the lookup combos; the listeners built above read
		// it only when they fire.
		comboFields = new ArrayList<JDBComboBox>(10);
	}

	/**
	 * Initialization of the subclasses
	 * The parameter indicates if the first field (the ID) 
	 * will be entered by the user or the system
	 * 
	 * @param reduceTableHeight,
	 *            subtract 200 Pixel from default table height
	 * @param hideNewButton 
	 * 
	 */
	protected JDBFenster(String titel, String tableName, String addButtonText, boolean reduceTableHeight, boolean hideNewButton) {
		
		this.titel = titel; 
		
		// The reduction comes before initFrame, so a reduced table skips the resolution adjustment
		// there.
		if (reduceTableHeight)
			TABLE_HEIGHT = TABLE_HEIGHT - 200;
		this.tablename = tableName;
		
		this.hideNewButton = hideNewButton;
		
		addButton = true;
		// "Kontakt" gets a Zurück button plus the contact button and folder chooser, "Positionen"
		// may be disabled by setMode, and "Fertig" hides printing and gets the OK icon.
		if (addButtonText.equals("Kontakt")) {
			bAnsprechpartner = true;
			this.addButtonText = new String("Zur\u00fcck");
		}
		else if (addButtonText.equals("Positionen")) {
			disableAddButton = true;
			this.addButtonText = new String(addButtonText);
		}
		else if (addButtonText.equals("Fertig")) {
			noDrucken = true;
			this.addButtonText = new String(addButtonText);
		}
		else {
			this.addButtonText = new String(addButtonText);
		}
		
		// Called last because the bar it builds reads the flags set above.
		initFrame();
		
	}

	/**
	 * Builds a window without an add button; the print button stays visible because noDrucken
	 * keeps its default false.
	 */
	protected JDBFenster(String titel, String tablename) {
		this.titel = titel;
		this.tablename = tablename;
		addButton = false;
		initFrame();
	}

	/**
	 * 
	 * @param titel
	 * @param tablename
	 */
	public JDBFenster(String titel, String tablename, boolean noDrucken) {
		this.titel = titel;
		this.tablename = tablename;
		addButton = false;
		this.noDrucken = noDrucken;
		initFrame();
	}
	
	

	/**
	 * Initialization of the subclasses
	 * The parameter indicates if the first field (the ID) 
	 * will be entered by the user or the system
	 * 
	 * @param key
	 *            specifies the first id for selection of detailed datarows
	 */
	public JDBFenster(String titel, String tablename, int key) {
		this.titel = titel;
		this.tablename = tablename;
		// Todo: Bezeichnung muss noch angepasst werden
		addButton = true;
		// A back button is always added; key is kept as the parent key for new records.
		addButtonText = new String("Zur\u00fcck");
		initFrame();
		keyValue = key;
	}

	/**
	 * Initialization of the subclasses
	 * The parameter indicates if the first field (the ID) 
	 * will be entered by the user or the system
	 * 
	 * @param key
	 *            specifies the first id for selection of detailed datarows
	 * @param titel
	 * @param tablename
	 * @param reduceTableHeight
	 */
	public JDBFenster(int key, int status, String titel, String tablename, boolean reduceTableHeight) {
		this.titel = titel;
		if (reduceTableHeight)
			TABLE_HEIGHT = TABLE_HEIGHT - 200;
		noDrucken = true;
		// A status below 20 turns the print slot into the delivery date button: 10 gives true, 20
		// gives false.
		changeLieferdatum = (status < 20) ? true : false;
		this.tablename = tablename;
		addButton = true;
		addButtonText = new String("Zur\u00fcck");
		// With a key of 0 or less, keyValue stays 0 and the delivery date button does nothing.
		if (key > 0)
			keyValue = key;

		initFrame();
	}

	/**
	 * Initialization of the subclasses
	 * The parameter indicates if the first field (the ID) 
	 * will be entered by the user or the system
	 * 
	 * @param drucken
	 *            if false, the button "drucken" will be disabled. 
	 * @param key
	 *            specifies the first id for selection of detailed datarows
	 * @param titel
	 * @param tablename
	 * @param reduceTableHeight
	 */
	public JDBFenster(boolean drucken, String titel, String tablename, int key, boolean reduceTableHeight) {
		this.titel = titel;
		if (reduceTableHeight)
			TABLE_HEIGHT = TABLE_HEIGHT - 200;
		// The print button appears only when drucken is true.
		noDrucken = !drucken;
		this.tablename = tablename;
		addButton = true;
		addButtonText = new String("Zur\u00fcck");
		if (key > 0)
			keyValue = key;

		initFrame();
	}

	/**
	 * Initialization of the subclasses
	 * The parameter indicates if the first field (the ID) 
	 * will be entered by the user or the system
	 * 
	 * @param titel
	 * @param tablename
	 * @param fensterName
	 * @param reduceTableHeight,
	 *            subtract 200 Pixel from default table height
	 * 
	 * @param key
	 */
	protected JDBFenster(String titel, String tablename, String fensterName, boolean reduceTableHeight, int key) {
		this.titel = titel;
		if (reduceTableHeight)
			TABLE_HEIGHT = TABLE_HEIGHT - 200;
		this.tablename = tablename;
		addButton = true;
		// Todo: Bezeichnung mochte noch angepasst werden
		if (fensterName.equals("Kontakt")) {
			bAnsprechpartner = true;
			addButtonText = new String("Zur\u00fcck");
		}
		else
			addButtonText = new String(fensterName);
		keyValue = key;

		initFrame();
	}

	/**
	 * Selection window: instead of edit buttons it shows Übernehmen and Abbruch, and a double
	 * click on a row also presses Übernehmen. The key is stored only if positive.
	 */
	public JDBFenster(String titel, String tablename, int key, boolean auswahl) {
		
		this.titel = titel;
		this.tablename = tablename;
		addButton = false;
		editieren = false;
		doDoubleClick = true;
		
		initFrame();
		
		if( key > 0){
			this.keyValue = key;
		}
	}


	/**
	 * Builds the edit bar. One listener is made per action, then the buttons are created in
	 * ButtonTypes order into a one-row grid, each stored at its ordinal in butEdit; the add button
	 * or a placeholder label comes last.
	 */
	private JPanel getBottomPanel() {
		ActionListener newAction = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// New: switches to EDIT, clears every input and resets the combos, then fills the
				// key inputs.
				setMode(DbMode.EDIT);
				for (int i = 0; i < anzahlFelder; i++) {
					editFields[i].setText("");
				}
				for (int i = 0; i < comboFields.size(); i++) {
					// The first combo takes the text chosen in zusObjektCombo so that the new
					// record inherits it; the others go to their first entry. setIdx writes the
					// combo choice into its field.
					if ((i == 0) && (zusObjektCombo != null)){
						String itemText = zusObjektCombo.getItemAt(zusObjektCombo.getSelectedIndex());
						comboFields.get(i).setSelectedItem(itemText);
					}
					else{
						comboFields.get(i).setSelectedIndex(0);
					}
					comboFields.get(i).setIdx();
				}
				// Save reads this flag to build an insert instead of updates.
				bInsertMode = true;

				// With bEditID the user types the ID; otherwise getNewID supplies max + 1, for
				// example 42 when the highest stored ID is 41.
				if (bEditID) {
					neuerDatensatz();

					// Without a parent key, input 0 is the record ID. With addWhereClause or
					// selectSecondField, input 0 holds the parent key from getKeyValue and input 1
					// the record's own ID.
					if (addWhereClause == null && !selectSecondField) {
						editFields[0].setText("");
						editFields[0].setEnabled(true);
						editFields[0].requestFocus();
					} else {
						// abhaengiger Wert bei AddWhereClause
						editFields[0].setText(getKeyValue() + "");
						editFields[0].setEnabled(false);
						// ID fuer neuen Datensatz
						editFields[1].setText("");
						editFields[1].setEnabled(true);
						editFields[1].requestFocus();
					}
				} else {
					int newId = getNewID();
					neuerDatensatz();

					if (addWhereClause== null && !selectSecondField) {
						editFields[0].setText(newId + "");
						editFields[0].setEnabled(false);
						editFields[1].requestFocus();
					} else {
						// abhaengiger Wert bei AddWhereClause
						editFields[0].setText(getKeyValue() + "");
						editFields[0].setEnabled(false);
						// ID fuer neuen Datensatz
						editFields[1].setText(newId + "");
						editFields[1].setEnabled(false);
						editFields[2].requestFocus();
					}
				}
			}
		};

		ActionListener cancelAction = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// An aborted insert has no row in the table, so the first table row is selected
				// again by its ID, within the three-value key when one is set.
				if (bInsertMode) {
					int id = (int) JDBFeld.getLong((String) detail.getValueAt(0, 0)); // Selektierte Zeile nach Abbruch
					if (threeValueKey != null) {
						selektZeile(threeValueKey.keyValue1, threeValueKey.keyValue2, id);
					} else {
						selektZeile(id, 0, -1);
					}
				}
				JDBButton b = (JDBButton) e.getSource();
				// The button toggles its own mode: Abbruch is created for EDIT, so pressing it
				// while editing returns to BROWSE.
				switch (b.getEditMode()) {
				case BROWSE:
					setMode(DbMode.EDIT);
					break;
				case EDIT:
					setMode(DbMode.BROWSE);
					break;
				}
				// The subclass cancel hook runs after the mode has been restored.
				cancel();
			}
		};

		ActionListener saveAction = new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// This hook runs for updates as well as inserts; false stops before any SQL.
				if (preInsert() == false)
					return;

				int anzUpdate = 0;
				// Captured now because setMode(BROWSE) after the statements resets bInsertMode.
				boolean doPostInsert = bInsertMode;
				if (list != null && conn != null) {
					// The array caps the statements at ten: one insert, or one update per modified
					// field plus one per computed default. sParams keeps the bound values for each
					// statement slot.
					String sQuery[] = new String[10];
					ArrayList<ArrayList<String>> sParams = newParamLists(sQuery.length);
					boolean doPostUpdate = false;
					int postID = -1;
					int postSubkey = -1;
					int postThirdKey = -1;	// Buchung
					
					if (bInsertMode) {
						anzUpdate = 1;
						sQuery[0] = new String("insert into ");
						sQuery[0] += tablename;
						sQuery[0] += " (";
						// With a three-value key, the two fixed columns lead the column list, and
						// input 0 becomes the third key for reselection and the post hook.
						if (threeValueKey != null) {
							sQuery[0] += threeValueKey.field1;
							sQuery[0] += ", ";
							sQuery[0] += threeValueKey.field2;
							sQuery[0] += ", ";
							postID = threeValueKey.keyValue1;
							postSubkey = threeValueKey.keyValue2;
							postThirdKey = (int) JDBFeld.getLong(editFields[0].getText());
						} else {
							postID = (int) JDBFeld.getLong(editFields[0].getText());
							postSubkey = (int) JDBFeld.getLong(editFields[1].getText());
						}
						// Each non-lookup field takes its value from its input, while lookup
						// fields keep the value their combo set. Fields that are null are left out
						// of both the column list and the value list.
						for (int i = 0; i < anzahlFelder; i++) {
							JDBFeld help = list.get(i);
							if (help.getDbTyp() != DB_TYP.TYP_LOOKUP)
								help.set(editFields[i].getText());
							if (!help.isNull()) {
								sQuery[0] += list.get(i).dbFeld;
								if (i < anzahlFelder - 1) {
									sQuery[0] += ", ";
								}
							}
						}
						// Removes the trailing separator left when the last field was null.
						if (sQuery[0].endsWith(", ")) {
							sQuery[0] = sQuery[0].substring(0, sQuery[0].length() - 2);
						}
						// Default columns are appended after the input fields, in defaultList
						// order, matching the order of their values below.
						if (defaultList != null) {
							for (int i = 0; i < defaultList.size(); i++) {
								sQuery[0] += ", ";
								sQuery[0] += defaultList.get(i).dbFeld;
							}
						}
						sQuery[0] += ") values(";
						if (threeValueKey != null) {
							sQuery[0] += threeValueKey.keyValue1;
							sQuery[0] += ", ";
							sQuery[0] += threeValueKey.keyValue2;
							sQuery[0] += ", ";
						}
						for (int i = 0; i < anzahlFelder; i++) {
							JDBFeld help = list.get(i);
							if (!help.isNull()) {
								// Text and PDF values are bound as ? parameters, in column order,
								// into the list for statement 0; numbers are written inline and
								// dates are quoted.
								switch (help.getDbTyp()) {
								case TYP_INTEGER:
									// May write a day difference instead of the field's own value;
									// see parseIntValue.
									sQuery[0] += parseIntValue(help);
									break;
								case TYP_STRING:
									sQuery[0] += "?";
									sParams.get(0).add(String.valueOf(help.valueString));
									break;
								case TYP_FLOAT:
									sQuery[0] += help.valueFloat;
									break;
								case TYP_LOOKUP:
									sQuery[0] += help.valueInt;
									break;
								case TYP_DATE:
									sQuery[0] += "'";
									sQuery[0] += help.getDate();
									sQuery[0] += "'";
									break;
								case TYP_PDF:
									sQuery[0] += "?";
									sParams.get(0).add(String.valueOf(help.getPdf()));
									break;
								case TYP_DATETIME:
									sQuery[0] += "'";
									sQuery[0] += help.getDateTime();
									sQuery[0] += "'";
									break;
								default:
									break;
								}
								if (i < anzahlFelder - 1) {
									sQuery[0] += ", ";
								}
							}
						}
						if (sQuery[0].endsWith(", ")) {
							sQuery[0] = sQuery[0].substring(0, sQuery[0].length() - 2);
						}
						if (defaultList != null) {
							for (int i = 0; i < defaultList.size(); i++) {
								sQuery[0] += ", ";
								JDBFeld hlp = defaultList.get(i);
								// A default linked to two fields by index gets their float
								// difference from subFloat; any other default writes its fixed
								// valueInt.
								if (hlp.minuend >= 0 && hlp.subtrahend >= 0) {
									JDBFeld minuendField = list.get(hlp.minuend);
									JDBFeld subtrahendField = list.get(hlp.subtrahend);
									sQuery[0] += subFloat(minuendField.valueFloat, subtrahendField.valueFloat); 
								} else {
									sQuery[0] += defaultList.get(i).valueInt;
								}
							}
						}
						sQuery[0] += ");";
					} else {
						doPostUpdate = false;
						String updatePrefix = new String();
						updatePrefix = "update ";
						updatePrefix += tablename;
						updatePrefix += " set ";
						// One update statement per modified field; PDF fields keep the value that
						// their button already set.
						for (int i = 0; i < anzahlFelder; i++) {
							JDBFeld help = list.get(i);
							if (help.getDbTyp() != DB_TYP.TYP_PDF)
								help.set(editFields[i].getText());
							// Modified means changed against the baseline that editAction set
							// through init.
							if (help.isModified()) {
								doPostUpdate = true;
								sQuery[anzUpdate] = new String(updatePrefix);
								sQuery[anzUpdate] += help.dbFeld;
								sQuery[anzUpdate] += "=";
								switch (help.getDbTyp()) {
								case TYP_INTEGER:
									sQuery[anzUpdate] += parseIntValue(help);
									break;
								case TYP_STRING:
									sQuery[anzUpdate] += "?";
									sParams.get(anzUpdate).add(String.valueOf(help.valueString));
									break;
								case TYP_FLOAT:
									sQuery[anzUpdate] += help.valueFloat;
									break;
								case TYP_LOOKUP:
									sQuery[anzUpdate] += help.valueInt;
									break;
								case TYP_DATE:
									sQuery[anzUpdate] += "'";
									sQuery[anzUpdate] += help.getDate();
									sQuery[anzUpdate] += "'";
									break;
								case TYP_PDF:
									sQuery[anzUpdate] += "?";
									sParams.get(anzUpdate).add(String.valueOf(help.getPdf()));
									break;
								case TYP_DATETIME:
									sQuery[anzUpdate] += "'";
									sQuery[anzUpdate] += help.getDateTime();
									sQuery[anzUpdate] += "'";
									break;
								default:
									break;
								}
								sQuery[anzUpdate] += " where ";
								// The row is found by the two fixed keys plus input 0, or by input
								// 0 alone, plus input 1 when addWhereClause is set.
								if (threeValueKey != null) {
									sQuery[anzUpdate] += threeValueKey.field1;
									sQuery[anzUpdate] += " = ";
									sQuery[anzUpdate] += threeValueKey.keyValue1;
									sQuery[anzUpdate] += " AND ";
									sQuery[anzUpdate] += threeValueKey.field2;
									sQuery[anzUpdate] += " = ";
									sQuery[anzUpdate] += threeValueKey.keyValue2;
									sQuery[anzUpdate] += " AND ";
									sQuery[anzUpdate] += list.get(0).dbFeld;
									sQuery[anzUpdate] += "=";
									sQuery[anzUpdate] += editFields[0].getText();
									postID = threeValueKey.keyValue1;
									postSubkey = threeValueKey.keyValue2;
									postThirdKey = (int) JDBFeld.getLong(editFields[0].getText());
								} else {
									sQuery[anzUpdate] += list.get(0).dbFeld;
									sQuery[anzUpdate] += "=";
									sQuery[anzUpdate] += editFields[0].getText();
									postID = (int) JDBFeld.getLong(editFields[0].getText());
									if (addWhereClause != null) {
										sQuery[anzUpdate] += " AND ";
										sQuery[anzUpdate] += list.get(1).dbFeld;
										sQuery[anzUpdate] += "=";
										sQuery[anzUpdate] += editFields[1].getText();
										postSubkey = (int) JDBFeld.getLong(editFields[1].getText());
									}
								}
								sQuery[anzUpdate] += ";";
								anzUpdate++;
							}
						}
						// Computed defaults are rewritten on every update, even if no field
						// changed, but they do not trigger postUpdate.
						if (defaultList != null) {
							for (int i = 0; i < defaultList.size(); i++) {
								JDBFeld hlp = defaultList.get(i);
								if (hlp.minuend >= 0 && hlp.subtrahend >= 0) {
									JDBFeld minuendField = list.get(hlp.minuend);
									JDBFeld subtrahendField = list.get(hlp.subtrahend);
									sQuery[anzUpdate] = new String(updatePrefix);
									sQuery[anzUpdate] += hlp.dbFeld;
									sQuery[anzUpdate] += "=";
									sQuery[anzUpdate] += subFloat(minuendField.valueFloat, subtrahendField.valueFloat);
									sQuery[anzUpdate] += " where ";
									sQuery[anzUpdate] += list.get(0).dbFeld;
									sQuery[anzUpdate] += "=";
									sQuery[anzUpdate] += editFields[0].getText();
									if (addWhereClause != null) {
										sQuery[anzUpdate] += " AND ";
										sQuery[anzUpdate] += list.get(1).dbFeld;
										sQuery[anzUpdate] += "=";
										sQuery[anzUpdate] += editFields[1].getText();
									}
									sQuery[anzUpdate] += ";";
									anzUpdate++;
								}
							}
						}
					}
					// i is kept outside the loop so the catch can log the statement that failed;
					// statements before it have already been sent.
					int i = 0;
					try {
						for (i = 0; i < anzUpdate; i++) {
							logger.fine("SQL: " + sQuery[i]);
							executeWithParams(sQuery[i], sParams.get(i));
						}
						// Reloads, leaves EDIT and selects the saved row. On failure these steps
						// and both post hooks are skipped.
						refresh();
						setMode(DbMode.BROWSE);
						selektZeile(postID, postSubkey, postThirdKey);
					} catch (SQLException e1) {
						logger.severe("Fehler bei SQL-Anweisung: " + sQuery[i]);
						logger.severe(e1.getMessage());
						doPostInsert = false;
						doPostUpdate = false;
					}
					// The post hooks run after the refresh, so they see the reloaded table.
					if (doPostInsert)
						postInsert(postID, postSubkey, postThirdKey);
					if (doPostUpdate)
						postUpdate(postID, postSubkey, postThirdKey);
				}
			}
		};

		ActionListener deleteAction = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (list != null && conn != null) {
					int id = 0;
					JDBFeld hlp = list.get(0);
					// Nothing happens without a selected row.
					if (detail.getSelectedRow() < 0)
						return;
					String keyText = (String) detail.getValueAt(detail.getSelectedRow(), 0);
					// A lookup first column shows a name, so its key is looked up for preDelete
					// and for the where clause.
					if (hlp.getDbTyp() == DB_TYP.TYP_LOOKUP)
						// Wenn ein LookUp vorliegt, dann brauchen wir fuer die Vorverarbeitung
						// die ID und nicht den Namen
						id = hlp.getLookUpKey(keyText);
					else
						id = (int) JDBFeld.getLong(keyText);

					if (preDelete(id) == false)
						return;
					String sQuery = new String();
					sQuery += "delete from ";
					sQuery += tablename;
					sQuery += " where ";
					sQuery += hlp.dbFeld;
					sQuery += "=";
					if (hlp.getDbTyp() == DB_TYP.TYP_LOOKUP)
						sQuery += hlp.getLookUpKey(keyText);
					else
						sQuery += detail.getValueAt(detail.getSelectedRow(), 0);
					// Dependent tables also match the second column of the selected row.
					if (addWhereClause != null) {
						sQuery += " AND ";
						sQuery += list.get(1).dbFeld;
						sQuery += "=";
						sQuery += detail.getValueAt(detail.getSelectedRow(), 1);
					}
					sQuery += ";";
					try (Statement st = conn.createStatement()) {
						logger.fine("SQL: " + sQuery);
						st.execute(sQuery);
						refresh();
						setMode(DbMode.BROWSE);
					} catch (SQLException fehler) {
						// Every SQL error is shown as the message about dependent documents.
						JOptionPane.showMessageDialog(JDBFenster.this, "Datensatz konnte nicht glöscht werden!" + "\nEs gibt noch dazugehörige Belege.", "Fehler", JOptionPane.INFORMATION_MESSAGE);
						logger.severe("SQL: " + sQuery);
						fehler.printStackTrace();
					}
				}
			}
		};
		ActionListener editAction = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (list != null && conn != null) {
					setMode(DbMode.EDIT);
					bInsertMode = false;
					// Without a selection, the first row is edited.
					int sel = detail.getSelectedRow();
					if (sel < 0)
						sel = 0;
					int idx = -1;
					for (int i = 0; i < anzahlFelder; i++) {
						JDBFeld help = list.get(i);
						String cellText = (String) detail.getValueAt(sel, i);
						// Lookup cells are turned back into keys. init stores each cell as the
						// baseline that save compares against for isModified.
						if (cellText != null) {
							if (help.getDbTyp() == DB_TYP.TYP_LOOKUP){
								int key = getLookupKey(help, cellText); 
								editFields[i].setText(key + "");
								cellText = key + "";
								if(i == 0){
									idx = key;
								}
							}
							else {
								editFields[i].setText(cellText);
								if(i == 0){
									idx = (int) JDBFeld.getLong(cellText);
								}
							}
						} else
							editFields[i].setText("");
						help.init(cellText == null ? "" : cellText);
					}

					// idx is the numeric first column, or its key for a lookup column; it stays -1
					// if that cell is null.
					editieren(idx);
					
					if (addWhereClause != null) {
						editFields[0].setEnabled(false);
						editFields[1].setEnabled(false);
						editFields[2].requestFocus();
					} else {
						editFields[0].setEnabled(false);
						editFields[1].requestFocus();
					}
				}
			}
		};

		ActionListener addAction = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Passes the ID in input 0 to the subclass action.
				addButtonAction((int)JDBFeld.getLong(editFields[0].getText()));
			}
		};

		final ActionListener printAction = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A wait cursor is shown while drucken runs.
				Cursor oldCursor = getCursor();
				Cursor waitCursor = new Cursor(Cursor.WAIT_CURSOR);
				setCursor(waitCursor);

				drucken((int) JDBFeld.getLong(editFields[0].getText()));

				setCursor(oldCursor);
			}
		};

		JPanel pan = new JPanel();
		// One row sized for all slots; the loop below adds only the buttons that apply.
		pan.setLayout(new GridLayout(1, ButtonTypes.MAX_BUT_UNTEN.ordinal()));

		butEdit = new JDBButton[ButtonTypes.MAX_BUT_UNTEN.ordinal()];
		ImageIcon image = null;
		
		int buttonIndex = 0;
		// The loop runs over every constant, including BUT_DUMMY and MAX_BUT_UNTEN, which fall to
		// default, so buttonIndex stays equal to the ordinal.
		for (ButtonTypes bt : ButtonTypes.values()) {
			switch (bt) {
			case BUT_ABBRUCH:
				image = Main.getImageIcon("images/abbruch.png");
				butEdit[buttonIndex] = new JDBButton("Abbruch", DbMode.EDIT, image, JDBButton.ButtonKind.Bottom);
				butEdit[buttonIndex].addActionListener(cancelAction);
				pan.add(butEdit[buttonIndex]);
				if(Main.tooltip >= 2){
					butEdit[buttonIndex].setToolTipText("Hiermit verwerfen Sie die gemachten Änderungen.");
				}
				break;
			case BUT_AENDERN:
				image = Main.getImageIcon("images/aendern.png");
				butEdit[buttonIndex] = new JDBButton("Ändern", DbMode.BROWSE, image, JDBButton.ButtonKind.Bottom);
				butEdit[buttonIndex].addActionListener(editAction);
				pan.add(butEdit[buttonIndex]);
				if(Main.tooltip >= 2){
					butEdit[buttonIndex].setToolTipText("Hiermit ändern Sie den selektierten Datensatz.");
				}
				break;
			case BUT_ANSPRECHPARTNER:
				image = Main.getImageIcon("images/Ansprechpartner.png");
				// The contact button is always created so setMode can address its slot, but it is
				// shown and wired only for Kontakt windows.
				butEdit[buttonIndex] = new JDBButton("Kontakt", DbMode.NONE, image, JDBButton.ButtonKind.Bottom);
				if( bAnsprechpartner ){
					butEdit[buttonIndex].addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							Cursor oldCursor = getCursor();
							Cursor waitCursor = new Cursor(Cursor.WAIT_CURSOR);
							setCursor(waitCursor);

							showAP((int) JDBFeld.getLong(editFields[0].getText()));

							setCursor(oldCursor);
						}
					});
					pan.add(butEdit[buttonIndex]);
					if(Main.tooltip >= 2){
						butEdit[buttonIndex].setToolTipText("Hiermit erfassen Sie Ihre Ansprechpartner.");
					}
				}
				break;
			case BUT_DRUCKEN:
				// The print slot holds the delivery date button, the print button or a blank
				// label, in that priority.
				if (changeLieferdatum)
					image = Main.getImageIcon("images/buchungsjahr_klein.png");
				else
					image = Main.getImageIcon("images/printer.png");
				butEdit[buttonIndex] = new JDBButton("Drucken", DbMode.NONE, image, JDBButton.ButtonKind.Bottom);
				if (changeLieferdatum) {
					butEdit[buttonIndex].addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							changeLieferdatum();
						}
					});
					butEdit[buttonIndex].setText("neues Lieferdat.");
					pan.add(butEdit[buttonIndex]);
					if(Main.tooltip >= 2){
						butEdit[buttonIndex].setToolTipText("Hiermit ändern Sie bei allen Positionen das Lieferdatum.");
					}
				}
				else if (!noDrucken) {
					butEdit[buttonIndex].addActionListener(printAction);
					pan.add(butEdit[buttonIndex]);
					if(Main.tooltip >= 2){
						butEdit[buttonIndex].setToolTipText("Hiermit öffnen Sie das Druckmenü oder drucken das Dokument.");
					}
				}
				else
					pan.add(new JLabel(" "));
				break;
			case BUT_LOESCHEN:
				image = Main.getImageIcon("images/loeschen.png");
				butEdit[buttonIndex] = new JDBButton("Löschen", DbMode.NONE, image, JDBButton.ButtonKind.Bottom);
				butEdit[buttonIndex].addActionListener(deleteAction);
				pan.add(butEdit[buttonIndex]);
				if(Main.tooltip >= 2){
					butEdit[buttonIndex].setToolTipText("Hiermit löschen Sie den selektierten Datensatz.");
				}
				break;
			case BUT_NEU:
				image = Main.getImageIcon("images/neu.png");
				butEdit[buttonIndex] = new JDBButton("Neu", DbMode.BROWSE, image, JDBButton.ButtonKind.Bottom);
				butEdit[buttonIndex].addActionListener(newAction);
				pan.add(butEdit[buttonIndex]);
				if(Main.tooltip >= 2){
					butEdit[buttonIndex].setToolTipText("Hiermit fügen Sie einen neuen Datensatz in die Tabelle " + tablename + " ein.");
				}
				break;
			case BUT_SPEICHERN:
				image = Main.getImageIcon("images/speichern.png");
				butEdit[buttonIndex] = new JDBButton("Speichern", DbMode.EDIT, image, JDBButton.ButtonKind.Bottom);
				butEdit[buttonIndex].addActionListener(saveAction);
				pan.add(butEdit[buttonIndex]);
				if(Main.tooltip >= 2){
					butEdit[buttonIndex].setToolTipText("Hiermit speichern Sie die Änderungen ab.");
				}
				break;
			default:
				break;
			}
			buttonIndex++;
				
		}
		// Set add-button
		if (addButton) {
			String butPngFile; 
			// The icon depends on the text, compared case-insensitively.
			if (addButtonText.equalsIgnoreCase("zurück"))
				butPngFile = "images/zurueck.png";
			else if(addButtonText.equalsIgnoreCase("Fertig"))
				butPngFile = "images/ok.png";
			else
				butPngFile = "images/zusatz.png";
			image = Main.getImageIcon(butPngFile);

			butEdit[ButtonTypes.MAX_BUT_UNTEN.ordinal() - 1] = new JDBButton(addButtonText, DbMode.BROWSE, image, JDBButton.ButtonKind.Bottom);
			pan.add(butEdit[ButtonTypes.MAX_BUT_UNTEN.ordinal() - 1]);
			butEdit[ButtonTypes.MAX_BUT_UNTEN.ordinal() - 1].addActionListener(addAction);
			// The new GUI shows this tooltip from level 2, the old one from level 3.
			if (Main.neueGUI == Main.GUI.Neu) {
				if(Main.tooltip >= 2 ){
					butEdit[ButtonTypes.MAX_BUT_UNTEN.ordinal() - 1].setToolTipText(addButtonText);
				}
			}else{
				if(Main.tooltip >= 3 ){
					butEdit[ButtonTypes.MAX_BUT_UNTEN.ordinal() - 1].setToolTipText(addButtonText);
				}
			}

		}else{
			// A blank label keeps the grid's last cell filled.
			pan.add(new JLabel(" "));
		}
		return pan;
	}
	
	
	/**
	 * Selection bar: slots 0 to 6 are created, with 1 as Übernehmen and 2 as Abbruch and the rest
	 * as hidden blanks, but only slots 0 to 3 are added to the four-column grid. Slot 7 stays
	 * null.
	 */
	private JPanel getAuswahlPanel(){
		
		ActionListener cancelAction = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				if( ifUebernehmen != null){
					// Abbruch reports -1 and an empty period.
					ifUebernehmen.uebernehmen(-1,"");
				}
			}
		};

		ActionListener okAction = new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// Reports the ID in input 0 and, if a second input exists, its text as the period.
				int id = (int)JDBFeld.getLong(editFields[0].getText());    	   //Buchungsjahr
				String zeitraum = "";
				if( editFields.length > 1){
					zeitraum = editFields[1].getText();							// Jahr oder YYMM
				}
				
				if( ifUebernehmen != null){
					ifUebernehmen.uebernehmen(id,zeitraum);					// Rechnung/Angebot aktualisieren
				}
			}
		};

		JPanel pan = new JPanel();
		int max = 4;
		int i;
		pan.setLayout(new GridLayout(1, max,3,3));

		butEdit = new JDBButton[ButtonTypes.MAX_BUT_UNTEN.ordinal()];
		ImageIcon image = null;
		
		for( i= 0; i < ButtonTypes.MAX_BUT_UNTEN.ordinal() - 1; i++) {
			
			switch( i){
			case 1:
				image = Main.getImageIcon("images/ok.png");
				butEdit[i] = new JDBButton("Übernehmen", DbMode.BROWSE, image, JDBButton.ButtonKind.Bottom);
				butEdit[i].addActionListener(okAction);
				break;
			case 2:
				image = Main.getImageIcon("images/zurueck.png");
				butEdit[i] = new JDBButton("Abbruch", DbMode.BROWSE, image, JDBButton.ButtonKind.Bottom);
				butEdit[i].addActionListener(cancelAction);
				break;
			default:
				butEdit[i] = new JDBButton("", DbMode.BROWSE, image, JDBButton.ButtonKind.Bottom);
				butEdit[i].setVisible(false);
				break;
			}
			if( i < max) {
				pan.add(butEdit[i]);
			}
		}
		return pan;
	}
	
	/**
	 * Applies a mode: the buttons follow it, inputs, combos, date choosers and the file button are
	 * usable only in EDIT, and leaving EDIT ends insert mode.
	 */
	protected void setMode(DbMode newMode) {
		if (pdfButton != null)
			pdfButton.setEnabled(newMode == DbMode.EDIT);
		if (!hideNewButton)
			butEdit[ButtonTypes.BUT_NEU.ordinal()].setEditMode(newMode);
		else
			butEdit[ButtonTypes.BUT_NEU.ordinal()].setEnabled(false);
		// Slots 1 to 6 follow the mode; the add slot is handled separately because it may be null.
		for (int i = 1; i < ButtonTypes.MAX_BUT_UNTEN.ordinal() - 1; i++) {
			butEdit[i].setEditMode(newMode);
		}

		// Add-Button
		if (addButton) {
			butEdit[ButtonTypes.MAX_BUT_UNTEN.ordinal() - 1].setEditMode(newMode);
		}
		for (int i = 0; i < anzahlFelder; i++) {
			editFields[i].setEditable((newMode == DbMode.EDIT));
			editFields[i].setEnabled((newMode == DbMode.EDIT));
		}
		for (int i = 0; i < comboFields.size(); i++) {
			JDBComboBox hlp = comboFields.get(i);
			hlp.setEnabled((newMode == DbMode.EDIT));
		}
		// Any mode other than EDIT ends insert mode.
		if (newMode == DbMode.EDIT) {
			editFields[0].requestFocus();
		} else {
			bInsertMode = false;
		}
		if (zusObjektCombo != null) {
			// The external combo is locked while editing so that the parent record cannot change.
			zusObjektCombo.setEnabled((newMode != DbMode.EDIT));
		}
		for (int i = 0; i < anzKal; i++)
			auswKal[i].setEnabled((newMode == DbMode.EDIT));
		if (butFileChooser != null)
			butFileChooser.setEnabled((newMode == DbMode.EDIT));

		// An empty input 0 means no record is shown, so edit, print and delete (and the Positionen
		// add button) are disabled. Doing this last overrides the mode set above.
		if(editFields[0].getText().isEmpty()){
			butEdit[ButtonTypes.BUT_AENDERN.ordinal()].setEnabled(false);
			butEdit[ButtonTypes.BUT_DRUCKEN.ordinal()].setEnabled(false);
			butEdit[ButtonTypes.BUT_LOESCHEN.ordinal()].setEnabled(false);
			if( disableAddButton){
				butEdit[ButtonTypes.MAX_BUT_UNTEN.ordinal() - 1].setEnabled(false);
			}
		}
		else{
			butEdit[ButtonTypes.BUT_AENDERN.ordinal()].setEditMode(newMode);
			butEdit[ButtonTypes.BUT_DRUCKEN.ordinal()].setEditMode(newMode);
			butEdit[ButtonTypes.BUT_LOESCHEN.ordinal()].setEditMode(newMode);
		}
	}

	/**
	 * Set header and control-keys
	 * 
	 * For default: dbFeld for display == DbFeld
	 * 
	 * all numeric entries are right-aligned, all other left-aligned
	 * 
	 * @param list
	 */
	public JPanel createTable(ArrayList<JDBFeld> list, Connection conn, JDBFenster win) {
		// Has to be called once, after construction; the actions test list and conn to see whether
		// it has been called.
		this.client = win;
		this.list = list;
		this.conn = conn;
		anzahlFelder = list.size();
		panTable = new JPanel();
		// No layout manager, so the table and inputs are placed by explicit bounds.
		panTable.setLayout(null);
		editFields = new JDBEingabe[anzahlFelder];
		Component[] comp = new Component[anzahlFelder];
		this.auswKal = new JDateChooser[ButtonTypes.MAX_BUT_UNTEN.ordinal()];
		this.anzKal = 0;
		// Inputs sit in one row just under the table: y = OFFSET_Y + TABLE_HEIGHT + 2, for example
		// 692 for an unadjusted 690. x moves on by size + 1 per field.
		int x = OFFSET_X + 2;
		int y = OFFSET_Y + TABLE_HEIGHT + 2;
		for (int i = 0; i < anzahlFelder; i++) {
			JDBFeld hlp = list.get(i);
			editFields[i] = new JDBEingabe(hlp, hlp.getDbTyp(), ((hlp.validYear != null) ? true : false));
			
			String tt = hlp.getTooltip();

			// The tooltip falls back to the column's display name.
			if( tt.isEmpty() ){
				tt = hlp.displayName;
			}
			if( Main.tooltip >= 2){
				editFields[i].setToolTipText( tt );
			}
			hlp.setEingabe(editFields[i]);
			panTable.add(editFields[i]);

			// A date field shows a chooser at the field's place and hides the input, which keeps
			// the text value.
			if (hlp.getDbTyp() == DB_TYP.TYP_DATE) {
				MyJSpinnerDateEditor dateEditor = new MyJSpinnerDateEditor(editFields[i]);
				dateEditor.setDateFormatString("dd.MM.yyyy");
				
				if( Main.tooltip >= 2){
					dateEditor.setToolTipText( hlp.getTooltip() );
				}

				editFields[i].setDateEditor(dateEditor);
				MyDateChooser dc = new MyDateChooser(editFields[i], dateEditor);
				dc.setDate(null);
				logger.fine("JDateChooser erzeugt");
				panTable.add(dc);
				dc.setBounds(x, y, hlp.size, Main.HOEHE);
				editFields[i].setVisible(false);
				auswKal[anzKal++] = dc;
			} else if(hlp.getDbTyp() == DB_TYP.TYP_PDF){
				editFields[i].setPdfButton(hlp);
			} else{
				editFields[i].setBounds(x, y, hlp.size, Main.HOEHE);
			}
			
			if (hlp.validYear != null) {
				editFields[i].setValidYear(hlp.validYear);
			}
		
			switch (hlp.getDbTyp()) {
			case TYP_STRING:
				editFields[i].setHorizontalAlignment(JTextField.LEFT);
				comp[i] = editFields[i];
				break;
			case TYP_LOOKUP:
				// setValues also replaces lookupList, which is passed to the new combo at once.
				String[] values = setValues(hlp);
				
				JDBComboBox c = new JDBComboBox(values, editFields[i], lookupList, hlp.getTooltip());
				editFields[i].setVisible(false);

				panTable.add(c);
				c.setBounds(x, y, hlp.size, Main.HOEHE);
				comp[i] = c;
				comboFields.add(c);
				editFields[i].setCombo(c);
				break;
			// comp stays null for PDF fields.
			case TYP_PDF:
				pdfButton = hlp.getButton();
				pdfButton.setBounds(x, y, hlp.size, Main.HOEHE);
				panTable.add(pdfButton);
				break;
			default:
				editFields[i].setHorizontalAlignment(JTextField.RIGHT);
				comp[i] = editFields[i];
				break;
			}
			x += (hlp.size + 1);
		}

		// Second pass: focus order can only be wired once all components exist. Each field points
		// to the next, and the last one points to the Save slot.
		int anzCombo = 0;
		for (int i = 0; i < anzahlFelder; i++) {
			JDBFeld hlp = list.get(i);
			if (hlp.getDbTyp() == DB_TYP.TYP_LOOKUP) {
				// Combos are taken in creation order, which matches the order of lookup fields.
				JDBComboBox c = comboFields.get(anzCombo++);
				if (c != null) {
					if (i == anzahlFelder - 1)
						// Todo: Blöder Hack...
						c.setNextElement(butEdit[3]);
					else
						c.setNextElement(comp[i + 1]);
				}
			} else if (i == anzahlFelder - 1)
				editFields[i].setNextElement(butEdit[ButtonTypes.BUT_SPEICHERN.ordinal()]);
			else
				editFields[i].setNextElement(comp[i + 1]);
			if (hlp.m1 >= 0 && hlp.m2 >= 0)
				editFields[i].setMultiplikanten(editFields[hlp.m1], editFields[hlp.m2]);
			// Links a computed input to its source inputs by their indexes in list.
			if (hlp.divident >= 0 && hlp.divisor != null)
				editFields[i].setDividenten(editFields[hlp.divident], hlp.divisor);
			if (hlp.minuend >= 0 && hlp.subtrahend >= 0)
				editFields[i].setSubtraktion(editFields[hlp.minuend], editFields[hlp.subtrahend]);
		}

		// The folder chooser sits right of the last input, which receives the chosen path.
		if( bAnsprechpartner) {
			// Button zum Auswaehlen der Arvchiv-Directories
			butFileChooser = new JButton("?");
			butFileChooser.setBounds(x, y, Main.HOEHE, Main.HOEHE);
			butFileChooser.addActionListener(new ActionListener() {
				public void actionPerformed (ActionEvent e)
				{
					String chosen = new String("");
					JFileChooser chooser = new JFileChooser();
					chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
					int returnVal = chooser.showDialog(Main.getMainFrame(),"Archiv-Verzeichnis für den Kunden wählen");
					
					if (returnVal == JFileChooser.APPROVE_OPTION) {
						File dir;
						chosen = chooser.getSelectedFile().getPath();
						if (chosen.length() > 1){
							editFields[anzahlFelder-1].setText(chosen);
							String path = chosen + "/";
							// defaultList entry 0 selects which subfolders are created: art 1
							// creates five, art 2 creates two; existing folders are left as they
							// are.
							if (defaultList.size() > 0) {
								int art = defaultList.get(0).valueInt;
								if (art == 1) {
									// Pfade fuer A+R erzeugen
									dir = new File (path + Main.vzArchiveAB);
									dir.mkdir();
									dir = new File (path + Main.vzArchiveAngebot);
									dir.mkdir();
									dir = new File (path + Main.vzArchiveLieferschein);
									dir.mkdir();
									dir = new File (path + Main.vzArchiveRechnung);
									dir.mkdir();
									dir = new File (path + Main.vzArchiveMahnung);
									dir.mkdir();
								}
								else if (art == 2) {
									dir = new File (path + Main.vzArchiveAnfrage);
									dir.mkdir();
									dir = new File (path + Main.vzArchiveBestellung);
									dir.mkdir();
								}
							}
						}
					}				
				}
			});
			panTable.add(butFileChooser);
		}
		
		// Initial load: selects the first row by its ID, then enters BROWSE.
		if( refresh() > 0){
			int id = (int) JDBFeld.getLong((String)detail.getValueAt(0, 0));
			
			if( threeValueKey != null){
				selektZeile(threeValueKey.keyValue1, threeValueKey.keyValue2, id);
				
			}
			else{
				selektZeile(id,0,-1);
			}
		}
		
		setMode(DbMode.BROWSE);

		return panTable;
	}
	
	/**
	 * Returns the display text for key i, or an empty string when no row matches or the query
	 * fails.
	 */
	private String getLookup(JDBFeld hlp, int i) {
		String ret = new String();
		String sQuery = new String();
		try {
			Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			sQuery = "select ";
			sQuery += hlp.LookupField;
			sQuery += " AS lookup from ";
			sQuery += hlp.LookupTable;
			sQuery += " where ";
			sQuery += hlp.keyField;
			sQuery += "=";
			sQuery += i;
			ResultSet rs = st.executeQuery(sQuery);

			if (rs.next()) {
				ret = rs.getString("lookup");
			}
			rs.close();
			st.close();
		} catch (SQLException e) {
			System.err.println("Fehlerhafte SQL-Anweisung:");
			System.err.println(sQuery);
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Erhalte den Key zu einer LookUp-Zeichenkette
	 * @param hlp
	 * @param lookupString
	 * @return
	 */
	private int getLookupKey(JDBFeld hlp, String lookupString) {
		// 0 is returned when no row matches or the query fails.
		int ret = 0;
		String sQuery = "";
		try {
			sQuery = "select ";
			sQuery += hlp.keyField;
			sQuery += " AS lookup from ";
			sQuery += hlp.LookupTable;
			sQuery += " where ";
			sQuery += hlp.LookupField;
			sQuery += "=?";
			// Lookup-Text als Parameter binden
			PreparedStatement st = conn.prepareStatement(sQuery, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			st.setString(1, lookupString);
			ResultSet rs = st.executeQuery();
			if (rs.next()) {
				ret = rs.getInt("lookup");
			}
			rs.close();
			st.close();
		} catch (SQLException e) {
			logger.severe(sQuery);
			logger.severe(e.toString());
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * get list of string entries for the combo box and set
	 * a list with their database IDs for later saving
	 * 
	 */
	public String[] setValues(JDBFeld hlp) {
		String[] values = null;
		try {
			Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

			// Find out how many entries there are
			String sQuery = "select count(";
			sQuery += hlp.keyField;
			sQuery += ") as anzahl from ";
			sQuery += hlp.LookupTable;
			if (hlp.LookupFilter != null) {
				int orderIndex = hlp.LookupFilter.indexOf("order");
				if(orderIndex==-1){
					sQuery += " " + hlp.LookupFilter;	
				}else{
					sQuery += " " + hlp.LookupFilter.substring(0,orderIndex);
				}
			}
			sQuery += ";";
			
			ResultSet r = st.executeQuery(sQuery);
			int anz = 0;
			if (r.next()) {
				anz = r.getInt("anzahl");
			}
			r.close();
			st.close();
			
			// Now get the combo box entries
			st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			sQuery = "select ";
			sQuery += hlp.keyField;
			sQuery += " AS wert, ";
			sQuery += hlp.LookupField;
			sQuery += " AS lookup from ";
			sQuery += hlp.LookupTable;
			if (hlp.LookupFilter != null) {
				sQuery += " " + hlp.LookupFilter;
			}

			sQuery += ";";
			// An empty lookup table gives one blank entry with key 0, so the combo is never empty.
			if (anz == 0) {
				values = new String[1];
				values[0] = new String("");
				lookupList = new ArrayList<Integer>(1);
				lookupList.add(Integer.valueOf(0));
				st.close();
			} else {
				values = new String[anz];
				lookupList = new ArrayList<Integer>(anz);
				
				ResultSet rs = st.executeQuery(sQuery);
				// Stops at the counted size even if the second query returns more rows.
				for (int i = 0; rs.next() && i < anz; i++) {
					values[i] = new String(rs.getString("lookup"));
					lookupList.add(Integer.valueOf(rs.getInt("wert")));
				}
				rs.close();
				st.close();
				
			}
		} catch (SQLException e) {
			// On an error, null or the partly filled array is returned.
			e.printStackTrace();
		}
		return values;
	}

	/**
	 * Only a menu set through setContexMenu is shown.
	 */
	private void checkPopup(MouseEvent e){
		
		if( popup != null){
			popup.show(e.getComponent(), e.getX(), e.getY());
		}
		
	}
	
	/**
	 * 
	 * @return Anzahl der Datensaetze
	 */
	public int refresh() {
		
		// A left click copies the row into the inputs. The popup trigger is checked on press,
		// release and click because it fires on different events per platform.
		MouseListener e1 = new MouseListener() {
			public void mouseClicked(MouseEvent e) {
				
				if(e.isPopupTrigger()){
					checkPopup(e);
				}else if (e.getButton() == MouseEvent.BUTTON1) {
					selektFelder();
					if (e.getClickCount() == 2 && doDoubleClick == true){
						// Only the selection bar has Übernehmen in slot 1; in the edit bar that
						// slot is Ändern.
						if( butEdit[1].getText().equals("Übernehmen")){
							butEdit[1].doClick();
						}
					}
				}
			}
			public void mouseEntered(MouseEvent e) {}
			public void mouseExited(MouseEvent e) {}
			public void mousePressed(MouseEvent e) {
				if(e.isPopupTrigger()){
					checkPopup(e);
				}
			}
			public void mouseReleased(MouseEvent e) {
				if(e.isPopupTrigger()){
					checkPopup(e);
				}
			}
		};

		String rowData[][] = null;
		// One extra blank column at the end of the table.
		String displayNames[] = new String[anzahlFelder + 1];
		
		for (int i = 0; i < anzahlFelder; i++)
			displayNames[i] = list.get(i).displayName;
		
		displayNames[anzahlFelder] = " ";		// Leere Spalte fuer Editor
		
		// Next look into primary detail table
		String sQuery = "";
		
		try {
			Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

			// Find out how many entries there are
			sQuery = "select count(";
			sQuery += list.get(0).dbFeld;
			sQuery += ") as anzahl from ";
			sQuery += tablename;
			if( threeValueKey != null){
				sQuery += threeValueKey.getWhereClause();
			}
			else{
				if (addWhereClause != null) {
					sQuery += addWhereClause;
				}
				if (filter != null){
					sQuery += " " + filter;	
				}
			}
			sQuery += ";";
			
			logger.fine(sQuery);
			
			ResultSet r = st.executeQuery(sQuery);
			
			if (r.next()) {
				rows = r.getInt("anzahl");
			}
			r.close();
			st.close();

			rowData = new String[rows][anzahlFelder];
			st = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			sQuery = "select ";
			for (int i = 0; i < anzahlFelder; i++) {
				sQuery += list.get(i).dbFeld;
				if (i < anzahlFelder - 1)
					sQuery += ", ";
			}
			// Only the first default column is fetched; it becomes each row's status for the
			// colour renderer.
			if (defaultList != null)
				sQuery += ", " + defaultList.get(0).dbFeld + " ";

			sQuery += " from ";
			sQuery += tablename;
			if( threeValueKey != null){
				sQuery += threeValueKey.getWhereClause();
			}
			else{
				if (addWhereClause != null){
					sQuery += addWhereClause;
				}
				if (filter != null){
					sQuery += " " + filter;	
				}
				// Without orderBy the rows are sorted by the first column; with a three-value key
				// no order clause is added.
				if ((orderBy != null)){
					sQuery += " " + orderBy;
				} else {
					sQuery += " order by ";
					sQuery += list.get(0).dbFeld;
				}
			}
			sQuery += ";";
			
			r = st.executeQuery(sQuery);
			logger.fine("Tabelle oeffnen: " + sQuery);
			// Reallocated with the extra blank column; each row is filled below.
			rowData = new String[rows][anzahlFelder + 1];
			Integer status[] = new Integer[rows];
			ArrayList<Integer> listD = new ArrayList<Integer>(rows);
			ArrayList<Integer> listI = new ArrayList<Integer>(rows);
			ArrayList<Integer> listDate = new ArrayList<Integer>(rows);
			
			TABLE_WIDTH = 0;
			
			// Reads at most the counted number of rows.
			if (r.next()) {
				for (int zeile = 0; zeile < rows; zeile++) {
					for (int i = 0; i < anzahlFelder; i++) {
						JDBFeld hlp = list.get(i);
						switch (hlp.getDbTyp()) {
						case TYP_INTEGER:
							// The column lists get the index once per row; the comparators below
							// are simply set again for repeats.
							listI.add(Integer.valueOf(i));
							rowData[zeile][i] = (r.getString(hlp.dbFeld));
							break;
						case TYP_FLOAT:
							DBFloat f = new DBFloat(r.getString(hlp.dbFeld));
							rowData[zeile][i] = f.get();
							listD.add(Integer.valueOf(i));
							break;
						case TYP_LOOKUP:
							// A lookup cell shows its text, which costs one extra query per cell.
							rowData[zeile][i] = getLookup(hlp, r.getInt(hlp.dbFeld));
							break;
						case TYP_DATE:
							listDate.add(Integer.valueOf(i));
							DBDate d = new DBDate(r.getString(hlp.dbFeld), true);
							rowData[zeile][i] = d.get();
							break;
						default:
							rowData[zeile][i] = r.getString(hlp.dbFeld);
							break;
						}
						// The table width is summed from the field sizes once, on the first row.
						if (zeile == 0)
							TABLE_WIDTH += hlp.size;
					}
					rowData[zeile][anzahlFelder] = " ";
					if (defaultList != null) {
						JDBFeld hlp = defaultList.get(0);
						// Status comes from the default column when it is TYP_DEFAULT; otherwise
						// it is 0.
						if (hlp.getDbTyp() == DB_TYP.TYP_DEFAULT)
							status[zeile] = new Integer(r.getInt(hlp.dbFeld));
						else
							status[zeile] = new Integer(0);
					} else
						status[zeile] = new Integer(0);
					if (!r.next())
						break;
				}
			}
			r.close();
			st.close();

			// With no rows, one blank row keeps the headers, width and comparators.
			if ( rows == 0) {
				rowData = new String[1][anzahlFelder + 1];
				for (int i = 0; i < anzahlFelder; i++) {
					JDBFeld hlp = list.get(i);
					rowData[0][i] = "";
					TABLE_WIDTH += hlp.size;
					
					switch (hlp.getDbTyp()) {
					case TYP_INTEGER:
						listI.add(Integer.valueOf(i));
						break;
					case TYP_FLOAT:
						listD.add(Integer.valueOf(i));
						break;
					case TYP_DATE:
						listDate.add(Integer.valueOf(i));
						break;
					default:
						break;
					}
				}
				rowData[0][anzahlFelder] = " ";
			}

			// The previous scroll pane is removed before the new table is added.
			if (pan != null) {
				if (detail != null)
					pan.remove(detail);
				panTable.remove(pan);
			}
			detail = new JDBTable(rowData, displayNames);
			for(Integer idx:listD){
				detail.setDoubleComparator(idx.intValue());
			}
			for(Integer idx:listI){
				detail.setIntegerComparator(idx.intValue());
			}
			for(Integer idx:listDate){
				detail.setDateComparator(idx.intValue());
			}


			pan = new JScrollPane(detail);
			// 40 px beyond the summed field widths leaves room for the blank column and the
			// scrollbar.
			pan.setBounds(OFFSET_X, OFFSET_Y, TABLE_WIDTH + 40, TABLE_HEIGHT);
			panTable.add(pan);
			pan.setVisible(true);

			DefaultTableCellRenderer ren = new ColorTableCellRenderer(list, status);
			detail.setDefaultRenderer(Object.class, ren);

			detail.setCellEditor(null);
			detail.setCellSelectionEnabled(false);
			detail.setRowSelectionAllowed(true);
			detail.setColumnSelectionAllowed(false);

			// formating of columns
			for (int i = 0; i < anzahlFelder; i++) {
				TableColumn col = detail.getColumnModel().getColumn(i);
				JDBFeld help = list.get(i);
				if (help != null) {
					col.setPreferredWidth(help.size);
				}
				col.setResizable(false);
			}
			TableColumn col = detail.getColumnModel().getColumn(anzahlFelder);
			// Leere Spalte fuer Editor
			col.setPreferredWidth(20);
			col.setResizable(false);

			// Set listener
			if (rows > 0) {
				detail.addMouseListener(e1);

				// Eingabefelder mit der ersten Zeile fuellen
				for (int i = 0; i < anzahlFelder; i++) {
					String s = (String) detail.getValueAt(0, i);
					JDBFeld hlp = list.get(i);
					if (s != null) {
						if (hlp.getDbTyp() == DB_TYP.TYP_LOOKUP)
							editFields[i].setText(getLookupKey(hlp, s) + "");
						else
							editFields[i].setText(s);
					} else
						editFields[i].setText("");
				}
				if (!hideNewButton)
					butEdit[ButtonTypes.BUT_AENDERN.ordinal()].setEnabled((butEdit[ButtonTypes.BUT_NEU.ordinal()]).isEnabled());
				setCombofields();
			} else {
				// With no rows, inputs are cleared and the combos lose their selection.
				for (int i = 0; i < anzahlFelder; i++)
					editFields[i].setText("");
				for (int i = 0; i < comboFields.size(); i++) {
					comboFields.get(i).setSelectedIndex(-1);
					comboFields.get(i).setIdx();
				}
			}
		} catch (SQLException e) {
			System.out.println(sQuery);
			e.printStackTrace();
			// On error the count is set to 0, but the method still restores the window and
			// returns.
			rows = 0;
		}
		if( client != null){
			client.revalidate();
			client.repaint();
		}
		// Ends in BROWSE; with an empty input 0, setMode also disables edit, print and delete.
		setMode(DbMode.BROWSE);
		return rows;

	}

	/**
	 * Im Insert-Mode erhalte die naechste freie ID.
	 * 
	 * @return
	 */
	protected int getNewID() {
		// Returns the highest stored ID + 1, or 1 when the table is empty or the query fails.
		int id = 0;
		String sQuery = null;
		try {
			Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			sQuery = "select max(";
			
			// Dependent tables number records in the second column.
			if (addWhereClause != null) {
				sQuery += list.get(1).dbFeld;
			} else {
				sQuery += list.get(0).dbFeld;
			}
			
			sQuery += ") as MAX_ID from ";
			sQuery += tablename;
			
			//Besonderheit bei Buchungen: Max. ID muss fuer jedes Jahr einzeln betrachtet werden!
			if (tablename.equals("Buchungen")) {
				String where = addWhereClause;
				int start = where.indexOf("art");
				if (start >= 0) {
					sQuery += where.substring(0, start);
					sQuery += (where.substring(start+12));
				}
			}
			//Besonderheit bei Ansprechpartnern: Es gibt ueberhaupt keine WHERE-Bedingung
			else if(!tablename.equals("Ansprechpartner")) { 
				if (threeValueKey != null) {
					sQuery += threeValueKey.getWhereClause();
				} else if (addWhereClause != null) {
					sQuery += addWhereClause;
				}
			}
			
			sQuery += ";";
			logger.finest("getNewID: " + sQuery);

			ResultSet r = st.executeQuery(sQuery);
			if (r.next()) {
				id = r.getInt("MAX_ID");
			}
			r.close();
			st.close();
			logger.finest("MAX_ID: " + (id+1));
		} catch (SQLException e) {
			logger.severe(sQuery);
			logger.severe(e.toString());
			e.printStackTrace();
		}
		// An empty table yields SQL NULL, which getInt reads as 0, so the result is 1.
		return ++id;

	}

	public void setCombofields() {
		// Each combo takes its selection from its linked input.
		for (int i = 0; i < comboFields.size(); i++) {
			comboFields.get(i).setChange();
		}
	}
	
	/**
	 *  Suche selektierte Zeile und selektiere diese
	 */
	public void selektZeile(String idText) {
		// Compares the first column's text with idText; without a match, the selection stays as it
		// was.
		boolean bFound = false;
		int i;
		for(i=0; i < rows; i++){
			if(detail.getValueAt(i, 0).equals(idText)){
				bFound = true;
				break;
			}
		}

		if(bFound){
			detail.changeSelection(i, 0, false, false);
			selektFelder();
		}
	}
	
	/**
	 *  Selektiere Zeile
	 * @param zeile
	 */
	public void selektZeile(int zeile) {
		
		// The row number is one-based: 1 selects the first row, and values out of range do
		// nothing.
		--zeile;
		
		if( zeile >= 0 && zeile < detail.getRowCount() ){
			
			detail.changeSelection(zeile, 0, false, false);
			
			selektFelder();
		}
	}

	/**
	 *  Suche selektierte Zeile und selektiere diese.
	 *  ID, BelegID, thirdKeyID
	 *  
	 * @param id
	 * @param id_subkey
	 */
	public void selektZeile(int id, int id_subkey, int thirdKey) {
		boolean bFound = false;
		int i;
		
		// A positive third key is the row's own ID, as in bookings, so it replaces id and the
		// subkey is ignored.
		if(thirdKey > 0){
			// thirdKey is set
			// Buchung wird benutzt. Diese hat nur eine ID(3Value)
			id = thirdKey;
			id_subkey = -1;
		}

		for(i=0; i < rows; i++){
			
			int t_id  = (int) JDBFeld.getLong((String) detail.getValueAt(i, 0));
			
			if( id == t_id ){
				// A subkey of 0 or less matches the first row with that ID; otherwise the second
				// column must match too, for example id 5 and subkey 3.
				if( id_subkey <= 0 ){
					bFound = true;
					break;
				}
				
				int t_id_subkey = (int) JDBFeld.getLong((String) detail.getValueAt(i, 1));
				
				if( id_subkey == t_id_subkey  ){
					bFound = true;
					break;
				}
			}
		}

		if(bFound){
			detail.changeSelection(i, 0, false, false);
			selektFelder();
		}
	}
	
	/**
	 *  Select row in table
	 *  Used by part-numbers with additional year
	 * 
	 * @param bj 
	 * @param idBuchung
	 */
	public void selektZeile(String bj, int idBuchung) {
		boolean bFound = false;
		int i;
		
		// Compares the first column as text and the second as a number.
		for(i=0; i < rows; i++){
				
				String t_id  = (String) detail.getValueAt(i, 0);
				
				if( bj.equals(t_id)){
					
					int t_id_subkey = (int) JDBFeld.getLong((String) detail.getValueAt(i, 1));
				
					if( idBuchung == t_id_subkey  ){
						bFound = true;
						break;
					}
				}
		}
		
		if(bFound){
			detail.changeSelection(i, 0, false, false);
			selektFelder();
		}
	}
	
	/**	 * 
	 * Mouselistener is called
	 * 
	 * update field display
	 */
	protected void selektFelder() {

		// Resets the customer ID and the selected IDs first, so any value not found in the row
		// stays -1.
		Main.kundenID = -1;
		for( int idx=0; idx <3; idx++){
			selektedID[idx] = -1;	
		}
		
		if (list != null && conn != null) {
			for (int i = 0; i < anzahlFelder; i++) {
				// Needs a selected row; it is called after a click or after changeSelection.
				String s = (String) detail.getValueAt(detail.getSelectedRow(), i);
				JDBFeld hlp = list.get(i);
				if (s != null) {
					// Integer cells among the first three columns are stored in selektedID.
					if( i < 3 && hlp.getDbTyp() == DB_TYP.TYP_INTEGER ){
						selektedID[i] = (int)JDBFeld.getLong(s);
					}
					// A lookup column named ID_Kunde publishes its key as the current customer.
					if ((hlp.dbFeld.equals("ID_Kunde")) && hlp.keyField != null) {
						Main.kundenID = getLookupKey(hlp, s);
					}
					// The first column becomes the key and notifies the listener; an integer
					// second column becomes the subkey.
					if( i == 0){
						getSchluessel().setKey((int)JDBFeld.getLong(s));
					}
					else if( i == 1 && hlp.getDbTyp() == DB_TYP.TYP_INTEGER){
						getSchluessel().setSubKey((int)JDBFeld.getLong(s));
					}
					switch (hlp.getDbTyp()) {
					case TYP_LOOKUP:
						editFields[i].setText(getLookupKey(hlp, s)+"");
						break;
					// A PDF cell goes into the field itself, not into its input.
					case TYP_PDF:
						hlp.set(s);
						break;
					default:
						editFields[i].setText(s);
					}
				} else {
					if ( hlp.getDbTyp() == DB_TYP.TYP_PDF)
						hlp.set("");
					else
						editFields[i].setText("");
				}
			}
			setCombofields();
			detail.invalidate();
		}
	}

	/**
	 * Reloads every lookup list from the database, pairing combos with fields in list order.
	 */
	public void refreshCombo() {
		int anzCombo = 0;
		for (int i = 0; i < anzahlFelder; i++) {
			JDBFeld hlp = list.get(i);
			if (hlp.getDbTyp() == DB_TYP.TYP_LOOKUP) {
				JDBComboBox c = comboFields.get(anzCombo++);
				if (c != null) {
					String[] values = setValues(hlp);
					c.refresh(values, lookupList);
				}
			}
		}

	}
	
	public void setZusObjektCombo(JComboBox<String> zusObjekt) {
		zusObjektCombo = zusObjekt;
	}
	
	/**
	 * Rounds to whole cents before dividing: 119.00 and 100.00 give 1900, returned as "19.0".
	 */
	private String subFloat(double minuend, double subtrahend) {
		int mwst = (int) Math.round(minuend * 100 - subtrahend * 100);
		return new String(mwst / 100.0f + "");
	}
	
	/**
	 * Slot 0 holds the New button.
	 */
	public void DatensatzEinfuegen() {
		// Klick auf Neu-Button simulieren
		butEdit[0].doClick();
	}
	
	/**
	 * Ermittle das erste Feld, das gefuellt werden soll (i)
	 * und definiere das Folgefeld(nxtIdx). 
	 * Dies gilt insbesondere fuer die Textfelder
	 */
	public void setzeFocus(int i, int nxtIdx) {
		// Index 0 is excluded because the ID is never focused this way.
		if( i > 0 && i < anzahlFelder){
			
			logger.fine("Setze neuen Fokus: " + i + " | " + nxtIdx);
			
			editFields[i].requestFocus();
			
			// Changes the field's successor only when it differs from the field and is not the ID.
			if( nxtIdx != i 	// Gleiches Feld darf nicht noch einmal Nachfolger sein
					&& nxtIdx > 0 		// ID darf nicht aktiv sein
					&& i < anzahlFelder	){
				
				logger.fine("Setze neues FokusLost-Element: " + i + " | " + nxtIdx);
				
				editFields[i].changeNextElement(editFields[nxtIdx]);
			}
		}
	}
	
	public JDBComboBox getCombo(int idx) {
		// Returns null for an index out of range.
		if (idx >= 0 && idx < comboFields.size()){
			return (JDBComboBox)comboFields.get(idx);
		}
		return null;
	}
	public int getLastSelectedIndex() {
		// Returns the key of the last selected row, or -1 before any selection.
		if (getSchluessel() == null)
			return -1;
		else
			return getSchluessel().getKey();
	}
	
	
	/**
	 * @category DatabaseIF
	 */
	public Connection getConnection() {
		// Returns the application connection, not the conn given to createTable.
		return Main.getDatabaseConnection();
	}

	/**
	 * Suche selektierte Zeile und selektiere diese
	 * @category DatabaseIF
	 */
	public void selektZeile(String buchungsjahr, String zeitraum) {
		boolean bFound = false;
		int i;
		for(i=0; i < rows; i++){
			if(buchungsjahr.equals(detail.getValueAt(i, 0))){
				// An empty period matches on the year alone; otherwise the second column must
				// equal it.
				if (zeitraum.isEmpty()){
					bFound = true;
					break;			// Nur nach Buchungsjahr suchen
				}
				
				if(zeitraum.equals(detail.getValueAt(i,1))){
					bFound = true;
					break;			// Buchungsjahr und Zeitraum stimmen
				}
			}
		}

		if(bFound){
			detail.changeSelection(i, 0, false, false);
			selektFelder();
		}
	}
	
	public Schluessel getSchluessel() {
		return schluessel;
	}
	
	/**
	 * Setzt den zusammengesetzten Schluessel und aktualisiert die Tabelle
	 */
	public void set3ValueKey(String f1, int v1, String f2, int v2) {
		// Replaces any previous key pair and reloads.
		this.threeValueKey = new ThreeKeys(f1,v1,f2,v2);
		refresh();
	}
	
	/**
	 * set3ValueKey must have been called first, since this sets a field of threeValueKey.
	 */
	public void setKey1(int value) {
		
	   threeValueKey.keyValue1 = value;
	   refresh();
	}
	
	public void setKey2(int value) {
	   threeValueKey.keyValue2 = value;
	   refresh();
	}

	/**
	 * Selects the row whose first column equals idx, then enters EDIT; focus goes to input 3, so
	 * at least four fields are needed.
	 */
	public void editDS(int idx) {
		selektZeile(idx +"");
		
		setMode(DbMode.EDIT);
		editieren(idx);
		if (addWhereClause != null) {
			editFields[0].setEnabled(false);
			editFields[1].setEnabled(false);
			editFields[3].requestFocus();
		} else {
			editFields[0].setEnabled(false);
			editFields[3].requestFocus();
		}
	}
	
	/**
	 * Enters insert mode and fills the key inputs without clearing the rest or running SQL; a
	 * caller then fills the inputs and calls saveDS.
	 */
	public int insertNewDS() {
		bInsertMode = true;
		int newId = getNewID();

		if (addWhereClause == null && !selectSecondField) {
			editFields[0].setText(newId + "");
		} else {
			// abhaengiger Wert bei AddWhereClause
			editFields[0].setText(getKeyValue() + "");
			// ID fuer neuen Datensatz
			editFields[1].setText(newId + "");
		}
		return newId;
	}
	
	/**
	 * Speichert im Insert-Modus den neuen Datensatz.
	 */
	public void saveDS() {
		// Builds the same insert as the Save button but calls no preInsert, refresh or post hook.
		// Outside insert mode nothing runs.
		int anzUpdate = 0;
		if (list != null && conn != null) {
			String sQuery[] = new String[10];
			ArrayList<ArrayList<String>> sParams = newParamLists(sQuery.length);
			if (bInsertMode) {
				anzUpdate = 1;
				sQuery[0] = new String("insert into ");
				sQuery[0] += tablename;
				sQuery[0] += " (";
				if (threeValueKey != null) {
					sQuery[0] += threeValueKey.field1;
					sQuery[0] += ", ";
					sQuery[0] += threeValueKey.field2;
					sQuery[0] += ", ";
				}
				for (int i = 0; i < anzahlFelder; i++) {
					JDBFeld help = list.get(i);
					if (help.getDbTyp() != DB_TYP.TYP_LOOKUP)
						help.set(editFields[i].getText());
					if (!help.isNull()) {
						sQuery[0] += list.get(i).dbFeld;
						if (i < anzahlFelder - 1) {
							sQuery[0] += ", ";
						}
					}
				}
				if (sQuery[0].endsWith(", ")) {
					sQuery[0] = sQuery[0].substring(0, sQuery[0].length() - 2);
				}
				if (defaultList != null) {
					for (int i = 0; i < defaultList.size(); i++) {
						sQuery[0] += ", ";
						sQuery[0] += defaultList.get(i).dbFeld;
					}
				}
				sQuery[0] += ") values(";
				if (threeValueKey != null) {
					sQuery[0] += threeValueKey.keyValue1;
					sQuery[0] += ", ";
					sQuery[0] += threeValueKey.keyValue2;
					sQuery[0] += ", ";
				}
				for (int i = 0; i < anzahlFelder; i++) {
					JDBFeld help = list.get(i);
					if (!help.isNull()) {
						switch (help.getDbTyp()) {
						case TYP_INTEGER:
							sQuery[0] += parseIntValue(help);
							break;
						case TYP_STRING:
							sQuery[0] += "?";
							sParams.get(0).add(String.valueOf(help.valueString));
							break;
						case TYP_FLOAT:
							sQuery[0] += help.valueFloat;
							break;
						case TYP_LOOKUP:
							sQuery[0] += help.valueInt;
							break;
						case TYP_DATE:
							sQuery[0] += "'";
							sQuery[0] += help.getDate();
							sQuery[0] += "'";
							break;
						case TYP_PDF:
							sQuery[0] += "?";
							sParams.get(0).add(String.valueOf(help.getPdf()));
							break;
						case TYP_DATETIME:
							sQuery[0] += "'";
							sQuery[0] += help.getDateTime();
							sQuery[0] += "'";
							break;
						default:
							break;
						}
						if (i < anzahlFelder - 1) {
							sQuery[0] += ", ";
						}
					}
				}
				if (sQuery[0].endsWith(", ")) {
					sQuery[0] = sQuery[0].substring(0, sQuery[0].length() - 2);
				}
				if (defaultList != null) {
					for (int i = 0; i < defaultList.size(); i++) {
						sQuery[0] += ", ";
						JDBFeld hlp = defaultList.get(i);
						if (hlp.minuend >= 0 && hlp.subtrahend >= 0) {
							JDBFeld minuendField = list.get(hlp.minuend);
							JDBFeld subtrahendField = list.get(hlp.subtrahend);
							sQuery[0] += subFloat(minuendField.valueFloat, subtrahendField.valueFloat); 
						} else {
							sQuery[0] += defaultList.get(i).valueInt;
						}
					}
				}
				sQuery[0] += ");";
			}
			// Kept outside the loop so the log names the failing statement.
			int i = 0;
			try {
				for (i = 0; i < anzUpdate; i++) {
					logger.fine("SQL: " + sQuery[i]);
					executeWithParams(sQuery[i], sParams.get(i));
				}
			} catch (SQLException e) {
				logger.severe("Fehler bei SQL-Anweisung: " + sQuery[i]);
				logger.severe(e.getMessage());
			}
		}
	}

	public void addCloseListener(IfWndClose ifWndClose) {
		
		// Only one listener is kept; a new one replaces the old.
		if (this.ifUebernehmen != null)
			removeCloseListener();

		this.ifUebernehmen = ifWndClose;
		
	}

	public void removeCloseListener() {
		this.ifUebernehmen = null;
	}

	public void setContexMenu(JPopupMenu popup) {
		// Passing null removes the menu.
		if( popup != null){
			this.popup = popup;
		}else{
			this.popup = null;
		}
	}
	
	public JPanel getPanelTable() {
		return panTable;
	}
	
	public JPanel getButtonPanel() {
		// Returns the whole panel, which holds the button bar.
		return this;
	}
	
	/**
	 * Select the key in the table, that displays entry with key 
	 */
	public void selektKey(int key, String addWhereString) {
		// Both the key and the condition are replaced before the reload.
		this.keyValue = key;
		this.addWhereClause = addWhereString;
		refresh();
	}
	
	
	public void setIfSelectionChanged(IfChangeSelection ifSel) {
		this.ifChangeSelection = ifSel;
	}

	/**
	 * For tabel with addWhereClause, return the add. where clause key value
	 * 
	 * @return
	 */
	public int getKeyValue() {
		return keyValue;
	}
	
	/**
	 * Creates one empty list per statement slot, so every slot has a list to read even without
	 * parameters.
	 */
	private static ArrayList<ArrayList<String>> newParamLists(int anzahl) {
		ArrayList<ArrayList<String>> params = new ArrayList<ArrayList<String>>(anzahl);
		for (int i = 0; i < anzahl; i++) {
			params.add(new ArrayList<String>());
		}
		return params;
	}

	/**
	 * Binds the values in order to the ? marks; the statement is closed in finally, even when it
	 * fails.
	 */
	private void executeWithParams(String sQuery, ArrayList<String> params) throws SQLException {
		PreparedStatement st = conn.prepareStatement(sQuery);
		try {
			for (int k = 0; k < params.size(); k++) {
				st.setString(k + 1, params.get(k));
			}
			st.execute();
		} finally {
			st.close();
		}
	}

	/**
	 * A field linked to two date fields gets their getDateAsInteger difference, with negative
	 * results set to 0; all other fields give their own valueInt.
	 */
	private int parseIntValue(JDBFeld help) {
		if (help.minuend >= 0 && help.subtrahend >= 0) {
			JDBFeld minuendField = list.get(help.minuend);
			JDBFeld subtrahendField = list.get(help.subtrahend);
			
			if (minuendField.getDbTyp() == DB_TYP.TYP_DATE && subtrahendField.getDbTyp() == DB_TYP.TYP_DATE) {
				int diff = minuendField.getDateAsInteger() - subtrahendField.getDateAsInteger(); 
				if (diff < 0)
					diff = 0;
				return diff;
			}
			else
				return help.valueInt;
		} else {
			return help.valueInt;
		}
	}
	
	/**
	 * Buttons Ändern, Löschen und ggf. Positionen verbieten
	 * (bei vorzeitgem Abschließen)
	 */
	protected void disableChange() {

		// Blocks edit and delete; the add button is also blocked when it is Positionen.
		butEdit[ButtonTypes.BUT_AENDERN.ordinal()].setEnabled(false);
		butEdit[ButtonTypes.BUT_LOESCHEN.ordinal()].setEnabled(false);
		if (addButtonText.equals("Positionen"))
			butEdit[ButtonTypes.MAX_BUT_UNTEN.ordinal() - 1].setEnabled(false);
		
	}
	
	private void changeLieferdatum() {
		
		// Needs a positive document key, which only the constructors can supply.
		if (keyValue <= 0)
			return;
		
		// The dialog opens with the current delivery date of this document.
		Date d = Main.getLiefertermin(keyValue);
		
		JGetDatum dlg = new JGetDatum(Main.getMainFrame(), d);
		dlg.setVisible(true);
		
		// A dialog that was not confirmed leaves everything unchanged.
		if (!dlg.isValid())
			return;
		
		String datum = dlg.getDatum();
		
		// Sets the same date on every position of the document with ID keyValue, then reloads the
		// table.
		String sql = "update BelegPositionen set Lieferdatum = '" 
				+ datum + "' where ID_Beleg=" +keyValue;
		Main.runSQL(sql);
		refresh();
		
	}

}
