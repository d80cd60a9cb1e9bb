/*
 * Builds a settings window for GUI options: five fields are described in a list, each bound to a
 * combo box of fixed choices, and a DBInputPanel built from them over one database connection
 * fills the frame. The constructor builds the panel through createTable and then packs the frame;
 * when no connection is available the frame stays empty. The connection is used only while the
 * panel is built and is closed right after.
 */
package com.rentelin.de.faktura.stamm;

import com.rentelin.de.db.DBInputPanel;
import com.rentelin.de.db.JDBFeld;
import com.rentelin.de.faktura.IfWindowClosed;
import com.rentelin.de.faktura.Main;

import java.awt.Container;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class JGuiSettings extends JFrame 
{
	private static final long serialVersionUID = -2843202986625024268L;
	String tablename;
	IfWindowClosed ifWinClosed;
	
	public JGuiSettings(String tablename, IfWindowClosed ifWinClosed)
	{
		super("Einstellungen GUI");
		
		// Copying the name throws a NullPointerException on a null table name, before any window
		// content is built.
		this.tablename = new String(tablename);
		this.ifWinClosed = ifWinClosed;
		
		Container c = getContentPane();
		JPanel table = createTable();
		if(table != null)
			c.add(table);
		
		pack();
	}

	public JPanel createTable()
	{
		ArrayList<JDBFeld> list = new ArrayList<JDBFeld>(10);
		
		list.add(new JDBFeld("neueGUI", "Neue GUI verwenden", 1, 130,
				"Ja = neue GUI verwenden, nein = alte GUI."));
		list.add(new JDBFeld("tooltip", "Tooltipps", "", 130, 
				"Hiermit legen Sie fest, wann Tooltips erscheinen sollen."));
		list.add(new JDBFeld("lookandfeel", "Look & Feel", "", 130,
				"Hiermit legen Sie fest, welches Look & Feel verwendet werden soll."));
		list.add(new JDBFeld("spellchecking", "Rechtschreibüberprüfung", "", 130,
				"Hiermit legen Sie fest, ob und welche Sprache für die " +
				"Rechtschreibüberprüfung verwendet werden soll."));
		list.add(new JDBFeld("freiberufler", "Betriebsart", "", 130,
				"Hiermit legen Sie fest, welche Texte für bestimmte Bereiche angezeigt werden soll."));
		
		Connection conn = Main.getDatabaseConnection();
		if(conn != null)
		{
			// The combo indices 0 to 4 below follow the order in which the five fields were added
			// to the list.
			DBInputPanel p = new DBInputPanel(tablename, this, ifWinClosed);
			
			String [] anaus = {"alte Oberfläche", "neue Oberfläche"};
			JComboBox<String> cb1 = new JComboBox<String>(anaus);
			p.setCombo(0, cb1);
			
			String[] items = {"Tooltipps aus", "Tooltipp bei Shortcut-Icons",
							"Tooltipp auch bei DB-Elementen", "Tooltipps an"};
			JComboBox<String> cb2 = new JComboBox<String>(items);
			p.setCombo(1, cb2);
			
			String[] laf = {"Nimbus", "Standard", "Soft Grey", "Luna", 
						"Blue Ice", "Graphite", "Plaf"};
			JComboBox<String> cb3 = new JComboBox<String>(laf);
			p.setCombo(2, cb3 );		
			
			String[] rueb = {"aus", "Deutsch", "Englisch", "Italienisch"};
			JComboBox<String> cb4 = new JComboBox<String>(rueb);
			p.setCombo(3, cb4);
			// JComboBox throws IllegalArgumentException if Main.spellChecking lies outside -1 to
			// 3, so the stored value must stay within these four entries.
			cb4.setSelectedIndex(Main.spellChecking);
			
			String[] fb = {"Freiberufler", "Handwerker"};
			JComboBox<String> cb5 = new JComboBox<String>(fb);
			p.setCombo(4, cb5);
			// true selects index 0 (Freiberufler), false selects index 1 (Handwerker).
			cb5.setSelectedIndex((Main.freiberufler ? 0 : 1));
			
			p.createPanel(list, conn, "");
			try
			{
				// A failure to close is only printed; the built panel is still returned.
				conn.close();
			}
			catch(SQLException e)
			{
				e.printStackTrace();
			}
			return p;
		}
		return null;
	}
}
