/*
 * Modal dialog that asks for a start year, an end year and a customer, and hands the choice back
 * through a Rueckgabe object. initFrame builds the widgets, fills the three combo boxes from the
 * database through fillValues, and wires two buttons. Zurück marks the result as Exit, and
 * Übernehmen copies the current selections into the result; both then hide and dispose the dialog.
 * Because the dialog is modal, a caller that shows it is blocked until one of them fires, and can
 * then read getAuswahl.
 */
package com.rentelin.de.faktura.auswertungen;

import com.rentelin.de.faktura.Main;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class JAuswahlJahrKunde extends JDialog
{
	private static final long serialVersionUID = 4161603031699802289L;
	/**
	 * Result holder returned by getAuswahl; it keeps its defaults (years 2010 to 2018, Alles,
	 * empty customer) if the dialog is closed without pressing either button.
	 */
	Rueckgabe rueckgabe = new Rueckgabe();
	/**
	 * Exit is set by the Zurück button, Alles when the first customer entry is taken, Kunde for
	 * any other customer entry.
	 */
	enum Auswahl{Exit, Alles, Kunde};
	
	public class Rueckgabe
	{
		String start = "2010";
		String ende = "2018";
		Auswahl auswahl = Auswahl.Alles;
		String kunde = "";
	}
	
	public JAuswahlJahrKunde(Frame owner, String msg)
	{
		super(owner,"Auswahl",true);
	    initFrame(msg);
	    // pack sizes the dialog again after initFrame, then a fixed 50 pixels of width and 250 of
	    // height are added to the preferred size, leaving room for the center panel whose children
	    // are placed by setBounds.
	    this.pack();
	    
	    Rectangle r = this.getBounds();
	    setBounds(r.x,r.y, r.width + 50,r.height + 250);
	}
	
	private void initFrame(String msg)
	{
		int idx = 0;
	    setBackground( Color.lightGray );
	    setLayout( new BorderLayout() );
	    setResizable( true );
	    setLocation( 100,100 );

	    final ImageIcon image = Main.getImageIcon("images/frage.png");
	    add (new JLabel(image),"West");
	    add (new JLabel("\n  " + msg + "  " + "\n"),"North");
	    add (new JLabel("\n  " + "\n"),"South");
	    JPanel panel = new JPanel(new BorderLayout());
	    
	    JPanel center = new JPanel();
	    center.setLayout(null);
	    JLabel lab1 = new JLabel("Startjahr:");
	    lab1.setBounds(25, 5, 90, Main.HOEHE);
	    String[] jahre = fillValues(1);
	    // Years arrive newest first, so the last index is the oldest year; with 2018, 2017, 2016
	    // idx becomes 2 and the start box opens on 2016.
	    idx = jahre.length -1;
	    final JComboBox<String> cb1 = new JComboBox<String>(jahre);
	    cb1.setBounds(25,Main.HOEHE + 10,170,Main.HOEHE);
	    JLabel lab2 = new JLabel("Endejahr:");
	    lab2.setBounds(205, 5, 90, Main.HOEHE);
	    final JComboBox<String> cb2 = new JComboBox<String>(fillValues(1));
	    cb2.setBounds(205,Main.HOEHE + 10,170,Main.HOEHE);
	    center.add(lab1);
	    center.add(lab2);
	    center.add(cb1);
	    center.add(cb2);
	    
	    // The customer row starts at a fixed y of 150, below the year row, and its combo box sits
	    // one row height plus 10 pixels lower.
	    int y = 150;
	    JLabel labKunde = new JLabel("Kunde:");
	    labKunde.setBounds(25, y, 90, Main.HOEHE);
	    y += (Main.HOEHE + 10);
	    final JComboBox<String> cbKunde = new JComboBox<String>(fillValues(2));
	    cbKunde.setBounds(25,y,170,Main.HOEHE);
	    center.add(labKunde);
	    center.add(cbKunde);
	    
	    panel.add(center);
	    
	    ActionListener al1 = new ActionListener()
	    {
		    public void actionPerformed(ActionEvent e)
		    {
		      rueckgabe.auswahl = Auswahl.Exit;
		      setVisible(false);
		      dispose();
		    }
	    };
	    
	    ActionListener al2 = new ActionListener()
	    {
		    public void actionPerformed(ActionEvent e)
		    {
		    	// Index 0 of the customer list is the "Alle Kunden" entry put first by fillValues,
		    	// so picking it means all customers; kunde still receives that entry's text.
		    	if (cbKunde.getSelectedIndex() == 0)
		    		rueckgabe.auswahl = Auswahl.Alles;
		    	else
		    		rueckgabe.auswahl = Auswahl.Kunde;
		      rueckgabe.start = cb1.getItemAt(cb1.getSelectedIndex());
		      rueckgabe.ende = cb2.getItemAt(cb2.getSelectedIndex());
		      rueckgabe.kunde = cbKunde.getItemAt(cbKunde.getSelectedIndex());
		      setVisible(false);
		      dispose();
		    }
	    };

		JPanel panUnten = new JPanel(new GridLayout(1,3));
		panUnten.add(getNewButton("images/cancel.png", "Zurück",al1));
		panUnten.add(new JLabel(" "));
		panUnten.add(getNewButton("images/ok.png", "Übernehmen",al2));
		
		panel.add(panUnten,"South");
	    
	    add (panel,"Center");
	    add (new JLabel("    "),"East");
	    pack();
	    Rectangle r = this.getBounds();
	    setBounds(r.x,r.y, r.width + 50,r.height + 50);
	    cb1.setSelectedIndex(idx);
	    cb2.setSelectedItem(idx);
	    
	}
	
	/**
	 * Returns the strings for a combo box: typ 1 gives every booking year, newest first, and any
	 * other typ gives the names of customers with art = 1, sorted case-insensitively and preceded
	 * by "Alle Kunden". The array is sized by a first count query, so both queries have to see the
	 * same rows.
	 */
	private String[] fillValues(int typ)
	{
		String[] values = null;
		Connection con;
		Statement st;
		String sQuery;
		
		try
		{
			con = Main.getDatabaseConnection();
			st = con.createStatement( ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY );
			if (typ == 1)
				sQuery = "select count(ID_Buchungsjahr) as anzahl from Buchungsjahre;";
			else
				sQuery = "select count(ID_Kunde) as anzahl from Kunden where art = 1";
			ResultSet r = st.executeQuery( sQuery );
			int anz = 0;
			if (r.next())
			{
				anz = r.getInt("anzahl");
			}
			r.close();
			st.close();
			// The extra slot holds the "Alle Kunden" entry, so for customers anz is at least 1 and
			// the empty-placeholder branch below is reached only for years.
			if (typ == 2)anz++;
			st = con.createStatement( ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY );
			if (typ == 1)
				sQuery = "select Buchungsjahr as TEXT from Buchungsjahre order by Buchungsjahr DESC;";
			else
				sQuery = "select Name as TEXT from Kunden  where art = 1 order by Upper(Name);";

			// With no booking years the box gets a single empty string instead of a zero-length
			// array.
			if (anz == 0)
			{
				values = new String[1];
				values[0] = new String("");
			}
			else
			{
				values = new String[anz];
			}

			ResultSet rs = st.executeQuery( sQuery );
			int no = 0;
			if (typ == 2)
				values[no++] = "Alle Kunden";
			while( rs.next() )
			{
				values[no++] = new String( rs.getString("TEXT") );
			} 
			rs.close();
			st.close();
			con.close();
			
		}
		catch (SQLException e)
		{
			// If the exception occurs before the array is created, null is returned; after that,
			// the partly filled array is returned.
			e.printStackTrace();
		}
		
		return values;
		
	}

	/** Neuen Button anlegen */
	private JButton getNewButton(String imageFile, String text,
			                     ActionListener al)
	{
		final ImageIcon image = Main.getImageIcon(imageFile);
	    JButton button1 = new JButton(text, image);
	    button1.addActionListener(al);
	    return button1;
	}
	
	/** Rückgabe der Auswahl */
	public Rueckgabe getAuswahl()
	{
		return rueckgabe;
	}


}
