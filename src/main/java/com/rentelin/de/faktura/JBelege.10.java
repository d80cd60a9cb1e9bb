package com.rentelin.de.faktura;

import com.rentelin.de.db.DBDate;
import com.rentelin.de.db.DbMode;
import com.rentelin.de.db.JDBButton;
import com.rentelin.de.db.JDBFeld;
import com.rentelin.de.db.JDBFenster;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Properties;
import java.util.logging.Logger;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class JBelege extends JDBFenster {

  private int status;
  private JDBFeld  feldID;
  private JDBFeld kunde;
  private JLabel sumNetto = new JLabel("0,00");
  private JLabel sumBrutto = new JLabel("0,00");
  private DbMode dbMode;
  private static final Logger logger = Logger.getLogger( JBelege.class.getName() );

  ArrayList<JDBButton>addButtonList = new ArrayList<JDBButton>(10);

  @Override
  protected void setMode(DbMode newMode) {
    dbMode = newMode;
    super.setMode(newMode);
    refreshButtons(newMode);
    // Totals use the same filter as the list. The filter is appended directly after "from Belege
    // ".
    if (newMode == DbMode.BROWSE) {
      String sql = "select sum(netto) as n, sum(brutto) as b from Belege ";
      sql += filter;
      try {
        Statement st = Main.getDatabaseConnection().createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
        ResultSet r = st.executeQuery(sql);
        if (r.next()) {
          double n = r.getDouble("n");
          if (sumNetto != null) {
            sumNetto.setText(Main.formatDiff(n));
          }
          double b = r.getDouble("b");
          if (sumBrutto != null) {
            sumBrutto.setText(Main.formatDiff(b));
          }
        }
        r.close();
        st.close();        
      } catch (SQLException e) {
        logger.severe(sql);
        e.printStackTrace();
        logger.info("SQL-Fehler bei SQL-Befehl zur Summenberechnung.");
        // On error the total labels keep their previous values.
        return;
      }
    }
  }

  // entsprechende Buttons aktivieren / de-aktivieren
  private void refreshButtons(DbMode newMode) {
    for (JDBButton b:addButtonList) {
      b.setEditMode(newMode);
      if (b.getName().equals("als Muster speichern")) {
        // This button ignores its earlier enabled state and depends only on a saved ID above 0.
        int id = (int)JDBFeld.getLong(feldID.getEingabe().getText());
        b.setEnabled(id>0);
        continue;
      } 
      if (b.getName().equals("Muster laden")) {
        // The remaining buttons keep the state from setEditMode and add their own condition.
        b.setEnabled(b.isEnabled() && getMusterVorhanden());
        continue;
      } 
      if (b.getName().equals("Übernehmen")) {
        b.setEnabled(b.isEnabled() && canUebernehmen()); 
        continue;
      } 
      if (b.getName().equals("Anzahlung erzeugen")) {
        b.setEnabled(b.isEnabled() && hasAngebot());
        continue;
      } 
      if (b.getName().equals("Abschlagsrech. erzeugen")) {
        b.setEnabled(b.isEnabled() && hasAngebotLS());
        continue;
      } 
      if (b.getName().equals("Rückgängig")) {
        b.setEnabled(b.isEnabled() && hasBeleg());
        continue;
      } 
      if (b.getName().equals("Abw. Lieferadr.")) {
        int id = (int)JDBFeld.getLong(feldID.getEingabe().getText());
        b.setEnabled(b.isEnabled() && (id > 0));
        continue;
      } 
      // Only credit notes (status 60) require a saved ID before printing.
      if (status == 60 && b.getName().equals("Drucken")){
        int id = (int)JDBFeld.getLong(feldID.getEingabe().getText());
        b.setEnabled(b.isEnabled() && (id > 0));
        continue;
      } 
    }
    super.setMode(newMode);
    // From status 30, except credit notes, the form is read-only unless Main.nurRechnung() is
    // true.
    if (status >= 30 && status != 60) {
      if (!Main.nurRechnung()) {
        super.disableChange();
      }
    }
  }

  private boolean hasMahnung() {
    String sQuery = "select ID_Beleg from Belege where ID_BelegStatus >= 40 and ID_BelegStatus <= 42;";
    return Main.checkSQL(sQuery);
  }

  private boolean hasBeleg() {
    // With no previous status there is nothing to undo.
    int oldStatus = getOldStatus(status);
    if (oldStatus == status) {
      return false;
    }
    String sQuery;
    // Below 30 the status must match exactly. From 30 on, a block of ten is checked, for example
    // 30 covers 30 to 39.
    if (status < 30) {
      sQuery = "select ID_Beleg from Belege where ID_BelegStatus = "+status+";";
    } else {
      sQuery = "select ID_Beleg from Belege where ID_BelegStatus >= "+status+" AND ";
      sQuery += "ID_BelegStatus <= "+(status+9)+";";
    }
    return Main.checkSQL(sQuery);
  }

  private boolean hasAngebot() {
    String sQuery = "select ID_Beleg from Belege where ID_BelegStatus <= 15;";
    return Main.checkSQL(sQuery);
  }

  private boolean hasAngebotLS() {
    String sQuery = "select ID_Beleg from Belege where ID_BelegStatus > 10 AND ID_BelegStatus < 30";
    return Main.checkSQL(sQuery);
  }

  private boolean canUebernehmen() {
    int oldStatus = getOldStatus(status);
    if (oldStatus == status) {
      return false;
    }
    // Takeover is offered only when some document is in the previous status.
    String sQuery = "select ID_Beleg from Belege where ID_BelegStatus = ";
    sQuery += getOldStatus(status);
    sQuery += ";";
    return Main.checkSQL(sQuery);
  }

  private boolean getMusterVorhanden() {
    String sQuery = "select ID_Muster from Muster;";
    return Main.checkSQL(sQuery);
  }

  /**
   * Returns 0 when the document is missing or the query fails.
   */
  private double getSumme(int idBeleg) {
    double d = 0;
    String sQuery = "select netto from Belege where ID_Beleg = ";
    sQuery += idBeleg;
    try {
      Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
      ResultSet r = st.executeQuery(sQuery);
      if (r.next()) {
        d = r.getDouble("netto");
      }
      r.close();
      st.close();
    } catch (SQLException e) {
      logger.severe(sQuery);
      logger.severe(e.toString());
      e.printStackTrace();
    }
    return d;
  }
  
  /**
   * Returns 0 when the document is missing or the query fails.
   */
  private int getStatus(int idBeleg) {
    int id = 0;
    String sQuery = "select ID_Belegstatus from Belege where ID_Beleg = ";
    sQuery += idBeleg;
    try {
      Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
      ResultSet r = st.executeQuery(sQuery);
      if (r.next()) {
        id = r.getInt("ID_Belegstatus");
      }
      r.close();
      st.close();
    } catch (SQLException e) {
      logger.severe(sQuery);
      logger.severe(e.toString());
      e.printStackTrace();
    }
    return id;
  }

  private int getNewPosID(int id_beleg) {
    int id = 0;
    String sQuery = "select max(ID_Pos) as MAX_ID from BelegPositionen where ID_Beleg = ";
    sQuery += id_beleg;
    try {
      Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
      logger.finest("getNewPosID: "+sQuery);
      ResultSet r = st.executeQuery(sQuery);
      if (r.next()) {
        id = r.getInt("MAX_ID");
      }
      r.close();
      st.close();
      logger.finest("MAX_ID: "+(id+1));
    } catch (SQLException e) {
      logger.severe(sQuery);
      logger.severe(e.toString());
      e.printStackTrace();
    }
    return id+1;
  }

  @Override
  public boolean preDelete(int id) {
    // From status 30 on, only documents with stored status 34 may be deleted.
    if (status >= 30 && getStatus(id) != 34) {
      JOptionPane.showConfirmDialog(Main.getMainFrame(), "Dieser Beleg darf nicht mehr gelöscht werden.", "Achtung", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);
      return false;
    }
    int i = JOptionPane.showConfirmDialog(Main.getMainFrame(), "Soll dieser Beleg wirklich gelöscht werden?", "Achtung", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
    if (i == JOptionPane.YES_OPTION) {
      // For statuses 31 and 32 the document ID is also the key of its Abschlag entry, which must
      // be removed first.
      switch (getStatus(id)) {
        case 31:
        case 32:
          deleteAbschlagBelegPos(id);
          break;
      }
      deleteGewerkSummen(id);
      deleteBelegPos(id);
      return true;
    } else {
      return false;
    }
  }
  
  /**
   * The Abschlag entry points to a position in another document. That position and the entry are
   * deleted, then that document's sums are recalculated. If either ID is missing, the error is
   * only logged.
   */
  private void deleteAbschlagBelegPos(int id) {
    int idBeleg = -1;
    int idPos = -1;
    String sQuery = "select ID_Beleg, ID_BelegPos from Abschlag where ID_Abschlag = "+id;
    try {
      Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
      ResultSet r = st.executeQuery(sQuery);
      if (r.next()) {
        idBeleg = r.getInt("ID_Beleg");
        idPos = r.getInt("ID_BelegPos");
      }
      r.close();
      st.close();
      if (idBeleg > 0 && idPos > 0) {
        Statement st2 = conn.createStatement();
        sQuery = "delete from BelegPositionen where ID_Beleg = ";
        sQuery += idBeleg;
        sQuery += " AND ID_Pos = ";
        sQuery += idPos;
        st2.execute(sQuery);
      
        sQuery = "delete from Abschlag where ID_Abschlag = "+id;
        st2.execute(sQuery);
        st2.close();
        // Nun die Summen des Beleges aktualisieren
        updateSumme(idBeleg);
      } else {
        logger.severe("Belegposition "+idBeleg+" | "+idPos+" nicht vorhanden!");
      }
    } catch (SQLException e) {
      logger.severe("Fehler bei SQL-Anweisung: "+sQuery);
      logger.severe(e.getMessage());
    }
  }
  
  private void deleteBeleg(int id) {
    String sQuery = null;
    try {
      Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
      sQuery = "delete from Belege where ID_Beleg = ";
      sQuery += id;
      st.execute(sQuery);
      st.close();
    } catch (SQLException e) {
      logger.severe(sQuery);
      logger.severe(e.toString());
      e.printStackTrace();
    }
  }

  private void deleteBelegPos(int id) {
    String sQuery = null;
    try {
      Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
      sQuery = "delete from BelegPositionen where ID_Beleg = ";
      sQuery += id;
      st.execute(sQuery);
      st.close();
    } catch (SQLException e) {
      logger.severe(sQuery);
      logger.severe(e.toString());
      e.printStackTrace();
    }
  }

  private void deleteGewerkSummen(int id) {
    String sQuery = null;
    try {
      Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
      sQuery = "delete from GewerkSummen where ID_Beleg = ";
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

  @Override
  public void showAP(int id) {
  }
  
  @Override
  public int refresh() {
    super.refresh();
    // Reselects the current document's row after the list is reloaded.
    if (feldID != null) {
      int idBeleg = feldID.valueInt;
      selektZeile(""+idBeleg);
    }
    refreshButtons();
    return 0;
  }
  
  /**
   * The query passed in must select ID_Beleg, ID_BelegStatus and hatGewerk for every document it
   * returns.
   */
  private void updateAlteMahnungen(String sql) {
    try {
      Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
      ResultSet r = st.executeQuery(sql);
      while (r.next()) {
        int id = r.getInt("ID_Beleg");
        int status = r.getInt("ID_BelegStatus");
        // Dunning levels step 40 to 41 to 42. From 42 the document moves to 45, skipping 43 and
        // 44.
        if (status == 42) {
          status = 45;
        } else {
          status++;
        }
        setStatus(id, status, false);
        // Mahngebühr auf den Beleg buchen
        if (Main.mahngebuehr > 0.5) {
          // New position ID is the current maximum plus one, for example 3 becomes 4. With no
          // positions the maximum reads as 0, giving 1.
          int idPos = getNewPosID(id);
          boolean hatGewerk = false;
          if (r.getInt("hatGewerk") == 1) {
            hatGewerk = true;
          }
          String sQuery = "insert into BelegPositionen (ID_Beleg, ID_Pos, Text1, Anzahl, Preis, Summe, Lieferdatum, ID_ME";
          if (hatGewerk) {
            sQuery += ", ID_Gewerk";
          }
          sQuery += ")";
          sQuery += " values (";
          sQuery += id+", "+idPos+", 'Mahngebühr vom ";
          sQuery += Main.getHeute();
          // The fee is one unit, so Preis and Summe are both the fee, with ID_ME 2.
          sQuery += "', 1, "+Main.mahngebuehr+", "+Main.mahngebuehr+", now(), 2";
          // The value is added under the same condition as the ID_Gewerk column, so columns and
          // values stay paired.
          if (hatGewerk) {
            sQuery += ",9999";
          }
          sQuery += ");";
          try {
            Statement s = conn.createStatement();
            s.execute(sQuery); // Eintrag durchführen!
            s.close();
          } catch (SQLException e) {
            logger.severe("Fehler bei SQL-Anweisung: "+sQuery);
            logger.severe(e.getMessage());
          }
          // Nun die Summen des Beleges aktualisieren
          updateSumme(id);
        }
        // Mahnung ausdrucken
        drucken(id);
        try {
          // Each document is printed and then followed by a 250 ms pause. An interruption is only
          // printed and the loop goes on.
          Thread.sleep(250);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
      r.close();
      st.close();
    } catch (SQLException e) {
      logger.severe("Fehler bei SQL-Anweisung: "+sql);
      logger.severe(e.getMessage());
    }
  }
  
  /**
   * Every selected document is set to the first dunning level, 40, and printed. The query must
   * select ID_Beleg.
   */
  private void updateNeueMahnungen(String sql) {
    try {
      Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
      ResultSet r = st.executeQuery(sql);
      while (r.next()) {
        int id = r.getInt("ID_Beleg");
        setStatus(id, 40, false);
        drucken(id);
      }
      r.close();
      st.close();
    } catch (SQLException e) {
      logger.severe("Fehler bei SQL-Anweisung: "+sql);
      logger.severe(e.getMessage());
    }
  }
  
  private boolean updateAlte() {
    if (!hasMahnung()) { // Keine veralteten Mahnungen
      return false;
    }
    int i = JOptionPane.showConfirmDialog(null, "Sollen die alten Mahnungen eine Mahnstufe nach oben gesetzt werden?", "Achtung", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
    if (i == JOptionPane.YES_OPTION) {
      return true;
    } 
    return false;
  }
  
  // erzeugt zum Beleg eine Gutschrift und übernimmt dessen Positionen
  private void genGutschrift(int id) {
    Properties p = new Properties();
    ArrayList<String> fields = new ArrayList<String>(10);
    int neueID = getNewID(); // neuer Eintrag
    fields.add("netto");
    fields.add("mwst");
    fields.add("brutto");
    fields.add("ID_MwSt");
    fields.add("Belegtext");
    fields.add("ID_ZK");
    fields.add("ID_Artikel");
    fields.add("ID_Kunde");
    fields.add("ID_Ansprechpartner"); 
    fields.add("rechnungsnummer"); 
    fields.add("ID_Beleg");
    fields.add("DatRechnung"); 
    fields.add("ID_BelegStatus"); 
    // Zur Vorbelegung Datum und ID_Beleg in die Properties eintragen 
    GregorianCalendar cal = new GregorianCalendar();
    DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
    String s = df.format(cal.getTime());
    p.setProperty("DatRechnung", df.format(cal.getTime()));
    p.setProperty("ID_Beleg", neueID+"");
    p.setProperty("ID_BelegStatus", "60"); // Vorgang: Gutschrift
    
    // The ID is compared as a quoted literal.
    String sql = new String("select * from Belege where ID_Beleg = '");
    sql += id;
    sql += "';";
    try {
      Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
      ResultSet rs = null;
      rs = st.executeQuery(sql);
      if (rs.next()) { //  vorhanden 
        for (String column: fields) {
          // die ID_Beleg ist bereits eine neue ermittelte ID!
          if (column.equals("ID_Beleg")) {
            // Stopping at ID_Beleg keeps the preset values for ID_Beleg, DatRechnung and
            // ID_BelegStatus, because those three are listed last. Any column added after ID_Beleg
            // in the list would never be copied from the old document.
            break;
          }
          String value = rs.getString(column); // aktuellen Wert der Spalte ermittelt
          if (value == null || value.isEmpty() || value.length() < 1) {
            value ="";
          }
          p.setProperty(column, value);
        }
      }
      rs.close();
      /*
       * Die Werte der Spalten werden aus der Properties-Liste genommen.
       * Spalten mit dem Wert 0 werden nicht geschrieben.
       * Es wird der vordere Teil des SQL-Befehls (Spalten) und der hintere Teil
       * (Werte) generiert. Hinter dem vorderen Teil wird der hintere Teil angehängt.
       */
      //
      // nun neuer Eintrag
      // 
      s = "insert into Belege (";
      String v = " values(";
      ArrayList<String> params = new ArrayList<String>(2);
      boolean first = true;
      for (String column: fields) {
        if (first) {
          s += column;
          // der muss der erste sein, da bei den folgenden dann ein Komma eingefügt wird
          v += p.getProperty (column, "0"); 
          first = false;
          continue;
        }
        // Wenn die Spalte Artikel enthält, muß diese nur eingefügt werden, wenn bereits ein Artikel gewählt wurde!
        if (column.equals("ID_Artikel")) {
          // ID_Artikel is written without quotes, and only when the old document had a value.
          String h = p.getProperty(column,"");
          if (!h.isEmpty()) {
            s += ", "+column;
            v += ", "+h;
          }
          continue;
        }
        if (column.equals("Belegtext")) { 
          s += ", "+column;
          v += ", ?";
          params.add(p.getProperty(column,""));
          continue;
        }
        if (column.equals("DatRechnung")) { 
          s += ", "+column;
          DBDate datum = new DBDate(p.getProperty(column), false);
          // The date preset in medium format is converted by DBDate into the form the database
          // expects.
          v += ", '"+datum.getDB()+"'";
          continue;
        }
        if (column.equals("rechnungsnummer")) {
          s += ", "+column;
          v += ", ?";
          // The credit note gets the old invoice number with a "G" prefix, for example "1234"
          // becomes "G1234".
          params.add("G"+p.getProperty(column,""));
          continue;
        }
        String h = p.getProperty(column, "0"); 
        // Columns whose value is "0" or empty are left out of the insert. This includes values
        // read as null, which were stored as "".
        if (!h.equals("0") && !h.isEmpty()) { // nun nur die hinzufügen, die nicht '0' oder leer sind
          s += ", "+column;
          v += ", "+p.getProperty(column, "0");
        }
      }
      s += ")"+v+");";
      PreparedStatement ps = conn.prepareStatement(s);
      // Parameters are bound in list order, which matches the order of the placeholders: Belegtext
      // first, then rechnungsnummer.
      for (int i = 0; i < params.size(); i++) {
        ps.setString(i + 1, params.get(i));
      }
      ps.execute();
      ps.close();
      st.close();
    } catch (SQLException e) {
      logger.severe(s);
      e.printStackTrace();
      // Returning here skips copying the positions and setting status 51, so the old document
      // stays unchanged when the insert fails.
      return;
    }
    // nun die Positionen des alten Belegs übernehmen
    loadMusterPositionen(id, neueID, false);
    // nun noch den alten Beleg auf Status 51 setzen
    setStatus(id, 51, false);
  }
  
  public void insertNew(int idKunde) {
    // Ausgewählten Kunden öffnen
    butEdit[0].doClick();
    // Kundenname ermitteln
    String text = Main.getKundenName(idKunde);
    // und den Text ins Kunden-Kombofeld schreiben
    kunde.getEingabe().setComboText(text);
  }
}
