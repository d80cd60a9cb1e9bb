package com.rentelin.de.faktura;
import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.metal.MetalLookAndFeel;

import jimm.datavision.Parameter;
import jimm.datavision.Report;
import jimm.datavision.layout.pdf.PDFLE;

import net.infonode.gui.laf.InfoNodeLookAndFeel;
import net.infonode.gui.laf.InfoNodeLookAndFeelThemes;

public class Main
{
   public static boolean nimbus = true;
   public static boolean luna = false;

   public enum Datenbank
   {
      MySQL, H2, Postgres
   };

   public static Datenbank datenbank;
   public static int spellChecking = 0;

   public enum Fehler
   {
      MessageOK, OK, EMail, Bezeichnung, Buchungsjahr
   };

   static final Logger logger = Logger.getLogger(Main.class.getName());

   public static int lieferantenID = -1;

   /**
    * The ordinals index fraLinks. Reordering or inserting constants changes which panel each entry
    * maps to, and neuesAngebot relies on Angebot being index 0. MAX is last, so its ordinal equals
    * the number of entries before it.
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
   };

   /**
    * Every statement is logged at warning level. SQL errors are logged and reported as false
    * instead of being thrown.
    */
   public static boolean runSQL(String sql)
   {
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
      // Stays "" when no customer with this ID exists or the query fails.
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
      String path    = "dictionaries/";
      String datei   = path + "dictionary_de.ortho";

      ClassLoader.getSystemClassLoader();
      // Null when the dictionary is not on the system class path.
      URL url = ClassLoader.getSystemResource(datei);

      return url;
   }

   public static String getSpell()
   {

      // Values 1 to 3 select a language. 0 and any other value fall back to "de".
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
      // Returns silently if the Rechnung panel was never created. The panel must be a JBelege.
      int i = Main.WindowList.Rechnung.ordinal();
      if (fraLinks[i] == null) return;

      int neueID = ((JBelege) fraLinks[i]).generateRechnung(id);
      // The frame is shown before the new row is selected in it.
      showFrame(Main.WindowList.Rechnung);
      ((JBelege) fraLinks[i]).selektZeile("" + neueID);
   }

   private static JPanel[] fraLinks;

   private static JPanel activeWindow = null;

   public static JPanel getPanel(WindowList i)
   {
      return fraLinks[i.ordinal()];
   }

   public static JPanel getActivePanel()
   {
      return activeWindow;
   }
   
   private static int noAnfrage = -1;

   static final Font fontHeader = new Font("Arial", Font.BOLD, 16);

   public static Font getHeaderFont()
   {
      return fontHeader;
   }

   /**
    * Rounds to whole cents before formatting, so 12.5 becomes 1250 and then "12,50".
    */
   public static String formatDiff(double diff)
   {
      int soll = (int) Math.round(diff * 100);
      return formatDiff(soll);
   }

   /**
    * Pads to at least three digits, puts a comma before the last two and adds one dot six places
    * from the end. For example, 5 becomes "0,05" and 123456 becomes "1.234,56". Only one dot is
    * ever inserted, so 123456789 becomes "1234.567,89".
    */
   public static String formatDiff(int soll)
   {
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
      GregorianCalendar cal = new GregorianCalendar();
      // Formatted in the default locale's medium date style.
      DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
      String ret = df.format(cal.getTime());
      return ret;
   }

