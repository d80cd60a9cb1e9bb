/*
 * Shows, enters and corrects the line items of one document, stored in table BelegPositionen and
 * filtered by that document's ID. The constructor gets the column list from the private
 * createTable, which hands it to the inherited table machinery. It then places extra buttons: add
 * a position from the article or activity master, open that master, optionally open trades
 * (Gewerke), and in the pro edition record area measurements (Aufmaß). Choosing an article inserts
 * a new record, and setArtikel and vorbelegung prefill its text, price and unit. Focus-lost
 * handlers recompute the line sum, and each switch to BROWSE sums all lines into a yellow label.
 */
package com.rentelin.de.faktura;

import com.inet.jortho.SpellChecker;
import com.rentelin.de.db.DBDate;
import com.rentelin.de.db.DBFloat;
import com.rentelin.de.db.DbMode;
import com.rentelin.de.db.IfdbFocusLost;
import com.rentelin.de.db.JDBButton;
import com.rentelin.de.db.JDBFeld;
import com.rentelin.de.db.JDBFenster;
import com.rentelin.de.faktura.stamm.JArtikel;
import com.rentelin.de.faktura.stamm.JStammdaten;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Diese Klasse dient der Anzeige, Erfassung und Korrektur von Belegpositionen.
 */
public class JPositionen extends JDBFenster {
    private static final long serialVersionUID = 4590386152471465662L;

    private static final Logger logger = Logger.getLogger(JPositionen.class.getName());
    /**
     * Kept as fields, and also placed in the column list, so the focus handlers and prefill
     * methods can read and write the form inputs directly.
     */
    private JDBFeld anzahl, datum, meID, preis, text1, text2, summe;

    /**
     * Document status from the caller; neuerDatensatz only shifts the default delivery date when
     * it is below 20.
     */
    private int status;

    /**
     * When true, an ID_Gewerk column and a Gewerke button are added, and every later column index
     * moves up by one.
     */
    private boolean hatGewerk;
    /**
     * The caller's callback; addButtonAction forwards the record ID to it.
     */
    private IfWindowClosed ifWindowClosed;

    /**
     * setMode checks each of these for null because butGewerk and butAufmass are created only
     * under conditions, and the others only once the constructor reaches them.
     */
    JDBButton butUebern, butAStamm, butAufmass, butGewerk;
    private JLabel sumNetto;

