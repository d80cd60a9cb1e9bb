/*
 * Manages inquiry and order records in the Anfragen table inside a JDBFenster table window.
 * createTable2 builds the column list, the ID_BelegStatus filter and the table panel, and links
 * the supplier combo to the contact combo, which an AktComboThread reloads on the event thread.
 * The (title, status) constructor adds side buttons that depend on the status. Adding or opening a
 * record shows a positions editor, and closing that editor recomputes the net sum through
 * updateSumme. drucken fills a DataVision report with the record's values, writes a PDF, copies it
 * into the supplier's archive folder and opens it.
 */
package com.rentelin.de.faktura;

import com.inet.jortho.SpellChecker;
import com.rentelin.de.db.DBDate;
import com.rentelin.de.db.DBFloat;
import com.rentelin.de.db.DbMode;
import com.rentelin.de.db.IfWndClose;
import com.rentelin.de.db.JDBButton;
import com.rentelin.de.db.JDBComboBox;
import com.rentelin.de.db.JDBFeld;
import com.rentelin.de.db.JDBFenster;
import com.rentelin.de.faktura.stamm.JStammdaten;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import jimm.datavision.FieldWalker;
import jimm.datavision.Parameter;
import jimm.datavision.Report;
import jimm.datavision.field.Field;
import jimm.datavision.layout.pdf.PDFLE;

public class JAnfrage extends JDBFenster
{
  private static final long serialVersionUID = 4590386152471465662L;
	/**
	 * Status this window lists and creates records with. Only the (title, status) constructor
	 * assigns it, so windows made by the other constructors keep 0, and every status switch in
	 * this class then falls through without a match.
	 */
	private int status;
	/**
	 * These fields are assigned by createTable2 and read later: kunde.valueInt supplies the
	 * supplier ID for letter texts, ap is re-parameterised by AktComboThread, and dat and textfeld
	 * feed the header panel and neuerDatensatz.
	 */
	private JDBFeld textfeld;
	private JDBFeld feldID;
	private JDBFeld kunde;
	private JDBFeld ap;
	private JDBFeld dat;
	private JDBFeld zkID = null;
	private static final Logger logger = Logger.getLogger( JAnfrage.class.getName() );
	private JLabel sumNetto;
	/**
	 * Side buttons created by the (title, status) constructor. setMode passes every mode change on
	 * to them, so they follow the window's browse or edit state together with the inherited
	 * buttons.
	 */
	ArrayList<JDBButton> addButtonList = new ArrayList<JDBButton>(10);
		
	/**
	 * Selection window whose list holds records with either status or altStatus. The status field
	 * is not set here.
	 */
	public JAnfrage(String title, int status, boolean auswahl, int altStatus)
	{
		super(title, "Anfragen", -1, auswahl);
		
		JPanel table = createTable2(status, altStatus);
		
		// createTable2 returns null when no database connection is available, and the window then
		// stays empty.
		if (table != null)
			add(table);
	}
	
	/**
	 * Selection variant used by the take-over action to list the records of the preceding status.
	 * Its status field stays 0.
	 */
	JAnfrage(String title, int status, boolean auswahl)
	{
		super(title, "Anfragen", -1, auswahl);
		
		JPanel table = createTable(status);
		
		if (table != null)
			add(table);
	}
	
