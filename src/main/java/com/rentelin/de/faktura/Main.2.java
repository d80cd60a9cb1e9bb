package com.rentelin.de.faktura;

import com.rentelin.de.db.JDBFenster;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

public class Main {
	static Firma firma;
	private static JToggleButton[] butLinks;
	private static JPanel[] fraLinks;
	private static JPanel activeWindow = null;
	public static boolean bWindows = false;
	public static boolean doDesktop = true;
	public static String pdfreader = "okular";
	public static String pdfoptions = "--unique";
	public static boolean pro = false;

	static final Logger logger = Logger.getLogger(Main.class.getName());
	public static JPanel panButtonsLeft = new JPanel(new BorderLayout());
	static final Font fontHeader = new Font("Arial", Font.BOLD, 16);

	/**
	 * The ordinals index butLinks and fraLinks, so reordering constants changes which button and
	 * panel belong together. showFrame stops at leer1 and treats ordinals below 10 specially.
	 */
	public enum WindowList {
		Angebot, AB, LS, Rechnung, Mahnung, Gutschriften, leer1,
		Einnahmen, Ausgaben, Anbu, Werbungskosten, leer2,
		Anfrage,Bestellung,Verleih,
		Stammdaten, Auswertungen,
		MAX
	}
	static ArrayList<WindowList> windowList   = new ArrayList<WindowList>();
	static WindowList activePanel = WindowList.Angebot;
	
