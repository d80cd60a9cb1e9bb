/*
 * Builds and shows a VAT summary for one booking year and one period, which is the whole year, a
 * quarter or a single month. createTable first replaces the USt row for that year and period with
 * a zeroed row. create_USt then fills it with per-rate sales net and tax, summed input tax and the
 * difference between them. The superclass table is then built over fixed columns and selects that
 * row. All SQL runs through one shared connection, and failures are logged or printed but never
 * stop the flow.
 */
package com.rentelin.de.faktura;

import com.rentelin.de.db.DBDate;
import com.rentelin.de.db.DBFloat;
import com.rentelin.de.db.JDBFeld;
import com.rentelin.de.db.JDBFenster;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.logging.Logger;

import javax.swing.JPanel;

/**
 * Window over the USt table. It has no editing, printing or insert logic of its own: the
 * superclass hooks below are empty or only log.
 */
public class JUst extends JDBFenster {
  private static final long serialVersionUID = 3395590901968002118L;
  /**
   * Booking year key used in every query. It is set by the constructor and again by
   * preSelectAndClose.
   */
  private int id_buchungsjahr;
  /**
   * Written only by preSelectAndClose and read through getZeitraum. createTable uses its own local
   * period and never updates this field.
   */
  private String zeitraum = "";
  private static final Logger logger =
    Logger.getLogger(JUst.class.getName());

  /**
   * Shrinks the table height inherited from the superclass before building the table. It throws
   * ExitException when createTable returns null, meaning there is no connection or the period
   * dialog was left empty, so no half-built window exists.
   */
  JUst(String title, int id_bu) throws ExitException {
    super(title, "USt", -1, false);
    TABLE_HEIGHT -= 200;
    id_buchungsjahr = id_bu;
    JPanel p = createTable();
    if(p != null) this.add(p);
    else throw new ExitException();
  }


  /**
   * The order of steps is fixed: delete, insert a zero row, recompute, then build the table.
   * create_USt only updates an existing row, so without the insert nothing would be stored.
   */
  @Override
  public JPanel createTable() {
    Connection conn = getConnection();
    String sQuery;
    // The default "J" (whole year) is kept unless Main.pro enables the period dialog.
    String zeitraum = "J";

    if(conn != null) {
      if(Main.pro) {
        JAuswahlZeitraum dlg =
        new JAuswahlZeitraum(Main.getMainFrame());
        dlg.setVisible(true);
        zeitraum = new String(dlg.zeitraum);
        if(zeitraum.length() < 1)return null;
      }

      // löschen und neu anlegen
      sQuery = new String("delete from USt where ");
      // Deleting before inserting keeps exactly one row per booking year and period.
      sQuery += "ID_Buchungsjahr = ";
      sQuery += id_buchungsjahr;
      sQuery += " and Zeitraum = ?";
      runPreparedSQL(conn, sQuery, zeitraum);

      // Every amount starts at 0.0 and every text at '', so columns that create_USt does not set
      // still have defined values.
      sQuery = "insert into USt (";
      sQuery += "ID_Buchungsjahr, Zeitraum, ";
      sQuery += "Text1, Text2, Text3,";
      sQuery += "Netto1, Netto2, Netto3,";
      sQuery += "MwSt1, MwSt2, MwSt3,";
      sQuery += "Summe, Vorsteuer, Vorauszahlung, Datum, Zahlung, ";
      sQuery += "Text4, Text5,";
      sQuery += "Netto4, Netto5,";
      sQuery += "MwSt4, MwSt5";
      sQuery += ") values (";
      sQuery += id_buchungsjahr + ", ";
      sQuery += "?, ";
      sQuery += "'', ";
      sQuery += "'', ";
      sQuery += "'', ";
      sQuery += "0.0, ";
      sQuery += "0.0, ";
      sQuery += "0.0, ";
      sQuery += "0.0, ";
      sQuery += "0.0, ";
      sQuery += "0.0, ";
      sQuery += "0.0, ";
      sQuery += "0.0, ";
      sQuery += "0.0, ";
      sQuery += "now(), ";
      sQuery += "0.0,";
      sQuery += "'', ";
      sQuery += "'', ";
      sQuery += "0.0, ";
      sQuery += "0.0, ";
      sQuery += "0.0, ";
      sQuery += "0.0)";
      runPreparedSQL(conn, sQuery, zeitraum);

      create_USt(conn, zeitraum);
      list = new ArrayList<JDBFeld>(10);
      list.add(
        new JDBFeld(
          "ID_Buchungsjahr",
          "B-Jahr",
          1,
          70,
          "Buchungsjahre",
          "ID_Buchungsjahr",
          "Buchungsjahr",
          "Wählen Sie das Buchungsjahr aus."));
      list.add(new JDBFeld("Zeitraum", "Zeitraum", 1, 50, "Wählen Sie den Zeitraum aus."));
      list.add(new JDBFeld("Text1", "MwSt-1", new DBFloat(0.0), 80, ""));
      list.add(new JDBFeld("Netto1", "Netto-1", new DBFloat(0.0), 90, ""));
      list.add(new JDBFeld("Text2", "MwSt-2", new DBFloat(0.0), 80, ""));
      list.add(new JDBFeld("Netto2", "Netto-2", new DBFloat(0.0), 90, ""));
      list.add(new JDBFeld("Text3", "MwSt-3", new DBFloat(0.0), 80, ""));
      list.add(new JDBFeld("Netto3", "Netto-3", new DBFloat(0.0), 90, ""));
      list.add(new JDBFeld("Vorsteuer", "Vorst.", new DBFloat(0.0), 90, ""));
      list.add(new JDBFeld("Vorauszahlung", "Vorausz.", new DBFloat(0.0), 90, ""));
      list.add(
        new JDBFeld("Datum", "Datum", new DBDate("07.01.08", false), 128, ""));
      // The row is selected by the year's display text and the period, both resolved after the
      // table exists.
      JPanel p = super.createTable(list, conn, this);
      if(p != null) super.selektZeile(getBuchungsjahr(conn, id_buchungsjahr), zeitraum);
      return p;
    }
    return null;
  }

