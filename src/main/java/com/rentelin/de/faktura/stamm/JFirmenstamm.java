/*
 * Shows and edits the single company master record, the row whose first column is 1, in the given
 * table. createTable defines the field list and opens a connection. fillPanel reads that row,
 * builds the text fields and one combo box, and collects DBInputField wrappers in listFelder.
 * setValues loads the lookup entries and fills lookupList, which maps each combo index to its key
 * and is shared by fillPanel and speichern. The save button runs checkOK and then speichern, which
 * writes every field plus a composed Absender; oldLK lets speichern detect a changed lookup and
 * offer a restart.
 */
package com.rentelin.de.faktura.stamm;

import com.rentelin.de.db.DBInputField;
import com.rentelin.de.db.JDBComboBox;
import com.rentelin.de.db.JDBEingabe;
import com.rentelin.de.db.JDBFeld;
import com.rentelin.de.faktura.IfWindowClosed;
import com.rentelin.de.faktura.Main;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class JFirmenstamm
    extends JPanel {
  private static final long serialVersionUID = 3807841507024408193L;

  /**
   * Table name used both in the select of fillPanel and in the update of speichern.
   */
  String tablename;

  /**
   * Disposed by both buttons; ifWinClosed may be null and is then skipped.
   */
  private JFrame  win;
  IfWindowClosed ifWinClosed;

  private static final Logger logger = Logger.getLogger(JFirmenstamm.class.getName());

  /**
   * Filled by fillPanel in field-list order, and only when the row was found; checkOK and
   * speichern iterate it, and speichern takes the key column name for its where clause from entry
   * 0.
   */
  ArrayList<DBInputField> listFelder = new ArrayList<DBInputField>(10);
  /**
   * Assigned by setValues; entry j holds the key stored for combo entry j.
   */
  private ArrayList<Integer> lookupList;
  /**
   * Combo box of the lookup field; it stays null until fillPanel meets a lookup field.
   */
  JDBComboBox cb = null;
  /**
   * Combo index selected when the record was loaded, or -1 if the stored key was not in
   * lookupList.
   */
  int oldLK = -1;
  /**
   * Set by speichern when the update could not be written.
   */
  private boolean saveFailed = false;

  /**
   * If no connection is available, createTable returns null and the panel stays empty.
   */
  public JFirmenstamm(String tablename, JFrame win, IfWindowClosed ifWinClosed) {
    super();

    setLayout(new BorderLayout());

    this.tablename = new String(tablename);

    this.win = win;
    this.ifWinClosed = ifWinClosed;

    JPanel table = createTable();
    if (table != null) {
      add(table);
    }
  }

  /**
   * The list order sets both the column order of the select, since values are read by position,
   * and the row order on screen; entry 0 must be the key column because both queries filter on it
   * being 1.
   */
  public JPanel createTable() {
    ArrayList<JDBFeld> list = new ArrayList<JDBFeld> (20);
    list.add(new JDBFeld("ID_Firmenstamm", "ID", 1, 130,
                         "Dies ist die ID des Datensatzes."));
    list.add(new JDBFeld("Firmenname", "Firmenname", "", 230,
                         "Geben Sie hier den Namen Ihrer Firma ein."));
    list.add(new JDBFeld("Strasse", "Straße", "", 130,
                         "Geben Sie hier die Straße Ihrer Firma ein."));
    list.add(new JDBFeld("PLZ", "PLZ", 1, 30,
                         "Geben Sie hier die Postleitzahl Ihrer Firma ein."));
    list.add(new JDBFeld("Ort", "Ort", "", 130,
                         "Geben Sie hier den Ort Ihrer Firma ein."));
    list.add(new JDBFeld("Telefon", "Telefon", "", 130,
                         "Geben Sie hier die Telefonnummer Ihrer Firma ein."));
    list.add(new JDBFeld("Telefax", "Telefax", "", 130,
                         "Geben Sie hier "));
    list.add(new JDBFeld("E_Mail", "E-Mail", "", 130,
                         "Geben Sie hier die E-Mail-Adresse Ihrer Firma ein."));
    list.add(new JDBFeld("Bankverbindung", "Bankverbindung", "", 130,
                         "Geben Sie hier die Bankverbindung Ihrer Firma ein."));
    list.add(new JDBFeld("IBAN", "IBAN", "", 130,
                         "Geben Sie hier die IBAN Ihrer Firma ein."));
    list.add(new JDBFeld("BIC", "BIC", "", 130,
                         "Geben Sie hier die BIC Ihrer Firma ein."));
    list.add(new JDBFeld("Steuernummer", "Steuernummer", "", 130,
                         "Geben Sie hier die Stuernummer Ihrer Firma ein."));
    list.add(new JDBFeld("FA_Name", "zust. FA", "", 130,
                         "Geben Sie hier Ihr zuständiges Finanzamt ein."));
    list.add(new JDBFeld("FA_Strasse", "Straße", "", 130,
                         "Geben Sie hier die Straße Ihres FA ein."));
    list.add(new JDBFeld("FA_PLZ", "PLZ", "", 130,
                         "Geben Sie hier die Postleitzahl Ihres FA ein."));
    list.add(new JDBFeld("FA_Ort", "Ort", "", 130,
                         "Geben Sie hier den Ort Ihres FA ein."));
    list.add(new JDBFeld("Waehrung", "Waehrung", "", 50,
                         "Geben Sie hier die zu verwendede Währung ein (€ oder CHF)."));
    // This entry carries a lookup table, key column and display column, which setValues reads to
    // fill the combo box.
    list.add(new JDBFeld("ID_LK", "LK", 1, 60, "LK", "ID_LK",
                         "bezeichnung",
                         "Wählen Sie die Länderkennung des Kunden/Lieferanten aus."));
    list.add(new JDBFeld("Internet", "Internet", "", 130,
                         "Geben Sie hier die Ihre Internetadresse an."));

    // Closed again right after fillPanel; setValues opens and closes its own connection.
    Connection conn = this.getConnection();
    if (conn != null) {
      JPanel p = new JPanel(new BorderLayout());
      this.fillPanel(p, list, conn);

      try {
        conn.close();
      }
      catch (SQLException e) {
        e.printStackTrace();
      }

      return p;
    }

    return null;
  }

  private void fillPanel(JPanel p, ArrayList<JDBFeld> list, Connection conn) {
    ImageIcon image = null;
    if (Main.aufloesung == Main.Aufloesung.FullHD) {
      image = Main.getImageIcon("images/leer40.png");
    }
    else {
      image = Main.getImageIcon("images/leer30.png");
    }
    JPanel panLabel = new JPanel(new GridLayout(20, 2));
    JPanel panEdit = new JPanel(new GridLayout(20, 2));
    JLabel[] lab = new JLabel[list.size()];
    JTextField[] ed = new JTextField[list.size()];

    // Example result: "select ID_Firmenstamm, Firmenname, ..., Internet from <table> where
    // ID_Firmenstamm = 1;".
    String sQuery = new String("select ");
    for (int i = 0; i < list.size(); i++) {
      if (i > 0) {
        sQuery += ", ";
      }
      sQuery += list.get(i).dbFeld;
    }
    sQuery += " from ";
    sQuery += this.tablename;
    sQuery += " where ";
    sQuery += list.get(0).dbFeld;
    sQuery += " = 1;";

    try {
      Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                                          ResultSet.CONCUR_READ_ONLY);
      ResultSet r = st.executeQuery(sQuery);
      logger.info("Tabelle oeffnen: " + sQuery);

      // With no matching row nothing is added, listFelder stays empty and every ed entry stays
      // null.
      if (r.next()) {
        for (int i = 0; i < list.size(); i++) {
          JDBFeld feld = list.get(i);

          // Every field, the lookup field included, gets a text field; the lookup's text field is
          // never added to the panel.
          ed[i] = new JTextField(r.getString(i + 1));
          if (feld.getDbTyp() == JDBFeld.DB_TYP.TYP_LOOKUP) {
            int value = r.getInt(i + 1);

            JDBEingabe eingabe = new JDBEingabe(feld, JDBFeld.DB_TYP.TYP_LOOKUP, false);
            cb = new JDBComboBox(setValues(feld), eingabe, lookupList,
                                   feld.getTooltip());

            // Starts with no selection, so an unknown stored key leaves index -1. Example: stored
            // 49 and lookupList [1, 49] selects index 1 and sets oldLK to 1.
            cb.setSelectedIndex(-1);
            for (int j = 0; j < lookupList.size(); j++) {
              if (lookupList.get(j).intValue() == value) {
                cb.setSelectedIndex(j);
                oldLK = j;
                break;
              }
            }
          }
        }

        // A second pass is needed because the focus chain refers to ed[i + 1] and cb, which exist
        // only after the first pass.
        for (int i = 0; i < list.size(); i++) {
          JDBFeld feld = list.get(i);
          lab[i] = new JLabel(feld.getDisplayName());
          DBInputField f = null;
          if (feld.getDbTyp() == JDBFeld.DB_TYP.TYP_LOOKUP) {
            f = new DBInputField(feld, cb);
            // After the lookup the focus goes back to the first editable field, Firmenname.
            cb.setNextElement(ed[1]);
          }
          else {
            // Focus moves to the next text field, or to cb when the next field is the lookup or
            // the current field is the last. Example: Waehrung is followed by ID_LK, so its next
            // element is cb.
            f = new DBInputField(feld, ed[i],
                                  (i < list.size() - 1
                                   && list.get(i + 1).getDbTyp() != JDBFeld.DB_TYP.TYP_LOOKUP)
                                  ? ed[i + 1] : cb);
          }

          // The ID is shown but cannot be edited.
          if (i == 0) {
            lab[i].setEnabled(false);
            ed[i].setEnabled(false);
          }

          // Each field takes one row of each GridLayout(20, 2): a spacer and the label on the
          // left, the editor and a spacer on the right.
          panLabel.add(new JLabel(image));
          panLabel.add(lab[i]);

          if (feld.getDbTyp() == JDBFeld.DB_TYP.TYP_LOOKUP) {
            panEdit.add(cb);
          }
          else {
            panEdit.add(ed[i]);
          }
          panEdit.add(new JLabel(image));

          listFelder.add(f);
        }
      }

      r.close();
    }
    catch (SQLException e) {
      e.printStackTrace();
    }

    p.add(panLabel, BorderLayout.WEST);
    p.add(panEdit, BorderLayout.CENTER);

    JPanel panBut = this.getButtonPanel(image);
    p.add(panBut, BorderLayout.SOUTH);

    // ed[1] is null when the row was not found.
    if (ed[1] != null) {
      ed[1].requestFocus();
    }
  }

  /**
   * Builds five cells: a spacer, the save button, a spacer, the cancel button and a spacer.
   */
  private JPanel getButtonPanel(ImageIcon image) {
    ImageIcon imageSave = Main.getImageIcon("images/speichern.png");    JPanel   pan        = new JPanel(new GridLayout(1, 5));
    pan.add(new JLabel(image));;
    JButton btnSave = new JButton(imageSave);
    btnSave.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // MessageOK means a message was already shown, so the window stays open. Any result other
        // than MessageOK or EMail saves and, unless the save failed, closes the window and notifies
        // the listener with 0.
        switch (checkOK()) {
          case MessageOK:
            return;

          case EMail:
            Main.showFehler(Main.Fehler.EMail);
            return;

          default:
            speichern();
            if (saveFailed) {
              Main.showFehler("Die Daten konnten nicht gespeichert werden.");
              return;
            }
            win.dispose();
            if (ifWinClosed != null) {
              ifWinClosed.windowClosed(0);
            }
        }
      }
    });
    pan.add(btnSave);
    pan.add(new JLabel(image));

    // Closes without saving but still reports 0 to the listener.
    ImageIcon imageCancel = Main.getImageIcon("images/zurueck.png");    JButton   btnCancel = new JButton("Zurück", imageCancel);
    btnCancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        win.dispose();
        if (ifWinClosed != null) {
          ifWinClosed.windowClosed(0);
        }
      }
    });
    pan.add(btnCancel);
    pan.add(new JLabel(image));

    return pan;
  }

  /**
   * Builds one UPDATE from listFelder, using placeholders whose params are added in the same
   * order, so the two must stay in step. Empty integer or float text is written as a literal 0, a
   * non-numeric value raises NumberFormatException and sets saveFailed.
   */
  private void speichern() {
    boolean    doWarning = false;
    saveFailed = false;
    Connection conn      = this.getConnection();
    if (conn != null) {
      try {
        ArrayList<Object> params = new ArrayList<Object>();

        String sQuery = new String("update ");
        sQuery += this.tablename;
        sQuery += " set ";

        String absender = new String("");
        for (int i = 0; i < listFelder.size(); i++) {
          DBInputField help = (DBInputField)listFelder.get(i);

          if (i > 0) {
            sQuery += ", ";
          }
          sQuery += help.getFieldName();
          sQuery += " = ";

          switch (help.getDbTyp()) {
            case TYP_INTEGER:
            case TYP_DEFAULT:
              String sInt = help.getText();
              // PLZ is passed as text, so its content is not parsed as a number.
              if (help.getFieldName().equals("PLZ")) {
                sQuery += "?";
                params.add(help.getText());
                break;
              }

              if (sInt.length() < 1) {
                sQuery += "0";
              }
              else {
                sQuery += "?";
                params.add(Long.valueOf(sInt.trim()));
              }
              break;
            case TYP_STRING:
            case TYP_DATE:
            case TYP_PDF:
            case TYP_DATETIME:
              // The text is passed as a statement parameter
              sQuery += "?";
              params.add(help.getText());
              break;

            case TYP_FLOAT:
              String sValue = help.getText();
              if (sValue.length() < 1) {
                sQuery += "0";
              }
              else {
                sQuery += "?";
                // A decimal comma is accepted: "12,50" becomes 12.50.
                params.add(new BigDecimal(sValue.replace(',', '.').trim()));
              }
              break;

            case TYP_LOOKUP:
              // With no selection the key 1 is written; otherwise the mapped key is written inline
              // and a changed index triggers the restart prompt.
              if (cb.getSelectedIndex() < 0) {
                sQuery += "1";
              }
              else {
                int lk = cb.getSelectedIndex();
                sQuery += lookupList.get(lk);
                if (lk != oldLK) {
                  doWarning = true;
                }
              }
              break;

            default:
              break;
          }

          // Relies on listFelder order Firmenname, Strasse, PLZ, Ort. Example: "A", "B", "12345",
          // "C" gives "A - B - 12345 C".
          if (help.getFieldName().equals("Firmenname")) {
            absender += help.getText();
          }
          else if (help.getFieldName().equals("Strasse")) {
            absender += " - ";
            absender += help.getText();
          }
          else if (help.getFieldName().equals("PLZ")) {
            absender += " - ";
            absender += help.getText();
          }
          else if (help.getFieldName().equals("Ort")) {
            absender += " ";
            absender += help.getText();
          }
        }

        // If every part is empty, the separators alone still give a length above 1, so Absender is
        // written.
        if (absender.length() > 1) {
          sQuery += ", Absender = ?";
          params.add(absender);
        }

        sQuery += " where ";
        // Entry 0 is ID_Firmenstamm, so exactly the row with key 1 is updated.
        sQuery += this.listFelder.get(0).getFieldName();
        sQuery += " = 1;";

        logger.info("Firmenstamm speichern: " + sQuery);
        PreparedStatement st = conn.prepareStatement(sQuery);
        for (int i = 0; i < params.size(); i++) {
          st.setObject(i + 1, params.get(i));
        }
        st.execute();

        st.close();
        conn.close();
      }
      catch (SQLException e) {
        e.printStackTrace();
        saveFailed = true;
      }
      catch (NumberFormatException e) {
        e.printStackTrace();
        saveFailed = true;
      }
      finally {
        try {
          conn.close();
        }
        catch (SQLException e) {
          e.printStackTrace();
        }
      }
    }

    // Only asks after a successful save in which the lookup selection changed; Yes ends the
    // program.
    if (doWarning && !saveFailed) {
      int x = JOptionPane.showConfirmDialog(this,
                                            "Diese Funktion steht Ihnen nach einem Neustart der Software zur Verfügung.\n" +
                                            "Programm jetzt beenden?", "Info",
                                            JOptionPane.YES_NO_OPTION,
                                            JOptionPane.INFORMATION_MESSAGE);
      if (x == JOptionPane.YES_OPTION) {
        System.exit(0);
      }
    }
  }

  /**
   * Callers close the connection they receive.
   */
  private Connection getConnection() {
    return Main.getDatabaseConnection();
  }

  /**
   * Runs two queries: a count to size the arrays, then key and display pairs. It returns null if
   * an SQLException occurs before the arrays are allocated.
   */
  public String[] setValues(JDBFeld hlp) {
    String[] values = null;

    Connection con = getConnection();
    try {
      Statement  st  = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                                           ResultSet.CONCUR_READ_ONLY);

      String sQuery = "select count(";
      sQuery += hlp.getKeyField();
      sQuery += ") as anzahl from ";
      sQuery += hlp.getLookupTable();
      if (hlp.getLookupFilter() != null) {
        // The count query drops everything from "order" on, so "where a = 1 order by b" becomes
        // "where a = 1 ".
        int i = hlp.getLookupFilter().indexOf("order");
        if (i == -1) {
          sQuery += " ";
          sQuery += hlp.getLookupFilter();
        }
        else {
          sQuery += " ";
          sQuery += hlp.getLookupFilter().substring(0, i);
        }
      }
      sQuery += ";";

      ResultSet r = st.executeQuery(sQuery);
      int       anz = 0;
      if (r.next()) {
        anz = r.getInt("anzahl");
      }
      r.close();
      st.close();

      st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                                           ResultSet.CONCUR_READ_ONLY);

      sQuery = "select ";
      sQuery += hlp.getKeyField();
      sQuery += " AS wert, ";
      sQuery += hlp.getLookupField();
      sQuery += " AS lookup from ";
      sQuery += hlp.getLookupTable();
      if (hlp.getLookupFilter() != null) {
        sQuery += " ";
        sQuery += hlp.getLookupFilter();
      }
      sQuery += ";";

      // With no rows a single empty entry mapped to key 0 is used, so the combo box is never
      // empty.
      if (anz == 0) {
        values     = new String[1];
        values[0]  = new String("");
        lookupList = new ArrayList<Integer>(1);
        lookupList.add(Integer.valueOf(0));
      }
      else {
        values     = new String[anz];
        lookupList = new ArrayList<Integer>(anz);

        ResultSet rs = st.executeQuery(sQuery);
        // Rows beyond the counted number are ignored; if fewer rows arrive, the trailing display
        // values stay null and lookupList is shorter than values.
        for (int i = 0; rs.next() == true && i < anz; i++) {
          values[i] = new String(rs.getString("lookup"));
          lookupList.add(Integer.valueOf(rs.getInt("wert")));
        }

        rs.close();
      }
      st.close();
    }
    catch (SQLException e) {
      e.printStackTrace();
    }
    finally {
      try {
        con.close();
      }
      catch (SQLException e) {
        e.printStackTrace();
      }
    }

    return values;
  }

  /**
   * Checks every field and returns the result of the last failing check. MessageOK means a message
   * was already shown. Because E_Mail comes after Firmenname, an empty name together with a bad
   * address shows the name message and still returns EMail.
   */
  private Main.Fehler checkOK() {
    Main.Fehler fehler = Main.Fehler.OK;

    for (DBInputField help : listFelder) {
      if (help.getFieldName().equals("Firmenname")) {
        String h = help.getText();
        if (h.length() < 1) {
          Main.showFehler(
              "Der Firmenname ist falsch. Er muss mindestens 1 Zeichen beinhalten.");
          fehler = Main.Fehler.MessageOK;
        } else if (h.length() > 255) {
          Main.showFehler("Der Firmenname ist zu lang (max. 255 Zeichen).");
          fehler = Main.Fehler.MessageOK;
        }
      }
      else if (help.getFieldName().equals("Strasse")) {
        if (Main.checkStrasse(help.getText()) != Main.Fehler.OK) {
          fehler = Main.Fehler.MessageOK;
        }
      }
      else if (help.getFieldName().equals("E_Mail")) {
        // An empty address fails even if Main.isEMail accepts it.
        if(!Main.isEMail(help.getText()) || help.getText().isEmpty()) {
          fehler = Main.Fehler.EMail;
        }
      }
    }

    return fehler;
  }

}