	/**
	 * This returns at once when every check passes. Otherwise the active panel is replaced by a
	 * setup panel with one row per check. Closing, or the last check passing, restores the panel
	 * that was active before.
	 */
	private static void showWizzard() {
		// This must match the GridLayout(6,1) rows and the switch cases 0 to 5.
		final int MAX = 6;
		WizzardState state = checkOK();
		if (state.isReady()) {
			return;	// everything is already ok
		}
		butLinks[WindowList.Angebot.ordinal()].setSelected(false);
		final Container mainC = getMainFrame().getContentPane();
		// Kept so every exit path can return to the panel shown before the wizard.
		final WindowList pOld = activePanel;
		if (activeWindow != null)
			mainC.remove(activeWindow);
		JPanel pan = new JPanel();
		pan.setLayout(new BorderLayout(2,2));
		JLabel lab = new JLabel("Einrichtungsassistent");
		lab.setFont(fontHeader);
		Dimension ps = lab.getPreferredSize();
		// The header gets double height. The same size is reused for the close button.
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
		// This fills the third grid cell so the two buttons keep a third of the width each.
		panUnten.add(new JLabel(" "));
		pan.add(panUnten, BorderLayout.SOUTH);
		but.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				mainC.removeAll();
				showFrame(pOld);
			}
		});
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
			// The PDF row always shows o.k. Its button stays disabled and only the text depends on
			// doDesktop.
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
				but1.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						showFrame(WindowList.Stammdaten);
						Container main = getMainFrame().getContentPane();
						// This requires the component at index 3 of the content pane to be a
						// JKundenWindow after showFrame(Stammdaten). Any other type there throws
						// ClassCastException.
						components.JKundenWindow win = (components.JKundenWindow)main.getComponent(3);
						final JDialog dia = new JDialog(getMainFrame(), true);
						dia.setLocation(400, 200);
						dia.setTitle("Kunden anlegen");
						dia.setSize(700, 400);
						dia.getContentPane().setLayout(new BorderLayout());
						components.JKundenPan komp = new components.JKundenPan(dia, false);
						dia.getContentPane().add(komp, BorderLayout.CENTER);
						// The dialog is modal, so setVisible(true) blocks until it is closed. The
						// list is hidden meanwhile and only refreshed afterwards.
						win.setVisible(false);
						dia.setVisible(true);
						win.refresh();
						win.setVisible(true);
						// Re-checks everything after the dialog closes. If all pass, the wizard is
						// left; otherwise only this row's status is updated.
						WizzardState state = checkOK();
						if (state.isReady()) {
							mainC.removeAll();
							showFrame(pOld);
						} else if (state.hasKunde) {
							statusText1.setText("o.k.");
							statusImage1.setIcon(imageOK);
						} else {
							statusText1.setText("fehlt");
							statusImage1.setIcon(imageFailed);
						}
					}
				});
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
				but1.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						showFrame(WindowList.Stammdaten);
						Container main = getMainFrame().getContentPane();
						components.JKundenWindow win = (components.JKundenWindow)main.getComponent(3);
						final JDialog dia = new JDialog(getMainFrame(), true);
						dia.setLocation(400, 200);
						dia.setTitle("Kunden anlegen");
						dia.setSize(700, 400);
						dia.getContentPane().setLayout(new BorderLayout());
						// This differs from the customer row only in passing true instead of false
						// to JKundenPan.
						components.JKundenPan komp = new components.JKundenPan(dia, true);
						dia.getContentPane().add(komp, BorderLayout.CENTER);
						win.setVisible(false);
						dia.setVisible(true);
						win.refresh();
						win.setVisible(true);
						WizzardState state = checkOK();
						if (state.isReady()) {
							mainC.removeAll();
							showFrame(pOld);
						} else if (state.hasLieferant) {
							statusText2.setText("o.k.");
							statusImage2.setIcon(imageOK);
						} else {
							statusText2.setText("fehlt");
							statusImage2.setIcon(imageFailed);
						}
					}
				});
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
				but1.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						showFrame(WindowList.Stammdaten);
						Container main = getMainFrame().getContentPane();
						components.JBuchjahrWindow win = (components.JBuchjahrWindow)main.getComponent(3);
						final JDialog dia = new JDialog(getMainFrame(), true);
						dia.setLocation(400, 200);
						dia.setTitle("Bearbeitungsjahr anlegen");
						dia.setSize(700, 400);
						dia.getContentPane().setLayout(new BorderLayout());
						final components.JBearbeitungsjahr komp = new components.JBearbeitungsjahr(dia);
						JButton butSave = komp.getSaveButton();
						// The dialog is hidden first and then the record is saved with its own
						// connection, which is closed here.
						butSave.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								dia.setVisible(false);
								Connection con = Main.getConnection();
								komp.saveStammRecord(null, "abzurechnen", con);
								try {
									con.close();
								} catch (SQLException ex) {
									ex.printStackTrace();
								}
								WizzardState state = checkOK();
								if (state.isReady()) {
									mainC.removeAll();
									showFrame(pOld);
								} else if (state.hasBearbeitungsjahr) {
									statusText3.setText("o.k.");
									statusImage3.setIcon(imageOK);
								} else {
									statusText3.setText("fehlt");
									statusImage3.setIcon(imageFailed);
								}
							}
						});
						// The save listener is attached before the dialog is shown, because
						// setVisible(true) blocks until the dialog closes.
						dia.getContentPane().add(komp, BorderLayout.CENTER);
						win.setVisible(false);
						dia.setVisible(true);
						win.refresh();
						win.setVisible(true);
					}
				});
				break;
			case 4:
				text = state.hasGeierlein ? "o.k." : "fehlt";
				// Without pro this row is always shown as o.k.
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
                        	// Only paths longer than one character are saved, so a bare root such
                        	// as "/" is ignored.
                        	if (t.length() > 1) {
                        		saveTool(t, "geierlein");
                    		}
                        }
                        // This runs also when the chooser was cancelled, so the row reflects the
                        // stored state either way.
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
				but1.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						showFrame(WindowList.Stammdaten);
						Container main = getMainFrame().getContentPane();
						// This expects a JVorgaben at content index 3 after showFrame(Stammdaten).
						components.JVorgaben win = (components.JVorgaben)main.getComponent(3);
						win.setVisible(false);
						win.showFrame(0);
						win.setVisible(true);
						WizzardState state = checkOK();
						if (state.isReady()) {
							mainC.removeAll();
							showFrame(pOld);
						} else if (state.hasFirmenstamm) {
							statusText5.setText("o.k.");
							statusImage5.setIcon(imageOK);
						} else {
							statusText5.setText("fehlt");
							statusImage5.setIcon(imageFailed);
						}
					}
				});
				break;
			}
			JPanel panZustand = new JPanel(new GridLayout(1,2));
			panZustand.add(labImage[i]);
			panZustand.add(labText[i]);
			JTextArea beschr = new JTextArea(beschreibung);
			beschr.setLineWrap(true);
			beschr.setEditable(false);
			Dimension d = panZustand.getPreferredSize();
			// The description takes the status panel's preferred size so rows keep equal height in
			// the grid.
			beschr.setPreferredSize(d);
			pZeile.add(beschr);
			pZeile.add(but1);
			pZeile.add(panZustand);
			panMain.add(pZeile);
		}
		// Recorded so a later showWizzard call removes this panel before adding a new one.
		activeWindow = pan;
		pan.add(panMain);
		mainC.add(pan);
		panMain.revalidate();
		panMain.repaint();
	}
	/**
	 * Every check opens its own connection, and database errors make a check count as missing.
	 */
	static WizzardState checkOK() {
		WizzardState ret = new WizzardState();
		ret.hasBearbeitungsjahr = checkBearbeitungsjahr();
		// This is always true, so the Geierlein row never keeps the wizard from counting as ready.
		ret.hasGeierlein = true;
		ret.hasKunde = checkKunde(1);
		ret.hasLieferant = checkKunde(2);
		ret.hasFirmenstamm = checkFirmenstamm();
		return ret;
	}
	/**
	 * Art 1 needs at least one Ansprechpartner whose Kunde has Art 1. Any other value needs only a
	 * Kunden row with that Art, e.g. art 2 gives "SELECT k.Art FROM Kunden k where k.Art = 2;". An
	 * SQLException counts as not found.
	 */
	private static boolean checkKunde(int art) {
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
	/**
	 * This reads the row with ID_Firmenstamm 1 and replaces the static firma with its values as a
	 * side effect.
	 */
	private static boolean checkFirmenstamm() {
		String sQuery = "select f.Strasse, f.Firmenname, f.Steuernummer, f.Absender, f.FA_Name, f.FA_Strasse, f.FA_PLZ, f.FA_Ort, f.Strasse, f.IBAN, f.Waehrung, lk.bezeichnung, f.PLZ from ";
		sQuery += "Firmenstamm f left join LK lk on f.ID_LK = lk.ID_LK where ID_Firmenstamm = 1;";
		boolean ret = true;
		try {
			firma = new Firma();
			Connection con = getDatabaseConnection();
			Statement st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			ResultSet r = st.executeQuery(sQuery);
			if (r.next()) {
				firma.VATID = r.getString("IBAN");
				firma.country = r.getString("bezeichnung");
				firma.name = r.getString("Firmenname");
				firma.street = r.getString("Strasse");
				firma.zip = r.getString("PLZ");
				firma.currency = r.getString("Waehrung");
				firma.taxid = r.getString("Steuernummer");
				// Steuernummer, Absender and the four FA_ fields must be non-empty. The remaining
				// columns are only copied into firma.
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
			return false;
		} catch (SQLException ex) {
			logger.severe("Fehler bei SQL-Anweisung: "+sQuery);
			logger.severe(ex.getMessage());
			return false;
		}
		return ret;
	}
	/**
	 * True when at least one Buchungsjahre row has Status 1.
	 */
	private static boolean checkBearbeitungsjahr() {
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
		Container c = getMainFrame().getContentPane();
		// The content pane is cleared on every switch, so the left button panel has to be re-added
		// each time.
		c.removeAll();
		c.add(panButtonsLeft, BorderLayout.WEST);
		// Iteration ends at the first leer1 in windowList, so only entries listed before it are
		// deselected.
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
		// The new frame's button is selected even when no panel is registered for it.
		if (butLinks[frameNo.ordinal()] != null)
			butLinks[frameNo.ordinal()].setSelected(true);
		// Without a registered panel only the left buttons remain visible.
		if (fraLinks[frameNo.ordinal()] != null) {
			activeWindow = fraLinks[frameNo.ordinal()];
			c.add(fraLinks[frameNo.ordinal()]);
			// Panels with ordinal below 10 (Angebot through Anbu) are cast to JDBFenster without a
			// type check, so they must be JDBFenster.
			if (frameNo.ordinal() < 10) ((JDBFenster) fraLinks[frameNo.ordinal()]).refreshCombo();
			if (fraLinks[frameNo.ordinal()] instanceof JDBFenster) ((JDBFenster) fraLinks[frameNo.ordinal()]).refresh();
			fraLinks[frameNo.ordinal()].revalidate();
			fraLinks[frameNo.ordinal()].repaint();
		}
		getMainFrame().invalidate();
	}
}
