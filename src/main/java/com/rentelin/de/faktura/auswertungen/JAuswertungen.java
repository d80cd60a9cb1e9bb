/*
 * Panel for the evaluations menu: a heading at the top and, below it, two grid halves of equal
 * height. The upper half holds the buttons that open the list views. Each button's listener calls
 * showWindow with a MenuAuswahl value, and showWindow builds the matching list panel and hands it
 * to Main.showPanel, together with a callback that restores this menu through Main.restorePanel
 * when the list is closed. The lower half has one column with two buttons that switch to other
 * main windows, plus two columns of invisible placeholder buttons.
 */
package com.rentelin.de.faktura.auswertungen;

import com.rentelin.de.faktura.IfWindowClosed;
import com.rentelin.de.faktura.Main;
import com.rentelin.de.faktura.export.JExportRechnungen;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class JAuswertungen extends JPanel
{
	private static final long serialVersionUID = 3860440124353307672L;

	public JAuswertungen(String ueberschrift)
	{
		this.initFrame(ueberschrift);
	}

	/**
	 * Initialisieren des Panels
	 * Leere und Überschrift am Panelrand eingefügt
	 */
	private void initFrame(String ueberschrift)
	{
	    this.setLayout(new BorderLayout(20,20));

	    // Blank labels on East, West and South act as margins; the North cell stacks an empty row
	    // above the heading in a two-row grid.
	    this.add ( new JLabel("   "),"East");
	    this.add ( new JLabel("   "),"West");
	    JPanel p = new JPanel(new GridLayout(2,1));
	    JLabel lab = new JLabel("    " + ueberschrift);
	    p.add(new JLabel(" "));
	    lab.setFont(Main.getHeaderFont());
	    p.add(lab);
	    this.add ( p,"North");
	    this.add ( new JLabel("   "),"South");

	    // The 2x1 grid gives the button menu and the lower panel the same height.
	    JPanel center = new JPanel(new GridLayout(2,1,20,20));
	    center.add(getTopPanel());
	    center.add(getBottomPanel());
	    this.add(center);
	}
	
	private JPanel getBottomPanel()
	{
		JPanel p = new JPanel(new GridLayout(1,3,60,5));
		
		p.add(getKontenPanel());
		p.add(getEAPanel());
		p.add(getAfaPanel());
		
		return p;
	}
	
	private JPanel getKontenPanel()
	{
		JPanel p = new JPanel(new BorderLayout());
		
		p.add(new JLabel("weitere Listen:"),"North");
		
		final int max = 7;
		// With a non-zero row count GridLayout ignores the column argument, so the seven
		// components stack in one column.
		JPanel buttonPanel = new JPanel(new GridLayout(max,max));
		JButton but;
		ImageIcon image;
		for (int i = 0;i< max;i++)
		{
			but = null;
			image = null;
			switch (i)
			{
				case 0:
					image = Main.getImageIcon("images/printer.png");
					but = new JButton(image);
					but.setText("E/A-Listen sind hier");
					but.addActionListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent e)
						{
							Main.showWindow(Main.WindowList.Ausgaben);
						}
					});
					break;
					
				case 1:
					image = Main.getImageIcon("images/belege.png");
					but = new JButton(image);
					but.setText("Afa-Listen sind hier");
					but.addActionListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent e)
						{
							Main.showWindow(Main.WindowList.Anbu);
						}
					});
					break;
					

				// Invisible buttons still occupy grid cells, so the two real buttons take only the
				// top two of seven equal rows instead of stretching over the whole panel.
				default:
					but = new JButton();
					but.setVisible(false);
					break;
			}
			buttonPanel.add(but);
		}
		p.add(buttonPanel);
		
		return p;
	}

	/**
	 * Only reserves space: a blank heading over a column of seven invisible buttons, filling the
	 * middle third of the lower area.
	 */
	private JPanel getEAPanel()
	{
		JPanel p = new JPanel(new BorderLayout());
		p.add(new JLabel(" "),"North");
		
		final int max = 7;
		JPanel buttonPanel = new JPanel(new GridLayout(max,max));
		JButton but;
		for (int i = 0;i< max;i++)
		{
			but = new JButton();
			but.setVisible(false);
			buttonPanel.add(but);
		}
		p.add(buttonPanel);
		
		return p;
	}

	/**
	 * Same placeholder column as getEAPanel, filling the right third of the lower area.
	 */
	private JPanel getAfaPanel()
	{
		JPanel p = new JPanel(new BorderLayout());
		p.add(new JLabel(" "),"North");
		
		final int max = 7;
		JPanel buttonPanel = new JPanel(new GridLayout(max,max));
		JButton but;
		for (int i = 0;i< max;i++)
		{
			but = new JButton();
			but.setVisible(false);
			buttonPanel.add(but);
		}
		p.add(buttonPanel);
		
		return p;
	}

	/** Liefert das Menu in Form eines Panels zurück */
	private JPanel getTopPanel()
	{
		// MAX is the last enum constant, so its ordinal (6) is the number of real menu entries and
		// sizes the listener array.
		final int MAX = MenuAuswahl.MAX.ordinal();
		ActionListener al[] = new ActionListener[MAX];
		
		for (int i = 0;i < MAX;i++)
		{
			final int idx = i;
			al[i] = new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// The case numbers follow the MenuAuswahl ordinals, so al[i] opens entry i; a
					// new constant before MAX needs a matching case here, or its listener does
					// nothing.
					switch (idx)
					{
					  case 0:
						  showWindow(MenuAuswahl.Umsaetze);
						  break;
					  case 1:
						  showWindow(MenuAuswahl.OP);
						  break;
					  case 2:
						  showWindow(MenuAuswahl.Mahnliste);
						  break;
					  case 3:
						  showWindow(MenuAuswahl.OB);
						  break;
					  case 4:
						  showWindow(MenuAuswahl.Rechnungsexport);
						  break;
					  case 5:
						  showWindow(MenuAuswahl.erledigteRE);
						  break;
					  default:
						  break;
					}
				}
			};
		}
		
		final int MAX_X = 3;
		final int MAX_Y = 7;

		ImageIcon image;
		JPanel c = new JPanel();
		JButton b;
		String t;
		// Seven rows of three columns, filled row by row, which is why the loops run y outside and
		// x inside.
		c.setLayout(new GridLayout(MAX_Y,MAX_X,60,5));
		for (int y = 0;y < MAX_Y;y++)
		{
			for (int x = 0;x < MAX_X;x++)
			{
				t = new String();
				image = null;
				b = null;
				switch (x)
				{
					case 0:
						switch (y)
						{
						  case 0:
							  image = Main.getImageIcon("images/kunden.png");
							  b = new JButton(image);
							  b.addActionListener(al[0]);
							  t = "Umsätze pro Kunde";
							  break;
						  case 1:
							  image = Main.getImageIcon("images/bestellungen.png");
							  b = new JButton(image);
							  // Listeners are picked by menu entry, not by grid position: this
							  // button in row 1 uses al[3], the OB entry.
							  b.addActionListener(al[3]);
							  t = "Offene Anfragen / Bestellungen";
							  break;
						  case 2:
							  image = Main.getImageIcon("images/zk.png");
							  b = new JButton(image);
							  b.addActionListener(al[4]);
							  t = "Export Rechnungen";
							  break;
						  case 3:
							  image = Main.getImageIcon("images/rechnung.png");
							  b = new JButton(image);
							  b.addActionListener(al[5]);
							  t = "ausgeglichene Rechnungen";
							  break;
						  default:
							  break;
						}
						// Every cell must receive exactly one component; the empty label keeps
						// later buttons from sliding into the wrong cell. Column 0 carries buttons
						// in rows 0 to 3, while columns 1 and 2 have one only in row 0.
						if (b != null)
						{
							b.setText(t);
							c.add(b);
						} else
						{
							c.add(new JLabel());
						}
						break;
					case 1:
						switch (y)
						{
						  case 0:
							  image = Main.getImageIcon("images/op.png");
							  b = new JButton(image);
							  b.addActionListener(al[1]);
							  t = "Offene Posten";
							  break;
						  default:
							  break;
						}
						if (b != null)
						{
							b.setText(t);
							c.add(b);
						} else
						{
							c.add(new JLabel());
						}
						break;
					case 2:
						switch (y)
						{
						  case 0:
							  image = Main.getImageIcon("images/mahnungsliste.png");
							  b = new JButton(image);
							  b.addActionListener(al[2]);
							  t = "Mahnliste";
							  break;
						  default:
							  break;
						}
						if (b != null)
						{
							b.setText(t);
							c.add(b);
						} else
						{
							c.add(new JLabel());
						}
						break;
					default:
						break;
				}
				
			}
		}
		
		return c;
	}
	
	public void showWindow(MenuAuswahl auswahl)
	{
		JPanel panel = null;
		// Callback handed to the opened list; whatever id it receives, it puts the evaluations
		// menu back through Main.restorePanel.
		IfWindowClosed ifWindowClosed = new IfWindowClosed() {
		    public void windowClosed(int id)
		    {
		    	Main.restorePanel(Main.WindowList.Auswertungen);
		    }
		  };
		
		switch (auswahl)
		{
		  case Umsaetze:
			  panel = new JUmsatzliste(ifWindowClosed);
			  break;
		  case OP:
			  panel = new JOPListe(ifWindowClosed);
			  break;
		  case Mahnliste:
			  panel = new JMahnliste(ifWindowClosed);
			  break;
		  case OB:
			  panel = new JOBListe(ifWindowClosed);
			  break;
		  case Rechnungsexport:
			  panel = new JExportRechnungen(ifWindowClosed);
			  break;
		  case erledigteRE:
			  panel = new JErledigteRE(ifWindowClosed);
			  break;
			  
		  // MAX and any value without a case leave panel null, so nothing is shown.
		  default:
			  break;
		}
		
		if (panel != null)
		{
			Main.showPanel(panel);
		}

	}

	/**
	 * Order matters: the ordinals index the listener array in getTopPanel, and MAX must stay last
	 * because its ordinal is used as the count.
	 */
	enum MenuAuswahl
	{
		Umsaetze,
		OP,
		Mahnliste,
		OB,
		Rechnungsexport,
		erledigteRE,
		MAX
	}

}
