package com.rentelin.de.faktura;
import com.rentelin.de.db.DbMode;
import com.rentelin.de.db.IfWndClose;
import com.rentelin.de.db.JDBButton;
import com.rentelin.de.db.JDBFeld;
import com.rentelin.de.db.JDBFenster;
import com.rentelin.de.faktura.auswertungen.JMahnungAktualisieren;
import com.rentelin.de.faktura.stamm.JStammdaten;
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

public class JBelege extends JDBFenster {
	
	private static final long serialVersionUID = 4590386152471465662L;
	private int 		status;

	private JDBFeld 	feldID;
	private JDBFeld 	kunde;
	private JDBFeld 	rechnungsnummer;
	private JDBFeld 	belegtext;
	private JDBFeld 	bestellnummer;
	private JDBFeld 	ap;
	private JDBFeld 	dat;
	private JDBFeld     mwstID = null;
	private JDBFeld     zkID = null;
	
	private JLabel		sumNetto 	= new JLabel("0,00");
	private JLabel		sumBrutto	= new JLabel("0,00");
	
	
	private DbMode		dbMode;
	
	private static final Logger logger = Logger.getLogger(JBelege.class.getName());


	ArrayList<JDBButton> addButtonList = new ArrayList<JDBButton>(10);

	/**
	 * Konstruktor für die Auswahl von Belegen mit einem Statusbereich
	 */
	public JBelege(String sTitel, int status, boolean auswahl, int status2) {
		// Selection window for vouchers whose status lies between status and status2. The window
		// has no position table and no status of its own, so the status field stays 0.
		super(sTitel, "Belege", -1, auswahl);
		JPanel table = createTable2(status, status2);
		if (table != null) add(table);
	}
	
	
	
	/**
	 * @return Zahlungskondition aus der Stammdatentabelle Kunden
	 */
	public String getZK() {
		String sql = new StringBuilder(
				"select zk.bezeichnung as ZK FROM Kunden k Left join ZK zk on (k.ID_ZK = zk.ID_ZK) where ID_Kunde = ")
				.append(kunde.valueInt).toString();

		// The query is only run for a real customer ID.
		if (kunde.valueInt > 0) {
			String vorbelegung_zk = Main.getStringFromDB(sql, "ZK");
			if (vorbelegung_zk != null && vorbelegung_zk.length() > 1) return vorbelegung_zk;
		}
		return Main.vorbelegung_zk;
	}

	/**
	 * Konstruktor für die Auswahl von Belegen eines Status
	 */
	JBelege(String sTitel, int status, boolean auswahl) {
		super(sTitel, "Belege", -1, auswahl);
		JPanel table = createTable(status);
		if (table != null) add(table);
	}