  /**
   * Gathers at most five VAT rates, sums sales per rate and input tax over the months min..max,
   * and writes the results into the row created by createTable.
   */
  private void create_USt(Connection conn, String zeitraum) {
    /**
     * Hier werden die Daten einmal komplett aus den Buchungen und den
     * Anlagenbuchungen neu gesammelt alles kommt in den Tabelleneintrag
     * {@code DataUst}
     * <p>
     * Es ergibt sich:
     * summe - vst = vozauszahlung.
     */

    final int MAX_MWST = 5;
    // Slot i corresponds to Text/Netto/MwSt column i+1 in USt.
    DataUst mwst[] = new DataUst[MAX_MWST];
    // A value of -1 marks a slot with no rate. Its name lookup finds no row, so its text stays
    // empty.
    int mwst_id[] = new int[MAX_MWST];
    for (int i = 0; i < MAX_MWST; i++) {
      mwst_id[i] = -1;
    }
    double vst = 0.0;//Vorsteuer
    // Months are compared as numbers 1..12. For example, "II.Q" gives min 4 and max 6, and "7"
    // gives 7..7.
    int min = 1;
    int max = 12;

    if(!zeitraum.equals("J")) {
      if(zeitraum.equals("I.Q")) {
        max = 3;
      } else if(zeitraum.equals("II.Q")) {
        min = 4;
        max = 6;
      } else if(zeitraum.equals("III.Q")) {
        min = 7;
        max = 9;
      } else if(zeitraum.equals("IV.Q")) {
        min = 10;
        max = 12;
      } else {// ein einzelner Monat
        try {
          int m = Integer.parseInt(zeitraum);
          // If the period is not a number, min and max stay 1..12, so the whole year is counted.
          min = max = m;
        } catch(NumberFormatException e) {
          e.printStackTrace();
        }
      }
    }

    // Rechnung und Ausgabe
    try (Statement st = conn.createStatement(
        ResultSet.TYPE_SCROLL_INSENSITIVE,
        ResultSet.CONCUR_READ_ONLY)) {
      double n, m;
      ResultSet rs = null;
      String sQuery;

      // Steuersätze ID's und Text sammeln
      rs =
        st.executeQuery("select ID_MwSt from MwSt where ID_LK = "
          + Main.LK
          + " and faktor > 1"
          + " order by faktor;");
      // Only rates with faktor above 1 are taken, in ascending order. Any beyond five are ignored,
      // and the idx check stops before an index overflow.
      for (int idx = 0; rs.next() && idx < MAX_MWST;) {
        mwst_id[idx++] = rs.getInt("ID_MwSt");
      }
      rs.close();

      for (int i = 0; i < MAX_MWST; i++) {
        sQuery = "select bezeichnung FROM MwSt where ID_MwSt = ";
        sQuery += mwst_id[i];

        rs = st.executeQuery(sQuery);
        String text = "";

        if(rs.next()) {
          text = rs.getString("bezeichnung");
        }
        rs.close();
        mwst[i] = new DataUst(mwst_id[i], text);
        n = 0.0;
        m = 0.0;
        // Alle Buchungen (nur für Verkäufe) durchgehen und auf Zeitraum und
        // Steuersatz prüfen

        sQuery =
          "select Belegdatum, netto as n, " +
          "(brutto - netto) as mwst from Buchungen" +
          " where ID_Buchungsjahr =  ";
        sQuery += id_buchungsjahr;
        // art = 2 selects sales bookings for this rate. The month filter is applied in Java, not
        // in SQL.
        sQuery += " AND art = 2 AND ID_MwSt = ";
        sQuery += mwst[i].getMwStID();
        rs = st.executeQuery(sQuery);
        String datum, s;
        int monat;
        while(rs.next()) {
          datum = rs.getString("Belegdatum");
          // Takes characters 5 and 6 as the month, which assumes a year-month-day date text with a
          // four-digit year.
          s = datum.substring(5, 7);
          monat = 0;

          // A month that cannot be parsed stays 0. That is outside every range, so the booking is
          // skipped.
          try {
            monat = Integer.parseInt(s);
          } catch(NumberFormatException e) {
            e.printStackTrace();
          }

          if((monat >= min) && (monat <= max)) {
            n += rs.getDouble("n");
            m += rs.getDouble("mwst");
          }
        }
        // Net and tax are rounded to cents before they are handed to the rate's DataUst.
        mwst[i].add(convert2(n), convert2(m));
        rs.close();
      }
      // Vorsteuer aus allen Buchungen (nur für Einkäufe) und
      // Anlagenbuchungen des Buchungsjahres summieren
      double sum_mwst = 0.0;

      // Input tax from purchases (art = 1) by Belegdatum and from AnBu by purchase date, for the
      // months min..max like the sales above.
      sQuery =
        "select month(Belegdatum) as monat, (brutto - netto) as mwst from Buchungen where "
          + "ID_Buchungsjahr = ";
      sQuery += id_buchungsjahr;
      sQuery += " AND art = 1";
      sQuery += " union all select month(kauf), mwst from AnBu where ID_Buchungsjahr = ";
      sQuery += id_buchungsjahr;
      rs = st.executeQuery(sQuery);

      // Purchase bookings and AnBu rows share the monat and mwst column names through the union,
      // so a single loop filters both.
      while(rs.next()) {
        if((rs.getInt("monat") >= min) && (rs.getInt("monat") <= max)) {
          sum_mwst += rs.getDouble("mwst");
        }
      }
      rs.close();
      vst = convert2(sum_mwst);
    } catch(SQLException e) {
      e.printStackTrace();
    }
    // eintragen
    String sQuery = new String("update USt set ");
    // Only the rate names are bound as parameters. Their order, followed by the period, matches
    // the order of the ? marks in the statement.
    ArrayList<Object> params = new ArrayList<Object>();
    double summe = 0.0;
    for (int i = 0; i < MAX_MWST; i++) {
      // Unbenutzte löschen und Summe bestimmen
      mwst[i].strip();
      if(i > 0) sQuery += ", ";
      sQuery += "Text";
      sQuery += i + 1;
      sQuery += " = ?";
      params.add(mwst[i].getMwStBez());
      sQuery += ", Netto";
      sQuery += i + 1;
      sQuery += " = ";
      sQuery += mwst[i].getNetto();
      sQuery += ", MwSt";
      sQuery += i + 1;
      sQuery += " = ";
      sQuery += mwst[i].getMwst();
      // Summe adds up the already rounded tax per rate. Vorauszahlung is then Summe minus
      // Vorsteuer, for example 190.0 - 70.5 = 119.5.
      summe += convert2(mwst[i].getMwst());
    }
    sQuery += ", Summe = ";
    sQuery += convert2(summe);
    sQuery += ", Vorsteuer = ";
    sQuery += convert2(vst);
    sQuery += ", Vorauszahlung = ";
    sQuery += convert2(summe - vst);
    sQuery += " where ID_Buchungsjahr = ";
    sQuery += id_buchungsjahr;
    sQuery += " and Zeitraum = ?";
    params.add(zeitraum);
    runPreparedSQL(conn, sQuery, params.toArray());
  }

