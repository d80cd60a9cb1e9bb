/*
 * Plain holder for three dates, belegnummer and the brutto, netto and mwst amounts.
 */
package com.rentelin.de.faktura;

import java.util.Date;

public class XmlBeleg {
Date dueDate;
Date deliveryDate;
Date issueDate;
String belegnummer;
double brutto;
double netto;
double mwst;
}
