/*
 * Adapts a company record, a document and database data to Mustang's IExportableTransaction so
 * that an existing PDF/A-3 file can be written out again with ZUGFeRD invoice data attached. The
 * constructor stores firma and beleg, then loads the recipient from the Kunden table and the
 * seller's bank data from Firmenstamm row 1. Callers add line items with add and then call apply
 * with the source PDF path; the exporter then gets the invoice data from this object's getters.
 * Own-company values come from firma, and dates and the number come from beleg. Most of these
 * getters fall back to the interface default when their source object is null.
 */
package com.rentelin.de.faktura;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Logger;

import org.mustangproject.ZUGFeRD.IZUGFeRDAllowanceCharge;
import org.mustangproject.ZUGFeRD.IZUGFeRDExportableItem;
import org.mustangproject.ZUGFeRD.IZUGFeRDExportableProduct;
import org.mustangproject.ZUGFeRD.IExportableTransaction;
import org.mustangproject.ZUGFeRD.IZUGFeRDExportableTradeParty;
import org.mustangproject.ZUGFeRD.IZUGFeRDTradeSettlementPayment;
import org.mustangproject.ZUGFeRD.ZUGFeRDExporterFromA3;
import org.mustangproject.Product;

public class MustangWriter implements IExportableTransaction {
	private static final Logger logger = Logger.getLogger(MustangWriter.class.getName());
	Firma firma;
	Contact kunde;
	XmlBeleg beleg;
	/**
	 * Holds exactly one payment entry, created in the constructor from the given payment condition
	 * text.
	 */
	TradePayment[] zk;
	/**
	 * Line items kept in the order add was called; getZFItems copies them into an array.
	 */
	ArrayList<Item> allItems = new ArrayList<Item>(10);
	/**
	 * Payment terms plus the seller's bank data, loaded once during construction. The fields start
	 * as empty strings, but BIC and bank name take whatever the columns return, including null.
	 */
	class TradePayment implements IZUGFeRDTradeSettlementPayment {
		private String zahlungskondition = "";
		private String bic = "";
		private String konto = "";
		private String iban = "";
		private String blz = "";
		private String name = "";
		public TradePayment( String zahlungskondition) {
			super();
			this.zahlungskondition = zahlungskondition;
			String sQuery = "select BIC, IBAN, Bankverbindung ";
			sQuery += "from Firmenstamm ";
			sQuery += "where ID_Firmenstamm = 1;";
			try {
				// Connection, statement and result set are closed by try-with-resources before the
				// IBAN is parsed.
				try (Connection con = Main.getDatabaseConnection();
						Statement st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
						ResultSet r = st.executeQuery(sQuery)) {
					if (r.next()) {
						this.bic = r.getString("BIC");
						this.iban = r.getString("IBAN");
						this.name = r.getString("Bankverbindung");
					}
				}
				// A NULL IBAN column becomes "" so the length checks below cannot throw a
				// NullPointerException.
				if (this.iban == null)
					this.iban = "";
				// BLZ und Kontonummer aus der IBAN ableiten (mit oder ohne Leerzeichen)
				if (this.iban.length() == 27) {
					// Spaced form in four-character groups: "DE12 3456 7890 1234 5678 90" gives
					// blz "34567890" (characters 5-8 and 10-13) and konto "1234567890" from the
					// last three groups.
					this.blz = this.iban.substring(5, 9);
					this.blz += this.iban.substring(10, 14);
					this.konto = this.iban.substring(15, 19);
					this.konto += this.iban.substring(20, 24);
					this.konto += this.iban.substring(25);
				} else if (this.iban.length() == 22) {
					// Unspaced 22-character form: "DE12345678901234567890" gives blz "34567890"
					// and konto "1234567890". Any other length leaves both empty.
					this.blz = this.iban.substring(4, 12);
					this.konto = this.iban.substring(12);
				}
				// führende Nullen entfernen
				int i;
				// Counts leading zeros, so "0000123456" becomes "123456". An empty or all-zero
				// konto is left unchanged because i reaches the length.
				for (i = 0; (i < this.konto.length()) && (this.konto.charAt(i) == '0'); i++);
				if (i < this.konto.length())
					this.konto = this.konto.substring(i);
			} catch (SQLException e1) {
				logger.severe("Fehler bei SQL-Anweisung: " + sQuery);
				logger.severe(e1.getMessage());
			}
		}
		
		@Override
		public String getOwnPaymentInfoText() {
			return zahlungskondition;
		}

		@Override
		public String getOwnBIC() {
			return bic;
		}