  private double convert2(double d1) {
    double d;

    // Rounds to two decimals by adding half a cent and cutting off at the cent, e.g. 2.006 becomes
    // 2.011, then 201, then 2.01, while 2.004 becomes 2.0; -399.0 stays -399.0 (floor, not toward zero).
    d1 += 0.005;

    // Math.floor rounds down after the half-cent shift, which yields half-up rounding to two
    // decimals for positive values.
    d = d1 * 100.0;
    d = Math.floor(d);
    return d / 100.0;
  }

  /**
   * Runs an unparameterised statement, logs it, and reports success as a boolean instead of
   * throwing.
   */
  private boolean runSQL(Connection conn, String s) {
    try {
      Statement st = conn.createStatement();
      logger.info("SQL: " + s);
      st.execute(s);
      return true;
    } catch(SQLException e1) {
      logger.severe("Fehler bei SQL-Anweisung: " + s);
      logger.severe(e1.getMessage());
      return false;
    }
  }

  /**
   * Binds the parameters in order to positions 1..n. It returns false after logging an
   * SQLException, and the callers in this class ignore the result.
   */
  private boolean runPreparedSQL(Connection conn, String s, Object... params) {
    try (PreparedStatement st = conn.prepareStatement(s)) {
      for (int i = 0; i < params.length; i++) {
        st.setObject(i + 1, params[i]);
      }
      logger.info("SQL: " + s);
      st.execute();
      return true;
    } catch(SQLException e1) {
      logger.severe("Fehler bei SQL-Anweisung: " + s);
      logger.severe(e1.getMessage());
      return false;
    }
  }

