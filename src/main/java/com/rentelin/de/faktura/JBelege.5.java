package com.rentelin.de.faktura;
import com.rentelin.de.db.JDBFenster;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Logger;

public class JBelege extends JDBFenster {
	private static final Logger logger = Logger.getLogger(JBelege.class
			.getName());

	/**
	 * Builds the ApplicableHeaderTradeAgreement block: the seller comes from the customer linked
	 * to the Beleg, and the buyer from Firmenstamm row 1. On SQLException it logs the query and
	 * returns the text built so far.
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
				// Kept for the BuyerOrderReferencedDocument written after both queries. If no
				// Beleg row matches, it stays empty and the seller block is left out.
				bk = rs.getString("BK");
				// Read here because the buyer block below uses it as its legal organization ID.
				// The first query must therefore run before the second.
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
			// The same Statement runs the second query, so this result set is closed first.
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
	 * Writes one IncludedSupplyChainTradeLineItem from the current row of rs and does not move the
	 * cursor. On SQLException it prints the trace and returns the partial text.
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
			// ME 1 gives HUR and ME 2 gives PCE. Any other value leaves the unitCode attribute
			// empty.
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
			// FKT is a multiplier that includes the tax, so it becomes a percentage. For example,
			// 1.19 gives (1.19 - 1) * 100 = 19, formatted to two decimals.
			d = (d - 1) * 100;
			ret = ret + indent + indent + indent
					+ "<ram:SpecifiedLineTradeSettlement>\n";
			ret = ret + indent + indent + indent + indent
					+ "<ram:ApplicableTradeTax>\n";
			ret = ret + getStringXMLLine(indent, 5, "TypeCode", "VAT");
			// The category is always S, whatever rate FKT yields.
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
	 * Picks the tax note by lk. Only 1 and 2 have their own wording, and every other value gets
	 * the generic text.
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
}
