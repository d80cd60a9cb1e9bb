package com.rentelin.de.faktura;
import com.rentelin.de.db.DbMode;
import com.rentelin.de.db.IfWndClose;
import com.rentelin.de.db.JDBButton;
import com.rentelin.de.db.JDBFeld;
import com.rentelin.de.db.JDBFenster;
import com.rentelin.de.faktura.auswertungen.JMahnungAktualisieren;
import com.rentelin.de.faktura.stamm.JStammdaten;
import org.mustangproject.Product;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import com.rentelin.de.db.DBDate;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Properties;
import com.inet.jortho.SpellChecker;
import com.rentelin.de.db.DBFloat;
import com.rentelin.de.db.JDBComboBox;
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
import javax.swing.JEditorPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.math.BigDecimal;
import java.awt.Desktop;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import jimm.datavision.FieldWalker;
import jimm.datavision.Parameter;
import jimm.datavision.Report;
import jimm.datavision.field.Field;
import jimm.datavision.layout.pdf.PDFLE;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Date;

/**
 * Extends JDBFenster, whose members conn, list, defaultList, filter, TABLE_HEIGHT, OFFSET_X,
 * refresh, insertNewDS, saveDS, getNewID and selektZeile are used throughout. The form fields
 * declared here are the same objects the base window edits, so setting them and calling saveDS
 * stores a record.
 */
public class JBelege extends JDBFenster {
	
	private static final long serialVersionUID = 4590386152471465662L;

	/**
	 * Window status, set only by the three-argument constructor that builds the full window.
	 * getOldStatus, getNewStatus, getArchiveFileName, setStatus, drucken and refreshButtons all
	 * branch on it. The two selection constructors leave it at 0.
	 */
	private int status;

	/**
	 * Form columns of the table. They are created in createTable2 and stay null until then, so the
	 * listeners and helpers that read them only work after a table was built.
	 */
	private JDBFeld 	feldID;
	private JDBFeld 	kunde;
	private JDBFeld 	rechnungsnummer;
	private JDBFeld 	belegtext;
	private JDBFeld 	bestellnummer;
	private JDBFeld 	ap;
	private JDBFeld 	dat;
	/**
	 * MwSt and ZK lookup columns. createAnzahlung, createAbschlag, the Korrekturrechnung button
	 * and neuerDatensatz write combo texts into them so that the base window stores the matching
	 * IDs on save.
	 */
	private JDBFeld     mwstID = null;
	private JDBFeld     zkID = null;
	
	/**
	 * Sum labels placed under the netto and brutto columns. setMode fills them in BROWSE mode with
	 * the totals over every row that the current filter selects.
	 */
	private JLabel		sumNetto 	= new JLabel("0,00");
	private JLabel		sumBrutto	= new JLabel("0,00");
	
	
	/**
	 * Last mode passed to setMode, kept so that refreshButtons without an argument can apply the
	 * enable rules again after a refresh.
	 */
	private DbMode		dbMode;
	
	private static final Logger logger = Logger.getLogger(JBelege.class.getName());


	/**
	 * Side buttons that the main constructor adds. refreshButtons walks this list and matches
	 * buttons by their name to add enable rules that depend on the data.
	 */
	ArrayList<JDBButton> addButtonList = new ArrayList<JDBButton>(10);

	/**
	 * Konstruktor für die Auswahl von Belegen mit einem Statusbereich
	 */
	public JBelege(String sTitel, int status, boolean auswahl, int status2) {
		// Selection window over a status range. createTable2 returns null when no database
		// connection exists, and the window then stays without a table.
		super(sTitel, "Belege", -1, auswahl);
		JPanel table = createTable2(status, status2);
		if (table != null) add(table);
	}
	
	
	
	/**
	 * @return Zahlungskondition aus der Stammdatentabelle Kunden
	 */
	public String getZK() {
		// The SQL is built from the customer currently shown in the kunde field but is run only
		// for a positive customer ID.
		String sql = new StringBuilder(
				"select zk.bezeichnung as ZK FROM Kunden k Left join ZK zk on (k.ID_ZK = zk.ID_ZK) where ID_Kunde = ")
				.append(kunde.valueInt).toString();

		if (kunde.valueInt > 0) {
			String vorbelegung_zk = Main.getStringFromDB(sql, "ZK");
			// A missing name, or one of a single character, falls back to Main.vorbelegung_zk, so
			// a customer without its own ZK gets the default condition.
			if (vorbelegung_zk != null && vorbelegung_zk.length() > 1) return vorbelegung_zk;
		}
		return Main.vorbelegung_zk;
	}

	/**
	 * Konstruktor für die Auswahl von Belegen eines Status
	 */
	JBelege(String sTitel, int status, boolean auswahl) {
		// Selection window over exactly one status, used by the take-over and Anzahlung dialogs.
		super(sTitel, "Belege", -1, auswahl);
		JPanel table = createTable(status);
		if (table != null) add(table);
	}

