package com.rentelin.de.faktura;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.image.ColorModel;
import java.net.URL;
import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

/**
 * The application state lives in static fields, so there is one main window per JVM and any class
 * can change these settings.
 */
public class Main {
	public enum Aufloesung {
		WXGAHD, WSXGA, FullHD, DSVGA
	};

	public enum Datenbank {
		MySQL, H2, Postgres
	};

	public enum GUI {
		Alt, Neu, Modern
	};

	/**
	 * The enum order differs from the order in which the main window fills windowList, where leer1
	 * and leer2 come last.
	 */
	public enum WindowList { Angebot, AB, LS,  Rechnung, Mahnung, Gutschriften, leer1, Einnahmen, Ausgaben, Anbu, Werbungskosten, leer2, Anfrage, Bestellung, Verleih, Stammdaten, Auswertungen, MAX };
	static Firma firma;
	static XmlBeleg beleg;
	public static GUI neueGUI = GUI.Alt;
	// Einstellungen
	public static int tooltip = 1;

	private static JFrame frame;
	private static JDesktopPane desktop;
	private static JPanel pLeft;
	private static final int MAX_BUT_LINKS = 17;
	private static JToggleButton butLinks[];
	private static JPanel fraLinks[];
	private static JPanel activeWindow = null;

	// lokale Einstellungen
	private static String treiber = "mysql";

	public static String zusatz_h2 = ";AUTO_SERVER=TRUE";

	public static String dbhost = "jdbc:mysql://localhost/";
	public static String dbuser = "root";
	public static String dbpwd = "";

	public static String vorbelegung_mwst = "19 %";
	public static String gueltigkeitAngebot = "4 Wochen"; // Gültigkeit in
															// Wochen
	public static String vorbelegung_zk = "8TN"; // Zahlungsbedingungen
	public static String vorbelegung_lk = "DE"; // Lieferungsbedingungen
	public static int vorbelegung_liefertage = 0;
	public static String vorbelegung_me = "Std."; // Mengeneinheit

	// Weitere Einstellungen
	private static boolean neueDinNorm = false;
	private static boolean fullScreen = false;
	public static boolean projektverwaltung = false; // hat die Rechnung
														// Projektverwaltung
	public static boolean hatGewerke = false;
	public static boolean istKleinunternehmer = false;
	public static boolean hatAB = false; // Auftragsbestätigung
	public static boolean hatLS = false; // Lieferschein
	public static boolean hatAngebot = false; // Angebot
	public static boolean printLand = true;

	public static String PREFIX_REPORT = "/opt/faktura/Reports/";
	public static String PREFIX_OUTPUT = "/.faktura/";
	public static boolean bWindows = false;
	public static boolean doDesktop = true;
	public static boolean kde = false;

	public static String vzArchiveRoot;
	public static String vzArchiveKunde;
	public static String vzArchiveRechnung;
	public static String vzArchiveLieferschein;
	public static String vzArchiveAB;
	public static String vzArchiveAngebot;
	public static String vzArchiveMahnung;
	public static String vzArchiveAnfrage;
	public static String vzArchiveBestellung;
	public static String vzArchiveFinanzamt = "";
	public static String vzArchiveFinanz_sub = "";

	// Addons
	public static String pdftk_bin = "/snap/bin/pdftk";
	public static String pdftk_vorlage = "stamp.pdf";
	public static boolean usePdftk = false;

	public static String pdfreader = "okular";
	public static String geierlein = "";
	public static String pdfoptions = "--unique";
	// Optisches
	public static boolean nimbus = true;
	public static boolean luna = false;
	public static boolean verwendeLogo = true;
	public static int HOEHE = 20;

	// Window-Positionen
	public static int posCLIENT_X = 100;
	public static int posCLIENT_Y = 100;
	public static int posCLIENT_Y2 = 150;
	public static int posCLIENT_W = 1100;
	public static int posCLIENT_W2 = 1700;
	public static int posCLIENT_H = 736;
	public static int buttonWidth = 205;

	public final static String quartalEins = "I.Q";
	public final static String quartalZwei = "II.Q";
	public final static String quartalDrei = "III.Q";
	public final static String quartalVier = "IV.Q";
	public static boolean pro = false;
	public static boolean enterprise = false;

	static final Logger logger = Logger.getLogger(Main.class.getName());
	private static FileHandler fh;
	private static FakturaFormatter fakturaFormatter;

	/**
	 * showPanel-independent note: the new GUI cuts the first 8 characters ("Faktura ") off this
	 * text, so the prefix length must stay.
	 */
	private final static String FAKTURA_VERSION = "Faktura 2022.05";
	public static Aufloesung aufloesung;
	public static boolean headless = false;

