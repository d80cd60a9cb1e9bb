package com.rentelin.de.faktura;

import com.rentelin.de.db.DBDateTime;
import com.rentelin.de.db.JDefaultFenster;
import com.rentelin.de.faktura.auswertungen.JAuswertungen;
import com.rentelin.de.faktura.gui.JAusleihung;
import com.rentelin.de.faktura.stamm.JStammdaten;
import com.rentelin.de.faktura.start.SplashWindow;

import java.awt.AWTException;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Properties;
import java.util.logging.FileHandler;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

public class Main {
  public enum GUI {Alt, Neu, Modern}
  /*
   * Welche Version der GUI genutzt werden soll
   */
  public static GUI neueGUI=GUI.Alt;
  /*
   * Anzeige der Tooltips bei den AuswahlButton
   * 	Tooltips werden nur bei GUI.Neu und Werten groesser 2 gesetzt
   * 	1 - Default
   */
	public static int tooltip=1;

	private static JFrame frame;
	private static JDesktopPane desktop;
	private static JPanel pLeft;
	private static JToggleButton butLinks[];
	private static JPanel fraLinks[];
	private static boolean fullScreen=false;

	public static boolean projektverwaltung=false;
	public static boolean hatGewerke=false;
	public static boolean hatAB=false;
	public static boolean hatLS=false;
	public static boolean hatAngebot=false;
	public static String PREFIX_REPORT="/opt/faktura/Reports/";
	public static String PREFIX_OUTPUT="/.faktura/";
	public static boolean bWindows=false;
	public static boolean kde=false;
	public static boolean nimbus=true;
	public static boolean luna=false;
	public static int HOEHE=20;
	public static boolean pro=false;
	public static boolean enterprise=false;
	final static Logger logger = Logger.getLogger(Main.class.getName());
    private static FileHandler fh;
    private static FakturaFormatter fakturaFormatter;
	public enum Aufloesung {WXGAHD,
		                	WSXGA,
		                	FullHD,
		                	DSVGA}
	public static Aufloesung aufloesung;
	public static boolean headless=false;
	public static String cmdPdfA="/home/nutzer/bin/genpdfa";
	private static int noAnfrage=-1;
	private static boolean gutschriftenErstellen=true;
	static ArrayList<WindowList> windowList=new ArrayList<WindowList>();
	/**
	 * Ordinals index butLinks and fraLinks, so reordering constants moves buttons and windows.
	 * leer1 and leer2 fall to the default branch in addLeftImages and get a JDefaultFenster.
	 */
	public enum WindowList {Angebot,
					 AB,
					 LS,
					 Rechnung,
					 Mahnung,
					 Gutschriften,
					 leer1,
					 Einnahmen,
					 Ausgaben,
					 Anbu,
					 Werbungskosten,
					 leer2,
					 Anfrage,
					 Bestellung,
					 Verleih,
					 Stammdaten,
					 Auswertungen,
					 MAX};

	
public static boolean showVerleih=false;
/*
 * Stufe der Rechtschreibpruefung
 * 0: alle Rechtschreibpruefungen aus
 */
public static int spellChecking=0;