	/**
	 * Full window for one status. It first prepares three listeners that the side buttons and the
	 * popup share: al takes over vouchers from the predecessor status, al2 undoes, and al3
	 * advances. Then it builds the table (invoices also show 34, reminders also 45), adds status-
	 * and edition-dependent buttons, and finally installs the context menu.
	 */
	JBelege(int status, String sKunde, boolean hideNewButton) {
		super(sKunde, "Belege", "Positionen", false, hideNewButton);
		this.status = status;

		ActionListener al = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// getOldStatus returns 0 for window statuses without a listed predecessor, for
				// example 10. In that case there is nothing to take over and the listener stops.
				int belegstatus = getOldStatus(status);
				if (belegstatus == 0) {
					logger.fine("Falscher Belegstatus (0)!");
					return;
				}
				String s = "Übernahme ";
				// For 60 the dialog lists paid invoices: getOldStatus gives 50 here, and the
				// chosen voucher is passed to genGutschrift rather than to setStatus.
				if (status == 60) s += " von bezahlten Rechnungen als Gutschrift";
				else {
					s += getStatusText(belegstatus);
					s += " zu " + getStatusText(status);
					s += " aus folgenden " + getStatusText(belegstatus);
					s += "en:";
				}
				JBelege belegePanel = null;
				// In the reminder window the predecessor is 30, so the selection covers 30 through
				// 33 and final invoices can be reminded too. Without enterprise mode createTable2
				// turns this into exactly 30 or 33.
				if (status == 40) belegePanel = new JBelege(s, belegstatus, false, 33);
				else belegePanel = new JBelege(s, belegstatus, false);

				// The selection window reports the chosen ID. Any ID above 0 is acted on, while 0
				// or less only restores this window and changes nothing.
				belegePanel.addCloseListener(new IfWndClose() {
					@Override
					public void uebernehmen(int id, String zeitraum) {
						if (id > 0) {
							// setStatus gets weiter false here, yet it still stamps the date
							// column, because the new status equals the window status. Taking an
							// offer over into the Lieferschein window therefore sets
							// DatLieferschein and the position delivery dates.
							if (status == 60) genGutschrift(id);
							else
								setStatus(id, status, false);
						}
						Main.restorePanel(Main.getFrameNo(status));
						if (id > 0)
							selektZeile(id, 0, -1);
					}
				});
				Main.showPanel(belegePanel);
			}
		};
		// Rückgängig: status 34 is the mark set on generated correction invoices, status 60 on
		// credit notes. Such a voucher is deleted after preDelete agrees. Any other voucher moves
		// back to its predecessor status.
		ActionListener al2 = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The ID is read from the ID field of the selected row. Only a positive value
				// triggers any change.
				int id = (int) JDBFeld.getLong(feldID.getEingabe().getText());
				if (id > 0) {
					// The stored status is read because mixed views, such as 30 with 34, can hold
					// rows whose status differs from the window status.
					int st = getStatus(id);
					if (st == 34 || st == 60) {
						if (preDelete(id)) {
							deleteBeleg(id);
							refresh();
						}
					} else
						setStatus(id, getOldStatus(st), false);

				}
			}
		};
		// Weiter: moves the selected voucher to its successor status. The last argument is true
		// here and false for every other status change in this class. A voucher without a
		// successor (0, e.g. a letzte Mahnung) stays where it is.
		ActionListener al3 = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int id = (int) JDBFeld.getLong(feldID.getEingabe().getText());
				if (id > 0) {
					// In the reminder window getNewStatus follows the stored status: 40 becomes
					// 41, 41 becomes 42, and 42 becomes 45.
					int neu = getNewStatus(getStatus(id));
					if (neu > 0)
						setStatus(id, neu, true);
				}
			}
		};

		// The invoice window also lists 34 and the reminder window also lists 45. In enterprise
		// mode these become the ranges 30 to 34 and 40 to 45, otherwise exact pairs.
		JPanel table = null;
		if (status == 30) table = createTable2(status, 34);
		else if (status == 40) table = createTable2(status, 45);
		else
			table = createTable(status);
		if (table != null) {
			// x position kept free for the Abo-laden button in the old layout. For 30 the
			// Übernehmen button is shifted right by 41 pixels so that the 40-pixel Abo button fits
			// in front of it.
			int xPosAbo = 0;
			add(table);
			String hlp;
			ImageIcon image;
			// Offer window: customer entry, customer search and, in pro mode, the template
			// buttons. No take-over or undo buttons, since offers have no predecessor.
			if (status == 10) { // Angebot
				// Kunden anlegen
				image = Main.getImageIcon("images/kunden_klein.png");
				JDBButton butKunde = new JDBButton("Kunden", DbMode.BROWSE, image, JDBButton.ButtonKind.Side);
				if (Main.tooltip >= 1)
					butKunde.setToolTipText("Hiermit wechseln Sie in die Erfassungsmaske für Kunden");
				table.add(butKunde);
				addButtonList.add(butKunde);
				// Old layout: a row of buttons below the table, each Main.buttonWidth wide with 1
				// pixel between them, with x advancing. New layout: 60-pixel square icon buttons
				// stacked right of the table, with y advancing by 70.
				int x = OFFSET_X;
				int y = TABLE_HEIGHT + OFFSET_Y + 40;
				int w = Main.buttonWidth;
				if (Main.neueGUI == Main.GUI.Neu) {
					if (Main.aufloesung == Main.Aufloesung.FullHD) x = TABLE_WIDTH + 60;
					else
						x = TABLE_WIDTH + 45;
					y = OFFSET_Y + 10;
					w = 60;
				}

				if (Main.neueGUI == Main.GUI.Neu) {
					butKunde.setBounds(x, y, w, w);
					y += w + 10;
					// In the new layout only the icon is shown. The tooltip, when enabled, carries
					// the meaning instead.
					butKunde.setText("");
				} else {
					butKunde.setBounds(x, y, w, 40);
					x += Main.buttonWidth + 1;
				}
				butKunde.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						IfWindowClosed ifWinClosed = new IfWindowClosed() {
							@Override
							public void windowClosed(int id) {
								// Reloading the combo lists makes a customer that was just created
								// in the master data selectable here.
								refreshCombo();
							}
						};
						JStammdaten.showWindow(JStammdaten.MenuAuswahl.Kunden, ifWinClosed);
					}
				});

				image = Main.getImageIcon("images/suche.png");
				JDBButton butSucheKunde = new JDBButton("Kundensuche", DbMode.BROWSE, image,
						JDBButton.ButtonKind.Side);
				if (Main.tooltip >= 1)
					butSucheKunde.setToolTipText("Hiermit suchen Sie einen Kunden zur Angebotserstellung");
				table.add(butSucheKunde);
				addButtonList.add(butSucheKunde);

				if (Main.neueGUI == Main.GUI.Neu) {
					butSucheKunde.setBounds(x, y, w, w);
					y += w + 10;
					butSucheKunde.setText("");
				} else {
					butSucheKunde.setBounds(x, TABLE_HEIGHT + OFFSET_Y + 40, Main.buttonWidth, 40);
					x += Main.buttonWidth + 1;
				}
				butSucheKunde.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						IfWindowClosed ifWinClosed = new IfWindowClosed() {
							@Override
							public void windowClosed(int id) {
								refreshCombo();
								// A positive ID from the customer search starts a new voucher for
								// that customer through insertNew.
								if (id > 0)
									insertNew(id);
							}
						};
						JStammdaten.showWindow(JStammdaten.MenuAuswahl.SucheKunde, ifWinClosed);
					}
				});

				if (Main.pro) {
					image = Main.getImageIcon("images/muster_laden.png");
					// Created before the save button so that the save listener can re-enable it.
					// It is added to the panel further down.
					JDBButton butLaden = new JDBButton("Muster laden", DbMode.BROWSE, image, JDBButton.ButtonKind.Side);
					if (Main.tooltip >= 1)
						butLaden.setToolTipText(
								"Hiermit laden Sie ein Musterangebot um dieses als neues Angebot weiterzuverwenden.");

					image = Main.getImageIcon("images/muster.png");
					JDBButton but = new JDBButton("als Muster speichern", DbMode.BROWSE, image,
							JDBButton.ButtonKind.Side);
					if (Main.tooltip >= 1)
						but.setToolTipText(
								"Hiermit speichern Sie das selektierte Angebot als Muster um dieses später wieder zuverwenden.");
					table.add(but);
					addButtonList.add(but);
					if (Main.neueGUI == Main.GUI.Neu) {
						but.setBounds(x, y, w, w);
						y += w + 10;
						but.setText("");
					} else {
						but.setBounds(x, TABLE_HEIGHT + OFFSET_Y + 40, Main.buttonWidth, 40);
						x += Main.buttonWidth + 1;
					}
					but.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							int id = (int) JDBFeld.getLong(feldID.getEingabe().getText());
							if (id > 0) {
								String s = JOptionPane.showInputDialog("Name des Musters");
								if (s != null && !s.isEmpty()) {
									// getMusterID returns 0 when no template has this name, and a
									// new template is then inserted. An existing name is
									// overwritten only after YES, by deleting its old rows and
									// saving it again under a new ID.
									int id_muster = getMusterID(s);
									if (id_muster > 0) {
										int i = JOptionPane.showConfirmDialog(null,
												"Es existiert schon ein Muster mit diesem Name. Überschreiben?",
												"Achtung", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
										if (i == JOptionPane.YES_OPTION) {
											saveMuster(id, id_muster, s);
										}
									} else
										saveMuster(true, id, s);
								}
								// Saving may have created the first template, so the enable state
								// of Muster laden is checked again.
								butLaden.setEnabled(getMusterVorhanden());
							}
						}
					});
					// Starts enabled only if the Muster table holds at least one row.
					butLaden.setEnabled(getMusterVorhanden());
					table.add(butLaden);
					addButtonList.add(butLaden);
					if (Main.neueGUI == Main.GUI.Neu) {
						butLaden.setBounds(x, y, w, w);
						y += w + 10;
						butLaden.setText("");
					} else {
						butLaden.setBounds(x, TABLE_HEIGHT + OFFSET_Y + 40, Main.buttonWidth, 40);
						x += Main.buttonWidth + 1;
					}
					butLaden.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							// The chooser reports the chosen template ID. loadMuster(true, id)
							// copies it into a new offer after this window is shown again.
							JMusterLaden ml = new JMusterLaden(true, false, new IfWindowClosed() {
								@Override
								public void windowClosed(int id) {
									Main.restorePanel(Main.WindowList.Angebot);
									if (id > 0)
										loadMuster(true, id);

								}
							});
							Main.showPanel(ml);
						}
					});

					// Initial enable state: only when a row with a positive ID is selected.
					// refreshButtons keeps this up to date later.
					but.setEnabled((int) JDBFeld.getLong(feldID.getEingabe().getText()) > 0);
				}
			} else if (status <= 40 || (status == 60 && Main.enterprise)) {
				int x = OFFSET_X;
				int y = TABLE_HEIGHT + OFFSET_Y + 40;
				int w = Main.buttonWidth;
				if (Main.neueGUI == Main.GUI.Neu) {
					if (Main.aufloesung == Main.Aufloesung.FullHD) x = TABLE_WIDTH + 60;
					else
						x = TABLE_WIDTH + 35;
					y = OFFSET_Y + 10;
					w = 60;
				}

				image = null;
				// übernehmen + rückgängig
				image = Main.getImageIcon("images/uebernehmen.png");

				JDBButton but = new JDBButton("Übernehmen", DbMode.BROWSE, image, JDBButton.ButtonKind.Side);
				// The tooltip reads, for example, "eine <invoice name> aus <predecessor name>",
				// using the indefinite accusative form built by getStatusText.
				hlp = getStatusText(this.status, 4, false);
				hlp += " aus " + getStatusText(getOldStatus(this.status));
				if (Main.tooltip >= 1)
					but.setToolTipText("Hiermit übernehmen Sie " + hlp);
				table.add(but);
				addButtonList.add(but);
				if (Main.neueGUI == Main.GUI.Neu) {
					but.setBounds(x, y, w, w);
					y += w + 10;
					but.setText("");
				} else {
					if (status == 30) {
						xPosAbo = x;
						x += 41;
					}
					but.setBounds(x, TABLE_HEIGHT + OFFSET_Y + 40, Main.buttonWidth, 40);
					x += Main.buttonWidth + 1;
				}
				but.addActionListener(al);
				image = Main.getImageIcon("images/undo.png");
				JDBButton but2 = new JDBButton("Rückgängig", DbMode.BROWSE, image, JDBButton.ButtonKind.Side);
				hlp = getStatusText(this.status, 3, true);
				hlp += " wieder " + getStatusText(getOldStatus(this.status), 4, false);
				if (Main.tooltip >= 1)
					but2.setToolTipText("Hiermit wird aus " + hlp);
				table.add(but2);
				addButtonList.add(but2);

				if (Main.neueGUI == Main.GUI.Neu) {
					but2.setBounds(x, y, w, w);
					y += w + 10;
					but2.setText("");
				} else {
					but2.setBounds(x, y, Main.buttonWidth, 40);
					x += Main.buttonWidth + 1;
				}
				but2.addActionListener(al2);

				// A delivery address that differs from the customer address can be set only for AB
				// and Lieferschein vouchers in pro mode. drucken later reads it for these two
				// statuses.
				if (Main.pro && (status == 15 || status == 20)) {
					image = Main.getImageIcon("images/abwLA.png");
					JDBButton butAbwL = new JDBButton("Abw. Lieferadr.", DbMode.BROWSE, image,
							JDBButton.ButtonKind.Side);
					if (Main.tooltip >= 1)
						butAbwL.setToolTipText(
								"Hiermit legen Sie eine abweichende Lieferadresse für die Bestellung des Kunden fest.");
					table.add(butAbwL);
					addButtonList.add(butAbwL);
					if (Main.neueGUI == Main.GUI.Neu) {
						butAbwL.setBounds(x, y, w, w);
						y += w + 10;
						butAbwL.setText("");
					} else {
						butAbwL.setBounds(x, TABLE_HEIGHT + OFFSET_Y + 40, Main.buttonWidth, 40);
						x += Main.buttonWidth + 1;
					}
					butAbwL.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {

							// Uses the key of the selected table row. With no selection an error
							// dialog is shown instead of opening the address editor.
							int id = getSchluessel().getKey();
							if (id > 0) {
								JAbwLieferadresse abwLA = new JAbwLieferadresse("Belege", id, status);
								Main.showPanel(abwLA);
							} else {
								JOptionPane.showConfirmDialog(Main.getMainFrame(), "Es ist kein Beleg selektierte.",
										"Achtung", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);
							}
						}
					});
				}

				// **** Anzahlung **************
				if (Main.pro && status == 30) {
					image = Main.getImageIcon("images/anzahlung.png");
					JDBButton butAnz = new JDBButton("Anzahlung erzeugen", DbMode.BROWSE, image,
							JDBButton.ButtonKind.Side);
					if (Main.tooltip >= 1)
						butAnz.setToolTipText("Hiermit erzeugen Sie aus einem Angebot eine Anzahlungsrechnung.");
					table.add(butAnz);
					addButtonList.add(butAnz);
					if (Main.neueGUI == Main.GUI.Neu) {
						butAnz.setBounds(x, y, w, w);
						y += w + 10;
						butAnz.setText("");
					} else {
						butAnz.setBounds(x, TABLE_HEIGHT + OFFSET_Y + 40, Main.buttonWidth, 40);
						x += Main.buttonWidth + 1;
					}
					butAnz.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							String s = "Auswahl Angebote für Anzahlung";
							// Only offers (status 10) are offered as the base of an Anzahlung.
							JBelege frame = new JBelege(s, 10, true);
							frame.addCloseListener(new IfWndClose() {
								@Override
								public void uebernehmen(int id, String zeitraum) {
									if (id > 0) {
										String s = JOptionPane.showInputDialog(
												"Geben Sie den Prozentwert der Anzahlung ein (Bsp.: 30 = 30% Anzahlung)");
										if (s != null && !s.isEmpty()) {
											// The percentage must lie strictly between 5 and 90.
											// For example, 30 becomes the factor 0.30, while 5 or
											// 90 themselves show the warning.
											int prozente = (int) JDBFeld.getLong(s);
											if (prozente > 5 && prozente < 90)
												createAnzahlung(id, prozente / 100.0);
											else
												JOptionPane.showMessageDialog(JBelege.this,
														"Der eingegebene Wert passt nicht in den Berich von 5 - 90 %!",
														"Achtung", JOptionPane.WARNING_MESSAGE);
										}
									}
									Main.restorePanel(Main.getFrameNo(status));
								}
							});
							Main.showPanel(frame);
						}
					});
				}
				// Abschlagsrechnungen
				if (Main.enterprise && status == 30) {
					image = Main.getImageIcon("images/abschlag.png");
					JDBButton butAnz = new JDBButton("Abschlagsrech. erzeugen", DbMode.BROWSE, image,
							JDBButton.ButtonKind.Side);
					if (Main.tooltip >= 1)
						butAnz.setToolTipText("Hiermit erzeugen Sie aus einem Angebot eine Abschlagsrechnung.");
					table.add(butAnz);
					addButtonList.add(butAnz);
					if (Main.neueGUI == Main.GUI.Neu) {
						butAnz.setBounds(x, y, w, w);
						y += w + 10;
						butAnz.setText("");
					} else {
						butAnz.setBounds(x, TABLE_HEIGHT + OFFSET_Y + 40, Main.buttonWidth, 40);
						x += Main.buttonWidth + 1;
					}
					butAnz.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							String s = "Auswahl Angebote für Abschlagsrechnung";
							// Enterprise mode is always on in this branch, so the range filter
							// lists statuses 10 to 29.
							JBelege frame = new JBelege(s, 10, true, 29);
							frame.addCloseListener(new IfWndClose() {
								@Override
								public void uebernehmen(int id, String zeitraum) {
									if (id > 0) {
										// The maximum is the netto of the chosen voucher rounded
										// to cents. For example, netto 1234.567 gives m = 123457
										// and the hint "(maximal: € 1234,57)", while max becomes
										// 1234.0 because m / 100 is integer division.
										double max = getSumme(id);
										max *= 100.;
										max += 0.5; // runden
										int m = (int) max;
										max = m / 100;
										String h = "(maximal: " + Main.Waehrung + " " + m / 100 + "," + (m % 100 < 10 ? "0" : "") + m % 100 + ")";
										String s = JOptionPane.showInputDialog(
												"Geben Sie den Netto-Abschlagsbetrag ein " + h + ":\n\n"
														+ "Um die Schlussrechnung zu erstellen, geben Sie den noch ausstehenden Restbetrag ein.");

										if (s != null && !s.isEmpty()) {
											// The cast keeps only whole currency units of the
											// entered amount.
											double betrag = (int) JDBFeld.getFloat(s);
											// Amounts from just over 100 up to just under max
											// create a progress invoice. The remaining amount (max)
											// or more turns the voucher into a final invoice (33).
											// Amounts of 100 and below only show the warning.
											if (betrag > 100 && betrag < max)
												createAbschlag(id, betrag);
											else if (betrag >= max) {
												// Status 33 makes setStatus stamp DatRechnung even
												// with weiter false. The voucher becomes the final
												// invoice without new positions.
												setStatus(id, 33, false); // Schlussrechnung
												selektZeile(id, 0, -1);
											} else
												JOptionPane.showMessageDialog(JBelege.this,
														"Der eingegebene Wert passt nicht in den Berich von "
																+ Main.Waehrung + " 100,00 - " + max + "!",
														"Achtung", JOptionPane.WARNING_MESSAGE);

										}
									}
									Main.restorePanel(Main.getFrameNo(status));
								}
							});
							Main.showPanel(frame);
						}
					});

					// Korrekturrechnungen
					image = Main.getImageIcon("images/korrektur.png");
					JDBButton butKorr = new JDBButton("Korrekturrech. erzeugen", DbMode.BROWSE, image,
							JDBButton.ButtonKind.Side);
					if (Main.tooltip >= 1)
						butKorr.setToolTipText("Hiermit erzeugen Sie eine Korrekturrechnung.");
					table.add(butKorr);
					addButtonList.add(butKorr);
					if (Main.neueGUI == Main.GUI.Neu) {
						butKorr.setBounds(x, y, w, w);
						y += w + 10;
						butKorr.setText("");
					} else {
						butKorr.setBounds(x, TABLE_HEIGHT + OFFSET_Y + 40, Main.buttonWidth, 40);
						x += Main.buttonWidth + 1;
					}
					butKorr.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {

							// The selected invoice ID is read before insertNewDS switches the form
							// to the new record.
							int id_alt = (int) JDBFeld.getLong(feldID.getEingabe().getText());
							// neuen Beleg anlegen
							int id_neu = JBelege.super.insertNewDS();

							GregorianCalendar cal = new GregorianCalendar();
							DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);

							// Datum auf Heutigen setzen
							JBelege.this.dat.set(df.format(cal.getTime()));
							df = DateFormat.getDateInstance(DateFormat.MEDIUM);
							String dat = df.format(cal.getTime());
							// Rechnungsnummer zur Jahreszahl ermitteln
							rechnungsnummer.set(getRechnungsnummer(dat.substring(6, 10)));
							// Standardwerte für MwSt. und ZK setzen
							mwstID.getEingabe().setComboText(Main.vorbelegung_mwst);
							zkID.getEingabe().setComboText(Main.vorbelegung_zk);
							String hlp = dat.substring(8) + ".";
							hlp += dat.substring(5, 7) + ".";
							hlp += dat.substring(0, 4) + ".";
							dat = hlp;

							belegtext.set("Korrekturrechnung");
							// The old invoice number goes into the customer order number field.
							// For status 34, getKundenBestellnummer turns it into the sentence
							// that cancels that invoice on the printout.
							bestellnummer.set(getRechnungsnummerFromID(id_alt));
							// The header must be saved before setStatus and before the positions
							// are copied, because both work on the stored row.
							JBelege.super.saveDS(); // speichern
							// With window status 30 and weiter false, setStatus writes only the
							// 34, and no date column changes.
							setStatus(id_neu, 34, false); // erzeugten DS markieren

							// Copies the positions from BelegPositionen of the old invoice.
							// updateSumme then stores negative sums because the status is 34.
							loadMusterPositionen(id_alt, id_neu, false);
							updateSumme(id_neu);
						}
					});

					// Legend for the row colours that the status icons stand for. The second row
					// sits 22 pixels below the first, and each row holds two labels side by side.
					if (Main.showStatusfarben) {
						int yF = TABLE_HEIGHT + OFFSET_Y + 75;
						if (Main.neueGUI == Main.GUI.Neu) yF -= 35;
						image = Main.getImageIcon("images/statusR31.png");
						JLabel lab1 = new JLabel("Abschlagsrechnung", image, JLabel.LEFT);
						table.add(lab1);
						int xF = Main.buttonWidth + 1;
						// In the old layout the legend starts 95 pixels right of the last button.
						if (Main.neueGUI != Main.GUI.Neu) xF = x + 95;
						lab1.setBounds(xF, yF, Main.buttonWidth, 22);

						xF += Main.buttonWidth + 1;
						image = Main.getImageIcon("images/statusR32.png");
						JLabel lab2 = new JLabel("Anzahlung", image, JLabel.LEFT);
						table.add(lab2);
						lab2.setBounds(xF, yF, Main.buttonWidth, 22);

						xF -= Main.buttonWidth + 1;
						yF += 22;
						image = Main.getImageIcon("images/statusR33.png");
						JLabel lab3 = new JLabel("Schlussrechnung", image, JLabel.LEFT);
						table.add(lab3);
						lab3.setBounds(xF, yF, Main.buttonWidth, 22);

						xF += Main.buttonWidth + 1;
						image = Main.getImageIcon("images/statusR35.png");
						JLabel lab4 = new JLabel("Teilzahlung", image, JLabel.LEFT);
						table.add(lab4);
						lab4.setBounds(xF, yF, Main.buttonWidth, 22);
					}
				}
				// Subscription invoices: one button saves the selected invoice as an Abo template,
				// and another creates a new invoice from one.
				if (status == 30) {
					image = Main.getImageIcon("images/abo_speichern.png");
					JDBButton butAbo = new JDBButton("", DbMode.BROWSE, image, JDBButton.ButtonKind.Side);
					if (Main.tooltip >= 1)
						butAbo.setToolTipText("Hiermit speichern Sie diese Rechnung als Abo-Rechnung.");

					table.add(butAbo);
					addButtonList.add(butAbo);
					if (Main.neueGUI == Main.GUI.Neu) {
						butAbo.setBounds(x, y, w, w);
						y += w + 10;

					} else {
						butAbo.setBounds(x, TABLE_HEIGHT + OFFSET_Y + 40, 40, 40);
						x += 41;
					}
					butAbo.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							int id = (int) JDBFeld.getLong(feldID.getEingabe().getText());
							if (id > 0) {
								String s = JOptionPane.showInputDialog("Name der Abo-Rechnung");
								if (s != null && !s.isEmpty()) {
									// An existing subscription is overwritten only after YES.
									// Otherwise saveMuster(false, ...) inserts a new AboRechnung
									// row.
									int id_muster = getRechnungID(s);
									if (id_muster > 0) {
										int i = JOptionPane.showConfirmDialog(null,
												"Es existiert schon eine Abo-Rechnung mit diesem Name. Überschreiben?",
												"Achtung", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
										if (i == JOptionPane.YES_OPTION) {
											saveRechnung(id, id_muster, s);
										}
									} else
										saveMuster(false, id, s);
								}
							}
						}
					});

					image = Main.getImageIcon("images/abo_laden.png");
					JDBButton butAboLaden = new JDBButton("", DbMode.BROWSE, image, JDBButton.ButtonKind.Side);
					if (Main.tooltip >= 1)
						butAboLaden.setToolTipText("Hiermit speichern Sie diese Rechnung als Abo-Rechnung.");
					table.add(butAboLaden);
					addButtonList.add(butAboLaden);
					if (Main.neueGUI == Main.GUI.Neu) {
						butAboLaden.setBounds(x, y, w, w);
						y += w + 10;
					} else {
						// Placed in the slot kept free by xPosAbo, in front of the Übernehmen
						// button.
						butAboLaden.setBounds(xPosAbo, TABLE_HEIGHT + OFFSET_Y + 40, 40, 40);
						x += 41;
					}
					butAboLaden.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							JMusterLaden ml = new JMusterLaden(false, false, new IfWindowClosed() {
								@Override
								public void windowClosed(int id) {
									Main.restorePanel(Main.WindowList.Rechnung);
									if (id > 0)
										loadMuster(false, id);

								}
							});
							Main.showPanel(ml);
						}
					});
				}

				if (Main.enterprise && status == 40) {
					image = Main.getImageIcon("images/reload_klein.png");
					JDBButton butMahnlisteAkt = new JDBButton("Mahnliste aktualisieren", DbMode.BROWSE, image,
							JDBButton.ButtonKind.Side);
					if (Main.tooltip >= 1)
						butMahnlisteAkt.setToolTipText(
								"Hiermit werden nicht bezahlte Rechnungen als Mahnung übernommen und Mahnungen eine Stufe heraus gesetzt.");
					table.add(butMahnlisteAkt);
					addButtonList.add(butMahnlisteAkt);
					if (Main.neueGUI == Main.GUI.Neu) {
						butMahnlisteAkt.setBounds(x, y, w, w);
						y += w + 10;
						butMahnlisteAkt.setText("");
					} else {
						butMahnlisteAkt.setBounds(x, TABLE_HEIGHT + OFFSET_Y + 40, Main.buttonWidth, 40);
						x += Main.buttonWidth + 1;
					}
					butMahnlisteAkt.addActionListener(new ActionListener() {
						// Holds the dialog opened last so that the close callback can read the SQL
						// the user assembled in it.
						JMahnungAktualisieren panel = null;

						IfWindowClosed ifWindowClosed = new IfWindowClosed() {
							@Override
							public void windowClosed(int id) {
								// Existing reminders 40 to 42 are raised first, after the
								// confirmation in updateAlte. Only then do the invoices chosen in
								// the dialog become first reminders. In the opposite order the new
								// reminders would be raised straight away.
								if (updateAlte())
									updateAlteMahnungen(
											"Select ID_Beleg, ID_BelegStatus, hatGewerk from Belege where ID_BelegStatus >= 40 AND ID_BelegStatus <= 42;");
								// Close code 1 stands for confirming the dialog. Any other code
								// only raises the old reminders, if that was confirmed.
								if (id == 1) // Okay
									updateNeueMahnungen(getPanel().getSQL());
								Main.restorePanel(Main.WindowList.Mahnung);
								JBelege.this.refresh();
							}
						};

						@Override
						public void actionPerformed(ActionEvent e) {
							panel = new JMahnungAktualisieren(ifWindowClosed);
							Main.showPanel(getPanel());
						}

						public JMahnungAktualisieren getPanel() {
							return panel;
						}
					});

					if (Main.showStatusfarben) {
						int yF = TABLE_HEIGHT + OFFSET_Y + 40;
						JLabel lab1 = new JLabel("ohne: 1. Mahnung", JLabel.LEFT);
						table.add(lab1);
						int xF = Main.buttonWidth + 1;
						// In the old layout the legend is shifted by the x position reached after
						// the last button.
						if (Main.neueGUI != Main.GUI.Neu) xF += x;
						lab1.setBounds(xF, yF, Main.buttonWidth, 22);

						xF += Main.buttonWidth + 1;
						image = Main.getImageIcon("images/statusM2.png");
						JLabel lab2 = new JLabel("2. Mahnung", image, JLabel.LEFT);
						table.add(lab2);
						lab2.setBounds(xF, yF, Main.buttonWidth, 22);

						xF -= Main.buttonWidth + 1;
						yF += 22;
						image = Main.getImageIcon("images/statusM3.png");
						JLabel lab3 = new JLabel("3. Mahnung", image, JLabel.LEFT);
						table.add(lab3);
						lab3.setBounds(xF, yF, Main.buttonWidth, 22);

						xF += Main.buttonWidth + 1;
						image = Main.getImageIcon("images/statusM5.png");
						JLabel lab4 = new JLabel("letzte Mahnung", image, JLabel.LEFT);
						table.add(lab4);
						lab4.setBounds(xF, yF, Main.buttonWidth, 22);
					}
				}
			}
		}

		// *******************************************************
		JPopupMenu popup = new JPopupMenu();
		JMenuItem mi = null;
		boolean addSep = false;

		// Undo appears only for 15 to 30, because getOldStatus gives 0 for 10 and the reminder
		// window has its own rules.
		if (status > 10 && status <= 30) {
			mi = new JMenuItem("Rückgängig (->" + getStatusText(getOldStatus(status)) + ")");
			mi.addActionListener(al2);
			popup.add(mi);
			addSep = true;
		}
		// Weiter appears up to 42. Reminder windows (40 to 42) show it only in enterprise mode.
		if (status <= 42) {
			if (status < 40 || Main.enterprise) {
				mi = new JMenuItem("Weiter (->" + getStatusText(getNewStatus(status)) + ")");
				mi.addActionListener(al3);
				popup.add(mi);
				addSep = true;
			}
			if (addSep) popup.addSeparator();
			// Below 30 a voucher can be deleted from the menu. From 30 on, the menu instead opens
			// the payment entry for the selected invoice.
			if (status < 30) {
				mi = new JMenuItem("Löschen");
				mi.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						int id = (int) JDBFeld.getLong(feldID.getEingabe().getText());
						if (id > 0) {
							if (preDelete(id)) {
								deleteBeleg(id);
								refresh();
							}
						}
					}
				});
				popup.add(mi);
			} else {
				mi = new JMenuItem("Diese Rechnung wurde bezahlt.");
				mi.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						int id = (int)JDBFeld.getLong(feldID.getEingabe().getText());
						if (id > 0) {
							Main.showEinnahmen(id);
						}

					}
				});
				popup.add(mi);
			}

		}

		super.setContexMenu(popup);
	}

    
    /**
     * Overwrites template id_muster: its positions are deleted by ID and its header by name, then
     * the voucher is saved again under a new template ID. An SQL error returns before the new
     * save.
     */
    private void saveMuster(int id, int id_muster, String s) {
    	if(id_muster>0){
    		String sql="delete from Muster where Name = ?";
    		String sql2="delete from MusterPositionen where ID_Beleg = "+id_muster+";";
    		try{
    			Statement st=conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
    			st.execute(sql2);
    			st.close();
    			PreparedStatement pst=conn.prepareStatement(sql);
    			pst.setString(1, s);
    			pst.execute();
    			pst.close();
    		} catch (SQLException e) {
    			logger.severe(sql);
    			logger.severe(e.toString());
    			e.printStackTrace();
    			return;
    		}
    	}
        saveMuster(true, id, s);
    }
    
    /**
     * Returns 0 when no template carries the name or when the query fails. Callers treat 0 as
     * "create new".
     */
    private int getMusterID(String s){
    	String sql = "select ID_Muster as id from Muster where Name = ?";
    	int nummer = 0;
    	try{
    		PreparedStatement st=conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
    		st.setString(1, s);
    		ResultSet rs=null;
    		rs= st.executeQuery();
    		if(rs.next()){
    			nummer = rs.getInt("id");
    		}
    		rs.close();
    		st.close();
    	} catch (SQLException e) {
    		e.printStackTrace();
    	}
    	return nummer;
    }
    
    /**
     * Same as the template overwrite, but for AboRechnung and AboPositionen.
     */
    private void saveRechnung(int id, int id_muster, String s) {
    	if(id_muster>0){
    		String sql="delete from AboRechnung where Name = ?";
    		String sql2="delete from AboPositionen where ID_Beleg = "+id_muster+";";
    		try{
    			Statement st=conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
    			st.execute(sql2);
    			st.close();
    			PreparedStatement pst=conn.prepareStatement(sql);
    			pst.setString(1, s);
    			pst.execute();
    			pst.close();
    		} catch (SQLException e) {
    			logger.severe(sql);
    			logger.severe(e.toString());
    			e.printStackTrace();
    			return;
    		}
    	}
        saveMuster(false, id, s);
    }
    
    /**
     * ID of the subscription with this name, or 0 when none exists or the query fails.
     */
    private int getRechnungID(String s){
    	String sql = "select ID_AboRechnung as id from AboRechnung where Name = ?";
    	int nummer = 0;
    	try{
    		PreparedStatement st=conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
    		st.setString(1, s);
    		ResultSet rs=null;
    		rs= st.executeQuery();
    		if(rs.next()){
    			nummer = rs.getInt("id");
    		}
    		rs.close();
    		st.close();
    	} catch (SQLException e) {
    		e.printStackTrace();
    	}
    	return nummer;
    }
    
    /**
     * Creates a new voucher from a template (offer, status 10, DatAngebot) or from a subscription
     * (invoice, status 30, DatRechnung). Header columns come from the Muster or AboRechnung row,
     * while the ID, date, number and status come from the defaults set first. loadMusterPositionen
     * then copies the positions.
     */
    private void loadMuster(boolean bMuster, int musterID) {
    	String s;
    	Properties p = new Properties();
    	ArrayList<String> fields = new ArrayList<String>(10);
    	HashMap<String, Object> werte = new HashMap<String, Object>();
    	// The new ID is fixed before anything is inserted, so that header and positions share it.
    	int neueID = getNewID();
    	
    	fields.add("netto");
    	fields.add("mwst");
    	fields.add("brutto");
    	fields.add("ID_MwSt");
    	fields.add("Belegtext");
    	fields.add("ID_ZK");
    	fields.add("ID_Artikel");
    	fields.add("ID_Kunde");
    	fields.add("ID_Ansprechpartner");
    	fields.add("ID_Beleg");
    	if(bMuster)
    		fields.add("DatAngebot");
        else
        	fields.add("DatRechnung");
    	fields.add("rechnungsnummer");
    	fields.add("ID_BelegStatus");
    	
    	//  Status setzen     
        GregorianCalendar cal = new GregorianCalendar();
        DateFormat df =
                DateFormat.getDateInstance(DateFormat.MEDIUM);
        s = df.format(cal.getTime());
        if(bMuster)
        	p.setProperty("DatAngebot", df.format(cal.getTime()));
        else
        	p.setProperty("DatRechnung", df.format(cal.getTime()));
        // Takes the next number of the current year from Nummernkreis. The counter is advanced
        // even if the insert below fails.
        p.setProperty("rechnungsnummer", getRechnungsnummer(s.substring(6, 10)));
        p.setProperty("ID_Beleg", ""+neueID );
        if(bMuster)
        	p.setProperty("ID_BelegStatus", "10");
        else
        	p.setProperty("ID_BelegStatus", "30");
    	
    	String sql = "select * from ";
    	if (bMuster)
    		sql += "Muster where ID_Muster = ";
    	else
    		sql += "AboRechnung where ID_AboRechnung = ";
    	sql += musterID + ";";
    	try{
    		Statement st=conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
    		ResultSet rs=null;
    		rs= st.executeQuery(sql);
    		if(rs.next()){
    			// Copies template columns up to ID_Beleg. The break there keeps ID_Beleg, the
    			// date, rechnungsnummer and ID_BelegStatus at the defaults set above. p holds
    			// strings for the decisions, and werte holds the typed values for the insert.
    			for(String column:fields){
	    			if(column.equals("ID_Beleg"))
    					break;
    				String value = rs.getString(column);
    				if(value==null || value.isEmpty() || value.length()<1)
    					value ="";
    				p.setProperty(column, value);
    				werte.put(column, rs.getObject(column));
    			}
	    	}
	    	rs.close();
	    	
	    	//nun die rechnung
    		s = "insert into Belege (";
    		
    		String v = " values(";
    		ArrayList<Object> params = new ArrayList<Object>();
    		
    		boolean first=true;
    		// netto is always written, taken from the typed value or 0. ID_Artikel is written only
    		// when not empty, and Belegtext, the date and rechnungsnummer always. Any other column
    		// is written only when its string is not "0", using the typed template value if
    		// present, otherwise parsing the default, as for ID_Beleg and ID_BelegStatus.
    		for(String column:fields){
    			if(first){
    				s += column;
    				v += "?";
    				params.add(werte.containsKey(column) ? werte.get(column) : Integer.valueOf(0));
    				first=false;
    			}else{
	    			if(column.equals("ID_Artikel")){
	    				String h = p.getProperty(column, "");
	    				if(!h.isEmpty()){
	    					s +=", "+column;
	    					v +=", ?";
	    					params.add(werte.get(column));
	    				}
	    			}else if(column.equals("Belegtext")){
	    				s +=", "+column;
						v +=", ?";
						params.add(p.getProperty(column, ""));
					}else if(column.equals("DatAngebot")||column.equals("DatRechnung") ){
						s +=", "+column;
						// Turns the displayed MEDIUM date into the database form that getDB
						// returns.
						DBDate datum = new DBDate(p.getProperty(column),false);
						v +=", ?";
						params.add(String.valueOf(datum.getDB()));
					}else if(column.equals("rechnungsnummer")){
						s +=", "+column;
						v +=", ?";
						params.add(p.getProperty(column, ""));
					}else{
						String h = p.getProperty(column, "0");
						if(!h.equals("0")){
							s +=", "+column;
							v +=", ?";
							params.add(werte.containsKey(column) ? werte.get(column) : Integer.valueOf(h));
						}
					}
    			}
    		}
    		// Each branch that adds a column also adds one placeholder and one parameter, so the
    		// placeholders and params stay in step.
    		s += ")"+v+")";
    		st.close();
    		PreparedStatement pst=conn.prepareStatement(s);
    		for(int i = 0; i < params.size(); i++)
    			pst.setObject(i + 1, params.get(i));
    		pst.execute();
    		pst.close();
    	}catch (SQLException e) {
    		logger.severe(s);
    		e.printStackTrace();
    		return;
		}
    	//Positionen einfügen
    	loadMusterPositionen(musterID, neueID, true);    	
    }
    
    /**
     * Copies position rows into BelegPositionen of neueID. With bMuster true the source is
     * MusterPositionen, or AboPositionen in the invoice window. With false the source is
     * BelegPositionen of another voucher, as used for Gutschrift and Korrekturrechnung.
     */
    private void loadMusterPositionen(int musterID, int neueID, boolean bMuster){
    	ArrayList<String> fields = new ArrayList<String>(10);
    	fields.add("ID_Pos");
    	fields.add("Text1");
    	fields.add("Text2");
    	fields.add("Anzahl");
    	fields.add("Preis");
    	fields.add("Summe");
    	fields.add("ID_ME");
    	
    	String sql="select ";
    	String insertSQL = "insert into BelegPositionen (ID_Beleg,  ";
    	String sQuery=null;
    	int anz=fields.size();
    	anz--;
    	// anz counts down from size - 1, so every field but the last gets a comma. The seven
    	// fields give six commas.
    	for(String s : fields){
    		sql += s;
    		insertSQL += s;
    		if(anz-- > 0){
    			sql+=", ";
    			insertSQL+=", ";
    		}
    	}
    	// Offers load templates (Muster), invoices load subscriptions (Abo-Rechnung).
    	if(bMuster)
    		sql += (status == 30 ? " from AboPositionen" : " from MusterPositionen") + " where ID_Beleg = "+musterID;
    	else
    		sql += " from BelegPositionen where ID_Beleg = "+musterID;
		insertSQL += ") values (";
		// The target voucher ID is written into the SQL text. The seven fields follow as
		// placeholders.
		insertSQL += neueID+", ";
		anz=fields.size();
		anz--;
		for(String s : fields){
			insertSQL += "?";
			if(anz-- > 0)
				insertSQL += ", ";
		}
		insertSQL += ")";
		int posID = getNewPosID(neueID);
    	anz=fields.size();
    	boolean first=true;
    	try{
    		Statement st=conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
    		ResultSet rs=null;
    		rs= st.executeQuery(sql);
    		while(rs.next()){
    			first = true;
    			sQuery = insertSQL;
    			PreparedStatement statement=conn.prepareStatement(insertSQL);
    			int index = 1;
    			for(String s : fields){
    				// ID_Pos is the first field, so it is taken from the source row through
    				// setWert and positions keep their numbers.
    				if(first){
    					first = false;
    					setWert(statement, index++, rs, s);
    				}
    				else if (s.equals("ID_Pos")){
    					statement.setInt(index++, posID++);
    				}else if(s.startsWith("Text")){
    					statement.setString(index++, rs.getString(s));
    				}else{
    					setWert(statement, index++, rs, s);
    				}
    			}
    			statement.execute();
    			statement.close();
    			
    		}
    		rs.close();
    		st.close();
    	}catch (SQLException e) {
    		// first stays true until a row was started, so the log shows the select when the read
    		// failed and the insert otherwise.
    		logger.severe(first?sql:sQuery);
    		logger.severe(e.toString());
    		e.printStackTrace();
    		// For templates the method stops after the warning, without refresh. For other sources
    		// the warning is shown and the new voucher is still refreshed and selected.
    		if(bMuster) {
    			JOptionPane.showConfirmDialog(Main.getMainFrame(),
    				"Muster konnten nicht als Angebot übernommen werden!", 
    				"Fehler", JOptionPane.OK_CANCEL_OPTION,
    				JOptionPane.WARNING_MESSAGE);
    			return;
    		}
    		else
    			JOptionPane.showConfirmDialog(Main.getMainFrame(),
        				"Gutschrift-Beleg konnten nicht vollständig übernommen werden!", 
        				"Fehler", JOptionPane.OK_CANCEL_OPTION,
        				JOptionPane.WARNING_MESSAGE);
		}
    	refresh();
    	selektZeile(""+neueID);
    	// A loaded template keeps the customer and contact stored in the template, which is why
    	// the user is reminded to check them.
    	if(bMuster)
    		JOptionPane.showConfirmDialog(Main.getMainFrame(),
    			"Die Kundenadresse und der Ansprechpartner müssen eventuell angepasst werden!", 
    			"Achtung", JOptionPane.OK_CANCEL_OPTION,
    			JOptionPane.WARNING_MESSAGE);
    }
    
    /**
     * Copies the header of voucher id into Muster or AboRechnung under the next free ID and the
     * given name, then copies its positions.
     */
    private void saveMuster(boolean bMuster, int id, String muster) {
    	int neueID=getNewMusterID(bMuster);
    	// getNewMusterID returns max + 1, or 0 when its query failed, and 0 stops the save here.
    	if(neueID<=0)
    		return;
    	ArrayList<String> fields = new ArrayList<String>(10);
    	
    	fields.add("netto");
    	fields.add("mwst");
    	fields.add("brutto");
    	fields.add("ID_MwSt");
    	fields.add("Belegtext");
    	fields.add("ID_ZK");
    	fields.add("ID_Artikel");
    	fields.add("ID_Kunde");
    	fields.add("ID_Ansprechpartner");
    	String sql="select ";
    	String insertSQL = "insert into ";
    	if(bMuster)
    		insertSQL += "Muster (ID_Muster, ";
    	else
    		insertSQL += "AboRechnung (ID_AboRechnung, ";
		//Zuerst die Belege
    	int anz=fields.size();
    	anz--;
    	for(String s : fields){
    		sql += s;
    		if(anz-- > 0)
    			sql+=", ";
    		// Each field is followed by ", " and Name closes the column list, giving nine field
    		// placeholders plus one for the name.
    		insertSQL += s +", ";
    	}
    	sql += " from Belege where ID_Beleg = "+id;
    	insertSQL += " Name) values (";
    	insertSQL += neueID+", ";
    	boolean first = true;
    	anz = fields.size();
    	for(int i = 0; i < anz; i++)
    		insertSQL += "?, ";
    	insertSQL += "?)";
    	try{
    		Statement st=conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
    		ResultSet rs=null;
    		rs= st.executeQuery(sql);
    		PreparedStatement pst=conn.prepareStatement(insertSQL);
    		int index = 1;
    		if(rs.next()){
    			for(String s : fields){
    				// Belegtext is bound as a string. String.valueOf turns a null text into the
    				// word "null".
    				if(s.equals("Belegtext"))
    					pst.setString(index++, String.valueOf(rs.getString(s)));
    				else
    					setWert(pst, index++, rs, s);
    			}	
    		}
    		rs.close();
    		first = false;
    		// After the loop, index is 10, the place of the Name placeholder.
    		pst.setString(index, String.valueOf(muster));
    		pst.execute();
    		pst.close();
    		st.close();
    	}catch (SQLException e) {
    		logger.severe(first?sql:insertSQL);
    		logger.severe(e.toString());
    		e.printStackTrace();
    		return;
		}
    	//Positionen speichern
    	saveMusterPositionen(bMuster, neueID, id);
    }
    
    /**
     * Copies every position of voucher id into MusterPositionen or AboPositionen with ID_Beleg set
     * to neueID. ID_Pos and all other columns are copied unchanged.
     */
    private void saveMusterPositionen(boolean bMuster, int neueID, int id){
    	ArrayList<String> fields = new ArrayList<String>(10);
    	fields.add("ID_Pos");
    	fields.add("Text1");
    	fields.add("Text2");
    	fields.add("Anzahl");
    	fields.add("Preis");
    	fields.add("Summe");
    	fields.add("ID_ME");
    	
    	String sql="select ";
    	String insertSQL = "insert into ";
    	String sQuery=null;
    	if(bMuster)
    		insertSQL +="MusterPositionen (ID_Beleg,  ";
    	else
    		insertSQL +="AboPositionen (ID_Beleg,  ";
    	int anz=fields.size();
    	anz--;
    	for(String s : fields){
    		sql += s;
    		insertSQL += s;
    		if(anz-- > 0){
    			sql+=", ";
    			insertSQL+=", ";
    		}
    	}
    	sql += " from BelegPositionen where ID_Beleg = "+id;
		insertSQL += ") values (";
		insertSQL += neueID+", ";
		anz=fields.size();
		anz--;
		for(String s : fields){
			insertSQL += "?";
			if(anz-- > 0)
				insertSQL += ", ";
		}
		insertSQL += ")";
    	anz=fields.size();
    	boolean first = true;
    	try{
    		Statement st=conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
    		ResultSet rs=null;
    		rs= st.executeQuery(sql);
    		// first turns false once the select has run, so any later error logs the insert that
    		// failed.
    		first = false;
    		while(rs.next()){
    			boolean bFirst = true;
    			sQuery = insertSQL;
    			PreparedStatement statement=conn.prepareStatement(insertSQL);
    			int index = 1;
    			for(String s : fields){
    				if(bFirst){
    					setWert(statement, index++, rs, s);
    					bFirst = false;
    				}
    				else{
    					if(s.startsWith("Text")){
    						statement.setString(index++, rs.getString(s));
    					}else{
    						setWert(statement, index++, rs, s);
    					}
    				}
    			}
    			statement.execute();
    			statement.close();
    			
    		}
    		rs.close();
    		st.close();
    	}catch (SQLException e) {
    		logger.severe(first?sql:sQuery);
    		logger.severe(e.toString());
    		e.printStackTrace();
		}
    }
    
    /**
     * Copies one column from rs to pst with its own JDBC type. For SQL NULL, setNull needs a type
     * code, which is taken from the result's metadata.
     */
    private static void setWert(PreparedStatement pst, int index, ResultSet rs, String column) throws SQLException {
    	Object value = rs.getObject(column);
    	if (value == null)
    		pst.setNull(index, rs.getMetaData().getColumnType(rs.findColumn(column)));
    	else
    		pst.setObject(index, value);
    }
    
    private JPanel createTable(int status) {
        // A second status of 0 makes createTable2 filter on exactly one status.
        return createTable2(status, 0);
    }

	/****************************************************************************
	 * Inner-Class; kopiert die Ausgabedatei verzögert in die PDF-Datei und löscht die Ausgabedatei
	 ***************************************************************************/
	class XmlThread extends Thread {

		/** Ausgabe Datei */
		String	outputFile;
		/** PDF-Datei */
		String	pdfFilename;

		/*****************************************************************************************
		 * Konstruktor
		 *
		 * @param outputFile
		 * @param pdfFilename
		 ****************************************************************************************/
		public XmlThread(String outputFile, String pdfFilename) {
			// Paths of the file produced by the external tool and of the PDF it should replace.
			this.outputFile = outputFile;
			this.pdfFilename = pdfFilename;
		}

		/*****************************************************************************************
		 * kopiert die Ausgabedatei und löscht sie danach
		 ****************************************************************************************/
		@Override
		public void run() {

			try {
				// Starts with a fixed pause of 500 ms. The copy replaces an existing target, and
				// the source is deleted only after the copy succeeded.
				sleep(500);

				Path sourcePath = Paths.get(outputFile);
				Path targetPath = Paths.get(pdfFilename);

				// jetzt kopieren/umbenennen
				Files.copy(sourcePath, targetPath, StandardCopyOption.REPLACE_EXISTING);

				// jetzt Quelldatei löschen
				Files.delete(sourcePath);

			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds the table: column widths per screen resolution, the status filter, the customer combo
	 * listener, the spell checker and the two sum labels. Returns null when there is no
	 * connection.
	 */
	private JPanel createTable2(int status, int statusEnterprise) {
		// Kompensator für verkleinertes Fenster
		int teiler = 1;
		int reduce = 0;
		int ausgleich = 0;
		// WXGAHD, WSXGA and DSVGA narrow the columns. Other resolutions keep
		// the full widths. Column widths use integer division. For example, with teiler 2 and
		// reduce 40, the ID column is 38 - 40/6 = 32, and with teiler 3 and reduce 65, the
		// customer column is 250 - 65/3 = 229.
		switch (Main.aufloesung) {
		// TABLE_HEIGHT and OFFSET_X belong to the base window and are changed in place, so these
		// subtractions apply on every call.
		case WXGAHD:
			teiler = 2;
			reduce = 40;
			OFFSET_X = 5;
			TABLE_HEIGHT -= 160;
			break;
		case WSXGA:
			teiler = 2;
			reduce = 40;
			ausgleich = 20;
			TABLE_HEIGHT -= 160;
			break;
		case DSVGA:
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
		
		// The order of this list fixes the combo indexes used below: kunde is combo 0, ap 1,
		// mwstID 2 and zkID 3.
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
		// The ap lookup contains the <par> placeholder for the customer ID. AktComboThread
		// replaces it later when another customer is chosen.
		ap = new JDBFeld("ID_Ansprechpartner", "Ansprechpartner", 1, 200 - reduce / teiler,
				"Ansprechpartner", "ID_Ansprechpartner", "concat(Name, ' ', Vorname)",
				" where ID_Kunde = <par> order by Name, Vorname", kunde.valueInt,
				"Wählen Sie hier den Ansprechpartner aus.");
		list.add(ap);
		String sTEXT = new String("");
		// The date column depends on the status. For example, 31 to 35, 50 and 60 all show
		// DatRechnung. An unlisted status leaves the column name empty.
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
		// For example, DSVGA with teiler 3 gives width1 = 404 / 4 = 101 and width2 = 80 - 65 / 6 =
		// 70. WXGAHD with teiler 2 gives 404 / 3 = 134 and 80 - 40 / 4 = 70.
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
		// New rows made by the base window get this window's status and the mwst default.
		defaultList.add(new JDBFeld("ID_BelegStatus", status, ""));
		defaultList.add(new JDBFeld("mwst", 3, ""));
		// For example, window 30 with second status 34 gives " where ID_BelegStatus >= 30 AND
		// ID_BelegStatus <= 34" in enterprise mode, and " where ID_BelegStatus = 30 or
		// ID_BelegStatus = 34" otherwise.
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
		// These resolutions lay out the table at x = 1, overriding the 5 set above.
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
		// The sum labels sit below the netto and brutto columns. Their width runs from the netto
		// column to the brutto column, minus 1 pixel and 2 more under Nimbus.
		int y = TABLE_HEIGHT + 50;
		int x = netto.getXpos();
		offset = 0;
		if (Main.nimbus)
			offset += 2;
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

	/**
	 * Opens the position editor for the voucher. On close, the sums are recomputed, this window's
	 * frame is restored and the voucher is selected again.
	 */
	@Override
	public void addButtonAction(int currentRowNumber) {
		// Untertabelle mit allen Daten einen angezeigten Beleges anzeigen
		final Main.WindowList frameNo = Main.getFrameNo(status);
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
		// currentRowNumber is used as the voucher ID, also for the Gewerk check.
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
		// 2x2 grid: address and logo on top, and below them the status title and a box with date,
		// number and tax number.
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
		Connection con = getConnection();
		// The tax number is read over a separate connection, which is closed right after.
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
		// True only when hatGewerk equals 1. A missing row or an SQL error gives false.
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
		// True when at least one Aufmass row exists for the voucher. Errors give false.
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
		// Runs the external facturx-pdfgen with the PDF, the XML and an output path. For an
		// archive base <base> these are <base>-A.pdf, <base>.xml and <base>_NEU.pdf.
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
			// Waits for the tool to exit. XmlThread then copies <base>_NEU.pdf over <base>.pdf,
			// because "-A.pdf" is replaced by ".pdf" in the target name.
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
	
	/**
	 * Writes a CrossIndustryInvoice XML for voucher id to <archive base>.xml. The document header
	 * comes from the first position row, and each row adds one line item. The party, delivery and
	 * settlement blocks follow only when at least one position exists.
	 */
	private void generateXML(int id)
	{
		String datum = "";
		String rnr = "";
		String tmp;
		
		String sQuery = new String ("Select b.rechnungsnummer as RNR, b.belegtext AS BT, b.datrechnung,");
		sQuery = sQuery + "b.netto as n, b.brutto as b, b.mwst as mwst, ";
		sQuery = sQuery + "bp.ID_Pos, bp.ID_Gewerk, bp.anzahl as ANZ, bp.preis as EP, bp.Summe as netto, bp.text1 as TXT, ";
		sQuery = sQuery + "mwst.faktor * bp.Summe as brutto, bp.ID_ME as ME, mwst.faktor as FKT from ";
		sQuery = sQuery + "((BelegPositionen bp left join Belege b on bp.ID_Beleg = b.ID_Beleg) ";
		sQuery = sQuery + "left join MwSt mwst on b.ID_MwSt = mwst.ID_MwSt) where bp.ID_Beleg = ";
		sQuery = sQuery + id;
		sQuery = sQuery + " order by ID_Pos";
		
		double netto = 0d;
		double brutto = 0d;
		double mwst = 0d;
		
		try
		{
			Connection conn = getConnection();
			
			Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY); 
			
			ResultSet rs = null;
			
			rs = st.executeQuery(sQuery);
			
			boolean bFirst = true;
			
			String outputFile = getArchiveFileName(id);
			
			outputFile = outputFile + ".xml";
			
			FileWriter fw = new FileWriter(outputFile);
			BufferedWriter out = new BufferedWriter(fw);
			
			boolean bWritten = false;
			
			while(rs.next())
			{
				bWritten = true;
				if (bFirst)
				{
					netto = rs.getDouble("n");
					brutto = rs.getDouble("b");
					mwst = rs.getDouble("mwst");
					
					bFirst = false;
					
					out.write("<?xml version='1.0' encoding='UTF-8'?>\n");
					out.write("<rsm:CrossIndustryInvoice xmlns:qdt=\"urn:un:unece:uncefact:data:standard:QualifiedDataType:100\" xmlns:ram=\"urn:un:unece:uncefact:data:standard:ReusableAggregateBusinessInformationEntity:100\" xmlns:rsm=\"urn:un:unece:uncefact:data:standard:CrossIndustryInvoice:100\" xmlns:udt=\"urn:un:unece:uncefact:data:standard:UnqualifiedDataType:100\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n");
					out.write("  <rsm:ExchangedDocumentContext>\n");
					out.write("    <ram:GuidelineSpecifiedDocumentContextParameter>\n");
					out.write("      <ram:ID>urn:cen.eu:en16931:2017:compliant:factur-x.eu:1p0:basic</ram:ID>\n");
					out.write("    </ram:GuidelineSpecifiedDocumentContextParameter>\n");
					out.write("  </rsm:ExchangedDocumentContext>\n");
					out.write("  <rsm:ExchangedDocument>\n");
					
					tmp = "    <ram:ID>";
					rnr = rs.getString("RNR");
					tmp = tmp + rnr;
					tmp = tmp + "</ram:ID>\n";
					out.write(tmp);
					
					out.write("    <ram:TypeCode>380</ram:TypeCode>\n");
					
					tmp = rs.getString("datrechnung");
					
					if (!tmp.isEmpty())
					{
						// Removing the dashes turns the database date, assumed as yyyy-MM-dd, into
						// the yyyyMMdd form named by format 102.
						datum = tmp.replaceAll("-", "");
						
						out.write("    <ram:IssueDateTime>\n");
						out.write("      <udt:DateTimeString format=\"102\">" + datum + "</udt:DateTimeString>\n");
						out.write("    </ram:IssueDateTime>\n");
						
						out.write("    <ram:IncludedNote>\n");
						tmp = "      <ram:Content>";
						tmp = tmp + xmlText(rs.getString("BT"));
						tmp = tmp + "</ram:Content>\n";
						out.write(tmp);
						out.write("    </ram:IncludedNote>\n");
						out.write("  </rsm:ExchangedDocument>\n");
						out.write("  <rsm:SupplyChainTradeTransaction>\n");
					}
				}
				out.write(getXMLPos(rs));
				out.flush();
			}
			if (bWritten)
			{
				out.write(getXMLSeller(id));
				out.flush();
				
				out.write(getXMLHeaderDocument(datum));
				out.flush();
				
				out.write(getXMLTradementDocument(rnr, netto, mwst, brutto));
				out.flush();
				
				out.write("  </rsm:SupplyChainTradeTransaction>\n");
				out.write("</rsm:CrossIndustryInvoice>\n");
				out.flush();
			}
			
			fw.close();
			
			rs.close();
			st.close();
			conn.close();
		} catch (SQLException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Collects the header from the first position row into an XmlBeleg, adds one product per
	 * position to MustangWriter and writes the result into filename. With no positions nothing is
	 * written.
	 */
	private static void generateMustangXML(int id, String filename, int idKunde, String zk)
	{
		XmlBeleg beleg = new XmlBeleg();
		
		String sQuery = new String ("Select b.rechnungsnummer as RNR, b.belegtext AS BT, b.datrechnung,");
		sQuery = sQuery + "b.netto as n, b.brutto as b, b.mwst as mwst, b.DatLieferschein as delivery, ";
		sQuery = sQuery + "bp.ID_Pos, bp.ID_Gewerk, bp.anzahl as ANZ, bp.preis as EP, bp.Summe as netto, bp.text1 as TXT, ";
		sQuery = sQuery + "bp.Lieferdatum as LDat, ";
		sQuery = sQuery + "mwst.faktor * bp.Summe as brutto, bp.ID_ME as ME, mwst.faktor as FKT from ";
		sQuery = sQuery + "((BelegPositionen bp left join Belege b on bp.ID_Beleg = b.ID_Beleg) ";
		sQuery = sQuery + "left join MwSt mwst on b.ID_MwSt = mwst.ID_MwSt) where bp.ID_Beleg = ";
		sQuery = sQuery + id;
		sQuery = sQuery + " order by ID_Pos";
		
		try
		{
			Connection conn = Main.getDatabaseConnection();
			
			Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY); 
			
			ResultSet rs = null;
			
			rs = st.executeQuery(sQuery);
			
			boolean bFirst = true;
			int anzPos = 0;
			
			MustangWriter mw = null;
			
			while(rs.next())
			{
				anzPos = anzPos + 1;
				
				// tax rate in percent from the factor (e.g. 1.19 -> 19)
				double d = (100d * (rs.getDouble("FKT")-1));
				
				BigDecimal bd = new BigDecimal(d);
				if (bFirst)
				{
					bFirst = false;
					
					beleg.netto = rs.getDouble("n");
					beleg.brutto = rs.getDouble("b");
					beleg.mwst = rs.getDouble("mwst");
					// dueDate takes DatRechnung, and issueDate the Lieferdatum of the first
					// position row.
					beleg.dueDate = rs.getDate("datrechnung");
					beleg.issueDate = rs.getDate("LDat");
					beleg.belegnummer = rs.getString("RNR");
					beleg.deliveryDate = rs.getDate("delivery");
					
					mw = new MustangWriter(Main.firma, beleg, idKunde, zk);
				}
				BigDecimal betrag = new BigDecimal(rs.getDouble("netto"));
				BigDecimal anzahl = new BigDecimal(rs.getDouble("ANZ"));
				Product p = new Product("", rs.getString("TXT"), "", bd);
				
				if (mw != null)
				{
					mw.add(betrag, anzahl, p);
				}
			}
			
			rs.close();
			st.close();
			conn.close();
			
			if (mw != null)
			{
				mw.apply(filename);
			}
		} catch (SQLException e)
		{
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings("unused")
	private String getIntXMLLine(String indent, int depth, String ident, int value)
	{
		return getStringXMLLine(indent, depth, ident, "" + value);
	}
	
	/**
	 * Repeats indent depth times and wraps the escaped value in a ram element. With "  " and depth
	 * 4 the line starts with eight spaces.
	 */
	private String getStringXMLLine(String indent, int depth, String ident, String value)
	{
		String ret = new String("");
		
		for(int i = 0; i < depth; i++)
		{
			ret = ret + indent;
		}
		
		ret = ret + "<ram:" + ident + ">";
		ret = ret + xmlText(value);
		ret = ret + "</ram:" + ident + ">\n";
		
		return ret;
	}
	
	/**
	 * Escapes &, < and > for XML element text.
	 */
	private static String xmlText(String value)
	{
		// & is replaced first so that the entities added afterwards are not escaped again.
		// String.valueOf turns null into the text "null".
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
	/**
	 * Same as the ram line, with an attribute string such as currencyID="EUR" placed after the
	 * element name.
	 */
	private String getStringXMLLine(String indent, int depth, String ident, String waehrung, String value)
	{
		String ret = new String("");
		
		for(int i = 0; i < depth; i++)
		{
			ret = ret + indent;
		}
		
		ret = ret + "<ram:" + ident + " " + waehrung + ">";
		ret = ret + xmlText(value);
		ret = ret + "</ram:" + ident + ">\n";
		
		return ret;
	}
	
	/**
	 * udt variant with an attribute. The value is written without escaping.
	 */
	private String getUdtStringXMLLine(String indent, int depth, String ident, String waehrung, String value)
	{
		String ret = new String("");
		
		for(int i = 0; i < depth; i++)
		{
			ret = ret + indent;
		}
		
		ret = ret + "<udt:" + ident + " " + waehrung + ">";
		ret = ret + value;
		ret = ret + "</udt:" + ident + ">\n";
		
		return ret;
	}
	
	/**
	 * Delivery block with the invoice date as occurrence date, in yyyyMMdd form.
	 */
	private String getXMLHeaderDocument(String datum)
	{
		String indent = "  ";
		String ret = "";
		
		ret = new String(indent + indent + "<ram:ApplicableHeaderTradeDelivery>\n");
		ret = ret + indent + indent + indent + "<ram:ActualDeliverySupplyChainEvent>\n";
		ret = ret + indent + indent + indent + indent + "<ram:OccurrenceDateTime>\n";
		ret = ret + getUdtStringXMLLine(indent, 5, "DateTimeString", "format=\"102\"", datum);
		ret = ret + indent + indent + indent + indent + "</ram:OccurrenceDateTime>\n";
		ret = ret + indent + indent + indent + "</ram:ActualDeliverySupplyChainEvent>\n";
		ret = ret + indent + indent + "</ram:ApplicableHeaderTradeDelivery>\n";
		
		return ret;
	}
	
	/**
	 * Settlement block from company master row 1: the currency, where the stored "€" is written as
	 * EUR and other values as stored, the IBAN without spaces, and the totals with two decimals.
	 * Without that row an empty string is returned.
	 */
	private String getXMLTradementDocument(String RNR, double netto, double mwst, double brutto)
	{
		String indent = "  ";
		String ret = "";
		
		String sQuery = "SELECT IBAN as BV, Waehrung as W FROM Firmenstamm where ID_Firmenstamm = 1;";
		
		try
		{
			Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY); 
			ResultSet rs = st.executeQuery(sQuery);
			
			if (rs.next())
			{
				ret = new String(indent + indent + "<ram:ApplicableHeaderTradeSettlement>\n");
				ret = ret + getStringXMLLine(indent, 3, "PaymentReference", RNR);
				String w = rs.getString("W");
				
				if (w.equals("€"))
				{
					w = "EUR";
				}
				ret = ret + getStringXMLLine(indent, 3, "InvoiceCurrencyCode", w);
				ret = ret + indent + indent + indent + "<ram:SpecifiedTradeSettlementPaymentMeans>\n";
				ret = ret + getStringXMLLine(indent, 4, "TypeCode", "30");
				ret = ret + indent + indent + indent + indent + "<ram:PayeePartyCreditorFinancialAccount>\n";
				String iban = rs.getString("BV");
				iban = iban.replaceAll(" ", "");
				ret = ret + getStringXMLLine(indent, 5, "IBANID", iban);
				ret = ret + indent + indent + indent + indent + "</ram:PayeePartyCreditorFinancialAccount>\n";
				ret = ret + indent + indent + indent + "</ram:SpecifiedTradeSettlementPaymentMeans>\n";
				ret = ret + indent + indent + indent + "<ram:SpecifiedTradeSettlementHeaderMonetarySummation>\n";
				ret = ret + getStringXMLLine(indent, 4, "LineTotalAmount", Main.formatDouble(netto, 2));
				ret = ret + getStringXMLLine(indent, 4, "TaxBasisTotalAmount", Main.formatDouble(netto, 2));
				ret = ret + getStringXMLLine(indent, 4, "TaxTotalAmount", "currencyID=\"EUR\"", Main.formatDouble(mwst, 2));
				ret = ret + getStringXMLLine(indent, 4, "GrandTotalAmount", Main.formatDouble(brutto, 2));
				ret = ret + getStringXMLLine(indent, 4, "TotalPrepaidAmount", Main.formatDouble(brutto, 2));
				ret = ret + indent + indent + indent + "</ram:SpecifiedTradeSettlementHeaderMonetarySummation>\n";
				ret = ret + indent + indent + "</ram:ApplicableHeaderTradeSettlement>\n";
			}
			
			rs.close();
			st.close();
			
		} catch (SQLException e1) {
			logger.severe("Fehler bei SQL-Anweisung: " + sQuery);
			logger.severe(e1.getMessage());
		}
		
		return ret;
	}

	/**
	 * Agreement block: the seller party is filled from the voucher's customer and the buyer party
	 * from company master row 1, with the customer's Lieferantennummer as the buyer ID. The order
	 * reference follows even when no customer row was found, and is then empty.
	 */
	private String getXMLSeller(int id) {
		String ret = "";
		String indent = "  ";
		String bk = "";
		String lieferantenNummer = "";
		String sQuery = "select "
			+ "k.Name as Name, "
			+ "k.ID_Kunde as ID, "
			+ "k.PLZ as PLZ, "
			+ "k.Strasse as STR,  "
			+ "k.Ort as ORT, "
			+ "k.Steuernummer as SNR, "
			+ "lk.Bezeichnung as LK, "
			+ "k.Lieferantennummer as LNR,  "
			+ "b.BestellnummerKunde as BK "
			+ "from ((Belege b left join Kunden k on b.ID_Kunde = k.ID_Kunde) "
			+ " left join LK lk on k.ID_LK = lk.ID_LK) "
			+ " where b.ID_Beleg = " + id;
		// Verkäuferdaten
		ret = ret + indent + indent + "<ram:ApplicableHeaderTradeAgreement>\n";
		try {
			Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			ResultSet rs = st.executeQuery(sQuery);
			if (rs.next()) {
				bk = rs.getString("BK");
				lieferantenNummer = rs.getString("LNR");
				ret = ret + indent + indent + indent
						+ "<ram:SellerTradeParty>\n";
				ret = ret
						+ getStringXMLLine(indent, 4, "Name",
								rs.getString("Name"));
				ret = ret + indent + indent + indent + indent
						+ "<ram:SpecifiedLegalOrganization>\n";
				ret = ret
						+ getStringXMLLine(indent, 5, "ID",
								"schemeID=\"0002\"", rs.getInt("ID")+"");
				ret = ret + indent + indent + indent + indent
						+ "</ram:SpecifiedLegalOrganization>\n";
				ret = ret + indent + indent + indent + indent
						+ "<ram:PostalTradeAddress>\n";
				ret = ret
						+ getStringXMLLine(indent, 5, "PostcodeCode",
								rs.getString("PLZ"));
				ret = ret
						+ getStringXMLLine(indent, 5, "LineOne",
								rs.getString("STR"));
				ret = ret
						+ getStringXMLLine(indent, 5, "CityName",
								rs.getString("ORT"));
				ret = ret
						+ getStringXMLLine(indent, 5, "CountryID",
								rs.getString("LK"));
				ret = ret + indent + indent + indent + indent
						+ "</ram:PostalTradeAddress>\n";

				ret = ret + indent + indent + indent + indent
						+ "<ram:SpecifiedTaxRegistration>\n";
				ret = ret
						+ getStringXMLLine(indent, 5, "ID",
								"schemeID=\"VA\"", rs.getString("SNR")+"");
				ret = ret + indent + indent + indent + indent
						+ "</ram:SpecifiedTaxRegistration>\n";
				ret = ret + indent + indent + indent
						+ "</ram:SellerTradeParty>\n";
			}
			rs.close();
			// Kaeufer/Firmendaten
			sQuery = "SELECT "
					+ "f.Firmenname as Name, "
					+ "f.ID_Firmenstamm as ID, "
					+ "f.Strasse as STR, "
					+ "f.PLZ, "
					+ "f.Ort as ORT, "
					+ "f.Steuernummer as SNR, "
					+ "l.bezeichnung as LK "
					+ "FROM Firmenstamm f "
					+ "left join LK l on f.ID_LK = l.ID_LK "
					+ "where ID_Firmenstamm = 1;";
			rs = st.executeQuery(sQuery);
			if (rs.next()) {
				ret = ret + indent + indent + indent
						+ "<ram:BuyerTradeParty>\n";
				ret = ret
						+ getStringXMLLine(indent, 4, "Name",
								rs.getString("Name"));
				ret = ret + indent + indent + indent + indent
						+ "<ram:SpecifiedLegalOrganization>\n";
				ret = ret
						+ getStringXMLLine(indent, 5, "ID",
								"schemeID=\"0002\"", lieferantenNummer);
				ret = ret + indent + indent + indent + indent
						+ "</ram:SpecifiedLegalOrganization>\n";
				ret = ret + indent + indent + indent + indent
						+ "<ram:PostalTradeAddress>\n";
				ret = ret
						+ getStringXMLLine(indent, 5, "PostcodeCode",
								rs.getString("PLZ"));
				ret = ret
						+ getStringXMLLine(indent, 5, "LineOne",
								rs.getString("STR"));
				ret = ret
						+ getStringXMLLine(indent, 5, "CityName",
								rs.getString("ORT"));
				ret = ret
						+ getStringXMLLine(indent, 5, "CountryID",
								rs.getString("LK"));
				ret = ret + indent + indent + indent + indent
						+ "</ram:PostalTradeAddress>\n";
				ret = ret + indent + indent + indent + indent
						+ "<ram:SpecifiedTaxRegistration>\n";
				ret = ret
						+ getStringXMLLine(indent, 5, "ID",
								"schemeID=\"VA\"",
								rs.getString("SNR"));
				ret = ret + indent + indent + indent + indent
						+ "</ram:SpecifiedTaxRegistration>\n";
				ret = ret + indent + indent + indent
						+ "</ram:BuyerTradeParty>\n";
			}
			rs.close();
			st.close();
			// Bestellnummer
			ret = ret + indent + indent + indent
					+ "<ram:BuyerOrderReferencedDocument>\n";
			ret = ret
					+ getStringXMLLine(indent, 4, "IssuerAssignedID", bk);
			ret = ret + indent + indent + indent
					+ "</ram:BuyerOrderReferencedDocument>\n";

			ret = ret + indent + indent + "</ram:ApplicableHeaderTradeAgreement>\n";
		} catch (SQLException e) {
			logger.severe("Fehler bei SQL-Anweisung: " + sQuery);
			logger.severe(e.getMessage());
		}
		return ret;
	}

	/**
	 * One line item from the current row of rs: position number, text, unit price, quantity with
	 * unit code, tax rate and line netto.
	 */
	private String getXMLPos(ResultSet rs) {
		String indent = "  ";
		String ret = new String(indent + indent
				+ "<ram:IncludedSupplyChainTradeLineItem>\n");
		ret = ret + indent + indent + indent
				+ "<ram:AssociatedDocumentLineDocument>\n";
		try {
			int idpos = rs.getInt("ID_Pos");
			ret = ret + getIntXMLLine(indent, 4, "LineID", idpos);
			ret = ret + indent + indent + indent
					+ "</ram:AssociatedDocumentLineDocument>\n";
			String s = rs.getString("TXT");
			ret = ret + indent + indent + indent
					+ "<ram:SpecifiedTradeProduct>\n";
			ret = ret + getStringXMLLine(indent, 4, "Name", s);
			ret = ret + indent + indent + indent
					+ "</ram:SpecifiedTradeProduct>\n";
			ret = ret + indent + indent + indent
					+ "<ram:SpecifiedLineTradeAgreement>\n";
			ret = ret + indent + indent + indent + indent
					+ "<ram:NetPriceProductTradePrice>\n";
			// Einzelpreise
			ret = ret
					+ getStringXMLLine(indent, 5, "ChargeAmount", Main
							.formatDouble(rs.getDouble("EP"), 2));
			ret = ret + indent + indent + indent + indent
					+ "</ram:NetPriceProductTradePrice>\n";
			ret = ret + indent + indent + indent
					+ "</ram:SpecifiedLineTradeAgreement>\n";
			// Anzahlen
			int me = rs.getInt("ME");
			String einh = "";
			// ME IDs 1 and 2 map to fixed unit codes. Any other ID leaves unitCode empty.
			switch (me) {
			case 1:
				einh = "HUR";
				break;
			case 2:
				einh = "PCE";
				break;
			}
			ret = ret + indent + indent + indent
					+ "<ram:SpecifiedLineTradeDelivery>\n";
			ret = ret
					+ getStringXMLLine(indent, 4, "BilledQuantity",
							"unitCode=\"" + einh + "\"", Main.formatDouble(rs
									.getDouble("ANZ"), 2));
			ret = ret + indent + indent + indent
					+ "</ram:SpecifiedLineTradeDelivery>\n";
			// MwSt
			double d = rs.getDouble("FKT");
			// Turns the MwSt factor into a percentage, for example 1.19 into about 19.
			d = (d - 1) * 100;
			ret = ret + indent + indent + indent
					+ "<ram:SpecifiedLineTradeSettlement>\n";
			ret = ret + indent + indent + indent + indent
					+ "<ram:ApplicableTradeTax>\n";
			ret = ret + getStringXMLLine(indent, 5, "TypeCode", "VAT");
			ret = ret + getStringXMLLine(indent, 5, "CategoryCode", "S");
			ret = ret
					+ getStringXMLLine(indent, 5, "RateApplicablePercent",

					Main.formatDouble(d, 2));
			ret = ret + indent + indent + indent + indent
					+ "</ram:ApplicableTradeTax>\n";
			ret = ret + indent + indent + indent + indent
					+ "<ram:SpecifiedTradeSettlementLineMonetarySummation>\n";
			ret = ret
					+ getStringXMLLine(indent, 5, "LineTotalAmount",
							Main.formatDouble(rs.getDouble("netto"), 2));
			ret = ret + indent + indent + indent + indent
					+ "</ram:SpecifiedTradeSettlementLineMonetarySummation>\n";
			ret = ret + indent + indent + indent
					+ "</ram:SpecifiedLineTradeSettlement>\n";
			// Ende
			ret = ret + indent + indent
					+ "</ram:IncludedSupplyChainTradeLineItem>\n";
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Legal text for small businesses, chosen by LK. Any value other than 1 or 2 gives the generic
	 * phrase.
	 */
	String getKleinunternehmerText(int lk) {
		String s;
		if(lk == 1) {
			s = "Gem\u00e4\u00df \u00a719 Abs. 1 UStG";
		}
		else if(lk == 2) {
			s = "Gem\u00e4\u00df \u00a7 6 Abs. 1 Z 27 UStG 1994";
		}
		else {
			s = "Als Kleinunternehmer";
		}
		return s;
	}

	/**
	 * Prints voucher id: chooses the report file, fills its parameters from the database by window
	 * status, hides fields, writes the PDF and archives it. For invoices in pro mode it also
	 * builds PDF/A with XML. Finally it opens a viewer unless a plain invoice form was printed
	 * already.
	 */
	@Override
	public void drucken(int id) {
		boolean hatG = hatGewerk(id);
		boolean hatA = hatAufmass(id);
		// Invoices without Gewerk, logo or small-business status are printed first through
		// formular_drucken. In pro mode the XML is generated before the PDF, so combinePDF_XML
		// finds it.
		if(status >= 30 && status < 40) {
			if(!Main.istKleinunternehmer && !hatG && !Main.verwendeLogo)
				formular_drucken(id);
			if(Main.pro) generateXML(id);
		}
		Report report = new Report();
		Connection conn = getConnection();
		try {
			report.setDatabaseConnection(conn);
		} catch (SQLException e2) {
			e2.printStackTrace();
			return;
		}

		// The report name is "rechnung", plus "2" for the new form, "_ohne" under pdftk without
		// Gewerk, and "_g" with Gewerk. For example, new form with Gewerk and id 17 reads report
		// rechnung2_g and writes PREFIX_OUTPUT rechnung2_g17.pdf.
		String filename = "rechnung";
		if(Main.neuesFormular)
			filename += "2";
		if(Main.usePdftk && !hatG)
			filename += "_ohne";
		// Sums per Gewerk are added only for Gewerk offers and never for small businesses. Gewerk
		// group fields are hidden on Gewerk delivery notes. The final copies exist because the
		// FieldWalker reads them.
		boolean zeigeSummen = false;
		boolean hideGG = false;
		if(hatG) {
			filename += "_g";
			if(status == 10) {
				zeigeSummen = true;
			}
			if(status == 20)
				hideGG = true;
		}
		boolean hideGewerkGruppe = hideGG;
		if(Main.istKleinunternehmer)
			zeigeSummen = false;
		boolean showSumme = zeigeSummen;
		File f = new File(Main.PREFIX_REPORT + filename);
		filename += id;
		filename += ".pdf";
		filename = Main.PREFIX_OUTPUT + filename;
		boolean checkAbwLA = false;
		if(status == 15 || status == 20) {
			checkAbwLA = Main.hasAbwLA(this.conn, id);
		}
		boolean doAbwLA = checkAbwLA;
		FileOutputStream o = null;

		// Report design labels name tables as {Kunden.Name}, or {PUBLIC.Kunden.Name} under H2.
		// This prefix lets the comparisons below match both.
		final String offsetH2; {
			String oH2 = "{";
			if(Main.datenbank == Main.Datenbank.H2)
				oH2 += "PUBLIC.";
			offsetH2 = oH2;
		}
		String sQuery = new String("Select ID_BelegStatus, rechnungsnummer, ID_Kunde ");
		sQuery += " from Belege where ID_Beleg = ";
		sQuery += id;
		sQuery += ";";
		String RNr = new String("");
		// Default values, replaced by the stored status, number and customer when the voucher row
		// is found.
		int belegStatusID = status;
		// The closing texts belong to the printed document's customer, not to the selected row.
		int idKunde = kunde.valueInt;
		try {
			Statement st = this.conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			ResultSet r = st.executeQuery(sQuery);
			if(r.next()) {
				belegStatusID = r.getInt("ID_BelegStatus");
				RNr += r.getString("rechnungsnummer");
				idKunde = r.getInt("ID_Kunde");
			}
			r.close();
			st.close();
		} catch (SQLException e1) {
			logger.severe(sQuery);
			logger.severe(e1.toString());
			e1.printStackTrace();
		}

		try {
			o = new FileOutputStream(filename);
			try {
				report.setAuthor("Faktura2020");
				report.read(f);
				report.parametersSetManually(true);
				Parameter p = report.findParameterByName("belegnummer");
				if(p != null)
					p.setValue(0, id);
				Parameter anschreiben = report.findParameterByName("anschreiben");
				if(anschreiben != null) {
					String s = new String();
					// Letter text by window status: the offer greeting for 10; for 40 the reminder
					// text of the stored status with <TERMIN> replaced by today plus
					// Main.anzMahntage days; for 60 the credit note text with <RECHNUNG> replaced
					// by the invoice number; otherwise the order number line.
					if(status == 10) {
						s = getAnschreiben(id);
					} else if(status == 40) {
						s = getAnschreiben(id, belegStatusID);
						int i = s.indexOf("<TERMIN>");
						if(i >= 0) {
							s = s.replaceAll("<TERMIN>",
									getHeute(Main.anzMahntage));
						}
						s += "\n";
					} else if (status == 60) {
						s += getAnschreiben(id, 60);
						// Gutschrift numbers carry a leading G (see genGutschrift), so it is
						// removed to name the original invoice.
						if(RNr.charAt(0) == 'G')
							RNr = RNr.substring(1);
						int i = s.indexOf("<RECHNUNG>");
						if(i >= 0)
							s = s.replaceAll("<RECHNUNG>", RNr);
						s += "\n";
					} else {
						s = getKundenBestellnummer(id);
					}
					anschreiben.setValue(0, s);
				}
				Parameter ansprechpartner = report.findParameterByName("ansprechp");
				// The contact line is set only for customers that are not private. A Lieferschein
				// with a different delivery address shows field 2 of that address instead.
				if(ansprechpartner != null && !Main.isPrivatkunde(this.conn, id)) {
					if(doAbwLA && status == 20) {
						ansprechpartner.setValue(0, Main.getAbwLA(this.conn, id, 2));
					} else {
						String s = new String("");
						String ansprech = getAnsprechpartner(id);
						// Under the old DIN style a name containing a space is prefixed with "z.
						// Hd. von ".
						if(!Main.getNeueDinNorm() && ansprech.contains(" ")) {
							s += new String("z. Hd. von ");
						}
						s +=ansprech;
						ansprechpartner.setValue(0, s);
					}
				}
				// The delivery address fields are filled only on the Lieferschein and emptied on
				// the AB. The country comes from the different address when one exists, otherwise
				// from the customer.
				if(doAbwLA) {
					Parameter abwLAFirma =report.findParameterByName("abwLAFirma");
					if(status == 20)
						abwLAFirma.setValue(0, Main.getAbwLA(this.conn, id, 1));
					else
						abwLAFirma.setValue(0, "");
					Parameter abwLAStrasse =report.findParameterByName("abwLAStrasse");
					if(status == 20)
						abwLAStrasse.setValue(0, Main.getAbwLA(this.conn, id, 3));
					else
						abwLAStrasse.setValue(0, "");
					Parameter abwLAPlz =report.findParameterByName("abwLAPlz");
					if(status == 20)
						abwLAPlz.setValue(0, Main.getAbwLA(this.conn, id, 4));
					else
						abwLAPlz.setValue(0, "");
					Parameter abwLAOrt =report.findParameterByName("abwLAOrt");
					if(status == 20)
						abwLAOrt.setValue(0, Main.getAbwLA(this.conn, id, 5));
					else
						abwLAOrt.setValue(0, "");
					Parameter abwLand =report.findParameterByName("abwLand");
					if(abwLand != null)
						abwLand.setValue(0, Main.getAbwLA(this.conn, id, 6));
				} else {
					Parameter abwLand =report.findParameterByName("abwLand");
					if(abwLand != null)
						abwLand.setValue(0, Main.getCountry(this.conn, id));
				}

				// The date parameter reads the date column of the window status. The stored status
				// read with it decides the 34 case further down.
				Parameter dat = report.findParameterByName("datum");
				int belegStatus = status;
				if(dat != null) {
					String s = new String();
					switch(status) {
					case 10:
						s = "DatAngebot";
						break;
					case 15:
						s = "DatAB";
						break;
					case 20:
						s = "DatLieferschein";
						break;
					case 30:
					case 60:
						s = "DatRechnung";
						break;
					case 40:
						s = "DatMahnung";
						break;
					default:
						break;
					}
					sQuery= new String("Select  ");
					sQuery += s;
					sQuery += ", ID_BelegStatus";
					sQuery += " from Belege where ID_Beleg = ";
					sQuery += id;
					sQuery += ";";
					try {
						Statement st = this.conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
						ResultSet r = st.executeQuery(sQuery);
						if(r.next()) {
							dat.setValue(0, r.getDate(s));
							belegStatus = r.getInt("ID_BelegStatus");
						}
						r.close();
						st.close();
					} catch (SQLException e1) {
						logger.severe(sQuery);
						logger.severe(e1.toString());
						e1.printStackTrace();
					}
				}
				Parameter zk = report.findParameterByName("zahlungskonditionen");
				if(zk != null) {
					String s = new String();
					sQuery= new String();
					switch(status) {
					case 10:
						// Offer terms: the MwSt text (or the small-business note), the payment
						// condition, the validity period and the customer's closing text. A
						// condition named Vorauskasse gets its own sentence.
						sQuery="Select z.*, b.ID_ZK, m.bezeichnung as mbezeichnung";
						sQuery += " from ZK z, Belege b, MwSt m where ID_Beleg = ";
						sQuery += id;
						sQuery += " AND b.ID_ZK = z.ID_ZK AND b.ID_MwSt = m.ID_MwSt;";

						try {
							if(Main.istKleinunternehmer) {
								s = getKleinunternehmerText(Main.LK);
								s += " wird keine Umsatzsteuer berechnet.";
							} else {
								s = "Die Preise sind zzgl. der gesetzlichen MwSt von z.Z. ";
							}
							Statement st = this.conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
							ResultSet r = st.executeQuery(sQuery);
							if(r.next()) {
								if(!Main.istKleinunternehmer)
									s += r.getString("mbezeichnung");
								if(r.getString("bezeichnung").equals("Vorauskasse")) {
									s += ".\nZahlungskonditionen: Vorauskasse.";
								} else {
									s += ".\nZahlungskonditionen: Zahlbar innerhalb ";
									// A discount rate above 0.001 counts as Skonto. Otherwise only
									// the net term is printed.
									if(r.getDouble("prozent1") > 0.001) {
										s += r.getInt("tage1");
										s += " Tagen mit ";
										String hlp = new String();
										hlp = String.format("%4.1f", r.getDouble("prozent1"));
										s += hlp;
										s += " % Skonto oder ";
										s += r.getInt("tage_netto");
										s += " Tage netto.";
									} else {
										s += "von ";
										s += r.getInt("tage_netto");
										s += " Tagen ohne Abzug.";
									}
								}
							}
							s += "\nDieses Angebot ist ";
							s+= Main.gueltigkeitAngebot;
							s += " gültig.";
							s += "\n";
							s += getFromDBgruss(10, idKunde);
							zk.setValue(0, s);
							r.close();
							st.close();
						} catch (SQLException e1) {
							logger.severe(sQuery);
							logger.severe(e1.toString());
							e1.printStackTrace();
						}
						break;

					case 15:
						// For AB vouchers the terms parameter holds only the different delivery
						// address, or nothing.
						if(doAbwLA) {
							zk.setValue(0, "Abweichende Lieferadresse: " + Main.getAbwLA(this.conn, id, 0));
						} else {
							zk.setValue(0, "");
						}
						break;

					case 20:
						s = getFromDBgruss(20, idKunde);
						s = "\n\n" + s;
						zk.setValue(0, s);
						break;

					case 30:
						sQuery="Select z.*, b.brutto, b.DatRechnung";
						sQuery += ", b.brutto - (b.brutto * z.prozent1 / 100) AS skonto";
						sQuery += " from ZK z, Belege b where ID_Beleg = ";
						sQuery += id;
						sQuery += " AND b.ID_ZK = z.ID_ZK;";
						// Correction invoices print no due dates, only the small-business note if
						// it applies.
						if(belegStatus == 34) {
							if(Main.istKleinunternehmer) {
								s = getKleinunternehmerText(Main.LK);
								s += " wird keine Umsatzsteuer berechnet.\n";
							} else {
								s = "";
							}
							zk.setValue(0, s);
							break;
						}
						try {
							if(Main.istKleinunternehmer) {
								s = getKleinunternehmerText(Main.LK);
								s += " wird keine Umsatzsteuer berechnet.\nZahlbar bis zum ";
							} else {
								s = "Zahlbar bis zum ";
							}
							Statement st = this.conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
							ResultSet r = st.executeQuery(sQuery);
							if(r.next()) {
								// DatRechnung is parsed from its yyyy-MM-dd string, and month - 1
								// is passed because GregorianCalendar months start at 0. cal1 is
								// the net due date and cal2 the Skonto date. For example, the 28th
								// of March plus 14 days gives the 11th of April.
								String dr = r.getString("DatRechnung");
								int year = (int) JDBFeld.getLong(dr.substring(0, 4));
								int month = (int) JDBFeld.getLong(dr.substring(5,7));
								int day = (int) JDBFeld.getLong(dr.substring(8));
								GregorianCalendar cal1 = new GregorianCalendar(year, month - 1, day);
								GregorianCalendar cal2 = new GregorianCalendar(year, month - 1, day);
								cal1.add(GregorianCalendar.DATE, r.getInt("tage_netto"));
								cal2.add(GregorianCalendar.DATE, r.getInt("tage1"));
								String hlp = new String();
								hlp = String.format("%02d.%02d.%04d", cal1.get(GregorianCalendar.DAY_OF_MONTH),
										cal1.get(GregorianCalendar.MONTH) + 1,
										cal1.get(GregorianCalendar.YEAR));
								s += hlp;
								if(r.getDouble("prozent1") > 0.001) {
									s += ".\n";
									s += "Oder bis zum ";
									hlp = String.format("%02d.%02d.%04d", cal2.get(GregorianCalendar.DAY_OF_MONTH),
											cal2.get(GregorianCalendar.MONTH) + 1,
											cal2.get(GregorianCalendar.YEAR));
									s += hlp;
									s += " mit ";
									hlp = String.format("%4.1f", r.getDouble("prozent1"));
									s += hlp;
									s += " % Skonto (";
									s += Main.Waehrung;
									// skonto holds brutto minus the discount, so this difference
									// is the discount itself. For example, brutto 1190 at 2 %
									// gives skonto 1166.20 and a discount of 23.80.
									DBFloat skonto_betrag = new DBFloat(r.getDouble("brutto") - r.getDouble("skonto"));
									// Above 1000 a dot is inserted six characters before the end.
									// If get() returns "1166,20", the result is "1.166,20".
									if(skonto_betrag.getDB() > 1000) {
										hlp = skonto_betrag.get();
										s += hlp.substring(0, hlp.length()-6);
										s += ".";
										s += hlp.substring(hlp.length()-6);
									} else {
										s += skonto_betrag.get();
									}
									s += "): " + Main.Waehrung;
									DBFloat betrag = new DBFloat(r.getDouble("skonto"));
									if(betrag.getDB() > 1000) {
										hlp = betrag.get();
										s += hlp.substring(0, hlp.length()-6);
										s += ".";
										s += hlp.substring(hlp.length()-6);
									} else {
										s += betrag.get();
									}
								}
								s += ".";
								zk.setValue(0, s);
							}
							r.close();
							st.close();
						} catch (SQLException e1) {
							logger.severe(sQuery);
							logger.severe(e1.toString());
							e1.printStackTrace();
						}

						break;

					case 40:
						// Reminder closing text for the stored reminder level and the customer.
						s = getFromDBgruss(belegStatusID, idKunde);
						if(Main.istKleinunternehmer) {
							s += "\n" + getKleinunternehmerText(Main.LK);
							s += " wird keine Umsatzsteuer berechnet.";
						}
						zk.setValue(0, s);
						break;

					case 60:
						s = getFromDBgruss(belegStatusID, idKunde);
						// The placeholder <DATUM> in the credit note text becomes today's date.
						int i = s.indexOf("<DATUM>");
						if(i >= 0) {
							s = s.replaceAll("<DATUM>",
									Main.getHeute());
						}
						if(Main.istKleinunternehmer) {
							s += "\n" + getKleinunternehmerText(Main.LK);
							s += " wird keine Umsatzsteuer berechnet.";
						} else {
							s += "\n";
						}
						zk.setValue(0, s);
						break;

					default:
						break;
					}
				}
				// Hide or relabel report fields depending on the document type
				report.withFieldsDo( new FieldWalker() {
					@Override
					public void step(Field f) {
						if(f != null) {
							String h = f.getId().toString();
							if(h.equals("50")) {
								f.setValue(Main.getAbsender());
							} else if (h.equals("38")) {
								f.setValue("Gesamt " + Main.Waehrung);
							} else if (h.equals("97")) {
								f.setValue("Netto " + Main.Waehrung);
							}
							switch(status) {
							case 10:
								if(showSumme)
									return;
								else
									break;
								
							case 15:
								break;
								
							case 20:
								h = f.designLabel();
								if(doAbwLA) {
									// Design labels are compared case-insensitively against the
									// prefixed table names, and the customer address fields are
									// hidden when a different delivery address is printed.
									if(h.equalsIgnoreCase(offsetH2+"Kunden.Name}")) {
										f.setVisible(false);
									} else if (h.equalsIgnoreCase(offsetH2+"Kunden.Strasse}")) {
										f.setVisible(false);
									} else if (h.equalsIgnoreCase(offsetH2+"Kunden.PLZ}")) {
										f.setVisible(false);
									} else if (h.equalsIgnoreCase(offsetH2+"Kunden.Ort}")) {
										f.setVisible(false);
									}
								}
								h = f.getId().toString();
								switch((int)JDBFeld.getLong(h)) {
								case 26:
								case 28:
								case 30:
								case 33:
								case 34:
								case 38:
								case 39:
								case 40:
								case 97:
									f.setVisible(false);
									break;
								case 44:
								case 45:
								case 46:
								case 47:
									if(doAbwLA)
										f.setVisible(false);
									break;
								case 93:
								case 94:
								case 95:
									if(hideGewerkGruppe)
										f.setVisible(false);
									break;
								}
								return;

							case 30:
								if(Main.istKleinunternehmer) {
									h = f.getId().toString();
									switch((int)JDBFeld.getLong(h)) {
									case 33:
									case 39:
									case 40:
									case 97:
										f.setVisible(false);
									break;
									}
								}
								return;

							case 40:
								h = f.getId().toString();
								int id = (int)JDBFeld.getLong(h);
								if(id == 18) {
									f.setVisible(false);
									return;
								} else if(Main.istKleinunternehmer) {
									switch(id) {
									case 33:
									case 34:
									case 38:
									case 97:
									case 39:
									case 40:
										f.setVisible(false);
									break;
									}
								}
									return;

							default: return;
							}
							h = f.getId().toString();
							switch((int)JDBFeld.getLong(h)) {
							case 33:
							case 34:
							case 38:
							case 39:
							case 40:
								f.setVisible(false);
								break;
							
							case 44:
							case 45:
							case 46:
							case 47:
								if(doAbwLA)
									f.setVisible(false);
								break;
							case 97:
								if(Main.istKleinunternehmer)
									f.setValue("Summe €");
								break;
							}
						}
					}
				});
				report.setLayoutEngine(new PDFLE(o));
				logger.fine("Starte PDF-Erzeugung");
				report.runReport();
				logger.fine("PDF-Erzeugung fertig");
				// pdftk stamping runs after a pause of one second.
				if(Main.usePdftk) {
					Thread.sleep(1000);
					Main.genPdfStamp(filename);
				}
				if ( showSumme && printSumme(id,  filename) ) {
					filename = filename.replace(".pdf", "_g.pdf");
				}
				// Copies the PDF into the customer archive and continues with the archive path, or
				// with the original path if the copy failed.
				filename = archiveFile(filename, id);
				if(status >= 30 && status < 40) {
					if(Main.pro) {
						boolean bGhostscript = false;
						boolean bDoCombine = true;
						if(bGhostscript) {
							Main.genpdfA(filename);
							filename = filename.replace(".pdf", "-A.pdf");
						} else {
							// Only paths containing "/" are converted. The archive base gives
							// <base>.pdf as the source and <base>-A.pdf as the target. For
							// example, original "X_RE.pdf" has length 8, and 8 - 4 leaves the name
							// "X_RE".
							int idx;
							if((idx = filename.lastIndexOf("/")) > 0) {
								idx++;
								String original = filename.substring(idx, filename.length());
								filename = getArchiveFileName(id);
								String streamFilename = filename + ".pdf";
								filename += "-A.pdf";
								int length = original.length();
								if(length > 4)
									length -= 4;
								Main.genPdfA(new FileInputStream(new File(streamFilename)), filename, original.substring(0,length));
							} else {
								bDoCombine = false;
							}
						}
						if(bDoCombine)
							combinePDF_XML(id, filename);
					}
				}
				// Plain invoice forms were already shown by formular_drucken at the start, so no
				// second viewer is opened.
				if((status == 30) && !Main.verwendeLogo && !Main.istKleinunternehmer && !hatG) {
					return;
				}
				if(hatA) {
					Main.printAufmass(id,  filename);
				}
				// Opens the PDF through the desktop, or runs Main.pdfreader with the options (if
				// any) followed by the file. Without options the third argument is empty.
				if(Main.doDesktop) {
					File rep = new File(filename);
					Desktop.getDesktop().open(rep);
				} else {
					String command[];
					command = new String[3];
					command[0] = Main.pdfreader;
					if(Main.pdfoptions.length() > 0) {
						command[1] = Main.pdfoptions;
						command[2] = filename;
					} else {
						command[1] = filename;
						command[2] = "";
					}
					logger.fine("Starte PDF-Leser: " + command[0] + " " + command[1] + " " + command[2]);
					Runtime.getRuntime().exec(command);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		return;
	}
	

	/**
	 * Prints the Gewerk sums report for voucher id to gewerksummen.pdf. If a first report is
	 * given, both are merged into <first>_g.pdf, and for offers that merge is copied back over the
	 * first file. Otherwise the sums PDF is opened.
	 */
	private boolean printSumme(int id, String ersterReport) {
		boolean modified = false;
		Report report = new Report();
		Connection conn = this.getConnection();

		try {
			report.setDatabaseConnection(conn);
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}

		String reportFilename = new String("gewerksummen");
		String filename = new String(reportFilename);

		File reportFile = new File(Main.PREFIX_REPORT + reportFilename);
		filename += ".pdf";
		filename = Main.PREFIX_OUTPUT + filename;

		FileOutputStream pdfStream = null;
		try {
			pdfStream = new FileOutputStream(filename);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}

		try {
			report.read(reportFile);
			report.parametersSetManually(true);

			Parameter belegIdParameter = report.findParameterByName("belegID");
			if (belegIdParameter != null) {
				belegIdParameter.setValue(0, id);
			}

			report.setLayoutEngine(new PDFLE(pdfStream));
			logger.fine("Starte PDF-Erzeugung");
			report.runReport();
			logger.fine("PDF-Erzeugung beendet");

			Thread.sleep(100);

			if (!ersterReport.isEmpty()) {
				// Append the sums report to the first report
				List<InputStream> list = new ArrayList<InputStream>();
				InputStream inputStreamOne;

				inputStreamOne = new FileInputStream(new File(ersterReport));
				list.add(inputStreamOne);
				InputStream inputStreamTwo = new FileInputStream(new File(
						filename));
				list.add(inputStreamTwo);

				String orgFileName = new String(ersterReport);
				ersterReport = ersterReport.replace(".pdf", "_g.pdf");

				OutputStream outputStream;
				outputStream = new FileOutputStream(new File(ersterReport));
				Main.mergePdf(list, outputStream);

				if (status == 10) {
					Path sourcePath = Paths.get(ersterReport);
					Path targetPath = Paths.get(orgFileName);
					Files.copy(sourcePath, targetPath,
							StandardCopyOption.REPLACE_EXISTING);

					Files.delete(sourcePath);
					return modified;
				}

			}

			if (Main.doDesktop) {
				File rep = new File(filename);

				Desktop.getDesktop().open(rep);
				return modified;
			}

			String[] command = new String[3];

			command[0] = Main.pdfreader;
			if (Main.pdfoptions.length() > 0) {
				command[1] = Main.pdfoptions;
				command[2] = filename;
			} else {
				command[1] = filename;
				command[2] = "";
			}

			logger.fine("Starte PDF-Leser");
			Runtime.getRuntime().exec(command);

		} catch (Exception e) {
			e.printStackTrace();
			return modified;
		}

		return modified;
	}

	/**
	 * Archive path without extension: the customer directory, the subdirectory of the window
	 * status, a G for credit notes, the voucher number and a suffix such as _RE. For example,
	 * window 30 gives <dir>/<vzArchiveRechnung>/<number>_RE.
	 */
	private String getArchiveFileName(int id) {
		String ret = new String("");
		ret += Main.getKundenArchivName(id);

		// Concatenation turns a null directory into "null", so both that text and very short
		// results are returned unchanged.
		if (ret.length() < 2) {
			return ret;
		}

		if (ret.equals("null")) {
			return ret;
		}

		String zusatz = new String("_");
		char trenner = '/';

		// On Windows the separator is a backslash, and non-pro installations get only the customer
		// directory back.
		if (Main.bWindows) {
			trenner = '\\';
			if (!Main.pro) {
				return ret;
			}
		}

		if (ret.charAt(ret.length() - 1) != trenner) {
			ret = ret + trenner;
		}

		switch (status) {
		case 10:
			ret += Main.vzArchiveAngebot;
			zusatz += "ANG";
			break;
		case 15:
			ret += Main.vzArchiveAB;
			zusatz += "AB";
			break;
		case 20:
			ret += Main.vzArchiveLieferschein;
			zusatz += "LS";
			break;
		case 30:
			ret += Main.vzArchiveRechnung;
			zusatz += "RE";
			break;
		case 40:
			ret += Main.vzArchiveMahnung;
			zusatz += "MAH";
			break;
		case 60:
			ret += Main.vzArchiveRechnung;
			zusatz += "GUT";
			break;
		default:
			break;
		}

		if (ret.charAt(ret.length() - 1) != trenner) {
			ret = ret + trenner;
		}

		if (status == 60) {
			ret += "G";
		}

		ret += Main.getBelegNummer(id);
		ret += zusatz;

		return ret;
	}

	/**
	 * Copies filename to <archive base>.pdf and returns the archive path. On failure it logs both
	 * paths and returns filename.
	 */
	private String archiveFile(String filename, int id) {
		String ret = filename;

		String archiveFile = getArchiveFileName(id);

		archiveFile += ".pdf";
		logger.fine("Kopiere: " + filename + " nach " + archiveFile);
		try {
			Path sourcePath = Paths.get(filename);
			Path targetPath = Paths.get(archiveFile);
			Files.copy(sourcePath, targetPath,
					StandardCopyOption.REPLACE_EXISTING);
			ret = archiveFile;
		} catch (IOException e) {
			e.printStackTrace();
			logger.severe("Archivierung fehlgeschlagen! Quelle: " + filename);
			logger.severe("                               Ziel: " + archiveFile);
		}

		return ret;
	}

	/**
	 * Prints the plain invoice form (the _ohne report) for voucher id with the invoice date and
	 * terms. It does not archive. A viewer opens only when Main.verwendeLogo is off.
	 */
	public void formular_drucken(int id) {
		Report report = new Report();

		try {
			report.setDatabaseConnection(conn);
		} catch (SQLException e) {

			e.printStackTrace();
		}

		String filename = new String("rechnung");
		if (Main.neuesFormular)
			filename += "2";
		filename += "_ohne";

		File reportFile = new File(Main.PREFIX_REPORT + filename);
		filename += id;
		filename += ".pdf";
		filename = Main.PREFIX_OUTPUT + filename;

		FileOutputStream pdfStream = null;
		try {
			pdfStream = new FileOutputStream(filename);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}

		try {
			report.read(reportFile);
			report.parametersSetManually(true);

			Parameter belegnummer = report.findParameterByName("belegnummer");
			if (belegnummer != null) {
				belegnummer.setValue(0, id);
			}

			Parameter anschreiben = report.findParameterByName("anschreiben");
			if (anschreiben != null) {
				String text = new String();
				if (status == 10) {
					text = getAnschreiben(id);
				} else {
					text = getKundenBestellnummer(id);
				}
				anschreiben.setValue(0, text);
			}

			Parameter ansprechpartner = report
					.findParameterByName("ansprechp");
			if (ansprechpartner != null && !Main.isPrivatkunde(conn, id)) {
				String ansprechText = new String("");
				String ansprechpartnerName = getAnsprechpartner(id);

				if (!Main.getNeueDinNorm()
						&& ansprechpartnerName.contains(" ")) {
					ansprechText += "z. Hd. von ";
				}

				ansprechText += ansprechpartnerName;

				ansprechpartner.setValue(0, ansprechText);
			}

			Parameter abwLand = report.findParameterByName("abwLand");
			if (abwLand != null) {
				abwLand.setValue(0, Main.getCountry(conn, id));
			}

			Parameter datumParameter = report.findParameterByName("datum");
			int belegStatus = status;
			if (datumParameter != null) {
				String datColumn = new String("DatRechnung");
				String query = new String("Select ");
				query += datColumn;
				query += ", ID_BelegStatus";
				query += " from Belege where ID_Beleg = ";
				query += id;
				query += ";";
				Statement stmt;
				try {
					stmt = conn.createStatement(java.sql.ResultSet.TYPE_SCROLL_INSENSITIVE,
							java.sql.ResultSet.CONCUR_READ_ONLY);
					ResultSet rs = stmt.executeQuery(query);
					if (rs.next()) {
						datumParameter.setValue(0, rs.getDate(datColumn));
						belegStatus = rs.getInt("ID_BelegStatus");
					}
					rs.close();
					stmt.close();
				} catch (SQLException e) {
					logger.severe(query);
					logger.severe(e.toString());
					e.printStackTrace();
				}
			}

			Parameter zk = report.findParameterByName("zahlungskonditionen");
			// Correction invoices (34) get no payment terms.
			if (belegStatus != 34 && zk != null) {
				String text = new String();
				String query = new String();
				query = "Select z.*, b.brutto, b.DatRechnung";
				query += ", b.brutto - (b.brutto * z.prozent1 / 100) AS skonto";

				query += " from ZK z, Belege b where ID_Beleg = ";
				query += id;
				query += " AND b.ID_ZK = z.ID_ZK;";
				Statement stmt;
				try {
					text = "Zahlbar bis zum ";
					stmt = conn.createStatement(java.sql.ResultSet.TYPE_SCROLL_INSENSITIVE,
							java.sql.ResultSet.CONCUR_READ_ONLY);
					ResultSet rs = stmt.executeQuery(query);
					if (rs.next()) {
						String dateRechnung = rs.getString("DatRechnung");

						int year = (int) JDBFeld.getLong(dateRechnung
								.substring(0, 4));
						int month = (int) JDBFeld.getLong(dateRechnung
								.substring(5, 7));
						int day = (int) JDBFeld.getLong(dateRechnung
								.substring(8));
						GregorianCalendar cal1 = new GregorianCalendar(year,
								month - 1, day);
						GregorianCalendar cal2 = new GregorianCalendar(year,
								month - 1, day);
						// Adding days to DAY_OF_MONTH rolls over into the next months like DATE
						// does.
						cal1.add(GregorianCalendar.DAY_OF_MONTH,
								rs.getInt("tage_netto"));
						cal2.add(GregorianCalendar.DAY_OF_MONTH,
								rs.getInt("tage1"));

						String formatted = new String();
						formatted = String.format("%02d.%02d.%04d",
								cal1.get(GregorianCalendar.DAY_OF_MONTH),
								cal1.get(GregorianCalendar.MONTH) + 1,
								cal1.get(GregorianCalendar.YEAR));

						text += formatted;
						text += ".\n";

						if (rs.getDouble("prozent1") > 0.001) {
							text += "Oder bis zum ";

							formatted = String.format("%02d.%02d.%04d",
									cal2.get(GregorianCalendar.DAY_OF_MONTH),
									cal2.get(GregorianCalendar.MONTH) + 1,
									cal2.get(GregorianCalendar.YEAR));

							text += formatted;
							text += " mit ";
							formatted = String.format("%4.1f",
									rs.getDouble("prozent1"));
							text += formatted;
							text += " % Skonto (" + Main.Waehrung;

							DBFloat skontoBetrag = new DBFloat(
									rs.getDouble("brutto")
											- rs.getDouble("skonto"));
							// Insert a thousands separator for amounts above 1000
							if (skontoBetrag.getDB() > 1000) {
								formatted = skontoBetrag.get();
								text += formatted.substring(0,
										formatted.length() - 6);
								text += ".";
								text += formatted.substring(formatted.length()
										- 6);
							} else {
								text = text + skontoBetrag.get();
							}

							text += "): " + Main.Waehrung;

							DBFloat betrag = new DBFloat(rs.getDouble("skonto"));
							if (betrag.getDB() > 1000) {
								formatted = betrag.get();

								text += formatted.substring(0,
										formatted.length() - 6);
								text += ".";
								text += formatted.substring(formatted.length()
										- 6);
							} else {
								text += betrag.get();
							}

						}

						text += ".";

						zk.setValue(0, text);
					}

					rs.close();
					stmt.close();
				} catch (SQLException e) {
					logger.severe(query);
					logger.severe(e.toString());
					e.printStackTrace();
				}
			}

			report.withFieldsDo(new FieldWalker() {
				public void step(Field field) {
					if (field != null) {
						String idText = field.getId().toString();

						if (idText.equals("50")) {
							String absender = Main.getAbsender();
							field.setValue(absender);
						} else if (idText.equals("38")) {
							field.setValue("Gesamt " + Main.Waehrung);
						} else if (idText.equals("97")) {
							field.setValue("Netto " + Main.Waehrung);
						}
					}
				}
			});

			report.setLayoutEngine(new PDFLE(pdfStream));
			logger.fine("Starte PDF-Erzeugung");
			report.runReport();

			logger.fine("PDF-Erzeugung fertig");

			if (!Main.verwendeLogo) {
				if (Main.doDesktop) {
					File rep = new File(filename);
					Desktop.getDesktop().open(rep);
					return;
				} else {
					String[] command = new String[3];

					command[0] = Main.pdfreader;
					if (Main.pdfoptions.length() > 0) {
						command[1] = Main.pdfoptions;
						command[2] = filename;
					} else {
						command[1] = filename;
						command[2] = "";
					}

					logger.fine("Starte PDF-Leser: " + command[0] + " "
							+ command[1] + " " + command[2]);
					Runtime.getRuntime().exec(command);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns a result set already positioned on the contact row of the voucher, with the
	 * salutation text, salutation ID, customer ID and name as Ap. Returns null when the voucher or
	 * contact row is missing or on error. The caller closes the set.
	 */
	private ResultSet getAnschrift(int id, boolean bVorname) {
		String query = new String(
				"select ID_Kunde, ID_Ansprechpartner from Belege where ID_Beleg = ");
		query += id;
		query += ";";
		
		int idAnsprechpartner;
		Statement stmt;
		try {
			stmt = conn.createStatement(java.sql.ResultSet.TYPE_SCROLL_INSENSITIVE,
					java.sql.ResultSet.CONCUR_READ_ONLY);

			ResultSet rs = stmt.executeQuery(query);

			if (rs.next()) {
				idAnsprechpartner = rs.getInt("ID_Ansprechpartner");
			} else
				return null;
			rs.close();

			query = "Select a.bezeichnung as bez, b.ID_Anrede as anrede, b.ID_Kunde as ID_Kunde, ";
			// With bVorname the first name is put before the last name through concat.
			if (bVorname)
				query += "concat (b.Vorname, ' ' , b.Name) ";
			else
				query += " b.Name ";
			query += "as Ap from Anrede a";
			query += " Left join Ansprechpartner b on (a.ID_Anrede = b.ID_Anrede)";
			query += " where b.ID_Ansprechpartner = ";
			query += idAnsprechpartner;
			query += ";";

			rs = stmt.executeQuery(query);

			if (rs.next())
				return rs;
			return null;

		} catch (SQLException e) {
			logger.severe(query);
			logger.severe(e.toString());
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * First customer ID with exactly this name, or -1 when none exists or on error.
	 */
	private int getKundenID(String name) {
		String query = new String("Select ID_Kunde from Kunden where Name = ?");

		int idKunde = -1;

		PreparedStatement stmt = null;
		try {
			stmt = conn.prepareStatement(query, java.sql.ResultSet.TYPE_SCROLL_INSENSITIVE,
					java.sql.ResultSet.CONCUR_READ_ONLY);
			stmt.setString(1, name);
			ResultSet rs = stmt.executeQuery();

			if (rs.next()) {
				idKunde = rs.getInt("ID_Kunde");
			}

			rs.close();
			stmt.close();
		} catch (SQLException e) {
			logger.severe(query);
			logger.severe(e.toString());
			e.printStackTrace();
		}

		return idKunde;
	}

	/**
	 * Salutation plus name: ID 1 gives "Herrn " under the old DIN style and "Herr " under the new
	 * one, ID 2 gives "Frau ", and anything else the name only. Without a contact the result is
	 * empty.
	 */
	private String getAnsprechpartner(int id) {
		String result = new String("");
		ResultSet rs = getAnschrift(id, Main.bVorname);

		if (rs != null) {
			try {
				if (rs.getInt("anrede") == 1) {
					if (!Main.getNeueDinNorm())
						result = "Herrn ";
					else
						result = "Herr ";

					result += rs.getString("Ap");
				} else if (rs.getInt("anrede") == 2) {
					result = "Frau ";
					result += rs.getString("Ap");
				} else {
					result += rs.getString("Ap");
				}
				rs.close();
			} catch (SQLException e) {
				logger.severe(e.toString());
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Contact ID stored on the voucher. -1 when the voucher is missing or on error, and 0 when the
	 * column holds no contact.
	 */
	private int getAnsprechpartnerID(int idBeleg) {
		String query = new String(
				"SELECT ID_Ansprechpartner FROM Belege where ID_Beleg = ");
		query += idBeleg;
		query += ";";

		int idAnsprechpartner = -1;

		Statement stmt = null;
		try {
			stmt = conn.createStatement(java.sql.ResultSet.TYPE_SCROLL_INSENSITIVE,
					java.sql.ResultSet.CONCUR_READ_ONLY);
			ResultSet rs = stmt.executeQuery(query);

			if (rs.next()) {
				idAnsprechpartner = rs.getInt("ID_Ansprechpartner");
			}

			rs.close();
			stmt.close();
			logger.info(query);
		} catch (SQLException e) {
			logger.severe(query);
			logger.severe(e.toString());
			e.printStackTrace();
		}

		return idAnsprechpartner;
	}

	
	/**
	 * Line with the customer order number for the letter text, or, for correction invoices (34),
	 * the sentence cancelling the invoice named there. Empty when no number is stored.
	 */
	private String getKundenBestellnummer (int id)
	{
		final String otto = "Ihre Bestell-Nr: ";
		String ret = new String ("");
		String s = new String ("BestellnummerKunde");
		String sQuery = new String ("Select ");

		sQuery += s;
		sQuery += ", ID_BelegStatus";
		sQuery += " from Belege where ID_Beleg = ";
		sQuery += id;
		sQuery += ";";
		
		int belegstatus = status;
		
		try {
			Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

			ResultSet r = st.executeQuery(sQuery);
			String value = new String ("");
			
			if (r.next())
			{
				value += r.getString(s);
				belegstatus = r.getInt("ID_BelegStatus");
			}
			
			// Concatenating a NULL column yields "null", which is treated as empty like a blank
			// value.
			if ((value.length() >= 1) && !value.equals("null"))
			{
				if (belegstatus == 34)
					ret = "Hiermit wird unsere Rechnung "+value+" aufgehoben.";
				else
					ret = otto+value+"\n";
			}
			
			
			r.close();
			st.close();
		} catch (SQLException e) {
			logger.severe (sQuery);
			logger.severe (e.toString());
			e.printStackTrace();
		}
		
		return ret;
	}

	/**
	 * Anschreiben wird fertig lesbar geliefert
	 */
	private String getAnschreiben (int idBeleg)
	{
		// Letter text of the offer texts (template ID 10).
		return getAnschreiben(idBeleg, 10);
	}

	/**
	 * Anschreiben wird fertig lesbar geliefert,
	 * auch unterschiedlich je nach Belegstatus
	 */
	private String getAnschreiben (int idBeleg, int idStatus)
	{
		// The contact row also carries ID_Kunde, which the customer text below needs.
		ResultSet r = getAnschrift(idBeleg, false);	// ID_Kunde liefern
		String s = new String ("Sehr geehrte Damen und Herren,\n\n");

		try {
			// Without a contact person the neutral greeting stays, with the customer's text.
			if (r == null) {
				PreparedStatement ps = conn.prepareStatement("select 0 as anrede, ID_Kunde from Belege where ID_Beleg = ?");
				ps.setInt(1, idBeleg);
				r = ps.executeQuery();
				r.next();
			}
			// Salutation 1 and 2 give a personal greeting from the Anrede text and the name. The
			// fallback row has salutation 0 and keeps the neutral greeting.
			if (r.getInt("anrede") == 1)	
			{
				s = "Sehr geehrter ";
				s += r.getString("bez");
				s += " ";
				s += r.getString("Ap");
				s += ",\n\n";
			}
			else if (r.getInt("anrede") == 2)
			{
				s = "Sehr geehrte ";
				s += r.getString("bez");
				s += " ";
				s += r.getString("Ap");
				s += ",\n\n";
			}
			// Appends the customer's own letter text for this status from Textvorlagen.
			s += getFromDBanrede(r.getInt("ID_Kunde"), idStatus);
			
			r.close();
		} catch (SQLException e) {
			logger.severe (e.toString());
			e.printStackTrace();
		}
		s += "\n";
		
		return s;		
	}

	/**
	 * Anzahlungsrechnung generieren
	 */
	private void createAnzahlung (int id, double prozent)
	{
		// check, ob es schon eine Anzahlungsrechnung gibt
		if (Main.checkSQL("select * from Abschlag where ID_Beleg = "+id))
		{
			String s = "F\u00fcr dieses Angebot wurde schon eine Abschlagsrechnung erstellt!";
			JOptionPane.showConfirmDialog(Main.getMainFrame(), s, "Fehler", 
					JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);

			
			return;
		}
		
		// select netto sumen and other infos from database
		String sQuery = "select b.netto as n, b.DatAngebot as dat, k.Name as name, z.bezeichnung as zk, ";
			
		sQuery += "a.Name as apn, a.Vorname as apv, m.bezeichnung as m from ";
		sQuery += "((((Belege b left join ZK z on b.ID_ZK = z.ID_ZK) ";
		sQuery += "left join Kunden k on b.ID_Kunde = k.ID_Kunde) ";
		sQuery += "left join Ansprechpartner a on b.ID_Ansprechpartner = a.ID_Ansprechpartner) ";
		sQuery += "left join MwSt m on b.ID_MwSt = m.ID_MwSt) where ID_Beleg = ";
		sQuery += id;
		sQuery += ";";
		
		double netto = 0.0;
		String name = "";
		String apn = "";
		String zk = Main.vorbelegung_zk;
		String apv = "";
		String dat = "";
		String mwst = Main.vorbelegung_mwst;
		
		try {
			Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			ResultSet r = st.executeQuery(sQuery);
			
			if (r.next())
			{
				netto = r.getDouble("n");
				name = r.getString("name");
				zk = r.getString("zk");
				apn = r.getString("apn");
				dat = r.getString("dat");
				apv = r.getString("apv");
				mwst = r.getString("m");
			}
			
			r.close();
			st.close();
		} catch (SQLException e1) {
			logger.severe ("Fehler bei SQL-Anweisung: "+sQuery);
			logger.severe (e1.getMessage());
			return;
		}
		
		// create a new beleg with status 32
		int id_neu = super.insertNewDS();
		
		// dedicated data
		GregorianCalendar cal = new GregorianCalendar();
		DateFormat df = DateFormat.getDateInstance (DateFormat.MEDIUM);
		this.dat.set(df.format(cal.getTime()));
		
		df = DateFormat.getDateInstance (DateFormat.MEDIUM);
		String s = df.format(cal.getTime());
		
		rechnungsnummer.set(getRechnungsnummer(s.substring (6, 10)));
		
		mwstID.getEingabe().setComboText(mwst);
		zkID.getEingabe().setComboText(zk);
		
		kunde.getEingabe().setComboText(name);
		
		ap.getEingabe().setComboText(apn+" "+apv);
		// The contact list still holds the contacts of the customer shown before (AktComboThread
		// refills it later), so the offer's contact is set by its ID.
		ap.set("" + getAnsprechpartnerID(id));
				
		// Reorders the offer date from yyyy-MM-dd into dd.MM.yyyy for the voucher text.
		String hlp = dat.substring(8)+".";
		hlp += dat.substring(5, 7)+".";
		hlp += dat.substring(0, 4);
		dat = hlp;
		belegtext.set("Anzahlung wie im Angebot vom "+dat+" mit Ihnen vereinbart.");
		
		bestellnummer.set("");
		
		// store new data to database
		super.saveDS();
		
		// format the total and insert the two positions
		int gesamt = (int)(100.0 * netto + 0.5);
		
		String summe = "";

		summe += gesamt / 100;
		if (summe.length()>=4)
		{
			StringBuilder b = new StringBuilder (summe);
			int offset = summe.length();

			offset -= 3;
			b.insert(offset , '.');	// insert thousands separator
			summe = b.toString();
		}

		String nk = ((gesamt % 100) < 10 ? "0" : "")+(gesamt % 100);
		summe += "," + nk;
		
		// netto now holds the share. For example, 0.30 of 1000 gives 300.
		netto = prozent * netto;
		
		String prz = "";
		int p = (int)(100.0 * prozent + 0.5); 
		prz += p+"% Anzahlung von "+Main.Waehrung+" ";
		
		// The first position of the new voucher names the percentage and the full offer amount,
		// while quantity 1, price and sum carry the share.
		sQuery = "insert into BelegPositionen (ID_Beleg, ID_Pos, Text1, Anzahl, Preis, Summe, Lieferdatum, ID_ME)";
		sQuery += " values (";
		sQuery += id_neu;
		sQuery += ", 1, '";
		sQuery += prz;
		sQuery += summe;
		sQuery += "', 1,";
		sQuery += netto;
		sQuery += ", ";
		sQuery += netto;
		sQuery += ", now(), 2);";	// Lieferdatum = now()
		
		// do it!
		try {
			Statement st = conn.createStatement();
			
			logger.info ("SQL: "+sQuery);
			st.execute(sQuery);
			
			st.close();
		} catch (SQLException e1) {
			logger.severe ("Fehler bei SQL-Anweisung: "+sQuery);
			logger.severe (e1.getMessage());
		}
		
		// second position
		sQuery = "insert into BelegPositionen (ID_Beleg, ID_Pos, Text1, Anzahl, Preis, Summe, Lieferdatum, ID_ME)";
		sQuery += " values (";
		// The deduction goes onto the source offer under its next free position number. That
		// number is stored in Abschlag so that the position can be deleted later.
		int posID = getNewPosID(id);
		sQuery += id;
		sQuery += ", ";
		sQuery += posID;
		sQuery += ", 'abzgl. "+p+" % Anzahlung von "+Main.Waehrung+" ";
		sQuery += summe;
		sQuery += "', 1,";
		sQuery += (-1.0 * netto);
		sQuery += ", ";
		sQuery += (-1.0 * netto);
		sQuery += ", now(), 2)";	// Lieferdatum = now()
		sQuery += ";";

		// do it!
		try {
			Statement st = conn.createStatement();
			
			logger.info ("SQL: "+sQuery);
			st.execute(sQuery);
			
			st.close();
		} catch (SQLException e1) {
			logger.severe ("Fehler bei SQL-Anweisung: "+sQuery);
			logger.severe (e1.getMessage());
		}

		// calculate summe of the new beleg
		updateSumme(id);
		updateSumme(id_neu);	// uses the new position set from above
		
		// set status "Anzahlung"
		setStatus(id_neu, 32, false);

		// abschlagstabelle 
		sQuery = "insert into Abschlag values (";
		sQuery += id;
		sQuery += ", ";
		sQuery += posID;
		sQuery += ", ";
		sQuery += id_neu;
		sQuery += ");";

		// do it!
		try {
			Statement st = conn.createStatement();
			
			logger.info ("SQL: "+sQuery);
			st.execute(sQuery);
			
			st.close();
		} catch (SQLException e1) {
			logger.severe ("Fehler bei SQL-Anweisung: "+sQuery);
			logger.severe (e1.getMessage());
		}

		refresh();
		selektZeile(id_neu, 0, -1);
		
	}
		// end createAnzahlung()

	/**
	 * Abschlagsrechnung generieren
	 */
	private void createAbschlag (int id, double betrag)
	{
		// select netto sumen and other infos from database
		String sQuery = "select b.netto as n, b.DatAngebot as dat, k.Name as name, z.bezeichnung as zk, ";
			
		sQuery += "a.Name as apn, a.Vorname as apv, m.bezeichnung as m from ";
		sQuery += "((((Belege b left join ZK z on b.ID_ZK = z.ID_ZK) ";
		sQuery += "left join Kunden k on b.ID_Kunde = k.ID_Kunde) ";
		sQuery += "left join Ansprechpartner a on b.ID_Ansprechpartner = a.ID_Ansprechpartner) ";
		sQuery += "left join MwSt m on b.ID_MwSt = m.ID_MwSt) where ID_Beleg = ";
		sQuery += id;
		sQuery += ";";
		
		String name = "";
		String apn = "";
		String zk = Main.vorbelegung_zk;
		String apv = "";
		String dat = "";
		String mwst = Main.vorbelegung_mwst;
		
		try {
			Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			ResultSet r = st.executeQuery(sQuery);

			if (r.next())
			{
				name = r.getString("name");
				zk = r.getString("zk");
				apn = r.getString("apn");
				dat = r.getString("dat");
				apv = r.getString("apv");
				mwst = r.getString("m");
			}
			
			r.close();
			st.close();
		} catch (SQLException e1) {
			logger.severe ("Fehler bei SQL-Anweisung: "+sQuery);
			logger.severe (e1.getMessage());
			return;
		}
		
		// create a new beleg with status 31
		int id_neu = super.insertNewDS();
		
		// dedicated data
		GregorianCalendar cal = new GregorianCalendar();
		DateFormat df = DateFormat.getDateInstance (DateFormat.MEDIUM);
		this.dat.set(df.format(cal.getTime()));
		
		df = DateFormat.getDateInstance (DateFormat.MEDIUM);
		String s = df.format(cal.getTime());
		
		rechnungsnummer.set(getRechnungsnummer(s.substring (6, 10)));
		
		mwstID.getEingabe().setComboText(mwst);
		zkID.getEingabe().setComboText(zk);
		
		kunde.getEingabe().setComboText(name);
		
		ap.getEingabe().setComboText(apn+" "+apv);
		// The contact list still holds the contacts of the customer shown before (AktComboThread
		// refills it later), so the offer's contact is set by its ID.
		ap.set("" + getAnsprechpartnerID(id));
				
		String hlp = dat.substring(8)+".";
		hlp += dat.substring(5, 7)+".";
		hlp += dat.substring(0, 4);
		dat = hlp;
		belegtext.set("Abschlagsrechnung wie im Angebot vom "+dat+" mit Ihnen vereinbart.");
		
		bestellnummer.set("");
		
		// store new data to database
		super.saveDS();
		
		// format the amount and insert the two positions
		int gesamt = (int)(100.0 * betrag + 0.5);
		
		String summe = "";

		summe += gesamt / 100;
		// Thousands separator for the amount text. For example, 2500 gives "2.500,00".
		if (summe.length()>=4)
		{
			StringBuilder b = new StringBuilder (summe);
			int offset = summe.length();

			offset -= 3;
			b.insert(offset , '.');	// insert thousands separator
			summe = b.toString();
		}

		String nk = ((gesamt % 100) < 10 ? "0" : "")+(gesamt % 100);
		summe += "," + nk;
		
		sQuery = "insert into BelegPositionen (ID_Beleg, ID_Pos, Text1, Anzahl, Preis, Summe, Lieferdatum, ID_ME)";
		sQuery += " values (";
		sQuery += id_neu;
		sQuery += ", 1, '";
		sQuery += "Abschlagsbetrag: "+Main.Waehrung+" ";
		sQuery += summe;
		sQuery += "', 1,";
		sQuery += betrag;
		sQuery += ", ";
		sQuery += betrag;
		sQuery += ", now(), 2);";	// Lieferdatum = now()
		
		// do it!
		try {
			Statement st = conn.createStatement();
			
			logger.info ("SQL: "+sQuery);
			st.execute(sQuery);
			
			st.close();
		} catch (SQLException e1) {
			logger.severe ("Fehler bei SQL-Anweisung: "+sQuery);
			logger.severe (e1.getMessage());
		}
		
		// second position
		// get ID_Pos for next position
		int idPos = getNewPosID(id);

		sQuery = "insert into BelegPositionen (ID_Beleg, ID_Pos, Text1, Anzahl, Preis, Summe, Lieferdatum, ID_ME)";
		sQuery += " values (?, ?, ?, 1, ?, ?, now(), 2)";	// Lieferdatum = now()
		sQuery += ";";

		// do it!
		try {
			PreparedStatement st = conn.prepareStatement(sQuery);
			st.setInt(1, id);
			st.setInt(2, idPos);
			// The deduction text names the number of the new invoice, which the form field still
			// shows after saveDS.
			st.setString(3, "abzgl. Abschlagsrechnung " + rechnungsnummer.getEingabe().getText());
			st.setDouble(4, -1.0 * betrag);
			st.setDouble(5, -1.0 * betrag);
			
			logger.info ("SQL: "+sQuery);
			st.execute();
			
			st.close();
		} catch (SQLException e1) {
			logger.severe ("Fehler bei SQL-Anweisung: "+sQuery);
			logger.severe (e1.getMessage());
		}

		// calculate summe of the new beleg
		updateSumme(id);
		updateSumme(id_neu);	// uses the new position set from above
		
		// set status "Abschlag"
		setStatus(id_neu, 31, false);

		// abschlagstabelle 
		sQuery = "insert into Abschlag values (";
		sQuery += id;
		sQuery += ", ";
		sQuery += idPos;
		sQuery += ", ";
		sQuery += id_neu;
		sQuery += ");";

		// do it!
		try {
			Statement st = conn.createStatement();
			
			logger.info ("SQL: "+sQuery);
			st.execute(sQuery);
			
			st.close();
		} catch (SQLException e1) {
			logger.severe ("Fehler bei SQL-Anweisung: "+sQuery);
			logger.severe (e1.getMessage());
		}

		refresh();
		selektZeile(id_neu, 0, -1);
		
	}
		// end createAbschlag()

	/**
	 * setStatus - neuen Belegstatus setzen
	 */
	private void setStatus (int id, int new_status, boolean weiter)
	{
		String sQuery = new String ("update Belege set ID_BelegStatus = ");
		sQuery += new_status;
		sQuery += " where ID_Beleg = ";
		sQuery += id;

		try {
			Statement st = conn.createStatement();
			
			st.execute(sQuery);
			
			if (new_status == 200)
			{
				// keine weitere Belegstatusbehandlung bei Status 200
				st.close();
				return;
			}
			
			boolean doPosUpdate = false;
						
			// The date column follows the new status. 15 and 20 also reset the delivery date of
			// every position, and 10, 32 and unlisted statuses write no date.
			if ((status == new_status) || (new_status == 33) || weiter)
			{
				// reflect special dates mainly for this stati:
				sQuery =  new String ("update Belege set ");
				boolean hasDate = true;
				switch (new_status)
				{
				case 10:
				case 32:
					// no special date to be stored
					hasDate = false;
					break;
				case 15:

					doPosUpdate = true;
					sQuery += "DatAB = now()";
					break;
				case 20:
					doPosUpdate = true;
					sQuery += "DatLieferschein = now()";
					break;
				case 30:
				case 33:
					sQuery += "DatRechnung = now()";
					break;
				case 40:
				case 41:
				case 42:
				case 45:
					sQuery += "DatMahnung = now()";
					break;
				default:
					hasDate = false;
					break;
				}

				if (hasDate)
				{
					sQuery += " where ID_Beleg = ";
					sQuery += id;

					st.execute(sQuery);
				}
				
				// if needed: set delivery date of all positions
				if (doPosUpdate)
				{
					if (new_status == 15)
					{
						// set lieferdatum in the future according to vorbelegung_liefertage
						GregorianCalendar cal = new GregorianCalendar();
						// Future delivery date for AB: today plus Main.vorbelegung_liefertage days
						// in milliseconds. For example, 14 days add 1209600000 ms. t is a long, so
						// the product does not overflow.
						DateFormat df = DateFormat.getDateInstance (DateFormat.MEDIUM);
						Date dat = cal.getTime();
						long t = Main.vorbelegung_liefertage;

						t *= 24 * 3600;
						t *= 1000;				// convert to millisec
						t+=dat.getTime();		// add to base time "now"
						dat.setTime(t);			// set new time/date
						
						sQuery = "update BelegPositionen set Lieferdatum = '";
						DBDate d = new DBDate(df.format (dat.getTime()), false);
						sQuery += d.getDB();
						sQuery += "' where ID_Beleg = ";
					}
					else
						sQuery = "update BelegPositionen set Lieferdatum = now() where ID_Beleg = ";

					sQuery += id;

					st.execute(sQuery);
				}
			}
			
			st.close();
		} catch (SQLException e1) {
			logger.severe (sQuery);
			logger.severe (e1.toString());
			e1.printStackTrace();
		}		
							
		// The table is reloaded after every change except status 200.
		refresh();
	
	}

	/**
	 * Recomputes the header sums of voucher id from its positions: netto rounded to cents, brutto
	 * from the MwSt factor, and mwst as the difference. Correction invoices (34) store all three
	 * negated. Gewerk vouchers also get their positions renumbered and their sums per Gewerk
	 * rebuilt.
	 */
	public void updateSumme(int id) {
		String sQuery = new String("Select sum(Summe) as SUMME from BelegPositionen where ID_Beleg = ");
		sQuery += id;
		sQuery += ";";

		double netto = 0;
		try {
			Statement st;

			st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

			ResultSet r = st.executeQuery(sQuery);

			if (r.next()) {
				netto = r.getDouble("Summe");
			}

			r.close();
			st.close();
		}
		catch (SQLException e) {
			logger.severe(sQuery);
			logger.severe(e.toString());
			e.printStackTrace();
		}

		boolean negativeSumme = false;

		// A position total of 0.5 or less leaves the header sums unchanged.
		if (netto > 0.5) {
			int cents = (int)((netto * 100) + 0.5);

			netto = cents;
			netto = netto / 100;

			sQuery = "Select a.faktor as Faktor, b.ID_MwSt, b.ID_BelegStatus as status from MwSt a, Belege b ";
			sQuery += "where a.ID_MwSt =  b.ID_MwSt ";
			sQuery += "and b.ID_Beleg = ";
			sQuery += id;
			sQuery += ";";

			String sUpdate[] = new String[3];
			int idx = 0;

			try {
				Statement st;

				st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

				ResultSet r = st.executeQuery(sQuery);

				double faktor = 1.0;
				if (r.next()) {
					faktor = r.getDouble("Faktor");

					negativeSumme = (r.getInt("status") == 34 ? true : false);
				}

				r.close();
				st.close();

				// For example, netto 100.00 at factor 1.19 gives 11900 cents, so brutto is 119.00
				// and mwst is 19.00.
				double brutto = netto * faktor * 100;

				long centsBrutto = (long)(brutto + 0.5);

				brutto = centsBrutto;
				brutto = brutto / 100;

				double mwst = brutto - netto;

				if (negativeSumme) {
					netto *= -1;
					brutto *= -1;
					mwst *= -1;
				}

				sUpdate[idx] = "Update Belege set netto = ";
				sUpdate[idx] += netto;

				sUpdate[1] = "Update Belege set mwst = ";
				sUpdate[1] += mwst;

				sUpdate[2] = "Update Belege set brutto = ";
				sUpdate[2] += brutto;

				for (idx = 0; idx < 3; idx++) {
					sUpdate[idx] += " where ID_Beleg = ";
					sUpdate[idx] += id;
					sUpdate[idx] += ";";

					st = conn.createStatement();
					st.execute(sUpdate[idx]);
					st.close();
				}
			}
			catch (SQLException e) {
				logger.severe(sQuery);
				logger.severe(e.toString());
				e.printStackTrace();
			}
		}

		if (hatGewerk(id)) {
			// Renumber the positions in order of ID_Gewerk and ID_Pos (via a temporary offset of 1000)
			// and rebuild the sums per Gewerk in GewerkSummen.
			// Key of the HashMap = counter starting with 1; elements: old ID_Pos, new ID_Pos = counter + 1000,
			// ID_Gewerk, netto and brutto of the position

			sQuery = new String(
					"Select bp.ID_Pos, bp.ID_Gewerk, bp.Summe as netto, ");
			sQuery += "mwst.faktor * bp.Summe as brutto from ";
			sQuery += "((BelegPositionen bp left join Belege b on bp.ID_Beleg = b.ID_Beleg) ";
			sQuery += "left join MwSt mwst on b.ID_MwSt = mwst.ID_MwSt) where bp.ID_Beleg = ";
			sQuery += id;
			sQuery += " order by ID_Gewerk, ID_Pos";

			class AltNeu {
				int alt;
				int neu;
				int id_gewerk;
				double netto;
				double brutto;

				public AltNeu(int alt, int neu, int id_gewerk, double netto, double brutto) {
					this.alt = alt;
					this.neu = neu;
					this.id_gewerk = id_gewerk;
					this.netto = netto;
					this.brutto = brutto;
				}
			}

			HashMap<Integer, AltNeu> positionen = new HashMap<Integer, AltNeu>();

			int zaehler = 0;

			try {
				Statement st;

				st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

				ResultSet r = st.executeQuery(sQuery);

				while (r.next()) {
					zaehler++;

					int alt = r.getInt("ID_Pos");
					// Renumbering adds 1000 first so that the one-by-one updates never hit a
					// position number still in use. For example, positions 3 and 1 in Gewerk order
					// become 1001 and 1002, and then 1 and 2 after the subtraction.
					int neu = zaehler + 1000;

					AltNeu an = new AltNeu(alt, neu, r.getInt("ID_Gewerk"),
							r.getDouble("netto"), r.getDouble("brutto"));

					positionen.put(zaehler, an);
				}

				r.close();
				st.close();
			}
			catch (SQLException e) {
				logger.severe(sQuery);
				logger.severe(e.toString());
				e.printStackTrace();
			}

			for (AltNeu an : positionen.values()) {
				sQuery = "update BelegPositionen set ID_Pos = ";
				sQuery += an.neu;
				sQuery += " where ID_Beleg = " + id;
				sQuery += " and ID_Pos = " + (an.alt) + ";";

				try {
					Statement st;
					st = conn.createStatement();
					st.execute(sQuery);
					st.close();
				}
				catch (SQLException e) {
					logger.severe(sQuery);
					logger.severe(e.toString());
					e.printStackTrace();
				}
			}

			sQuery = "update BelegPositionen set ID_Pos = ID_Pos - 1000";
			sQuery += " where ID_Beleg = " + id + ";";

			try {
				Statement st;
				st = conn.createStatement();
				st.execute(sQuery);
				st.close();
			}
			catch (SQLException e) {
				logger.severe(sQuery);
				logger.severe(e.toString());
				e.printStackTrace();
			}

			// The Gewerk sums are deleted and rebuilt from scratch, so positions removed earlier
			// leave no old totals behind.
			sQuery = "delete from GewerkSummen";
			sQuery += " where ID_Beleg = " + id + ";";

			try {
				Statement st;
				st = conn.createStatement();
				st.execute(sQuery);
				st.close();
			}
			catch (SQLException e) {
				logger.severe(sQuery);
				logger.severe(e.toString());
				e.printStackTrace();
			}

			int id_gewerk = -1;

			// Positions without a Gewerk (0) are skipped. The first position of each Gewerk
			// inserts its row, and the ones that follow add to it. This relies on the positions of
			// one Gewerk arriving one after another.
			for (AltNeu an : positionen.values()) {
				if (an.id_gewerk == 0) {
					continue;
				}

				if (id_gewerk != an.id_gewerk) {
					id_gewerk = an.id_gewerk;

					sQuery = "insert into GewerkSummen (ID_Beleg, ID_Gewerk, SummeNetto, SummeBrutto) values (";
					sQuery += id + ", ";
					sQuery += an.id_gewerk;
					sQuery += ", " + an.netto;
					sQuery += ", " + an.brutto + ");";
				}
				else {
					sQuery = "update GewerkSummen set SummeNetto = SummeNetto + ";

					sQuery += an.netto;
					sQuery += ", SummeBrutto = SummeBrutto + ";
					sQuery += an.brutto;
					sQuery += " where ID_Beleg = " + id;
					sQuery += " and ID_Gewerk = " + an.id_gewerk + ";";
				}

				try {
					Statement st;
					st = conn.createStatement();
					st.execute(sQuery);
					st.close();
				}
				catch (SQLException e) {
					logger.severe(sQuery);
					logger.severe(e.toString());
					e.printStackTrace();
				}
			}
		}

		refresh();

		selektZeile(id, 0, -1);
	}

	/**
	 * Status name with a German article: casus 1 to 4, definite or indefinite. Offers and
	 * Lieferscheine get an "s" in casus 2. For example, 10 with casus 2 and definite gives "des
	 * <name>s", and 20 with casus 4 and indefinite gives "einen <name>".
	 */
	private String getStatusText(int ID_BelegStatus, int casus, boolean bestimmt) {
		String ret = "";
		String post = "";
		String statusText = getStatusText(ID_BelegStatus);

		switch (ID_BelegStatus) {
			case 10:
				switch (casus) {
					case 1:
						if (bestimmt) {
							ret = "das ";
						}
						else {
							ret = "ein ";
						}
						break;
					case 2:
						if (bestimmt) {
							ret = "des ";
						}
						else {
							ret = "eines ";
						}
						post = "s";
						break;
					case 3:
						if (bestimmt) {
							ret = "dem ";
						}
						else {
							ret = "einem ";
						}
						break;
					case 4:
						if (bestimmt) {
							ret = "das ";
						}
						else {
							ret = "ein ";
						}
						break;

					default:
						break;
				}

				break;

			case 15:
			case 30:
			case 31:
			case 32:
			case 33:
			case 34:
			case 35:
			case 40:
			case 41:
			case 42:
			case 45:
			case 60:
			case 110:
			case 120:
				switch (casus) {
					case 1:
						if (bestimmt) {
							ret = "die ";
						}
						else {
							ret = "eine ";
						}
						break;
					case 2:
						if (bestimmt) {
							ret = "der ";
						}
						else {
							ret = "einer ";
						}
						break;
					case 3:
						if (bestimmt) {
							ret = "der ";
						}
						else {
							ret = "einer ";
						}
						break;
					case 4:
						if (bestimmt) {
							ret = "die ";
						}
						else {
							ret = "eine ";
						}
						break;

					default:
						break;
				}
				break;

			case 20:
				switch (casus) {
					case 1:
						if (bestimmt) {
							ret = "der ";
						}
						else {
							ret = "ein ";
						}
						break;
					case 2:
						if (bestimmt) {
							ret = "des ";
						}
						else {
							ret = "eines ";
						}
						post = "s";
						break;
					case 3:
						if (bestimmt) {
							ret = "dem ";
						}
						else {
							ret = "einem ";
						}
						break;
					case 4:
						if (bestimmt) {
							ret = "den ";
						}
						else {
							ret = "einen ";
						}
						break;

					default:
						break;
				}
				break;

			default:
				break;
		}

		ret = ret + statusText + post;

		return ret;
	}

	/**
	 * Name of the status from the BelegStatus table. Empty when none exists or on error.
	 */
	private String getStatusText(int ID_BelegStatus) {
		String s = new String();

		String sQuery = new String("Select bezeichnung from BelegStatus where ID_BelegStatus = ");

		sQuery += ID_BelegStatus;
		sQuery += ";";

		try {
			Statement st;
			st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

			ResultSet r = st.executeQuery(sQuery);

			if (r.next()) {
				s = r.getString("bezeichnung");
			}

			r.close();
			st.close();
		}
		catch (SQLException e) {
			logger.severe(sQuery);
			logger.severe(e.toString());
			e.printStackTrace();
		}

		return s;
	}

	/**
	 * The switch uses the status field, in the reminder window (40) the document's status (the
	 * parameter), so 45, 42 and 41 step back one level and 40 goes back to 30. Steps that the Main
	 * flags disable are skipped. When no earlier step exists, the current status comes back
	 * unchanged. Unlisted statuses give 0.
	 */
	private int getOldStatus(int aktuellerBelegStatus) {
		int belegstatus = 0;

		// For example, window 30 with Main.hatLS off and Main.hatAB on gives 15. Window 20 without
		// AB and Angebot flags returns the parameter itself, which canUebernehmen and hasBeleg
		// read as "no predecessor".
		switch (status == 40 ? aktuellerBelegStatus : status) {
			case 15:
				if (Main.hatAngebot)
					belegstatus = 10;
				else
					return aktuellerBelegStatus;
				break;

			case 20:
				if (Main.hatAB)
					belegstatus = 15;
				else
					if (Main.hatAngebot)
						belegstatus = 10;
					else
						return aktuellerBelegStatus;
				break;

			case 30:
			case 31:
			case 32:
				if (Main.hatLS)
					belegstatus = 20;
				else
					if (Main.hatAB)
						belegstatus = 15;
					else
						if (Main.hatAngebot)
							belegstatus = 10;
						else
							return aktuellerBelegStatus;
				break;

			case 40:
				belegstatus = 30;
				break;

			case 41:
			case 42:
				belegstatus = aktuellerBelegStatus - 1;
				break;

			case 45:
				belegstatus = 42;
				break;

			case 60:
				belegstatus = 50;
				break;

			default:
				break;
		}

		return belegstatus;
	}

	/**
	 * Gives the next step in the chain and skips the steps that the Main flags disable. In the
	 * reminder window (40) the step follows the document's status (the parameter): 40 and 41
	 * advance by one, 42 goes to 45. Unlisted statuses, such as 45, give 0.
	 */
	private int getNewStatus(int aktuellerBelegStatus) {
		int belegstatus = 0;

		// For example, window 10 with Main.hatAB off and Main.hatLS on gives 20. Invoice types 31
		// and 32 also advance to 40.
		switch (status == 40 ? aktuellerBelegStatus : status) {
			case 10:
				if (Main.hatAB)
					belegstatus = 15;
				else
					if (Main.hatLS)
						belegstatus = 20;
					else
						belegstatus = 30;
				break;

			case 15:
				if (Main.hatLS)
					belegstatus = 20;
				else
					belegstatus = 30;
				break;

			case 20:
				belegstatus = 30;
				break;

			case 30:
			case 31:
			case 32:
				belegstatus = 40;
				break;


			case 40:
			case 41:
				belegstatus = aktuellerBelegStatus + 1;
				break;

			case 42:
				belegstatus = 45;
				break;

			default:
				break;
		}

		return belegstatus;
	}

	/**
	 * Today plus tage days in the MEDIUM date format, used for the reminder deadline.
	 */
	private String getHeute(int tage) {
		GregorianCalendar cal = new GregorianCalendar();

		cal.add(GregorianCalendar.DATE, tage);

		DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);

		String ret = df.format(cal.getTime());

		return ret;
	}

	/**
	 * Defaults for a new record: today's date, the MwSt and ZK defaults (small businesses get " 0
	 * %"), and a fresh number. The number field is then locked against editing.
	 */
	@Override
	public void neuerDatensatz() {
		String s;

		s = Main.getHeute();

		dat.set(s);

		if (Main.istKleinunternehmer) {
			mwstID.getEingabe().setComboText(" 0 %");
		}
		else {
			mwstID.getEingabe().setComboText(Main.vorbelegung_mwst);
		}

		zkID.getEingabe().setComboText(Main.vorbelegung_zk);

		// The year comes from characters 6 to 10 of Main.getHeute. Each new record consumes a
		// number, even if it is never saved.
		rechnungsnummer.set(getRechnungsnummer(s.substring(6, 10)));

		rechnungsnummer.getEingabe().setEnabled(false);

	}

	/**
	 * Next number for the year, stored back into Nummernkreis: the first use inserts the row, and
	 * later uses update it. The result is the year, a dash and at least four digits.
	 */
	private String getRechnungsnummer(String year) {
		String s = new String("select nummer from Nummernkreis where jahr = '");

		s += year + "';";

		int nummer = 0;

		try {
			Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);

			ResultSet rs = null;

			rs = st.executeQuery(s);

			if (rs.next()) {
				nummer = rs.getInt("nummer");
			}

			rs.close();

			nummer++;

			if (nummer == 1) {
				s = "insert into Nummernkreis values ('";
				s += year;
				s += "', " + nummer + ");";
			}
			else {
				s = "update Nummernkreis set nummer = ";
				s += nummer;
				s += " where jahr = '";
				s += year + "';";
			}

			st.execute(s);
			st.close();
		}
		catch (SQLException e) {
			e.printStackTrace();
		}

		String rString = year + "-";

		// For example, 7 gives "-0007", 123 gives "-0123" and 12345 gives "-12345". A failed read
		// leaves the number at 0, which gives "-0000".
		if (nummer >= 1000) {
			rString += nummer;
		}
		else
			if (nummer >= 100) {
				rString += ("0" + nummer);
			}
			else
				if (nummer >= 10) {
					rString += ("00" + nummer);
				}
				else {
					rString += ("000" + nummer);
				}

		return rString;
	}

	/**
	 * max + 1 of the template or subscription IDs. An empty table gives 1, and a failed query
	 * gives 0.
	 */
	private int getNewMusterID(boolean bMuster) {
		String s = "select max(";

		if (bMuster) {
			s += "ID_Muster) as id from Muster;";
		}
		else {
			s += "ID_AboRechnung) as id from AboRechnung";
		}

		int nummer = 0;

		try {
			Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);

			ResultSet rs = null;

			rs = st.executeQuery(s);

			if (rs.next()) {
				nummer = rs.getInt("id");
			}

			rs.close();
			st.close();

			nummer++;
		}
		catch (SQLException e) {
			e.printStackTrace();
		}

		return nummer;

	}




	/**
	 * After a new record is inserted, hatGewerk is stored: for offers the user is asked when
	 * Main.hatGewerke is on, and all other statuses get 0. The position editor then opens for the
	 * new voucher.
	 */
	@Override
	public void postInsert(int id, int subID, int thirdID) {
		int gewerk = 0;

		String sQuery = "update Belege set hatGewerk = ";

		if (status == 10) {
			if (Main.hatGewerke) {
				int antwort = JOptionPane.showConfirmDialog(Main.getMainFrame(), "M\u00f6chten Sie ein Angebot mit Gewerken anlegen?",
						"Achtung", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

				if (antwort == JOptionPane.YES_OPTION) {
					gewerk = 1;
				}
			}
		}

		sQuery += gewerk;
		sQuery += " where ID_Beleg = ";
		sQuery += id;

		try {
			Statement st;
			st = conn.createStatement();
			logger.info("SQL: " + sQuery);

			st.execute(sQuery);
		}
		catch (SQLException e1) {
			logger.severe("Fehler bei SQL-Anweisung: " + sQuery);
			logger.severe(e1.getMessage());
		}

		addButtonAction(id);

	}

	@Override
	public void postUpdate(int id, int subID, int thirdID) {

	}


	@Override
	public JPanel createTable() {
		return null;
	}

	/**
	 * Closing text from Textvorlagen for the template ID and customer. Empty when none exists,
	 * with line breaks converted on Windows.
	 */
	private String getFromDBgruss(int status, int idKunde) {
		String s;

		s = new String();

		try {
			Statement st;
			st = conn.createStatement(
									  ResultSet.TYPE_SCROLL_INSENSITIVE,
									  ResultSet.CONCUR_READ_ONLY);

			ResultSet rs = null;

			rs = st.executeQuery(
					"select gruss from Textvorlagen where ID_Textvorlage = " + status + " AND ID_Kunde = "
					+ idKunde);

			if (rs.next()) {
				s = rs.getString("gruss");
			}

			if (Main.bWindows) {
				s = Main.replaceCRLF(s);
			}

			rs.close();

			st.close();
		}
		catch (SQLException e) {
			e.printStackTrace();
		}

		return s;

	}

	/**
	 * Letter text from Textvorlagen for the customer and template ID. It follows the same rules as
	 * the closing text.
	 */
	private String getFromDBanrede(int idKunde, int idStatus) {
		String s;

		s = new String();

		try {
			Statement st;
			st = conn.createStatement(
									  ResultSet.TYPE_SCROLL_INSENSITIVE,
									  ResultSet.CONCUR_READ_ONLY);

			ResultSet rs = null;

			rs = st.executeQuery("select anrede from Textvorlagen where ID_Textvorlage = "
					+ idStatus + " AND ID_Kunde = "
					+ idKunde);

			if (rs.next()) {
				s = rs.getString("anrede");
			}

			if (Main.bWindows) {
				s = Main.replaceCRLF(s);
			}

			rs.close();

			st.close();
		}
		catch (SQLException e) {
			e.printStackTrace();
		}

		return s;
	}


	private void refreshButtons() {
		refreshButtons(dbMode);
	}

  /**
   * After the base switches mode, the button rules run. In BROWSE mode the sum labels are filled
   * with the totals over every row the filter selects.
   */
  @Override
  protected void setMode(DbMode newMode) {
    dbMode = newMode;
    super.setMode(newMode);
    refreshButtons(newMode);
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
        return;
      }
    }
  }

  // entsprechende Buttons aktivieren / de-aktivieren
  private void refreshButtons(DbMode newMode) {
    for (JDBButton b:addButtonList) {
      b.setEditMode(newMode);
      if (b.getName().equals("als Muster speichern")) {
        int id = (int)JDBFeld.getLong(feldID.getEingabe().getText());
        b.setEnabled(id>0);
        continue;
      } 
      if (b.getName().equals("Muster laden")) {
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
      if (status == 60 && b.getName().equals("Drucken")){
        int id = (int)JDBFeld.getLong(feldID.getEingabe().getText());
        b.setEnabled(b.isEnabled() && (id > 0));
        continue;
      } 
    }
    super.setMode(newMode);
    if (status >= 30 && status != 60) {
      if (!Main.nurRechnung()) {
        super.disableChange();
      }
    }
  }

  /**
   * True when any voucher is in reminder level 40 to 42.
   */
  private boolean hasMahnung() {
    String sQuery = "select ID_Beleg from Belege where ID_BelegStatus >= 40 and ID_BelegStatus <= 42;";
    return Main.checkSQL(sQuery);
  }

  /**
   * Undo is possible only when a predecessor exists and the window holds vouchers: below 30
   * exactly the status, from 30 on status to status + 9. For example, 40 covers 40 to 49.
   */
  private boolean hasBeleg() {
    int oldStatus = getOldStatus(status);
    if (oldStatus == status) {
      return false;
    }
    String sQuery;
    if (status < 30) {
      sQuery = "select ID_Beleg from Belege where ID_BelegStatus = "+status+";";
    } else {
      sQuery = "select ID_Beleg from Belege where ID_BelegStatus >= "+status+" AND ";
      sQuery += "ID_BelegStatus <= "+(status+9)+";";
    }
    return Main.checkSQL(sQuery);
  }

  /**
   * True when any voucher with status 15 or lower exists.
   */
  private boolean hasAngebot() {
    String sQuery = "select ID_Beleg from Belege where ID_BelegStatus <= 15;";
    return Main.checkSQL(sQuery);
  }

  /**
   * True when any voucher with a status from 11 to 29 exists.
   */
  private boolean hasAngebotLS() {
    String sQuery = "select ID_Beleg from Belege where ID_BelegStatus > 10 AND ID_BelegStatus < 30";
    return Main.checkSQL(sQuery);
  }

  /**
   * Take-over is possible when a predecessor exists and at least one voucher has that status.
   */
  private boolean canUebernehmen() {
    int oldStatus = getOldStatus(status);
    if (oldStatus == status) {
      return false;
    }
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
   * Stored netto of the voucher, or 0 when it is missing or on error.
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
   * Stored status of the voucher, or 0 when it is missing or on error.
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

  /**
   * Highest position number plus one. A voucher without positions gets 1.
   */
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
    // From status 30 on, only documents with stored status 34 or 60 may be deleted.
    int st = getStatus(id);
    if (status >= 30 && st != 34 && st != 60) {
      JOptionPane.showConfirmDialog(Main.getMainFrame(), "Dieser Beleg darf nicht mehr gelöscht werden.", "Achtung", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);
      return false;
    }
    // Only after YES are the dependent rows removed. The header row is deleted by the caller when
    // this returns true.
    int i = JOptionPane.showConfirmDialog(Main.getMainFrame(), "Soll dieser Beleg wirklich gelöscht werden?", "Achtung", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
    if (i == JOptionPane.YES_OPTION) {
      switch (getStatus(id)) {
        case 31:
        case 32:
          // Anzahlung and Abschlag invoices also remove their deduction position from the source
          // voucher.
          deleteAbschlagBelegPos(id);
          break;
        case 60:
          // die Rechnung der Gutschrift (Nummer ohne "G", genGutschrift) wieder von 51 auf 50
          try {
            // The original invoice carries the credit note number without its leading G, and it
            // goes back from 51 to 50.
            PreparedStatement ps = conn.prepareStatement("update Belege r join Belege g on r.rechnungsnummer = "
                + "substring(g.rechnungsnummer, 2) set r.ID_BelegStatus = 50 where g.ID_Beleg = ? and r.ID_BelegStatus = 51");
            ps.setInt(1, id);
            ps.execute();
            ps.close();
          } catch (SQLException e) {
            logger.severe(e.toString());
          }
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
   * Looks up the Abschlag link of invoice id, deletes the deduction position on the source voucher
   * and then the link, and recomputes the source sums. A missing link is only logged.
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
  
  /**
   * Deletes the header row only. The positions are removed by preDelete.
   */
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

  /**
   * Deletes every position of the voucher.
   */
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

  /**
   * Deletes the Gewerk sums of the voucher.
   */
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
    // After the base reloads, the voucher shown in the ID field is selected again and the button
    // rules run.
    super.refresh();
    if (feldID != null) {
      int idBeleg = feldID.valueInt;
      selektZeile(""+idBeleg);
    }
    refreshButtons();
    return 0;
  }
  
  /**
   * Raises each reminder the SQL selects by one level, with 42 going to 45. Each one gets a fee
   * position when Main.mahngebuehr exceeds 0.5, and is printed, with a pause of 250 ms between
   * prints.
   */
  private void updateAlteMahnungen(String sql) {
    try {
      Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
      ResultSet r = st.executeQuery(sql);
      while (r.next()) {
        int id = r.getInt("ID_Beleg");
        int status = r.getInt("ID_BelegStatus");
        if (status == 42) {
          status = 45;
        } else {
          status++;
        }
        // In the reminder window the new levels 41, 42 and 45 differ from the window status 40, so
        // DatMahnung is not stamped here.
        setStatus(id, status, false);
        // Mahngebühr auf den Beleg buchen
        if (Main.mahngebuehr > 0.5) {
          int idPos = getNewPosID(id);
          boolean hatGewerk = false;
          if (r.getInt("hatGewerk") == 1) {
            hatGewerk = true;
          }
          String sQuery = "insert into BelegPositionen (ID_Beleg, ID_Pos, Text1, Anzahl, Preis, Summe, Lieferdatum, ID_ME";
          // Gewerk vouchers put the fee into Gewerk 9999.
          if (hatGewerk) {
            sQuery += ", ID_Gewerk";
          }
          sQuery += ")";
          sQuery += " values (";
          sQuery += id+", "+idPos+", 'Mahngebühr vom ";
          sQuery += Main.getHeute();
          sQuery += "', 1, "+Main.mahngebuehr+", "+Main.mahngebuehr+", now(), 2";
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
   * Makes every invoice the SQL selects a first reminder and prints it. The new status equals the
   * window status, so DatMahnung is stamped.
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
  
  /**
   * Asks only when reminders from 40 to 42 exist, and returns true only for YES.
   */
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
    
    String sql = new String("select * from Belege where ID_Beleg = '");
    sql += id;
    sql += "';";
    try {
      Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
      ResultSet rs = null;
      rs = st.executeQuery(sql);
      // Copies the columns up to ID_Beleg. The date, the new ID and status 60 keep the values set
      // above.
      if (rs.next()) { //  vorhanden 
        for (String column: fields) {
          // die ID_Beleg ist bereits eine neue ermittelte ID!
          if (column.equals("ID_Beleg")) {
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
      // netto is written first without a comma. ID_Artikel only when not empty, Belegtext and the
      // G number as parameters, the date always, and every other column only when neither "0" nor
      // empty.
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
          v += ", '"+datum.getDB()+"'";
          continue;
        }
        if (column.equals("rechnungsnummer")) {
          s += ", "+column;
          v += ", ?";
          params.add("G"+p.getProperty(column,""));
          continue;
        }
        String h = p.getProperty(column, "0"); 
        if (!h.equals("0") && !h.isEmpty()) { // nun nur die hinzufügen, die nicht '0' oder leer sind
          s += ", "+column;
          v += ", "+p.getProperty(column, "0");
        }
      }
      s += ")"+v+");";
      PreparedStatement ps = conn.prepareStatement(s);
      for (int i = 0; i < params.size(); i++) {
        ps.setString(i + 1, params.get(i));
      }
      ps.execute();
      ps.close();
      st.close();
    } catch (SQLException e) {
      logger.severe(s);
      e.printStackTrace();
      return;
    }
    // nun die Positionen des alten Belegs übernehmen
    loadMusterPositionen(id, neueID, false);
    // nun noch den alten Beleg auf Status 51 setzen
    setStatus(id, 51, false);
  }
  
  /**
   * Starts a new record through the first edit button of the base window and writes the customer's
   * name into the customer combo.
   */
  public void insertNew(int idKunde) {
    // Ausgewählten Kunden öffnen
    butEdit[0].doClick();
    // Kundenname ermitteln
    String text = Main.getKundenName(idKunde);
    // und den Text ins Kunden-Kombofeld schreiben
    kunde.getEingabe().setComboText(text);
  }

	/*****************************************************************************************
	 * diese Methode erzeugt aus einer Verleihung eine Rechnug
	 *
	 * @param id die Verleih-ID
	 * @return die Rechnungs-ID, -1 bei einem Fehler
	 ****************************************************************************************/
	public int generateRechnung( int id ) {
		Properties p = new Properties();
		ArrayList<String> felder = new ArrayList<String>(10);
		int neueID = getNewID();

		felder.add("netto");
		felder.add("mwst");
		felder.add("brutto");

		// For example, 3 days at 10.00 with factor 1.19 give netto 30.00, brutto 35.70 and mwst
		// 5.70.
		String sql = new String("select sum(v.anzahlTage*va.nettoverleihpreis) as netto, sum(v.anzahlTage*va.nettoverleihpreis*m.faktor) as brutto,");
		sql += "sum(v.anzahlTage*((m.faktor - 1)*va.nettoverleihpreis)) as mwst ";
		sql += "FROM ((( ";
		sql += "VerleihPositionen vp ";
		sql += "left join VerleihArtikel va on vp.ID_VerleihArtikel = va.ID_VerleihArtikel)      ";
		sql += "Left join MwSt m on va.ID_MwSt = m.ID_MwSt) ";
		sql += "Left join Verleihung v on v.ID_Verleihung = vp.ID_Verleihung) ";
		sql += "where v.ID_Verleihung = ";
		sql += id + ";";

		try {
			Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			ResultSet r = st.executeQuery(sql);
			if (r.next()) {

				for (String s : felder) {
					String k = r.getString(s);

					if ((k == null) || (k.isEmpty()) || (k.length() < 1)) {
						k = "";
					}
					p.setProperty(s, k);
				}
			}
			r.close();
			st.close();
		} catch (SQLException e) {
			logger.severe(sql);
			e.printStackTrace();
			logger.info("SQL-Fehler bei SQL-Befehl: " + sql);
			return -1;
		}

		sql = "select m.ID_MwSt as ID_MwSt, v.ID_Kunde as ID_Kunde, v.rueckgabetag as Belegtext ";
		sql += "FROM ((( ";
		sql += "VerleihPositionen vp ";
		sql += "left join VerleihArtikel va on vp.ID_VerleihArtikel = va.ID_VerleihArtikel)      ";
		sql += "Left join MwSt m on va.ID_MwSt = m.ID_MwSt) ";
		sql += "Left join Verleihung v on v.ID_Verleihung = vp.ID_Verleihung) ";
		sql += "where v.ID_Verleihung = ";
		sql += id + ";";
		int idKunde = -1;

		try {
			Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			ResultSet r = st.executeQuery(sql);
			if (r.next()) {
				String key = "ID_MwSt";
				felder.add(key);
				p.setProperty(key, r.getString(key));

				key = "Belegtext";
				felder.add(key);
				p.setProperty(key, "Ausleihung mit R\u00fcckgabe am: " + r.getString(key));

				key = "ID_Kunde";
				felder.add(key);
				idKunde = r.getInt(key);
				p.setProperty(key, "" + idKunde);
			}
			r.close();
			st.close();
		} catch (SQLException e) {
			logger.severe(sql);
			e.printStackTrace();
			logger.info("SQL-Fehler bei SQL-Befehl: " + sql);
			return -1;
		}

		int idAP = 0;
		// Without a customer the contact ID stays 0, and the insert below skips columns holding
		// "0".
		if (idKunde > 0) {
			sql = "select min(ID_Ansprechpartner) as ID_Ansprechpartner from Ansprechpartner where ID_Kunde = ";
			sql += idKunde + ";";
			idAP = Main.getIntFromDB(sql, "ID_Ansprechpartner");
		}
		String k = "ID_Ansprechpartner";
		felder.add(k);
		p.setProperty(k, "" + idAP);

		felder.add("ID_Beleg");
		felder.add("DatRechnung");
		felder.add("rechnungsnummer");
		felder.add("ID_BelegStatus");
		felder.add("ID_ZK");

		// Rechnungsdatum setzen (heute)
		GregorianCalendar gc = new GregorianCalendar();
		DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
		String s = df.format(gc.getTime());
		p.setProperty("DatRechnung", df.format(gc.getTime()));
		p.setProperty("rechnungsnummer", getRechnungsnummer(s.substring(6, 10)));

		p.setProperty("ID_Beleg", "" + neueID);

		// Belegstatus setzen
		p.setProperty("ID_BelegStatus", "30");

		// Zahlungskondition auf Vorgabe setzen
		p.setProperty("ID_ZK", "" + Main.getIntFromDB("select ID_ZK from ZK where bezeichnung = '" + String.valueOf(Main.vorbelegung_zk).replace("'", "''") + "'", "ID_ZK"));
		try {
			s = "insert into Belege (";
			String v = " values(";
			ArrayList<String> textWerte = new ArrayList<String>();
			boolean first = true;
			for (String feld : felder) {
				if (first) {
					s += feld;
					v += p.getProperty(feld, "0");
					first = false;
				} else {
					if (feld.equals("Belegtext")) {
						s += ", " + feld;
						v += ", ?";
						textWerte.add(p.getProperty(feld, ""));
					} else {
						if (feld.equals("DatRechnung")) {
							s += ", " + feld;
							DBDate datum = new DBDate(p.getProperty(feld), false);
							v += ", '" + datum.getDB() + "'";
						} else {
							if (feld.equals("rechnungsnummer")) {
								s += ", " + feld;
								v += ", ?";
								textWerte.add(p.getProperty(feld, ""));
							} else {
								String h = p.getProperty(feld, "0");
								if (!h.equals("0")) {
									s += ", " + feld;
									v += ", " + p.getProperty(feld, "0");
								}
							}
						}
					}
				}
			}
			s += ")" + v + ");";

			PreparedStatement st = conn.prepareStatement(s);
			for (int i = 0; i < textWerte.size(); i++) {
				st.setString(i + 1, textWerte.get(i));
			}
			st.execute();
			st.close();
		} catch (SQLException e) {
			logger.severe(s);
			e.printStackTrace();
			return -1;
		}

		// Verleihpositionen laden
		loadVerleihPositionen(id, neueID);

		return neueID;
	}

	/**
	 * liest die Positionen einer Ausleihung in die Belegpositionen des Beleges ein
	 *
	 * @param verleihID Verleihung/Ausleihung
	 * @param belegID Beleg/Rechnung
	 */
	private void loadVerleihPositionen( int verleihID, int belegID ) {
		ArrayList<String> felder = new ArrayList<String>(10);

		felder.add("ID_Pos");
		felder.add("Text1");
		felder.add("Text2");
		felder.add("Anzahl");
		felder.add("Preis");
		felder.add("Summe");
		felder.add("ID_ME");

		String sql = new String("select v.anzahlTage AS Anzahl, v.rueckgabetag as RT,");
		sql += "vp.ID_Pos as ID_Pos, ";
		sql += "va.bezeichnung as Text1, va.seriennummer as SNR, va.nettoverleihpreis as Preis, ";
		sql += "me.bezeichnung as ME, me.ID_ME as ID_ME, ";
		sql += "m.faktor AS MFAKTOR, ";
		sql += "k.ID_Kunde as IDKUNDE, ";
		sql += "v.anzahlTage*va.nettoverleihpreis as Summe ";
		sql += "from  ";
		sql += "((((( ";
		sql += "VerleihPositionen vp left join VerleihArtikel va on vp.ID_VerleihArtikel = va.ID_VerleihArtikel) ";
		sql += "Left join Verleihung v on v.ID_Verleihung = vp.ID_Verleihung) ";
		sql += "Left join MwSt m on va.ID_MwSt = m.ID_MwSt) ";
		sql += "Left join ME me on me.ID_ME = va.ID_ME) ";
		sql += "Left join Kunden k on k.ID_Kunde = v.ID_Kunde) ";
		sql += "where v.ID_Verleihung = ";
		sql += verleihID + ";";

		String insertSQL = "insert into BelegPositionen (ID_Beleg,  ";

		int anz = felder.size();
		anz--;
		for (String name : felder) {
			insertSQL += name;
			if ( anz-- > 0 ) {
				insertSQL += ", ";
			}
		}

		insertSQL += ") values (";
		insertSQL += belegID + ", ";

		int posID = getNewPosID(belegID);

		anz = felder.size();
		boolean first = true;
		String sQuery = null;
		try {
			Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			ResultSet r = st.executeQuery(sql);

			while (r.next()) { // Alle Verleihpositionen durchlaufen
				first = true;
				sQuery = insertSQL;
				Statement statement = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
				for (String name : felder) {
					if (first) {
						first = false;
						// ID_Pos is the first field, so the value from the rental position row is
						// used.
						sQuery += r.getString(name);
					} else {
						if (name.equals("ID_Pos")) {
							sQuery += ", " + (posID++);
						} else {
							if (name.equals("Text1")) {
								String text1 = r.getString(name);
								String snr = r.getString("SNR");
								// Hochkommas für das SQL verdoppeln
								if (text1 != null) {
									// Single quotes are doubled because the texts are placed
									// inside SQL literals.
									text1 = text1.replace("'", "''");
								}
								if (snr != null) {
									snr = snr.replace("'", "''");
								}
								sQuery += ", 'Ausleihartikel: " + text1 + " SNr: " + snr + "'";
							} else {
								if (name.equals("Text2")) {
									// Turns the stored return date into display form for Text2.
									DBDate datum = new DBDate(r.getString("RT"), true);
									sQuery += ", 'R\u00fcckgabe am: " + datum.get() + "'";
								} else {
									sQuery += ", " + r.getString(name);
								}
							}
						}
					}
				}
				sQuery += ");";
				statement.execute(sQuery);
				statement.close();
			}
			r.close();
			st.close();
		} catch (SQLException e) {
			logger.severe(first ? sql : sQuery);
			logger.severe(e.toString());
			e.printStackTrace();

			JOptionPane.showConfirmDialog(Main.getMainFrame(), "Verleih-Beleg konnten nicht vollst\u00e4ndig \u00fcbernommen werden!",
					"Fehler", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
		}
		refresh();
	}

	/**
	 * diese methode Liest aus einem Beleg die Rechnungsnummer
	 *
	 * @param idBeleg
	 * @return die Rechnungsnummer oder ein leerer String
	 */
	private String getRechnungsnummerFromID( int idBeleg ) {
		// Number of the voucher, or an empty string when it is missing. A NULL number yields
		// "null".
		String ret = "";
		try {
			Statement st = getConnection().createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			ResultSet r = null;
			r = st.executeQuery("select rechnungsnummer from Belege where ID_Beleg = " + idBeleg);

			if (r.next()) {
				ret += r.getString("rechnungsnummer");
				r.close();
			}
			st.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/*****************************************************************************************
	 * diese Methode wird vor dem Insert ausgeführt
	 *
	 * @return immer true
	 ****************************************************************************************/
	@Override
	public boolean preInsert() {
		// New records need no check before insert.
		return true;
	}

	/****************************************************************************
	 * Inner-Class; setzt verzögert die Werte der ComboBoxen für Ansprechpartner und Zahlungskondition
	 ***************************************************************************/
	class AktComboThread extends Thread {

		/**
		 * Customer to load contacts for, the contact field and the selected row used as voucher
		 * ID, and the two combos to update.
		 */
		int				kundenID;
		JDBFeld			ap;
		int				idBeleg;
		JDBComboBox		comboAP;
		JDBComboBox		comboZK;

		/*****************************************************************************************
		 * Konstruktor
		 *
		 * @param kundenID
		 * @param ap
		 * @param idBeleg
		 * @param comboAP
		 * @param comboZK
		 ****************************************************************************************/
		public AktComboThread(int kundenID, JDBFeld ap, int idBeleg, JDBComboBox comboAP, JDBComboBox comboZK) {
			this.kundenID = kundenID;
			this.idBeleg = idBeleg;
			this.ap = ap;
			this.comboAP = comboAP;
			if (comboZK == null) {
				System.err.println("CB = null!");
			}
			this.comboZK = comboZK;
		}

		/*****************************************************************************************
		 * lädt die Ansprechpartner des Kunden und setzt die Auswahl der ComboBoxen
		 ****************************************************************************************/
		@Override
		public void run() {
			// Waits 200 ms, then does the lookup and the combo changes on the event thread.
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// The lookup and the combos are changed on the event thread, one thread after the other.
			SwingUtilities.invokeLater(() -> {
				logger.info("Setze CB 2:   Kunden-ID: " + kundenID + "   AP: " + feldID.valueInt);

				// Replaces the <par> placeholder with the customer ID, reloads the contact lookup
				// and refreshes the combo. An out-of-range index from refresh is ignored, so the
				// ZK step still runs.
				ap.setParameter(kundenID);
				String[] values = JBelege.this.setValues(JBelege.this.ap);
				int idAP = getAnsprechpartnerID(idBeleg);

				try {
					comboAP.refresh(values, lookupList, idAP);
				} catch (ArrayIndexOutOfBoundsException e) {
				}

				comboAP.setSelectedIndex(0);

				if (comboZK != null) {
					String zk = getZK();

					// The customer's ZK is selected only when its name is longer than one
					// character.
					if (zk.length() > 1) {
						comboZK.setSelectedItem(zk);
					}
				}
			});
		}
	}
}
