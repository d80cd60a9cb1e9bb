/*
 * Builds the master-data menu panel and opens the editor panels it links to. The constructor lays
 * out a 7-row by 3-column button grid whose cells depend on the Main edition flags (pro,
 * enterprise, freiberufler); most buttons call the static showWindow, which swaps the chosen
 * editor into the main frame's content pane and passes a callback that restores the earlier panel
 * when the editor closes. Other cells store tool paths through Main.saveTool, or unlock trial or
 * licensed editions by writing a row into the version table, after checking a licence file's
 * edition line and expiry date.
 */
package com.rentelin.de.faktura.stamm;

import com.rentelin.de.faktura.IfWindowClosed;
import com.rentelin.de.faktura.Main;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Diese Klasse ist ein JPanel welches in das ContentPane der Mainklasse
 * integriert wird. Hier werden alle Stammdaten dargestellt.
 */

public class JStammdaten extends JPanel {

	private static final long serialVersionUID = 8696266035304178842L;
	/**
	 * Label under the Pdf-Leser button; it starts with Main.pdfreader and shows the value picked
	 * in the file chooser, so the listener needs this field after initFrame has returned.
	 */
	private JLabel labPdfLeser;
	
	private static final Logger logger = Logger.getLogger(JStammdaten.class.getName());
	
