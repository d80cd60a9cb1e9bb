/*
 * Holds the main application settings: a version value, then named keys for the database
 * connection, defaults for new documents, feature switches, dunning settings and screen
 * resolution. Yes/no words are turned into "1" or "0" through the values table, and resolution
 * names into numbers through res. Each key gets a default, and the cast on each addZWL result
 * fixes the field's type.
 */
package com.rentelin.de.faktura.config;

import com.rentelin.de.cfg.CFGTYPbool;
import com.rentelin.de.cfg.CFGTYPstring;
import com.rentelin.de.cfg.CFGTYPword;
import com.rentelin.de.cfg.CFGTYPzwl;
import com.rentelin.de.cfg.CFGeintrag;

import java.util.Properties;

public class ConfigFaktura extends CFGeintrag {
	
	public CFGTYPstring version;
	
	public CFGTYPzwl zwl;
	
	public CFGTYPstring treiber;
	public CFGTYPstring hostname;
	public CFGTYPstring port;
	public CFGTYPstring username;
	public CFGTYPstring userpassword;
	public CFGTYPstring datenbank;
	public CFGTYPstring loglev;
	
	public CFGTYPstring vorbelegung_mwst;
	public CFGTYPstring vorbelegung_zk;
	/**
	 * Filled from the key LIEFERDATUM, default 14.
	 */
	public CFGTYPword vorbelegung_liefertage;
	public CFGTYPstring vorbelegung_me;
	
	public CFGTYPbool neueDinNorm;
	public CFGTYPbool projektverwaltung;
	public CFGTYPbool hatGewerke;
	public CFGTYPbool hatAB;
	public CFGTYPbool hatLS;
	public CFGTYPbool hatAngebot;
	public CFGTYPbool istKleinunternehmer;
	public CFGTYPstring gueltigkeit;
	public CFGTYPstring mahngebuehr;
	public CFGTYPword mahntage;
	public CFGTYPbool statusfarben;
	
	public CFGTYPbool hatVerleih;
	
	/**
	 * A word field that also accepts the resolution names from res.
	 */
	public CFGTYPword aufloesung;
	
	public CFGTYPbool gutschriftErstellen;	// Gutschriftformular verwenden?
	
	public CFGTYPbool neuesFormular;	// Neue Formulare verwenden j/n
	public CFGTYPbool fullScreen;	// Hauptbildschirm ohne Rahmen