  /*
   * Erzeugt die Auswahl-Buttons der linken Leiste und die zugehoerigen Fenster
   */
  private static void addLeftImages(int anzahl) {
    final ActionListener selectListener = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
            // The loop stops at the first leer1 entry, so entries listed after it in windowList
            // are never matched to a button here.
            for(WindowList i:windowList) {
                if(i==WindowList.leer1)   break;
                	if (e.getSource() == butLinks[i.ordinal()]) {
                			showFrame(i);
            	}
            }
        } 
    };
    final ActionListener exitListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          System.exit(0);
        } 
    };
    // Indexed by WindowList ordinal, so 17 slots cover Angebot (0) through Auswertungen (16); MAX
    // has ordinal 17 and has no slot.
    fraLinks=new JPanel[17];
    for(WindowList i:windowList) {
    	String s="";
    	String t="";
    	boolean enabled=false;
    	switch (i) {
			case Angebot-> {
				s="images/angebot.png";
				if(neueGUI==GUI.Neu) {
					t="Angebote";
				} else
					t="  Angebot";
				enabled=hatAngebot;
				fraLinks[i.ordinal()] = new JBelege(10,"Angebote",false);
			}
			case AB -> {
				s="images/ab.png";
				if(Main.aufloesung!=Aufloesung.FullHD) {
					t="Auftr.bst.";
				} else if(neueGUI==GUI.Neu) {
					t="Auftragsbestätigungen";
				} else
					t="Auftragsbest.";
		    	enabled=hatAB;
				fraLinks[i.ordinal()] = new JBelege(15,"Auftragsbestätigungen",false);
			}
			case LS -> {
				s="images/lieferschein.png";
				if(Main.aufloesung!=Aufloesung.FullHD) {
					t="Liefersch";
				} else if(neueGUI==GUI.Neu) {
					t="Lieferscheine";
				} else
					t="  Liefersch";
		    	enabled=hatLS;
				fraLinks[i.ordinal()] = new JBelege(20,"Lieferscheine",false);
			}
			case Rechnung -> {
				s="images/rechnung.png";
				if(Main.aufloesung!=Aufloesung.FullHD) {
					t="Rechnung";
				} else if(neueGUI==GUI.Neu) {
					t="Rechnungen";
				} else
					t="  Rechnung";
				enabled=true;
				fraLinks[i.ordinal()] = new JBelege(30,"Rechnungen",false);
			}
			case Mahnung -> {
				s="images/mahnung.png";
				if(neueGUI==GUI.Neu) {
					t="Mahnungen";
				} else
					t="  Mahnung";
				enabled=true;
				fraLinks[i.ordinal()] = new JBelege(40,"Mahnungen",true);
			}
			case Gutschriften -> {
				s="images/gutschrift.png";
				if(neueGUI==GUI.Neu) {
					t="Gutschriften";
				} else
					t=" Gutschrift";
				enabled=enterprise;
				fraLinks[i.ordinal()] = new JBelege(60,"Gutschriften",!gutschriftenErstellen);
			}
			case Einnahmen -> {
				s="images/zahlung.png";
				if(neueGUI==GUI.Neu) {
					t="Einnahmen";
				} else
					t="  Einnahmen";
				enabled=true;
				fraLinks[i.ordinal()] = new JAusgaben("Einnahmen",false);
			}
			case Ausgaben -> {
				s="images/ausgaben.png";
				if(neueGUI==GUI.Neu) {
					t="Ausgaben";
				} else
					t="  Ausgaben";
				enabled=true;
				fraLinks[i.ordinal()] = new JAusgaben("Ausgaben",true);
			}
			case Anbu -> {
				s="images/anbu.png";
				if(Main.aufloesung!=Aufloesung.FullHD) {
					t=" Anlagen";
				} else if(neueGUI==GUI.Neu) {
					t="Anlagegüter";
				} else
					t="     Anlagen ";
				enabled=true;
				fraLinks[i.ordinal()] = new JAnBu("Anlagen");
			}
			case Werbungskosten -> {
				// Besides the button state, this case clears projektverwaltung without pro and
				// hatGewerke without enterprise. Code that reads those flags sees the final values
				// only after this method has run.
				if(pro) {
					enabled=Main.pro;
				} else {
					projektverwaltung=false;
					enabled=false;
				}
				if(!enterprise)
					hatGewerke=false;
				s="images/werbungskosten_p.png";
				if(Main.aufloesung!=Aufloesung.FullHD) {
					t="Werbungsk.";
				} else
					t="Werbungskosten";
				fraLinks[i.ordinal()] = new JWerbungskosten("Werbungskosten");
			}
			case Anfrage -> {
				s="images/anfrage.png";
				if(Main.aufloesung!=Aufloesung.FullHD) {
					t=" Anfragen";
				} else if(neueGUI==GUI.Neu) {
					t="Anfragen";
				} else
					t="     Anfragen";
				enabled=enterprise;
				fraLinks[i.ordinal()] = new JAnfrage("Anfragen",110);
				// noAnfrage stays -1 unless the Anfrage window is enabled.
				if(enabled)	noAnfrage=i.ordinal();
			}
			case Bestellung -> {
				s="images/bestellungen.png";
				if(Main.aufloesung==Aufloesung.FullHD && neueGUI!=GUI.Neu) {
					t="     Bestellungen";
				} else
					t="Bestellungen";
				enabled=enterprise;
				fraLinks[i.ordinal()] = new JAnfrage("Bestellungen",120);
			}
			case Verleih -> {
				s="images/verleih.png";
				if(Main.aufloesung==Aufloesung.FullHD && neueGUI!=GUI.Neu) {
					t="       Verleih";
				} else
					t="Verleih";
				enabled=showVerleih;
				fraLinks[i.ordinal()] = new JAusleihung();
			}
			case Stammdaten -> {
				s="images/stammdaten.png";
				if(Main.aufloesung==Aufloesung.FullHD && neueGUI!=GUI.Neu) {
					t="     Stammdaten";
				} else
					t="Stammdaten";
				fraLinks[i.ordinal()] = new JStammdaten("Stammdaten");
				enabled=true;
			}
			case Auswertungen -> {
				s="images/belege.png";
				if(Main.aufloesung==Aufloesung.FullHD && neueGUI!=GUI.Neu) {
					t="  Auswertungen";
				} else
					t="Auswertungen";
				enabled=true;
				fraLinks[i.ordinal()] = new JAuswertungen("Auswertungen");
			}
			default -> {
				fraLinks[i.ordinal()]=new JDefaultFenster("Default","");
				logger.info("Default-Fenster fuer Index "+i);
			}
		}
    	javax.swing.ImageIcon image=Main.getImageIcon(s);
    	if(i.ordinal()<=anzahl)
    		if(enabled)
    			logger.finest("Lade Bild "+i+": "+s);
    	s="Fenster "+(i.ordinal()+1);
		if(!t.isEmpty() && neueGUI==GUI.Neu) {
			// The tooltip is placed 100 px from the button's left edge at the mouse height, so it
			// appears beside the narrow icon column instead of over it.
			butLinks[i.ordinal()]=new JToggleButton(image) {
				private static final long serialVersionUID = -5303186187721001400L;
				@Override
	    		public Point getToolTipLocation(MouseEvent e) {
	    		    int x=100;
	    		    int y=e.getY();
	    		    return new Point(x, y);
	    		}};
		}	else
			butLinks[i.ordinal()]=new JToggleButton(image);

		butLinks[i.ordinal()].addActionListener(selectListener);

		// GUI.Neu shows the label only as a tooltip, and only when tooltip is above 2. The other
		// GUIs print it on the button.
		if(neueGUI==GUI.Neu) {
			if(tooltip>2)
		    	butLinks[i.ordinal()].setToolTipText(t);
		} else
			butLinks[i.ordinal()].setText(t);
		// Ordinals above anzahl are disabled even when the feature flag is set. Their windows are
		// still added to the desktop.
		if(i.ordinal()>anzahl ||!enabled)
			butLinks[i.ordinal()].setEnabled(false);
		desktop.add(fraLinks[i.ordinal()]);
    }
    for(int i=0;i<17;i++) {
    	if(butLinks[i]!=null) 
    		pLeft.add(butLinks[i]);
        // Below FullHD every button is made 50 px narrower.
        if(Main.aufloesung!=Aufloesung.FullHD) {
        	Dimension d=butLinks[i].getSize();
        	d.width-=50;
        	butLinks[i].setSize(d);
        }
    }
    final JButton butEnde = new JButton(getImageIcon("images/exit.png"));
    butEnde.addActionListener(exitListener);    
	if(neueGUI==GUI.Neu) {
        if(tooltip>2)
        	butEnde.setToolTipText("Exit");
    } else 
        butEnde.setText("     Exit   ");
    pLeft.add(butEnde);
  }


  /**
   * Returns the next free idx for a day and project, e.g. existing idx 1 and 2 gives 3. With no
   * rows max(idx) is NULL, getInt yields 0, and the result is 1. Returns 0 when no connection is
   * available and 1 after an SQLException.
   */
  static int getZeiterfassungIdx(String datum, int id) {
	  String sQuery="select max(idx) as wert from Zeiterfassung where tag = '";
	    sQuery+=datum+"'";
	    sQuery+=" and ID_Projekt = "+id;
	    int max=0;
		Connection con=getConnection();
		if(con!=null) {
			Statement st;
			try {
				st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
				ResultSet rs=null;
				rs=st.executeQuery(sQuery);
				if(rs.next()) {
					max = rs.getInt("wert");
				}
				max++;
				rs.close();
				st.close();
				con.close();
			} catch (SQLException e) {
				logger.warning(sQuery);
				logger.warning(e.toString());
				return 1;
			}
		}	  
    
    return max;
  }
  
  public static void main(String[] args) {
    boolean minimize=false;

    for (int i=0;i<args.length;i++) {
    	if(args[i].equals("minimize"))
    		minimize=true;
    }
    ImageIcon image=null;
    Properties prop=System.getProperties();
    String os=prop.getProperty("os.name");
    // On Windows, reports come from a path relative to the working directory and rows are 5 px
    // taller. On other systems the splash logo is read from the working directory.
    if(os.contains("Windows")) {
    	bWindows=true;
    	PREFIX_REPORT="Reports\\";
    	System.out.println("Betriebssystem: "+os+"  Verwende Päfix: "+PREFIX_REPORT);
    	image=Main.getImageIcon("images/logo.jpg");
    	HOEHE+=5;
    	spellChecking=0;
    } else {
    	image=new ImageIcon("./logo.png");
    }
    SplashWindow sw=null;
    try {
    	
    	sw=new SplashWindow(image,"Faktura 2022.05");
    } catch (HeadlessException e) {
    	headless=true;
    	sw=null;
    }
    if(!minimize && sw!=null)
        sw.setVisible(true);
	// Turns the relative default into a path under the home directory, e.g. "/home/nutzer" gives
	// "/home/nutzer/.faktura/". Running this twice would prepend the home directory again. mkdir
	// creates only the last directory level.
	PREFIX_OUTPUT=System.getProperty("user.home")+PREFIX_OUTPUT;
	cmdPdfA=System.getProperty("user.home")+"/bin/genpdfa";
	File file = new File(PREFIX_OUTPUT);
	if (!file.exists()) {
		if (file.mkdir()) {
            System.out.println("Verzeichnis angelegt: "+PREFIX_OUTPUT);
		} else {
            System.out.println("Failed to create directory: " + PREFIX_OUTPUT);
		}
	}
    /*
     * Anlegen des Loggings
     */
    
  	try {
        // If the handler cannot be created, fh stays null and the log goes only to the logger's
        // default handlers.
        fh = new FileHandler(PREFIX_OUTPUT+"faktura.log");
      } catch (SecurityException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
	fakturaFormatter=new FakturaFormatter();
	if(fh!=null) {
	    fh.setFormatter(fakturaFormatter);
	    logger.addHandler(fh);
	}
    System.out.println("Logging-Datei: "+PREFIX_OUTPUT+"faktura.log");
    readConfig(!bWindows);
	System.out.println("Betriebssystem: "+os+"  Verwende Päfix: "+PREFIX_REPORT);

      checkDBneu();
      /*
       * Einlesen der GUI-Konfiguration
       */
      readGuiKonfig();
      checkPro();
      readGeierlein();
      Dimension d=new Dimension();
      // aufloesung has no default value, and a switch on a null enum throws NullPointerException,
      // so one of the calls above must set it.
      switch (Main.aufloesung) {
		case WXGAHD:
				d.width=1330;
				d.height=748;
			break;
		case WSXGA:
				d.width=1505;
				d.height=840;
			break;			
		case FullHD:
				d.width=1850;
				d.height=970;
			break;
		case DSVGA:
			d.width=1190;
			d.height=800;
			break;
		}
      // The extras add up, e.g. FullHD with GUI.Neu and nimbus gives 1850+70+20 = 1940 wide. luna
      // adds its 50 only when nimbus is off.
      if(Main.neueGUI==GUI.Neu)
    	  d.width+=70;
		if(nimbus) {
			d.width+=20;
			HOEHE+=10;
		} else
			if(luna)
				d.width+=50;
      try {
		Thread.sleep(500);
	} catch (InterruptedException e2) {
		e2.printStackTrace();
	}
      frame = erzeugeHauptfenster();
      frame.setSize(d);
      // pack() resizes the frame to its preferred size and replaces d, which is why d is applied
      // again further down.
      frame.pack();
      frame.setVisible(true);
      if(sw!=null)
    	  sw.setVisible(false);
	  // The first window shown is the first enabled one of Angebot, AB and LS, with Rechnung as
	  // the fallback.
	  if(hatAngebot) {
		  showFrame(WindowList.Angebot);
	  } else
		  if(hatAB) {
			  showFrame(WindowList.AB);
		  } else
			  if(hatLS) {
				  showFrame(WindowList.LS);
			  } else
				  showFrame(WindowList.Rechnung);
	  // The frame is shown once before hiding so it is realized at size d before the program lives
	  // only in the tray.
	  if(minimize) {
	      frame.setVisible(true);
	       frame.setSize(d);
		  frame.setVisible(false);
       Image trayImage = getImage("images/app.png");
       // This local shadows the static tooltip field within this block.
       String tooltip=new String("Faktura Systemtray");
       
       PopupMenu popup = new PopupMenu();
       MenuItem item = new MenuItem("Exit");
        item.addActionListener(new ActionListener(){
           @Override
           public void actionPerformed(ActionEvent e) {
              System.exit(0);
           }});
        popup.add(item);
       MenuItem item2 = new MenuItem("About");
        item2.addActionListener(new ActionListener(){
           @Override
           public void actionPerformed(ActionEvent e) {
        	   showInfo();
			   frame.setVisible(false);
           }});
        popup.add(item2);
        popup.addSeparator();
       MenuItem item3 = new MenuItem("Anwendungsfenster zeigen");
        item3.addActionListener(new ActionListener(){
           @Override
           public void actionPerformed(ActionEvent e) {
  				frame.setVisible(true);
   	            if(kde) {
				  frame.toFront();
           		}
           }});
        popup.add(item3);
        if(projektverwaltung) {
	          popup.addSeparator();

	          // Finds a time record that is still open (no ende). Only the first row is used;
	          // idx>0 means one was found.
	          String sQuery1="select tag, ID_Projekt, idx from Zeiterfassung where ende is null";
	          String tag="";
	          int id=-1;
	          int idx=-1;
	          Connection con2;
				try {
					con2 = getDatabaseConnection();
					Statement st=con2.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
					ResultSet r = st.executeQuery(sQuery1);
					if(r.next()) {				
						tag=r.getString("tag");
						id=r.getInt("ID_Projekt");
						idx=r.getInt("idx");
					}
					r.close();
					st.close();
					con2.close();
		        } catch (SQLException e1) {
					logger.severe("Fehler bei SQL-Anweisung: "+sQuery1);
					logger.severe(e1.getMessage());
					
				}
				boolean start=true;
				if(idx>0) {
					start=false;
					int i=JOptionPane.showConfirmDialog(null,"Es schon eine gestartete Zeiterfassung vorhanden.\nProjektzeit abschließen?",	"Achtung",JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE);
			        if(i==JOptionPane.YES_OPTION) {
			        	String msg="Geben Sie die Uhrzeit ein (HH:MM),\nzu der Sie die Arbeit am ";
			        	msg+=tag+"\nbeendet haben:\n";
			        	String s=JOptionPane.showInputDialog(msg);
			        	boolean fehler=false;
			        	if(s!=null) {
			        		// The pattern checks only the shape, two digits, colon, two digits,
			        		// not the range of hours and minutes.
			        		if(s.matches("[0-9]{2}:[0-9]{2}")) {
								String sql="update Zeiterfassung set ende = '";
								sql+=convert(tag)+" "+s+":00'";
								sql+=" where tag = '"+tag+"'";
								sql+=" and ID_Projekt = "+id;
								sql+=" and idx = "+idx;
								if(!runSQL(sql))
									fehler=true;
							  } else 
				              fehler=true;
			        	}
				        // Cancelling the input dialog leaves s null and fehler false, so start
				        // becomes true and the open record is not closed. A failed update is
				        // reported with the same time-format message.
				        if(fehler) {
				          msg="Falsches Zeitformat eingegeben: "+s;
				          JOptionPane.showConfirmDialog(null,msg,	"Fehler",JOptionPane.OK_CANCEL_OPTION,	JOptionPane.ERROR_MESSAGE);
				        } else
				        	start=true;
				     } /* JOptionPane */
				} /* idx>0 */
	          MenuItem item5= new MenuItem("Projektarbeit beenden");
	          MenuItem item4= new MenuItem("Starte Projektarbeit");
	          item4.addActionListener(new ActionListener() {
	     	         public void actionPerformed(ActionEvent e) {
	     	        	GregorianCalendar cal=new GregorianCalendar();
				        DBDateTime dt=new DBDateTime(cal.getTimeInMillis());
				        
						// Records started from the tray always carry ID_Projekt 0 and idx 0.
						String sql="insert into Zeiterfassung (tag, start, ID_Projekt, idx) values (";
						sql+="'"+dt.get()+"',";
						sql+="'"+dt.get()+"',";
						sql+="0,0)";
			   	      if(runSQL(sql)) {
				        item4.setEnabled(false);
				        item5.setEnabled(true);
		
			         } else {
				          JOptionPane.showConfirmDialog(null,"Falsches Datum!\n"+sql,	"Fehler",JOptionPane.OK_CANCEL_OPTION,	JOptionPane.ERROR_MESSAGE);
	
			         }
	        	 }});
	          popup.add(item4);
	        
	          item5.addActionListener(new ActionListener(){
	        	  public void actionPerformed(ActionEvent e) {
	        		  GregorianCalendar cal=new GregorianCalendar();
	        		  DBDateTime dt=new DBDateTime(cal.getTimeInMillis());
	        		  String sql="update Zeiterfassung set ende = '";
		        		sql+=dt.get()+"'";
		        		// Closes every open record, not just the one started here.
		        		sql+=" where ende is null;";
			   	      if(runSQL(sql)) {
				        item5.setEnabled(false);
				        item4.setEnabled(true);
		
			         } else {
				          JOptionPane.showConfirmDialog(null,"Falsches Datum!\n"+sql,	"Fehler",JOptionPane.OK_CANCEL_OPTION,	JOptionPane.ERROR_MESSAGE);
	
			         }
	
	        	  }});
	          popup.add(item5);
	          // Exactly one of the two entries is enabled: start when no open record remains, end
	          // otherwise.
	          item4.setEnabled(start);
	          item5.setEnabled(!start);
        }
       final TrayIcon trayIcon =
               new TrayIcon(trayImage, tooltip, popup);
       trayIcon.setImageAutoSize(true);

       final SystemTray tray = SystemTray.getSystemTray();
       try {
           tray.add(trayIcon);
       } catch (AWTException e1) {
           e1.printStackTrace();
       }
      } else {
          frame.setVisible(true);
          frame.setSize(d);
		  if(kde) {
			  frame.toFront();
		  }
		  showWizzard();
      }
	  if(fullScreen)
		 frame.setExtendedState(JFrame.MAXIMIZED_BOTH);
    }
}