	/**
	 * Main window for one status. For 110 it adds buttons for supplier master data and supplier
	 * search, and for 120 buttons that take a record over from the preceding status or send it
	 * back.
	 */
	JAnfrage(String title, int status)
	{
	  super(title, "Anfragen", "Positionen", false, false);
		this.status = status;
		
		/* Hinter Button */
		ActionListener al = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				/* Belegstatus rauskriegen */
				final int belegstatus = getOldStatus();
				
				if (belegstatus == 0)
				{
				  logger.fine("Falscher Belegstatus (0)!");
					return;
				}
				
				String s = getStatusText(belegstatus);
				final JFrame win = new JFrame("Auswahl " + s);
				// The n is appended after the outer frame has been created, so only the inner list
				// window's title carries it.
				if (getStatus() == 120)
					s += "n";
				// Width of the take-over window for each resolution. Resolutions not named in the
				// switch keep posCLIENT_W2 - 100.
				int width = Main.posCLIENT_W2-100;
				switch (Main.aufloesung)
				{
				case WXGAHD:
					width = Main.posCLIENT_W2+150;
					break;
				case WSXGA:
				case DSVGA:
					width = Main.posCLIENT_W2;
					break;
				case FullHD:
					width = Main.posCLIENT_W2-100;
					break;
				}
				win.setBounds(Main.posCLIENT_X, Main.posCLIENT_Y-50,
						width, Main.posCLIENT_H+200);
				Container c = win.getContentPane();
				c.setLayout (new BorderLayout (2, 2));
				// The inner window lists records of the preceding status. Choosing one calls
				// uebernehmen with that record's ID.
				JAnfrage frame = new JAnfrage(s, belegstatus, false);
				frame.addCloseListener(new IfWndClose() {
				  public void uebernehmen(int id, String zeitraum) {
				    /* zeitraum wird hier nicht benoetigt */
				    setStatus(id, status);
				    win.dispose();
				  }
				});
				win.add(frame);
				win.setVisible(true);
				frame.setVisible(true);
			}
		};

		/* Hinter Button */
		ActionListener al2 = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Sends the record currently shown in the ID field back to the preceding status.
				// The ID text is parsed with JDBFeld.getLong and narrowed to int.
				int id = (int) JDBFeld.getLong(feldID.getEingabe().getText());
				setStatus(id, getOldStatus());
			}
		};

		JPanel table = createTable(status);
		if (table != null)
		{
			add(table);

			// The old GUI lines buttons up horizontally below the table and advances x by
			// buttonWidth + 1 for each one. The new GUI stacks square 60 px buttons to the right
			// of the table and advances y by 70, e.g. from OFFSET_Y + 10 to OFFSET_Y + 80 for the
			// second button.
			int x = OFFSET_X;
			int y = TABLE_HEIGHT + OFFSET_Y + 40;
			int w = Main.buttonWidth;
      if (Main.neueGUI == Main.GUI.Neu)
      {
        x = TABLE_WIDTH + 60;
        y = OFFSET_Y + 10;
        w = 60;
      }
      if (status == 110)
      {
        ImageIcon image = Main.getImageIcon("images/lieferanten_klein.png");
        JDBButton butLieferant = new JDBButton("Lieferanten", DbMode.BROWSE, image, JDBButton.ButtonKind.Side);
        table.add(butLieferant);
        addButtonList.add(butLieferant);
        if (Main.neueGUI == Main.GUI.Neu)
        {
          butLieferant.setBounds(x, y, w, w);
          y += w + 10;
          butLieferant.setText("");
        }
        else
        {
          butLieferant.setBounds(x, TABLE_HEIGHT + OFFSET_Y + 40, Main.buttonWidth, 40);
          x += Main.buttonWidth + 1;
        }
        butLieferant.addActionListener (new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            IfWindowClosed ifWinClosed = new IfWindowClosed() {
              @Override
              public void windowClosed(int id) {
                refreshCombo();
              }
            };
            // Closing the supplier master window reloads the supplier combo and the contact combo,
            // so newly entered suppliers appear without reopening this window.
            JStammdaten.showWindow(JStammdaten.MenuAuswahl.Lieferanten, ifWinClosed);
          } });
        table.add(butLieferant);

        image = Main.getImageIcon("images/suche.png");
        JDBButton butSucheKunde = new JDBButton("Lieferantensuche", DbMode.BROWSE, image, JDBButton.ButtonKind.Side);
        // The tooltip is set only when the tooltip level is at least 1.
        if (Main.tooltip >= 1)
          butSucheKunde.setToolTipText("Hiermit suchen Sie einen Liferanten zur Anfrageerstellung");
        table.add(butSucheKunde);
        addButtonList.add(butSucheKunde);
        if (Main.neueGUI == Main.GUI.Neu)
        {
          butSucheKunde.setBounds(x, y, w, w);
          y += w + 10;
          butSucheKunde.setText("");
        }
        else
        {
          butSucheKunde.setBounds(x, TABLE_HEIGHT + OFFSET_Y + 40, Main.buttonWidth, 40);
          x += Main.buttonWidth + 1;
        }
        butSucheKunde.addActionListener (new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            IfWindowClosed ifWinClosed = new IfWindowClosed() {
              @Override
              public void windowClosed(int id) {
                refreshCombo();
                if (id > 0)
                {
                  /* Nach dem Beenden der Suche wird direkt eine neue Anfrage zu 
                   * dem gewaehlten Kunden angelegt */
                  insertNew(id);
                }
              }
            };
            JStammdaten.showWindow(JStammdaten.MenuAuswahl.SucheLieferant, ifWinClosed);
          } });
      }
      else if (status == 120)
      {
        ImageIcon image = Main.getImageIcon("images/uebernehmen.png");
        JDBButton but = new JDBButton("Übernehmen", DbMode.BROWSE, image, JDBButton.ButtonKind.Side);
        table.add(but);
        addButtonList.add(but);
        if (Main.neueGUI == Main.GUI.Neu)
        {
          but.setBounds(x, y, w, w);
          y += w + 10;
          but.setText("");
        }
        else
        {
          but.setBounds(x, y, w, 40);
          x += Main.buttonWidth + 1;
        }
        // al opens the selection window of the preceding status, and al2 reverts the shown record
        // to that status.
        but.addActionListener(al);

        image = Main.getImageIcon("images/undo.png");
        JDBButton but2 = new JDBButton("Rückgängig Übern.", DbMode.BROWSE, image, JDBButton.ButtonKind.Side);
        table.add(but2);
        addButtonList.add(but2);
        if (Main.neueGUI == Main.GUI.Neu)
        {
          but2.setBounds(x, y, w, w);
          y += w + 10;
          but2.setText("");
        }
        else
        {
          but2.setBounds(x, TABLE_HEIGHT + OFFSET_Y + 40, Main.buttonWidth, 40);
          x += Main.buttonWidth + 1;
        }
        but2.addActionListener(al2);
      }
		}
	}

	/**
	 * With altStatus 0, createTable2 adds no second status to the filter.
	 */
	private JPanel createTable(int status)
	{
		return createTable2(status, 0);
	}
	
	/**
	 * Must run before any method that reads feldID, kunde, ap, dat, textfeld, zkID or sumNetto,
	 * since all of them are assigned here. It also rebuilds the inherited list, defaultList and
	 * filter, which the base class uses when it builds the table.
	 */
	private JPanel createTable2(int status, int altStatus)
	{
		if (Main.aufloesung != Main.Aufloesung.FullHD)
			OFFSET_X = 5;
		// Each call lowers the inherited TABLE_HEIGHT by 40, which also moves the side buttons and
		// the sum label that are placed relative to it.
		TABLE_HEIGHT -= 40;
		// offset widens the text and netto columns only in the FullHD case of the switch below: 73
		// in the new GUI and 38 in the old one. Example: FullHD with the new GUI gives width1 =
		// 683 and width2 = 193. The WSXGA value of 100 is not used, because that case sets fixed
		// widths.
		int offset = 0;
		if (Main.neueGUI == Main.GUI.Neu)
		{
			if (Main.aufloesung == Main.Aufloesung.WSXGA)
				offset = 100;
			else if (Main.aufloesung == Main.Aufloesung.FullHD)
				offset = 73;
		}
		else if (Main.aufloesung == Main.Aufloesung.FullHD)
			offset += 38;
		
		/* Liste muss komplett neu angelegt werden, weil sonst die Aufrufe
		 * nicht fortfahren, bzw. der Status des vorherigen Aufrufs
		 * rettet wird
		 */
		list = new ArrayList<JDBFeld>(10);
		feldID = new JDBFeld("ID_Anfrage", "ID", 1, 40, "Dies ist die ID des Datensatzes.");
		list.add(feldID);
		
		list.add(new JDBFeld("nummer", "Nummer", "", 80,					
						  "Geben Sie hier Ihre Anfragenummer ein."));

		/* Lieferanten sind Kunden mit Art = 2 */
		kunde = new JDBFeld("ID_Lieferant", "Lieferant", 1, 260, "Kunden", "ID_Kunde", 
				"Name", " where Art = 2 order by Upper(Name)",
				"Wählen Sie den Lieferanten aus.");
		/* Hierdurch setzte sich kunde direkt als Parameter */
		list.add(kunde);
		
		// The <par> placeholder in the where clause is filled with kunde.valueInt, and
		// AktComboThread later replaces it through setParameter when another supplier is chosen.
		ap = new JDBFeld("ID_Ansprechpartner", "Ansprechpartner", 1, 200, "Ansprechpartner", "ID_Ansprechpartner",
				"concat(Name, ' ', Vorname)", " where ID_Kunde = <par> order by Name, Vorname", kunde.valueInt,
				"Wählen Sie den Ansprechpartner.");
		/* Hierdurch setzt sich ap auf gefiltert nach dem aktuellen Kunden. */
		list.add(ap);

		String dbFeld = new String("");
		switch (status)
		{
		case 110:
			dbFeld = "DatAnfrage";
			break;
		case 120:
			dbFeld = "DatBestellung";
			break;
		}
		// A length of 0 means status was neither 110 nor 120. In that case no new date field is
		// created and dat keeps whatever it held before.
		if (dbFeld.length() > 1)
			dat = new JDBFeld(dbFeld, "Datum", new DBDate("07.01.08", false), 
					130, "Wählen Sie das Anfragedatum aus.");
		
		list.add(dat);

		int width1 = 610;
		int width2 = 120;
		switch (Main.aufloesung)
		{
		case WXGAHD:
		case DSVGA:
			width1 = 260;
			width2 = 90;
			break;
			
		case WSXGA:
			width1 = 410;
			width2 = 110;
			break;
			
		case FullHD:
			width1 += offset;
			width2 += offset;
			break;
		}
		textfeld = new JDBFeld("text", "Text", "", width1,
				"Geben Sie hier den Anfragetext ein.");
		list.add(textfeld);
		
		zkID = new JDBFeld("ID_ZK", "ZK", 1, 80, "ZK", "ID_ZK", "bezeichnung",
				"Wählen Sie eine Zahlungskondition aus.");
		list.add(zkID);

		// netto is disabled right after the table is built, so its value comes only from
		// updateSumme summing the positions.
		JDBFeld netto = new JDBFeld ("netto", "Summe netto", new DBFloat("1.1"), width2,
				"Geben Sie hier den Netto-Betrag Ihrer Bestellung ein.");
		list.add(netto);
		
		/* Gefiltert wird nach dem Belegstatus */
		defaultList = new ArrayList<JDBFeld> (10);
		// New records receive this window's status, and the filter restricts the list to it.
		// Example: status 120 with altStatus 110 gives " where ID_BelegStatus = 120 or
		// ID_BelegStatus = 110".
		defaultList.add(new JDBFeld("ID_BelegStatus", status, ""));

		filter = new String(" where ID_BelegStatus = ");
		filter += status;
		if (altStatus > 0)
		{
			filter += " or ID_BelegStatus = ";
			filter += altStatus;
		}

		Connection conn = getConnection();

		if (conn != null)
		{
			JPanel panel = super.createTable(list, conn, this);
			netto.getEingabe().setEnabled(false);

			// getCombo(0) is used as the supplier combo and getCombo(1) as the contact combo, both
			// here and in refreshCombo.
			JDBComboBox combo = getCombo(0);
			final JDBComboBox comboAP = getCombo(1);
			combo.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					// Only SELECTED events are handled, so a change of supplier reloads the
					// contacts once even though the deselection of the old item also fires an
					// event.
					if (e.getStateChange() == ItemEvent.SELECTED) {
						String selectedKunde = (String) e.getItem();
						// The supplier is resolved by its exact name. getKundenID returns -1 when
						// the name is not found, and the contact query then finds no rows.
						int kundenID = getKundenID(selectedKunde);
						AktComboThread thread = new AktComboThread(kundenID, 
						    ap, getLastSelectedIndex(), comboAP);
						thread.start();
					}
				}
			});

			refreshCombo();
			
			if (Main.spellChecking > 0)
			{
				// Spell checking is registered for the text field only when Main.spellChecking is
				// positive. The dictionaries are registered first.
				SpellChecker.registerDictionaries(Main.getUrl(),
						Main.getSpell());
				SpellChecker.register( textfeld.getEingabe() );
			}
			
			/* Label fuer Summe Netto */
	     sumNetto = new JLabel("0,00");
			sumNetto.setOpaque(true);
			sumNetto.setBackground(Color.YELLOW);
			// The yellow sum label sits under the netto column at its x position and width. It is
			// placed 100 px lower on WSXGA.
			int y = Main.posCLIENT_Y + TABLE_HEIGHT - 10;
			if (Main.aufloesung == Main.Aufloesung.WSXGA)
				y += 100;
			int x = netto.getXpos();
			offset = 2;
			if (Main.nimbus)
				offset += 2;
			sumNetto.setHorizontalAlignment(JLabel.RIGHT);
			sumNetto.setBounds(x, y, width2, 17);
			panel.add(sumNetto);

			return panel;
		}
		return null;
	}

	@Override
	public void addButtonAction(int id)
	{
	  // frameNo is taken before showPanel replaces the view, so the close callback can restore the
	  // panel that was shown before.
	  final Main.WindowList frameNo = Main.getFrameNo(status);
	    
		/* Events beim Schliessen de Fensters */
    IfWindowClosed ifWindowClosed = new IfWindowClosed()
		{
			public void windowClosed(int id) 
			{
			  updateSumme(id);
				
				Main.restorePanel(frameNo);
				
				// Nach dem letzten Aufrufen das Zurueckspringen auf den vorher 
				// markierten Datensatz
				selektZeile("" + id);
			}
		};
		
		/* Anlegen des Hauptpanels */
		JPanel p = new JPanel(new BorderLayout());

		JAnfragePositionen framePos = new JAnfragePositionen("Belegpositionen", id, 
        ifWindowClosed);
		p.add(framePos);

		JPanel p1 = new JPanel(new BorderLayout());
		p1.add(getBelegHeaderPanel(id));
		p1.add(new JLabel("  "), BorderLayout.WEST);
    p1.add(new JLabel("                     "), BorderLayout.EAST);
		// The text field's value is shown below the header through textfeld.getPdf().
		p1.add(new JLabel(textfeld.getPdf()), BorderLayout.SOUTH);
		
		p.add(p1, BorderLayout.NORTH);
		
		Main.showPanel(p);
	}

	private JPanel getBelegHeaderPanel(int idBeleg)
	{
		JPanel pan = new JPanel(new GridLayout(2, 2, 10, 2));
		pan.setBackground(Color.WHITE);
		
		final JEditorPane e = new JEditorPane();
		// The address comes from Main.getAdresse for this record, read from the current
		// connection.
		e.setText(Main.getAdresse(getConnection(), idBeleg, true));
		
		final JPanel pAngebot = new JPanel(new BorderLayout());
		pAngebot.setBackground(Color.WHITE);
		
		JLabel titel = new JLabel(" " + getStatusText(status));
		titel.setFont(Main.fontHeader);
		pAngebot.add(new JLabel(" "), BorderLayout.NORTH);
		pAngebot.add(titel);
		
		JPanel panHeader = new JPanel(new BorderLayout());
		panHeader.setBackground(Color.WHITE);
		panHeader.add(new JLabel(" " + list.get(1).getEingabe().getText()), BorderLayout.SOUTH);
		panHeader.add(new JLabel(" " + dat.getEingabe().getText()));
		pAngebot.add(panHeader, BorderLayout.SOUTH);
		
		pan.add(pAngebot);

		/* logo hinzufuegen */
		ImageIcon image = new ImageIcon(Main.PREFIX_REPORT + "isk.png");
		pan.add(new JLabel(image, JLabel.RIGHT));
		pan.add(e);

		pan.add(new JLabel(" "));

		return pan;
	}

	@Override
	public void drucken(int id) {
		Report r = new Report();

		// Without a working database connection no report is produced and the method returns.
		try {
			r.setDatabaseConnection(getConnection());
		} catch (SQLException e) {
			e.printStackTrace();
			return;
		}

		String filename = new String("bestellung");

		File f = new File(Main.PREFIX_REPORT + filename);
		filename += id;
		filename += ".pdf";
		filename = Main.PREFIX_OUTPUT + filename;
		FileOutputStream out;

		boolean checkAbwLA = false;
		final boolean doAbwLA = checkAbwLA;

		try {
			out = new FileOutputStream(filename);
			try {
				r.read(f);
				/* Durch true entfaellt der Hinweis, dass die Parameter vorher
				 * einzugeben sind
				 */
				r.parametersSetManually(true);
				
				/* belegnummer */
				Parameter p = r.findParameterByName("belegnummer");
				if (p != null)
					p.setValue(0, id);
				
				Parameter anschreiben = r.findParameterByName("anschreiben");
				if (anschreiben != null)
				{
					String s = new String();
					// The letter opening is built from the contact's salutation plus the
					// supplier's Textvorlagen text, see getAnschreiben.
					s = getAnschreiben(id, kunde.valueInt);
					anschreiben.setValue(0, s);
				}
				
				/* Ansprechpartner */
				Parameter ansprechpartner = 
						r.findParameterByName("ansprechp");
				if (ansprechpartner != null)
				{
					String s = new String("");

					String ansprech = getAnsprechpartner(id);
					
					// "z. Hd. von " is prefixed only with the old DIN style and only when the
					// contact text contains a blank. That is always the case when
					// getAnsprechpartner added Herrn, Herr or Frau, e.g. "z. Hd. von Herrn Meier".
					if (!Main.getNeueDinNorm())
						if (ansprech.contains(" "))
							s += new String("z. Hd. von ");
					
					s += ansprech;
					ansprechpartner.setValue(0, s);
				}

				/* Parameter fuer abw. Lieferanschrift */
				if (doAbwLA)
				{
					Parameter abwLAFirma = r.findParameterByName("abwLAFirma");
					if (status == 20)
						abwLAFirma.setValue(0, Main.getAbwLA(conn, id, 1));
					else
						abwLAFirma.setValue(0, "");
					
					Parameter abwLAStrasse = r.findParameterByName("abwLAStrasse");
					if (status == 20)
						abwLAStrasse.setValue(0, Main.getAbwLA(conn, id, 3));
					else
						abwLAStrasse.setValue(0, "");
					
					Parameter abwLAPlz = r.findParameterByName("abwLAPlz");
					if (status == 20)
						abwLAPlz.setValue(0, Main.getAbwLA(conn, id, 4));
					else
						abwLAPlz.setValue(0, "");
					
					Parameter abwLAOrt = r.findParameterByName("abwLAOrt");
					if (status == 20)
						abwLAOrt.setValue(0, Main.getAbwLA(conn, id, 5));
					else
						abwLAOrt.setValue(0, "");
				}
				
				/* datum */
				Parameter dat = r.findParameterByName("datum");
				if (dat != null)
				{
					String s = new String();
					// The date column is chosen by status: 110 reads DatAnfrage and 120 reads
					// DatBestellung.
					switch (status)
					{
					case 110:
						s = "DatAnfrage";
						break;
					case 120:
						s = "DatBestellung";
						break;
					}
					
					String sQuery = new String("Select ");
					sQuery += s;
					sQuery += " from Anfragen where ID_Anfrage = ";
					sQuery += id;
					sQuery += ";";

					try 
					{
						Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
						ResultSet r1;
						r1 = st.executeQuery(sQuery);

						// The datum parameter is set only when the record row exists.
						if (r1.next())
						{
							dat.setValue(0, r1.getDate(s));
						}
						r1.close();
						st.close();
					} catch (SQLException e) {
					  logger.severe(sQuery);
					  logger.severe(e.toString());
						e.printStackTrace();
					}
				}
				
				/* Zahlungskonditionen */
				Parameter zk = r.findParameterByName("zahlungskonditionen");
				if (zk != null)
				{
					String s = new String();
					// The closing text comes from Textvorlagen for status 110 or 120 and the
					// current supplier, and two newlines are put in front of it. Other statuses
					// leave the parameter unset.
					switch (status)
					{
					case 110:

						s = "\n\n" + getFromDBgruss(110, kunde.valueInt);
						zk.setValue(0, s);

						break;
					case 120:

						s = "\n\n" + getFromDBgruss(120, kunde.valueInt);
						zk.setValue(0, s);

						break;
					}
				}
				
				// For status 110, every report field whose ID parses to 101, 103, 104 or 105 is
				// hidden before rendering.
				if (status == 110)
				{
					r.withFieldsDo (new FieldWalker() {
						public void step(Field f)
						{
							if (f != null)
							{
								
								String h = f.designLabel();
								if (doAbwLA)
								{
									if (h.equals("{Kunden.Name}"))
									{
										f.setVisible(false);
					    		}
									else if (h.equals("{Kunden.Strasse}"))
									{
										f.setVisible(false);
					    		}
									else if (h.equals("{Kunden.PLZ}"))
									{
										f.setVisible(false);
					    		}
									else if (h.equals("{Kunden.Ort}"))
									{
										f.setVisible(false);
					    		}
								}
								
								/* Bestimmte Felder anhand ihrer ID ausblenden */
								h = f.getId().toString();
								// The field ID is turned into a string and parsed with
								// JDBFeld.getLong before it is matched against the cases.
								int id = (int) JDBFeld.getLong(h);
								switch (id)
								{
								case 101:
                case 103:
								case 104:
                case 105:
									f.setVisible(false);
					        break;
								}
							}
						}
					});
				}
				
				// The PDF layout engine writes into the output stream opened above.
				r.setLayoutEngine(new PDFLE(out));
				logger.fine("Starte PDF-Erzeugung");
				r.runReport();
				logger.fine("PDF-Erzeugung fertig");

				/* Kopiere PDF-Datei in das Archiv, z.B. NAS */
				filename = archiveFile(filename, id);
				
				if (status == 30 
						&& !Main.verwendeLogo)
					return;

				/* Oeffnen des PDF-Files ueber die Desktop-API */
				if (Main.doDesktop)
				{
					File rep = new File(filename);
					Desktop.getDesktop().open(rep);
					return;
				}
				
				/* Pfad muss unter Windows gesondert behandelt werden, da Blanks
				 * enthalten sein koennen.
				 */
				String[] command = new String[3];
				command[0] = Main.pdfreader;
				if (Main.pdfoptions.length() > 0)
				{
					command[1] = Main.pdfoptions;
					if (!Main.bWindows)
						command[2] = filename;
					else
						command[2] = "\"" + filename + "\"";
				}
				else
				{
					if (!Main.bWindows)
						command[1] = filename;
					else
						command[1] = "\"" + filename + "\"";
					command[2] = "";
				}
				logger.fine("Starte PDF-Leser: " + command[0] + " " + command[1] + " " + command[2]);
				Process pro = 
				Runtime.getRuntime().exec(command);
				/* Warten, bis das Programm läuft */
				Thread.sleep(200);
				if (pro == null || pro.exitValue() != 0)
					return;
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Kopiert eine Datei auf einen anderen Pfad
	 * Es wird entweder der Quell-Dateiname zurueck geliefert oder
	 * der Ziel-Dateiname, den wir basteln und zurueckliefern.
	 * @param filename Quell-Datei
	 * @param id ID des Beleges in der Datenbank
	 * @return Ziel-Dateiname oder Quell-Dateiname
	 */
	private String archiveFile(String filename, int id) 
	{
		// On Windows nothing is archived unless Main.pro is set. The target path is the supplier's
		// archive name, a status subfolder, the record number and a suffix. Example: "/arch/lief",
		// vzArchiveBestellung "best" and number "B7" give "/arch/lief/best/B7_BE.pdf".
		String ret = filename;
		char trenner = '/';
		if (Main.bWindows)
		{
			trenner = '\\';
	    if (!Main.pro)
	    	return ret;
		}
		
    String archiveFile = new String("");
    
    archiveFile += getKundenArchivName(id);
    
    // An archive name shorter than 2 characters, or the text "null", means no archive path, and
    // the source name is returned.
    if (archiveFile.length() < 2 || archiveFile.equals("null"))
    	return filename;

    String zusatz = new String("_");
    
    // A separator is appended only when one is missing, both after the archive name and after the
    // subfolder.
    if (archiveFile.charAt(archiveFile.length() - 1) != trenner)
    	archiveFile += trenner;
    
    switch (status)
    {
    case 110:
    	archiveFile += Main.vzArchiveAnfrage;
    	zusatz += "ANF";
    	break;
    case 120:
    	archiveFile += Main.vzArchiveBestellung;
    	zusatz += "BE";
    	break;
    }
    
    if (archiveFile.charAt(archiveFile.length() - 1) != trenner)
    	archiveFile += trenner;
    
    archiveFile += getBelegNummer(id);
    archiveFile += zusatz;
    archiveFile += ".pdf";
    
    logger.fine("Kopiere: " + filename + " nach " + archiveFile);
    
    try {

    	Path sourcePath      = Paths.get(filename);
    	Path targetPath      = Paths.get(archiveFile);

      // An existing archive file of the same name is overwritten. On an IOException the source
      // name is kept as the result.
      Files.copy(sourcePath, targetPath, StandardCopyOption.REPLACE_EXISTING);
      ret = archiveFile;
    } catch (IOException e) {
    	e.printStackTrace();
      logger.severe("Archivierung fehlgeschlagen! Quelle: " + filename);
      logger.severe("                               Ziel: " + archiveFile);
    }

		return ret;
	}

	/**
	 * 
	 * @param id ID des Beleges in der Datenbank
	 * @return Belegnummer oder Leerstring
	 */
	private String getBelegNummer(int id)
	{
		String ret = new String("");
		String sQuery = new String("Select nummer from Anfragen where ID_Anfrage = ");
		sQuery += id;
    sQuery += ";";

    try 
    {
    	Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
    	ResultSet r = st.executeQuery(sQuery);

      if (r.next())
      {
      	ret += r.getString("nummer");
    	  r.close();
    	  st.close();
      }
    } catch (SQLException e) {
      logger.severe(sQuery);
    	logger.severe(e.toString());
			e.printStackTrace();
			return ret;
		}

		return ret;
	}

	/**
	 * Runs two queries on one Statement. The first reads the record's ID_Ansprechpartner, stored
	 * in id_kunde. The second joins Anrede with Ansprechpartner for that contact. The result set
	 * is returned positioned on its row, and callers close it. Returns null when either query
	 * finds no row or fails.
	 */
	private ResultSet getAnschrift(int id) {
    String sQuery = new String("Select ID_Lieferant, ID_Ansprechpartner from Anfragen where ID_Anfrage = ");
    sQuery += id;
    sQuery += ";";

    try 
    {
      Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
      ResultSet r = st.executeQuery(sQuery);

      if (r.next())
      {
      	int id_kunde = r.getInt("ID_Ansprechpartner");
      	
      	r.close();
      	
      	sQuery = "Select a.bezeichnung as bez, b.ID_Anrede as anrede, b.Name as Ap from Anrede a";
      	sQuery += " Left join Ansprechpartner b on (a.ID_Anrede = b.ID_Anrede)";
      	sQuery += " where b.ID_Ansprechpartner = ";
      	sQuery += id_kunde;
      	sQuery += ";";
      	
      	r = st.executeQuery(sQuery);
      	if (r.next())
      		return r;
      	return null;  
      }
    } catch (SQLException e) {
    	logger.severe(sQuery);
    	logger.severe(e.toString());
    	e.printStackTrace();
    	return null;
    }
		return null;
	}

	/**
	 * Looks up a customer by exact name with a bound parameter. Returns the first matching ID, or
	 * -1 when nothing matches or the query fails.
	 */
	private int getKundenID(String name) {
	  String sQuery = new String("Select ID_Kunde from Kunden where Name = ?");

    int id_kunde = -1;
    try 
    {
      PreparedStatement st = conn.prepareStatement(sQuery, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
      st.setString(1, name);
      ResultSet r = st.executeQuery();

      if (r.next())
      {
        id_kunde = r.getInt("ID_Kunde");
      }
      r.close();
    } catch (SQLException e) {
      logger.severe(sQuery);
      logger.severe(e.toString());
      e.printStackTrace();
    }
    return id_kunde;
  }
  
	/**
	 * Holt nur unter einem bestimmten Pfad, dass hier ist der Pfad des 
	 * Lieferanten! Dort muessen die Belege ins Archiv abgelegt werden!
	 * @param id ID des Beleges in der Datenbank
	 * @return Archivname des Lieferanten oder Leerstring
	 */
	private String getKundenArchivName(int id) {
    // Joins the record with its supplier in Kunden. Returns "" when there is no row, when
    // Archivname is null or when the query fails.
    String sQuery = new String("Select b.ID_Lieferant, k.Archivname as an from Anfragen b, Kunden k");
    sQuery += " where b.ID_Lieferant = k.ID_Kunde AND b.ID_Anfrage = ";
    sQuery += id;
    sQuery += ";";

    String sRet = "";
    
    try 
    {
      Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
      ResultSet r = st.executeQuery(sQuery);

      if (r.next())
      {
        sRet = r.getString("an");
      }
      r.close();
      if (sRet == null)
    	  sRet = "";
      return sRet;
    } catch (SQLException e) {
      logger.severe(sQuery);
      logger.severe(e.toString());
      e.printStackTrace();
      return sRet;
    }
  }

	/**
	 * Builds the contact line from getAnschrift. Example: anrede 1, the old DIN style and Name
	 * Meier give "Herrn Meier", and with the new style "Herr Meier". Other anrede values give just
	 * the name. Returns "" when the record has no contact.
	 */
	private String getAnsprechpartner(int id) {
		String s = new String("");
		ResultSet r = getAnschrift(id);
		if (r != null)
		{
			try {
				/* 1 = Herr, 2 = Frau */
				if (r.getInt("anrede") == 1)
				{
					if (!Main.getNeueDinNorm())
						s = "Herrn ";
					else
						s = "Herr ";
					s += r.getString("Ap");
				}
				else if (r.getInt("anrede") == 2)
				{
					s = "Frau ";
					s += r.getString("Ap");
				}
				else
					s += r.getString("Ap");
				r.close();
			} catch (SQLException e) {
				logger.severe(e.toString());
				e.printStackTrace();
			}
		}
		return s;
	}

	/**
	 * Returns -1 when the record does not exist, e.g. for idBeleg -1 from AktComboThread. The
	 * combo refresh receives that value as its preselection.
	 */
	private int getAnsprechpartnerID(int idBeleg)
	{
	  String s = new String("SELECT ID_Ansprechpartner FROM Anfragen where ID_Anfrage = ");
    s += idBeleg;
    s += ";";

    int idAP = -1;
    try {
      Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
      ResultSet r = st.executeQuery(s);
      if (r.next())
        idAP = r.getInt("ID_Ansprechpartner");
      r.close();
      logger.info(s);
    } catch (SQLException e) {
      logger.severe(s);
      logger.severe(e.toString());
      e.printStackTrace();
    }
		return idAP;
	}
	
	/**
	 * Starts with "Sehr geehrte Damen und Herren,\n\n", which anrede 1 or 2 replaces, e.g. "Sehr
	 * geehrter Herr Meier,\n\n" when bez is Herr. Then it appends the anrede template stored for
	 * this window's status and the supplier, plus a newline.
	 */
	private String getAnschreiben(int id, int idKunde)
	{
    ResultSet r = getAnschrift(id);
    String s = new String("Sehr geehrte Damen und Herren,\n\n");
    if (r != null)
    {
      try {
        if (r.getInt("anrede") == 1)
        {
          s = "Sehr geehrter ";
          s +=  r.getString("bez");
          s += " ";
          s += r.getString("Ap");
          s += ",\n\n";
        }
        else if (r.getInt("anrede") == 2)
        {
          s = "Sehr geehrte ";
          s +=  r.getString("bez");
          s += " ";
          s += r.getString("Ap");
          s += ",\n\n";
        }
        r.close();
      } catch (SQLException e) {
        logger.severe(e.toString());
        e.printStackTrace();
      }
    }
		s += getFromDBanrede(idKunde);
		s += "\n";

    return s;
	}

  /**
   * Moving a record to 120 also sets DatBestellung to the database's now(). The list is refreshed
   * even when an update fails, in which case the failure is only logged.
   */
  private void setStatus(int id, int new_status)
	{
	  String sQuery = new String("update Anfragen set ID_BelegStatus = ");
	  sQuery += new_status;
	  sQuery += " where ID_Anfrage = ";
	  sQuery += id;

    try 
    {
      Statement st = conn.createStatement();
      st.execute(sQuery);
      
      if (new_status == 120)
      {
        sQuery = new String("update Anfragen set ");
        sQuery += "DatBestellung = now()";
        sQuery += " where ID_Anfrage = ";
        sQuery += id;
        st.execute(sQuery);
      }
      st.close();
    } catch (SQLException e) {
    	logger.severe(sQuery);
		  logger.severe(e.toString());
      e.printStackTrace();
    }
		
		refresh();
	}
	
  private int getStatus(){return status;}

  /**
   * Returns an empty string when the status ID is unknown or the query fails.
   */
  private String getStatusText(int ID_BelegStatus)
	{
	  String s = new String();
	  
	  String sQuery = new String("Select bezeichnung from BelegStatus where ID_BelegStatus = ");
	  sQuery += ID_BelegStatus;
	  sQuery += ";";
	
    try 
    {
      Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
      ResultSet r;
      r = st.executeQuery(sQuery);

      if (r.next())
    	  s = r.getString("bezeichnung");

      r.close();
    } catch (SQLException e) {
    	logger.severe(sQuery);
    	logger.severe(e.toString());
      e.printStackTrace();
    }
	
    return s;
	}

	/**
	 * The preceding status in the workflow. 0 means no predecessor, and callers treat that as
	 * "nothing to take over or revert".
	 */
	private int getOldStatus()
	{
		int belegstatus = 0;
		
		switch (status)
		{
		case 120:
			belegstatus = 110;
			break;
		case 150:
			belegstatus = 120;
			break;
		}
		return belegstatus;
	}

  @Override
  public void neuerDatensatz()
  {
    GregorianCalendar cal = new GregorianCalendar();
    DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
    dat.set(df.format(cal.getTime()));
    
    zkID.getEingabe().setComboText(Main.vorbelegung_zk);
  }

  @Override
  public void postInsert(int id, int subID, int thirdID) {
    addButtonAction(id);
  }

  @Override
  public JPanel createTable()
  {
    return null;
  }
  
  /**
   * Reads the closing text from Textvorlagen using the given status as the template ID. Returns ""
   * when no template exists for the customer. On Windows, line endings are converted with
   * Main.replaceCRLF.
   */
  private String getFromDBgruss(int status, int idKunde)
  {
    String s = new String();
    try 
    {
      Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
      ResultSet rs = null;
      rs = st.executeQuery("select gruss from Textvorlagen where ID_Textvorlage = " 
      		+ status 
      		+ " AND ID_Kunde = " 
      		+ idKunde);
      if (rs.next())
      {
      	s = rs.getString("gruss");
      }
      if (Main.bWindows)
      	s = Main.replaceCRLF(s);
      
      rs.close();
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return s;
  }

  /**
   * Same lookup as getFromDBgruss, but it reads the anrede column and uses this window's status
   * field instead of a parameter.
   */
  private String getFromDBanrede(int idKunde)
  {
    String s = new String();
    try 
    {
      Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
      ResultSet rs = null;
      rs = st.executeQuery("select anrede from Textvorlagen where ID_Textvorlage = " 
      		+ status 
      		+ " AND ID_Kunde = " 
      		+ idKunde);
      if (rs.next())
      {
      	s = rs.getString("anrede");
      }
      if (Main.bWindows)
      	s = Main.replaceCRLF(s);
      rs.close();
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return s;
  }

  @Override
  public void postUpdate(int id, int subID, int thirdID)
  {
  }
  
  @Override
  protected void setMode(DbMode newMode)
  {
    for (JDBButton b : addButtonList)
    {
      b.setEditMode(newMode);
    }
    super.setMode(newMode);
  }

  @Override
  public boolean preDelete(int id)
  {
    int i = JOptionPane.showConfirmDialog(Main.getMainFrame(), 
        "Soll dieser Beleg wirklich gelöscht werden?", "Achtung", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
    if (i == 0)
    {
      /* Die dazugehoerigen Positionen wollen wir loeschen. */
      deleteBelegPos(id);
      return true;
    }
    return false;
  }

  @Override
  public boolean preInsert()
  {
    return true;
  }
  
  /* Beim Loeschen der Anfrage auch alle gehoerigen Positionen loeschen */
  private void deleteBelegPos(int id)
  {
    String sQuery = null;

    try 
    {
      Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

      sQuery = "delete from AnfragePositionen where ID_Anfrage = ";
      sQuery += id;
      st.execute(sQuery);
      
      st.close();
    } catch (SQLException e) {
    	logger.severe(sQuery);
    	logger.severe(e.toString());
      e.printStackTrace();
    }
  }

  @Override
  public void editieren(int id) {
	  
  }

  @Override
  public void cancel() {
	  
  }
  
  /**
   * Sums the Summe column of the record's positions. netto is written only when the sum exceeds
   * 0.5, so a record with no positions keeps its old value. Example: positions of 10.00 and 5.50
   * store 15.5. The list is then refreshed and the row reselected.
   */
  public void updateSumme(int id) 
  {
    String sQuery = new String("Select sum(Summe) as SUMME from AnfragePositionen where ID_Anfrage = ");
    sQuery += id;
    sQuery += ";";
    
    /* Netto-Summe aus den Positionen berechnen und in der Anfrage setzen */
    double netto = 0.;
    
    try 
    {
      Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
      ResultSet r = st.executeQuery(sQuery);

      if (r.next())
      {
      	// A SQL NULL sum, i.e. no positions, reads as 0 through getDouble.
      	netto = r.getDouble("Summe");
      }
      r.close();
    } catch (SQLException e) {
      logger.severe(sQuery);
      logger.severe(e.toString());
      e.printStackTrace();
    }
    if (netto > 0.5)
    {
      try {
      	String sUpdate = "Update Anfragen set netto = ";
				sUpdate += netto;
				sUpdate += " where ID_Anfrage = " + id;
				
				Statement st = conn.createStatement();
				st.execute(sUpdate);
				st.close();
      } catch (SQLException e1) {
				logger.severe(sQuery);
				logger.severe(e1.toString());
				e1.printStackTrace();
			}
    }
    refresh();
    selektZeile(id, 0, -1);
  }

  @Override
  public void refreshCombo()
  {
  	super.refreshCombo();
    JDBComboBox cb = getCombo(0);
    String selectedKunde = cb.getItemAt(cb.getSelectedIndex());
    int kundenID = getKundenID(selectedKunde);

    AktComboThread thread = new AktComboThread(kundenID, ap, getLastSelectedIndex(), getCombo(1));
    thread.start();
  }

  /* Wird aus dem Lieferantenstamm geholt, wenn ueber den Button in den
   * Auftrag gesprungen wird. Dann soll in diesem gleich eine neue
   * Anfrage angelegt werden und der jeweilige Kunde als Default 
   * uebernommen werden.
   */
  public void insertNew(int idKunde)
  {
    butEdit[0].doClick();
    String text = Main.getKundenName(idKunde);
    kunde.getEingabe().setComboText(text);
  }

  @Override
  public void showAP(int id) {
  }

  /* Aktualisiert die Ansprechpartner-Auswahl zum gewaehlten Kunden
   * in einem eigenen Thread.
   */
  class AktComboThread extends Thread 
  {
    int kundenID;
    JDBFeld ap;
    int idBeleg = -1;
    JDBComboBox comboAP;
    
    public AktComboThread(int kundenID, JDBFeld ap, int idBeleg, JDBComboBox comboAP) 
    {
      this.kundenID = kundenID;
      if (idBeleg > 0)
        this.idBeleg = idBeleg;
      this.ap = ap;
      this.comboAP = comboAP;
    }

    @Override
    public void run() 
    {
      try {
        // Waits 100 ms before queuing the update. An interrupt only prints its trace, and the
        // update still runs.
        sleep(100);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      // The lookup and the combo are changed on the event thread, one thread after the other.
      SwingUtilities.invokeLater(() -> {
        logger.info("Setze CB 2:" + "   Kunden-ID: " + kundenID + "   AP: " + feldID.valueInt);
        // The order matters: the supplier parameter must be set before setValues reloads the
        // contacts, and the preselected contact ID is read from the record before the combo is
        // refreshed with those values.
        ap.setParameter(kundenID);
        String[] values = setValues(JAnfrage.this.ap);
        int idAP = getAnsprechpartnerID(idBeleg);
        try {
          System.out.println("JAnfrage - idBeleg = " + idBeleg + "     idAP = " + idAP);
          comboAP.refresh(values, lookupList, idAP);
          }
        catch (ArrayIndexOutOfBoundsException e) {}
      });
    }
  }

}