	public static String cmdPdfA = "/home/benutzer/bin/genpdfa";
	public static double mahngebuehr = 0; // Kosten in der 1. Mahnung
	public static int anzMahntage = 7;
	public static int kundenID = -1;
	public static int lieferantenID = -1;
	public final static String dirRechnungen = "Rechnungen";
	public final static String dirAuswertungen = "Auswertungen";
	public static boolean freiberufler = true;
	public static String Waehrung = "\u20ac";
	public static int LK = 1;
	public static Level logLevel;

	private static int noAnfrage = -1;

	public final static int BA_AUSGABEN = 1;
	public final static int BA_EINNAHMEN = 2;

	/**
	 * After the main window is built, this panel is always the first component of the content
	 * pane, and showPanel relies on that.
	 */
	public static JPanel panButtonsLeft = new JPanel(new BorderLayout());

	public final static Font fontBig = new Font("Arial", Font.PLAIN, 16);
	final static Font fontHeader = new Font("Arial", Font.BOLD, 16);

	private static boolean gutschriftenErstellen = true;
	public static Datenbank datenbank;
	static ArrayList<WindowList> windowList = new ArrayList<WindowList>();
	static WindowList activePanel = WindowList.Angebot;

	public static boolean showStatusfarben = true;
	public static boolean showVerleih = false;
	public static boolean Synthetika = false;
	public static int spellChecking = 0;  // Rechtschreibprüfung
	public static boolean neuesFormular = false;
	public static boolean bVorname = true;

	/**
	 * Passt die Größe an
	 */
	private static void correktSize(Aufloesung resolution) {
		// With headless set, no screen is queried and 1920 is taken as the width.
		int width = 1920;
		if (!headless)
			width = Toolkit.getDefaultToolkit().getScreenSize().width;
		// A chosen DSVGA or any screen up to 1200 wide falls back to the smallest layout. H
		// becomes 736 - 20 = 716.
		if (resolution == Aufloesung.DSVGA || width <= 1200) {
			buttonWidth = 167;
			posCLIENT_X = 0;
			posCLIENT_Y = 0;
			posCLIENT_Y2 = 50;
			posCLIENT_W = 1100;
			posCLIENT_W2 = 1150;
			posCLIENT_H -= 20;
			aufloesung = Aufloesung.DSVGA;
		} else if (resolution != Aufloesung.WXGAHD && width >= 1600) {
			// Only FullHD keeps the default X/Y and W2, so the window is placed at 100/100.
			if (resolution != Aufloesung.WSXGA && width >= 1820) {
				aufloesung = Aufloesung.FullHD;
				switch (neueGUI) {
				case Alt:
					posCLIENT_W += 50;
					posCLIENT_H += 50;
					break;
				case Neu:
					posCLIENT_W += 50;
					posCLIENT_W2 += 50;
					posCLIENT_H += 50;
					break;
				default:
					break;
				}
				Properties prop = System.getProperties();
				String os = prop.getProperty("os.name");
				// An exact "Windows 7" match gets the extra width as well. Any other Windows only
				// gets the extra height.
				if (os.equalsIgnoreCase("Windows 7")) {
					posCLIENT_W += 30;
					posCLIENT_W2 += 30;
					posCLIENT_H += 30;
				} else if (os.contains("Windows")) {
					posCLIENT_H += 30;
				}
			} else {
				aufloesung = Aufloesung.WSXGA;
				buttonWidth = 196;
				posCLIENT_X = 0;
				posCLIENT_Y = 0;
				posCLIENT_Y2 = 50;
				posCLIENT_W = 1100;
				posCLIENT_W2 = 1500;
				if (neueGUI == GUI.Neu) {
					posCLIENT_W += 50;
					posCLIENT_W2 += 50;
				}
			}
		} else {
			buttonWidth = 167;
			posCLIENT_X = 0;
			posCLIENT_Y = 0;
			posCLIENT_Y2 = 50;
			posCLIENT_W = 1100;
			posCLIENT_W2 = 1300;
			// This branch covers an explicit WXGAHD and screens between 1201 and 1599 wide. H
			// becomes 736 - 50 = 686.
			posCLIENT_H -= 50;
			aufloesung = Aufloesung.WXGAHD;
		}
	}

	public static Image getImage(String imageName) {
		Image image = getImageIcon(imageName).getImage();
		return image;
	}

	public static ImageIcon getImageIcon(String imageName) {
		// An unknown resource name gives a null URL, and the ImageIcon then fails. The icon call
		// in erzeugeHauptfenster catches that NullPointerException and keeps going.
		URL url = ClassLoader.getSystemResource(imageName);
		ImageIcon imageIcon = null;
		imageIcon = new ImageIcon(url);
		return imageIcon;
	}

