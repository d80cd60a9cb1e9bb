/*
 * Starts the invoicing desktop application and holds its shared static state: settings read from
 * faktura.cfg and from the database, the main frame with its column of toggle buttons, and one
 * panel for each WindowList entry. main reads the config, upgrades the database schema step by
 * step through checkDBneu, reads GUI and license settings, then builds the frame and shows the
 * first enabled document window, or a tray icon when started minimized. Moving between windows
 * runs through showFrame, which puts the panel stored in fraLinks at the WindowList ordinal into
 * the content pane. The remaining methods are static helpers that open fresh JDBC connections,
 * read single values, build address blocks, format amounts and post-process PDF files.
 */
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
import com.rentelin.de.db.JDBFenster;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTextArea;
import com.rentelin.de.db.DBDateTime;
import com.rentelin.de.db.JDefaultFenster;
import com.rentelin.de.faktura.auswertungen.JAuswertungen;
import com.rentelin.de.faktura.gui.JAusleihung;
import com.rentelin.de.faktura.stamm.JStammdaten;
import com.rentelin.de.faktura.start.SplashWindow;
import java.awt.AWTException;
import java.awt.HeadlessException;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.GregorianCalendar;
import javax.swing.JOptionPane;
import com.rentelin.de.db.DBDate;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.DriverManager;
import java.text.DateFormat;
import java.util.Date;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;
import java.sql.PreparedStatement;
import com.rentelin.de.faktura.config.ConfigArchive;
import com.rentelin.de.faktura.config.ConfigArchiveLST;
import com.rentelin.de.faktura.config.ConfigFaktura;
import com.rentelin.de.faktura.config.ConfigFakturaLST;
import com.rentelin.de.faktura.config.ConfigLogo;
import com.rentelin.de.faktura.config.ConfigLogoLST;
import com.rentelin.de.faktura.config.ConfigPDF;
import com.rentelin.de.faktura.config.ConfigPDFLST;
import com.rentelin.de.faktura.config.ConfigReport;
import com.rentelin.de.faktura.config.ConfigReportLST;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.awt.Desktop;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.metal.MetalLookAndFeel;
import jimm.datavision.Parameter;
import jimm.datavision.Report;
import jimm.datavision.layout.pdf.PDFLE;
import net.infonode.gui.laf.InfoNodeLookAndFeel;
import net.infonode.gui.laf.InfoNodeLookAndFeelThemes;
import com.rentelin.de.db.JDBFeld;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDMetadata;
import org.apache.pdfbox.pdmodel.documentinterchange.logicalstructure.PDMarkInfo;
import org.apache.pdfbox.pdmodel.documentinterchange.logicalstructure.PDStructureTreeRoot;
import org.apache.pdfbox.pdmodel.graphics.color.PDOutputIntent;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.interactive.viewerpreferences.PDViewerPreferences;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.xmpbox.XMPMetadata;
import org.apache.xmpbox.schema.DublinCoreSchema;
import org.apache.xmpbox.schema.PDFAIdentificationSchema;
import org.apache.xmpbox.type.BadFieldValueException;
import org.apache.xmpbox.xml.XmpSerializer;

/**
 * No instance of Main is created anywhere in this class, and every field and method is static. The
 * values read at startup are therefore visible to every window as Main.x, and any change made by
 * one window is seen by all the others.
 */
public class Main {
    /**
     * Kennzeichen fuer die Aufloesung der Anzeige
     */
    public static enum Aufloesung {
        /**
         * read_faktura maps config codes 0, 1 and 3 to WXGAHD, WSXGA and DSVGA, and any other code
         * to FullHD. correktSize may then lower the choice to fit the real screen width. main
         * picks the frame size from the configured value.
         */
        WXGAHD, WSXGA, FullHD, DSVGA
    }

	/**
	 * Angabe, welche Datenbank verwendet wird
	 *
	 */
	public static enum Datenbank {
		/**
		 * Set by read_faktura and again by every getConnection call, based on the driver name;
		 * hsqldb is recorded as H2 and mariadb as MySQL. The update steps test it to pick column
		 * types, float8 on Postgres, and to decide whether to append the InnoDB engine clause.
		 */
		MySQL, H2, Postgres;
	}
	/**
	 * readGuiKonfig maps gui.neueGUI codes 0, 1 and 2 to Alt, Neu and Modern. With Neu the buttons
	 * show only icons, with optional tooltips, and a short version label. Alt and Modern put the
	 * text on the buttons themselves.
	 */
	public static enum GUI { Alt, Neu, Modern }

   /**
    * Each ordinal is an index into butLinks and fraLinks, and ordinal order is the top-to-bottom
    * order of the buttons in the left column. leer1 and leer2 get placeholder panels and disabled
    * buttons that split the buttons into groups. MAX is not a window: its ordinal, 17, equals the
    * number of entries before it, MAX_BUT_LINKS and the length of fraLinks.
    */
   public enum WindowList
   {
      Angebot,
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
      MAX
   }
	/**
	 * Filled by the no-argument checkFirmenstamm from Firmenstamm row 1 each time the wizard state
	 * is checked. A fresh Firma replaces the old one on every call, even when the query then
	 * fails.
	 */
	static Firma firma;
	static XmlBeleg beleg;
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
    /**
     * Referenz auf den Hauptframe
     */
    private static JFrame frame;
	/**
	 * Receives every panel from fraLinks inside addLeftImages. If building it throws
	 * ClassCastException, look and feel 0 is queued and construction is tried once more.
	 */
	private static JDesktopPane desktop;
	/**
	 * Grid with MAX_BUT_LINKS + 1 rows: one toggle button per WindowList ordinal, and the exit
	 * button in the last row.
	 */
	private static JPanel pLeft;
	private static final int MAX_BUT_LINKS = 17;
	/**
	 * Indexed by WindowList ordinal. showFrame keeps only the button of the shown window selected,
	 * so these toggle buttons behave like a radio group.
	 */
	private static JToggleButton butLinks[];
	/**
	 * Indexed by WindowList ordinal. addLeftImages builds every panel up front, so switching
	 * windows reuses the same panel objects and keeps their state between visits.
	 */
	private static JPanel fraLinks[];
	/**
	 * The panel shown next to the button column. showFrame, showPanel and showWizzard set it,
	 * getActivePanel returns it, and showWizzard removes it before adding the wizard panel.
	 */
	private static JPanel activeWindow = null;

	////////////////////////////////////////////////////////////////////////////////////////
	/////// Datenbank Konfiguration bzw. passende Funktionen *******
	////////////////////////////////////////////////////////////////////////////////////////

	private static String treiber = "mysql";

	/**
	 * Appended to the JDBC URL only when treiber is h2, and only inside getConnection. dbhost
	 * itself stays the plain URL that read_faktura built.
	 */
	public static String zusatz_h2 = ";AUTO_SERVER=TRUE";
 // "mysql", "postgres", "hsqldb", "h2", "mariadb"
	// JDBC-URL der Datenbank
	public static String dbhost = "jdbc:mysql://localhost/";
    /**
     * Datenbank - Username
     */
    public static String dbuser = "root";
    /**
     * Datenbank - Passwort
     */
    public static String dbpwd = "";
    /**
     * Voreingestellte Mehrwertsteuer
     */
    public static String vorbelegung_mwst = "19 %";
    /**
     * Voreingestellte Gültigkeit
     */
    public static String gueltigkeitAngebot = "4 Wochen";
    /**
     * Voreingestellte Zahlungskonditionen
     */
    public static String vorbelegung_zk = "8TN"; // Zahlungsbedingungen
	public static String vorbelegung_lk = "DE";
    /**
     * Voreingestellte Anzahl der Liefertage
     */
    public static int vorbelegung_liefertage = 0;
    /**
     * Voreingestellte Mengeneinheit
     */
    public static String vorbelegung_me = "Std."; // Mengeneinheit

	// Weitere Einstellungen
	private static boolean neueDinNorm = false;
    /**
     * Kennzeichen für die Fenstergröße
     */
    private static boolean fullScreen = false;
    /**
     * Kennzeichen für Projektverwaltung
     */
    public static boolean projektverwaltung = false; // hat die Rechnung
														// Projektverwaltung
	public static boolean hatGewerke = false;
    /**
     * Kennzeichen für Kleinunternehmerregelung (§19 1 UStG)
     */
    public static boolean istKleinunternehmer = false;
    /**
     * Kennzeichen für AB
     */
    public static boolean hatAB = false;
    /**
     * Kennzeichen für LS
     */
    public static boolean hatLS = false;
    /**
     * Kennzeichen für Angebot
     */
    public static boolean hatAngebot = false; // Angebot
	/**
	 * When true, getAdresse adds the customer's country long name in upper case as the last
	 * address line, provided the LK row has a long name.
	 */
	public static boolean printLand = true;
    /**
     * Prefix des Reportverzeichnis .../Reports/
     */
    public static String PREFIX_REPORT = "/opt/faktura/Reports/";

	// Verzeichnispraefix, u.a. fuer die Lizenzdatei
	public static String PREFIX_OUTPUT = "/.faktura/";
	// Solllaender-Ausgabe ein- bzw. ausschalten

	public static boolean bWindows = false;
    /**
     * Betriebsumgebung
     */
    public static boolean doDesktop = true;
	/**
	 * Set by read_pdf from XDG_CURRENT_DESKTOP. When it is set, main and the tray menu call
	 * toFront after making the frame visible.
	 */
	public static boolean kde = false;
    /**
     * Kundenverzeichnis für Archivierung
     */
    public static String vzArchiveRoot;
    /**
     * These archive directory names are copied from the single $ARCHIV entry in read_archive. They
     * stay null when that entry is missing or appears more than once.
     */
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
    /**
     * Kommando für PDF-Vorlagen-Verwaltung
     */
    public static String pdftk_bin = "/snap/bin/pdftk";
	/**
	 * Stamp template that genPdfStamp passes as the fourth argument to pdftk_bin. read_logo
	 * replaces it together with pdftk_bin.
	 */
	public static String pdftk_vorlage = "stamp.pdf";
    /**
     * Turned on by read_logo only when the $LOGO entry names a stamping command longer than two
     * characters.
     */
    public static boolean usePdftk = false;
    /**
     * Kommando für PDF-Anzeige
     */
    public static String pdfreader = "okular";
    /**
     * Pfad zum Geierlein-Tool
     */
    public static String geierlein = "";
    /**
     * weitere Optionen beim Anzeigen von PDFs
     */
    public static String pdfoptions = "--unique";
	// Optisches
	public static boolean nimbus = true;
	/**
	 * Set by setLookAndFeel(3). main then widens the frame by 50 pixels, but only when nimbus is
	 * false.
	 */
	public static boolean luna = false;
    /**
     * Logo anzeigen
     */
    public static boolean verwendeLogo = true;
	/**
	 * Raised by 5 on Windows in main, by 10 when nimbus is set, and by a further 10 for look and
	 * feel 6.
	 */
	public static int HOEHE = 20;

	// Window-Positionen
	public static int posCLIENT_X = 100;
	/**
	 * correktSize overwrites or adjusts these defaults according to the screen width. Its FullHD
	 * branch adds to the current values instead of resetting them, so every further call grows
	 * them again.
	 */
	public static int posCLIENT_Y = 100;
	public static int posCLIENT_Y2 = 150;
	public static int posCLIENT_W = 1100;
	public static int posCLIENT_W2 = 1700;
	public static int posCLIENT_H = 736;
	/**
	 * correktSize sets this to 167 for DSVGA and WXGAHD and to 196 for WSXGA; FullHD keeps 205.
	 */
	public static int buttonWidth = 205;

	public final static String quartalEins = "I.Q";
	public final static String quartalZwei = "II.Q";
	public final static String quartalDrei = "III.Q";
	public final static String quartalVier = "IV.Q";

	// Lizenzstufen
	public static boolean pro = false;
	public static boolean enterprise = false;

	/**
	 * Shared by every method in this class. main adds a FileHandler that writes faktura.log under
	 * PREFIX_OUTPUT, and read_faktura sets the level from the config.
	 */
	static final Logger logger = Logger.getLogger(Main.class.getName());
	/**
	 * Stays null when the log file cannot be opened; in that case main logs only through the
	 * default handlers.
	 */
	private static FileHandler fh;
	private static FakturaFormatter fakturaFormatter;

	/**
	 * Title of the main window. erzeugeHauptfenster also shows it under the buttons: with GUI.Neu
	 * its first eight characters are dropped, and with pro or enterprise an edition mark is
	 * appended.
	 */
	private final static String FAKTURA_VERSION = "Faktura 2022.05";
    /**
     * Null until read_faktura reads a valid $FAKTURA entry. main then defaults it to FullHD, and
     * correktSize may lower it.
     */
    public static Aufloesung aufloesung;
	/**
	 * Set in main when the splash window throws HeadlessException. correktSize then assumes a
	 * width of 1920 pixels, and the frame is built with an empty GraphicsConfiguration.
	 */
	public static boolean headless = false;

	/*
	 * Generiere pdf/A-Datei
	 * 
	 * verwendet das Skript aus cmdPdfA; übergeben wird der Dateiname ohne Endung.
	 * 
	 * Dabei muss die Datei bereits existieren. 
	 */
	public static String cmdPdfA = "/home/demo/bin/genpdfa";
	/**
	 * Parsed from the config with a comma accepted as decimal separator. It keeps 0 when the text
	 * is not a number.
	 */
	public static double mahngebuehr = 0;
    public static int anzMahntage = 7;
	public static int kundenID = -1;
	/**
	 * getActiveLieferantenArchivName uses this only when it is above 0, so -1 means no supplier
	 * has been chosen.
	 */
	public static int lieferantenID = -1;
	public final static String dirRechnungen = "Rechnungen";
	public final static String dirAuswertungen = "Auswertungen";

	// Freiberufler statt Firma oder Einzelfirma
	public static boolean freiberufler = true;

	/**
	 * Replaced at startup by checkDBneu with the Waehrung column of Firmenstamm row 1, or with the
	 * empty string when that row does not exist.
	 */
	public static String Waehrung = "\u20ac";
    /**
     * LK: ID des Laenderkennzeichens aus dem Firmenstamm (mindestens 1)
     */
    public static int LK = 1;
    /**
     * Loglevel
     */
    public static Level logLevel;

	/**
	 * Ordinal of the Anfrage panel. addLeftImages stores it only when enterprise enables that
	 * window, and neueAnfrage does nothing while it is -1.
	 */
	private static int noAnfrage = -1;

	public final static int BA_AUSGABEN = 1;
	public final static int BA_EINNAHMEN = 2;

	/**
	 * Left column: pLeft in the centre and the version block at the bottom. showFrame adds it back
	 * after clearing the content pane, so it is always the first component; showPanel relies on
	 * this and removes only the last component.
	 */
	public static JPanel panButtonsLeft = new JPanel(new BorderLayout());

	public final static Font fontBig = new Font("Arial", Font.PLAIN, 16);
	/**
	 * Used for the wizard title and for getHeaderPanel.
	 */
	final static Font fontHeader = new Font("Arial", Font.BOLD, 16);
    /**
     * Gutschriften erzeugen
     */
    private static boolean gutschriftenErstellen = true;
	public static Datenbank datenbank;
	/**
	 * Filled once in erzeugeHauptfenster. The loops in showFrame and in the button listener stop
	 * at leer1, so they only reach the entries listed before it. addLeftImages walks all entries,
	 * leer1 and leer2 included.
	 */
	static ArrayList<WindowList> windowList = new ArrayList<WindowList>();
	/**
	 * Updated by showFrame. showWizzard saves it so that its buttons can return to the window that
	 * was active before.
	 */
	static WindowList activePanel = WindowList.Angebot;

	public static boolean showStatusfarben = true;
	/**
	 * Copied from the config; it decides whether the Verleih button is enabled.
	 */
	public static boolean showVerleih = false;
	public static boolean Synthetika = false;
/*
 * Stufe der Rechtschreibpruefung
 * 0: alle Rechtschreibpruefungen aus
 */
public static int spellChecking=0;  // Rechtschreibprüfung
	public static boolean neuesFormular = false;
	public static boolean bVorname = true;

	/**
	 * Passt die Größe an
	 */
	private static void correktSize(Aufloesung resolution) {
		// When headless, the method starts from 1920 so the FullHD branch can still be reached
		// without a screen. Example: a 1680 pixel screen with FullHD requested misses the 1820
		// threshold and ends as WSXGA with buttonWidth 196. A 1280 pixel screen with WSXGA
		// requested ends as WXGAHD. Any width at or below 1200 becomes DSVGA whatever was
		// requested.
		int width = 1920;
		if (!headless)
			width = Toolkit.getDefaultToolkit().getScreenSize().width;
		// A requested resolution can only be lowered here. DSVGA wins outright, WXGAHD skips both
		// larger branches, and WSXGA skips the FullHD branch.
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
			if (resolution != Aufloesung.WSXGA && width >= 1820) {
				aufloesung = Aufloesung.FullHD;
				// In FullHD the sizes grow from their current values instead of being reset.
				// Modern goes to default and keeps them unchanged.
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
				// An os.name equal to Windows 7 adds 30 to both client widths and to the height.
				// Any other name containing Windows adds 30 to the height only.
				Properties prop = System.getProperties();
				String os = prop.getProperty("os.name");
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
			posCLIENT_H -= 50;
			aufloesung = Aufloesung.WXGAHD;
		}
	}

	public static Image getImage(String imageName) {
		// Throws NullPointerException when the resource is missing, because getImageIcon hands a
		// null URL to ImageIcon. erzeugeHauptfenster catches this for the application icon.
		Image image = getImageIcon(imageName).getImage();
		return image;
	}

	public static ImageIcon getImageIcon(String imageName) {
		// The name is looked up through the system class loader, so it is a classpath path such as
		// images/app.png, written without a leading slash.
		URL url = ClassLoader.getSystemResource(imageName);
		ImageIcon imageIcon = null;
		imageIcon = new ImageIcon(url);
		return imageIcon;
	}