		public String getOwnBLZ() {
			return blz;
		}

		public String getOwnBankName() {
			return name;
		}

		@Override
		public String getOwnIBAN() {
			return iban;
		}

		public String getOwnKto() {
			return konto;
		}
	}
	/**
	 * Recipient party built from one Kunden row, left-joined to LK for the country text. If the id
	 * matches no row, the new Firma keeps its initial values.
	 */
	class Contact implements IZUGFeRDExportableTradeParty {
		Firma kunde = new Firma();
		public Contact(int idKunde) {
			super();
			String sQuery = "select k.Name, k.Strasse, k.PLZ, k.Ort, lk.bezeichnung ";
			sQuery += "from Kunden k left JOIN LK lk on k.ID_LK = lk.ID_LK ";
			// idKunde is an int, so the concatenation can only insert a number.
			sQuery += "where ID_Kunde = " + idKunde + ";";
			try {
				try (Connection con = Main.getDatabaseConnection();
						Statement st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
						ResultSet r = st.executeQuery(sQuery)) {
					if (r.next()) {
						// The VAT ID is always empty for recipients.
						this.kunde.VATID = "";
						this.kunde.country = r.getString("bezeichnung");
						this.kunde.location = r.getString("Ort");
						this.kunde.name = r.getString("Name");
						this.kunde.street = r.getString("Strasse");
						this.kunde.zip = r.getString("PLZ");
						// Relies on the outer constructor having assigned firma before it creates
						// this Contact.
						if (MustangWriter.this.firma != null)
							this.kunde.currency = MustangWriter.this.firma.currency;
					}
				}
			} catch (SQLException e1) {
				logger.severe("Fehler bei SQL-Anweisung: " + sQuery);
				logger.severe(e1.getMessage());
				// Unlike TradePayment, a failed customer lookup aborts construction of the whole
				// writer.
				throw new IllegalStateException(e1.getMessage(), e1);
			}
		}
		
		public String getCountry() {
			if (this.kunde != null)
				return this.kunde.country;
			else
				return null;
		}
		public String getLocation() {
			if (this.kunde != null)
				return this.kunde.location;
			else
				return null;
		}
		public String getStreet() {
			if (this.kunde != null)
				return this.kunde.street;
			else
				return null;
		}
		public String getVATID() {
			if (this.kunde != null)
				return this.kunde.VATID;
			else
				return IZUGFeRDExportableTradeParty.super.getVATID();
		}
		public String getZIP() {
			if (this.kunde != null)
				return this.kunde.zip;
			else
				return null;
		}
		public String getName() {
			if (this.kunde != null)
				return this.kunde.name;
			else
				return null;
		}
	}
	/**
	 * One invoice line holding price, quantity and product exactly as passed to add. It reports no
	 * per-item allowances or charges.
	 */
	class Item implements IZUGFeRDExportableItem {

		private BigDecimal price;
		private BigDecimal quantity;
		private Product product;
		public Item(BigDecimal price, BigDecimal quantity, Product product) {
			super();
			this.price = price;
			this.quantity = quantity;
			this.product = product;
		}
		@Override
		public IZUGFeRDAllowanceCharge[] getItemAllowances() {
			return null;
		}
		@Override
		public IZUGFeRDAllowanceCharge[] getItemCharges() {
			return null;
		}
		@Override
		public BigDecimal getPrice() {
			return this.price;
		}
		@Override
		public IZUGFeRDExportableProduct getProduct() {
			return this.product;
		}
		@Override
		public BigDecimal getQuantity() {
			return this.quantity;
		}
	}
	/**
	 * Order matters: firma is set before new Contact so the customer can copy its currency. The zk
	 * string becomes the payment info text.
	 */
	public MustangWriter(Firma firma, XmlBeleg beleg, int idKunde, String zk) {
		super();
		this.firma = firma;
		this.beleg = beleg;
		this.kunde = new Contact(idKunde);
		this.zk = new TradePayment[1];
		this.zk[0] = new TradePayment(zk);
	}
	
	/**
	 * Items must be added before apply, because the export reads them through getZFItems.
	 */
	public void add(BigDecimal preis, BigDecimal anz, Product product) {
		Item item = new Item(preis, anz, product);
		this.allItems.add(item);
	}
	