	/**
	 * windowList is appended to without being cleared, so this method must run only once.
	 */
	private static JFrame erzeugeHauptfenster() {
		windowList.add(WindowList.Angebot);
		windowList.add(WindowList.AB);
		windowList.add(WindowList.LS);
		windowList.add(WindowList.Rechnung);
		windowList.add(WindowList.Mahnung);
		windowList.add(WindowList.Gutschriften);
		windowList.add(WindowList.Einnahmen);
		windowList.add(WindowList.Ausgaben);
		windowList.add(WindowList.Anbu);
		windowList.add(WindowList.Werbungskosten);
		windowList.add(WindowList.Anfrage);
		windowList.add(WindowList.Bestellung);
		windowList.add(WindowList.Verleih);
		windowList.add(WindowList.Stammdaten);
		windowList.add(WindowList.Auswertungen);
		windowList.add(WindowList.leer1);
		windowList.add(WindowList.leer2);
		JFrame frame;

		correktSize(aufloesung);
		if (headless) {
			// A stub configuration whose methods all return null. It stands in for a real screen
			// when headless is set.
			GraphicsConfiguration gc = new GraphicsConfiguration() {

				@Override
				public GraphicsDevice getDevice() {
					return null;
				}

				@Override
				public AffineTransform getNormalizingTransform() {
					return null;
				}

				@Override
				public Rectangle getBounds() {
					return null;
				}

				@Override
				public AffineTransform getDefaultTransform() {
					return null;
				}

				@Override
				public ColorModel getColorModel(int transparency) {
					return null;
				}

				@Override
				public ColorModel getColorModel() {
					return null;
				}
			};
			frame = new JFrame(FAKTURA_VERSION, gc);
		} else
			frame = new JFrame(FAKTURA_VERSION);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		String iconPath = new String("images/app.png");
		try {
			frame.setIconImage(getImage(iconPath));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		Container content = frame.getContentPane();

		content.setLayout(new BorderLayout(2, 2));

		// Desktop pane erzeugen
		try {
			desktop = new JDesktopPane();
		} catch (java.lang.ClassCastException e) {
			setLookAndFeel(0);
			desktop = new JDesktopPane();
		}

		desktop.setSize(300, 400);

		pLeft = new JPanel();
		// The grid has one row more than butLinks has buttons.
		pLeft.setLayout(new GridLayout(MAX_BUT_LINKS + 1, 1, 0, 0));
		butLinks = new JToggleButton[MAX_BUT_LINKS];

		try {
			addLeftImages(MAX_BUT_LINKS - 1);
		} catch (java.lang.ClassCastException e) {
			setLookAndFeel(0);
			addLeftImages(MAX_BUT_LINKS - 1);
		}

		panButtonsLeft.add(pLeft);

		// Version...
		iconPath = "images/Tux.png";
		JPanel panInfo = new JPanel(new GridLayout(2, 1));
		JPanel panTux = new JPanel(new BorderLayout());

		if (neueGUI != GUI.Neu) {
			panTux.add(new JLabel("Developed under"));
		}
		panTux.add(new JLabel(" ", getImageIcon(iconPath), SwingConstants.LEFT), BorderLayout.EAST);
		panInfo.add(panTux);

		JPanel panVersion = new JPanel(new GridLayout(1, 2));
		String version = FAKTURA_VERSION;
		if (neueGUI == GUI.Neu) {
			// "Faktura 2022.05" becomes "2022.05", and "2022.05 E" with enterprise. Enterprise
			// takes precedence over pro in both styles.
			version = version.substring(8);
			if (enterprise) {
				version += " E";
			} else if (pro) {
				version += " P";
			}
		} else {
			if (enterprise) {
				version += " (ENT)";
			} else if (pro) {
				version += " (PRO)";
			}
		}
		panVersion.add(new JLabel(version));
		panInfo.add(panVersion);
		panButtonsLeft.add(panInfo, BorderLayout.SOUTH);

		content.add(panButtonsLeft, BorderLayout.WEST);
		content.add(desktop);

		// Größe setzen
		frame.setSize(posCLIENT_W, posCLIENT_H + 100);
		frame.pack();
		return frame;
	}

	public static void restorePanel(WindowList frameNo) {
		showFrame(frameNo);
	}

	/**
	 * Setzt das neue Panel in das Hauptfenster.
	 * 
	 * @param panNeu
	 *            Das neue Panel
	 */
	public static void showPanel(JPanel panNeu) {
		int panAnz;
		Container content = getMainFrame().getContentPane();

		panAnz = content.getComponentCount();
		if (panAnz > 1)
			// inneres Panel entfernen
			content.remove(content.getComponentCount() - 1);
		content.add(panNeu);
		activeWindow = panNeu;

		panNeu.revalidate();
		panNeu.repaint();
	}

}
