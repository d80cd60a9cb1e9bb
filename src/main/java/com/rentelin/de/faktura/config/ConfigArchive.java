/*
 * Describes one archive configuration entry. The root directory is registered first, then a block
 * of named keys, each with a default subdirectory name. Every value is a string field that callers
 * read through the public members.
 */
package com.rentelin.de.faktura.config;

import com.rentelin.de.cfg.CFGTYPstring;
import com.rentelin.de.cfg.CFGTYPzwl;
import com.rentelin.de.cfg.CFGeintrag;

public class ConfigArchive extends CFGeintrag {
	
	public CFGTYPstring rootVZ;	// Root-Verzeichnis
	
	public CFGTYPzwl zwl;
	public CFGTYPstring kundenVZ;
	public CFGTYPstring vzRechnung;
	public CFGTYPstring vzLieferschein;
	public CFGTYPstring vzAB;
	public CFGTYPstring vzAngebot;
	public CFGTYPstring vzMahnung;
	public CFGTYPstring vzAnfrage;
	public CFGTYPstring vzBestellung;
	public CFGTYPstring vzFinanzamt;
	public CFGTYPstring vzFinanz_sub;
	
	public ConfigArchive(String cfgEintrag) {
		super(cfgEintrag);
		
		// rootVZ is registered before zwl, so it is the first value of the entry.
		add(rootVZ = new CFGTYPstring(null));
		
		add(zwl = new CFGTYPzwl(null));

		// Each key is added with 5 and cast to CFGTYPstring. KUNDEN-VZ defaults to "$NAME", and
		// the document keys default to their own document type names. FINANZAMT and FINANZ_SUB
		// default to empty strings.
		kundenVZ = (CFGTYPstring) zwl.addZWL(5, null, "KUNDEN-VZ", false, "$NAME");
		vzRechnung = (CFGTYPstring) zwl.addZWL(5, null, "PFAD_RECHNUNG", false, "Rechnung");
		vzLieferschein = (CFGTYPstring) zwl.addZWL(5, null, "PFAD_LIEFERSCHEIN", false, "Lieferschein");
		vzAB = (CFGTYPstring) zwl.addZWL(5, null, "PFAD_AB", false, "AB");
		vzAngebot = (CFGTYPstring) zwl.addZWL(5, null, "PFAD_ANGEBOT", false, "Angebot");
		vzMahnung = (CFGTYPstring) zwl.addZWL(5, null, "PFAD_MAHNUNG", false, "Mahnung");
		vzAnfrage = (CFGTYPstring) zwl.addZWL(5, null, "PFAD_ANFRAGE", false, "Anfrage");
		vzBestellung = (CFGTYPstring) zwl.addZWL(5, null, "PFAD_BESTELLUNG", false, "Bestellung");
		vzFinanzamt = (CFGTYPstring) zwl.addZWL(5, null, "FINANZAMT", false, "");
		vzFinanz_sub = (CFGTYPstring) zwl.addZWL(5, null, "FINANZ_SUB", false, "");

	}
}
