package com.rentelin.de.faktura;
import com.rentelin.de.db.DBFloat;
import com.rentelin.de.db.JDBFeld;
import com.rentelin.de.db.JDBFenster;
import java.awt.Desktop;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

import jimm.datavision.FieldWalker;
import jimm.datavision.Parameter;
import jimm.datavision.Report;
import jimm.datavision.field.Field;
import jimm.datavision.layout.pdf.PDFLE;

public class JBelege extends JDBFenster {
	private int status;
	private JDBFeld kunde;
	private JDBFeld dat;
	private final static Logger logger = Logger.getLogger(JBelege.class.getName());

	@Override
	public void drucken(int id) {
		boolean hatG = hatGewerk(id);
		boolean hatA = hatAufmass(id);
		// Invoice-range statuses (30 to 39) trigger form printing and XML generation before the
		// report is built, because combinePDF_XML later needs the XML.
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

		// The template path is taken before the id and ".pdf" are appended; with neuesFormular and
		// usePdftk and no Gewerk, id 17 reads template "rechnung2_ohne" and writes
		// "rechnung2_ohne17.pdf".
		String filename = "rechnung";
		if(Main.neuesFormular)
			filename += "2";
		// A Gewerk document never gets "_ohne", even with pdftk, because it always uses the "_g"
		// template.
		if(Main.usePdftk && !hatG)
			filename += "_ohne";
		boolean zeigeSummen = false;
		boolean hideGG = false;
		if(hatG) {
			filename += "_g";
			// Totals are shown only for offers with Gewerk, and never for small businesses;
			// delivery notes with Gewerk hide the Gewerk group fields 93 to 95.
			if(status == 10) {
				zeigeSummen = true;
			}
			if(status == 20)
				hideGG = true;
		}
		// Anonymous classes may only capture effectively final locals, and hideGG and zeigeSummen
		// are assigned more than once, so the FieldWalker below reads these single-assignment
		// copies instead.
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

		// Design labels of database fields carry a schema prefix under H2, so labels are matched
		// as "{PUBLIC.Kunden.Name}" there and as "{Kunden.Name}" otherwise.
		final String offsetH2; {
			String oH2 = "{";
			if(Main.datenbank == Main.Datenbank.H2)
				oH2 += "PUBLIC.";
			offsetH2 = oH2;
		}
		String sQuery = new String("Select ID_BelegStatus, rechnungsnummer ");
		sQuery += " from Belege where ID_Beleg = ";
		sQuery += id;
		sQuery += ";";
		String RNr = new String("");
		// If no row is found, the status field is kept as the status and the invoice number stays
		// empty.
		int belegStatusID = status;
		try {
			Statement st = this.conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			ResultSet r = st.executeQuery(sQuery);
			if(r.next()) {
				belegStatusID = r.getInt("ID_BelegStatus");
				RNr += r.getString("rechnungsnummer");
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
				// Parameters are marked as set manually so the report uses the values assigned
				// below.
				report.parametersSetManually(true);
				Parameter p = report.findParameterByName("belegnummer");
				if(p != null)
					p.setValue(0, id);
				Parameter anschreiben = report.findParameterByName("anschreiben");
				if(anschreiben != null) {
					String s = new String();
					if(status == 10) {
						s = getAnschreiben(id);
					} else if(status == 40) {
						s = getAnschreiben(id, belegStatusID);
						s += "\n";
						s += getFromDBanrede(kunde.valueInt, belegStatusID);
						int i = s.indexOf("<TERMIN>");
						if(i >= 0) {
							s = s.replaceAll("<TERMIN>",
									getHeute(Main.anzMahntage));
						}
						s += "\n";
					} else if (status == 60) {
						s += getAnschreiben(id, 60);
						// For reminders the invoice number is printed without a leading 'G';
						// "G1234" becomes "1234".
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
				if(ansprechpartner != null && !Main.isPrivatkunde(this.conn, id)) {
					if(doAbwLA && status == 20) {
						ansprechpartner.setValue(0, Main.getAbwLA(this.conn, id, 2));
					} else {
						String s = new String("");
						String ansprech = getAnsprechpartner(id);
						// The "z. Hd. von" prefix is added only for the old DIN layout and only
						// when the contact name contains a space.
						if(!Main.getNeueDinNorm() && ansprech.contains(" ")) {
							s += new String("z. Hd. von ");
						}
						s +=ansprech;
						ansprechpartner.setValue(0, s);
					}
				}
				// The number passed to getAbwLA selects the part matching each parameter; for
				// status 15 the address lines are blanked, so only the delivery note (20) prints
				// them.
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

				Parameter dat = report.findParameterByName("datum");
				int belegStatus = status;
				if(dat != null) {
					String s = new String();
					// Statuses outside these cases leave the column name empty, so the query below
					// selects no date column.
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
									// Discount rates at or below 0.001 percent count as no cash
									// discount, and only the net term is printed.
									if(r.getDouble("prozent1") > 0.001) {
										s += r.getInt("tage1");
										s += " Tagen mit ";
										String hlp = new String();
										// String.format uses the default locale, so the decimal
										// separator follows the system settings.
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
							s += getFromDBgruss(10, kunde.valueInt);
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
						if(doAbwLA) {
							zk.setValue(0, "Abweichende Lieferadresse: " + Main.getAbwLA(this.conn, id, 0));
						} else {
							zk.setValue(0, "");
						}
						break;

					case 20:
						s = getFromDBgruss(20, kunde.valueInt);
						s = "\n\n" + s;
						zk.setValue(0, s);
						break;

					case 30:
						sQuery="Select z.*, b.brutto, b.DatRechnung";
						// The "skonto" column is the amount payable after the discount, so the
						// discount itself is brutto minus skonto: brutto 1190 at 2 percent gives
						// skonto 1166.20 and a discount of 23.80.
						sQuery += ", b.brutto - (b.brutto * z.prozent1 / 100) AS skonto";
						sQuery += " from ZK z, Belege b where ID_Beleg = ";
						sQuery += id;
						sQuery += " AND b.ID_ZK = z.ID_ZK;";
						// belegStatus is read back with the date above; status 34 gets only the
						// small-business note and no payment terms. If the report has no "datum"
						// parameter, belegStatus stays equal to status.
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
								// DatRechnung is parsed by position as "yyyy-MM-dd" text; the
								// month is decremented because GregorianCalendar months are
								// zero-based, and add() rolls over month and year ends.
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
									DBFloat skonto_betrag = new DBFloat(r.getDouble("brutto") - r.getDouble("skonto"));
									// Amounts above 1000 get a "." inserted before the last six
									// characters of the formatted text, so "1166,20" becomes
									// "1.166,20"; only one separator is ever inserted.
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
						s = getFromDBgruss(belegStatusID, kunde.valueInt);
						if(Main.istKleinunternehmer) {
							s += "\n" + getKleinunternehmerText(Main.LK);
							s += " wird keine Umsatzsteuer berechnet.";
						}
						zk.setValue(0, s);
						break;

					case 60:
						s = getFromDBgruss(belegStatusID, kunde.valueInt);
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
							// This shared hiding block is reached only for status 15 and for
							// status 10 without a summary; every other case returns inside the
							// switch above.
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
				if(Main.usePdftk) {
					Thread.sleep(1000);
					Main.genPdfStamp(filename);
				}
				// When printSumme returns true, the summary version replaces the report, e.g.
				// "rechnung_g17.pdf" becomes "rechnung_g17_g.pdf".
				if ( showSumme && printSumme(id,  filename) ) {
					filename = filename.replace(".pdf", "_g.pdf");
				}
				// From here on, filename is the archived path, not the output path.
				filename = archiveFile(filename, id);
				if(status >= 30 && status < 40) {
					if(Main.pro) {
						boolean bGhostscript = false;
						boolean bDoCombine = true;
						if(bGhostscript) {
							Main.genpdfA(filename);
							filename = filename.replace(".pdf", "-A.pdf");
						} else {
							int idx;
							// PDF/A conversion and XML combining need a "/" after the first
							// character of the path; otherwise combining is skipped.
							if((idx = filename.lastIndexOf("/")) > 0) {
								idx++;
								String original = filename.substring(idx, filename.length());
								filename = getArchiveFileName(id);
								String streamFilename = filename + ".pdf";
								filename += "-A.pdf";
								// Strips a four-character extension, so "rechnung17.pdf" yields
								// "rechnung17"; names of four characters or fewer are passed
								// unchanged.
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
				// This repeats the condition under which formular_drucken handled status 30 above,
				// so the report is neither sent to printAufmass nor opened.
				if((status == 30) && !Main.verwendeLogo && !Main.istKleinunternehmer && !hatG) {
					return;
				}
				if(hatA) {
					Main.printAufmass(id,  filename);
				}
				if(Main.doDesktop) {
					File rep = new File(filename);
					Desktop.getDesktop().open(rep);
				} else {
					String command[];
					command = new String[3];
					command[0] = Main.pdfreader;
					if(Main.pdfoptions.length() > 0) {
						command[1] = Main.pdfoptions;
						// With no reader options, the third argument is an empty string, so the
						// reader receives an extra empty argument.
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

}