	/**
	 * Loads the existing PDF, attaches this transaction and writes a new file next to it, so
	 * "rechnung.pdf" becomes "rechnung-Mustang.pdf". The last four characters are dropped whatever
	 * they are, so a name shorter than four characters throws StringIndexOutOfBoundsException.
	 */
	void apply(String filename) {
		System.out.println(filename);
		try {
			ZUGFeRDExporterFromA3 exp = new ZUGFeRDExporterFromA3();
			exp.setProducer("Faktura2020");
			exp.setCreator( System.getProperty("user.name"));
			ZUGFeRDExporterFromA3 ze = exp.load(filename);
			System.out.println("Erzeuge und hänge ZUGFeRD-Daten an");		
			ze.setTransaction(this);
			System.out.println("Schreibe ZUGFeRD-PDF");
			String neuerName = filename.substring(0, filename.length() - 4);
			neuerName += "-Mustang.pdf";
			ze.export(neuerName);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * This getter and the own-company getters below return the matching firma field, or the
	 * interface default when firma is null.
	 */
	@Override
	public String getCurrency() {
		if (this.firma != null)
			return this.firma.currency;
		else
			return IExportableTransaction.super.getCurrency();
	}

	@Override
	public Date getDueDate() {
		// The date and number getters read beleg the same way, falling back to the interface
		// default.
		if (this.beleg != null)
			return this.beleg.dueDate;
		else
			return IExportableTransaction.super.getDueDate();
	}

	@Override
	public Date getIssueDate() {
		if (this.beleg != null)
			return this.beleg.issueDate;
		else
			return IExportableTransaction.super.getIssueDate();
	}

	@Override
	public String getNumber() {
		if (this.beleg != null)
			return this.beleg.belegnummer;
		else
			return IExportableTransaction.super.getNumber();
	}

	@Override
	public String getOwnCountry() {
		if (this.firma != null)
			return this.firma.country;
		else
			return IExportableTransaction.super.getOwnCountry();
	}

	@Override
	public String getOwnLocation() {
		if (this.firma != null)
			return this.firma.location;
		else
			return IExportableTransaction.super.getOwnLocation();
	}

	@Override
	public String getOwnOrganisationFullPlaintextInfo() {
		if (this.firma != null) {
			// Builds three newline-terminated lines: name, street, then zip and location joined by
			// a space.
			String ret = this.firma.name + "\n";
			ret += this.firma.street + "\n";
			ret += this.firma.zip + " " + this.firma.location + "\n";
			return ret;
		} else
			return IExportableTransaction.super.getOwnOrganisationFullPlaintextInfo();
	}

	@Override
	public String getOwnOrganisationName() {
		if (this.firma != null)
			return this.firma.name;
		else
			return IExportableTransaction.super.getOwnOrganisationName();
	}

	@Override
	public String getOwnStreet() {
		if (this.firma != null)
			return this.firma.street;
		else
			return IExportableTransaction.super.getOwnStreet();
	}

	@Override
	public String getOwnTaxID() {
		if (this.firma != null)
			return this.firma.taxid;
		else
			return IExportableTransaction.super.getOwnTaxID();
	}

	@Override
	public String getOwnVATID() {
		if (this.firma != null)
			return this.firma.VATID;
		else
			return IExportableTransaction.super.getOwnVATID();
	}

	@Override
	public String getOwnZIP() {
		if (this.firma != null)
			return this.firma.zip;
		else
			return IExportableTransaction.super.getOwnZIP();
	}

	@Override
	public Date getDeliveryDate() {
		// Unlike the other beleg getters, this returns null rather than the interface default when
		// beleg is missing.
		if (this.beleg != null)
			return this.beleg.deliveryDate;
		else
			return null;
	}

	@Override
	public IZUGFeRDExportableTradeParty getRecipient() {
		return this.kunde;
	}

	@Override
	public IZUGFeRDTradeSettlementPayment[] getTradeSettlementPayment() {
		// Always the single-element array built in the constructor.
		return this.zk ;
	}

	@Override
	public IZUGFeRDAllowanceCharge[] getZFAllowances() {
		// No document-level allowances, charges or logistics charges are supplied; each of these
		// getters returns null.
		return null;
	}

	@Override
	public IZUGFeRDAllowanceCharge[] getZFCharges() {
		return null;
	}

	@Override
	public IZUGFeRDExportableItem[] getZFItems() {
		// Copies the list in insertion order into a new array. With no items added, the result is
		// an empty array, not null.
		Item [] it = new Item [this.allItems.size()];
		for (int i = 0; i < this.allItems.size();  i++)
			it[i] = this.allItems.get(i);
		return it;
	}

	@Override
	public IZUGFeRDAllowanceCharge[] getZFLogisticsServiceCharges() {
		return null;
	}

}
