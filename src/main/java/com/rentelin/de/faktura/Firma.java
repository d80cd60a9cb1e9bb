/*
 * Plain holder of company address, tax identifiers and currency, with defaults.
 */
package com.rentelin.de.faktura;

public class Firma {
	String country = "DE";
	String location = "";
	String name = "";
	String street = "";
	String	VATID = "";
	String	zip = "";
	String	currency = "EUR";
	String taxid = "";
}