	/**
	 * The whole layout is built once here; edition flags read from Main are only looked at now, so
	 * changing them later has no effect on an existing panel.
	 */
	public JStammdaten(String title) {
		initFrame(title);
	}
	/**
	 * Hier wird das gesamte Layout erzeugt
	 * @param title
	 */
	private void initFrame(String title){
		// Each of these listeners sends one grid button to showWindow with a fixed menu entry;
		// buttons that appear only in some editions get their own inline listeners further down.
		ActionListener kundenListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showWindow(MenuAuswahl.Kunden);
			}
		};
		ActionListener mwstListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showWindow(MenuAuswahl.MwSt);
			}
		};
		ActionListener zkListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showWindow(MenuAuswahl.ZK);
			}
		};
		ActionListener meListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showWindow(MenuAuswahl.ME);
			}
		};
		ActionListener lieferantenListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showWindow(MenuAuswahl.Lieferanten);
			}
		};
		ActionListener kontenListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showWindow(MenuAuswahl.Konten);
			}
		};
		ActionListener buchungsjahrListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showWindow(MenuAuswahl.Buchungsjahr);
			}
		};
		ActionListener artikelListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showWindow(MenuAuswahl.Artikel);
			}
		};
		ActionListener nebenkostenListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showWindow(MenuAuswahl.Nebenkosten);
			}
		};
		ActionListener firmenstammListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showWindow(MenuAuswahl.Firmenstamm);
			}
		};
		ActionListener kaufteileListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showWindow(MenuAuswahl.Kaufteile);
			}
		};
		// Lets the user pick the program used to show PDFs; on Windows only the file name is kept,
		// elsewhere the full path, and only values longer than one character are stored under the
		// key "pdf".
		ActionListener pdfListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
		
				String t = new String("");
				JFileChooser chooser = new JFileChooser();

				int returnVal = chooser.showDialog(Main.getMainFrame(),
						"W\u00e4hlen Sie eine Anwendung zur pdf-Anzeige");
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					if (Main.bWindows == true) {
						t = chooser.getSelectedFile().getName();
					} else {
						t = chooser.getSelectedFile().getPath();
					}
					if (t.length() > 1) {
						Main.saveTool(t, "pdf");
					} 

				}
				labPdfLeser.setText(t);
			}
		};
		// Lets the user pick an output directory for the Geierlein file; the selected directory's
		// path is stored under the key "geierlein" if it is longer than one character.
		ActionListener alGeierlein = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
		
				String t = new String("");
				JFileChooser chooser = new JFileChooser();
				chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

				int returnVal = chooser.showDialog(Main.getMainFrame(),
						"W\u00e4hlen Sie den Pfad zur Ausgabe der Geierlein-Datei");
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					t = chooser.getSelectedFile().getPath();
					if (Main.bWindows == true) {
						t += '\\';
					} else {
						t += '/';
					}
					t = chooser.getSelectedFile().getPath();
					if (t.length() > 1) {
						Main.saveTool(t, "geierlein");
					} 

				}
			}
		};
		ActionListener projektListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showWindow(MenuAuswahl.Projekt);
			}
		};
		
		// GridLayout fills cells row by row, and the loops below run y outer and x inner in the
		// same order, so each pass of the inner loop fills exactly one cell.
		int MAX_X = 3;
		int MAX_Y = 7;
		int x, y;
		setLayout(new BorderLayout(20, 20));
		JPanel c = new JPanel();
		c.setLayout(new GridLayout(MAX_Y, MAX_X, 60, 20));
		ImageIcon image;
		ImageIcon[] bild = null;
		// Rule for every branch below: add exactly one component to c per (x, y) pass, an empty
		// JLabel if nothing else applies; adding none or two would push every later cell to a
		// different position.
		for (y = 0; y < MAX_Y; y++) {
			for (x = 0; x < MAX_X; x++) {
				String t = new String();
				image = null;
				JButton b = null;
				JButton secondButton = null;
				JButton thirdButton = null;
				JButton forthButton = null;
				JLabel lab = null;
				// Column 0 holds customers, tax keys, payment terms, units, the PDF reader and the
				// edition-dependent cells; column 1 holds suppliers, accounts, years, articles and
				// settings; column 2 holds cost data, text editors, company data and licensing.
				switch (x) {
				case 0:
					switch (y) {
					case 0:
						image = Main.getImageIcon("images/kunden.png");
						b = new JButton(image);
						b.addActionListener(kundenListener);
						t = "Kunden";
						break;
					case 1:
						image = Main.getImageIcon("images/mwst.png");
						b = new JButton(image);
						b.addActionListener(mwstListener);
						t = "MwSt-Schlüssel";
						break;
					case 2:
						image = Main.getImageIcon("images/zk.png");
						b = new JButton(image);
						b.addActionListener(zkListener);
						t = "Zahlungskonditionen";
						break;
					case 3:
						image = Main.getImageIcon("images/me.png");
						b = new JButton(image);
						b.addActionListener(meListener);
						t = "Mengeneinheiten";
						break;
					case 4:
						image = Main.getImageIcon("images/pdf.png");
						b = new JButton(image);
						b.addActionListener(pdfListener);
						t = "Pdf-Leser";
						// labPdfLeser is created here, so pdfListener may only run after this cell
						// has been built; lab makes the cell use the button-plus-label panel
						// below.
						labPdfLeser = new JLabel(Main.pdfreader);
						lab = labPdfLeser;
						break;
					case 5:
						// Without the pro edition an empty label is added directly and b stays
						// null, so the shared code below adds nothing more for this cell.
						if (Main.pro == true) {
							image = Main.getImageIcon("images/werbungskosten.png");
							b = new JButton(image);
							b.addActionListener(
								new ActionListener() {
									public void actionPerformed(ActionEvent e) {
										showWindow(MenuAuswahl.Werbungskosten);
									}
								}
							);
							t = "Werbungskosten";
						} else {
							c.add(new JLabel());
						}
						break;
					case 6:
						if (Main.enterprise == true) {
							image = Main.getImageIcon("images/gutschrift.png");
							b = new JButton(image);
							b.addActionListener(
								new ActionListener() {
									public void actionPerformed(ActionEvent e) {
										showWindow(MenuAuswahl.TexteGutschrift);
									}
								}
							);
							t = "Text Gutschrift";
						} else {
							c.add(new JLabel());
						}
						break;
					}

					// A cell with a caption label becomes a small BorderLayout panel with the
					// button in the centre and the label below; otherwise the bare button is the
					// cell.
					if (lab != null) {
						JPanel p = new JPanel(new BorderLayout());
						if (b != null) {
							b.setText(t);
							p.add(b);
						}
						p.add(lab, BorderLayout.SOUTH);
						c.add(p);
					} else {
						if (b != null) {
							b.setText(t);
							c.add(b);
						}
					}
					break;
				case 1:
					switch (y) {
					case 0:
						image = Main.getImageIcon("images/lieferanten.png");
						b = new JButton(image);
						b.addActionListener(lieferantenListener);
						t = "Lieferanten";
						break;
					case 1:
						image = Main.getImageIcon("images/konten.png");
						b = new JButton(image);
						b.addActionListener(kontenListener);
						t = "Konten";
						break;
					case 2:
						image = Main.getImageIcon("images/buchungsjahr.png");
						b = new JButton(image);
						b.addActionListener(buchungsjahrListener);
						t = "Buchungsjahre";
						break;
					case 3:
						image = Main.getImageIcon("images/artikel.png");
						b = new JButton(image);
						b.addActionListener(artikelListener);
						// Same Artikel editor in both cases; only the caption changes for
						// freelancers, matching the title chosen in showWindow.
						if (Main.freiberufler == true) {
							t = "Tätigkeiten-Stamm";							
						} else {
							t = "Artikelstamm";
						}
						break;
					case 4:
						{
						// In the pro edition this cell shows the Geierlein button with the stored
						// output path (Main.geierlein) as its caption label.
						if (Main.pro == true) {
							image = Main.getImageIcon("images/geierlein.png");
							b = new JButton(image);
							b.addActionListener(alGeierlein);
							t = "Vorsteuer Anmeldung";
							lab = new JLabel(Main.geierlein);
						} else {
							c.add(new JLabel());
						}
						break;						
						}
					case 5:
						{
						if (Main.enterprise == true) {
							image = Main.getImageIcon("images/gewerke.png");
							b = new JButton(image);
							b.addActionListener(
								new ActionListener() {
									public void actionPerformed(ActionEvent e) {
										showWindow(MenuAuswahl.Gewerke);
									}
								}
							);
							t = "Gewerke";
						} else {
							c.add(new JLabel());
						}
						break;						
						}
					case 6:
						// Pro users get two stacked buttons, GUI settings and database backup,
						// added as one panel so the cell count stays one; others get a single
						// GUI-settings button through b.
						if (Main.pro == true) {
							JPanel pan2 = new JPanel(new GridLayout(2, 1));
							
							JButton b1 = new JButton("Einstellungen GUI");
							b1.addActionListener(
									new ActionListener() {
										public void actionPerformed(ActionEvent e) {
											showWindow(MenuAuswahl.GUIeinstellung);
										}
									}
								);
							
							JButton b2 = new JButton("DB-Backup");
							b2.addActionListener(new ActionListener() {
								// Backup der DB
								@Override
								public void actionPerformed(ActionEvent e) {
									JBackup backup = new JBackup();
									backup.setVisible(true);
								}
							});
							pan2.add(b1);
							pan2.add(b2);
							c.add(pan2);
						} else {
							b = new JButton("Einstellungen GUI");
							b.addActionListener(
									new ActionListener() {
										public void actionPerformed(ActionEvent e) {
											showWindow(MenuAuswahl.GUIeinstellung);
										}
									}
								);
							t = "Einstellungen GUI";
						}
						break;						
					default:
						c.add(new JLabel());
						break;
					}
					if (lab != null) {
						JPanel p = new JPanel(new BorderLayout());
						if (b != null) {
							b.setText(t);
							p.add(b);
						}
						p.add(lab, BorderLayout.SOUTH);
						c.add(p);
					} else {
						if (b != null) {
							b.setText(t);
							c.add(b);
						}
					}
					break;
				case 2:
					switch (y) {
					case 0:
						image = Main.getImageIcon("images/nk_stamm.png");
						b = new JButton(image);
						b.addActionListener(nebenkostenListener);
						t = "NK-Stammdaten";
						break;
					case 1:
						// Texte ...
						bild = new ImageIcon[3];
						// The three smaller icons come in a separate set for the WXGAHD
						// resolution; either way four buttons (offer, delivery note, request,
						// order texts) are built and then grouped by the secondButton branch at
						// the end of column 2.
						image = Main.getImageIcon("images/texte_angebot.png");
						if ( Main.aufloesung == Main.Aufloesung.WXGAHD) {
							bild[0] = Main.getImageIcon("images/t_lieferschein.png");
							bild[1] = Main.getImageIcon("images/t_anfrage.png");
							bild[2] = Main.getImageIcon("images/t_bestellung.png");
						} else {
							bild[0] = Main.getImageIcon("images/texte_lieferschein.png");
							bild[1] = Main.getImageIcon("images/texte_anfrage.png");
							bild[2] = Main.getImageIcon("images/texte_bestellung.png");
						}
						
						b = new JButton(image);
						b.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								showWindow(MenuAuswahl.Texte_Angebot);
							}
						});
						t = "Angebotstexte";
						
						secondButton = new JButton(bild[0]);
						secondButton.setText("Text Lieferscheine");
						secondButton.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								showWindow(MenuAuswahl.Texte_Lieferschein);
							}
						});
						
						thirdButton = new JButton(bild[1]);
						thirdButton.setText("Text Anfrage");
						thirdButton.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								showWindow(MenuAuswahl.Texte_Anfrage);
							}
						});
						
						forthButton = new JButton(bild[2]);
						forthButton.setText("Text Bestellung");
						forthButton.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								showWindow(MenuAuswahl.Texte_Bestellung);
							}
						});

						break;
					case 2:
						image = Main.getImageIcon("images/firmenstamm.png");
						b = new JButton(image);
						b.addActionListener(firmenstammListener);
						t = "Firmenstamm";
						break;
					case 3:
					    {
						// Two stacked buttons share this cell: Kaufteile only in the pro edition
						// (an empty label otherwise, to keep the 2x1 grid shape) and
						// Verleihartikel always.
						JPanel pan = new JPanel(new GridLayout(2, 1));
					    if (Main.pro == true) {
							image = Main.getImageIcon("images/kaufteil.png");
							b = new JButton(image);
							b.addActionListener(kaufteileListener);
							t = "Kaufteile";
							b.setText(t);
							pan.add(b);
							// The Kaufteile button already sits inside pan, so b is cleared here
							// to stop the shared code below from adding it to c a second time.
							b = null;
					    } else {
					    	pan.add(new JLabel());
					    }
						ImageIcon icon = Main.getImageIcon("images/maschine.png");
						JButton but2 = new JButton(icon);
						but2.setText("Verleihartikel");
						but2.addActionListener(new ActionListener() {
							
							@Override
							public void actionPerformed(ActionEvent e) {
								showWindow(MenuAuswahl.Verleihartikel);
								
							}
						});
						pan.add(but2);

						c.add(pan);

						break;
						
					    }
					case 4:
						if (Main.pro == true) {
							image = Main.getImageIcon("images/projekt.png");
							b = new JButton(image);
							b.addActionListener(projektListener);
							t = "Projekte";
						} else {
							c.add(new JLabel());
						}
						break;
					case 5:
					{
						// Licensing cell with three stacked buttons: a four-week Pro trial, a
						// four-week Enterprise trial and importing a licence file.
						JPanel panTest = new JPanel(new GridLayout(3, 1));
						JButton but1 = new JButton("Pro - Version 4 Wochen testen");
						JButton but2 = new JButton("Enterprise - Version 4 Wochen testen");
						JButton but3 = new JButton("Lizenz-Datei einspielen");
						
						// A trial button is enabled only while its edition is not active and no
						// row for it exists yet in the version table (see checkTestPro).
						but1.setEnabled(checkTestPro(1));
						but2.setEnabled(checkTestPro(2));
						
						but3.setEnabled(checkLizenzFile());
						
						but1.addActionListener(new ActionListener() {
							
							@Override
							public void actionPerformed(ActionEvent e) {
								// The button is disabled right after the call, whether or not the
								// insert succeeded, so a trial can be started only once per panel.
								freischalten(1);
								but1.setEnabled(false);
							}
						});
						
						but2.addActionListener(new ActionListener() {
							
							@Override
							public void actionPerformed(ActionEvent e) {
								freischalten(2);
								but2.setEnabled(false);
							}
						});

						but3.addActionListener(new ActionListener() {
							
							@Override
							public void actionPerformed(ActionEvent e) {
								// After an import attempt the enabled state is recomputed from the
								// Main flags, which freischalten itself does not change.
								freischalten(3);
								but3.setEnabled(checkLizenzFile());
							}
						});

						panTest.add(but1);
						panTest.add(but2);
						panTest.add(but3);
						c.add(panTest);

						break;
					}
					case 6:
						// Texte Mahnungen ...
						bild = new ImageIcon[3];
						image = Main.getImageIcon("images/texte_mahnung.png");
						bild[0] = Main.getImageIcon("images/texte_m2.png");
						bild[1] = Main.getImageIcon("images/texte_m3.png");
						bild[2] = Main.getImageIcon("images/texte_m_letzte.png");
						
						b = new JButton(image);
						b.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								showWindow(MenuAuswahl.Texte_Mahnung);
							}
						});
						t = "Mahnungstexte  ";
						
						secondButton = new JButton(bild[0]);
						secondButton.setText("Text 2. Mahnung     ");
						secondButton.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								showWindow(MenuAuswahl.Texte_M2);
							}
						});
						
						thirdButton = new JButton(bild[1]);
						thirdButton.setText("Text 3. Mahnung");
						thirdButton.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								showWindow(MenuAuswahl.Texte_M3);
							}
						});
						
						forthButton = new JButton(bild[2]);
						forthButton.setText("Text letzte Mahnung");
						forthButton.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								showWindow(MenuAuswahl.Texte_letzeM);
							}
						});

						break;						
					default:
						c.add(new JLabel());
						break;
					}
					// secondButton is only set by the two text cells, which always set b and the
					// third and fourth buttons too; those four go into one 2x2 panel as a single
					// cell.
					if (secondButton != null) {
						if (b != null) {
							b.setText(t);
							JPanel pan = new JPanel(new GridLayout(2,2));
							pan.add(b);
							pan.add(secondButton);
							pan.add(thirdButton);
							pan.add(forthButton);
							c.add(pan);
						} 
					} else {
						if (b != null) {
							b.setText(t);
							c.add(b);
						}
					}
					break;
				default:
					c.add(new JLabel());
				}
			}
		}
		add(c);
		add(new JLabel("  "), BorderLayout.EAST);
		add(new JLabel("  "), BorderLayout.WEST);
		add(new JLabel("  "), BorderLayout.NORTH);

		// A non-empty title takes the NORTH slot in place of the blank spacer added just above,
		// with an empty line over the title text in the header font.
		if (title != null && title.length() > 0) {
			JPanel p = new JPanel(new GridLayout(2,1));
			JLabel lab = new JLabel("    " + title);
			p.add(new JLabel(" "));
			lab.setFont(Main.getHeaderFont());
			p.add(lab);
			add(p, BorderLayout.NORTH);
		}
		// Blank label in the header font that gives the bottom margin the height of one header
		// line.
		JLabel lab = new JLabel("  ");
		lab.setFont(Main.getHeaderFont());
		add(lab, BorderLayout.SOUTH);
	}
	
	/**
	 * Returns false only when both the pro and the enterprise flags are set; with either edition
	 * missing, importing a licence file stays possible.
	 */
	private boolean checkLizenzFile() {
		
		if (Main.enterprise == false) {
			return true;
		}
		if (Main.pro == false) {
			return true;
		}
		return false;
	}
	/**
	 * art 1 asks about the Pro trial, art 2 about the Enterprise trial; the answer is false when
	 * that edition is already active, and any other art value also gives false.
	 */
	private boolean checkTestPro(int art) {
		
		if (Main.pro == false && art ==  1) {
			
			return getVersionPro(1);
		}
		if (Main.enterprise == false && art == 2) {
			return getVersionPro(2);
		}
		return false;
	}
	/**
	 * i 1 or 2 starts the Pro or Enterprise trial; i 3 imports a licence file; every path that
	 * reaches the database adds one row to the version table and tells the user a restart is
	 * needed.
	 */
	private void freischalten(int i) {
		
		// The query is completed differently per branch below; its first value is a code string,
		// followed by the current time and the edition number.
		String sQuery = "insert into version values ('";
		
		if (i == 3) {
			String code = "";
			String checksum = "";
			String filename = "";
			// Lizenz-Datei einspielen
			int version = 1;
			JFileChooser chooser = new JFileChooser();
			FileFilter filter = new FileNameExtensionFilter("Lizenz-Datei", "lic");
			chooser.setFileFilter(filter);
		
			int returnVal = chooser.showOpenDialog(Main.getMainFrame());
			if( returnVal != JFileChooser.APPROVE_OPTION){
				return;
			}
			if (Main.bWindows == true) {
				filename = chooser.getSelectedFile().getName();
			} else {
				filename = chooser.getSelectedFile().getPath();
			}
			if (filename.length() < 2) {
				return;
			}
			
			// The checksum is taken before the file is checked, and the user's code must later
			// equal it exactly.
			checksum = Main.getMd5code(filename);
			version = getVersion(filename);
			
			// getVersion returns 0 for a missing file, an unreadable file, no valid edition line
			// or an expired or malformed date, so all those cases end here with a warning.
			if (version < 1 || version > 2) {
				JOptionPane.showConfirmDialog(Main.getMainFrame(), 
						 "Die Datei ist keine korrekte Lizenz-Datei!", 
						 "Achtung", 
						JOptionPane.OK_CANCEL_OPTION, 
						JOptionPane.WARNING_MESSAGE);
				return;
			}
			// A null result means the dialog was cancelled; an empty string is not null and so
			// goes on to the code comparison.
			code = JOptionPane.showInputDialog("Geben Sie den Lizenz-Code ein:");
			// Eingabe abgebrochen
			if (code == null) {
				return;
			}
		
			// equals is case-sensitive, so the code must match the checksum string character for
			// character.
			if (!code.equals(checksum)) {
				JOptionPane.showConfirmDialog(Main.getMainFrame(), 
						 "Sie haben einen falschen Code eingegeben!", 
						 "Achtung", 
						JOptionPane.OK_CANCEL_OPTION, 
						JOptionPane.WARNING_MESSAGE);
				return;
			}
			// Datei kopieren
			logger.fine("Kopiere: " + filename + " ins ~/.faktura");
			// The licence file is copied to faktura.lic under Main.PREFIX_OUTPUT, replacing an
			// existing copy; a failed copy is only logged, and the version row is still written
			// below.
			try {
				Path sourcePath = Paths.get(filename);
				Path targetPath = Paths.get(Main.PREFIX_OUTPUT+"faktura.lic");
		        Files.copy(sourcePath, targetPath, StandardCopyOption.REPLACE_EXISTING);				
				
			} catch (IOException e1) {
				e1.printStackTrace();
				logger.severe("Kopieren Lizenzfile fehlgeschlagen! Quelle: " + filename);
				logger.severe("                                      Ziel: " + Main.PREFIX_OUTPUT + "faktura.lic");
			}
		
			// For a licence the row stores the entered code and the edition read from the file,
			// for example code X and Enterprise give ('X', now(), 2).
			sQuery += code;
			sQuery += "', now(), " + version + ");";
		} else {
			// For a trial the code is "1.0" followed by the edition, so i = 2 produces insert into
			// version values ('1.02', now(), 2);
			sQuery += "1.0" + i;
			sQuery += "', now(), " + i + ");";
		}
		// The connection is closed after the single insert; on an SQLException the statement and
		// connection are left as they are and only the error is logged, without a dialog.
		try {
			Connection con = Main.getDatabaseConnection();
			Statement st = con.createStatement();
			logger.info("SQL: " + sQuery);
			st.execute(sQuery);
			st.close();
			con.close();
			
		    JOptionPane.showConfirmDialog(this, 
			                                "Diese Funktion steht Ihnen nach einem Neustart der Faktura 2018 zur Verfügung.", "Info", 
			                                JOptionPane.YES_NO_OPTION, 
			                                JOptionPane.INFORMATION_MESSAGE);

		} catch (SQLException e) {
			logger.severe("Fehler bei SQL-Anweisung: " + sQuery );
			logger.severe(e.getMessage());
		}

		
	}
	
	/**
	 * Returns 1 for Pro or 2 for Enterprise only when the file also has a Datum line with a date
	 * no earlier than two days before today; every other outcome returns 0.
	 */
	private int getVersion(String filename) {
		
		int version = 0;
		String zeile;
		boolean gueltig = false;
		FileReader fr = null;
		boolean doClose = false;
		try {
			fr = new FileReader(filename);
			doClose = true;
		} catch (FileNotFoundException e) {
			return 0;
		}
		try {
			BufferedReader in = new BufferedReader(fr);
			while( (zeile = in.readLine()) != null) {
				// A Lizenz line containing "Pro" gives 1, otherwise one containing "Enterprise"
				// gives 2; if several Lizenz lines match, the last one wins.
				if (zeile.startsWith("Lizenz:") == true) {
					if (zeile.contains("Pro") == true) {
						version = 1;
					} else {
						if (zeile.contains("Enterprise") == true) {
							version = 2;
						}
					}
				} else if (zeile.startsWith("Datum:") == true) {
					// The Datum line must be exactly 17 characters, i.e. "Datum: " plus a
					// ten-character dd.mm.yyyy date; any other length rejects the whole file at
					// once.
					int i = zeile.length();
					if (i != 17) {
						return 0;
					}
					// Fields are cut from the end: for "Datum: 31.12.2030" year is "2030", month
					// "12" and day "31", combined below into 20301231.
					String jahr = zeile.substring(i-4);
					String monat = zeile.substring(i-7, i-5);
					String tag = zeile.substring(i-10, i-8);
					// Today minus two days is the reference, so a licence dated two days ago still
					// counts as valid.
					GregorianCalendar cal = new GregorianCalendar();
					cal.add(Calendar.DATE, -2); // zwei Tage Spielraum
					DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
					try {
						int t = Integer.parseInt(jahr);
						t = t * 10000;
						int m = Integer.parseInt(monat);
						m = m * 100;
						t = t + m;
						int d = Integer.parseInt(tag);
						t = t + d;
						// The reference date is read at the same character positions from the
						// locale's medium date format, which presumes that it ends in dd.mm.yyyy
						// as in the German locale.
						String z = df.format(cal.getTime());
						i = z.length();
						
						jahr = z.substring(i-4);
						 monat = z.substring(i-7, i-5);
						 tag = z.substring(i-10, i-8);
						
						int heute = Integer.parseInt(jahr);
						heute = heute * 10000;
						m = Integer.parseInt(monat);
						m = m * 100;
						heute = heute + m;
						d = Integer.parseInt(tag);
						heute = heute + d;
						// Both dates are compared as yyyymmdd integers, e.g. reference 20300101
						// against licence 20301231 gives valid; a NumberFormatException leaves
						// gueltig unchanged.
						if (heute <= t) {
							gueltig = true;
						}
					} catch (NumberFormatException n) {
						
					}
				}
			}
			in.close();
		} catch (IOException e) {
			return 0;
		} finally {
			try {
				if (doClose == true) {
					fr.close();
				}
			} catch (IOException e) {
			}
		}
		// Validity and edition are checked separately, so a valid date with no matching Lizenz
		// line still returns 0.
		if (gueltig == true) {
			return version;

		}
		return 0;
		
	}
	
	/**
	 * Returns true when no version row with versions_id i exists, false when one does or when no
	 * connection is available; after an SQLException the result stays true.
	 */
	private boolean getVersionPro(int i) {
		Connection con = Main.getDatabaseConnection();
		boolean bRet = true;
		if (con != null) {
			try {
				Statement st = con.createStatement(
						ResultSet.TYPE_SCROLL_INSENSITIVE,
				        ResultSet.CONCUR_READ_ONLY);
				ResultSet rs = null;
				// Only whether a row exists matters; the datum column itself is never read.
				rs = st.executeQuery("select datum FROM version where versions_id = " + i + ";");
				if (rs.next() == true) {
					bRet = false;
				}
				rs.close();
				st.close();
				con.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
			return bRet;
		}
		return false;
	}

	/**
	 * Shortcut for callers that need no notice when the opened editor closes.
	 */
	public static void showWindow(MenuAuswahl artikel) {
		showWindow(artikel, null);
	}
	
	/**
	 * Menu entries understood by showWindow; PdfLeser, SucheKunde and SucheLieferant have no
	 * button in this panel's grid.
	 */
	public enum MenuAuswahl {
		Kunden, MwSt, ZK, ME, Lieferanten, Konten, Buchungsjahr, Artikel, Nebenkosten, Texte_Angebot, Texte_Lieferschein,
		Texte_Anfrage, Texte_Bestellung, Firmenstamm, PdfLeser, Projekt, Werbungskosten, Gewerke, Kaufteile, Texte_Mahnung,
		Texte_M2, Texte_M3, Texte_letzeM, TexteGutschrift, SucheKunde, SucheLieferant, GUIeinstellung, Verleihartikel;
		
	}
	
	/**
	 * Replaces the main content pane with the left button bar plus the chosen editor panel; the
	 * panel active before the call is remembered so the close callback can bring it back.
	 */
	public static void showWindow(MenuAuswahl fenster, IfWindowClosed ifWindowClosed) {
		final Container c = Main.getMainFrame().getContentPane();
		final JPanel p = Main.getActivePanel();
		JPanel frame = null;
		IfWindowClosed ifWinClosed = null;
		JFrame win = null;
		int offset = 0;
		int offset_y = 0;
		
		// The content pane is cleared before the switch, so for PdfLeser and for a menu entry that
		// creates no panel only the left button bar remains.
		c.removeAll();
		c.add(Main.panButtonsLeft, BorderLayout.WEST);

		// This frame is passed only to the Buchungsjahr and Firmenstamm panels and is not shown
		// here.
		win = new JFrame("Stammdaten");
		// Every editor gets this callback: it clears the pane, restores the left bar and the
		// earlier panel if one existed, then forwards the close code to the caller's callback, if
		// any.
		ifWinClosed = new IfWindowClosed() {

			@Override
			public void windowClosed(int i) {
				c.removeAll();
				if (p != null) {
					c.add(Main.panButtonsLeft, BorderLayout.WEST);
					Main.showPanel(p);
					c.revalidate();
					c.repaint();
				}
				if (ifWindowClosed != null) {
					ifWindowClosed.windowClosed(i);
				}
			}
			
		};

		// Every case that builds a panel assigns frame; GUIeinstellung instead opens its own
		// window and returns, and PdfLeser returns with only the left bar shown.
		switch (fenster) {
		case Kunden:
			if (Main.aufloesung == Main.Aufloesung.WXGAHD) {
				offset += 420;
			} else {
				offset += 750;
			}
			// Customers and suppliers share the JKunde editor; the AdressArt argument selects
			// which address type it works on.
			frame = new JKunde("Kunden", JKunde.AdressArt.Kunde, ifWinClosed);
			break;
		case MwSt:
			frame = new JMwst("MwSt-Schlüssel", ifWinClosed);
			break;
		case ZK:
			frame = new JZK("Zahlungskonditionen", ifWinClosed);
			break;
		case ME:
			frame = new JME("Mengeneinheiten", ifWinClosed);
			break;
		case Lieferanten:
			if (Main.aufloesung == Main.Aufloesung.WXGAHD) {
				offset += 420;
			} else {
				offset += 750;
			}
			frame = new JKunde("Lieferanten", JKunde.AdressArt.Lieferant, ifWinClosed);
			break;
		case Konten:
			frame = new JKonten("Konten", ifWinClosed);
			break;
		case Buchungsjahr:
			if (Main.pro == true) {
				offset += 250;
			}
			// Besides the callback, Buchungsjahr also receives the frame created above.
			frame = new JBuchungsjahr("Buchungsjahr", win, ifWinClosed);
			break;
		case Artikel:
			if (Main.freiberufler == true) {
				frame = new JArtikel("Tätigkeiten-Stamm", ifWinClosed);				
			} else {
				frame = new JArtikel("Artikelstamm", ifWinClosed);				
			}
			break;
		case Nebenkosten:
			frame = new JNkStamm("Nebenkosten", ifWinClosed);
			break;
		case Texte_Angebot:
			offset_y = 100;
			// All text editors share JAngebotstexte, differing in title and the number passed
			// last, which must stay paired with its menu entry.
			frame = new JAngebotstexte("Angebotstexte", ifWinClosed, 10);
			break;
		case Texte_Lieferschein:
			offset_y = 100;
			frame = new JAngebotstexte("Lieferscheintext", ifWinClosed, 20);
			break;
		case Texte_Anfrage:
			offset_y = 100;
			frame = new JAngebotstexte("Anfragetexte", ifWinClosed, 110);
			break;
		case Texte_Bestellung:
			offset_y = 100;
			frame = new JAngebotstexte("Texte für Bestellungen", ifWinClosed, 120);
			break;
		case Firmenstamm:
			frame = new JFirmenstamm("Firmenstamm", win, ifWinClosed);
			break;
		case PdfLeser:
			return;
		case Projekt:
			frame = new JProjekt("Projekte", ifWinClosed);
			break;
		case Werbungskosten:
			frame = new JWK_Person("Werbungskosten-Träger", ifWinClosed);
			break;
		case Gewerke:
			frame = new JGewerk("Gewerke", ifWinClosed);
			break;
		case Kaufteile:
			frame = new JKaufteile("Kaufteile - Stamm", ifWinClosed);
			break;
		case Texte_Mahnung:
			offset_y = 100;
			frame = new JAngebotstexte("Texte für Mahnung", ifWinClosed, 40);
			break;
		case Texte_M2:
			offset_y = 100;
			frame = new JAngebotstexte("Texte für 2. Mahnung", ifWinClosed, 41);
			break;
		case Texte_M3:
			offset_y = 100;
			frame = new JAngebotstexte("Texte für 3. Mahnung", ifWinClosed, 42);
			break;
		case Texte_letzeM:
			offset_y = 100;
			frame = new JAngebotstexte("Texte für letzte Mahnung", ifWinClosed, 45);
			break;
		case TexteGutschrift:
			offset_y = 100;
			frame = new JAngebotstexte("Texte für Gutschriften", ifWinClosed, 60);
			break;
		case SucheKunde:
			offset = 100;
			frame = new JSucheKunde("Suche nach Kunden", JKunde.AdressArt.Kunde, ifWinClosed);
			break;
		case SucheLieferant:
			offset = 100;
			frame = new JSucheKunde("Suche nach Lieferanten", JKunde.AdressArt.Lieferant, ifWinClosed);
			break;
		case GUIeinstellung:
			// The GUI settings open in their own window; saving or cancelling there restores the
			// earlier panel through ifWinClosed.
			JGuiSettings f = new JGuiSettings("gui", ifWinClosed);
			f.setBounds(Main.posCLIENT_X, Main.posCLIENT_Y, Main.posCLIENT_W - 170 + offset, Main.posCLIENT_H + offset_y);
			f.setVisible(true);
			f.toFront();
			return;
		case Verleihartikel:
			frame = new JVerleihArtikel("Verleihartikel - Stamm", ifWinClosed);
			break;			
		default:
			break;
		}
		// The panel is added without a BorderLayout constraint, so it takes the centre next to the
		// left button bar, and is laid out and repainted at once.
		if (frame != null) {
			c.add(frame);
			frame.revalidate();
			frame.repaint();
		}
	}
}