   /**
    * Maps a document status code to its window. Unknown codes are logged and fall back to Angebot,
    * so they never return null.
    */
   public static WindowList getFrameNo(int status)
   {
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
      // "" when no row matches or the query fails. A NULL column in a found row yields null.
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
      // 0.0 is returned both for no row and for a failed query, so callers cannot tell these apart
      // from a real zero.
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
      // -1 means no row was found or the query failed. A NULL column in a found row is read as 0
      // by JDBC.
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
      // Null when no row matches, the query fails, or the column is NULL.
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

   /**
    * Runs on the caller's connection and leaves it open. Returns false if the table cannot be
    * created.
    */
   private static boolean update64(Connection conn)
   {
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

      // Postgres needs float8 for these columns, while the other databases take double.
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
      // On MySQL the InnoDB engine is required for the foreign keys to be enforced.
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

   public static String PREFIX_REPORT = "/opt/faktura/Reports/";
   public static String PREFIX_OUTPUT = "/.faktura/";

   public static String getKundenArchivName(int id)
   {
      String sQuery = new String("Select b.ID_Kunde, k.Archivname as an from Belege b, Kunden k where b.ID_Kunde = k.ID_Kunde AND b.ID_Beleg = ");
      sQuery += id;
      sQuery += ";";

      // Stays "" when the Beleg has no matching customer row.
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
      // Only a positive lieferantenID selects a supplier. The default -1 yields "".
      if (lieferantenID > 0) return(getStringFromDB("select Archivname from Kunden where ID_Kunde = "+lieferantenID,"Archivname")); else return("");
   }

   public static boolean doDesktop = true;
   public static String  pdfreader = "okular";
   public static String  pdfoptions = "--unique";

   public static void showPdf(String filename)
   {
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
         // The array always has three entries, so without options the reader receives an empty
         // string as its last argument.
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
         // If the report defines no belegID parameter, it runs without the ID and no error is
         // raised.
         if (belegParameter != null) belegParameter.setValue(0, id);

         report.setLayoutEngine(new PDFLE(pdfStream));
         logger.fine("Starte PDF-Erzeugung");
         report.runReport();
         logger.fine("PDF-Erzeugung beendet");
         Thread.sleep(100);
         // With no earlier report the Aufmass PDF is opened on its own. Otherwise it is appended
         // to that report and nothing is opened.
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
            // The order of the list is the page order of the merge: ersterReport comes first and
            // the Aufmass PDF is appended after it.
            List <InputStream> list = new ArrayList <InputStream>();

            InputStream inputStreamOne = new FileInputStream(new File(ersterReport));
            list.add(inputStreamOne);
            InputStream inputStreamTwo = new FileInputStream(new File(filename));
            list.add(inputStreamTwo);

            String orgFileName = new String(ersterReport);
            // The merged file is written under a second name because ersterReport is still open
            // for reading as the first input; writing over it directly would truncate the data
            // being read. The temporary file is then copied over the original and deleted.
            ersterReport = ersterReport.replace(".pdf", "_a.pdf");

            OutputStream outputStream = new FileOutputStream(new File(ersterReport));
            mergePdf(list, outputStream);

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

      return modified;
   }

   public static int HOEHE = 20;
   
   public static void setLookAndFeel(int lookAndFeelId)
   {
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
            // Loaded by class name, so if that library is absent, UIManager throws
            // ClassNotFoundException. It is only printed, and the look and feel is left unchanged.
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
            // This adds to HOEHE on every call with id 6, so repeated calls keep increasing it.
            HOEHE += 10;
            break;
      }

      final String laf = lf;
      final Object finalLF1 = finalLF;
      // The look and feel is applied later on the event dispatch thread. A LookAndFeel instance
      // takes precedence over the class name. For ids outside 0..6, or when Nimbus is not
      // installed, the system look and feel stays.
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
      showFrame(Main.WindowList.Angebot);
      ((JBelege) fraLinks[0]).insertNew(idKunde);
   }

   public static void neueAnfrage(int idKunde)
   {
      // noAnfrage stays -1 until an Anfrage panel index is assigned, and until then this does
      // nothing.
      if (noAnfrage == -1) return;
      showFrame(Main.WindowList.Anfrage);
      ((JAnfrage) fraLinks[noAnfrage]).insertNew(idKunde);
   }

   public static JPanel getHeaderPanel(String ueberschrift)
   {
      // The blank labels above and below give vertical padding, and the side labels give
      // horizontal padding around the heading.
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
      // An empty or missing address counts as valid. Otherwise the address only needs to contain
      // "@" and "." somewhere, in any order.
      if (email == null || email.isEmpty()) return (true);
      if (email.contains("@") == true && email.contains(".") == true) return (true);
      return (false);
   }

   public static void showFehler(Fehler fehler)
   {
      String message = "";
      // MessageOK and OK have no message, and nothing is shown for them.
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
      // The OK/Cancel choice is not evaluated. The dialog only informs the user.
      JOptionPane.showConfirmDialog(getMainFrame(), message, "Achtung", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
   }

}
