package com.rentelin.de.faktura;

import com.inet.jortho.SpellChecker;
import com.rentelin.de.db.DBDate;
import com.rentelin.de.db.DBFloat;
import com.rentelin.de.db.JDBComboBox;
import com.rentelin.de.db.JDBFeld;
import com.rentelin.de.db.JDBFenster;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

@SuppressWarnings("serial")
public class JBelege extends JDBFenster {
	private int status;
	private JDBFeld feldID;
	private JDBFeld kunde, rechnungsnummer, belegtext, bestellnummer, ap, dat;
	private JDBFeld mwstID = null;
	private JDBFeld zkID = null;
	private JLabel sumNetto = new JLabel("0,00");
	private JLabel sumBrutto = new JLabel("0,00");

	private static final Logger logger = Logger.getLogger(JBelege.class.getName());
	private static volatile int[] $SWITCH_TABLE$com$isk$de$faktura$Main$Aufloesung;

	class XmlThread extends Thread {

		String outputFile;
		String pdfFilename;

		public XmlThread(String outputFile2, String pdfFilename2) {
			outputFile = outputFile2;
			pdfFilename = pdfFilename2;
		}

		/**
		 * Waits 500 ms, then copies the generated file over the target, replacing any existing
		 * file, and deletes the generated file. Errors are printed and the source may remain.
		 */
		public void run() {
			try {
				XmlThread.sleep(500);
				Path sourcePath = Paths.get(outputFile);
				Path targetPath = Paths.get(pdfFilename);
				Files.copy(sourcePath, targetPath, StandardCopyOption.REPLACE_EXISTING);
				Files.delete(sourcePath);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Lays out the receipt table for one status, or for a status range, and adds the yellow net
	 * and gross total labels below it. Returns null when no connection is available.
	 */
	private JPanel createTable2(int status, int statusEnterprise) {
		// Kompensator für verkleinertes Fenster
		int teiler = 1;
		int reduce = 0;
		int ausgleich = 0;
		// The switch table maps the resolution to case numbers 1, 2 and 4. Other resolutions keep
		// the full widths. Column widths use integer division. For example, with teiler 2 and
		// reduce 40, the ID column is 38 - 40/6 = 32, and with teiler 3 and reduce 65, the
		// customer column is 250 - 65/3 = 229.
		switch ($SWITCH_TABLE$com$isk$de$faktura$Main$Aufloesung()[Main.aufloesung.ordinal()]) {
		case 1:
			teiler = 2;
			reduce = 40;
			OFFSET_X = 5;
			// This subtracts from the shared TABLE_HEIGHT rather than assigning it, so the summary
			// row at TABLE_HEIGHT + 50 moves up with it.
			TABLE_HEIGHT -= 160;
			break;
		case 2:
			teiler = 2;
			reduce = 40;
			ausgleich = 20;
			TABLE_HEIGHT -= 160;
			break;
		case 4:
			teiler = 3;
			reduce = 65;
			OFFSET_X = 5;
			ausgleich = -2;
			TABLE_HEIGHT -= 130;
			break;
		default:
			break;
		}
		if (Main.bWindows)
			TABLE_HEIGHT -= 10;
		
		list = new ArrayList<JDBFeld>(10);
		feldID = new JDBFeld("ID_Beleg", "ID", 1, 38 - reduce / (3 * teiler),
				"Dies ist die ID des Datensatzes.");
		list.add(feldID);
		rechnungsnummer = new JDBFeld("rechnungsnummer", "Nummer", "", 90 - (reduce / (5 * teiler)) + ausgleich,
				"Automatisch generierte Rechnungsnummer.");
		list.add(rechnungsnummer);
		kunde = new JDBFeld("ID_Kunde", "Kunde", 1, 250 - reduce / teiler, "Kunden", "ID_Kunde",
				"Name", " where Art = 1 order by Upper(Name)", "Wählen Sie hier den Kunden aus.");
		list.add(kunde);
		// The <par> placeholder in the filter is bound to the customer's value, so the contact
		// list depends on the selected customer.
		ap = new JDBFeld("ID_Ansprechpartner", "Ansprechpartner", 1, 200 - reduce / teiler,
				"Ansprechpartner", "ID_Ansprechpartner", "concat(Name, ' ', Vorname)",
				" where ID_Kunde = <par> order by Name, Vorname", kunde.valueInt,
				"Wählen Sie hier den Ansprechpartner aus.");
		list.add(ap);
		String sTEXT = new String("");
		// Picks the date column for the receipt type. A status not listed here leaves the column
		// name empty.
		switch (status) {
		case 10:
			sTEXT = "DatAngebot";
			break;
		case 15:
			sTEXT = "DatAB";
			break;
		case 20:
			sTEXT = "DatLieferschein";
			break;
		case 30:
		case 31:
		case 32:
		case 34:
		case 35:
		case 50:
		case 60:
			sTEXT = "DatRechnung";
			break;
		case 40:
		case 41:
		case 42:
		case 45:
			sTEXT = "DatMahnung";
			break;
		}
		dat = new JDBFeld(sTEXT, "Datum", new DBDate("07.01.08", false), 128 - reduce / teiler + ausgleich, "Wählen Sie das Beleg-Datum aus.");
		list.add(dat);
		int offset = 0;
		if (Main.neueGUI == Main.GUI.Neu)
			offset = 70;
		int width1 = 410 + offset;
		int width2 = 80;
		if (Main.aufloesung == Main.Aufloesung.DSVGA) {
			width1 = 404 / (teiler +1);
			width2 = 80 - reduce / (teiler * 2);
		} else if (Main.aufloesung == Main.Aufloesung.WXGAHD) {
			width1 = 404 / (teiler +1);
			width2 = 80 - reduce / (teiler * 2);
		} else if (Main.aufloesung == Main.Aufloesung.WSXGA) {
			width1 = 240+ offset;
			width2 = 70;
		}
		belegtext = new JDBFeld("Belegtext", "Text", "", width1,
				"Geben Sie hier den Belegtext ein.");
		list.add(belegtext);
		bestellnummer = new JDBFeld("BestellnummerKunde", "Bestell-Nr. Kunde", "", 140 / teiler + ausgleich,
				"Geben Sie hier die Bestellnummer Ihres Kunden ein.");
		list.add(bestellnummer);
		mwstID = new JDBFeld("ID_MwSt", "MwSt", 1, width2, "MwSt", "ID_MwSt",
				"bezeichnung", " where ID_LK = " + Main.LK, "Wählen Sie die Mehrwertsteuer aus.");
		list.add(mwstID);
		// getCombo(0), getCombo(1) and getCombo(3) below rely on the combo fields being added in
		// the order customer, contact, VAT, payment terms. Reordering these adds breaks the
		// customer listener.
		zkID = new JDBFeld("ID_ZK", "ZK", 1, 80 - reduce / (teiler * 2), "ZK", "ID_ZK", "bezeichnung",
				"Wählen Sie die Zahlungskondition aus.");
		list.add(zkID);
		JDBFeld netto = new JDBFeld("netto", "Netto", new DBFloat("0.0"), 90 - reduce / (teiler * 2),
				"Geben Sie den Nettobetrag ein.");
		list.add(netto);
		JDBFeld brutto = new JDBFeld("brutto", "Brutto", new DBFloat("1.19"), 90 - reduce / (teiler * 2),
				"Geben Sie den Bruttobetrag ein.");
		list.add(brutto);
		defaultList = new ArrayList<JDBFeld>(10);
		defaultList.add(new JDBFeld("ID_BelegStatus", status, ""));
		defaultList.add(new JDBFeld("mwst", 3, ""));
		// In enterprise mode, a nonzero statusEnterprise selects the whole range from status to
		// statusEnterprise. Otherwise only these two exact values match.
		if (Main.enterprise && statusEnterprise > 0) {
			filter = new String(" where ID_BelegStatus >= ");
			filter += status;
			filter += " AND ID_BelegStatus <= ";
			filter += statusEnterprise;
		} else {
			filter = new String(" where ID_BelegStatus = ");
			filter += status;
			if (statusEnterprise > 0) {
				filter += " or ID_BelegStatus = ";
				filter += statusEnterprise;
			}
		}
		Connection conn = getConnection();
		if (conn == null)
			return null;
		// Set before super.createTable so the narrow layouts are built with this offset.
		if (Main.aufloesung == Main.Aufloesung.WXGAHD || Main.aufloesung == Main.Aufloesung.DSVGA) 
			OFFSET_X = 1;
		JPanel panel = super.createTable(list, conn, this);
		JDBComboBox combo = getCombo(0);
		JDBComboBox comboAP = getCombo(1);
		JDBComboBox comboZK = getCombo(3);
		// Listener für Kunden
		combo.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					Object item = e.getItem();
					String s = (String) item;
					int par = getKundenID(s);
					AktComboThread thread = new AktComboThread(par, ap, getLastSelectedIndex(), comboAP, comboZK);
					thread.start();
				}
			}
		});
		if (Main.spellChecking > 0) {
			// Rechtschreibprüfung 
			SpellChecker.registerDictionaries(Main.getUrl(), Main.getSpell());
			SpellChecker.register(belegtext.getEingabe());
		}
		sumNetto.setOpaque(true);
		sumNetto.setBackground(Color.YELLOW);
		int y = TABLE_HEIGHT + 50;
		int x = netto.getXpos();
		offset = 0;
		if (Main.nimbus)
			offset += 2;
		// Each total label is as wide as the gap between the netto and brutto columns. It is
		// narrowed by 2 px more under Nimbus.
		int w = brutto.getXpos() - x - offset - 1;
		int h = 17;
		sumNetto.setHorizontalAlignment(SwingConstants.RIGHT);
		sumNetto.setBounds(x, y, w, h);
		panel.add(sumNetto);
		sumBrutto.setOpaque(true);
		sumBrutto.setBackground(Color.YELLOW);
		x = brutto.getXpos();
		sumBrutto.setHorizontalAlignment(SwingConstants.RIGHT);
		sumBrutto.setBounds(x, y, w, h);
		panel.add(sumBrutto);
		return panel;
	}

	@Override
	public void addButtonAction(int currentRowNumber) {
		// Untertabelle mit allen Daten einen angezeigten Beleges anzeigen
		final Main.WindowList frameNo = Main.getFrameNo(status);
		// When the position window closes, the totals are recalculated, the previous panel is
		// restored and the edited receipt row is selected again.
		IfWindowClosed ifWindowClosed = new IfWindowClosed() {
			public void windowClosed(int id) {
				updateSumme(id);
				Main.restorePanel(frameNo);
				selektZeile("" + id);
			}
		};
		// neues JPanel mit Titel usw.
		JPanel p = new JPanel(new BorderLayout());
		p.setBackground(Color.WHITE);
		JPositionen framePos = new JPositionen("Belegpositionen", currentRowNumber, status, hatGewerk(currentRowNumber),
				ifWindowClosed);
		p.add(framePos);
		JPanel p1 = new JPanel(new BorderLayout());
		p1.setBackground(Color.WHITE);
		p1.add(getBelegHeaderPanel(currentRowNumber));
		p1.add(new JLabel("  "), BorderLayout.WEST);
		JLabel alignRight = new JLabel("                     ");
		p1.add(alignRight, BorderLayout.EAST);
		JLabel l = new JLabel("  " + belegtext.getEingabe().getText());
		l.setBackground(Color.WHITE);
		l.setFont(Main.fontBig);
		l.setBackground(Color.WHITE);
		p1.add(l, BorderLayout.SOUTH);
		p.add(p1, BorderLayout.NORTH);
		Main.showPanel(p);
	}

	/**
	 * <pre>
	 * Rückgabe eines Panels mit Kopfdaten für den Beleg, enthält:
	 * - Kundenadresse
	 * - Logo
	 * - Belegart
	 * - Datum, Rechnungsnummer, Steuernummer
	 * </pre>
	 */
	private JPanel getBelegHeaderPanel(int idBeleg) {
		// The first three grid cells hold the address, the logo and the title. The fourth holds a
		// 2x2 grid whose only non-blank cell, bottom right, is the date, number and tax number
		// box.
		JPanel pan = new JPanel(new GridLayout(2, 2, 10, 2));
		pan.setBackground(Color.WHITE);
		JEditorPane e = new JEditorPane();
		e.setText(Main.getAdresse(getConnection(), idBeleg, false));
		JPanel pAngebot = new JPanel(new BorderLayout());
		pAngebot.setBackground(Color.WHITE);
		JLabel Titel = new JLabel(" " + getStatusText(status));
		Titel.setFont(Main.fontHeader);
		pAngebot.add(new JLabel(" "), BorderLayout.NORTH);
		pAngebot.add(Titel);
		pAngebot.add(new JLabel(" "), BorderLayout.SOUTH);
		pan.add(e);
		// Logo setzen
		ImageIcon image = new ImageIcon(Main.PREFIX_REPORT + "isk.png");
		pan.add(new JLabel(image, SwingConstants.RIGHT));
		pan.add(pAngebot);
		JPanel panAussen = new JPanel(new GridLayout(2, 2));
		panAussen.setBackground(Color.WHITE);
		JPanel panDatum = new JPanel(new GridLayout(3, 2, 2, 2));	// 3 Zeilen, 2 Spalten
		panDatum.setBackground(Color.WHITE);
		BevelBorder b = new BevelBorder(BevelBorder.LOWERED);
		panDatum.setBorder(b);
		JLabel[] lab = new JLabel[6];
		lab[0] = new JLabel("Datum:");
		lab[1] = new JLabel(dat.getEingabe().getText());
		lab[2] = new JLabel("Rechnungsnummer:");
		lab[3] = new JLabel(rechnungsnummer.getEingabe().getText());
		lab[4] = new JLabel("Steuernummer:");
		// A separate connection is used for the tax number and is closed here right after use.
		Connection con = getConnection();
		lab[5] = new JLabel(Main.getSteuernummer(con, false));
		try {
			con.close();
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		for (int i = 0; i < 6; i++) {
			lab[i].setBorder(b);
			panDatum.add(lab[i]);
		}
		// Ränder für Alignment einfügen
		panAussen.add(new JLabel(" "));
		panAussen.add(new JLabel(" "));
		panAussen.add(new JLabel(" "));
		panAussen.add(panDatum);
		pan.add(panAussen);
		return pan;
	}

	/**
	 * prüfen, ob der Beleg Gewerkdaten enthält
	 */
	private boolean hatGewerk(int id) {
		// Returns false both when no row exists and when the query fails.
		String sQuery = "select hatGewerk from Belege where ID_Beleg = " + id;
		Statement st;
		boolean ret = false;
		try {
			st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			ResultSet r = st.executeQuery(sQuery);
			if (r.next())
				ret = r.getInt("hatGewerk") == 1;
			r.close();
			st.close();
			logger.info("SQL: " + sQuery);
		} catch (SQLException e1) {
			logger.severe("Fehler bei SQL-Anweisung: " + sQuery);
			logger.severe(e1.getMessage());
			return false;
		}
		return ret;
	}

	/**
	 * prüfen, ob der Beleg Aufmass hat
	 */
	private boolean hatAufmass(int id) {
		// True only if at least one Aufmass row references the receipt.
		String sQuery = "select count(*) as ANZ from Aufmass where ID_Beleg = " + id;
		Statement st;
		boolean ret = false;
		try {
			st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			ResultSet r = st.executeQuery(sQuery);
			if (r.next())
				ret = r.getInt("ANZ") > 0;
			r.close();
			st.close();
			logger.info("SQL: " + sQuery);
		} catch (SQLException e1) {
			logger.severe("Fehler bei SQL-Anweisung: " + sQuery);
			logger.severe(e1.getMessage());
			return false;
		}
		return ret;
	}

	/**
	 * mit facturx-pdfgen ein XML an das PDF anhängen
	 */
	private void combinePDF_XML(int id, String pdfFilename) {
		String outputFile = getArchiveFileName(id);
		String xmlFilename = outputFile + ".xml";
		outputFile = outputFile + "_NEU" + ".pdf";
		String[] unite = new String[4];
		unite[0] = "/usr/local/bin/facturx-pdfgen";	
		unite[1] = pdfFilename;
		unite[2] = xmlFilename;
		unite[3] = outputFile;

		logger.fine("Starte facturx-pdfgen");
		try {
			Process p = Runtime.getRuntime().exec(unite);
			// The exit code is only logged. The copy thread starts whatever the tool returned.
			int ret = p.waitFor();
			pdfFilename = pdfFilename.replace("-A.pdf", ".pdf");
			// Ergebnis verzögert über die Zieldatei kopieren
			XmlThread thread = new XmlThread(outputFile, pdfFilename);
			thread.start();
			logger.info("Erzeugen der XML-Rechnung: " + ret);
			logger.info("pdfgen: " + unite[1] + " " + unite[2] + " " + unite[3]);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