  // Funktionen der Superklasse
  @Override
  public void neuerDatensatz() {
    // Only logs. New records are not created from this window.
    logger.info("-----> neuer DS");
  }

  @Override
public void addButtonAction(int index) {
}

  @Override
public void drucken(int index) {
}

  @Override
public void postInsert(int a, int b, int c) {
}

  @Override
public void postUpdate(int a, int b, int c) {
}

  /**
   * Always allows deletion.
   */
  @Override
public boolean preDelete(int a) {
  return true;
}

  /**
   * Stores the chosen year and period for later reading through the two getters.
   */
  public void preSelectAndClose(int id, String z) {
    id_buchungsjahr = id;
    zeitraum = z;
  }

  public int getIdBuchungsjahr() {
    return id_buchungsjahr;
  }

  public String getZeitraum() {
    return zeitraum;
  }


  /**
   * Returns the Buchungsjahr text for the key, or "" if there is no row or an SQLException is
   * raised.
   */
  private String getBuchungsjahr(Connection conn, int id_bj) {
    String ret = "";
    String sQuery = "select Buchungsjahr from Buchungsjahre where ID_Buchungsjahr = ";

    sQuery += id_bj;
    sQuery += ";";
    try (Statement st =
        conn.createStatement(
          ResultSet.TYPE_SCROLL_INSENSITIVE,
          ResultSet.CONCUR_READ_ONLY)) {
      ResultSet rs = null;
      rs = st.executeQuery(sQuery);
      if(rs.next()) {
        ret = rs.getString("Buchungsjahr");
      }
      rs.close();
    } catch(SQLException e) {
      e.printStackTrace();
    }
    return ret;
  }

  /**
   * Always allows insertion.
   */
  @Override
  public boolean preInsert() {
    return true;
  }

  @Override
  public void editieren(int index) {
  }

  @Override
  public void cancel() {
  }

  @Override
  public void showAP(int index) {
  }

}