    @Override
    public void setMode(DbMode newMode) {
        super.setMode(newMode);
        if (butAufmass != null) {
            butAufmass.setEnabled(newMode == DbMode.BROWSE);
        }
        if (butGewerk != null) {
            butGewerk.setEnabled(newMode == DbMode.BROWSE);
        }
        if (butAStamm != null) {
            butAStamm.setEnabled(newMode == DbMode.BROWSE);
        }
        if (newMode == DbMode.BROWSE) {
            // Nettosumme aller Positionen des Belegs ermitteln
            String sql = "select sum(Summe) as n from BelegPositionen ";
            sql += addWhereClause;
            try (Connection con = Main.getDatabaseConnection();
                    Statement st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                            ResultSet.CONCUR_READ_ONLY);
                    ResultSet r = st.executeQuery(sql)) {
                if (r.next()) {
                    // A document without positions yields SQL NULL for the sum, which getDouble
                    // returns as 0, so the label then shows zero.
                    double n = r.getDouble("n");
                    if (sumNetto != null) {
                        sumNetto.setText(Main.formatDiff(n));
                    }
                }
                r.close();
                st.close();
                con.close();
            } catch (SQLException e1) {
                logger.severe(sql);
                e1.printStackTrace();
                logger.info("SQL-Fehler bei SQL-Befehl zur Summenberechnung.");
                // Returning here also skips the butUebern update below, so on a failed query that
                // button keeps its previous state.
                return;
            }
        }
        if (butUebern != null) {
            if (newMode == DbMode.EDIT) {
                butUebern.setEnabled(false);
            } else {
                // Outside EDIT, adding from the master is possible only while articles exist.
                butUebern.setEnabled(Main.hasArtikel());
            }
        }
    }

    JPositionen(String s, int belegnummer, int status, boolean gewerk, IfWindowClosed ifWindowClosed) {
        super(belegnummer, status, s, "BelegPositionen", true);
        // The height is reduced before createTable runs, and createTable lowers it again for some
        // resolutions. The sum label below is placed at TABLE_HEIGHT + 50, so it follows all these
        // reductions.
        TABLE_HEIGHT -= 50;
        if (Main.aufloesung == Main.Aufloesung.WSXGA) {
            TABLE_HEIGHT -= 100;
        }

        this.ifWindowClosed = ifWindowClosed;
        this.status = status;
        hatGewerk = gewerk;
        sumNetto = new JLabel("0,00");

        // createTable returns null without a database connection; then no button is added to a
        // panel and the focus handlers and sum label are skipped.
        JPanel table = createTable(belegnummer);
        if (table != null) {
            add(table);
        }
        logger.finest(addWhereClause);

        ImageIcon image = Main.getImageIcon("images/artikel.png");
        String titel = "Artikel";
        if (Main.freiberufler) {
            titel = "Tätigkeit";
        }
        butUebern = new JDBButton(titel + " hinzufügen", DbMode.BROWSE, image, JDBButton.ButtonKind.Bottom);
        String tt = "Hiermit fügen Sie eine neue Position aus dem ";
        if (Main.freiberufler) {
            tt += "Tätigkeitenstamm";
        } else {
            tt += "Artikelstamm";
        }
        tt += " ein.";
        if (Main.tooltip >= 1) {
            butUebern.setToolTipText(tt);
        }
        if (table != null) {
            table.add(butUebern);
        }
        int x, y, w;
        x = OFFSET_X;
        y = TABLE_HEIGHT + OFFSET_Y + 40;
        w = Main.buttonWidth;
        // New GUI: 60×60 square buttons stacked to the right of the table, y moving down by 70
        // each (OFFSET_Y+10, OFFSET_Y+80, …). Old GUI: 40-pixel-high buttons in a row below the
        // table, x moving right by buttonWidth+1.
        if (Main.neueGUI == Main.GUI.Neu) {
            x = TABLE_WIDTH + 60;
            y = OFFSET_Y + 10;
            w = 60;
            butUebern.setBounds(x, y, w, w);
            y += w + 10;
        } else {
            butUebern.setBounds(x, y, w, 40);
            x += Main.buttonWidth + 1;
        }

        butUebern.addActionListener(alArtikel);
        butUebern.setEnabled(Main.hasArtikel());

        image = Main.getImageIcon("images/stammdaten.png");
        titel = "Artikelstamm";
        if (Main.freiberufler) {
            titel = "Tätigkeiten-Stamm";
        }
        butAStamm = new JDBButton(titel, DbMode.EDIT, image, JDBButton.ButtonKind.Bottom);
        if (Main.tooltip >= 1) {
            butAStamm.setToolTipText("Hiermit rufen Sie den " + titel + " auf.");
        }
        if (table != null) {
            table.add(butAStamm);
        }
        if (Main.neueGUI == Main.GUI.Neu) {
            butAStamm.setBounds(x, y, w, w);
            y += w + 10;
        } else {
            butAStamm.setBounds(x, y, w, 40);
            x += Main.buttonWidth + 1;
        }
        butAStamm.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Übernehmen nur möglich, wenn (noch) Artikel vorhanden sind: checked when the master closes.
                JStammdaten.showWindow(JStammdaten.MenuAuswahl.Artikel, new IfWindowClosed() {
                    public void windowClosed(int id) {
                        butUebern.setEnabled(Main.hasArtikel());
                    }
                });

            }
        });
        if (hatGewerk) {
            image = Main.getImageIcon("images/gewerke_klein.png");
            butGewerk = new JDBButton("Gewerke", DbMode.BROWSE, image, JDBButton.ButtonKind.Side);
            if (Main.tooltip >= 1) {
                butGewerk.setToolTipText("Hiermit rufen Sie die Stammdaten für Gewerke auf.");
            }
            if (table != null) {
                table.add(butGewerk);
            }
            if (Main.neueGUI == Main.GUI.Neu) {
                butGewerk.setBounds(x, y, w, w);
                y += w + 10;
            } else {
                butGewerk.setBounds(x, y, w, 40);
                x += Main.buttonWidth + 1;
            }
            butGewerk.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    IfWindowClosed ifWinClosed = new IfWindowClosed() {

                        @Override
                        public void windowClosed(int id) {
                            // Once the trades master window closes, the inherited refreshCombo is
                            // called.
                            refreshCombo();
                        }
                    };
                    JStammdaten.showWindow(JStammdaten.MenuAuswahl.Gewerke, ifWinClosed);
                }
            });
        }
        if (Main.pro) {
            image = Main.getImageIcon("images/aufmass.png");
            butAufmass = new JDBButton("Aufmaß", DbMode.BROWSE, image, JDBButton.ButtonKind.Side);
            if (Main.tooltip >= 1) {
                butAufmass.setToolTipText("Hiermit erfassen Sie für diese Position das Aufmaß.");
            }
            if (table != null) {
                table.add(butAufmass);
            }
            if (Main.neueGUI == Main.GUI.Neu) {
                butAufmass.setBounds(x, y, w, w);
                y += w + 10;
            } else {
                butAufmass.setBounds(x, y, w, 40);
                x += Main.buttonWidth + 1;
            }
            butAufmass.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Captured at click time: ID_Pos is at index 1 of the column list, so
                    // selektedID[1] is the position of the selected row.
                    int idBeleg = belegnummer;
                    int idPos = selektedID[1];
                    JFrame win = new JFrame("Aufmaßerfassung");
                    IfWindowClosed ifWinClosed = new IfWindowClosed() {

                        @Override
                        public void windowClosed(int id) {
                            win.setVisible(false);
                            win.dispose();
                            // Only an ID above zero leads to addAufmass, which writes the measured
                            // area into the second text line.
                            if (id > 0) {
                                addAufmass(idBeleg, idPos);
                            }
                        }

                    };

                    Container c = win.getContentPane();
                    c.setLayout(new BorderLayout());
                    JPanel frame = new JAufmass("Aufmaß", idBeleg, idPos, ifWinClosed);
                    c.add(frame);
                    win.pack();
                    win.setBounds(Main.posCLIENT_X, Main.posCLIENT_Y, Main.posCLIENT_W + 50, Main.posCLIENT_H);
                    win.setVisible(true);
                }
            });

            x += Main.buttonWidth + 1;
        }
        if (table != null) {
            // Whenever quantity or price loses focus, the line sum is set to their product, e.g.
            // 2,5 × 12,00 gives 30,00. Both handlers read the current input text, so either field
            // order works.
            anzahl.setFocusLost(new IfdbFocusLost() {
                public void onFocusLost() {
                    double d1 = JDBFeld.getFloat(anzahl.getEingabe().getText());
                    double d2 = JDBFeld.getFloat(preis.getEingabe().getText());
                    DBFloat f = new DBFloat(d1 * d2);
                    summe.set(f.get());
                }

                public void onFocusGained() {
                }
            });
            preis.setFocusLost(new IfdbFocusLost() {
                public void onFocusLost() {
                    double d1 = JDBFeld.getFloat(anzahl.getEingabe().getText());
                    double d2 = JDBFeld.getFloat(preis.getEingabe().getText());
                    DBFloat f = new DBFloat(d1 * d2);
                    summe.set(f.get());
                }

                public void onFocusGained() {
                }
            });
            sumNetto.setOpaque(true);
            sumNetto.setBackground(Color.YELLOW);
            // The label sits below the Summe column at that column's x position and matches its
            // 90-pixel width, 2 pixels narrower under Nimbus.
            y = TABLE_HEIGHT + 50;
            x = summe.getXpos();
            int offset = 0;
            if (Main.nimbus) {
                offset += 2;
            }
            w = 90 - offset;
            int h = 17;
            sumNetto.setHorizontalAlignment(SwingConstants.RIGHT);
            sumNetto.setBounds(x, y, w, h);
            table.add(sumNetto);
        }
    }

    /**
     * Resulting column order: ID_Beleg, ID_Pos, [ID_Gewerk], Text1, Text2, Anzahl, ID_ME, Preis,
     * Summe, Lieferdatum.
     */
    private JPanel createTable(int belegnummer) {
        int offsetGewerk = 1;
        if (!hatGewerk) {
            offsetGewerk = 0;
        }
        anzahl = new JDBFeld("Anzahl", "Anzahl", new DBFloat("1.1"), 70, "Geben Sie hier die Anzahl dieser Position ein.");
        preis = new JDBFeld("Preis", "EZ-Preis", new DBFloat("1.1"), 90, "Geben Sie hier den Einzelpreis dieser Position ein.");
        // Text1 width: 420 by default, 300 on WXGAHD, 250 on DSVGA, and 100 less when a Gewerk
        // column is present on anything but FullHD. For example, DSVGA with Gewerk gives 150.
        int x = 420;
        int size_t2 = 600;
        if (Main.aufloesung == Main.Aufloesung.WXGAHD) {
            x = 300;
            TABLE_HEIGHT -= 160;
            size_t2 = 410;
        } else if (Main.aufloesung == Main.Aufloesung.DSVGA) {
            x = 250;
            TABLE_HEIGHT -= 130;
            size_t2 = 330;
        }
        if ((Main.aufloesung != Main.Aufloesung.FullHD) && hatGewerk) {
            x -= 100;
        }
        text1 = new JDBFeld("Text1", "Text", "", x, "Geben Sie hier den Positionstext (1. Zeile) ein.");
        summe = new JDBFeld("Summe", "Summe", new DBFloat("1.1"), 90, "Positionssumme (wird automatisch berechnet).");

        list = new ArrayList<JDBFeld>(10);
        list.add(new JDBFeld("ID_Beleg", "Bel.", 1, 33, "Dies ist die ID des Belegs."));
        list.add(new JDBFeld("ID_Pos", "Pos.", 1, 40, "Dies ist die Positionsnummer des Belegs"));
        if (hatGewerk) {
            list.add(new JDBFeld("ID_Gewerk", "Gewerk", 1, 100, "Gewerk", "ID_Gewerk", "Bezeichnung",
                    "Wählen Sie hier das Gewerk aus."));
        }
        list.add(text1);
        text2 = new JDBFeld("Text2", "2. Textzeile", "", size_t2, "Geben Sie hier den Positionstext (2. Zeile) ein.");
        list.add(text2);
        list.add(anzahl);
        meID = new JDBFeld("ID_ME", "ME", 1, 70, "ME", "ID_ME", "bezeichnung", "Wählen Sie die Mengeneinheit aus.");
        list.add(meID);
        list.add(preis);
        list.add(summe);
        // On DSVGA the date column is 80 pixels wide instead of 130.
        datum = new JDBFeld("Lieferdatum", "L-Datum", new DBDate("07.01.08", false),
                (Main.aufloesung == Main.Aufloesung.DSVGA) ? 80 : 130, "Wählen Sie das Liefer-Datum aus.");
        list.add(datum);
        // The filter uses the first column, ID_Beleg, e.g. " where ID_Beleg=17". The same clause
        // is reused by setMode for the net sum.
        addWhereClause = new String(" where ");
        addWhereClause += list.get(0).dbFeld;
        addWhereClause += "=";
        addWhereClause += belegnummer;
        // Without Gewerk, 4 and 6 are the list positions of Anzahl and Preis; with the extra
        // column they become 5 and 7, keeping the same two fields.
        summe.m1 = 4 + offsetGewerk;
        summe.m2 = 6 + offsetGewerk;

        Connection conn = getConnection();
        if (conn != null) {
            JPanel p = super.createTable(list, conn, this);
            // Only the first text line is registered for spell checking.
            if (Main.spellChecking > 0) {
                SpellChecker.registerDictionaries(Main.getUrl(), Main.getSpell());
                SpellChecker.register(text1.getEingabe());
            }
            return p;
        }
        return null;
    }

    @Override
    public void addButtonAction(int id) {
        logger.finest("AddButton (ID): " + id);
        if (ifWindowClosed != null) {
            ifWindowClosed.windowClosed(id);
        }
    }

    @Override
    public void neuerDatensatz() {
        GregorianCalendar cal = new GregorianCalendar();
        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
        Date dat = cal.getTime();
        // Lieferdatum: heute, bei Status < 20 zuzüglich der vorbelegten Liefertage
        long t = 0;
        // Days are converted to milliseconds only here; at status 20 or above, t stays 0 and the
        // date is today. Example: status 10 with 3 preset days gives today + 3 × 86400000 ms.
        if (status < 20) {
            t += Main.vorbelegung_liefertage;
            t *= 86400000L;
        }
        t += dat.getTime();
        dat.setTime(t);
        datum.set(df.format(dat.getTime()));
        meID.getEingabe().setComboText(Main.vorbelegung_me);
    }

    /**
     * A new record is opened before the article is read. If no article row matches, it stays
     * empty. After prefilling, focus goes to cell (3, 6).
     */
    private void setArtikel(int id) {
        super.DatensatzEinfuegen();
        String sQuery = new String();
        try (Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                ResultSet.CONCUR_READ_ONLY)) {
            sQuery = "select bezeichnung, nettopreis, ID_MwSt, ID_ME from Artikel where ID_Artikel = ";
            sQuery += id;
            sQuery += ";";
            ResultSet r = st.executeQuery(sQuery);
            if (r.next()) {
                String bez = r.getString("bezeichnung");
                double preis = r.getDouble("nettopreis");
                int idMwSt = r.getInt("ID_MwSt");
                int idME = r.getInt("ID_ME");
                logger.finer("Vorbelegen Artikel (Position): " + id);
                vorbelegung(bez, preis, idMwSt, idME);
            }
            r.close();
            super.setzeFocus(3, 6);
        } catch (SQLException e) {
            logger.severe(sQuery);
            logger.severe(e.getMessage());
        }
    }

    /**
     * The unit defaults to "ST" when no ME row matches. If the unit query fails, text and price
     * are still set.
     */
    private void vorbelegung(String bez, double nettopreis, int idMwSt, int idME) {
        String me = new String("ST");
        String sQuery = new String();
        try (Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                ResultSet.CONCUR_READ_ONLY)) {
            sQuery = "select bezeichnung from ME where ID_ME = ";
            sQuery += idME;
            sQuery += ";";
            ResultSet r = st.executeQuery(sQuery);
            if (r.next()) {
                me = r.getString("bezeichnung");
            }
            r.close();
            logger.finer("Vorbelegen ME: " + me);
            meID.getEingabe().setComboText(me);
        } catch (SQLException e) {
            logger.severe(sQuery);
            logger.severe(e.getMessage());
        }
        text1.set(bez);

        // The price is right-aligned in ten characters with the default locale's decimal sign,
        // e.g. 12.5 becomes "     12,50" under a German locale.
        String s = String.format("%10.2f", nettopreis);
        logger.finest("(Positionen) Setze Preis auf: " + s);
        preis.set(s);
    }

    /**
     * Opens the article or activity selection in its own window, 170 pixels narrower than the
     * client area. A selected ID above zero is turned into a new, prefilled position.
     */
    ActionListener alArtikel = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            String titel = "Artikel";
            if (Main.freiberufler) {
                titel = "Tätigkeiten";
            }
            JFrame win = new JFrame(titel + " - Auswahl");
            Container c = win.getContentPane();
            c.setLayout(new BorderLayout());
            IfWindowClosed ifWindowClosed = new IfWindowClosed() {
                public void windowClosed(int id) {
                    win.setVisible(false);
                    win.dispose();
                    if (id > 0) {
                        setArtikel(id);
                    }
                }
            };

            JArtikel frame = new JArtikel(titel + " auswählen", true, ifWindowClosed);
            c.add(frame);
            win.pack();
            win.setBounds(Main.posCLIENT_X, Main.posCLIENT_Y, Main.posCLIENT_W - 170, Main.posCLIENT_H);
            win.setVisible(true);
        }
    };

    @Override
    public JPanel createTable() {
        return null;
    }

    @Override
    public void drucken(int idBeleg) {
        // nix machen
    }

    /**
     * No follow-up work after inserting or updating a position.
     */
    @Override
    public void postInsert(int id1, int id2, int id3) {

    }

    @Override
    public void postUpdate(int id1, int id2, int id3) {

    }

    @Override
    public boolean preDelete(int id1) {
        int i = JOptionPane.showConfirmDialog(Main.getMainFrame(), "Soll diese Beleg-Position wirklich gelöscht werden?",
                "Achtung", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        if (i == JOptionPane.YES_OPTION) {
            return true;
        }
        return false;
    }

    @Override
    public void editieren(int idSelected) {
        // nix machen
    }

    @Override
    public void cancel() {
        // nix machen

    }

    @Override
    public void showAP(int idBeleg) {
    }

    private void showZeiterfassung() {
        String sql = "select * from Zeiterfassung ";
        sql += " where gebucht = 0 and ende is not null ";
        sql += " order by ID_Projekt, tag, idx;";
    }

    
    @Override
    public boolean preInsert() {
        return true;
    }

    /**
     * Sums the area per operation: operation 1 adds, every other operation subtracts. Example:
     * operation 1 totals 25,0 and operation 2 totals 3,5, giving 21,50, shown as "Aufmaß (L x B):
     * 21,50 m²".
     */
    private void addAufmass(int idBeleg, int idPos) {
        String sql = "select ID_AufOperation, sum(flaeche) as F from Aufmass where ID_Beleg = ";
        sql += idBeleg;
        sql += " and ID_Pos = " + idPos;
        sql += " group by ID_AufOperation";
        double flaeche = 0;
        try {
            Connection con = getConnection();
            Statement st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                    ResultSet.CONCUR_READ_ONLY);
            ResultSet r = null;
            r = st.executeQuery(sql);
            while (r.next()) {
                if (r.getInt("ID_AufOperation") == 1) {
                    flaeche += r.getDouble("F");
                } else {
                    flaeche -= r.getDouble("F");
                }
            }
            r.close();
            st.close();
            con.close();
        } catch (SQLException e) {
            e.printStackTrace();
            return;
        }
        String f = String.format("%10.2f", flaeche);
        // Replacing the dot makes the decimal sign a comma even when the default locale formats
        // with a dot.
        f = f.replace(".", ",");
        String s = "Aufmaß (L x B): " + f + " m²";
        // Selects the position again, then clicks the first edit button when idPos lies above the
        // highest stored ID_Pos of the document, otherwise the second. Only after that click is
        // the text written into the second text line.
        selektZeile(idBeleg, idPos, -1);
        String sql2 = "select max(ID_Pos) as M from BelegPositionen where ID_Beleg = "+idBeleg;
        if (Main.getIntFromDB(sql2, "M") < idPos) {
            butEdit[0].doClick();
        } else {
            butEdit[1].doClick();
        }
        text2.getEingabe().setText(s);
    }

    
}
