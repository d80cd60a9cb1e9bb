package com.rentelin.de.faktura;
import com.rentelin.de.db.DBFloat;
import com.rentelin.de.db.JDBFeld;
import com.rentelin.de.db.JDBFenster;
import java.awt.Desktop;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.logging.Logger;

import jimm.datavision.FieldWalker;
import jimm.datavision.Parameter;
import jimm.datavision.Report;
import jimm.datavision.field.Field;
import jimm.datavision.layout.pdf.PDFLE;

public class JBelege extends JDBFenster {

	/**
	 * Document status code. It selects archive folder and suffix, cover text and merge handling.
	 */
	private int status;
	private JDBFeld dat;
	private static final Logger logger = Logger.getLogger(JBelege.class
			.getName());
	

	/**
	 * Returns false on every path. Errors are printed, not thrown.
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

		// The output name is fixed, so each call overwrites the previous gewerksummen.pdf.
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
			// Makes the report use the values set below instead of asking for parameters.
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
				// Every ".pdf" in the path is replaced, so "x.pdf" merges into "x_g.pdf" beside
				// the first report.
				ersterReport = ersterReport.replace(".pdf", "_g.pdf");

				OutputStream outputStream;
				outputStream = new FileOutputStream(new File(ersterReport));
				Main.mergePdf(list, outputStream);

				// For status 10 the merged file overwrites the first report and the temporary _g
				// file is deleted, so no viewer is opened. For other statuses the _g file stays
				// beside the original.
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

			// With no options set, the third argument is an empty string, and it is still passed
			// to the process.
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

	private String getArchiveFileName(int id) {
		String ret = new String("");
		// Concatenation turns a null name into the text "null", which line 152 catches.
		ret += Main.getKundenArchivName(id);

		if (ret.length() < 2) {
			return ret;
		}

		if (ret.equals("null")) {
			return ret;
		}

		String zusatz = new String("_");
		char trenner = '/';

		// On Windows without Main.pro, only the customer archive folder is returned, with no
		// subfolder, number or suffix.
		if (Main.bWindows) {
			trenner = '\\';
			if (!Main.pro) {
				return ret;
			}
		}

		if (ret.charAt(ret.length() - 1) != trenner) {
			ret = ret + trenner;
		}

		// For status 30 with subfolder "RE" and number 4711, the result ends in "/RE/4711_RE".
		// Status 60 shares the invoice folder and gives "/RE/G4711_GUT". Unknown statuses add only
		// the number plus "_".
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
	 * Returns the archive path if the copy succeeds and the unchanged source path if it fails, so
	 * the caller always gets an existing file. An existing archive file is replaced.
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

	public void formular_drucken(int id) {
		Report report = new Report();

		try {
			// A failed connection is only printed, and the report is still read and run.
			report.setDatabaseConnection(conn);
		} catch (SQLException e) {

			e.printStackTrace();
		}

		String filename = new String("rechnung");
		if (Main.neuesFormular)
			filename += "2";
		filename += "_ohne";

		// The report file is chosen before the id is appended. Id 42 with the new form writes
		// "rechnung2_ohne42.pdf" from the report "rechnung2_ohne".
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
				// Offers (status 10) fill this parameter with the cover letter. All other
				// documents use the customer order number.
				if (status == 10) {
					text = getAnschreiben(id);
				} else {
					text = getKundenBestellnummer(id);
				}
				anschreiben.setValue(0, text);
			}

			Parameter ansprechpartner = report
					.findParameterByName("ansprechp");
			// Private customers get no contact line.
			if (ansprechpartner != null && !Main.isPrivatkunde(conn, id)) {
				String ansprechText = new String("");
				String ansprechpartnerName = getAnsprechpartner(id);

				// "z. Hd. von" is added only under the old DIN layout and only when the name
				// contains a space.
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
			// Starts from the window status. The stored ID_BelegStatus replaces it only when the
			// report has a datum parameter and the row is found.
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
			// Documents with status 34 never get payment terms.
			if (belegStatus != 34 && zk != null) {
				String text = new String();
				String query = new String();
				query = "Select z.*, b.brutto, b.DatRechnung";
				// The skonto column holds the amount still due after the discount. For example,
				// brutto 200 and prozent1 2 give skonto 196, so the discount printed at 390 is 4.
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
						// DatRechnung is read as text in the form YYYY-MM-DD: characters 0-3 are
						// the year, 5-6 the month, and 8 onward the day.
						String dateRechnung = rs.getString("DatRechnung");

						int year = (int) JDBFeld.getLong(dateRechnung
								.substring(0, 4));
						int month = (int) JDBFeld.getLong(dateRechnung
								.substring(5, 7));
						int day = (int) JDBFeld.getLong(dateRechnung
								.substring(8));
						// GregorianCalendar months are zero-based, hence month - 1. Adding days
						// rolls over into the next month or year.
						GregorianCalendar cal1 = new GregorianCalendar(year,
								month - 1, day);
						GregorianCalendar cal2 = new GregorianCalendar(year,
								month - 1, day);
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

						// A rate of 0.001 percent or less counts as no discount, and the text
						// keeps only the net due date.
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

			// The layout fields with ids 50, 38 and 97 get the sender text and the currency labels
			// for total and net.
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

			// The viewer is opened only without a logo. With a logo the PDF is only written.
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
	 * Returns a result set already on its row, so the caller reads columns without next() and must
	 * close it. Returns null when the document or the contact row is missing or on error.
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
				// A NULL contact id reads as 0 under JDBC.
				idAnsprechpartner = rs.getInt("ID_Ansprechpartner");
			} else
				return null;
			rs.close();

			query = "Select a.bezeichnung as bez, b.ID_Anrede as anrede, b.ID_Kunde as ID_Kunde, ";
			// With bVorname the name comes as "Vorname Name", otherwise the surname alone.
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
	 * Returns -1 if no customer has this name or the query fails. If several share the name, the
	 * first row returned wins.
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
	 * Returns "" when no contact is found. Salutation 1 gives "Herrn " under the old DIN and "Herr
	 * " under the new one, 2 gives "Frau ", and any other value gives the name alone.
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
	 * Returns -1 if the document is missing or the query fails, and 0 if the column is NULL.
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

	
}