	private static JFrame erzeugeHauptfenster() {
		// leer1 and leer2 are added last, after every real window. showFrame and the button
		// listener stop at leer1, so a placeholder listed earlier would hide the windows after it
		// from those loops.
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

		// correktSize runs before anything is sized. posCLIENT_*, buttonWidth and aufloesung
		// therefore already hold their screen-adjusted values when addLeftImages builds the
		// buttons.
		correktSize(aufloesung);
		if (headless) {
			// In headless mode the frame is built with a GraphicsConfiguration whose methods all
			// return null, instead of the default screen configuration.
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
		// Closing the main window ends the JVM.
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
		// The extra row beyond MAX_BUT_LINKS holds the exit button, which addLeftImages adds last.
		pLeft.setLayout(new GridLayout(MAX_BUT_LINKS + 1, 1, 0, 0));
		butLinks = new JToggleButton[MAX_BUT_LINKS];

		try {
			// anzahl is MAX_BUT_LINKS - 1, the highest ordinal, so no button is disabled because
			// of its position. Only the feature and license flags disable buttons.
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
		// With GUI.Neu the first eight characters are dropped and the edition becomes a single
		// letter, E or P. Otherwise the full title gets (ENT) or (PRO). Enterprise wins when both
		// flags are set, which is the case whenever enterprise is granted.
		if (neueGUI == GUI.Neu) {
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
		// Public entry to showFrame for other classes.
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

		// The button column is the first component. With more than one component, the last one is
		// the current window panel and gets replaced; with only the column present, the new panel
		// is simply added.
		panAnz = content.getComponentCount();
		if (panAnz > 1)
			// inneres Panel entfernen
			content.remove(content.getComponentCount() - 1);
		content.add(panNeu);
		// The new panel becomes activeWindow although it has no WindowList entry, so the next
		// showFrame drops it when it clears the content pane.
		activeWindow = panNeu;

		panNeu.revalidate();
		panNeu.repaint();
	}
	
	private static void showWizzard() {
		// MAX is the number of wizard rows: PDF viewer, customers, suppliers, booking year, the
		// external VAT tool and the company master record, in that order.
		final int MAX = 6;
		// Nothing is shown when every check already passes, so the wizard only appears on a start
		// where setup is incomplete.
		WizzardState state = checkOK();
		if (state.isReady()) {
			return;	// everything is already ok
		}
		// The Angebot button is deselected and the current panel removed before the wizard panel
		// takes its place next to the buttons.
		butLinks[WindowList.Angebot.ordinal()].setSelected(false);
		final Container mainC = getMainFrame().getContentPane();
		// pOld is captured here so that the close and reload handlers, and every row action, can
		// return to the window that was active before.
		final WindowList pOld = activePanel;
		if (activeWindow != null)
			mainC.remove(activeWindow);
		JPanel pan = new JPanel();
		pan.setLayout(new BorderLayout(2,2));
		JLabel lab = new JLabel("Einrichtungsassistent");
		lab.setFont(fontHeader);
		Dimension ps = lab.getPreferredSize();
		ps.height *= 2;
		lab.setHorizontalAlignment(SwingConstants.CENTER);
		lab.setPreferredSize(ps);
		JPanel p = new JPanel();
		p.add(lab);
		p.setBackground(Color.YELLOW);
		pan.add(p, BorderLayout.NORTH);
		final JButton but = new JButton(getImageIcon("images/cancel.png"));
		but.setText("Schließen");
		but.setPreferredSize(ps);
		JPanel panUnten = new JPanel(new GridLayout(1,3));
		final JButton butReload = new JButton(getImageIcon("images/reload.png"));
		butReload.setText("Neu laden");
		panUnten.add(butReload);
		panUnten.add(but);
		panUnten.add(new JLabel(" "));
		pan.add(panUnten, BorderLayout.SOUTH);
		// Closing always returns to the previous window, even while checks still fail. removeAll
		// also drops the wizard, and showFrame adds the button column back.
		but.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				mainC.removeAll();
				showFrame(pOld);
			}
		});
		// Reload runs all checks again and leaves the wizard only when everything passes.
		// Otherwise nothing visible changes, because the row labels are not refreshed here.
		butReload.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				WizzardState state = checkOK();
				if (state.isReady()) {
					mainC.removeAll();
					showFrame(pOld);
				}
			}
		});
		pan.add(new JLabel("  "), BorderLayout.WEST);
		pan.add(new JLabel("  "), BorderLayout.EAST);
		
		// Six grid rows, one per check. Each row holds the description text, an action button, and
		// a status cell with icon and text.
		JPanel panMain = new JPanel(new GridLayout(6,1,10,10));
		final ImageIcon imageOK = getImageIcon("images/speichern.png");
		final ImageIcon imageFailed = getImageIcon("images/cancel.png");
		final JLabel[] labText = new JLabel[MAX];
		final JLabel[] labImage = new JLabel[MAX];
		for (int i = 0; i < MAX; i++) {
			JPanel pZeile = new JPanel(new GridLayout(1,3));
			String text = "fehlt";
			String beschreibung = "";
			JButton but1 = null;
			ImageIcon imageButton = null;
			switch (i) {
			// Row 0 always shows o.k. It only reports which viewer showPdf will use, and its
			// button is disabled.
			case 0:
				text = "o.k.";
				labText[i] = new JLabel(text);
				labImage[i] = new JLabel(imageOK);
				beschreibung = "Zur pdf-Anzeige zu verwendendes Programm:\n";
				if (doDesktop == true)
					beschreibung += "Das im Desktop eingestellte pdf-Programm";
				else
					beschreibung += pdfreader+" "+pdfoptions;
				imageButton = getImageIcon("images/pdf.png");
				but1 = new JButton(imageButton);
				but1.setEnabled(false);
				break;
			case 1:
				// Rows 1, 2, 3 and 5 follow one pattern. Their status label and icon label are
				// handed to the row's action object, together with both icons and the saved pOld.
				if (state.hasKunde) {
					text = "o.k.";
					beschreibung = "Kundenstamm angelegt.";
					labImage[i] = new JLabel(imageOK);
				} else {
					beschreibung = "Sie haben noch keine Kunden erfasst.";
					labImage[i] = new JLabel(imageFailed);
				}
				imageButton = getImageIcon("images/kunden.png");
				labText[i] = new JLabel(text);
				final JLabel statusText1 = labText[i];
				final JLabel statusImage1 = labImage[i];
				but1 = new JButton(imageButton);
				but1.addActionListener(new KundenAction(mainC, pOld, statusText1, statusImage1, imageOK, imageFailed));
				break;
			case 2:
				if (state.hasLieferant) {
					text = "o.k.";
					beschreibung = "Lieferantenstamm angelegt.";
					labImage[i] = new JLabel(imageOK);
				} else {
					beschreibung = "Sie haben noch keinen Lieferanten erfasst.";
					labImage[i] = new JLabel(imageFailed);
				}
				imageButton = getImageIcon("images/lieferanten.png");
				labText[i] = new JLabel(text);
				final JLabel statusText2 = labText[i];
				final JLabel statusImage2 = labImage[i];
				but1 = new JButton(imageButton);
				but1.addActionListener(new LieferantenAction(mainC, pOld, statusText2, statusImage2, imageOK, imageFailed));
				break;
			case 3:
				if (state.hasBearbeitungsjahr) {
					text = "o.k.";
					beschreibung = "Bearbeitungsjahr angelegt.";
					labImage[i] = new JLabel(imageOK);
				} else {
					beschreibung = "Bearbeitungsjahr noch nicht angelegt.";
					labImage[i] = new JLabel(imageFailed);
				}
				imageButton = getImageIcon("images/buchungsjahr.png");
				labText[i] = new JLabel(text);
				final JLabel statusText3 = labText[i];
				final JLabel statusImage3 = labImage[i];
				but1 = new JButton(imageButton);
				but1.addActionListener(new BuchungsjahrAction(mainC, pOld, statusText3, statusImage3, imageOK, imageFailed));
				break;
			case 4:
				// Editions without pro do not need the tool, so this row shows o.k. Because
				// checkOK sets hasGeierlein to true, pro editions show o.k. as well.
				text = state.hasGeierlein ? "o.k." : "fehlt";
				if (pro == false) {
					text = "nicht benötigt";
					beschreibung = "Externes Programm für VSt-Anmeldung\nnicht notwendig.";
					labImage[i] = new JLabel(imageOK);
				} else {
					if (state.hasGeierlein) {
						text = "o.k.";
						beschreibung = "Externes Programm für VSt-Anmeldung\nkonfiguriert.";
						labImage[i] = new JLabel(imageOK);
					} else {
						beschreibung = "Externes Programm für VSt-Anmeldung\nnicht angegeben.";
						labImage[i] = new JLabel(imageFailed);
					}
				}
				imageButton = getImageIcon("images/geierlein.png");
				labText[i] = new JLabel(text);
				final JLabel statusText4 = labText[i];
				final JLabel statusImage4 = labImage[i];
				but1 = new JButton(imageButton);
				but1.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Only a directory can be chosen. Its path is stored through saveTool
						// under the key geierlein, which also updates the geierlein field.
						// Cancelling stores nothing, but the checks below still run again.
						String t = new String("");
						JFileChooser chooser = new JFileChooser();
						chooser.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );
                        int returnVal = chooser.showDialog(getMainFrame(), "Wählen Sie den Pfad zur Ausgabe der Geierlein-Datei");
                        if(returnVal == JFileChooser.APPROVE_OPTION) {
                        	t = chooser.getSelectedFile().getPath();
                        	if (bWindows == true) {
    							t += '\\';
    						}
    						else {
    							t += '/';
    						}
                        	t = chooser.getSelectedFile().getPath();
                        	if (t.length() > 1) {
                        		saveTool(t, "geierlein");
                    		}
                        }
                        // After a change, the wizard closes itself when all checks pass. Otherwise
                        // only this row's label and icon are updated.
                        WizzardState state = checkOK();
						if (state.isReady()) {
							mainC.removeAll();
							showFrame(pOld);
						} else if (state.hasGeierlein) {
							statusText4.setText("o.k.");
							statusImage4.setIcon(imageOK);
						} else {
							statusText4.setText("fehlt");
							statusImage4.setIcon(imageFailed);
						}
					}
				});
				break;
			case 5:
				if (state.hasFirmenstamm) {
					text = "o.k.";
					beschreibung = "Firmenstamm angelegt.";
					labImage[i] = new JLabel(imageOK);
				} else {
					beschreibung = "Sie haben noch keinen Firmenstamm erfasst.";
					labImage[i] = new JLabel(imageFailed);
				}
				imageButton = getImageIcon("images/firmenstamm.png");
				labText[i] = new JLabel(text);
				final JLabel statusText5 = labText[i];
				final JLabel statusImage5 = labImage[i];
				but1 = new JButton(imageButton);
				but1.addActionListener(new FirmenstammAction(mainC, pOld, statusText5, statusImage5, imageOK, imageFailed));
				break;
			}
			JPanel panZustand = new JPanel(new GridLayout(1,2));
			panZustand.add(labImage[i]);
			panZustand.add(labText[i]);
			JTextArea beschr = new JTextArea(beschreibung);
			beschr.setLineWrap(true);
			beschr.setEditable(false);
			Dimension d = panZustand.getPreferredSize();
			beschr.setPreferredSize(d);
			pZeile.add(beschr);
			pZeile.add(but1);
			pZeile.add(panZustand);
			panMain.add(pZeile);
		}
		// activeWindow points at the wizard, so a later showPanel or showWizzard removes it.
		activeWindow = pan;
		pan.add(panMain);
		mainC.add(pan);
		panMain.revalidate();
		panMain.repaint();
	}
	static WizzardState checkOK() {
		// Every call queries the database again and opens one connection per check.
		// checkFirmenstamm also refreshes the static firma. hasGeierlein is set to true without
		// any check.
		WizzardState ret = new WizzardState();
		ret.hasBearbeitungsjahr = checkBearbeitungsjahr();
		ret.hasGeierlein = true;
		ret.hasKunde = checkKunde(1);
		ret.hasLieferant = checkKunde(2);
		ret.hasFirmenstamm = checkFirmenstamm();
		return ret;
	}
	private static boolean checkKunde(int art) {
		// art 1 asks for a customer with at least one contact person, because that query starts
		// from Ansprechpartner and joins Kunden. Any other art asks only for a Kunden row of that
		// Art; checkOK passes 2 to check for suppliers. An SQL error counts as not found.
		boolean ret = false;
		String sQuery;
		if (art == 1) {
			sQuery = "SELECT ap.ID_Ansprechpartner, ap.ID_Kunde, k.Art ";
			sQuery += "FROM Ansprechpartner ap left join Kunden k on ap.ID_Kunde = k.ID_Kunde";
		} else {
			sQuery = "SELECT k.Art FROM Kunden k";
		}
		sQuery += " where k.Art = ";
		sQuery += art;
		sQuery += ";";
		try {
			Connection con = getConnection();
			Statement st = con.createStatement();
			logger.info("SQL: "+sQuery);
			ResultSet r = st.executeQuery(sQuery);
			if (r.next()) {
				ret = true;
			}
			r.close();
			st.close();
			con.close();
		} catch (SQLException ex) {
			logger.severe("Fehler bei SQL-Anweisung: "+sQuery);
			logger.severe(ex.getMessage());
		}
		return ret;
	}
	private static boolean checkFirmenstamm() {
		// Reads Firmenstamm row 1 together with its country name from LK and copies name, address,
		// currency and tax fields into firma. The result is false when any of the six sender and
		// tax office columns is empty or NULL, or when the query fails.
		String sQuery = "select f.Strasse, f.Firmenname, f.Steuernummer, f.Absender, f.FA_Name, f.FA_Strasse, f.FA_PLZ, f.FA_Ort, f.Strasse, f.IBAN, f.Waehrung, lk.bezeichnung, f.PLZ from ";
		sQuery += "Firmenstamm f left join LK lk on f.ID_LK = lk.ID_LK where ID_Firmenstamm = 1;";
		boolean ret = true;
		Connection con = null;
		Statement st = null;
		ResultSet r = null;
		try {
			// firma is replaced before the query runs, so after a failure it is a fresh Firma
			// holding only the fields set before the error.
			firma = new Firma();
			con = getDatabaseConnection();
			st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			r = st.executeQuery(sQuery);
			if (r.next()) {
				firma.VATID = r.getString("IBAN");
				firma.country = r.getString("bezeichnung");
				firma.name = r.getString("Firmenname");
				firma.street = r.getString("Strasse");
				firma.zip = r.getString("PLZ");
				firma.currency = r.getString("Waehrung");
				firma.taxid = r.getString("Steuernummer");
				if (r.getString("Steuernummer").isEmpty()) ret = false;
				if (r.getString("Absender").isEmpty()) ret = false;
				if (r.getString("FA_Name").isEmpty()) ret = false;
				if (r.getString("FA_Strasse").isEmpty()) ret = false;
				if (r.getString("FA_PLZ").isEmpty()) ret = false;
				if (r.getString("FA_Ort").isEmpty()) ret = false;
			}
			r.close();
			st.close();
			con.close();
		} catch (NullPointerException e) {
			// missing (null) values count as not configured
			try {
				if (r != null) r.close();
				if (st != null) st.close();
				if (con != null) con.close();
			} catch (SQLException ex) {
				logger.severe(ex.getMessage());
			}
			return false;
		} catch (SQLException ex) {
			logger.severe("Fehler bei SQL-Anweisung: "+sQuery);
			logger.severe(ex.getMessage());
			return false;
		}
		return ret;
	}
	private static boolean checkBearbeitungsjahr() {
		// A booking year counts as set up when at least one Buchungsjahre row has Status 1. Errors
		// count as not set up.
		boolean ret = false;
		String sQuery = "select Buchungsjahr FROM Buchungsjahre where Status = 1;";
		try {
			Connection con = getConnection();
			Statement st = con.createStatement();
			logger.info("SQL: "+sQuery);
			ResultSet r = st.executeQuery(sQuery);
			if (r.next()) {
				ret = true;
			}
			r.close();
			st.close();
			con.close();
		} catch (SQLException ex) {
			logger.severe("Fehler bei SQL-Anweisung: "+sQuery);
			logger.severe(ex.getMessage());
		}
		return ret;
	}
	/**
	 * Shows a new window and hides the old one. Also, the existing left buttons are initialized to unselected
	 * except of the new frame's button to be selected.
	 * 
	 * @param frameNo frame to be shown
	 */
	static void showFrame(WindowList frameNo) {
		// Clearing the whole content pane also removes anything showPanel or showWizzard put
		// there, so calling this leaves any screen.
		Container c = getMainFrame().getContentPane();
		c.removeAll();
		c.add(panButtonsLeft, BorderLayout.WEST);
		// Deselects the buttons of all other windows that have a panel. The loop stops at leer1,
		// which erzeugeHauptfenster placed after the real windows.
		for (WindowList i : windowList) {
			if (i == WindowList.leer1)
				break;
			if (i != frameNo) {
				if (fraLinks[i.ordinal()] != null) {
					if (butLinks[i.ordinal()] != null)
						butLinks[i.ordinal()].setSelected(false);
				}
			}
		}
		activePanel = frameNo;
		// activePanel is updated before the panel check, so it changes even when frameNo has no
		// panel.
		if (butLinks[frameNo.ordinal()] != null)
			butLinks[frameNo.ordinal()].setSelected(true);
		if (fraLinks[frameNo.ordinal()] != null) {
			activeWindow = fraLinks[frameNo.ordinal()];
			c.add(fraLinks[frameNo.ordinal()]);
			// Panels with ordinal below 11 (Angebot through Werbungskosten) are cast to JDBFenster
			// without a type check, so they must be JDBFenster.
			if (frameNo.ordinal() < 11) ((JDBFenster) fraLinks[frameNo.ordinal()]).refreshCombo();
			// refresh runs on every JDBFenster each time it is shown, so data changed in another
			// window appears after switching back.
			if (fraLinks[frameNo.ordinal()] instanceof JDBFenster) ((JDBFenster) fraLinks[frameNo.ordinal()]).refresh();
			fraLinks[frameNo.ordinal()].revalidate();
			fraLinks[frameNo.ordinal()].repaint();
		}
		getMainFrame().invalidate();
	}


  /*
   * Erzeugt die Auswahl-Buttons der linken Leiste und die zugehoerigen Fenster
   */
  private static void addLeftImages(int anzahl) {
    // One listener serves every button. It finds the pressed button by identity in butLinks and
    // shows the matching window.
    final ActionListener selectListener = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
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
    // 17 equals MAX_BUT_LINKS and the ordinal of WindowList.MAX, so every ordinal has a slot.
    fraLinks=new JPanel[17];
    for(WindowList i:windowList) {
    	String s="";
    	String t="";
    	boolean enabled=false;
    	// Each case picks the icon and the label: shorter below FullHD, plain for GUI.Neu, padded
    	// with spaces otherwise. It also sets whether the button starts enabled and builds the
    	// window panel. The numbers passed to JBelege and JAnfrage are the BelegStatus codes that
    	// getFrameNo maps back to these windows.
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
				// Rechnung is always enabled, which is why main falls back to it when Angebot, AB
				// and LS are all disabled.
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
				// Gutschriften needs enterprise. The third JBelege argument is the negation of
				// gutschriftenErstellen from the config.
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
			// Besides enabling the button, this case clears projektverwaltung for editions without
			// pro and hatGewerke for editions without enterprise. Those config flags therefore
			// only take effect with the matching license. checkPro has already run in main at this
			// point.
			case Werbungskosten -> {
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
			// leer1 and leer2 land here. Their panel is a JDefaultFenster, and enabled stays
			// false, so their buttons are disabled.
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
		// With GUI.Neu and a label, the button is an anonymous subclass that places its tooltip at
		// x = 100 and at the mouse's vertical position.
		if(!t.isEmpty() && neueGUI==GUI.Neu) {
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

		// The shared listener is added to every button, placeholders included; a disabled button
		// fires no action.
		butLinks[i.ordinal()].addActionListener(selectListener);

		if(neueGUI==GUI.Neu) {
			if(tooltip>2)
		    	butLinks[i.ordinal()].setToolTipText(t);
		} else
			butLinks[i.ordinal()].setText(t);
		// Feature-gated windows and placeholders stay visible but disabled. Their panels are still
		// built and added to the desktop pane, so getPanel returns them either way.
		if(i.ordinal()>anzahl ||!enabled)
			butLinks[i.ordinal()].setEnabled(false);
		desktop.add(fraLinks[i.ordinal()]);
    }
    // Buttons are added to pLeft in ordinal order, not windowList order. The placeholders
    // therefore sit at their ordinals, 6 and 11, between the groups.
    for(int i=0;i<17;i++) {
    	if(butLinks[i]!=null) 
    		pLeft.add(butLinks[i]);
        // Below FullHD, the current width of each button is reduced by 50 pixels.
        if(Main.aufloesung!=Aufloesung.FullHD) {
        	Dimension d=butLinks[i].getSize();
        	d.width-=50;
        	butLinks[i].setSize(d);
        }
    }
    // The exit button ends the JVM directly; it shows a tooltip with GUI.Neu and padded text
    // otherwise.
    final JButton butEnde = new JButton(getImageIcon("images/exit.png"));
    butEnde.addActionListener(exitListener);    
	if(neueGUI==GUI.Neu) {
        if(tooltip>2)
        	butEnde.setToolTipText("Exit");
    } else 
        butEnde.setText("     Exit   ");
    pLeft.add(butEnde);
  }


  static int getZeiterfassungIdx(String datum, int id) {
	  // Returns the next free idx for one day and project: one more than the largest stored idx,
	  // or 1 when none exists, because max() over no rows reads as 0. Example: stored idx values 1
	  // and 2 give 3. A failed query also gives 1, and a missing connection gives 0.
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
    // Only the argument minimize is recognized. It skips the splash window and the wizard, and
    // starts hidden with a tray icon.
    boolean minimize=false;

    for (int i=0;i<args.length;i++) {
    	if(args[i].equals("minimize"))
    		minimize=true;
    }
    ImageIcon image=null;
    Properties prop=System.getProperties();
    String os=prop.getProperty("os.name");
    // On Windows, reports come from the relative Reports directory, the splash logo comes from the
    // classpath and spell checking is off. Elsewhere the logo is read from logo.png in the working
    // directory.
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
    // A HeadlessException from the splash window marks the whole run as headless, which
    // correktSize and erzeugeHauptfenster take into account later.
    try {
    	
    	sw=new SplashWindow(image,"Faktura 2022.05");
    } catch (HeadlessException e) {
    	headless=true;
    	sw=null;
    }
    if(!minimize && sw!=null)
        sw.setVisible(true);
	// PREFIX_OUTPUT becomes a directory under the user's home, where the log file, the license
	// file and the Aufmass PDF are placed. mkdir creates only the last directory level.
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
        // The log handler is added only when the file could be opened. Messages logged before this
        // point go to the default handlers only.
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
    // readConfig has to come first, because it sets the driver, URL and credentials that every
    // later database step uses. Passing !bWindows makes a missing or duplicated $ARCHIV entry
    // fatal outside Windows.
    readConfig(!bWindows);
	System.out.println("Betriebssystem: "+os+"  Verwende Päfix: "+PREFIX_REPORT);

      // Schema upgrades run before anything else reads tables, so the gui, version and Tools
      // tables used below exist afterwards.
      checkDBneu();
      /*
       * Einlesen der GUI-Konfiguration
       */
      readGuiKonfig();
      // readGuiKonfig sets neueGUI and queues the look and feel, and both affect the frame size
      // computed below. checkPro runs before the frame is built because addLeftImages enables
      // buttons from pro and enterprise.
      checkPro();
      readGeierlein();
      Dimension d=new Dimension();
      // aufloesung has no default value when read_faktura did not set it, so it falls back to
      // FullHD here, like an unknown config code; correktSize treats both alike.
      if (Main.aufloesung == null)
          Main.aufloesung = Aufloesung.FullHD;
      // Frame size per resolution. Example: FullHD with GUI.Neu and nimbus gives 1850 + 70 + 20 =
      // 1940 by 970. The size comes from the configured resolution; correktSize can still lower
      // aufloesung inside erzeugeHauptfenster, which changes the buttons but not this size.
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
      if(Main.neueGUI==GUI.Neu)
    	  d.width+=70;
		if(nimbus) {
			d.width+=20;
			HOEHE+=10;
		} else
			if(luna)
				d.width+=50;
      try {
		// Half-second pause before the frame is built, while the splash window stays on screen.
		Thread.sleep(500);
	} catch (InterruptedException e2) {
		e2.printStackTrace();
	}
      frame = erzeugeHauptfenster();
      frame.setSize(d);
      frame.pack();
      frame.setVisible(true);
      if(sw!=null)
    	  sw.setVisible(false);
	  // Shows the first enabled document window: Angebot, then AB, then LS, otherwise Rechnung,
	  // which is always enabled.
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
	  // In minimized mode the frame is made visible once at size d and hidden again. After that,
	  // only the tray menu item for the application window shows it.
	  if(minimize) {
	      frame.setVisible(true);
	       frame.setSize(d);
		  frame.setVisible(false);
       Image trayImage = getImage("images/app.png");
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
        	   // After the About dialog returns, the frame is hidden again.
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
        // With project management, an open time entry, one whose ende is still NULL, found at
        // start decides which of the two tray items is enabled. Only the first such row is
        // examined.
        if(projektverwaltung) {
	          popup.addSeparator();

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
				// getZeiterfassungIdx hands out idx values starting at 1, so idx > 0 means an open
				// entry was found.
				if(idx>0) {
					start=false;
					int i=JOptionPane.showConfirmDialog(null,"Es schon eine gestartete Zeiterfassung vorhanden.\nProjektzeit abschließen?",	"Achtung",JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE);
			        if(i==JOptionPane.YES_OPTION) {
			        	String msg="Geben Sie die Uhrzeit ein (HH:MM),\nzu der Sie die Arbeit am ";
			        	msg+=tag+"\nbeendet haben:\n";
			        	String s=JOptionPane.showInputDialog(msg);
			        	boolean fehler=false;
			        	if(s!=null) {
			        		// The time must be two digits, a colon and two digits. Example: day
			        		// 12.03.24 with input 17:30 stores ende as 2024-03-12 17:30:00;
			        		// convert first turns the stored day into year-month-day order.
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
				        // start becomes true whenever fehler stays false, so after a successful
				        // close the start item is enabled.
				        if(fehler) {
				          msg="Falsches Zeitformat eingegeben: "+s;
				          JOptionPane.showConfirmDialog(null,msg,	"Fehler",JOptionPane.OK_CANCEL_OPTION,	JOptionPane.ERROR_MESSAGE);
				        } else
				        	start=true;
				     } /* JOptionPane */
				} /* idx>0 */
	          MenuItem item5= new MenuItem("Projektarbeit beenden");
	          MenuItem item4= new MenuItem("Starte Projektarbeit");
	          // item4's action receives both menu items. item5's action enables item4 again after
	          // it closes the open entries.
	          item4.addActionListener(new ProjektListeAction(item4, item5));
	          popup.add(item4);
	        
	          item5.addActionListener(new ActionListener(){
	        	  public void actionPerformed(ActionEvent e) {
	        		  GregorianCalendar cal=new GregorianCalendar();
	        		  DBDateTime dt=new DBDateTime(cal.getTimeInMillis());
	        		  // Closes every open entry at once with the current time, not just the one
	        		  // found at start.
	        		  String sql="update Zeiterfassung set ende = '";
		        		sql+=dt.get()+"'";
		        		sql+=" where ende is null;";
			   	      if(runSQL(sql)) {
				        item5.setEnabled(false);
				        item4.setEnabled(true);
		
			         } else {
				          JOptionPane.showConfirmDialog(null,"Falsches Datum!\n"+sql,	"Fehler",JOptionPane.OK_CANCEL_OPTION,	JOptionPane.ERROR_MESSAGE);
	
			         }
	
	        	  }});
	          popup.add(item5);
	          // Exactly one of the two items starts enabled, chosen by start.
	          item4.setEnabled(start);
	          item5.setEnabled(!start);
        }
       final TrayIcon trayIcon =
               new TrayIcon(trayImage, tooltip, popup);
       // The application icon is scaled to the tray's icon size; if the tray rejects it, only the
       // stack trace is printed.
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
		  // The wizard appears only after the frame is visible and only in normal mode. It shows
		  // nothing when all checks pass.
		  showWizzard();
      }
	  // fullScreen comes from the config and maximizes the frame in both directions after
	  // everything else is shown.
	  if(fullScreen)
		 frame.setExtendedState(JFrame.MAXIMIZED_BOTH);
    }

	/** Hilfsroutine: von dd.mm.yyyy bzw. dd.mm.yy nach yyyy-mm-dd konvertieren */
	private static String convert(String hlp) {
		// The input needs at least six characters, because charAt(5) is read before the length
		// check. Other shapes return --. Example: 12.03.24 becomes 2024-03-12, with the century
		// fixed to 20; 12.03.2024 gives the same result.
		if (hlp.charAt(2) == '.' && hlp.charAt(5) == '.') {
			String dbValue = "";
			if (hlp.length() == 8) {
				dbValue = "20";
			} else if (hlp.length() == 10) {
				// Jahr ist bereits vierstellig
			} else {
				return "--";
			}
			dbValue += hlp.substring(6);
			dbValue += "-";
			dbValue += hlp.substring(3, 5);
			dbValue += "-";
			dbValue += hlp.substring(0, 2);
			return dbValue;
		} else {
			return "--";
		}
	}

	private static void showInfo() {
		JDialog d = new JAboutDialog(null, true, "Version: Faktura 2022.05");
		d.setVisible(true);
	}

	private static void readGuiKonfig() {
		// Reads the first row of the gui table, which the version 54 and later steps create.
		// Unknown neueGUI codes keep the current value, and a freiberufler column of 0 means
		// freelancer. Without a connection laf stays 0, so look and feel 0 is applied. A query
		// error returns before any look and feel is set.
		Connection con = getConnection();
		Statement st;
		int laf = 0;

		if (con != null) {
			try {
				st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
				ResultSet rs = null;
				rs = st.executeQuery("select * FROM gui;");

				if (rs.next()) {
					// GUI & Tooltips
					switch (rs.getInt("neueGUI")) {
						case 0: neueGUI = GUI.Alt; break;
						case 1: neueGUI = GUI.Neu; break;
						case 2: neueGUI = GUI.Modern; break;
					}
					tooltip = rs.getInt("tooltip");
					laf = rs.getInt("lookandfeel");
					// spellChecking einschalten
					spellChecking = rs.getInt("spellchecking");
					// freiberufler flag setzen
					freiberufler = rs.getInt("freiberufler") == 0 ? true : false;
				}
				rs.close();
				st.close();
				con.close();
			} catch (SQLException e) {
				e.printStackTrace();
				logger.fine("Fehler in DB: Tabelle gui ist nicht vorhanden!");
				return;
			}
		}

		// ggfs. ToolTip Initialisierungen
		if (neueGUI == GUI.Neu) {
			UIManager.put("ToolTip.font", new FontUIResource(Font.SANS_SERIF, Font.BOLD, 16));
			ToolTipManager.sharedInstance().setInitialDelay(0);
		}

		// setLookAndFeel only queues the switch on the event thread. The flags it sets, nimbus,
		// luna and HOEHE, have already changed when it returns.
		setLookAndFeel(laf);
	}

	/**
	 * Prueft ob die Pro- bzw. Enterprise-Version freigeschaltet ist
	 */
	private static void checkPro() {
		Statement st;
		// Order matters here. The license file check runs first. Unless it granted both editions,
		// dated rows in the version table with versions_id 2 and 1 can then grant enterprise or
		// pro. An enterprise grant also grants pro and returns at once.
		Connection con = getConnection();
		String s = new String();

		if (con != null) {
			try {
				st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
				ResultSet rs = null;
				rs = st.executeQuery("select Steuernummer FROM Firmenstamm;");

				if (rs.next()) {
					s = rs.getString("Steuernummer");
				}
				rs.close();
				st.close();
			} catch (SQLException e) {
				e.printStackTrace();
				logger.fine("Fehler in DB: Tabelle version ist nicht vorhanden!");
				return;
			}
		}

		// Erst einmal direkt Pruefen ob die Lizenzdatei richtig ist
		checkMD5();

		// wenn einer der beiden nicht gesetzt ist muss hier etwas getan werden
		if (! pro || ! enterprise) {
			s = "";
			if (con != null) {
				try {
					st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
					ResultSet rs = null;
					rs = st.executeQuery("select datum FROM version where versions_id = 2");

					if (rs.next()) {
						s = rs.getString("datum");
					}
					rs.close();

					// The stored date is parsed with DBDate's flag true, and today's date,
					// formatted in the locale's medium style, with flag false. The edition is
					// granted while today's getDateAsLong value is below the stored value plus 31.
					if (s.isEmpty()) {
						enterprise = false;
					} else {
						// check enterprise date
						DBDate d = new DBDate(s, true);
						GregorianCalendar cal = new GregorianCalendar();
						DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
						Date dat = cal.getTime();
						DBDate d2 = new DBDate(df.format(dat.getTime()), false);
						if (d2.getDateAsLong() < d.getDateAsLong() + 31) {
							enterprise = true;
							pro = true;
							st.close();
							return;
						}
					}

					rs = st.executeQuery("select datum FROM version where versions_id = 1");

					if (rs.next()) {
						s = rs.getString("datum");
					}
					rs.close();
					st.close();

					if (s.isEmpty()) {
						pro = false;
					} else {
						DBDate d = new DBDate(s, true);
						GregorianCalendar cal = new GregorianCalendar();
						DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
						Date dat = cal.getTime();
						DBDate d2 = new DBDate(df.format(dat.getTime()), false);
						if (d2.getDateAsLong() < d.getDateAsLong() + 31) {
							pro = true;
						}
						return;
					}
				} catch (SQLException e) {
					e.printStackTrace();
					logger.fine("Fehler in DB: Tabelle version ist nicht vorhanden!");
					return;
				}
			}
		}

		if (con != null) {
			try {
				con.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Liefert die Pruefsumme der Datei als Hex-String, bei Lesefehler ""
	 *
	 * @param digest
	 * @param file
	 * @return String
	 */
	private static String getFileChecksum(MessageDigest digest, File file) {
		// Streams the file into the digest in chunks of 1024 bytes, so file size does not matter.
		// Any IOException, a missing file included, gives the empty string, which cutCheckSum and
		// checkMD5 treat as no license.
		try {
			// Create byte array to read data in chunks
			FileInputStream fis = new FileInputStream(file);
			byte[] byteArray = new byte[1024];
			int bytesCount = 0;
			// Read file data and update in message digest
			while ((bytesCount = fis.read(byteArray)) != -1) {
				digest.update(byteArray, 0, bytesCount);
			} ;
			// close the stream; We don't need it now.
			fis.close();
		} catch (IOException e) {
			return "";
		}
		;
		// Get the hash's bytes
		byte[] bytes = digest.digest();
		// This bytes[] has bytes in decimal format;
		// Convert it to hexadecimal format
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			// (b & 0xff) + 0x100 always has three hex digits, so substring(1) keeps two of them
			// with a leading zero. Example: byte 10 gives 266, hex 10a, kept as 0a.
			sb.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1));
		}
		return sb.toString();
	}

	/**
	 * die MD5 sum akt liegt in einem besonderen Muster vor: nur jedes vierte
	 * Zeichen ab Position 2 zaehlt
	 *
	 * @param checksum
	 * @return String
	 */
	private static String cutCheckSum(String checksum) {
		String ret = "";
		// Anything other than a 32-character digest, such as the empty string after a read error,
		// gives the empty string.
		if (checksum.length() != 32) {
			return ret;
		}
		// Takes the characters at positions 2, 6, 10 and so on up to 30, eight in all, then
		// reverses them in upper case. Example: 0123456789abcdef0123456789abcdef gives 26ae26ae,
		// returned as EA62EA62.
		for (int i = 2; i < 32; i += 4) {
			ret += checksum.charAt(i);
		}
		// nun muss der String auch noch gedreht werden
		String s = ret.toUpperCase();
		ret = "";
		for (int i = s.length() - 1; i >= 0; i--) {
			ret += s.charAt(i);
		}
		return ret;
	}

	/**
	 * Erzeugt aus einer Datei die entsprechende MD5-Summe
	 *
	 * @param filename
	 * @return String
	 */
	public static String getMd5code(String filename) {
		// Builds the same eight-character code that checkMD5 builds for the license file, but for
		// any file. Returns the empty string when the file cannot be read.
		String checksum = "";
		File file = new File(filename);

		try {
			// Use MD5 algorithm
			MessageDigest md = MessageDigest.getInstance("MD5");

			// Get the checksum
			checksum = getFileChecksum(md, file);
			checksum = cutCheckSum(checksum);

		} catch (NoSuchAlgorithmException e) {
		}
		;
		return checksum;
	}

	/**
	 * berechnet die MD5 Summe ueber die Lizenzdatei und uebermittelt das
	 * Ergebnis an getLizenzVersion
	 */
	private static void checkMD5() {
		// The license file faktura.lic is looked up in PREFIX_OUTPUT, so main must have set that
		// path first. A missing file or an unknown code leaves pro and enterprise unchanged. A
		// stored versions_id of 1 or 2 sets them.
		File file = new File(PREFIX_OUTPUT + "faktura.lic");

		try {
			// Use MD5 algorithm
			MessageDigest md = MessageDigest.getInstance("MD5");

			// Get the checksum
			String checksum = getFileChecksum(md, file);
			checksum = cutCheckSum(checksum);
			if (checksum.isEmpty()) {
				return;
			}

			// Sinnvolle Sachen starten
			int ret = getLizenzVersion(checksum);
			switch (ret) {
				case 0:
					return;
				case 1:
					pro = true;
					enterprise = false;
					break;
				case 2:
					pro = true;
					enterprise = true;
					break;
			}

		} catch (NoSuchAlgorithmException e) {
		}
	}

	/**
	 * Liefert die Lizenz zurueck die die Version akt. definiert 0 = GPL 1 = Pro
	 * 2 = Enterprise
	 *
	 * @param checksum
	 * @return int
	 */
	private static int getLizenzVersion(String checksum) {
		// Returns the versions_id of the version row whose version text equals the code, or 0 when
		// there is no such row or the query fails. The same table also holds the schema rows that
		// updateVersion writes.
		int ret = 0;
		String sQuery = "select versions_id from version where version = '" + checksum + "'";
		try {
			Connection con = getDatabaseConnection();
			Statement st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

			ResultSet r = st.executeQuery(sQuery);

			if (r.next()) {
				ret = r.getInt("versions_id");
			}

			r.close();
			st.close();
			con.close();
		} catch (SQLException e) {
		}
		;
		return ret;
	}

	// Datenbank Verbindung herstellen und zurueckgeben!
	private static Connection getConnection() {
		// Every call opens a new connection, which the caller must close. The driver name also
		// sets datenbank. hsqldb always connects with an empty password, and h2 appends zusatz_h2
		// to the URL. An unknown driver name or a failed connect returns null.
		Connection conn = null;
		try {
			if (treiber.equals("mysql")) {
				conn = DriverManager.getConnection(dbhost, dbuser, dbpwd);
				datenbank = Datenbank.MySQL;
			} else if (treiber.equals("postgres")) {
				conn = DriverManager.getConnection(dbhost, dbuser, dbpwd);
				datenbank = Datenbank.Postgres;
			} else if (treiber.equals("hsqldb")) {
				conn = DriverManager.getConnection(dbhost, dbuser, "");
				datenbank = Datenbank.H2;
			} else if (treiber.equals("h2")) {
				conn = DriverManager.getConnection(dbhost+zusatz_h2, dbuser, dbpwd);
				datenbank = Datenbank.H2;
			} else if (treiber.equals("mariadb")) {
				conn = DriverManager.getConnection(dbhost, dbuser, dbpwd);
				datenbank = Datenbank.MySQL;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			conn = null;
		}
		return conn;
	}

	/**
	 * Tabellen Teilzahlungen und AbschlagPos loeschen und neu anlegen
	 *
	 * @param conn
	 * @return boolean
	 */
	private static boolean correktTeilzahlungen(Connection conn) {
		// Version 42 step: replaces the Teilzahlungen table of step 41 and the AbschlagPos table
		// from updateGewerk with versions that carry ID_Buchung and ID_Buchungsjahr. Rows already
		// in them are lost. Only a failed drop returns false; failed creates are logged and still
		// count as success.
		boolean bRet = true;
		String[] s = new String[2];
		s[0] = "DROP TABLE IF EXISTS Teilzahlungen;";
		s[1] = "DROP TABLE IF EXISTS AbschlagPos;";
		// i is declared outside the loop so the catch block can log the statement that failed.
		int i = 0;
		// Die vorhandenen Tabellen loeschen
		try {
			Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			for (i = 0; i < 2; i++) {
				st.execute(s[i]);
			}
			st.close();
		} catch (SQLException e) {
			e.printStackTrace();
			logger.fine("Fehler in DB: konnte Tabelle version nicht updaten!");
			logger.severe("SQL-Fehler: " + s[i]);
			return false;
		}

		// Jetzt die Tabellen mit den Richtigen Definitionen neuanlegen
		String[] sql = new String[2]; // Zwei neue Tabellen aufsetzen
		// s[0] is reused as the CREATE TABLE prefix for both definitions.
		s[0] = "CREATE TABLE ";
		// Erste Tabelle ist die Teilzahlungen
		sql[0] = s[0] + "Teilzahlungen (";
		sql[0] += "    ID_Teilzahlung   int,";
		sql[0] += "    ID_Beleg         int            not null,";
		sql[0] += "    Zahlungseingang  date           not null,";
		sql[0] += "    Text             varchar(255)   not null,";
		sql[0] += "    Betrag           double         not null,";
		sql[0] += "    ID_Buchung       int            not null,";
		sql[0] += "    ID_Buchungsjahr  int           not null,";
		sql[0] += "";
		sql[0] += "    primary key(ID_Teilzahlung),";
		sql[0] += "";
		sql[0] += "    foreign key(ID_Beleg) references Belege(ID_Beleg)";
		sql[0] += "  )";
		sql[0] += " ENGINE = InnoDB;";
		// Zweite Tabelle ist AbschlagPos
		sql[1] = s[0] + "AbschlagPos (";
		sql[1] += "    ID_Abschlag  int,";
		sql[1] += "    ID_Beleg     int,";
		sql[1] += "    brutto       double,";
		sql[1] += "    netto        double,";
		sql[1] += "    mwst         double,";
		sql[1] += "    skonto       double,";
		sql[1] += "    zahlung      double,";
		sql[1] += "    datum        varchar(30),";
		sql[1] += "    ID_Buchung   int           not null,";
		sql[1] += "    ID_Buchungsjahr  int           not null,";
		sql[1] += "";
		sql[1] += "    primary key(ID_Abschlag,ID_Beleg),";
		sql[1] += "";
		sql[1] += "    foreign key(ID_Abschlag) references Abschlag(ID_Abschlag),";
		sql[1] += "    foreign key(ID_Beleg) references Belege(ID_Beleg)";
		sql[1] += "  )";
		sql[1] += " ENGINE = InnoDB;";

		// Tabelle anlegen
		for (i = 0; i < 2; i++) {
			try {
				Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
				st.execute(sql[i]);
				st.close();
			} catch (SQLException e) {
				e.printStackTrace();
				logger.fine("Fehler in DB: konnte Tabelle version nicht updaten!");
				logger.severe("SQL-Fehler: " + sql[i]);

			}
		}

		return bRet;
	}

	/**
	 * Teilzahlungstabelle erst einmal anlegen
	 *
	 * @param conn
	 * @return boolean
	 */
	private static boolean updateTeilzahlungen(Connection conn) {
		// Version 41 step: the first form of Teilzahlungen, without booking columns. The version
		// 42 step drops it and creates it again.
		String sql = new String("CREATE TABLE Teilzahlungen");
		sql += "  (";
		sql += "    ID_Teilzahlung   int,";
		sql += "    ID_Beleg         int            not null,";
		sql += "    Zahlungseingang  date           not null,";
		sql += "    Text             varchar(255)   not null,";
		sql += "    Betrag           double         not null,";
		sql += "";
		sql += "    primary key(ID_Teilzahlung),";
		sql += "";
		sql += "    foreign key(ID_Beleg) references Belege(ID_Beleg)";
		sql += "  )";
		sql += " ENGINE = InnoDB;";

		try {
			Statement st = conn.createStatement();
			st.execute(sql);
			st.close();
			return true;
		} catch (SQLException e) {
			logger.severe(sql);
			e.printStackTrace();
			logger.info("SQL-Fehler bei SQL-Befehl: " + sql);
		}

		return false;
	}

	// das Feld "angelegt" zur Kundentabelle hinzufuegen
	private static boolean updateKunde(Connection conn) {
		// Version 40 step: a nullable creation date for customers. checkTexte later fills it with
		// now() for rows where it is still NULL.
		String sql = new String("ALTER TABLE Kunden ADD angelegt DATE NULL;");

		try {
			Statement st = conn.createStatement();
			st.execute(sql);
			st.close();
			return true;
		} catch (SQLException e) {
			logger.severe(sql);
			e.printStackTrace();
			logger.info("SQL-Fehler bei SQL-Befehl: " + sql);
		}

		return false;
	}

	// Steuernummer und LK zur Kundentabelle hinzufuegen
	private static boolean updateKunde2(Connection conn) {
		// Version 57 step. Both columns are added through one statement object, and a failure of
		// either one logs sql1 and returns false. On success, updateStamm2 adds the matching
		// Firmenstamm column and fills both with DE.
		String sql1 = new String("ALTER TABLE Kunden ADD Steuernummer varchar(30);");
		String sql2 = new String("ALTER TABLE Kunden ADD LK varchar(5);");

		// Updaten
		try {
			Statement st = conn.createStatement();
			st.execute(sql1);
			st.execute(sql2);
			st.close();
		} catch (SQLException e) {
			logger.severe(sql1);
			e.printStackTrace();
			logger.info("SQL-Fehler bei SQL-Befehl: " + sql1);
			return false;
		}

		// nun kommt noch ein Update an Firmenstamm2
		return updateStamm2(conn);
	}

	// IstLand - Vertikale und Lieferantennummer
	private static boolean updateKunde3(Connection conn) {
		// Version 58 step: replaces the text LK column in Kunden with ID_LK, pointing to a new LK
		// lookup table with four countries, IDs 1 to 4, and gives Firmenstamm the same key. The
		// statements run in order so the table exists before the foreign keys; a failure stops at
		// the statement whose index i is logged.
		final int MAX = 8;
		String[] sql = new String[MAX];
		sql[0] = new String("ALTER TABLE Kunden DROP LK;");
		sql[1] = new String("ALTER TABLE Kunden ADD ID_LK int;");
		// LK Tabelle erzeugen
		sql[2] = new String("CREATE TABLE LK (ID_LK int not null, bezeichnung  varchar(5) unique not null, primary key(ID_LK))");
		if (datenbank == Datenbank.MySQL) {
			sql[2] += " ENGINE = InnoDB;";
		} else {
			sql[2] += ";";
		}
		// LK Tabelle fuellen
		sql[3] = new String("insert into LK (ID_LK, bezeichnung) values " + "(1, 'DE'), (2, 'AT'), (3, 'CH'), (4, 'IT');");
		// Constraint in Kunden
		sql[4] = new String("ALTER TABLE Kunden ADD foreign key(ID_LK) references LK(ID_LK)");
		// Spalte fuer IstLand in Firmenstamm
		sql[5] = new String("ALTER TABLE Firmenstamm ADD ID_LK int;");
		// Constraint setzen
		sql[6] = new String("ALTER TABLE Firmenstamm ADD foreign key(ID_LK) references LK(ID_LK)");
		// nun noch Lieferantennummer zur Kundentabelle
		sql[7] = new String("ALTER TABLE Kunden ADD Lieferantennummer varchar(255);");

		// Updaten
		int i = 0;
		try {
			Statement st = conn.createStatement();
			for (i = 0; i < MAX; i++) {
				st.execute(sql[i]);
			}
			st.close();
		} catch (SQLException e) {
			logger.severe(sql[i]);
			e.printStackTrace();
			logger.info("SQL-Fehler bei SQL-Befehl: " + sql[i]);
			return false;
		}

		return true;
	}
	
	
	private static void checkDBneu(){
		// Reads the currency and the country key first, then the highest versions_id in version,
		// and runs every upgrade step from that version on. Each step writes its version row
		// through updateVersion only when it reports success.
		Connection con;
		Statement st;
		ResultSet rs;
		int vers = 0;
		con = getConnection();
		if( con != null ){
			// getWaehrung also sets the static LK from the same row.
			Waehrung = getWaehrung( con );
			try {
				st = con.createStatement( ResultSet.TYPE_SCROLL_INSENSITIVE,  ResultSet.CONCUR_READ_ONLY);
				rs = null;
				rs = st.executeQuery("select max(versions_id) as ver FROM version;");
				if(rs.next()){
					vers = rs.getInt("ver");
				}
				rs.close();
				st.close();
			} catch (SQLException e1) {
				e1.printStackTrace();
				logger.fine("Fehler in DB: Tabelle version ist nicht vorhanden!");
				checkDB();
				vers = 28;
			}
			// Each case falls through so that all later updates run as well
			switch(vers){
				case 0:
					updateVersion( con, 28 );
				case 28:
					updateUst( con );
					updateVersion( con, 29 );
				case 29:
					updateFirmenstamm( con );
					updateBuchungsjahr( con );
					updateVersion( con, 30 );
				case 30:
					// checkFirmenstamm(con) probes for FA_Name. When that column is missing, the
					// tax office columns are added again before the Belege step.
					if( !checkFirmenstamm( con ) ){
						updateFirmenstamm( con );
					}
					if( updateDB_Belege( con ) ){
						updateVersion( con, 31 );
					}
				case 31:
					if( updateProjekt( con ) ){
						updateVersion( con, 32 );
					}
				case 32:
					if( updateProjekt2( con ) ){
						updateVersion( con, 33 );
					}
				case 33:
					if( updateProjekt3( con ) ){
						updateVersion( con, 34 );
					}
				case 34:
					if( updateMuster( con ) ){
						updateVersion( con, 35 );
					}
				case 35:
					if( updateBelegeMuster( con ) ){
						updateVersion( con, 36 );
					}
				case 36:
					if( modifyWerbungkosten( con ) ){
						updateVersion( con, 37 );
					}
				case 37:
					if( updateAngebote( con ) ){
						updateVersion( con, 38 );
					}
				case 38:
					if( updateGewerk( con ) ){
						updateVersion( con, 39 );
					}
				case 39:
					if( updateKunde( con ) ){
						updateVersion( con, 40 );
					}
				case 40:
					if( updateTeilzahlungen( con ) ){
						updateVersion( con, 41 );
					}
				case 41:
					if( correktTeilzahlungen( con ) ){
						updateVersion( con, 42 );
					}
				case 42:
					if( updateBelStatus( con ) ){
						updateVersion( con, 43 );
					}
				case 43:
					if( updateTexte( con ) ){
						updateVersion( con, 44 );
					}
				case 44:
					if( updateBestellung( con ) ){
						updateVersion( con, 45 );
					}
				case 45:
					if( updateAbschlag( con ) ){
						updateVersion( con, 46 );
					}
				case 46:
					if( updateBelegStatus2( con ) ){
						updateVersion( con, 47 );
					}
				case 47:
					if( updateBelegStatus3( con ) ){
						updateVersion( con, 48 );
					}
				case 48:
					if( updateKaufteile( con ) ){
						updateVersion( con, 49 );
					}
				case 49:
					if( updateBelegStatus4( con ) ){
						updateVersion( con, 50 );
					}
				case 50:
					if( updateBuchungen( con ) ){
						updateVersion( con, 51 );	
					}
				case 51:
					if( updateStamm( con ) ){
						updateVersion( con, 52 );	
					}
				case 52:
					if( updateAnBu( con ) ){
						updateVersion( con, 53 );	
					}
				case 53:
					if( updateGUI( con ) ){
						updateVersion( con, 54 );	
					}
				case 54:
					if( updateGUI2( con ) ){
						updateVersion( con, 55 );	
					}
				case 55:
					if( updateKorrekturRechnung( con ) ){
						updateVersion( con, 56 );	
					}
				case 56:
					if( updateKunde2( con ) ){
						updateVersion( con, 57 );	
					}
				case 57:
					if( updateKunde3( con ) ){
						updateVersion( con, 58 );	
					}
				case 58:
					if( updateGui3( con ) ){
						updateVersion( con, 59 );	
					}
				case 59:
					if( updateZeiterfassung( con ) ){
						updateVersion( con, 60 );	
					}
				case 60:
					if( updateZeiterfassung2( con ) ){
						updateVersion( con, 61 );	
					}
				case 61:
					if( updateGui4( con ) ){
						updateVersion( con, 62 );	
					}
				case 62:
					if( update63( con ) ){
						updateVersion( con, 63 );	
					}
				case 63:
					if( update64( con ) ){
						updateVersion( con, 64 );	
					}
				case 64:
					if( update65( con ) ){
						updateVersion( con, 65 );	
					}
				case 65:
					// checkLK returns false only when a column named LK can be read from the LK
					// table and the table has a row. In that case the old text LK column is
					// dropped from Firmenstamm before step 66.
					if( ! checkLK( con ) ){
						removeLK( con );
					}
					if( update66( con ) ){
						updateVersion( con, 66 );	
					}
				case 66:
					if( update67( con ) ){
						updateVersion( con, 67 );	
					}
				case 67:
					if( update68( con ) ){
						updateVersion( con, 68 );	
					}
				case 68:
					if( update69( con ) ){
						updateVersion( con, 69 );	
					}
				case 69:
					if( update70( con ) ){
						updateVersion( con, 70 );	
					}
				case 70:
					if( update71( con ) ){
						updateVersion( con, 71 );	
					}
				case 71:
					if( update72( con ) ){
						updateVersion( con, 72 );	
					}
				case 72:
					if( update73( con ) ){
						updateVersion( con, 73 );	
					}
				case 73:
					if( update74( con ) ){
						updateVersion( con, 74 );	
					}
				case 74:
					if( update75( con ) ){
						updateVersion( con, 75 );	
					}
				case 75:
					if( update76( con ) ){
						updateVersion( con, 76 );	
					}
				case 76:
					if( update77( con ) ){
						updateVersion( con, 77 );	
					}
				case 77:
					if( update78( con ) ){
						updateVersion( con, 78 );	
					}
				case 78:
				if( update79( con ) ){
					updateVersion( con, 79 );
				}
				case 79:
					// Case 79 is the newest version and the only case ending in break, so its
					// checks run on every start at this version. When Abschlag lacks ID_BelegPos,
					// the table is rebuilt and a version 46 row written, which does not lower the
					// maximum. A missing Tools table is created, and default texts and unit names
					// are repaired.
					if( ! checkAbschlag( con ) ){
						if( updateAbschlag( con ) ){
							updateVersion( con, 46 );
						}
					}
					if( ! checkTools( con ) ){
						updateTools( con );
					}
					checkTexte( con );
					checkME( con );
					break;
				default:
					break;
			}
			try {
				con.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	

	private static boolean updateGewerk( Connection conn ){
		// Version 39 step. Gewerk comes first because GewerkSummen and the BelegPositionen key
		// added by updateBelegPos refer to it. Then come the first Abschlag and AbschlagPos
		// tables, the Belege.hatGewerk flag and BelegStatus 31 and 32. The first failure returns
		// false and leaves the earlier tables in place.
		String sql = new String( "CREATE TABLE Gewerk");
		sql += "  (";
		sql += "    ID_Gewerk    int,";
		sql += "    Bezeichnung  varchar(255)   not null,";
		sql += "    primary key(ID_Gewerk)";
		sql += "  )";
		sql += " ENGINE = InnoDB;";
		try {
			Statement st = conn.createStatement();
			st.execute( sql );
			st.close();
		} catch (SQLException e) {
			logger.severe( sql );
			e.printStackTrace();
			logger.info( "SQL-Fehler bei SQL-Befehl: " + sql );
			return false;
		}

		sql = new String( "CREATE TABLE GewerkSummen");
		sql += "  (";
		sql += "    ID_Beleg     int,";
		sql += "    ID_Gewerk    int,";
		sql += "    SummeNetto   double,";
		sql += "    SummeBrutto  double,";
		sql += "    primary key(ID_Beleg,ID_Gewerk),";
		sql += "    foreign key(ID_Beleg) references Belege(ID_Beleg),";
		sql += "    foreign key(ID_Gewerk) references Gewerk(ID_Gewerk)";
		sql += "  )";
		sql += " ENGINE = InnoDB;";
		try {
			Statement st = conn.createStatement();
			st.execute( sql );
			st.close();
		} catch (SQLException e) {
			logger.severe( sql );
			e.printStackTrace();
			logger.info( "SQL-Fehler bei SQL-Befehl: " + sql );
			return false;
		}


		sql = new String( "CREATE TABLE Abschlag");
		sql += "  (";
		sql += "    ID_Abschlag  int,";
		sql += "    ID_Beleg     int   unique,";
		sql += "    primary key(ID_Abschlag),";
		sql += "    foreign key(ID_Beleg) references Belege(ID_Beleg)";
		sql += "  )";
		sql += " ENGINE = InnoDB;";
		try {
			Statement st = conn.createStatement();
			st.execute( sql );
			st.close();
		} catch (SQLException e) {
			logger.severe( sql );
			e.printStackTrace();
			logger.info( "SQL-Fehler bei SQL-Befehl: " + sql );
			return false;
		}
		sql = new String( "CREATE TABLE AbschlagPos");
		sql += "  (";
		sql += "    ID_Abschlag  int,";
		sql += "    ID_Beleg     int,";
		sql += "    brutto       double,";
		sql += "    netto        double,";
		sql += "    mwst         double,";
		sql += "    skonto       double,";
		sql += "    zahlung      double,";
		sql += "    datum        varchar(30),";
		sql += "    primary key(ID_Abschlag,ID_Beleg),";
		sql += "    foreign key(ID_Abschlag) references Abschlag(ID_Abschlag),";
		sql += "    foreign key(ID_Beleg) references Belege(ID_Beleg)";
		sql += "  )";
		sql += " ENGINE = InnoDB;";
		try {
			Statement st = conn.createStatement();
			st.execute( sql );
			st.close();
		} catch (SQLException e) {
			logger.severe( sql );
			e.printStackTrace();
			logger.info( "SQL-Fehler bei SQL-Befehl: " + sql );
			return false;
		}

		
		sql = new String( "alter table Belege add hatGewerk int;" );
		try {
			Statement st = conn.createStatement();
			st.execute( sql );
			st.close();
		} catch (SQLException e) {
			logger.severe( sql );
			e.printStackTrace();
			logger.info( "SQL-Fehler bei SQL-Befehl: " + sql );
			return false;
		}

		sql = new String( "insert into BelegStatus (ID_BelegStatus, bezeichnung) values (31, 'Abschlagsrechnung'), (32, 'Anzahlung');" );
		try {
			Statement st = conn.createStatement();
			st.execute( sql );
			st.close();
		} catch (SQLException e) {
			logger.severe( sql );
			e.printStackTrace();
			logger.info( "SQL-Fehler bei SQL-Befehl: " + sql );
			return false;
		}
		return updateBelegPos( conn );
	}
	
	
	

	private static boolean updateBelegStatus2( Connection con ){
		// Version 47 step: adds status 33 for the final invoice.
		String sql1 = new String( "insert into BelegStatus (ID_BelegStatus, bezeichnung) values (33, 'Schlussrechnung');" );
		try {
			Statement st = con.createStatement();
			st.execute( sql1 );
			st.close();
		} catch (SQLException e) {
			logger.severe( sql1 );
			e.printStackTrace();
			return false;
		}
		return true;
	}

	

	private static boolean updateKaufteile( Connection conn ) {
		// Version 49 step. ID_Lieferant refers to Kunden, because suppliers are stored as Kunden
		// rows.
		String sql = new String( "CREATE TABLE Kaufteile");
		sql += "  (";
		sql += "    ID_Kaufteil   int            not null,";
		sql += "    bezeichnung   varchar(255)   unique not null,";
		sql += "    nettopreis    double,";
		sql += "    ID_MwSt       int,";
		sql += "    ID_ME         int,";
		sql += "    ID_Lieferant  int,";
		sql += "    primary key(ID_Kaufteil),";
		sql += "    foreign key(ID_MwSt) references MwSt(ID_MwSt),";
		sql += "    foreign key(ID_ME) references ME(ID_ME),";
		sql += "    foreign key(ID_Lieferant) references Kunden(ID_Kunde)";
		sql += "  )";
		if( datenbank == Datenbank.MySQL ){
			sql += " ENGINE = InnoDB;";
		}else{
			sql += ";";
		}
		try {
			Statement st = conn.createStatement();
			st.execute( sql );
			st.close();
		} catch (SQLException e) {
			logger.severe( sql );
			e.printStackTrace();
			logger.info( "SQL-Fehler bei SQL-Befehl: " + sql );
			return false;
		}
		return true;
	}
	
	

	private static boolean updateBelegStatus3( Connection con ){
		// Version 48 step: dunning levels 41, 42 and 45 are added next to the first dunning code
		// 40, and status 60 is renamed. All four statements run on one statement object; on
		// failure all four are logged, because the failing one is not tracked.
		String sql1 = new String( "insert into BelegStatus (ID_BelegStatus, bezeichnung) values (41, '2. Mahnung');" );
		String sql2 = new String( "insert into BelegStatus (ID_BelegStatus, bezeichnung) values (42, '3. Mahnung');" );
		String sql3 = new String( "insert into BelegStatus (ID_BelegStatus, bezeichnung) values (45, 'Letzte Mahnung');" );
		String sql4 = new String( "update BelegStatus set bezeichnung = 'Gutschrift' where ID_BelegStatus = 60;" );
		try {
			Statement st = con.createStatement();
			st.execute( sql1 );
			st.execute( sql2 );
			st.execute( sql3 );
			st.execute( sql4 );
			st.close();
		} catch (SQLException e) {
			logger.severe( sql1 );
			logger.severe( sql2 );
			logger.severe( sql3 );
			logger.severe( sql4 );
			e.printStackTrace();
			return false;
		}
		return true;
	}

	
	
	private static boolean updateStamm( Connection con ){
		// Version 52 step: a currency column for Firmenstamm. Existing rows get the euro sign,
		// which getWaehrung later reads into Waehrung. i tells the catch block which statement
		// failed.
		String sql1 = "alter table Firmenstamm add Waehrung varchar(5);";
		String sql2 = "update Firmenstamm set Waehrung = '\u20AC' where Waehrung is null;";
		Statement st;
		int i = 0;
		try {
			st = con.createStatement();
			st.execute( sql1 );
			i++;
			st.execute( sql2 );
			st.close();
		} catch (SQLException e) {
			if( i == 0 ){
				logger.severe( sql1 );
			}else{
				logger.severe( sql2 );
			}
	
			return false;
		}
		return true;
	}

	
	
	
	private static boolean updateStamm2( Connection con ){
		// Called from updateKunde2, not from the version chain. i counts the statements that
		// succeeded, so the catch logs the one that failed.
		String sql1 = "alter table Firmenstamm add LK varchar(5);";
		String sql2 = "update Firmenstamm set LK = 'DE' where LK is null;";
		String sql3 = "update Kunden set LK = 'DE' where LK is null;";
		Statement st;
		int i = 0;
		try {
			st = con.createStatement();
			st.execute( sql1 );
			i++;
			st.execute( sql2 );
			i++;
			st.execute( sql3 );
			st.close();
		} catch (SQLException e) {
			if( i == 0 ){
				logger.severe( sql1 );
			}else if( i == 1 ){
				logger.severe( sql2 );
			}else{
				logger.severe( sql3 );
			}
			return false;
		}
		return true;
	}

  // ///////////////////////////////////////////////////////////////////
  // --- Datenbankversion 63
  // ///////////////////////////////////////////////////////////////////
  private static boolean update63(Connection con) {
    // Version 63 step: adds the unit with ID_ME 3 and the first rental tables. zaehler counts
    // finished statements so the catch logs the failing one.
    int zaehler = 0;

    // Mengeneinheit 'Tag' eintragen
    String me = "insert into ME values (3, 'Tag');";

    // Verleihartikeltabelle anlegen
    String verleihartikel = new String("CREATE TABLE VerleihArtikel");
    verleihartikel += "  (";
    verleihartikel += "    ID_VerleihArtikel  int            not null,";
    verleihartikel += "    bezeichnung        varchar(255)   unique not null,";
    verleihartikel += "    seriennummer       varchar(255)   not null,";
    verleihartikel += "    bild               varchar(255),";
    verleihartikel += "    lagerort           varchar(255)   not null,";
    if (datenbank == Datenbank.Postgres)
      verleihartikel += "    nettoverleihpreis  float8,";
    else
      verleihartikel += "    nettoverleihpreis  double,";
    verleihartikel += "    ID_MwSt            int,";
    verleihartikel += "    ID_ME              int,";
    verleihartikel += "    status             int,";
    verleihartikel += "";
    verleihartikel += "    primary key(ID_VerleihArtikel),";
    verleihartikel += "";
    verleihartikel += "    foreign key(ID_MwSt) references MwSt(ID_MwSt),";
    verleihartikel += "    foreign key(ID_ME) references ME(ID_ME)";
    verleihartikel += "  )";
    if (datenbank == Datenbank.MySQL)
      verleihartikel += " ENGINE = InnoDB;";
    else
      verleihartikel += ";";

    // Verleihungstabelle anlegen
    String verleihung = new String("CREATE TABLE Verleihung");
    verleihung += "  (";
    verleihung += "    ID_Verleihung      int    not null,";
    verleihung += "    ID_VerleihArtikel  int    not null,";
    verleihung += "    ID_Kunde           int,";
    verleihung += "    ausleihtag         date   unique not null,";
    verleihung += "    rueckgabetag       date   unique not null,";
    verleihung += "";
    verleihung += "    primary key(ID_Verleihung),";
    verleihung += "";
    verleihung += "    foreign key(ID_VerleihArtikel) references VerleihArtikel(ID_VerleihArtikel),";
    verleihung += "    foreign key(ID_Kunde) references Kunden(ID_Kunde)";
    verleihung += "  )";
    if (datenbank == Datenbank.MySQL)
      verleihung += " ENGINE = InnoDB;";
    else
      verleihung += ";";

    try {
      Statement st = con.createStatement();
      st.execute(me);
      zaehler++;
      st.execute(verleihartikel);
      zaehler++;
      st.execute(verleihung);
      st.close();
    } catch (SQLException se) {
      if (zaehler == 0)
        logger.severe(me);
      else if (zaehler == 1)
        logger.severe(verleihartikel);
      else
        logger.severe(verleihung);

      return false;
    }
    return true;
  }

  // ///////////////////////////////////////////////////////////////////
  // --- Datenbankversion 66
  // ///////////////////////////////////////////////////////////////////
  private static boolean update66(Connection con) {

    // Spalte Bankverbindung im Firmenstamm auf varchar(255) ändern
    String aenderefirma = "Alter table Firmenstamm ";
    // Changing a column type differs by dialect: Postgres uses ALTER COLUMN ... TYPE, the others
    // use MODIFY COLUMN.
    if (datenbank == Datenbank.Postgres) {
      aenderefirma += "ALTER COLUMN Bankverbindung TYPE varchar(255);";
    } else {
      aenderefirma += "MODIFY COLUMN Bankverbindung varchar(255);";
    }

    try {
      Statement st = con.createStatement();
      st.execute(aenderefirma);
      st.close();
    } catch (SQLException se) {
      logger.severe(aenderefirma);
      return false;
    }
    return true;
  }

  // ///////////////////////////////////////////////////////////////////
  // --- Datenbankversion 71
  // ///////////////////////////////////////////////////////////////////
  private static boolean update71(Connection con) {

    // Array für die Statementbefehle
    String[] sql = { "alter table LK add Langbezeichnung  varchar(255);",
        "alter table LK add Kurzbezeichnung  varchar(5);",
        "update LK set Langbezeichnung = 'Deutschland', Kurzbezeichnung = 'D' where bezeichnung = 'DE';",
        "update LK set Langbezeichnung = '\u00d6sterreich', Kurzbezeichnung = 'A' where bezeichnung = 'AT';",
        "update LK set Langbezeichnung = 'Schweiz', Kurzbezeichnung = 'CH' where bezeichnung = 'CH';",
        "update LK set Langbezeichnung = 'Italien', Kurzbezeichnung = 'I' where bezeichnung = 'IT';",
        "alter table MwSt add ID_LK int;",
        "alter table MwSt add foreign key(ID_LK) references LK(ID_LK);", "update MwSt set ID_LK = 1;" };

    // durchnumerrierte Ausfuehrung der Statements
    int i = 0;
    // Version 71 step: long and short country names, and a country key for VAT rates, with every
    // existing rate assigned to ID_LK 1. On failure, i is the index of the failing statement; the
    // statements before it stay applied.
    try {
      Statement st = con.createStatement();
      for (i = 0; i < sql.length; i++) {
        st.execute(sql[i]);
      }
      st.close();
    } catch (SQLException se) {
      logger.severe("Fehler bei Anweisung " + i + ":");
      logger.severe(sql[i]);
      return false;
    }
    return true;
  }

  // ///////////////////////////////////////////////////////////////////
  // --- Datenbankversion 72
  // ///////////////////////////////////////////////////////////////////
  private static boolean update72(Connection con) {

    // abweichendes Land in den Belegen
    String aenderebeleg = "alter table Belege add AbwLand varchar(255);";

    // Version 72 step: a free-text country for the different delivery address, read by getAbwLA
    // with index 0 and 6.
    try {
      Statement st = con.createStatement();
      st.execute(aenderebeleg);
      st.close();
    } catch (SQLException se) {
      logger.severe(aenderebeleg);
      return false;
    }
    return true;
  }

  // ///////////////////////////////////////////////////////////////////
  // --- Datenbankversion 70
  // ///////////////////////////////////////////////////////////////////
  private static boolean update70(Connection con) {

    // Fläche im Aufmass
    String flaeche = "alter table Aufmass add flaeche ";
    // Version 70 step: an area column for Aufmass, float8 on Postgres and double elsewhere.
    if (datenbank == Datenbank.Postgres)
      flaeche += "float8;";
    else
      flaeche += "double;";

    try {
      Statement st = con.createStatement();
      st.execute(flaeche);
      st.close();
    } catch (SQLException se) {
      logger.severe(flaeche);
      return false;
    }
    return true;
  }

  // ///////////////////////////////////////////////////////////////////
  // --- Datenbankversion 69
  // ///////////////////////////////////////////////////////////////////
  private static boolean update69(Connection con) {

    // Internetadresse im Firmenstamm
    String neuesFeld = "alter table Firmenstamm add Internet varchar(255);";

    // Version 69 step: a web address column in Firmenstamm.
    try {
      Statement st = con.createStatement();
      st.execute(neuesFeld);
      st.close();
    } catch (SQLException se) {
      logger.severe(neuesFeld);
      return false;
    }
    return true;
  }

  // ///////////////////////////////////////////////////////////////////
  // --- Datenbankversion 75
  // ///////////////////////////////////////////////////////////////////
  private static boolean update75(Connection con) {

    // Kalkulationspreis im Artikel
    String kalkpreis = new String("ALTER TABLE Artikel add kalkpreis ");
    // Version 75 step: the calculated price column that kaufteilPreisUpdate fills from the
    // Baugruppe positions.
    if (datenbank == Datenbank.Postgres)
      kalkpreis += "float8;";
    else
      kalkpreis += "double;";

    try {
      Statement st = con.createStatement();
      st.execute(kalkpreis);
      st.close();
    } catch (SQLException se) {
      logger.severe(kalkpreis);
      se.printStackTrace();
      logger.info("SQL-Fehler bei SQL-Befehl: " + kalkpreis);
      return false;
    }
    return true;
  }

  // ///////////////////////////////////////////////////////////////////
  // --- Datenbankversion 76
  // ///////////////////////////////////////////////////////////////////
  private static boolean update76(Connection con) {

    // Anzahl und Einzelpreis der Kaufteile
    String anzahl = new String("ALTER TABLE Kaufteile add anzahl ");
    // Version 76 step: count and unit price for purchased parts. Both columns use one statement
    // object, and both are logged on failure.
    if (datenbank == Datenbank.Postgres)
      anzahl += "float8;";
    else
      anzahl += "double;";

    String einzelpreis = new String("ALTER TABLE Kaufteile add einzelpreis ");
    if (datenbank == Datenbank.Postgres)
      einzelpreis += "float8;";
    else
      einzelpreis += "double;";

    try {
      Statement st = con.createStatement();
      st.execute(anzahl);
      st.execute(einzelpreis);
      st.close();
    } catch (SQLException se) {
      logger.severe(anzahl);
      se.printStackTrace();
      logger.info("SQL-Fehler bei SQL-Befehl: " + anzahl);
      logger.info("SQL-Fehler bei SQL-Befehl: " + einzelpreis);
      return false;
    }
    return true;
  }

  // ///////////////////////////////////////////////////////////////////
  // --- Datenbankversion 78
  // ///////////////////////////////////////////////////////////////////
  private static boolean update78H2(Connection con) {
    // Version 78 for H2: each column is added by its own ALTER TABLE, and zeile records the index
    // being executed so the failing statement can be logged.
    int zeile = -1;
    String alg = "ALTER TABLE USt add ";
    String[] sql = { alg + "Text4 varchar(255);", alg + "Text5 varchar(255);",
        alg + "Netto4 double;", alg + "Netto5 double;", alg + "MwSt4 double;",
        alg + "MwSt5 double;" };

    try {
      Statement st = con.createStatement();
      for (int i = 0; i < sql.length; i++) {
        zeile = i;
        st.execute(sql[i]);
      }
      st.close();
    } catch (SQLException se) {
      logger.severe("SQL-Fehler bei SQL-Befehl: " + sql[zeile]);
      se.printStackTrace();
      return false;
    }
    return true;
  }

  // ///////////////////////////////////////////////////////////////////
  // --- Datenbankversion 78
  // ///////////////////////////////////////////////////////////////////
  private static boolean update78(Connection con) {

    // H2 takes the per-column path. MySQL and Postgres get one ALTER TABLE with six add clauses,
    // Postgres with float8.
    if (datenbank == Datenbank.H2)
      return update78H2(con);

    String ust = "alter table USt add Text4 varchar(255), add Text5 varchar(255), "
        + "add Netto4 double, add Netto5 double, add MwSt4 double, add MwSt5 double;";
    if (datenbank == Datenbank.Postgres)
      ust = "alter table USt add Text4 varchar(255), add Text5 varchar(255), "
          + "add Netto4 float8, add Netto5 float8, add MwSt4 float8, add MwSt5 float8;";

    try {
      Statement st = con.createStatement();
      st.execute(ust);
      st.close();
    } catch (SQLException se) {
      logger.severe(ust);
      se.printStackTrace();
      logger.info("SQL-Fehler bei SQL-Befehl: " + ust);
      return false;
    }
    return true;
  }

  // ///////////////////////////////////////////////////////////////////
  // --- Datenbankversion 79
  // ///////////////////////////////////////////////////////////////////
  private static boolean update79(Connection con) {
    // Version 79 step: default payment terms for each customer. The column is added before its
    // foreign key.
    String[] sql = { "alter table Kunden add ID_ZK int;",
        "alter table Kunden add foreign key(ID_ZK) references ZK(ID_ZK);" };

    int i = 0;
    try {
      Statement st = con.createStatement();
      for (i = 0; i < sql.length; i++) {
        st.execute(sql[i]);
      }
      st.close();
    } catch (SQLException se) {
      logger.severe("Fehler bei Anweisung " + i + ":");
      logger.severe(sql[i]);
      return false;
    }
    return true;
  }

  // ///////////////////////////////////////////////////////////////////
  // --- Datenbankversion 77
  // ///////////////////////////////////////////////////////////////////
  private static boolean update77(Connection conn) {
    // Version 77 step: subscription invoices. On success, update77a and then update77b run, and
    // the version row is written only when all three succeed.
    String sql = new String("CREATE TABLE AboRechnung");
    sql += "  (";
    sql += "    ID_AboRechnung      INTEGER,";
    if (datenbank == Datenbank.Postgres)
      sql += "    netto               float8          not null,";
    else
      sql += "    netto               double          not null,";
    if (datenbank == Datenbank.Postgres)
      sql += "    mwst                float8          not null,";
    else
      sql += "    mwst                double          not null,";
    if (datenbank == Datenbank.Postgres)
      sql += "    brutto              float8          not null,";
    else
      sql += "    brutto              double          not null,";
    sql += "    ID_MwSt             int             not null,";
    sql += "    Belegtext           varchar(4096)   not null,";
    sql += "    ID_ZK               int             not null,";
    sql += "    ID_Artikel          int,";
    sql += "    Name                varchar(255)    not null,";
    sql += "    ID_Kunde            int             not null,";
    sql += "    ID_Ansprechpartner  int             not null,";
    sql += "";
    sql += "    primary key(ID_AboRechnung),";
    sql += "";
    sql += "    foreign key(ID_MwSt) references MwSt(ID_MwSt),";
    sql += "    foreign key(ID_ZK) references ZK(ID_ZK),";
    sql += "    foreign key(ID_Artikel) references Artikel(ID_Artikel)";
    sql += "  )";
    if (datenbank == Datenbank.MySQL)
      sql += " ENGINE = InnoDB;";
    else
      sql += ";";
    try {
      Statement st = conn.createStatement();
      st.execute(sql);
      st.close();
    } catch (SQLException se) {
      logger.severe(sql);
      se.printStackTrace();
      logger.info("SQL-Fehler bei SQL-Befehl: " + sql);
      return false;
    }
    return update77a(conn);
  }

  // ///////////////////////////////////////////////////////////////////
  // --- Positionen der Aboabrechnungen
  // ///////////////////////////////////////////////////////////////////
  private static boolean update77a(Connection conn) {
    // Positions refer to AboRechnung through ID_Beleg, so this has to run after the AboRechnung
    // table exists.
    String sql = new String("CREATE TABLE AboPositionen");
    sql += "  (";
    sql += "    ID_Beleg     INTEGER,";
    sql += "    ID_Pos       int,";
    sql += "    Text1        varchar(255),";
    sql += "    Text2        varchar(255),";
    if (datenbank == Datenbank.Postgres)
      sql += "    Anzahl       float8         not null,";
    else
      sql += "    Anzahl       double         not null,";
    if (datenbank == Datenbank.Postgres)
      sql += "    Preis        float8         not null,";
    else
      sql += "    Preis        double         not null,";
    if (datenbank == Datenbank.Postgres)
      sql += "    Summe        float8         not null,";
    else
      sql += "    Summe        double         not null,";
    sql += "    Lieferdatum  date,";
    sql += "    ID_ME        int,";
    sql += "";
    sql += "    primary key(ID_Beleg,ID_Pos),";
    sql += "";
    sql += "    foreign key(ID_Beleg) references AboRechnung(ID_AboRechnung),";
    sql += "    foreign key(ID_ME) references ME(ID_ME)";
    sql += "  )";
    if (datenbank == Datenbank.MySQL)
      sql += " ENGINE = InnoDB;";
    else
      sql += ";";
    try {
      Statement st = conn.createStatement();
      st.execute(sql);
      st.close();
    } catch (SQLException se) {
      logger.severe(sql);
      se.printStackTrace();
      logger.info("SQL-Fehler bei SQL-Befehl: " + sql);
      return false;
    }
    return update77b(conn);
  }

  // ///////////////////////////////////////////////////////////////////
  // --- individuelle Preise für Kunden
  // ///////////////////////////////////////////////////////////////////
  private static boolean update77b(Connection conn) {
    // The composite key allows one net price per article and customer. Only the customer has a
    // foreign key here.
    String sql = new String("CREATE TABLE ArtikelKundenpreise");
    sql += "  (";
    sql += "    ID_Artikel  int      not null,";
    sql += "    ID_Kunde    int      not null,";
    if (datenbank == Datenbank.Postgres)
      sql += "    nettopreis  float8   not null,";
    else
      sql += "    nettopreis  double   not null,";
    sql += "";
    sql += "    primary key(ID_Artikel,ID_Kunde),";
    sql += "";
    sql += "    foreign key(ID_Kunde) references Kunden(ID_Kunde)";
    sql += "  )";
    if (datenbank == Datenbank.MySQL)
      sql += " ENGINE = InnoDB;";
    else
      sql += ";";
    try {
      Statement st = conn.createStatement();
      st.execute(sql);
      st.close();
    } catch (SQLException se) {
      logger.severe(sql);
      se.printStackTrace();
      logger.info("SQL-Fehler bei SQL-Befehl: " + sql);
      return false;
    }
    return true;
  }

  // ///////////////////////////////////////////////////////////////////
  // --- Datenbankversion 74
  // ///////////////////////////////////////////////////////////////////
  private static boolean update74(Connection con) {

    // Baugruppentabelle anlegen
    String bg = new String("CREATE TABLE Baugruppe");
    // Version 74 step: the parts list of an article, one row per position, optionally linked to a
    // purchased part. kaufteilPreisUpdate reads and updates it.
    bg += "  (";
    bg += "    ID_Artikel   int            not null,";
    bg += "    ID_Pos       int            not null,";
    bg += "    Bezeichnung  varchar(255)   not null,";
    if (datenbank == Datenbank.Postgres)
      bg += "    anzahl       float8,";
    else
      bg += "    anzahl       double,";
    bg += "    ID_Kaufteil  int,";
    if (datenbank == Datenbank.Postgres)
      bg += "    netto        float8,";
    else
      bg += "    netto        double,";
    bg += "";
    bg += "    primary key(ID_Artikel,ID_Pos),";
    bg += "";
    bg += "    foreign key(ID_Artikel) references Artikel(ID_Artikel),";
    bg += "    foreign key(ID_Kaufteil) references Kaufteile(ID_Kaufteil)";
    bg += "  )";
    if (datenbank == Datenbank.MySQL)
      bg += " ENGINE = InnoDB;";
    else
      bg += ";";
    try {
      Statement st = con.createStatement();
      st.execute(bg);
      st.close();
    } catch (SQLException se) {
      logger.severe(bg);
      se.printStackTrace();
      logger.info("SQL-Fehler bei SQL-Befehl: " + bg);
      return false;
    }
    return true;
  }
	/* **********************************************************
		UPDATES
	********************************************************** */
	/**
	 * Update auf DB-Schema 73: weitere MwSt-Sätze, Texte der AufOperation geändert.
	 */
	private static boolean update73(Connection con) {
		// The faktor column holds one plus the rate, for example 1.10 for 10 %. ID_LK 2, 3 and 4
		// are the AT, CH and IT rows that updateKunde3 inserted. The loop bound of 4 equals the
		// array length.
		String[] sql = {
				"insert into MwSt (ID_MwSt, bezeichnung, faktor, ID_LK) values (5, '10 %', 1.10, 2), (6, '20 %', 1.2, 2), (7, '2,5 %', 1.025, 3), (8, '3,7 %', 1.037, 3), (9, '7,7 %', 1.077, 3);",
				"insert into MwSt (ID_MwSt, bezeichnung, faktor, ID_LK) values (10, ' 4 %', 1.04, 4), (11, ' 10 %', 1.1, 4), (12, '21 %', 1.21, 4);",
				"update AufOperation set Text = 'Fläche' where ID_AufOperation = 1;",
				"update AufOperation set Text = 'Abzug' where ID_AufOperation = 2;",
		};

		int i = 0;
		try {
			Statement st = con.createStatement();
			for (; i < 4; ++i) {
				st.execute(sql[i]);
			}
			st.close();
		} catch (SQLException e) {
			logger.severe("Fehler bei Anweisung " + i + ":");
			logger.severe(sql[i]);
			return false;
		}
		return true;
	}

	private static boolean checkME(Connection con) {
		// Runs on every start at version 79. An update that matches no row changes nothing, so
		// repeating these has no effect.
		String[] sql = {
			"update ME set bezeichnung = 'Stck.' where bezeichnung = 'STCK';",
			"update ME set bezeichnung = 'Std.' where bezeichnung = 'STD';"
		};
		int i = 0;
		try {
			Statement st = con.createStatement();
			for (; i < 2; ++i) {
				st.execute(sql[i]);
			}
			st.close();
		} catch (SQLException e) {
			logger.severe("Fehler bei Anweisung " + i + ":");
			logger.severe(sql[i]);
			return false;
		}
		return true;
	}

	private static boolean update68(Connection con) {
		// Version 68 step: rebuilds Aufmass with foreign keys to the lookup tables created in step
		// 67; existing rows are dropped. H2 gets the drop without IF EXISTS.
		String sql1 = new String("Drop table ");
		if (datenbank != Datenbank.H2) {
			sql1 = sql1 + "if exists ";
		}
		sql1 = sql1 + "Aufmass;";
		String sql2 = new String("CREATE TABLE Aufmass");
			sql2 = sql2 + "  (";
			sql2 = sql2 + "    ID_Beleg         int            not null,";
			sql2 = sql2 + "    ID_Pos           int            not null,";
			sql2 = sql2 + "    ID_lfd           int            not null,";
			sql2 = sql2 + "    Text             varchar(255)   not null,";
			sql2 = sql2 + "    ID_AufOperation  int            not null,";
			if (datenbank == Datenbank.Postgres) {
				sql2 = sql2 + "    laenge           float8         not null,";
			} else {
				sql2 = sql2 + "    laenge           double         not null,";
			}
			if (datenbank == Datenbank.Postgres) {
				sql2 = sql2 + "    breite           float8         not null,";
			} else {
				sql2 = sql2 + "    breite           double         not null,";
			}
			sql2 = sql2 + "    ID_AufTyp        int            not null,";
			sql2 = sql2 + "    ID_AufEinheit    int            not null,";
			sql2 = sql2 + "    Datum            date           not null,";
			sql2 = sql2 + "";
			sql2 = sql2 + "    primary key(ID_Beleg,ID_Pos,ID_lfd),";
			sql2 = sql2 + "";
			sql2 = sql2 + "    foreign key(ID_AufOperation) references AufOperation(ID_AufOperation),";
			sql2 = sql2 + "    foreign key(ID_AufTyp) references AufTyp(ID_AufTyp),";
			sql2 = sql2 + "    foreign key(ID_AufEinheit) references AufEinheit(ID_AufEinheit)";
			sql2 = sql2 + "  )";
		if (datenbank == Datenbank.MySQL) {
			sql2 = sql2 + " ENGINE = InnoDB;";
		} else {
			sql2 = sql2 + ";";
		}

		int i = 0;
		try {
			// i is raised before each statement, so 1 means creating the statement or the drop
			// failed, and 2 means the create failed.
			++i;
			Statement st = con.createStatement();
			st.execute(sql1);
			++i;
			st.execute(sql2);
			st.close();
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			if (i == 1) {
				logger.severe(sql1);
				logger.info("SQL-Fehler bei SQL-Befehl: " + sql1);
			} else {
				logger.severe(sql2);
				logger.info("SQL-Fehler bei SQL-Befehl: " + sql2);
			}
		}
		return false;
	}

	private static boolean update67(Connection con) {
		// Version 67 step: the first Aufmass table plus three lookup tables, each seeded with two
		// rows. update73 later renames AufOperation rows 1 and 2. i counts finished statements so
		// the catch logs the failing one.
		String sql1 = new String("CREATE TABLE Aufmass");
			sql1 = sql1 + "  (";
			sql1 = sql1 + "    ID_Beleg   int            not null,";
			sql1 = sql1 + "    ID_Pos     int            not null,";
			sql1 = sql1 + "    ID_lfd     int            not null,";
			sql1 = sql1 + "    Text       varchar(255),";
			sql1 = sql1 + "    operation  int            not null,";
			if (datenbank == Datenbank.Postgres) {
				sql1 = sql1 + "    laenge     float8         not null,";
				sql1 = sql1 + "    breite     float8         not null,";
			} else {
				sql1 = sql1 + "    laenge     double         not null,";
				sql1 = sql1 + "    breite     double         not null,";
			}
			sql1 = sql1 + "    typ        int            not null,";
			sql1 = sql1 + "    Datum      date,";
			sql1 = sql1 + "";
			sql1 = sql1 + "    primary key(ID_Beleg,ID_Pos,ID_lfd)";
			sql1 = sql1 + "";
			sql1 = sql1 + "  )";
		if (datenbank == Datenbank.MySQL) {
			sql1 = sql1 + " ENGINE = InnoDB;";
		} else {
			sql1 = sql1 + ";";
		}

		String sql2 = new String("CREATE TABLE AufEinheit");
			sql2 = sql2 + "  (";
			sql2 = sql2 + "    ID_AufEinheit  int,";
			sql2 = sql2 + "    Text           varchar(30)   unique not null,";
			sql2 = sql2 + "";
			sql2 = sql2 + "    primary key(ID_AufEinheit)";
			sql2 = sql2 + "  )";
		if (datenbank == Datenbank.MySQL) {
			sql2 = sql2 + " ENGINE = InnoDB;";
		} else {
			sql2 = sql2 + ";";
		}

		String sql3 = new String("CREATE TABLE AufTyp");
			sql3 = sql3 + "  (";
			sql3 = sql3 + "    ID_AufTyp  int,";
			sql3 = sql3 + "    Text       varchar(30)   unique not null,";
			sql3 = sql3 + "";
			sql3 = sql3 + "    primary key(ID_AufTyp)";
			sql3 = sql3 + "  )";
		if (datenbank == Datenbank.MySQL) {
			sql3 = sql3 + " ENGINE = InnoDB;";
		} else {
			sql3 = sql3 + ";";
		}

		String sql4 = new String("CREATE TABLE AufOperation");
			sql4 = sql4 + "  (";
			sql4 = sql4 + "    ID_AufOperation  int,";
			sql4 = sql4 + "    Text             varchar(30)   unique not null,";
			sql4 = sql4 + "";
			sql4 = sql4 + "    primary key(ID_AufOperation)";
			sql4 = sql4 + "  )";
		if (datenbank == Datenbank.MySQL) {
			sql4 = sql4 + " ENGINE = InnoDB;";
		} else {
			sql4 = sql4 + ";";
		}

		String sql5 = new String("insert into AufOperation (ID_AufOperation, Text) values (1, 'dazu'), (2, 'weniger');");
		String sql6 = new String("insert into AufTyp (ID_AufTyp, Text) values (1, 'Bodenfläche'), (2, 'Wandfläche');");
		String sql7 = new String("insert into AufEinheit (ID_AufEinheit, Text) values (1, 'm'), (2, 'm²');");

		int i = 0;
		try {
			Statement st = con.createStatement();
			st.execute(sql1);
			++i;
			st.execute(sql2);
			++i;
			st.execute(sql3);
			++i;
			st.execute(sql4);
			++i;
			st.execute(sql5);
			++i;
			st.execute(sql6);
			++i;
			st.execute(sql7);
			st.close();
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			if (i == 0) {
				logger.severe(sql1);
				logger.info("SQL-Fehler bei SQL-Befehl: " + sql1);
			}
			if (i == 1) {
				logger.severe(sql2);
				logger.info("SQL-Fehler bei SQL-Befehl: " + sql2);
			}
			if (i == 2) {
				logger.severe(sql3);
				logger.info("SQL-Fehler bei SQL-Befehl: " + sql3);
			}
			if (i == 3) {
				logger.severe(sql4);
				logger.info("SQL-Fehler bei SQL-Befehl: " + sql4);
			}
			if (i == 4) {
				logger.severe(sql5);
				logger.info("SQL-Fehler bei SQL-Befehl: " + sql5);
			}
			if (i == 5) {
				logger.severe(sql6);
				logger.info("SQL-Fehler bei SQL-Befehl: " + sql6);
			}
			if (i == 6) {
				logger.severe(sql7);
				logger.info("SQL-Fehler bei SQL-Befehl: " + sql7);
			}
		}
		return false;
	}

	private static boolean update65(Connection con) {
		// Version 65 step: replaces the single-article Verleihung of step 63 with a header table
		// and VerleihPositionen keyed by rental and position, so one rental can hold several
		// articles. Old rental rows are dropped.
		String sql1 = "drop table Verleihung;";

		String sql2 = new String("CREATE TABLE Verleihung");
			sql2 = sql2 + "  (";
			sql2 = sql2 + "    ID_Verleihung  int    not null,";
			sql2 = sql2 + "    ID_Kunde       int    not null,";
			sql2 = sql2 + "    ausleihtag     date   not null,";
			sql2 = sql2 + "    rueckgabetag   date   not null,";
			sql2 = sql2 + "    anzahlTage     int    not null,";
			sql2 = sql2 + "";
			sql2 = sql2 + "    primary key(ID_Verleihung),";
			sql2 = sql2 + "";
			sql2 = sql2 + "    foreign key(ID_Kunde) references Kunden(ID_Kunde)";
			sql2 = sql2 + "  )";
		if (datenbank == Datenbank.MySQL) {
			sql2 = sql2 + " ENGINE = InnoDB;";
		} else {
			sql2 = sql2 + ";";
		}

		String sql3 = new String("CREATE TABLE VerleihPositionen");
			sql3 = sql3 + "  (";
			sql3 = sql3 + "    ID_Verleihung      int   not null,";
			sql3 = sql3 + "    ID_Pos             int   not null,";
			sql3 = sql3 + "    ID_VerleihArtikel  int   not null,";
			sql3 = sql3 + "";
			sql3 = sql3 + "    primary key(ID_Verleihung,ID_Pos),";
			sql3 = sql3 + "";
			sql3 = sql3 + "    foreign key(ID_Verleihung) references Verleihung(ID_Verleihung) on delete RESTRICT,";
			sql3 = sql3 + "    foreign key(ID_VerleihArtikel) references VerleihArtikel(ID_VerleihArtikel)";
			sql3 = sql3 + "  )";
		if (datenbank == Datenbank.MySQL) {
			sql3 = sql3 + " ENGINE = InnoDB;";
		} else {
			sql3 = sql3 + ";";
		}

		int i = 0;
		try {
			Statement st = con.createStatement();
			st.execute(sql1);
			++i;
			st.execute(sql2);
			++i;
			st.execute(sql3);
			st.close();
			return true;
		} catch (SQLException e) {
			if (i == 0) {
				logger.severe(sql1);
			} else if (i == 1) {
				logger.severe(sql2);
			} else {
				logger.severe(sql3);
			}
			return false;
		}
	}

	private static boolean updateBuchungen(Connection con) {
		// Version 51 step: the file name of the PDF attached to a booking.
		String sql = "alter table Buchungen add pdfname varchar(4096);";
		try {
			Statement st = con.createStatement();
			st.execute(sql);
			st.close();
			return true;
		} catch (SQLException e) {
			logger.severe(sql);
			return false;
		}
	}

	private static boolean updateGUI(Connection con) {
		// Version 54 step: creates gui without a key. readGuiKonfig reads only its first row.
		String sql = new String("CREATE TABLE gui");
			sql = sql + "  (";
			sql = sql + "    neueGUI  int,";
			sql = sql + "    tooltip  int";
			sql = sql + "  )";
		if (datenbank == Datenbank.MySQL) {
			sql = sql + " ENGINE = InnoDB;";
		} else {
			sql = sql + ";";
		}
		try {
			Statement st = con.createStatement();
			st.execute(sql);
			st.close();
			return true;
		} catch (SQLException e) {
			logger.severe(sql);
			e.printStackTrace();
			logger.info("SQL-Fehler bei SQL-Befehl: " + sql);
			return false;
		}
	}

	private static boolean updateGUI2(Connection con) {
		// Version 55 step: the look and feel id that readGuiKonfig passes to setLookAndFeel.
		String sql = new String("ALTER TABLE gui add lookandfeel int;");
		try {
			Statement st = con.createStatement();
			st.execute(sql);
			st.close();
			return true;
		} catch (SQLException e) {
			logger.severe(sql);
			e.printStackTrace();
			logger.info("SQL-Fehler bei SQL-Befehl: " + sql);
			return false;
		}
	}

	private static boolean updateGui3(Connection con) {
		// Version 59 step: the spell checking level that getSpell maps to a language.
		String sql = new String("ALTER TABLE gui add spellchecking  int;");
		try {
			Statement st = con.createStatement();
			st.execute(sql);
			st.close();
			return true;
		} catch (SQLException e) {
			logger.severe(sql);
			e.printStackTrace();
			logger.info("SQL-Fehler bei SQL-Befehl: " + sql);
			return false;
		}
	}

	private static boolean updateGui4(Connection con) {
		// Version 62 step: the freelancer flag, where 0 means freelancer in readGuiKonfig.
		String sql = new String("ALTER TABLE gui add freiberufler  int;");
		try {
			Statement st = con.createStatement();
			st.execute(sql);
			st.close();
			return true;
		} catch (SQLException e) {
			logger.severe(sql);
			e.printStackTrace();
			logger.info("SQL-Fehler bei SQL-Befehl: " + sql);
			return false;
		}
	}

	private static boolean updateZeiterfassung(Connection conn) {
		// Version 60 step: the first time tracking table with numeric start and end columns. Step
		// 61 replaces it.
		String sql = new String("CREATE TABLE Zeiterfassung");
			sql = sql + "  (";
			sql = sql + "    tag          varchar(30)    not null,";
			sql = sql + "    ID_Projekt   int            not null,";
			sql = sql + "    idx          int            not null,";
			sql = sql + "    Bezeichnung  varchar(255)   not null,";
			if (datenbank == Datenbank.Postgres) {
				sql = sql + "    start        float8,";
				sql = sql + "    ende         float8,";
			} else {
				sql = sql + "    start        double,";
				sql = sql + "    ende         double,";
			}
			sql = sql + "    gebucht      int            not null,";
			sql = sql + "";
			sql = sql + "    primary key(tag,ID_Projekt,idx),";
			sql = sql + "";
			sql = sql + "    foreign key(ID_Projekt) references Projekt(id_projekt)";
			sql = sql + "  )";
		if (datenbank == Datenbank.MySQL) {
			sql = sql + " ENGINE = InnoDB;";
		} else {
			sql = sql + ";";
		}

		try {
			Statement st = conn.createStatement();
			st.execute(sql);
			st.close();
			return true;
		} catch (SQLException e) {
			logger.severe(sql);
			e.printStackTrace();
			logger.info("SQL-Fehler bei SQL-Befehl: " + sql);
			return false;
		}
	}

    private static boolean updateZeiterfassung2(Connection conn)   {
        // Version 61 step: drops the table, losing its rows, and recreates it with DATETIME
        // columns on MySQL and TIMESTAMP elsewhere. main writes ende into these as yyyy-mm-dd
        // hh:mm:ss text.
        String  sQuery = "drop table Zeiterfassung";
        try {
            Statement   st;

            st = conn.createStatement();
            logger.info("SQL: " + sQuery);
            st.execute(sQuery);
            st.close();
        }
        catch (SQLException e1) {
            logger.severe("Fehler bei SQL-Anweisung: " + sQuery);
            logger.severe(e1.getMessage());
            return false;
        }
        String  bezDT = "TIMESTAMP";
        if (datenbank == Datenbank.MySQL)
            bezDT = "DATETIME";
        
        String  sql = new String("CREATE TABLE Zeiterfassung");
        sql +=  "  (";
        sql +=  "    tag          varchar(30)    not null,";
        sql +=  "    ID_Projekt   int            not null,";
        sql +=  "    idx          int            not null,";
        sql +=  "    Bezeichnung  varchar(255)   not null,";
        sql +=  "    start       "+bezDT+",";
        sql +=  "    ende        "+bezDT+",";
        sql +=  "    gebucht      int            not null,";
        sql +=  "";
        sql +=  "    primary key(tag,ID_Projekt,idx),";
        sql +=  "";
        sql +=  "    foreign key(ID_Projekt) references Projekt(id_projekt)";
        sql +=  "  )";
        
        if (datenbank == Datenbank.MySQL)
            sql += " ENGINE = InnoDB;";
        else
            sql += ";";

        Statement st;
        try {
            st = conn.createStatement();
            st.execute(sql);
            st.close();
            return true;
        } catch (SQLException e) {
            logger.severe(sql);
            e.printStackTrace();
            logger.info("SQL-Fehler bei SQL-Befehl: " + sql);
        }

        return false;
    }

    private static boolean updateKorrekturRechnung(Connection con)   {
        // Version 56 step: status 34 for corrected invoices.
        String  sql = new String("insert into BelegStatus (ID_BelegStatus, bezeichnung) values (34, 'Korrekturrechnung');");
        try {
            Statement   st;
            
            st = con.createStatement();
            st.execute(sql);
            st.close();
        }
        catch (SQLException e) {
            logger.severe(sql);
            e.printStackTrace();
            logger.info("SQL-Fehler bei SQL-Befehl: " + sql);
            return false;
        }
        return true;            
    }
    
    private static boolean updateAnBu(Connection con)   {
        // Version 53 step: the file name of the PDF attached to an asset entry.
        String  sql = "alter table AnBu add pdfname varchar(4096);";
        try {
            Statement   st = con.createStatement();
            
            st.execute(sql);
            st.close();
            return true;
       }
        catch (SQLException e) {
            logger.severe(sql);
            return false;
        }
    }
    
    private static boolean updateBelegStatus4(Connection con)   {
        // Version 50 step. Each insert runs in its own try, so a failure is only logged and the
        // rest still run; the step always reports success. Template 60, with the placeholders
        // <RECHNUNG> and <DATUM>, is stored with ID_Kunde 0 as a default template.
        String[]    sql = new String[3];
        
        sql[0] = "insert into BelegStatus (ID_BelegStatus, bezeichnung) values (51, 'zurückgenommene Rechnung');";
        sql[1] = "insert Textvorlagen (ID_Textvorlage, anrede, gruss, ID_Kunde) values "
               + "(60, 'Da Sie unsere Rechnung <RECHNUNG> bereits ausgeglichen haben, erstatten wir Ihnen den Betrag als Gutschrift.',"
               + "'Der Überweisungsauftrag wurde am <DATUM> erteilt.', 0);";
        sql[2] = "insert into BelegStatus (ID_BelegStatus, bezeichnung) values (69, 'bezahlte Gutschrift');";
        
        for (int i=0; i<3; i++) {
            try {
                Statement   st;
                
                st = con.createStatement();
                st.execute(sql[i]);
                st.close();
            }
            catch (SQLException e) {
                logger.severe(sql[i]);
            }
        }
        
        return true;            
    }
    
    private static boolean updateBelegPos(Connection conn)   {
        // Called at the end of updateGewerk. The column is added before its foreign key to Gewerk.
        String  sql = new String("alter table BelegPositionen add ID_Gewerk int;");
        try {
            Statement   st;

            st = conn.createStatement();
            st.execute(sql);
            st.close();
        }
        catch (SQLException e) {
            logger.severe(sql);
            e.printStackTrace();
            logger.info("SQL-Fehler bei SQL-Befehl: " + sql);
            return false;
        }
        
        sql = new String("alter table BelegPositionen add foreign key(ID_Gewerk) references Gewerk(ID_Gewerk);");
        try {
            Statement   st;

            st = conn.createStatement();
            st.execute(sql);
            st.close();
            return true;
        }
        catch (SQLException e) {
            logger.severe(sql);
            e.printStackTrace();
            logger.info("SQL-Fehler bei SQL-Befehl: " + sql);
        }
        return false;
    }
    
    private static boolean updateProjekt(Connection con)    {
        String  s;
        String  sql[];
        int         i;
        boolean     bRet = true;

        // Version 32 step: the project table, whose status refers to BJStatus, and an optional
        // project key on Buchungen. Each statement stops the step on failure.
        s = "CREATE TABLE Projekt (";
        s +=  "id_projekt int unique not null, Projektbezeichnung  varchar(255)   not null, status int not null, primary key(id_projekt), foreign key(status) references BJStatus(ID_BJStatus)) ENGINE = InnoDB";
        try {
            Statement   st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

            st.execute(s);
        }
        catch (SQLException e) {
            e.printStackTrace();
            logger.fine("Fehler in DB: konnte Tabelle version nicht updaten!");
            return false;
        }
        
        sql = new String[2];
        s = "alter table Buchungen ";
        sql[0]  = s + "add id_projekt int null;";
        sql[1] =  s + "add foreign key(id_projekt) references Projekt(id_projekt);";
        for (i=0; i<2; i++) {
            try {
                Statement   st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

                st.execute(sql[i]);
                st.close();
            }
            catch (SQLException e) {
                e.printStackTrace();
                logger.fine("Fehler in DB: konnte Tabelle version nicht updaten!");
                return false;
            }
        }
        
        return bRet;
    }

    private static boolean updateProjekt2(Connection con)    {
        String[]    sql;
        String      s;
        int         i;
        boolean     bRet = true;
        
        // Version 33 step: an optional customer for each project, added before its foreign key.
        sql = new String[2];
         s = "alter table Projekt ";
        sql[0]  = s + "add ID_Kunde int null;";
        sql[1] =  s + "add foreign key(ID_Kunde) references Kunden(ID_Kunde);";
        for (i=0; i<2; i++) {
            try {
                Statement   st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

                st.execute(sql[i]);
                st.close();
            }
            catch (SQLException e) {
                e.printStackTrace();
                logger.fine("Fehler in DB: konnte Tabelle version nicht updaten!");
                return false;
            }
        }
        
        return bRet;
    }

    private static boolean updateProjekt3(Connection con)    {
        String      s;
        int         i, max = 3;
        String[]    sql = new String[max];
        boolean     bRet = true;
        
         // Version 34 step: income, expense and balance totals per project, float8 on Postgres.
         s = "ALTER TABLE Projekt ";
         if (datenbank == Datenbank.Postgres) {
             sql[0] = s + "add einnahmen float8;";
             sql[1] = s + "add ausgaben float8;";
             sql[2] = s + "add saldo float8;";
         }
         else    {
             sql[0] = s + "add einnahmen double;";
             sql[1] = s + "add ausgaben double;";
             sql[2] = s + "add saldo double;";
         }
        
        for (i=0; i<max; i++) {
            try {
                Statement   st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

                st.execute(sql[i]);
                st.close();
            }
            catch (SQLException e) {
                e.printStackTrace();
                logger.fine("Fehler in DB: konnte Tabelle version nicht updaten!");
                return false;
            }
        }
        
        return bRet;
    }

    /**
     * Muster muss auch eine Adresse erhalten
     */
    private static boolean  updateBelegeMuster(Connection con) {
        // Version 36 step: adds address keys to Muster, then creates the Werbungskosten tables
        // through updateWerbungkosten, whose result decides whether version 36 is written.
        String  sQuery = new String("alter table Muster add ID_Kunde int;");
        String  sQuery2 = new String("alter table Muster add ID_Ansprechpartner int;");

        try {
            Statement st = con.createStatement();
            st.execute(sQuery);
            st.execute(sQuery2);
            st.close();
        } catch (SQLException e2) {
            e2.printStackTrace();
            return false;
        }

        return updateWerbungkosten(con);
    }
        
    private static void updateBelegStatus(Connection con)   {
        // Called after updateAngebote has created Anfragen. Codes 110 and 120 match the JAnfrage
        // windows and getFrameNo. Failures are only printed.
        String  sQuery = new String("insert into BelegStatus (ID_BelegStatus, bezeichnung) ");

        sQuery += "values (110, 'Anfrage'), (120, 'Bestellung'), (150, 'erledigt'), (60, 'Gutschriften');";
        
        try {
            Statement st = con.createStatement();
            st.execute(sQuery);
            st.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * ret starts false and becomes true once the insert succeeds. A failed insert leaves it false.
     */
    private static boolean updateBelStatus(Connection con)   {
        boolean ret = false;
        String  sQuery = new String("insert into BelegStatus (ID_BelegStatus, bezeichnung) ");

        sQuery += "values (35, 'Teilzahlung');";
        
        try {
            Statement st = con.createStatement();
            st.execute(sQuery);
            st.close();
            ret = true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    private static boolean updateTexte(Connection con)  {
        String[]    sql;
        String      s;
        int         i;
        boolean     ret = true;

        // Version 44 step: makes templates customer-specific. Existing rows become defaults with
        // ID_Kunde 0, and the key becomes (ID_Textvorlage, ID_Kunde). The old key is dropped
        // first: Postgres by its constraint name Textvorlagen_pkey, the others with DROP PRIMARY
        // KEY. Afterwards every customer without templates gets copies of the defaults.
        sql = new String[4];
         s = "alter table Textvorlagen ";
         sql[0] = s + "add ID_Kunde int;";
         if (datenbank == Datenbank.Postgres)
             sql[1] = s + "drop constraint Textvorlagen_pkey;";
         else
             sql[1] = s + "drop primary key;";
         sql[2] = "update Textvorlagen set ID_Kunde = 0;";
         sql[3] =  s + "add primary key(ID_Textvorlage,ID_Kunde);";
        for (i=0; i<4; i++) {
            try {
                Statement   st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                st.execute(sql[i]);
                st.close();
            }
            catch (SQLException e) {
                e.printStackTrace();
                logger.fine("Fehler in DB: konnte Tabelle version nicht updaten!");
                return false;
            }
        }

        checkTextvorlagen(con);
        return ret;
    }
    
    private static void removeLK(Connection con)    {
        String  sql;
        // Removes the old text country column from Firmenstamm; case 65 calls it when checkLK
        // returns false.
        sql = "alter table Firmenstamm drop COLUMN LK;";
        try {
            Statement   st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

            st.execute(sql);
            st.close();
        }
        catch (SQLException e) {
            e.printStackTrace();
            logger.severe("Fehler in DB: konnte Tabelle version nicht updaten!");
            logger.severe("sql: " + sql);
            return;
        }
    }

    private static boolean updateAbschlag(Connection con)   {
        String[]    sql;
        boolean     ret = true;

        // Version 46 step, which case 79 runs again when Abschlag lacks ID_BelegPos. The drops may
        // fail when the tables are absent and are only logged; only a failed create returns false.
        // AbschlagPos is dropped first because it refers to Abschlag, and it is not created again
        // here.
        sql = new String[3];
         sql[0] = "drop table AbschlagPos;";
         sql[1] = "drop table Abschlag;";
         sql[2]  = "CREATE TABLE Abschlag";
         sql[2] +=  "  (";
         sql[2] +=  "    ID_Beleg     int,";
         sql[2] +=  "    ID_BelegPos  int,";
         sql[2] +=  "    ID_Abschlag  int   unique,";
         sql[2] +=  "";
         sql[2] +=  "    primary key(ID_Beleg,ID_BelegPos)";
         sql[2] +=  "  )";
         if (datenbank == Datenbank.MySQL)
             sql[2] += " ENGINE = InnoDB;";
         else
             sql[2] += ";";
         
         for (int i=0; i<3; i++) {
            try {
                Statement   st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                st.execute(sql[i]);
                st.close();
            }
            catch (SQLException e) {
                e.printStackTrace();
                logger.severe("Fehler in DB: konnte Tabelle version nicht updaten!");
                logger.severe("sql["+i+"]: " + sql[i]);
                if (i == 2) {
                    ret = false;
                }
            }
        }
        
        return ret;
    }

    private static boolean updateBestellung(Connection con)    {
        String  sql;
        boolean ret = true;

        // Version 45 step: the payment date of an order.
        sql = "alter table Anfragen add DatBezahlt date;";
        try {
            Statement   st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

            st.execute(sql);
            st.close();
            
            return ret;
        }
        catch (SQLException e) {
            e.printStackTrace();
            logger.fine("Fehler in DB: konnte Tabelle version nicht updaten!");
            return false;
        }        
    }

    private static boolean  updateAngebote(Connection con)    {
        // Version 38 step: requests and their positions, with suppliers stored as Kunden rows. The
        // status rows come from updateBelegStatus, whose failure does not change the result.
        String  sQuery = new String("CREATE TABLE Anfragen");
        
        sQuery +=  "  (";
        sQuery +=  "    ID_Anfrage      int,";
        sQuery +=  "    ID_Lieferant    int            not null,";
        sQuery +=  "    ID_Ansprechpartner  int,";
        sQuery +=  "    ID_BelegStatus  int            not null,";
        sQuery +=  "    text            varchar(255),";
        sQuery +=  "    nummer          varchar(30),";
        sQuery +=  "    ID_ZK           int,";
        sQuery +=  "    DatAnfrage      date,";
        sQuery +=  "    DatBestellung   date,";
        sQuery +=  "    netto           double,";
        sQuery +=  "";
        sQuery +=  "    primary key(ID_Anfrage),";
        sQuery +=  "";
        sQuery +=  "    foreign key(ID_Lieferant) references Kunden(ID_Kunde),";
        sQuery +=  "    foreign key(ID_BelegStatus) references BelegStatus(ID_BelegStatus),";
        sQuery +=  "    foreign key(ID_ZK) references ZK(ID_ZK)";
        sQuery +=  "  )";
        
        sQuery += " ENGINE = InnoDB;";

        String  sql = new String("CREATE TABLE AnfragePositionen");
        
        sql +=  "  (";
        sql +=  "    ID_Anfrage  int,";
        sql +=  "    ID_Pos      int,";
        sql +=  "    anzahl      double         not null,";
        sql +=  "    ID_ME       int            not null,";
        sql +=  "    text        varchar(255),";
        sql +=  "    Preis       double,";
        sql +=  "    Summe       double,";
        sql +=  "";
        sql +=  "    primary key(ID_Anfrage,ID_Pos),";
        sql +=  "";
        sql +=  "    foreign key(ID_Anfrage) references Anfragen(ID_Anfrage),";
        sql +=  "    foreign key(ID_ME) references ME(ID_ME)";
        sql +=  "  )";
        
        sql += " ENGINE = InnoDB;";

        try {
            Statement   st = con.createStatement();

            st.execute(sQuery);
            st.execute(sql);
            st.close();
        } catch (SQLException e1) {
            e1.printStackTrace();
            return false;
        }
        
        updateBelegStatus(con);
        return true;
    }
    
    private static boolean  updateWerbungkosten(Connection conn) {
        // Both tables are created on one statement object. sql holds the statement being executed,
        // so the catch logs the failing one.
        boolean bRet = true;

        String  sql = new String("CREATE TABLE WK_Person");
        
        sql +=  "  (";
        sql +=  "    ID_WK_Person  int,";
        sql +=  "    Name          varchar(255)   not null,";
        sql +=  "";
        sql +=  "    primary key(ID_WK_Person)";
        sql +=  "  )";
        
        sql += " ENGINE = InnoDB;";

        try {
            Statement   st = conn.createStatement();
            
            st.execute(sql);
         
            sql = "CREATE TABLE Werbungskosten";
            
            sql +=  "  (";
            sql +=  "    ID_WKPerson        int,";
            sql +=  "    ID_Buchungsjahr    int,";
            sql +=  "    ID_Werbungskosten  int,";
            sql +=  "    datum              date,";
            sql +=  "    Text               varchar(255)   not null,";
            sql +=  "    Teiler             int            not null,";
            sql +=  "    betrag             double         not null,";
            sql +=  "    summe              double         not null,";
            sql +=  "";
            sql +=  "    primary key(ID_WKPerson,ID_Buchungsjahr,ID_Werbungskosten),";
            sql +=  "";
            sql +=  "    foreign key(ID_WKPerson) references WK_Person(ID_WK_Person),";
            sql +=  "    foreign key(ID_Buchungsjahr) references Buchungsjahre(ID_Buchungsjahr)";
            sql +=  "  )";
            
            sql += " ENGINE = InnoDB;";
            
            st.execute(sql);
            
            st.close();            
        } catch (SQLException e) {
            bRet = false;
            logger.severe(sql);
            e.printStackTrace();
            logger.info("SQL-Fehler bei SQL-Befehl: " + sql);
        }
        return bRet;
    }

    private static boolean  modifyWerbungkosten(Connection conn) {
        // Version 37 step: replaces the int column Teiler with the double column Anzahl by adding
        // the new column, copying the values and dropping the old one; this order keeps the data.
        // i names the failing statement.
        boolean     bRet = true;
        int         i = 0;
        String[]    sql = new String[3];

        try {
            Statement   st = conn.createStatement();
            
            sql[0] = "ALTER TABLE Werbungskosten add Anzahl double not null;";
            sql[1] = "update Werbungskosten set Anzahl = Teiler;";
            sql[2] = "ALTER TABLE Werbungskosten drop Teiler;";
            
            for (i=0; i<3; i++) {
                st.execute(sql[i]);
            }
            st.close();
        } catch (SQLException e) {
            bRet = false;
            logger.severe(sql[i]);
            e.printStackTrace();
            logger.info("SQL-Fehler bei SQL-Befehl: " + sql[i]);
        }
        return bRet;
    }

	private static boolean updateMuster(Connection con) {
		boolean bRet = true;
		// Version 35 step: template documents and their positions, with the same column layout as
		// the subscription tables of step 77.
		String sql = new String("CREATE TABLE Muster");
		sql += "  (";
		sql += "    ID_Muster   INTEGER,";
		sql += "    netto       double          not null,";
		sql += "    mwst        double          not null,";
		sql += "    brutto      double          not null,";
		sql += "    ID_MwSt     int             not null,";
		sql += "    Belegtext   varchar(4096)   not null,";
		sql += "    ID_ZK       int             not null,";
		sql += "    ID_Artikel  int,";
		sql += "    Name        varchar(255)    not null,";
		sql += "";
		sql += "    primary key(ID_Muster),";
		sql += "";
		sql += "    foreign key(ID_MwSt) references MwSt(ID_MwSt),";
		sql += "    foreign key(ID_ZK) references ZK(ID_ZK),";
		sql += "    foreign key(ID_Artikel) references Artikel(ID_Artikel)";
		sql += "  )";
		sql += " ENGINE = InnoDB;";

		try {
			Statement st = con.createStatement();
			st.execute(sql);
			st.close();
		} catch (SQLException e) {
			logger.severe(sql);
			e.printStackTrace();
			logger.info("SQL-Fehler bei SQL-Befehl: "+sql);
			return false;
		}

		sql = new String("CREATE TABLE MusterPositionen");
		sql += "  (";
		sql += "    ID_Beleg     INTEGER,";
		sql += "    ID_Pos       int,";
		sql += "    Text1        varchar(255),";
		sql += "    Text2        varchar(255),";
		sql += "    Anzahl       double         not null,";
		sql += "    Preis        double         not null,";
		sql += "    Summe        double         not null,";
		sql += "    Lieferdatum  date,";
		sql += "    ID_ME        int,";
		sql += "";
		sql += "    primary key(ID_Beleg,ID_Pos),";
		sql += "";
		sql += "    foreign key(ID_Beleg) references Muster(ID_Muster),";
		sql += "    foreign key(ID_ME) references ME(ID_ME)";
		sql += "  )";
		sql += " ENGINE = InnoDB;";

		try {
			Statement st = con.createStatement();
			st.execute(sql);
			st.close();
		} catch (SQLException e) {
			logger.severe(sql);
			e.printStackTrace();
			logger.info("SQL-Fehler bei SQL-Befehl: "+sql);
			return false;
		}

		return bRet;
	}

	private static boolean updateDB_Belege(Connection con) {
		boolean bRet = true;
		// Version 31 step: the different delivery address columns that hasAbwLA and getAbwLA read.
		// Each column is added separately, stopping at the first failure.
		String sql[] = new String[5];
		String s = "alter table Belege ";
		sql[0] = s + "add AbwLFirma varchar(255);";
		sql[1] = s + "add AbwLZusatz varchar(255);";
		sql[2] = s + "add AbwLStrasse varchar(255);";
		sql[3] = s + "add AbwLPlz varchar(5);";
		sql[4] = s + "add AbwLOrt varchar(255);";

		for( int i=0; i<sql.length; i++ ) {
			try {
				Statement st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
				st.execute(sql[i]);
				st.close();
			} 
			catch( SQLException e ) {
				e.printStackTrace();
				logger.fine("Fehler in DB: konnte Tabelle version nicht updaten!");
				return false;
			}
		}

		return bRet;

	}

	private static boolean checkFirmenstamm(Connection con) {
		// Probe only: true when FA_Name can be selected, false when the query fails. A null
		// connection counts as true.
		boolean bRet = true;
		if( con != null ) {
			ResultSet rs = null;
			try {
				Statement st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
				rs = st.executeQuery("select FA_Name FROM Firmenstamm;");
				if( rs.next() ) {
					String s = rs.getString("FA_Name");
					System.out.println("Version 30, DBCkeck: " + s);
				}
				rs.close();
				st.close();
			} 
			catch( SQLException e ) {
				e.printStackTrace();
				logger.fine("Fehler in DB: Tabelle version ist nicht vorhanden!");
				bRet = false;
			}
		}
		return bRet;
	}

	private static boolean checkTools(Connection con) {
		// Probe only: true when the Tools table can be read, even when empty. A query error
		// returns false, and case 79 then creates the table.
		boolean bRet = true;
		if( con != null ) {
			ResultSet rs = null;
			try {
				Statement st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
				rs = st.executeQuery("select Beschreibung FROM Tools;");
				if( rs.next() ) {
					String s = rs.getString("Beschreibung");
					System.out.println("Version 32, DBCkeck: " + s);
				}
				rs.close();
				st.close();
			} 
			catch( SQLException e ) {
				e.printStackTrace();
				logger.fine("Fehler in DB: Tabelle Tools ist nicht vorhanden!");
				bRet = false;
			}
		}
		return bRet;
	}

	/*
	 * Ist das Feld ID_BelegPos vorhanden
	 */
	private static boolean checkAbschlag(Connection con) {
		// A query error returns false; a null connection or an empty table returns true.
		boolean bRet = true;
		if( con != null ) {
			ResultSet rs = null;
			try {
				Statement st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
				rs = st.executeQuery("select ID_BelegPos FROM Abschlag;");
				if( rs.next() ) {
					rs.getInt("ID_BelegPos");
				}
				rs.close();
				st.close();
			} 
			catch( SQLException e ) {
				e.printStackTrace();
				logger.fine("Fehler in DB: Feld ID_BelegPos Tabelle Abschlag ist nicht vorhanden!");
				bRet = false;
			}
		}
		return bRet;
	}

	/*
	 * Ist das Feld LK vorhanden
	 */
	private static boolean checkLK(Connection con) {
		// Returns false only when the select succeeds and yields a row. A query error, an empty
		// table or a null connection returns true.
		boolean bRet = true;
		if( con != null ) {
			ResultSet rs = null;
			try {
				Statement st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
				rs = st.executeQuery("select LK FROM LK;");
				if( rs.next() ) {
					bRet = false;
					rs.getString("LK");
				}
				rs.close();
				st.close();
			} 
			catch( SQLException e ) {
				bRet = true;
			}
		}

		return bRet;
	}

	/*
	 * Sind die Texte vorhanden
	 */
	private static void checkTexte(Connection con) {
		// Inserts missing default templates in groups: 20 alone, 40 with the dunning texts 41, 42
		// and 45, and 110 with 120. A group is inserted only when its first ID has no row. Then
		// per-customer copies are made, the Gewerk 9999 row is ensured, and customers without a
		// creation date get now(). Everything sits in one try, so the first SQL error skips all
		// later checks.
		if( con != null ) {
			ResultSet rs = null;
			try {
				Statement st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
				rs = st.executeQuery("select gruss FROM Textvorlagen where ID_Textvorlage = 20;");
				if( rs.next() == false ) {
					String s = "insert into Textvorlagen (ID_Textvorlage, anrede, gruss, ID_Kunde)";
					s += " values(20, '', '', 0);";

					Statement statement = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
					statement.execute(s);
					statement.close();
				}
				rs.close();
				rs = st.executeQuery("select gruss FROM Textvorlagen where ID_Textvorlage = 40;");
				if( rs.next() == false ) {
					String s = "insert into Textvorlagen (ID_Textvorlage, anrede, gruss, ID_Kunde) values (";
					String sql[] = new String[4];
					sql[0] = s +"40, 'für unsere Rechnung konnten wir bis heute keinen Zahlungseingang feststellen.'," +
					"'Wir bitten um den Ausgleich der offenen Rechnung, da ansonsten zusätzliche  Kosten in Form von" +
					"\nMahngebühren anfallen.\n', 0);";
					sql[1] = s +"41, 'auf unsere letzte Mahnung können wir noch immer keinen Zahlungseingang feststellen.\n" +
					"Wir bitten um Ausgleich bis zum <TERMIN>.\n'," +
					"'Lieferungen für laufende Bestellungen werden bis zum Zahlungseingang ausgesetzt.\n', 0);";
					sql[2] = s +"42, 'auf unsere letzten 2 Mahnungen konnten wir  keinen Zahlungseingang feststellen.\n" +
					"Wir bitten um Ausgleich bis zum <TERMIN>.\n'," +
					"'Bei Fristversäumnis müssen wir die Forderungen an unseren Rechtsanwalt übergeben.\n" +
					"Dadurch entstehen für Sie zusätzliche Kosten.\n', 0);";
					sql[3] = s +"45, 'leider könnten wir auch auf unser 3. Mahnung keinen Zahlungseingang feststellen.\n'," +
					"'Zu Ihrer Information teilen wir Ihnen mit, dass wir nunmehr diesen Sachverhalt unserem\n" +
					"Rechtsanwalt übergeben haben. Die daraus entstehenden Kosten gehen zu Ihren Lasten.\n', 0);";

					for( int i=0; i<4; i++ ) {
						Statement statement = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
						statement.execute(sql[i]);
						statement.close();
					}
				}
				rs.close();
				rs = st.executeQuery("select gruss FROM Textvorlagen where ID_Textvorlage = 110;");
				if( rs.next() == false ) {
					String s = "insert into Textvorlagen (ID_Textvorlage, anrede, gruss, ID_Kunde) values (";
					String sql[] = new String[2];
					sql[0] = s +"110, 'wir bitten Sie um ein Angebot für nachfolgende Artikel:\n'," +
					"'\n', 0);";
					sql[1] = s +"120, 'hiermit bestellen wir wie mit Ihnen vereinbart:\n'," +
					"'Wir bitten um die Zusendung einer Auftragsbestätigung.\n', 0);";

					for( int i=0; i<2; i++ ) {
						Statement statement = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
						statement.execute(sql[i]);
						statement.close();
					}
				}
				rs.close();

				checkTextvorlagen(con);

				rs = st.executeQuery("select * FROM Gewerk where ID_Gewerk = 9999;");
				if( rs.next() == false ) {
					String s = "insert into Gewerk";
					s += " values(9999, 'sonstiges');";

					Statement statement = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
					statement.execute(s);
					statement.close();
				}
				rs.close();
				// Das Anlege Datum bei Kunden wird hier nachgetragen
				rs = st.executeQuery("select ID_Kunde from Kunden where angelegt is null;");
				if( rs.next() ) {
					String s = "update Kunden set angelegt = now() where angelegt is null;";
					Statement statement = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
					statement.execute(s);
					statement.close();
				}
				st.close();
			} 
			catch( SQLException e ) {
				e.printStackTrace();
				logger.fine("Fehler in DB: Tabelle Textvorlagen ist nicht vorhanden!");
			}
		}
		return;
	}

	private static void checkTextvorlagen(Connection con) {
		// The left join finds customers with no template rows at all, and each gets a copy of
		// every ID_Kunde 0 template. Customers who already have some templates are not filled up.
		ResultSet r = null;
		String sQuery = "SELECT k.ID_Kunde as k, t.ID_Textvorlage FROM Kunden k left join Textvorlagen t on k.ID_Kunde = t.ID_Kunde";
		sQuery += " where t.ID_Textvorlage is NULL;";
		try {
			Statement st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			r = st.executeQuery(sQuery);
			while( r.next() ) {
				copyTextvorlagen(con, r.getInt("k"));
			}
			r.close();
			st.close();
		} 
		catch( SQLException e1 ) {
			logger.severe("Fehler bei SQL-Anweisung: "+sQuery);
			logger.severe(e1.getMessage());
		}
		return;
	}

	private static void copyTextvorlagen(Connection con, int id) {
		ResultSet r;
		// Copies every default template with the given customer id. The prepared statement carries
		// quotes in the texts unchanged.
		String sQuery = "select * from Textvorlagen where ID_Kunde = 0;";

		try {
			Statement st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			r = st.executeQuery(sQuery);
			while( r.next() ) {
				String sInsert = "insert into Textvorlagen (ID_Textvorlage, anrede, gruss, ID_Kunde)";
				sInsert += " values (?, ?, ?, ?);";

				PreparedStatement st2 = con.prepareStatement(sInsert);
				st2.setInt(1, r.getInt("ID_Textvorlage"));
				st2.setString(2, r.getString("anrede"));
				st2.setString(3, r.getString("gruss"));
				st2.setInt(4, id);
				st2.execute();
				st2.close();

			}

			r.close();
			st.close();
		} 
		catch( SQLException e1 ) {
			logger.severe("Fehler bei SQL-Anweisung: "+sQuery);
			logger.severe(e1.getMessage());
		}

		return;
	}

	/**
	 * checkDB() - ueberprueft, welche Version der DB vorliegt.
	 * Wird ueber die neueste Version in der Tabelle "version" ermittelt
	 * 
	 * Es wird getestet:
	 * ob Erweiterungen in der DB eingepflegt werden muessen.
	 */
	private static void checkDB() {
		// Older upgrade path for a version table without versions_id. The newest row by datum
		// gives text such as 1.26, and only the digits after the first dot count: 1.26 gives 26,
		// and anything below 25 becomes 0. Cases fall through, so an old schema gets every later
		// step up to the versions_id column and version 28; 27 only needs that column.
		Connection con = getConnection();
		String s = new String();
		if( con != null ) {
			try {
				// ermittle die neueste Version in version
				Statement st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
				ResultSet rs = null;
				rs = st.executeQuery("select * FROM version order by datum DESC;");
				if( rs.next() ) {
					s = rs.getString("version");
				}
				rs.close();
				st.close();
			} 
			catch( SQLException e ) {
				// table version ist nicht vorhanden
				e.printStackTrace();
				logger.fine("Fehler in DB: Tabelle version ist nicht vorhanden!");
				return;
			}
		}

		if( s.length() > 1 ) {
			int i = s.indexOf(".");
			if( i > -1 ) {
				// nur die Nachkommastelle interessiert
				int vers = Integer.parseInt(s.substring(i+1));
				// Wenn Version niedriger 25, dann Sprung auf Version 0
				if( vers < 25 )
					vers = 0;
				// aufwerts kompatibel
				switch( vers ) {
				// Datenbank ist nicht editiert, dann updateAbsender
				case 0: updateAbsender(con);
				// Wenn Version 25, dann updateNummernkreis ausführen
				// im Anschluss weiter ohne break
				case 25: updateNummernkreis(con);
				// Wenn Version 26, dann updateTools ausführen
				case 26: updateTools(con); updateVersionsTabelle(con); updateVersion(con, 28);
				break;
				case 27: updateVersionsTabelle(con); updateVersion(con, 28);

				}
			}
		}

		if( con != null ) {
			try {
				con.close();
			} 
			catch( SQLException e ) {
				e.printStackTrace();
			}
		}
	}

	@SuppressWarnings("unused")
	private static void updateFirmenstamm(Connection con) {
		// Adds the tax office address columns one at a time and stops at the first failure. Used
		// by step 29, and by step 30 when FA_Name is missing.
		String sql[] = new String[4];
		String s = "alter table Firmenstamm ";
		sql[0] = s + "add FA_Name varchar(255);";
		sql[1] = s + "add FA_Strasse varchar(255);";
		sql[2] = s + "add FA_PLZ varchar(5);";
		sql[3] = s + "add FA_Ort varchar(255);";

		for( int i=0; i<sql.length; i++ ) {
			try {
				Statement st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
				st.execute(sql[i]);
				st.close();
			} 
			catch( SQLException e ) {
				e.printStackTrace();
				logger.fine("Fehler in DB: konnte Tabelle version nicht updaten!");
				return;
			}
		}

	}

	/**
	 * updateBuchungsjahr() - Um das Jahr archivieren zu koennen
	 * 
	 */
	@SuppressWarnings("unused")
	private static void updateBuchungsjahr(Connection con) {
		// Version 29 step: the archive name column that getFAArchivName reads.
		String s = new String("alter table Buchungsjahre ");
		s += "add archiv varchar(255);";

		try {
			Statement st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			st.execute(s);
			st.close();
		} 
		catch( SQLException e ) {
			e.printStackTrace();
			logger.fine("Fehler in DB: konnte Tabelle version nicht updaten!");
			return;
		}
	}

	/**
	 * updateVersion() - Um die Version in der DB zu setzen
	 * 
	 */
	private static void updateVersion(Connection con, int vers) {
		// Writes a row with the text 1.N, the current time and N; for N = 46 that is '1.46',
		// now(), 46. checkDBneu reads the largest N, and checkDB parses the digits after the dot
		// of the same text. Failures are logged at fine level only.
		String s = new String("insert into version values (");
		s += "'1." + vers;
		s += "', now(), " + vers + ");";

		try {
			Statement st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			st.execute(s);
			st.close();
		} 
		catch( SQLException e ) {
			e.printStackTrace();
			logger.fine("Fehler in DB: konnte Tabelle version nicht updaten!");
			return;
		}
	}

	/**
	 * updateUst() - Um die Ust-Tabelle wieder herzustellen
	 * 
	 */
	@SuppressWarnings("unused")
	private static void updateUst(Connection con) {
		// Version 29 step: drops USt and creates it empty, keyed by booking year and period.
		// update78 later adds the columns for a fourth and fifth rate.
		String s = new String("drop table USt;");

		try {
			Statement st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			st.execute(s);

			s = "CREATE TABLE USt";
			s += "  (";
			s += "    ID_Buchungsjahr  int            not null,";
			s += "    Zeitraum         varchar(5)     not null,";
			s += "    Text1            varchar(255),";
			s += "    Text2            varchar(255),";
			s += "    Text3            varchar(255),";
			s += "    Netto1           double,";
			s += "    Netto2           double,";
			s += "    Netto3           double,";
			s += "    MwSt1            double,";
			s += "    MwSt2            double,";
			s += "    MwSt3            double,";
			s += "    Summe            double,";
			s += "    Vorsteuer        double,";
			s += "    Vorauszahlung    double,";
			s += "    Datum            date,";
			s += "    Zahlung          double,";
			s += "";
			s += "    primary key(ID_Buchungsjahr,Zeitraum),";
			s += "";
			s += "    foreign key(ID_Buchungsjahr) references Buchungsjahre(ID_Buchungsjahr)";
			s += "  )";
			s += " ENGINE = InnoDB;";

			st.execute(s);

			st.close();
		} 
		catch( SQLException e ) {
			e.printStackTrace();
			logger.fine("Fehler in DB: konnte Tabelle version nicht updaten!");
			return;
		}
	}

	/**
	 * Neue Tabelle Tools
	 * @param con
	 */
	private static void updateTools(Connection con) {
		// Tools maps a description such as pdf or geierlein to a program path. saveTool and
		// getTool use it.
		String sql = new String("CREATE TABLE Tools (");
		sql += "    Beschreibung  varchar(255)    not null,";
		sql += "    Programm      varchar(4096)   not null,";
		sql += "    primary key(Beschreibung)";
		sql += " ) ENGINE = InnoDB;";

		try {
			Statement st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			st.execute(sql);
			st.close();
		} 
		catch( SQLException e ) {
			e.printStackTrace();
			logger.fine("Fehler in DB: konnte updateTools nicht durchführen!");
			return;
		}

	}

	/**
	 * Feld Versionsid in Version uebernehmen und somit Version bestimmen
	 * @param con
	 */
	private static void updateVersionsTabelle(Connection con) {
		// Adds the numeric versions_id and sets it to 0 on existing rows, so max(versions_id)
		// works right afterwards.
		String sql = new String("Alter TABLE version add versions_id int;");

		try {
			Statement st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			st.execute(sql);
			st.execute("update version set versions_id = 0 where versions_id is null;");
			st.close();
		} 
		catch( SQLException e ) {
			e.printStackTrace();
			logger.fine("Fehler in DB: konnte updateTools nicht durchführen!");
			return;
		}
	}

    /**
     *
     * Erzeugt die Tabelle Nummernkreis.
     *
     */
    private static void updateNummernkreis(Connection con) {
        // Legacy step for version 25: one counter per four-character year.
        String sql = new String(
                "CREATE TABLE Nummernkreis (jahr char(4) unique not null, nummer int not null, "
                        + "primary key(jahr)");
        sql += " ) ENGINE = InnoDB;";

        try {
            Statement st = con.createStatement(
                    ResultSet.TYPE_SCROLL_INSENSITIVE,
                    ResultSet.CONCUR_READ_ONLY);
            st.execute(sql);
            st.close();
        } catch (SQLException e) {
            e.printStackTrace();
            logger.fine("Fehler in DB: konnte updateNummernkreis nicht durchführen!");
        }
    }
    /**
     *
     * Ergänzt die Tabelle Firmenstamm um die Spalte Absender.
     *
     */
    @SuppressWarnings("unused")
    private static void updateAbsender(Connection con) {

        // Legacy first step: the sender line column that checkFirmenstamm requires.
        try {
            Statement st = con.createStatement(
                    ResultSet.TYPE_SCROLL_INSENSITIVE,
                    ResultSet.CONCUR_READ_ONLY);
            st.execute("alter table Firmenstamm add Absender varchar(255)");
            st.close();
        } catch (SQLException e) {
            e.printStackTrace();
            logger.fine("Fehler in DB: konnte update nicht durchführen!");
        }
    }
    /**
     *
     * Hole Main-Frame.
     *
     * @return JFrame
     */
    public static JFrame getMainFrame() {
        // Null until main has built the frame. showFrame and showPanel call getContentPane on it.
        return frame;
    }
 // getMainFrame

    /**
     * Lesen verschiedener Daten aus der Konfigurationsdatei.
     *
     * @param isLinux
     */
    private static void readConfig(boolean isLinux) {
        // read_faktura comes first because it sets the database settings and the log level used by
        // later messages.
        read_faktura();
        read_pdf();
        read_logo();
        read_archive(isLinux);
        read_prefix();
    }

    /**
     * Lesen des Geierlein-Kommandos.
     */
    private static void readGeierlein() {
        // Reads the path stored in Tools under geierlein, which comes back in quotes on Windows.
        // An empty result falls back to a fixed default directory.
        geierlein = getTool("geierlein");
        if (geierlein.length() < 1) {
            geierlein = "/home/benutzer/Programme/geierlein/geierlein-master/";
        }
    }
    /**
     * Lesen des faktura-Eintrages.
     */
    private static void read_faktura() {
        // Exactly one $FAKTURA entry is required. Otherwise all database settings keep their
        // defaults and only an error is printed.
        System.out.print("Lese $FAKTURA . . . ");
        ConfigFakturaLST faktLst = new ConfigFakturaLST("$FAKTURA");
        faktLst.lesen("faktura.cfg", false);
        if (faktLst.getAnzahl() == 1) { // über Liste angesprochen
            ConfigFaktura cfgFaktura = faktLst.get(0); // erster Eintrag
            if (cfgFaktura == null) {
                System.err.println("Probleme beim Lesen von $FAKTURA");
                return;
            }
            treiber = new String(cfgFaktura.treiber.getValue());
            dbhost = "jdbc:";
            dbhost += treiber;
            dbuser = cfgFaktura.username.getValue();
            dbpwd = cfgFaktura.userpassword.getValue();

            if (treiber.equals("mysql")) {
                dbhost += "://";
                dbhost += cfgFaktura.hostname.getValue();
                dbhost += "/";
                dbhost += cfgFaktura.datenbank.getValue();
                datenbank = Datenbank.MySQL;
            } else if (treiber.equals("h2")) {
                datenbank = Datenbank.H2;
                if (bWindows) {
                    String s = cfgFaktura.datenbank.getValue();
                    dbhost += ":";
                    dbhost += s.replace('#', ':');
                    dbhost += "\\faktura";
                } else {
                    String s = cfgFaktura.datenbank.getValue();
                    dbhost += ":";
                    dbhost += s.replace('#', ':');
                    dbhost += "/faktura";
                }
                dbpwd = "";
                // Passwort auslassen
            } else if (treiber.equals("postgres")) {
                datenbank = Datenbank.Postgres;
                dbhost += "ql";
                dbhost += "://";
                dbhost += cfgFaktura.hostname.getValue();
                dbhost += ":";
                dbhost += cfgFaktura.port.getValue();
                dbhost += "/";
                dbhost += cfgFaktura.datenbank.getValue();
            } else if (treiber.equals("hsqldb")) {
                datenbank = Datenbank.H2;
                // z.B. jdbc:hsqldb:hsql://::1:9001/gps
                dbhost += ":hsql://";
                dbhost += cfgFaktura.hostname.getValue();
                dbhost += ":9001/";
                dbhost += cfgFaktura.datenbank.getValue();
            } else if (treiber.equals("mariadb")) {
                datenbank = Datenbank.MySQL;
                dbhost += "://";
                dbhost += cfgFaktura.hostname.getValue();
                dbhost += "/";
                dbhost += cfgFaktura.datenbank.getValue();
            }

            vorbelegung_mwst = cfgFaktura.vorbelegung_mwst.getValue();
            vorbelegung_zk = cfgFaktura.vorbelegung_zk.getValue();
            vorbelegung_liefertage = cfgFaktura.vorbelegung_liefertage.getValue();
            vorbelegung_me = cfgFaktura.vorbelegung_me.getValue();
            neueDinNorm = cfgFaktura.neueDinNorm.getValue();
            fullScreen = cfgFaktura.fullScreen.getValue();
            projektverwaltung = cfgFaktura.projektverwaltung.getValue();
            hatGewerke = cfgFaktura.hatGewerke.getValue();
            hatAB = cfgFaktura.hatAB.getValue();
            hatLS = cfgFaktura.hatLS.getValue();
            hatAngebot = cfgFaktura.hatAngebot.getValue();
            gueltigkeitAngebot = cfgFaktura.gueltigkeit.getValue();
            // A comma is accepted as decimal separator, so 2,50 becomes 2.5. A value that still
            // fails to parse keeps the previous fee.
            String help = cfgFaktura.mahngebuehr.getValue();
            help = help.replace(',', '.');
            try {
                mahngebuehr = Double.parseDouble(help);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            anzMahntage = cfgFaktura.mahntage.getValue();
            istKleinunternehmer = cfgFaktura.istKleinunternehmer.getValue();
            showStatusfarben = cfgFaktura.statusfarben.getValue();
            showVerleih = cfgFaktura.hatVerleih.getValue();
            // Config code 2, like any unknown code, selects FullHD.
            switch (cfgFaktura.aufloesung.getValue()) {
            case 0: aufloesung = Aufloesung.WXGAHD; break;
            case 1: aufloesung = Aufloesung.WSXGA; break;
            case 3: aufloesung = Aufloesung.DSVGA; break;
            default: aufloesung = Aufloesung.FullHD;
            }
            gutschriftenErstellen = cfgFaktura.gutschriftErstellen.getValue();
            neuesFormular = cfgFaktura.neuesFormular.getValue();

            // Level.parse accepts names such as FINE as well as numeric values. The level set here
            // filters this logger, including the fine messages that follow.
            logLevel = Level.parse(cfgFaktura.loglev.getValue());
            if  (logLevel != null) {
                logger.setLevel(logLevel);
                logger.finest("Logging gestartet: " + logLevel.getName());
            } else {
                logger.setLevel(Level.ALL);
                logger.fine("Loglevel ALL: Logging gestartet.");
            }
            System.out.println(logger.getName());

            logger.fine("Datenbank-Treiber: " + treiber);
            logger.fine("Datenbank-Host: " + dbhost);
            logger.fine("Datenbank-User: " + dbuser);
            logger.fine("Datenbank-Pass: *******");
            logger.fine("Vorbelegung MwSt: " + vorbelegung_mwst);
            logger.fine("Vorbelegung ZK: " + vorbelegung_zk);
            logger.fine("Vorbelegung Liefertage: " + vorbelegung_liefertage);
            logger.fine("Vorbelegung ME: " + vorbelegung_me);
            logger.fine("Auflösung:      " + aufloesung);

            System.out.println("Datenbank-Treiber: " + treiber);
            System.out.println("Datenbank-Host: " + dbhost);
        } else {
            System.err.println("Falsche Anzahl $FAKTURA-Eintraege: "
                    + faktLst.getAnzahl());
        }
    }

    /**
     * Lesen des $PDFLESER-Eintrages, z.B. =&quot;okular --unique&quot;
     * <br>bei windows wird das Tool &quot;pdf&quot; verwendet
     */
    private static void read_pdf() {
        // On Windows the viewer comes from the Tools entry pdf, and the method returns without
        // reading $PDFLESER.
        if (bWindows) {
            pdfreader = getTool("pdf");
            if (pdfreader.length() > 1) {
                return;
            } else {
                doDesktop = true;
                return;
            }
        }

        // Linux und Umgebung ======================================
        String desktop = System.getenv("XDG_CURRENT_DESKTOP");
        doDesktop = true;
        if ("KDE".equals(desktop)) {
            doDesktop = false;
            kde = true;
        }

        System.out.print("Lese $PDFLESER . . . ");
        ConfigPDFLST pdfLst = new ConfigPDFLST("$PDFLESER");
        pdfLst.lesen("faktura.cfg", false);

        if (pdfLst.getAnzahl() == 1) { // über Liste angesprochen
            ConfigPDF cfgPdf = pdfLst.get(0); // erster Eintrag
            if (cfgPdf == null) {
                logger.warning("Kein $PDFLESER vorhanden. Verwende: " + pdfreader);
                return;
            }
            pdfreader = cfgPdf.pdfreader.getValue();
            if (bWindows) {
                // Entfernen der Anführungszeichen für windows
                int i = pdfreader.length();
                if ((--i > 1) && (pdfreader.charAt(i) == '"')
                                && (pdfreader.charAt(i - 1) == '"')) {
                    pdfreader = pdfreader.substring(0, i - 1);
                }
                i = pdfreader.length();
                if ((i > 2) && (pdfreader.charAt(1) == '"')
                                && (pdfreader.charAt(0) == '=')) {
                    pdfreader = pdfreader.substring(2, (i - 1));
                }
            }
            pdfoptions = cfgPdf.pdfoptions.getValue();
            // An options value of two quotes, with or without a leading =, means no options.
            if (pdfoptions.equals("\"\"") || pdfoptions.equals("=\"\"")) {
                pdfoptions = "";
            }
            logger.fine("Verwende zur PDF-Anzeige: <" + pdfreader + ">  <" + pdfoptions + ">");
            System.out.println("Verwende zur PDF-Anzeige: <" + pdfreader + ">  <" + pdfoptions + ">");
        } else {
            if (pdfLst.getAnzahl() == 0) {
                logger.warning("Kein $PDFLESER vorhanden. Verwende: " + pdfreader);
            } else {
                logger.warning("Statt einem Eintrag $PDFLESER sind "
                                + pdfLst.getAnzahl() + " vorhanden. Verwende: " + pdfreader);
            }
        }
    }

    /**
     * Lesen des ... Archiv-Verzeichnisses
     */
    private static void read_archive(boolean bLinux) {
        // Outside Windows, a missing or duplicated $ARCHIV entry ends the program with exit code
        // -1.
        System.out.print("Lese $ARCHIV . . . ");
        ConfigArchiveLST archiveLst = new ConfigArchiveLST("$ARCHIV");
        archiveLst.lesen("faktura.cfg", false);
        if (archiveLst.getAnzahl() == 1) { // über Liste angesprochen
            ConfigArchive cfgArchive = archiveLst.get(0); // erster Eintrag
            if (cfgArchive == null) {
                logger.warning("Kein $ARCHIVE vorhanden.");
                return;
            }
            vzArchiveRoot = new String(cfgArchive.rootVZ.getValue());
            // The root path always ends in /, so names can be appended to it directly.
            if (vzArchiveRoot.charAt(vzArchiveRoot.length() - 1) != '/') {
                vzArchiveRoot += "/";
            }
            vzArchiveKunde = new String(cfgArchive.kundenVZ.getValue());
            vzArchiveRechnung = new String(cfgArchive.vzRechnung.getValue());
            vzArchiveLieferschein = new String(cfgArchive.vzLieferschein.getValue());
            vzArchiveAB = new String(cfgArchive.vzAB.getValue());
            vzArchiveAngebot = new String(cfgArchive.vzAngebot.getValue());
            vzArchiveMahnung = new String(cfgArchive.vzMahnung.getValue());
            vzArchiveAnfrage = new String(cfgArchive.vzAnfrage.getValue());
            vzArchiveBestellung = new String(cfgArchive.vzBestellung.getValue());
            vzArchiveFinanzamt = cfgArchive.vzFinanzamt.getValue();
            vzArchiveFinanz_sub = cfgArchive.vzFinanz_sub.getValue();

            logger.fine("Verwende zur Archivierung:" + vzArchiveRoot + "/" + vzArchiveKunde);

        } else {
            if (archiveLst.getAnzahl() == 0) {
                logger.warning("Kein $ARCHIV vorhanden.");
            } else {
                logger.warning("Statt einem Eintrag $ARCHIV sind "
                                + archiveLst.getAnzahl() + " vorhanden.");
            }
            if (bLinux) {
                System.exit(-1);
            }
        }
    }

    /**
     * Lesen des Report-Prefix-Verzeichnisses =&quot;/opt/faktura/Reports/&quot;<br>
     * bei windows
     * $REPORT{ c:/home/faktura/Reports/}
     */
    private static void read_prefix() {
        // Example: the value ="/srv/rep/" becomes /srv/rep/ outside Windows. On Windows the raw
        // value is used.
        System.out.print("Lese $Report . . . ");
        ConfigReportLST reportLst = new ConfigReportLST("$REPORT");
        reportLst.lesen("faktura.cfg", false);
        if (reportLst.getAnzahl() == 1) { // über Liste angesprochen
            ConfigReport cfgReport = reportLst.get(0); // erster Eintrag
            if (cfgReport == null) {
                logger.warning("Kein $REPORT.");
                return;
            }
            PREFIX_REPORT = cfgReport.prefix.getValue();
            if (!bWindows) {
                if (PREFIX_REPORT.startsWith("=\"")) {
                    PREFIX_REPORT = PREFIX_REPORT.substring(2);
                }
                if (PREFIX_REPORT.endsWith("\"")) {
                    PREFIX_REPORT = PREFIX_REPORT.substring(0, PREFIX_REPORT.length()-1);
                }
            }
        }
    }

    /**
     * Prüfen und Lesen der Logo-Option
     */
    private static void read_logo() {
        // AN or JA, in any letter case, switches the logo on; any other value switches it off.
        System.out.print("Lese $LOGO . . . ");
        ConfigLogoLST logoLst = new ConfigLogoLST("$LOGO");
        logoLst.lesen("faktura.cfg", false);
        if (logoLst.getAnzahl() == 1) { // über Liste angesprochen
            ConfigLogo cfgLogo = logoLst.get(0); // erster Eintrag
            if (cfgLogo == null) {
                logger.warning("Kein $LOGO vorhanden. Verwende: " + verwendeLogo);
                return;
            }
            String logo = new String(cfgLogo.logo.getValue());
            if ((logo.compareToIgnoreCase("AN") == 0)
                            || (logo.compareToIgnoreCase("JA") == 0)) {
                verwendeLogo = true;
            } else {
                verwendeLogo = false;
            }
            logger.fine("Verwende zur Rechnungsanzeige Logo: <" + verwendeLogo + ">");

            // A stamping command is enabled only when its path is longer than two characters,
            // which excludes empty and quote-only values.
            if (cfgLogo.pdftk.getValue().length() > 2) {
                pdftk_bin = cfgLogo.pdftk.getValue();
                pdftk_vorlage = cfgLogo.vorlage.getValue();
                usePdftk = true;
            }
        } else {
            if (logoLst.getAnzahl() == 0) {
                logger.warning("Kein $LOGO vorhanden. Verwende: " + verwendeLogo);
            } else {
                logger.warning("Statt einem Eintrag $LOGO sind "
                                + logoLst.getAnzahl() + " vorhanden. Verwende: " + verwendeLogo);
            }
        }
    }

    /*
     * Helper-Methoden
     *
     */
    /**
     * Hole Kennzeichen für die neue DIN-Norm.
     *
     * @return Kennzeichen für die neue DIN-Norm
     */
    public static boolean getNeueDinNorm() {
        return neueDinNorm;
    }

    /**
     * Hole Absender.
     *
     * @return Absender
     */
    public static String getAbsender() {
        // Builds one line, Firmenname · Strasse · PLZ Ort, from Firmenstamm row 1; empty when the
        // row is missing. Opens and closes its own connection.
        Connection conn = getConnection();
        String s = new String("");
        try {
            Statement st = conn.createStatement(
                            ResultSet.TYPE_SCROLL_INSENSITIVE,
                            ResultSet.CONCUR_READ_ONLY);
            ResultSet rs = null;
            rs = st.executeQuery(
                            "select Firmenname, Strasse, PLZ, Ort from Firmenstamm where ID_Firmenstamm = 1");
            if (rs.next()) {
                s += rs.getString("Firmenname");
                s += " · ";
                s += rs.getString("Strasse");
                s += " · ";
                s += rs.getString("PLZ");
                s += " ";
                s += rs.getString("Ort");
            }
            rs.close();
            st.close();
            conn.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Hole Waehrung.
     *
     * @return Waehrung
     */
    private static String getWaehrung(Connection conn) {
        // Also sets LK from ID_LK, raised to 1 when it is NULL or below 1. The caller's connection
        // stays open.
        String s = new String("");
        try {
            Statement st = conn.createStatement(
                            ResultSet.TYPE_SCROLL_INSENSITIVE,
                            ResultSet.CONCUR_READ_ONLY);
            ResultSet rs = null;
            rs = st.executeQuery(
                            "select Waehrung, ID_LK from Firmenstamm where ID_Firmenstamm = 1");
            if (rs.next()) {
                s += rs.getString("Waehrung");
                LK = rs.getInt("ID_LK");
                if (LK < 1) {
                    LK = 1;
                }
            }
            rs.close();
            st.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Hole Firmenname.
     *
     * @return Firmenname
     */
    public static String getFirmenbezeichnung(Connection conn) {
        // Empty when row 1 is missing. The caller's connection stays open.
        String s = new String("");
        try {
            Statement st = conn.createStatement(
                            ResultSet.TYPE_SCROLL_INSENSITIVE,
                            ResultSet.CONCUR_READ_ONLY);
            ResultSet rs = null;
            rs = st.executeQuery("select Firmenname from Firmenstamm where ID_Firmenstamm = 1");
            if (rs.next()) {
                s += rs.getString("Firmenname");
            }
            rs.close();
            st.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Hole Steuernummer.
     *
     * @return Steuernummer
     */
    public static String getSteuernummer(Connection conn, boolean withText) {
        // With withText and no row, the result is only the prefix.
        String s = "";
        if (withText) {
            s += "Steuernummer: ";
        }
        try {
            Statement st = conn.createStatement(
                            ResultSet.TYPE_SCROLL_INSENSITIVE,
                            ResultSet.CONCUR_READ_ONLY);
            ResultSet rs = null;
            rs = st.executeQuery(
                            "select Steuernummer from Firmenstamm where ID_Firmenstamm = 1");
            if (rs.next()) {
                s += rs.getString("Steuernummer");
            }
            rs.close();
            st.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return s;
    }

	public static String replaceCRLF(String s) {
		// Turns every backslash-n pair, as stored in text fields, into CR LF; real newlines are
		// left alone. Example: a, backslash, n, b becomes a, CR, LF, b.
		String ret = new String(s);
		
		char LF = '\n';
		char CR = '\r';
		
		String rStr = new String();
		rStr += CR;
		rStr += LF;
		
		while(ret.indexOf("\\n") >= 0) {
			ret = ret.replace("\\n", rStr);
		}
		
		return ret;
	}
	
	/**
	 * Setzt das übergebene String t in der Spalte Programm in DB Spalte Beschreibung beim Wert type neu
	 * @param t Inhalt der Spalte Programm
	 * @param type Name des Tools = Wert in der Spalte Beschreibung
	 */
	public static void saveTool(String t, String type) {
		// Updates pdfreader or geierlein in memory at once, quoted on Windows, while the table
		// stores t unquoted; getTool adds the quotes again when reading. An existing row gets a
		// new Programm; otherwise a row is inserted as (Beschreibung, Programm), in that column
		// order.
		if(type.equals("pdf"))
			if(bWindows)
				pdfreader = "\"" + t + "\"";
			else
				pdfreader = t;
		else if(type.equals("geierlein"))
			if(bWindows)
				geierlein = "\"" + t + "\"";
			else
				geierlein = t;
		Connection conn = getConnection();
		String s = new String("select * from Tools where Beschreibung = '");
		s += type + "';";

		try {
			Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);

			ResultSet rs = null;
			rs = st.executeQuery(s);

			PreparedStatement ps;
			if (rs.next()) {
				s = "update Tools set Programm = ? where Beschreibung = ?;";
				ps = conn.prepareStatement(s);
				ps.setString(1, t);
				ps.setString(2, type);
			} else {
				s = "insert into Tools values(?, ?);";
				ps = conn.prepareStatement(s);
				ps.setString(1, type);
				ps.setString(2, t);
			}
			rs.close();
			ps.execute();
			ps.close();
			st.close();
			conn.close();
		} catch (SQLException e) {
			System.out.println(s);
			e.printStackTrace();
		}
	}

	/**
	 * lieferte das Programm aus der DB-Spalte Programm bei Wert type in der Spalte
	 * Beschreibung
	 * 
	 * @param type
	 * @return
	 */
	private static String getTool(String type) {
		// Returns the empty string when there is no connection, no row or an error. On Windows the
		// value is wrapped in double quotes.
		String ret = new String();

		Connection conn = getConnection();
		if (conn == null)
			return ret;
		String s = new String("select * from Tools where Beschreibung = '"
				+ type + "';");

		try {
			Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);

			ResultSet rs = null;
			rs = st.executeQuery(s);

			if (rs.next()) {
				if(bWindows)
					ret = "\"" + rs.getString("Programm") + "\"";
				else
					ret = rs.getString("Programm");
			}
			rs.close();
			st.close();
			conn.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return ret;
	}

	public static Object getAdresseFA(Connection conn) {
		// Four parts on three lines separated by CR alone: name, street, then PLZ and Ort. Empty
		// when row 1 is missing.
		String s = new String("");
		char CR = '\r';

		try {
			Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);

			ResultSet rs = null;
			rs = st.executeQuery("select FA_Name, FA_Strasse, FA_PLZ, FA_Ort " + 
						"from Firmenstamm where ID_Firmenstamm = 1");
			if (rs.next()) {
				s = s + rs.getString("FA_Name") + CR;
				s = s + rs.getString("FA_Strasse") + CR;
				s = s + rs.getString("FA_PLZ") + " ";
				s = s + rs.getString("FA_Ort");
			}
			rs.close();
			st.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return s;
	}


	
	public static Connection getDatabaseConnection() {
		// Public access to getConnection. Every call opens a new connection that the caller
		// closes.
		return getConnection();
	}

	public static boolean hasAbwLA(Connection conn, int id) {
        // True only when the Beleg row exists and firm, street, postcode and town of the different
        // delivery address are all filled. AbwLZusatz may be empty.
        boolean ret = false;
        
        try {
            Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                    ResultSet.CONCUR_READ_ONLY);

            ResultSet rs = null;
            
            rs = st.executeQuery("select AbwLFirma, AbwLZusatz, AbwLStrasse, " +
                    "AbwLPlz, AbwLOrt from Belege where ID_Beleg = " + id);

            if (rs.next()) {
            	// Ein Datensatz ist vorhanden
            	ret = true;			// Annahme dass alles vorhanden ist, wird beim Pruefen der Inhalte aenderdbar
            	String s = rs.getString("AbwLFirma");
            	if(s == null || s.isEmpty())
            		ret = false;
            	s = rs.getString("AbwLStrasse");
            	if(s == null || s.isEmpty())
            		ret = false;
            	s = rs.getString("AbwLPlz");
            	if(s == null || s.isEmpty())
            		ret = false;
            	s = rs.getString("AbwLOrt");
            	if(s == null || s.isEmpty())
            		ret = false;
            }
            
            rs.close();
            st.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
		
		return ret;
	}
	
	/**
	 * Holt die Adresse über alle beteiligten Tabellen bezogen auf die übergebene
	 * id_beleg. Kein separates Feld!
	 * 
	 * @param conn
	 * @param idBeleg
	 * @param bestellung
	 * @return
	 */
	public static String getAdresse(Connection conn, int idBeleg, boolean bestellung) {
		// Starts with CR LF, then either one person line or the firm plus a name line, then
		// street, PLZ and Ort, and optionally the country. With bestellung the address comes from
		// Anfragen by ID_Anfrage, joined to the supplier, instead of from Belege by id_beleg.
		String s = new String("");
		char CR = '\r';
		
		String sql = "select k.name AS firma, " + 
				"k.strasse as strasse, k.plz as plz, k.ort as ort, ";
	    sql += "ap.name as name, ap.vorname as vorname, lk.Langbezeichnung, lk.Kurzbezeichnung from ";
	    if(bestellung) {
	    	sql += "(((Anfragen b left join Kunden k on b.ID_Lieferant = k.id_kunde) ";
	    }
	    else {
	    	sql += "(((Belege b left join Kunden k on b.id_kunde = k.id_kunde) ";
	    }
	    sql += "left join Ansprechpartner ap on ap.id_ansprechpartner = b.id_ansprechpartner) ";
	    sql += "left join LK lk on lk.ID_LK = k.ID_LK)";
	    
	    if(bestellung) {
	    	sql += "where ID_Anfrage = ";
	    }
	    else {
	    	sql += "where id_beleg = ";
	    }
	    
	    sql += idBeleg;
		
		try {
			Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);

			ResultSet rs = null;
			rs = st.executeQuery(sql);
			if (rs.next()) {
				s = s + CR + "\n";
				// Überprüfen, ob Firma und Nachname zusammen den selben Eintrag ergeben.
				String firma = rs.getString("firma");
				String privatMensch = rs.getString("vorname") + " " + rs.getString("name");
				String privatMensch2 = rs.getString("name") + " " + rs.getString("vorname");
				// A firm name equal to the contact's first and last name in either order, ignoring
				// case, marks a private customer, printed once as first name then last name.
				// Otherwise the firm is printed, followed by last name then first name.
				if(firma.equalsIgnoreCase(privatMensch) || firma.equalsIgnoreCase(privatMensch2)) {
					// es handelt sich im einen privaten Kunden ohne Namen
					s += privatMensch + CR + "\n";
				}
				else {
					// Firma drucken, Name umgekehrt
					s += firma + CR + "\n";
					s += privatMensch2 + CR + "\n";
				}
				s = s + rs.getString("strasse") + CR + "\n";
				s = s + rs.getString("plz") + " ";
				s = s + rs.getString("ort");
				String land = rs.getString("Langbezeichnung");
                if(printLand && land != null)
                    s= s + "\n" + land.toUpperCase();
			}
			rs.close();
			st.close();
		} catch (SQLException e) {
			logger.severe(sql);
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * Holt die Adressfelder über alle beteiligten Tabellen bezogen auf die übergebene
	 * id_beleg.
	 * 
	 * Welches Feld gesucht wird, kann noch per INT im Parameter uebergeben werden
	 * 
	 * @param conn
	 * @param id
	 * @return
	 */
	public static String getAbwLA(Connection conn, int id, int feldIndex) {
		// feldIndex 0 builds the whole address separated by comma and space, adding CR whenever
		// the text so far exceeds 100 characters. 1 to 5 return single fields and 6 only the
		// country. The country appears only when the customer's country differs from the
		// company's. Any other index gives the empty string.
		String s = new String("");
		char CR = '\r';

		try {
			Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);

			ResultSet rs = null;
	        String sql = 
			"select ID_Kunde, AbwLFirma, AbwLZusatz, AbwLStrasse, AbwLPlz, AbwLOrt, AbwLand " + 
                        "from Belege where ID_Beleg = " + id;
                    
			rs = st.executeQuery(sql);
			if (rs.next()) {
                            switch(feldIndex) {
                                case 0:
                                    s = s + rs.getString("AbwLFirma") + ", ";
                                    if(s.length() > 100)         // Zeilenumbruch falls zu langer Name
                                        s += CR;
                                    s = s + rs.getString("AbwLZusatz") + ", ";
                                    if(s.length() > 100)         // Zeilenumbruch falls zu langer Name
                                        s += CR;
                                    s = s + rs.getString("AbwLStrasse") + ", ";
                                    if(s.length() > 100)         // Zeilenumbruch falls zu langer Name
                                        s += CR;
                                    s = s + rs.getString("AbwLPlz") + ", ";
                                    if(s.length() > 100)         // Zeilenumbruch falls zu langer Name
                                        s += CR;
                                    s = s + rs.getString("AbwLOrt");
                                    if(s.length() > 100)         // Zeilenumbruch falls zu langer Name
                                        s += CR;
                                    if(!checkSameCountry(rs.getInt("ID_Kunde")))
                                        s= s + rs.getString("AbwLand").toUpperCase();
                                    if(s.length() > 100)         // Zeilenumbruch falls zu langer Name
                                        s += CR;
                                    break;
                                case 1:
                                    s = s + rs.getString("AbwLFirma");
                                    break;
                                case 2:
                                    s = s + rs.getString("AbwLZusatz");
                                    break;
                                case 3:
                                    s = s + rs.getString("AbwLStrasse");
                                    break;
                                case 4:
                                    s = s + rs.getString("AbwLPlz");
                                    break;
                                case 5:
                                    s = s + rs.getString("AbwLOrt");
                                    break;
                                case 6:
                                    if(!checkSameCountry(rs.getInt("ID_Kunde")))
                                        s= s + rs.getString("AbwLand").toUpperCase();
                                    break;
                            }
			}
			rs.close();
			st.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * Holt die Land-Langbezeichnung bezogen auf die übergebene id_beleg,
	 * falls das Land des Kunden vom eigenen Land abweicht.
	 * 
	 * @param conn
	 * @param idBeleg
	 * @return Land in Großschrift
	 */
	public static String getCountry(Connection conn, int idBeleg) {
		// Compares the customer's ID_LK with that of Firmenstamm row 1 through getIntFromDB, each
		// call with its own connection. Only a different country gives the upper-case long name;
		// otherwise the result is empty.
		String s = new String("");

		try {
			Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);

			ResultSet rs = null;
			rs = st.executeQuery("select ID_Kunde from Belege where ID_Beleg = "
							+ idBeleg);
			if (rs.next()) {
				int kundenLK = Main.getIntFromDB("select ID_LK from Kunden where ID_Kunde = " + rs.getInt("ID_Kunde") + ";", "ID_LK");
				int eigeneLK = Main.getIntFromDB("select ID_LK from Firmenstamm where ID_Firmenstamm = 1;", "ID_LK");
				
				if(kundenLK != eigeneLK)
					s = s + Main.getStringFromDB("select Langbezeichnung from LK where ID_LK = " + kundenLK, "Langbezeichnung").toUpperCase();
			}
			rs.close();
			st.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return s;		
	}


	private static boolean checkSameCountry(int idKunde) {
		// getIntFromDB gives -1 for a missing row, so two missing values count as the same
		// country.
		int eigeneLK = Main.getIntFromDB("select ID_LK from Firmenstamm where ID_Firmenstamm = 1;", "ID_LK");
		int kundenLK = Main.getIntFromDB("select ID_LK from Kunden where ID_Kunde = " + idKunde + ";", "ID_LK");

		if(eigeneLK == kundenLK)
			return true;
		return false;
	}
	
	/**
	 * Fragt aus der DB die höchste ID_Teilzahlung ab und erhöht diese um 1.
	 * @return ID_Teilzahlung
	 */
	private static int getNewTeilzahlungsID(){
		// max() over an empty table reads as 0, which gives 1. A query error returns 1 directly.
		String sQuery = "select max(ID_Teilzahlung) as max from Teilzahlungen;";
		int ret = 1;

		try {
			Connection con = getDatabaseConnection();
			Statement st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);

			ResultSet r = st.executeQuery(sQuery);
			if (r.next()) {		//gefunden!
				ret = r.getInt("max");
			}
			r.close();
			st.close();
			con.close();
		} catch (SQLException e1) {
			logger.severe("Fehler bei SQL-Anweisung: " + sQuery);
			logger.severe(e1.getMessage());
			return 1;
		}
		ret++;
		
		return ret;
	}
	
	/**
	 * Tragt eine Teilzahlung in den Datensatz einer Netto-Rechnung ein 
	 * @param id_beleg	Die Beleg-ID der Netto-Rechnung
	 * @param text		Einen freiwählbaren Text der zur Zahlung gespeichert wird
	 * @param zahlung	Der Betrag in der Brutto-Währung
	 * @param id_buchung Die ID_Buchung der Brutto-Rechnung
	 * @param id_bj		Die ID-Buchungsjahr der Zahlung der Brutto-Rechnung
	 */
	public static void addTeilzahlung(int id_beleg, String text, 
			double zahlung, int id_buchung, int id_bj){
		// The database sets Zahlungseingang through now(). Only the text goes through a parameter;
		// the numbers are written into the SQL.
		String sQuery = "insert into Teilzahlungen values(";
		sQuery += getNewTeilzahlungsID();
		sQuery += ", " + id_beleg + ", now(), ";
		sQuery += "?, " + zahlung;
		sQuery += ", " + id_buchung;
		sQuery += ", " + id_bj + ");";

		try {
			Connection con = getDatabaseConnection();
			PreparedStatement st = con.prepareStatement(sQuery);
			st.setString(1, text);

			logger.info("SQL: " + sQuery);
			st.execute();
			st.close();
			con.close();
		} catch (SQLException e1) {
			logger.severe("Fehler bei SQL-Anweisung: " + sQuery);
			logger.severe(e1.getMessage());
		}
	}
	
	/**
	 * Entfernt eine Teilzahlung beim Loeschen einer Brutto-Zahlung. 
	 *
	 */
	public static void removeTeilzahlung(int id_buchung, int belegID, int id_bj){
		// Deletes every row matching booking, Beleg and booking year, which can be more than one.
		String sQuery = "delete from Teilzahlungen ";
		sQuery += "where ID_Buchung = " + id_buchung + " AND ";
		sQuery += " ID_Beleg = " + belegID + " AND ";
		sQuery += " ID_Buchungsjahr = " + id_bj + ";";

		try {
			Connection con = getDatabaseConnection();
			Statement st = con.createStatement();

			logger.info("SQL: " + sQuery);
			st.execute(sQuery);
			st.close();
			con.close();
		} 
		catch (SQLException e1) {
			logger.severe("Fehler bei SQL-Anweisung: " + sQuery);
			logger.severe(e1.getMessage());
		}
	}

	public static boolean hasKaufteil() {
		return isNotEmpty("select ID_Kaufteil from Kaufteile;");
	}

	public static boolean hasArtikel() {
		return isNotEmpty("select ID_Artikel from Artikel;");
	}

	public static boolean isNotEmpty(String sQuery) {
		// True when the query returns at least one row; a failed query returns false.
		boolean ret = false;

		try {
			Connection con = getDatabaseConnection();
			Statement st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);

			ResultSet r = st.executeQuery(sQuery);
			if (r.next()) {		//gefunden!
				ret = true;
			}

			r.close();
			st.close();
			con.close();
		} catch (SQLException e1) {
			logger.severe("Fehler bei SQL-Anweisung: " + sQuery);
			logger.severe(e1.getMessage());
			return false;
		}

		return ret;
	}

	/**
	 * Ruft abhaengig vom Parameter das Fenster auf.
	 * @param ausgaben
	 */
	public static void showWindow(WindowList ausgaben) {
		showFrame(ausgaben);
	}

	/**
	 * Fuehrt einen SELECT statement aus und wertet aus, ob eine Zeile zurück kommt. 
	 * Falls ja = True; sonst False
	 * 
	 * @param sQuery
	 * @return
	 */
	public static boolean checkSQL(String sQuery) {
		// Same result as isNotEmpty: true for at least one row, false for none or an error.
		boolean bRet = false;
		try {
			Connection con = getDatabaseConnection();
			Statement st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);

			ResultSet r = st.executeQuery(sQuery);
			if (r.next()) {		//gefunden!
				bRet = true;
			}

			r.close();
			st.close();
			con.close();
		} catch (SQLException e1) {
			logger.severe("Fehler bei SQL-Anweisung: " + sQuery);
			logger.severe(e1.getMessage());
		}
		return bRet;
	}

	/**
	 * Fragt den Namen des Wurzelordners des Finanzamts-Archivs ab.
	 * @param id_buchungsjahr
	 * @return Üblicher Weise ein einzelner Begriff
	 */
	public static String getFAArchivName(int id_buchungsjahr){
		// Both NULL and the text null give the empty string.
		String sQuery = new String("Select archiv as an from Buchungsjahre where ID_Buchungsjahr = ");
		sQuery += id_buchungsjahr;
		sQuery += ";";
		String sRet = "";

		try {
			Connection con = getDatabaseConnection();
			Statement st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);

			ResultSet r = st.executeQuery(sQuery);
			if (r.next()) 		//gefunden!
				sRet = r.getString("an");

			r.close();
			st.close();
			con.close();
		} catch (SQLException e1) {
			logger.severe(sQuery);
			logger.severe(e1.toString());
			e1.printStackTrace();
		}

		if (sRet == null || sRet.equals("null")) {
			sRet = "";
		}
		return sRet;
	}

	/**
	 * Generiert die pdfStamp-Datei
	 * 
	 * Das Original wird nach r_input kopiert, pdftk erzeugt daraus r_output
	 * mit dem Stempel, und r_output wird auf das Original zurückkopiert.
	 * Dazwischen liegen Pausen.
	 * 
	 * @param archiveFile
	 */
	public static void genPdfStamp(String archiveFile) {
		// On Windows the two working files are placed in the archive file's directory; elsewhere
		// r_input.pdf and r_output.pdf are relative to the working directory. Afterwards
		// r_output.pdf is deleted and r_input.pdf stays.
		String[] command = new String[6];
		command[0] = pdftk_bin;		/* evtl. Anpassen !!! */
		command[1] = "r_input.pdf";
		command[2] = "stamp";
		command[3] = pdftk_vorlage;
		command[4] = "output";
		command[5] = "r_output.pdf";

		try {
			Path src = Paths.get(archiveFile);
			Path vz = null;
			Path kopie = Paths.get("r_input.pdf");
			Path sourcePath = Paths.get("r_output.pdf");
			
			if(Main.bWindows) {
				vz = src.getParent();
				kopie = Paths.get(vz.toString(), "r_input.pdf");
				command[1] = kopie.toString();
				sourcePath = Paths.get(vz.toString(), "r_output.pdf");
				command[5] = sourcePath.toString();             
			}
			
			Path targetPath = Paths.get(archiveFile);
			
			Files.copy(targetPath, kopie, StandardCopyOption.REPLACE_EXISTING);
			
			try {			// Eine Sekunde warten, bevor pdftk gestartet wird
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			// waitFor blocks until the process ends. Its exit code is not examined, so the result
			// only shows in whether r_output.pdf exists.
			Process p = Runtime.getRuntime().exec(command);
			try {			// Warten, bis pdftk beendet ist
				p.waitFor();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			logger.fine("Generiere pdfStamp: " + 
					command[0] + " " +  command[1] + " " + command[2] + 
					" " + command[3] + " " + command[4] + " " + command[5]);
			try {			// Eine Sekunde warten, bevor die target-Datei verschoben wird
				Thread.sleep(1000);
				if(Main.bWindows) // Zusatzpause unter Windows
					Thread.sleep(1500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			// The copy starts only after pdftk has finished. If pdftk wrote no r_output.pdf, the
			// copy fails and the IOException is logged with the archive file name.
			Files.copy(sourcePath, targetPath, StandardCopyOption.REPLACE_EXISTING);
			Files.delete(sourcePath);
		} catch (IOException e) {
			e.printStackTrace();
			logger.severe("pdfStamp - Generierung fehlgeschlagen! Datei: " + archiveFile);
		}
	}
	public static void genpdfA(String archiveFile) {
		
		// Passes the file name without its last four characters, so a/b.pdf is passed as a/b. The
		// process is started and not waited for.
		String[] command = new String[2];

		command[0] = cmdPdfA;
		command[1] = archiveFile.substring(0, archiveFile.length() - 4);

		logger.fine("Generiere pdf/A: " +  command[0] + " " + command[1]);
		try {
			Runtime.getRuntime().exec(command);
		} 
		catch (IOException e) {
			e.printStackTrace();
			logger.severe("pdf/A - Generierung fehlgeschlagen! Datei: " + archiveFile);
		}

	}

	/**
	 * Liefert String mit der Belegnummer
	 * @param id
	 * @return
	 */
	public static String getBelegNummer(int id) {
		// Empty when there is no row. A NULL rechnungsnummer is appended as the text null.
		String ret = new String("");
		
		String sQuery = new String("Select rechnungsnummer from Belege where ID_Beleg = ");
		sQuery += id;
		sQuery += ";";
		
		try {
			Connection con = getDatabaseConnection();
			Statement st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);

			ResultSet r = st.executeQuery(sQuery);
			if (r.next())
				ret += r.getString("rechnungsnummer");

			r.close();
			st.close();
			con.close();
		} catch (SQLException e) {
			logger.severe(sQuery);
			logger.severe(e.toString());
			e.printStackTrace();
		}
		return ret;
	}

   public enum Fehler
   {
      /**
       * MessageOK means a check has already shown its message; OK means no problem. The other
       * three pick the text shown by showFehler.
       */
      MessageOK, OK, EMail, Bezeichnung, Buchungsjahr
   }

   public static boolean runSQL(String sql)
   {
      // Opens its own connection, so the statement does not join any transaction of the caller.
      // Every statement is logged at warning level before it runs.
      try
      {
         Connection con = getConnection();
         Statement st = con.createStatement();

         logger.warning(sql);
         st.execute(sql);

         st.close();
         con.close();
         return true;
      }
      catch (SQLException e)
      {
         logger.severe(sql);
         logger.severe(e.toString());
         return false;
      }
   }

   public static String getKundenName(int id)
   {
      // Empty when the customer does not exist or the query fails.
      String s = new String("");
      try
      {
         Connection con = getConnection();
         Statement st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
         ResultSet r = null;

         r = st.executeQuery("select Name from Kunden where ID_Kunde = " + id);
         if (r.next())
         {
            s += r.getString("Name");
            r.close();
         }
         st.close();
         con.close();
      }
      catch (SQLException e)
      {
         e.printStackTrace();
      }
      return s;
   }

   public static URL getUrl()
   {
      // The dictionary is a classpath resource; the result is null when it is missing.
      String path    = "dictionaries/";
      String datei   = path + "dictionary_de.ortho";

      ClassLoader.getSystemClassLoader();
      URL url = ClassLoader.getSystemResource(datei);

      return url;
   }

   public static String getSpell()
   {

      // spellChecking 1, 2 and 3 select de, en and it; 0 and every other value also give de.
      switch(spellChecking)
      {
      case 1:
         return("de");
      case 2:
         return("en");
      case 3:
         return("it");
      }

      return("de");
   }

   // Erzeuge eine neue Rechnung auf Basis der übergebenen ID
   public static void erzeugeNeueRechnung(int id)
   {
      // generateRechnung returns the id of the new Beleg, which is selected after the Rechnung
      // window is shown.
      int i = Main.WindowList.Rechnung.ordinal();
      if (fraLinks[i] == null) return;

      int neueID = ((JBelege) fraLinks[i]).generateRechnung(id);
      showFrame(Main.WindowList.Rechnung);
      ((JBelege) fraLinks[i]).selektZeile("" + neueID);
   }

   public static JPanel getPanel(WindowList i)
   {
      return fraLinks[i.ordinal()];
   }

   public static JPanel getActivePanel()
   {
      return activeWindow;
   }

   public static Font getHeaderFont()
   {
      return fontHeader;
   }

   public static String formatDiff(double diff)
   {
      // Rounds to whole cents first: 12.34 becomes 1234 and is formatted as 12,34.
      int soll = (int) Math.round(diff * 100);
      return formatDiff(soll);
   }

   /**
    * Pads to at least three digits, puts a comma before the last two and adds one dot six places
    * from the end. For example, 5 becomes "0,05" and 123456 becomes "1.234,56". Only one dot is
    * ever inserted, so 123456789 becomes "1234.567,89". A negative amount gets its minus sign in
    * front, so -237780 becomes "-2.377,80".
    */
   public static String formatDiff(int soll)
   {
      if (soll < 0)
         return "-" + formatDiff(-soll);
      String s = "";

      if (soll < 100)
      {
         s += "0";
      }
      if (soll < 10)
      {
         s += "0";
      }
      s += "" + soll;

      StringBuilder help = new StringBuilder(s);
      help.insert(help.length() - 2, ',');
      if (help.length() > 6)
      {
         help.insert(help.length() - 6, '.');
      }
      return help.toString();
   }

   public static String getHeute()
   {
      // Locale medium date format; checkPro builds today's date in the same form.
      GregorianCalendar cal = new GregorianCalendar();
      DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
      String ret = df.format(cal.getTime());
      return ret;
   }

   public static WindowList getFrameNo(int status)
   {
      // Maps the BelegStatus codes that addLeftImages gave the windows back to their WindowList
      // entries. Any other code is logged and falls back to Angebot.
      switch (status)
      {
      case 10:
         return WindowList.Angebot;
      case 15:
         return WindowList.AB;
      case 20:
         return WindowList.LS;
      case 30:
         return WindowList.Rechnung;
      case 40:
         return WindowList.Mahnung;
      case 60:
         return WindowList.Gutschriften;
      case 110:
         return WindowList.Anfrage;
      case 120:
         return WindowList.Bestellung;
      }
      logger.severe("Falscher Status übergeben: " + status + " liefere WindowList.Angebot zurück!");
      return WindowList.Angebot;
   }

   public static String getStringFromDB(String sql, String field)
   {
      // These single-value readers each open their own connection and return the named field of
      // the first row. No row or an SQL error leaves the default: the empty string here, 0.0, -1
      // and null in the others.
      String ret = "";
      try
      {
         Connection con = getConnection();
         Statement st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
         ResultSet r = null;

         r = st.executeQuery(sql);
         if (r.next())
         {
            ret = r.getString(field);
            r.close();
         }
         st.close();
         con.close();
      }
      catch (SQLException e)
      {
         e.printStackTrace();
      }
      return ret;
   }

   public static double getDoubleFromDB(String sql, String field)
   {
      double ret = 0.0;
      try
      {
         Connection con = getConnection();
         Statement st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
         ResultSet r = null;

         r = st.executeQuery(sql);
         if (r.next())
         {
            ret = r.getDouble(field);
            r.close();
         }
         st.close();
         con.close();
      }
      catch (SQLException e)
      {
         e.printStackTrace();
      }
      return ret;
   }

   public static int getIntFromDB(String sql, String field)
   {
      int ret = -1;
      try
      {
         Connection con = getConnection();
         Statement st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
         ResultSet r = null;

         r = st.executeQuery(sql);
         if (r.next())
         {
            ret = r.getInt(field);
            r.close();
         }
         st.close();
         con.close();
      }
      catch (SQLException e)
      {
         e.printStackTrace();
      }
      return ret;
   }

   public static Date getDateFromDB(String sql, String field)
   {
      Date ret = null;
      try
      {
         Connection con = getConnection();
         Statement st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
         ResultSet r = null;

         r = st.executeQuery(sql);
         if (r.next())
         {
            ret = r.getDate(field);
            r.close();
         }
         st.close();
         con.close();
      }
      catch (SQLException e)
      {
         e.printStackTrace();
      }
      return ret;
   }

   private static boolean update64(Connection conn)
   {
      // Version 64 step: the Uebernahme table. Its RESTRICT rules block updates and deletes of the
      // rows it refers to.
      String sql = "CREATE TABLE Uebernahme";
      sql += "  (";
      sql += "    ID_Buchungsjahr  int             not null,";
      sql += "    ID_Uebernahme    int             not null,";
      sql += "    art              int,";
      sql += "    Buchungstext     varchar(255)    not null,";
      sql += "    Belegdatum       date            not null,";
      sql += "    ID_Konto         int,";
      sql += "    ID_Kunde         int,";
      sql += "    ID_MwSt          int,";

      if (datenbank == Datenbank.Postgres)
      {
         sql += "    netto            float8,";
         sql += "    mwst             float8,";
         sql += "    brutto           float8       not null,";
      }
      else
      {
         sql += "    netto            double,";
         sql += "    mwst             double,";
         sql += "    brutto           double          not null,";
      }
      sql += "    id_projekt       int,";
      sql += "    pdfname          varchar(4096),";
      sql += "";
      sql += "    primary key(ID_Buchungsjahr,ID_Uebernahme),";
      sql += "";
      sql += "    foreign key(ID_Buchungsjahr) references Buchungsjahre(ID_Buchungsjahr) on update RESTRICT on delete RESTRICT,";
      sql += "    foreign key(ID_Konto) references Konten(ID_Konto) on update RESTRICT on delete RESTRICT,";
      sql += "    foreign key(ID_Kunde) references Kunden(ID_Kunde) on update RESTRICT on delete RESTRICT,";
      sql += "    foreign key(ID_MwSt) references MwSt(ID_MwSt) on update RESTRICT on delete RESTRICT,";
      sql += "    foreign key(id_projekt) references Projekt(id_projekt)";
      sql += "  )";
      if (datenbank == Datenbank.MySQL) sql += " ENGINE = InnoDB;";
      else
         sql += ";";

      try
      {
         Statement st = conn.createStatement();

         st.execute(sql);
         st.close();
         return true;
      }
      catch (SQLException e)
      {
         logger.severe(sql);
         e.printStackTrace();
         logger.info("SQL-Fehler bei SQL-Befehl: " + sql);
         return false;
      }
   }

   public static String getKundenArchivName(int id)
   {
      // Finds the customer of Beleg id through an inner join; empty when either row is missing.
      String sQuery = new String("Select b.ID_Kunde, k.Archivname as an from Belege b, Kunden k where b.ID_Kunde = k.ID_Kunde AND b.ID_Beleg = ");
      sQuery += id;
      sQuery += ";";

      String sRet = "";
      try
      {
         Connection con = getDatabaseConnection();
         Statement st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

         ResultSet r = st.executeQuery(sQuery);
         if (r.next())
         {
            sRet = r.getString("an");
         }
         r.close();
         st.close();
         con.close();

      }
      catch (SQLException e)
      {
         logger.severe(sQuery);
         logger.severe(e.toString());
         e.printStackTrace();
      }
      return sRet;
   }

   public static String getActiveLieferantenArchivName()
   {
      // Empty unless a supplier has been chosen, that is lieferantenID above 0.
      if (lieferantenID > 0) return(getStringFromDB("select Archivname from Kunden where ID_Kunde = "+lieferantenID,"Archivname")); else return("");
   }

   public static void showPdf(String filename)
   {
      // With doDesktop the platform's default viewer opens the file. Otherwise the command is the
      // viewer, then the options if any, then the file; without options the third argument is an
      // empty string.
      if (doDesktop == true)
      {
         File rep = new File(filename);

         try
         {
            Desktop.getDesktop().open(rep);
         }
         catch (IOException e)
         {
            e.printStackTrace();
         }
      }
      else
      {
         String[] command = new String[3];
         command[0] = pdfreader;
         if (pdfoptions.length() > 0)
         {
            command[1] = pdfoptions;
            command[2] = filename;
         }
         else
         {
            command[1] = filename;
            command[2] = "";
         }

         logger.fine("Starte PDF-Leser");
         try
         {
            Runtime.getRuntime().exec(command);
         }
         catch (IOException e)
         {
            e.printStackTrace();
         }  
      }
   }

   static boolean printAufmass(int id, String ersterReport)
   {
      // Runs the aufmass report from PREFIX_REPORT for Beleg id into aufmass.pdf under
      // PREFIX_OUTPUT. With an empty ersterReport the result is opened the way showPdf does it;
      // otherwise it is appended to ersterReport in place. Every path returns false.
      boolean modified = false;
      Report report = new Report();
      Connection conn = getConnection();

      try
      {
         report.setDatabaseConnection(conn);
      }
      catch (SQLException e)
      {
         e.printStackTrace();
         return false;
      }

      String reportFilename = new String("aufmass");
      String filename = new String("aufmass");
      File f = new File(PREFIX_REPORT + reportFilename);
      filename += ".pdf";
      filename = PREFIX_OUTPUT + filename;

      FileOutputStream pdfStream = null;
      try
      {
         pdfStream = new FileOutputStream(filename);
      }
      catch (FileNotFoundException fileNotFound)
      {
         fileNotFound.printStackTrace();
         return false;
      }
      try
      {
         report.read(f);

         report.parametersSetManually(true);
         Parameter belegParameter = report.findParameterByName("belegID");
         if (belegParameter != null) belegParameter.setValue(0, id);

         report.setLayoutEngine(new PDFLE(pdfStream));
         logger.fine("Starte PDF-Erzeugung");
         report.runReport();
         logger.fine("PDF-Erzeugung beendet");
         Thread.sleep(100);
         if (ersterReport.isEmpty())
         {
            if (doDesktop)
            {
               File rep = new File(filename);
               Desktop.getDesktop().open(rep);
            }
            else
            {
               String[] command = new String[3];
               command[0] = pdfreader;
               if (pdfoptions.length() > 0)
               {
                  command[1] = pdfoptions;
                  command[2] = filename;
               }
               else
               {
                  command[1] = filename;
                  command[2] = "";
               }

               logger.fine("Starte PDF-Leser");
               Runtime.getRuntime().exec(command);
            }
         }
         else
         {
            List <InputStream> list = new ArrayList <InputStream>();

            InputStream inputStreamOne = new FileInputStream(new File(ersterReport));
            list.add(inputStreamOne);
            InputStream inputStreamTwo = new FileInputStream(new File(filename));
            list.add(inputStreamTwo);

            String orgFileName = new String(ersterReport);
            // replace changes every .pdf in the path. For x/rechnung.pdf the merge goes to
            // x/rechnung_a.pdf, which is then copied over the original and deleted.
            ersterReport = ersterReport.replace(".pdf", "_a.pdf");

            OutputStream outputStream = new FileOutputStream(new File(ersterReport));
            mergePdf(list, outputStream);
            inputStreamOne.close();
            inputStreamTwo.close();

            final Path sourcePath = Paths.get(ersterReport);
            final Path targetPath = Paths.get(orgFileName);

            Files.copy(sourcePath, targetPath, StandardCopyOption.REPLACE_EXISTING);
            Files.delete(sourcePath);
         }
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }

      try
      {
         if (conn != null) conn.close();
      }
      catch (SQLException e)
      {
         e.printStackTrace();
      }

      return modified;
   }
   
   public static void setLookAndFeel(int lookAndFeelId)
   {
      // Starts from the system look and feel, which is used for ids outside 0 to 6 and for 0 when
      // Nimbus is not installed. Ids 1, 2 and 4 build a LookAndFeel instance; the others name a
      // class. nimbus, luna and HOEHE change at once, the switch itself later on the event thread.
      String lf = javax.swing.UIManager.getSystemLookAndFeelClassName();
      Object finalLF = null;
      
      switch (lookAndFeelId)
      {
         case  0:
            // Nimbus
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels())
            {
                System.out.println("Class-Name: " + info.getClassName());
                System.out.println("      Name: " + info.getName());
                if ("Nimbus".equals(info.getName()))
                {
                    lf = info.getClassName();
                    nimbus = true;
                    break;
                }
            }
            break;
         case  1:
            finalLF = new MetalLookAndFeel();
            break;
         case  2:
            finalLF = new InfoNodeLookAndFeel(InfoNodeLookAndFeelThemes.getSoftGrayTheme());
            break;
         case  3:
            lf = "com.jtattoo.plaf.luna.LunaLookAndFeel";
            luna = true;
            break;
         case  4:
            finalLF = new InfoNodeLookAndFeel(InfoNodeLookAndFeelThemes.getBlueIceTheme());
            break;
         case  5:
            lf = "com.jtattoo.plaf.graphite.GraphiteLookAndFeel";
            break;
         case 6:
            lf = "com.pagosoft.plaf.PgsLookAndFeel";
            HOEHE += 10;
            break;
      }

      final String laf = lf;
      final Object finalLF1 = finalLF;
      SwingUtilities.invokeLater(new Runnable()
      {
         public void run()
         {
            try
            {
               if ((LookAndFeel) finalLF1 != null) UIManager.setLookAndFeel((LookAndFeel) finalLF1);
               else
                  UIManager.setLookAndFeel(laf);
            }
            catch (ClassNotFoundException e)
            {
               e.printStackTrace();
            }
            catch (InstantiationException e)
            {
               e.printStackTrace();
            }
            catch (IllegalAccessException e)
            {
               e.printStackTrace();
            }
            catch (UnsupportedLookAndFeelException e)
            {
               e.printStackTrace();
            }
         }
      });
   }

   static JButton getNewButton(String imageFile, String text, ActionListener al)
   {
      ImageIcon image = getImageIcon(imageFile);
      JButton button1 = new JButton(text, image);
      button1.addActionListener(al);
      return button1;
   }

   public static void neuesAngebot(int idKunde)
   {
      // fraLinks[0] is the Angebot panel, ordinal 0.
      showFrame(Main.WindowList.Angebot);
      ((JBelege) fraLinks[0]).insertNew(idKunde);
   }

   public static void neueAnfrage(int idKunde)
   {
      // Does nothing unless addLeftImages stored the Anfrage ordinal, which happens only with
      // enterprise.
      if (noAnfrage == -1) return;
      showFrame(Main.WindowList.Anfrage);
      ((JAnfrage) fraLinks[noAnfrage]).insertNew(idKunde);
   }

   public static JPanel getHeaderPanel(String ueberschrift)
   {
      // Three equal rows: a blank line, the heading in the header font with two-space margins, and
      // another blank line.
      JPanel pan = new JPanel(new GridLayout(3, 1));

      pan.add(new JLabel(" "));

      JPanel panHeader = new JPanel(new BorderLayout());
      panHeader.add(new JLabel("  "), BorderLayout.EAST);
      panHeader.add(new JLabel("  "), BorderLayout.WEST);
      JLabel lab = new JLabel(ueberschrift);
      lab.setFont(getHeaderFont());
      panHeader.add(lab);

      pan.add(panHeader);

      pan.add(new JLabel(" "));

      return pan;
   }

   public static boolean isEMail(String email)
   {
      // An empty or null address counts as valid, so the field may stay blank. Otherwise the only
      // check is that @ and a dot appear somewhere.
      if (email == null || email.isEmpty()) return (true);
      if (email.contains("@") == true && email.contains(".") == true) return (true);
      return (false);
   }

   public static void showFehler(Fehler fehler)
   {
      // OK and MessageOK show nothing.
      String message = "";
      switch (fehler)
      {
         case EMail:
            message += "Sie haben eine falsche E-Mail-Adresse eingegeben.\nDie E-Mail-Adresse muss @ und . enthalten!";
            break;
         case Bezeichnung:
            message += "Die Bezeichnung muss mindeste einen Buchstaben enthalten!";
            break;
         case Buchungsjahr:
            message += "Das Buchungsjahr muss 4-stellig sein!";
            break;
         default:
            return;
      }
      showFehler(message);
   }

   public static void showFehler(String message)
   {
      JOptionPane.showConfirmDialog(getMainFrame(), message, "Achtung", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
   }
	
	static void genPdfA(InputStream in, String resultFile, String title)
	{
		// Builds a new one-page document from the first page of in. That page is rendered at 600
		// DPI and drawn as a lossless image over the whole default media box, so text turns into
		// pixels. The catalogue gets XMP metadata declaring PDF/A part 3 level A, an sRGB output
		// intent, marked content and viewer preferences. Any exception is rethrown as
		// IllegalArgumentException after the document is closed.
		PDDocument doc = new PDDocument();
		try {

			PDPage page = new PDPage();

			//add the page to the document
			doc.addPage(page);

			doc.setVersion(1.7f);
			PDPageContentStream contents = new PDPageContentStream(doc, page);
			PDDocument docSource = null;
			try
			{
				//comment string
				String comment = "ÜÜÜÜ";
				contents.addComment(comment);

				// Only page 0 of the source is used; all further pages are dropped.
				docSource = PDDocument.load(in);
				PDFRenderer pdfRenderer = new PDFRenderer(docSource);
				int numPage = 0;
				//Set the  DPI as you needed
				BufferedImage imagePage = pdfRenderer.renderImageWithDPI(numPage, 600);
				PDImageXObject pdfXOImage = LosslessFactory.createFromImage(doc, imagePage);
				contents.drawImage(pdfXOImage, 0, 0, page.getMediaBox().getWidth(), page.getMediaBox().getHeight());
				contents.close();
			} finally {
				if (docSource != null)
					docSource.close();
			}

			// XMP
			XMPMetadata xmp = XMPMetadata.createXMPMetadata();

			PDDocumentCatalog catalogue = doc.getDocumentCatalog();
			Calendar cal = Calendar.getInstance();
			try {
				//Creating an XMPSchemaDublinCore and setting some properties on it
				DublinCoreSchema dc = xmp.createAndAddDublinCoreSchema();
				dc.addCreator("My APPLICATION Creator");
				dc.addDate(cal);

				//Create a A-3 XMP identification schema
				PDFAIdentificationSchema id = xmp.createAndAddPFAIdentificationSchema();
				id.setPart(3);
				id.setConformance("A");

				//Create the xmp serializer
				XmpSerializer serializer = new XmpSerializer();

				ByteArrayOutputStream baos  = new ByteArrayOutputStream();
				serializer.serialize(xmp, baos, true);

				//Create and set the metadata
				PDMetadata metadata = new PDMetadata(doc);
				metadata.importXMPMetadata(baos.toByteArray());
				catalogue.setMetadata(metadata);

			} catch (BadFieldValueException e) {
				//Is thrown when setting a non compatible value for metadata
				throw new IllegalArgumentException(e);

			}

			// The ICC profile is read from the classpath, and from a fixed file path only when
			// that resource is missing.
			InputStream colorProfile = Main.class.getResourceAsStream("/images/sRGB2014.icc");
			if (colorProfile == null)
				colorProfile = new FileInputStream("/home/user/git/faktura/images/sRGB2014.icc");

			PDOutputIntent intent = new PDOutputIntent(doc, colorProfile);
			colorProfile.close();
			intent.setInfo("sRGB IEC61966-2.1");
			intent.setOutputCondition("sRGB IEC61966-2.1");
			intent.setOutputConditionIdentifier("sRGB IEC61966-2.1");
			intent.setRegistryName("http://www.color.org");
			catalogue.addOutputIntent(intent);

			catalogue.setLanguage("en-US");

			PDViewerPreferences pdViewer = new PDViewerPreferences(new COSDictionary());
			pdViewer.setDisplayDocTitle(true);

			catalogue.setViewerPreferences(pdViewer);
			PDMarkInfo mark = new PDMarkInfo();
			PDStructureTreeRoot treeRoot = new PDStructureTreeRoot();

			catalogue.setMarkInfo(mark);
			catalogue.setStructureTreeRoot(treeRoot);
			catalogue.getMarkInfo().setMarked(true);

			PDDocumentInformation info = doc.getDocumentInformation();
			info.setCreationDate(cal);
			info.setModificationDate(cal);
			Properties prop = System.getProperties();
			String author = prop.getProperty("user.name");
			info.setAuthor(author);
			info.setProducer("Apache pdfbox 2.0.16");
			info.setCreator("Faktura 2020");
			info.setTitle(title);						// Titel für die Fenster-Titelzeile
			info.setSubject("PDF to PDF/A{2,3}-{A,U,B}");

			doc.save(resultFile);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		} finally {
			try {
				doc.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	static void mergePdf(List<InputStream> list, OutputStream outputStream)
	{
		// Copies every page of every input, in list order, onto a new page of one document at
		// offset 0,0, using the document's default page size. Closes outputStream itself but not
		// the inputs, which printAufmass closes.
		Document document = new Document();
		PdfWriter pdfWriter = null;
		try {
			pdfWriter = PdfWriter.getInstance(document, outputStream);
			document.open();
			PdfContentByte pdfContentByte = pdfWriter.getDirectContent();

			for(InputStream inputStream : list){

				PdfReader pdfReader = null;
				pdfReader = new PdfReader(inputStream);

				for(int i = 1; i <= pdfReader.getNumberOfPages(); i++){
					document.newPage();
					//import the page from source pdf
					PdfImportedPage page = pdfWriter.getImportedPage(pdfReader, i);
					pdfContentByte.addTemplate(page, 0, 0);

				}
			}
			outputStream.flush();
			document.close();
			outputStream.close();
		} catch (DocumentException | IOException e) {
			e.printStackTrace();
		}
	}
	
	public static Fehler checkStrasse(String h)
	{
		// Empty streets pass. Otherwise the street needs at least three characters, at most 254,
		// and a number after a space or hyphen. Example: Weg 7 finds the space at index 3 and
		// reads 7 from the rest, so it passes. A last character that getLong does not read as
		// positive, such as a letter suffix, is left out of the number.
		Fehler fehler = Fehler.OK;
		if(h.isEmpty()) return fehler;
		if(h.length() < 3)
		{
			showFehler("Der Straßenname ist falsch. Er muss größer als 3 Zeichen sein und die Hausnummer beinhalten.");
			fehler = Fehler.MessageOK;
		}
		else 
			if(h.length() <= 254)
			{
				boolean bFound = false;
				// Scans leftwards from the second-to-last character. A separator followed by a
				// non-positive number ends the scan, but a number found at a separator further
				// right still counts.
				for(int k = h.length()-2; k > 0; k--)
				{
					if(h.charAt(k) == ' ' || h.charAt(k) == '-')
					{
						int endIdx = h.length()-1;
						int hlp = (int) JDBFeld.getLong(h.substring(endIdx));
						if (hlp <= 0) endIdx--;
						int i = (int) JDBFeld.getLong(h.substring(k+1, endIdx+1));
						if(i <= 0) break;
						bFound = true;
					}
				}	
				if(!bFound)
				{
					showFehler("Der Straßenname muss eine Husnummer enthalten (Format: Straße<Leerstelle>Hausnr.).");
					fehler = Fehler.MessageOK;
				}
			} else
			{
				showFehler("Der Straßenname ist zu lang (max. 255 Zeichen).");
				fehler = Fehler.MessageOK;
			}
		return fehler;
	}

	public static boolean nurRechnung()
	{
		// True when Angebot, AB and LS are all switched off in the config, so invoices are the
		// only document type.
		if(!hatAB)
			if(!hatAngebot)
				if(!hatLS) return true;
		return false;
	}
	
	public static void showEinnahmen(int idBeleg)
	{
		// Shows the Einnahmen window first, then asks its panel to show the takeover entry for
		// this Beleg.
		showWindow(WindowList.Einnahmen);
		JAusgaben f = (JAusgaben) fraLinks[WindowList.Einnahmen.ordinal()];
		if(f != null) f.zeigeUebernahme(idBeleg);
	}
	
	public static String formatDouble(double d, int nk)
	{
		// Rounds half up for positive values by adding half a unit of the last kept digit,
		// truncates, and puts a dot before the last nk digits. Example: 1.234 with nk 2 becomes
		// 1.239, times 100 is 123.9, truncated to 123, giving 1.23; 0.05 gives 5, padded to 005,
		// giving 0.05.
		String ret = "";
		int faktor = 1;
		switch(nk)
		{
		case 1:
			faktor = 10;
			break;
		case 2:
			faktor = 100;
			break;
		case 3:
			faktor = 1000;
			break;
		case 4:
			faktor = 10000;
			break;
		default:
			faktor = 1;
			break;
		}
		d += (double) 5 / (faktor * 10);
		d = d * faktor;
		int ganz = (int) d;
		// A result of zero is written as 0 followed by nk zeros, so 0.001 with nk 2 gives 0.00.
		if (ganz == 0)
		{
			ret = "0";
			for(int i = 0; i < nk; i++)
				ret += "0";
		} else {
			d = ganz/faktor;
			ret = "" + ganz;
			// leading zeros so that at least one digit precedes the decimal point
			while(ganz > 0 && ret.length() <= nk)
				ret = "0" + ret;
		}
		int l = ret.length();
		String hlp = ret.substring(0, l - nk);
		hlp += ".";
		hlp += ret.substring(l - nk);
		return hlp;
	}

	public static void kaufteilPreisUpdate(int idKaufteil)
	{
		// Sets every Baugruppe position using the part to part price times anzahl, then sets each
		// affected article's kalkpreis to the sum of all its Baugruppe netto values. Rows come
		// ordered by article; the previous article is summed when the next one starts, and the
		// last one after the loop. Example: price 2.5 with anzahl 2 and 4 in article 7 gives 5 and
		// 10, so kalkpreis is 15 plus its other positions.
		String sQuery = "";
		// Preis
		double netto = getDoubleFromDB("select nettopreis from Kaufteile where ID_Kaufteil = " + idKaufteil, "nettopreis");
		// über Baugruppe verwendet?
		sQuery = "SELECT * FROM Baugruppe where ID_Kaufteil =" + idKaufteil;
		// nach Artikel gruppieren
		sQuery += " order by ID_Artikel, ID_Pos;";
		try
		{
			int idArtikel = -1;
			int oldArtikel = -1;
			boolean doUpdate = true;
			boolean first = true;
			Connection con = getConnection();
			Statement st = con.createStatement(
					ResultSet.TYPE_SCROLL_INSENSITIVE,   // r.previous() möglich
					ResultSet.CONCUR_READ_ONLY);
			ResultSet r = st.executeQuery(sQuery);

			while(r.next())
			{
				int newArtikel = r.getInt("ID_Artikel");
				if(idArtikel == -1) idArtikel = newArtikel;
				if(newArtikel != idArtikel)
				{
					oldArtikel = idArtikel;
					idArtikel = newArtikel;
					first = false;
					doUpdate = true;
				}
				int idPos = r.getInt("ID_Pos");
				double anzahl = r.getDouble("anzahl");
				double kalk = netto * anzahl;
				runSQL("update Baugruppe set netto = " + kalk + " where ID_Artikel = " + idArtikel + " AND ID_Pos = " + idPos);
				if(doUpdate && !first)
			    {
					// Kalk. Preis Artikel aktualisieren
					double summe = getDoubleFromDB("select sum(netto) as s_netto from Baugruppe where ID_Artikel = " + oldArtikel, "s_netto");
					runSQL("update Artikel set kalkpreis = " + summe + " where ID_Artikel = " + oldArtikel);
					doUpdate = false;
			    }
			}
			if(idArtikel != -1)
		    {
				// Kalk. Preis Artikel aktualisieren
				double summe = getDoubleFromDB("select sum(netto) as s_netto from Baugruppe where ID_Artikel = " + idArtikel, "s_netto");
				runSQL("update Artikel set kalkpreis = " + summe + " where ID_Artikel = " + idArtikel);
				doUpdate = false;
		    }
			r.close();
			st.close();
			con.close();
		} catch (SQLException e)
		{
			logger.severe("Fehler bei SQL-Anweisung: " + sQuery);
			logger.severe(e.getMessage());
		}
	}

	public static boolean isPrivatkunde(Connection conn, int id)
	{
		// Same rule as getAdresse: private when the customer name equals the contact's first and
		// last name in either order, ignoring case.
		boolean bPrivat = false;

		// id = "Beleg" --> ID_Beleg
		try
		{
			Statement st = conn.createStatement(
					ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);

			ResultSet rs = null;
			rs = st.executeQuery("select a.Name as n, a.Vorname as v, k.Name as f, b.ID_Kunde from ((Belege b left join Kunden k on b.ID_Kunde = k.ID_Kunde) "
					+ "left join Ansprechpartner a on b.ID_Ansprechpartner = a.ID_Ansprechpartner) where b.ID_Beleg  = " + id);
			if(rs.next())
			{
				String firma = rs.getString("f");
				String name = rs.getString("n");
				String vorname = rs.getString("v");
				if(firma.equalsIgnoreCase(name + " " + vorname)
					|| firma.equalsIgnoreCase(vorname + " " + name))
					bPrivat = true;
			}
			rs.close();
			st.close();
		} catch (SQLException e)
		{
			e.printStackTrace();
		}
		return bPrivat;
	}

	// Liefertermin: erste Position
	public static Date getLiefertermin(int keyValue)
	{
		// Only position 1 is read; the result is null when that position has no date or does not
		// exist.
		String sql = "select Lieferdatum from BelegPositionen where ID_Beleg = " + keyValue + " and ID_Pos = 1";
		return getDateFromDB(sql, "Lieferdatum");
	}

}
