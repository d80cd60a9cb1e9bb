package com.rentelin.de.faktura;

import com.rentelin.de.db.JDBFenster;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Logger;

/*
 * Builds invoice XML output (CrossIndustryInvoice) from the invoice position data,
 * and writes the Mustang variant of that output.
 */
public class JBelege extends JDBFenster
{
	private static final Logger logger = Logger.getLogger(JBelege.class.getName());
	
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
				// The Belege and MwSt columns repeat on every joined position row, so the totals
				// and header fields are read once, from the first row.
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
					
					// The closing ExchangedDocument tag and the opening
					// SupplyChainTradeTransaction tag are written only when datrechnung is
					// non-empty.
					if (!tmp.isEmpty())
					{
						// Removing the hyphens turns a yyyy-MM-dd string into the eight-digit form
						// written under format 102.
						datum = tmp.replaceAll("-", "");
						
						out.write("    <ram:IssueDateTime>\n");
						out.write("      <udt:DateTimeString format=\"102\">" + datum + "</udt:DateTimeString>\n");
						out.write("    </ram:IssueDateTime>\n");
						
						out.write("    <ram:IncludedNote>\n");
						tmp = "      <ram:Content>";
						tmp = tmp + rs.getString("BT");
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
			// The trailer is written only if at least one position row exists. With no rows, the
			// .xml file is still created but stays empty.
			if (bWritten)
			{
				out.write(getXMLSeller(id));
				out.flush();
				
				// The invoice date is reused as the delivery date. It is empty when datrechnung
				// was empty.
				out.write(getXMLHeaderDocument(datum));
				out.flush();
				
				out.write(getXMLTradementDocument(rnr, netto, mwst, brutto));
				out.flush();
				
				out.write("  </rsm:SupplyChainTradeTransaction>\n");
				out.write("</rsm:CrossIndustryInvoice>\n");
				out.flush();
			}
			
			// Every write is followed by a flush, so closing the FileWriter directly loses no
			// buffered text.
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
	 * Writes the invoice through MustangWriter. The writer is built from the first row's header
	 * values and then receives one add per position. With no rows, mw stays null and no file is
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
				
				// new BigDecimal(double) keeps the exact binary value, so a factor of 1.19 may not
				// give exactly 19. If the left join finds no MwSt row, FKT is SQL NULL, getDouble
				// returns 0, and the rate becomes -100.
				BigDecimal bd = new BigDecimal(d);
				if (bFirst)
				{
					bFirst = false;
					
					beleg.netto = rs.getDouble("n");
					beleg.brutto = rs.getDouble("b");
					beleg.mwst = rs.getDouble("mwst");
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
			
			// The database resources are released before the file is written, because mw already
			// holds all positions.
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
	 * Prefixes depth copies of indent, so indent "  " with depth 3 gives six spaces. The value is
	 * inserted as given, so it must already be valid XML text.
	 */
	private String getStringXMLLine(String indent, int depth, String ident, String value)
	{
		String ret = new String("");
		
		for(int i = 0; i < depth; i++)
		{
			ret = ret + indent;
		}
		
		ret = ret + "<ram:" + ident + ">";
		ret = ret + value;
		ret = ret + "</ram:" + ident + ">\n";
		
		return ret;
	}
	
	/**
	 * waehrung is inserted as the complete attribute text, for example currencyID="EUR".
	 */
	private String getStringXMLLine(String indent, int depth, String ident, String waehrung, String value)
	{
		String ret = new String("");
		
		for(int i = 0; i < depth; i++)
		{
			ret = ret + indent;
		}
		
		ret = ret + "<ram:" + ident + " " + waehrung + ">";
		ret = ret + value;
		ret = ret + "</ram:" + ident + ">\n";
		
		return ret;
	}
	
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
	
	private String getXMLTradementDocument(String RNR, double netto, double mwst, double brutto)
	{
		String indent = "  ";
		String ret = "";
		
		// Only Firmenstamm row 1 is read. If that row is missing, the settlement block is omitted
		// and an empty string is returned.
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
				
				// A stored "€" sign is mapped to the code EUR. Any other value is written exactly
				// as stored.
				if (w.equals("€"))
				{
					w = "EUR";
				}
				ret = ret + getStringXMLLine(indent, 3, "InvoiceCurrencyCode", w);
				ret = ret + indent + indent + indent + "<ram:SpecifiedTradeSettlementPaymentMeans>\n";
				ret = ret + getStringXMLLine(indent, 4, "TypeCode", "30");
				ret = ret + indent + indent + indent + indent + "<ram:PayeePartyCreditorFinancialAccount>\n";
				String iban = rs.getString("BV");
				// Spaces used for readable grouping are removed so the IBAN is written as one
				// continuous string.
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
			// On an SQL error, the method logs it and returns whatever was built before the
			// failure, possibly an empty string.
			logger.severe("Fehler bei SQL-Anweisung: " + sQuery);
			logger.severe(e1.getMessage());
		}
		
		return ret;
	}
}