	public ConfigFaktura(String cfgEintrag) {
		super(cfgEintrag);
		
	    /* Über diese Zuordnungstabelle können die Eingabedaten in die
	     * richtigen Variablen übersetzt werden, sie wird an addZWL übergeben.
	     * Nur erforderlich für bit, bool und word.
	     */
	    Properties values = new Properties();
	    // Only the listed spellings are keys; for example "Ja" maps to "1", but "jA" is not in the
	    // table.
	    values.setProperty("j", "1");
	    values.setProperty("J", "1");
	    values.setProperty("y", "1");		// yes
	    values.setProperty("Y", "1");
	    values.setProperty("ja", "1");
	    values.setProperty("Ja", "1");
	    values.setProperty("JA", "1");
	    values.setProperty("yes", "1");
	    values.setProperty("Yes", "1");
	    values.setProperty("YES", "1");
	    values.setProperty("n", "0");
	    values.setProperty("N", "0");
	    values.setProperty("nein", "0");
	    values.setProperty("Nein", "0");
	    values.setProperty("NEIN", "0");
	    values.setProperty("no", "0");
	    values.setProperty("No", "0");
	    values.setProperty("NO", "0");
		
		add(version = new CFGTYPstring(null));
		
		add(zwl = new CFGTYPzwl(null));

	    /* Über diese Zuordnungstabelle können die Eingabedaten in die
	     * richtigen Variablen übersetzt werden, sie wird an addZWL übergeben.
	     * Nur erforderlich für bit, bool und word.
	     */
	    Properties res = new Properties();
	    // Four spellings of full HD all map to "2", which is also the default for AUFLOESUNG.
	    res.setProperty("WXGAHD", "0");
	    res.setProperty("WSXGA", "1");
	    res.setProperty("fullHD", "2");
	    res.setProperty("FullHD", "2");
	    res.setProperty("FULLHD", "2");
	    res.setProperty("fullhd", "2");
	    res.setProperty("DSVGA", "3");
		
		// The first argument always pairs with the cast: 5 with CFGTYPstring, 4 with CFGTYPbool, 2
		// with CFGTYPword. String and word keys pass a null table.
		treiber = (CFGTYPstring) zwl.addZWL(5, null, "TREIBER", false, "mysql");
		hostname = (CFGTYPstring) zwl.addZWL(5, null, "HOST", false, "localhost");
		port = (CFGTYPstring) zwl.addZWL(5, null, "PORT", false, "5631");
		username = (CFGTYPstring) zwl.addZWL(5, null, "USER", false, "root");
		// The password defaults to an empty string.
		userpassword = (CFGTYPstring) zwl.addZWL(5, null, "PASSWORT", false, "");
		datenbank = (CFGTYPstring) zwl.addZWL(5, null, "DATENBANK", false, "faktura");
		loglev = (CFGTYPstring) zwl.addZWL(5, null, "LOGLEV", false, "ALL");
		
		vorbelegung_mwst = (CFGTYPstring) zwl.addZWL(5, null, "MWST", false, "19 %");
		vorbelegung_zk = (CFGTYPstring) zwl.addZWL(5, null, "ZK", false, "8TN");
		// A word key with no table, so it takes the plain number; default "14".
		vorbelegung_liefertage = (CFGTYPword) zwl.addZWL(2, null, "LIEFERDATUM", false, "14");
		vorbelegung_me = (CFGTYPstring) zwl.addZWL(5, null, "ME", false, "STCK");
		
		// Bool keys use values and give their defaults as "1" or "0". NEUE_DIN_NORM,
		// AUFTRAGSBESTAETIGUNG, LIEFERSCHEIN and ANGEBOT default to on; the other switches default
		// to off.
		neueDinNorm = (CFGTYPbool) zwl.addZWL(4, values, "NEUE_DIN_NORM", false, "1");
		projektverwaltung = (CFGTYPbool) zwl.addZWL(4, values, "PROJEKTVERWALTUNG", false, "0");
		hatGewerke = (CFGTYPbool) zwl.addZWL(4, values, "GEWERKE", false, "0");
		gueltigkeit = (CFGTYPstring) zwl.addZWL(5, null, "GUELTIGKEIT_ANGEBOT", false, "4 Wochen");
		hatAB = (CFGTYPbool) zwl.addZWL(4, values, "AUFTRAGSBESTAETIGUNG", false, "1");	// ja oder nein?
		hatLS = (CFGTYPbool) zwl.addZWL(4, values, "LIEFERSCHEIN", false, "1");			// ja oder nein?
		hatAngebot = (CFGTYPbool) zwl.addZWL(4, values, "ANGEBOT", false, "1");			// ja oder nein?
		mahngebuehr = (CFGTYPstring) zwl.addZWL(5, null, "MAHNGEBUEHR", false, "0");
		// Days as a plain number, default 7.
		mahntage = (CFGTYPword) zwl.addZWL(2, null, "MAHNTAGE", false, "7");
		istKleinunternehmer = (CFGTYPbool) zwl.addZWL(4, values, "KLEINUNTERNEHMER", false, "0");
		statusfarben = (CFGTYPbool) zwl.addZWL(4, values, "STATUSFARBEN", false, "0");	// Nur Farbkodierung in der Statuszeile? (false)
		
		hatVerleih = (CFGTYPbool) zwl.addZWL(4, values, "VERLEIH", false, "0");	// Verleih benutzen? (false)
		
		// Passes res instead of values, so the resolution names are accepted here.
		aufloesung = (CFGTYPword) zwl.addZWL(2, res, "AUFLOESUNG", false, "2");
		
		gutschriftErstellen = (CFGTYPbool) zwl.addZWL(4, values, "GUTSCHRIFT_NEU", false, "0");

		neuesFormular= (CFGTYPbool) zwl.addZWL(4, values, "NEUES_FORMULAR", false, "0");

		fullScreen = (CFGTYPbool) zwl.addZWL(4, values, "FULLSCREEN", false, "0");
	}	
}