	/**
	 * Main window for one voucher status. It builds the side buttons for that status and a context
	 * menu. When hideNewButton is set, it is passed on to the base window.
	 */
	JBelege(int status, String sKunde, boolean hideNewButton) {
		super(sKunde, "Belege", "Positionen", false, hideNewButton);
		this.status = status;

		ActionListener al = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// getOldStatus yields 0 when the status has no predecessor. Then there is nothing
				// to take over from.
				int belegstatus = getOldStatus(status);
				if (belegstatus == 0) {
					logger.fine("Falscher Belegstatus (0)!");
					return;
				}
				String s = "Übernahme ";
				// Status 60 takes paid invoices over as a credit note, not from a predecessor
				// status, so it gets its own heading.
				if (status == 60) s += " von bezahlten Rechnungen als Gutschrift";
				else {
					s += getStatusText(belegstatus);
					s += " zu " + getStatusText(status);
					s += " aus folgenden " + getStatusText(belegstatus);
					s += "en:";
				}
				JBelege belegePanel = null;
				// For status 40 the selection covers a status range ending at 33, not the single
				// predecessor status.
				if (status == 40) belegePanel = new JBelege(s, belegstatus, false, 33);
				else belegePanel = new JBelege(s, belegstatus, false);

				belegePanel.addCloseListener(new IfWndClose() {
					@Override
					public void uebernehmen(int id, String zeitraum) {
						if (id > 0) {
							// Status 60 builds a new credit note from the chosen voucher. Every
							// other status just moves the chosen voucher forward.
							if (status == 60) genGutschrift(id);
							else
								setStatus(id, status, false);
						}
						// The main panel is restored before the row is selected, so the selection
						// lands in the visible table.
						Main.restorePanel(Main.getFrameNo(status));
						if (id > 0)
							selektZeile(id, 0, -1);
					}
				});
				Main.showPanel(belegePanel);
			}
		};
		// Rückgängig: status 34 is the mark set on generated correction invoices. Such a voucher
		// is deleted after preDelete agrees. Any other voucher moves back to its predecessor
		// status.
		ActionListener al2 = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The ID is read from the input field. A value of 0 or less means no row is
				// selected.
				int id = (int) JDBFeld.getLong(feldID.getEingabe().getText());
				if (id > 0) {
					int st = getStatus(id);
					if (st == 34) {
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
		// here and false for every other status change in this class.
		ActionListener al3 = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int id = (int) JDBFeld.getLong(feldID.getEingabe().getText());
				if (id > 0)
					setStatus(id, getNewStatus(getStatus(id)), true);
			}
		};

		JPanel table = null;
		// Invoices (30) also list status 34, and reminders (40) list up to 45. Other statuses list
		// only themselves.
		if (status == 30) table = createTable2(status, 34);
		else if (status == 40) table = createTable2(status, 45);
		else
			table = createTable(status);
		if (table != null) {
			// In the old layout, xPosAbo keeps a 41 px slot at the start of the button row. The
			// subscription load button for invoices goes there.
			int xPosAbo = 0;
			add(table);
			String hlp;
			ImageIcon image;
			// Offers get customer, customer search and template buttons instead of take-over/undo.
			if (status == 10) { // Angebot
				// Kunden anlegen
				image = Main.getImageIcon("images/kunden_klein.png");
				JDBButton butKunde = new JDBButton("Kunden", DbMode.BROWSE, image, JDBButton.ButtonKind.Side);
				if (Main.tooltip >= 1)
					butKunde.setToolTipText("Hiermit wechseln Sie in die Erfassungsmaske für Kunden");
				table.add(butKunde);
				addButtonList.add(butKunde);
				// Old layout: one row of buttons below the table, each step buttonWidth + 1 to the
				// right. New layout: square 60 px buttons stacked right of the table, each step 70
				// px down.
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
					butKunde.setText("");
				} else {
					butKunde.setBounds(x, y, w, 40);
					x += Main.buttonWidth + 1;
				}
				butKunde.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// The customer list may have changed, so the combo is reloaded when the
						// master data window closes.
						IfWindowClosed ifWinClosed = new IfWindowClosed() {
							@Override
							public void windowClosed(int id) {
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
								// A customer chosen in the search starts a new offer for that
								// customer.
								if (id > 0)
									insertNew(id);
							}
						};
						JStammdaten.showWindow(JStammdaten.MenuAuswahl.SucheKunde, ifWinClosed);
					}
				});

				if (Main.pro) {
					image = Main.getImageIcon("images/muster_laden.png");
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
									// A template name that already exists is only overwritten
									// after confirmation. A new name creates a new template
									// (saveMuster with true = offer template).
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
								// Saving can create the first template, so the load button's
								// enabled state is checked again.
								butLaden.setEnabled(getMusterVorhanden());
							}
						}
					});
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

					// Enabled only if a row was selected when the window was built.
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
					// Old layout for invoices: the take-over button moves 41 px right, making room
					// for the subscription load button at xPosAbo.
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

							// Uses the key of the selected row, not the ID input field.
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
							// The selection window lists offers (status 10), and the take-over
							// value is what the user chose.
							JBelege frame = new JBelege(s, 10, true);
							frame.addCloseListener(new IfWndClose() {
								@Override
								public void uebernehmen(int id, String zeitraum) {
									if (id > 0) {
										String s = JOptionPane.showInputDialog(
												"Geben Sie den Prozentwert der Anzahlung ein (Bsp.: 30 = 30% Anzahlung)");
										if (s != null && !s.isEmpty()) {
											// Only 6 to 89 pass the check. For example, 30 is
											// passed on as 0.3.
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
							// Offers up to status 29 can be chosen for a progress invoice.
							JBelege frame = new JBelege(s, 10, true, 29);
							frame.addCloseListener(new IfWndClose() {
								@Override
								public void uebernehmen(int id, String zeitraum) {
									if (id > 0) {
										double max = getSumme(id);
										// Rounds the total to whole cents. For example, 1234.567
										// becomes 123456.7, then 123457.2, so m = 123457.
										max *= 100.;
										max += 0.5; // runden
										int m = (int) max;
										max = m / 100;
										String h = "(maximal: " + Main.Waehrung + " " + m / 100 + "," + m % 100 + ")";
										String s = JOptionPane.showInputDialog(
												"Geben Sie den Netto-Abschlagsbetrag ein " + h + ":\n\n"
														+ "Um die Schlussrechnung zu erstellen, geben Sie den noch ausstehenden Restbetrag ein.");

										if (s != null && !s.isEmpty()) {
											// The input is cut to whole currency units before the
											// comparison.
											double betrag = (int) JDBFeld.getFloat(s);
											// Amounts from just over 100 up to just under max
											// create a progress invoice. Amounts above max turn
											// the voucher into a final invoice (33). Amounts equal
											// to max, or 100 and below, only show the warning.
											if (betrag > 100 && betrag < max)
												createAbschlag(id, betrag);
											else if (betrag > max) {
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
							bestellnummer.set(getRechnungsnummerFromID(id_alt));
							// The record must be saved before its status is set and positions are
							// copied into it.
							JBelege.super.saveDS(); // speichern
							// Status 34 lets Rückgängig delete this correction invoice instead of
							// moving it back.
							setStatus(id_neu, 34, false); // erzeugten DS markieren

							// Copies the positions of the old invoice into the new one, then
							// recomputes its total.
							loadMusterPositionen(id_alt, id_neu, false);
							updateSumme(id_neu);
						}
					});

					if (Main.showStatusfarben) {
						// The legend is a 2 x 2 grid of 22 px rows. In the new layout it moves 35
						// px up, and in the old layout it starts 95 px past the last button.
						int yF = TABLE_HEIGHT + OFFSET_Y + 75;
						if (Main.neueGUI == Main.GUI.Neu) yF -= 35;
						image = Main.getImageIcon("images/statusR31.png");
						JLabel lab1 = new JLabel("Abschlagsrechnung", image, JLabel.LEFT);
						table.add(lab1);
						int xF = Main.buttonWidth + 1;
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
				if (status == 30) {
					image = Main.getImageIcon("images/abo_speichern.png");
					// Icon-only button. In the old layout it is a 40 x 40 square that advances x
					// by 41.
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
									// An existing subscription name is only overwritten after
									// confirmation. A new name is saved with saveMuster(false, …),
									// the invoice variant.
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
						// Goes into the slot kept at xPosAbo, left of the take-over button.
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
						// The panel is kept in a field so the close callback can read the SQL from
						// the panel created by the last click.
						JMahnungAktualisieren panel = null;

						IfWindowClosed ifWindowClosed = new IfWindowClosed() {
							@Override
							public void windowClosed(int id) {
								// Existing reminders in status 40 to 42 are updated before new
								// ones are added. id 1 means the dialog was confirmed.
								if (updateAlte())
									updateAlteMahnungen(
											"Select ID_Beleg, ID_BelegStatus, hatGewerk from Belege where ID_BelegStatus >= 40 AND ID_BelegStatus <= 42;");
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

		// Undo is offered only for statuses 11 to 30. Forward is offered up to 42, and from 40 on
		// only in the enterprise edition.
		if (status > 10 && status <= 30) {
			mi = new JMenuItem("Rückgängig (->" + getStatusText(getOldStatus(status)) + ")");
			mi.addActionListener(al2);
			popup.add(mi);
			addSep = true;
		}
		if (status <= 42) {
			if (status < 40 || Main.enterprise) {
				mi = new JMenuItem("Weiter (->" + getStatusText(getNewStatus(status)) + ")");
				mi.addActionListener(al3);
				popup.add(mi);
				addSep = true;
			}
			// The separator is added only if an item stands above it.
			if (addSep) popup.addSeparator();
			// Before invoices, vouchers can be deleted. From invoices on, the item instead opens
			// the payment entry for the selected voucher.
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
}
