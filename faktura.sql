-- faktura.sql - Grundschema der Faktura-Datenbank (MariaDB/MySQL)
--
-- Laden:  mysql faktura < faktura.sql
--
-- Das Schema entspricht dem DB-Stand 28 (Tabelle version: '1.28', versions_id 28). Beim ersten
-- Start liest Main.checkDBneu die hoechste versions_id (28) und fuehrt die Migrationen 28 -> 79
-- selbst aus. Tabellen und Spalten, die eine dieser Migrationen anlegt, stehen deshalb bewusst
-- NICHT in dieser Datei (z.B. Anfragen, Gewerk, LK, gui, Projekt, Belege.hatGewerk,
-- Firmenstamm.Waehrung, Kunden.ID_LK).
--
-- Aufbau (wird von stamm/JBackup.readStructure gelesen):
--   "CREATE TABLE <Name>" allein in der Zeile, jede Spalte in einer eigenen Zeile mit genau vier
--   Leerzeichen Einzug, Textspalten als varchar/char, Datumsspalten als date, zum Schluss eine
--   Zeile "    primary key(...)". Innerhalb der Tabellenbloecke keine Kommentare.
--
-- Keine Lizenz- oder Testversions-Zeilen: version enthaelt nur den Schemastand (versions_id 28),
-- die Zeilen mit versions_id 1 (Pro) und 2 (Enterprise) fehlen, das Programm startet als freie
-- Version.

SET NAMES utf8mb4;

-- ---------------------------------------------------------------------------------------------
-- Schemastand
-- ---------------------------------------------------------------------------------------------

CREATE TABLE version
  (
    version      varchar(40)    not null,
    datum        date,
    versions_id  int,

    primary key(version)
  ) ENGINE = InnoDB;

-- ---------------------------------------------------------------------------------------------
-- Stammdaten
-- ---------------------------------------------------------------------------------------------

CREATE TABLE Firmenstamm
  (
    ID_Firmenstamm  int            not null,
    Firmenname      varchar(255),
    Strasse         varchar(255),
    PLZ             varchar(10),
    Ort             varchar(255),
    Telefon         varchar(255),
    Telefax         varchar(255),
    E_Mail          varchar(255),
    Bankverbindung  varchar(80),
    IBAN            varchar(255),
    BIC             varchar(255),
    Steuernummer    varchar(30),
    Absender        varchar(255),

    primary key(ID_Firmenstamm)
  ) ENGINE = InnoDB;

CREATE TABLE Anrede
  (
    ID_Anrede    int           not null,
    bezeichnung  varchar(30)   not null,

    primary key(ID_Anrede)
  ) ENGINE = InnoDB;

CREATE TABLE Kunden
  (
    ID_Kunde    int            not null,
    Art         int,
    Name        varchar(255),
    Strasse     varchar(255),
    PLZ         varchar(10),
    Ort         varchar(255),
    anzKopien   int,
    EMail       varchar(255),
    Archivname  varchar(255),

    primary key(ID_Kunde)
  ) ENGINE = InnoDB;

CREATE TABLE Ansprechpartner
  (
    ID_Ansprechpartner  int            not null,
    ID_Kunde            int,
    ID_Anrede           int,
    Name                varchar(255),
    Vorname             varchar(255),
    Telefon             varchar(255),
    EMail               varchar(255),
    Funktion            varchar(255),

    primary key(ID_Ansprechpartner)
  ) ENGINE = InnoDB;

CREATE TABLE MwSt
  (
    ID_MwSt      int           not null,
    bezeichnung  varchar(30)   unique not null,
    faktor       double,

    primary key(ID_MwSt)
  ) ENGINE = InnoDB;

CREATE TABLE ZK
  (
    ID_ZK        int           not null,
    bezeichnung  varchar(30)   unique not null,
    tage1        int,
    prozent1     double,
    tage2        int,
    prozent2     double,
    tage_netto   int,

    primary key(ID_ZK)
  ) ENGINE = InnoDB;

CREATE TABLE ME
  (
    ID_ME        int           not null,
    bezeichnung  varchar(30)   unique not null,

    primary key(ID_ME)
  ) ENGINE = InnoDB;

CREATE TABLE Artikel
  (
    ID_Artikel   int            not null,
    bezeichnung  varchar(255),
    nettopreis   double,
    ID_MwSt      int,
    ID_ME        int,

    primary key(ID_Artikel)
  ) ENGINE = InnoDB;

-- Die Standardtexte (20, 40-45, 60, 110, 120) legen die Migrationen und Main.checkTexte an;
-- die Spalte ID_Kunde und der Schluessel (ID_Textvorlage, ID_Kunde) kommen mit Stand 43.
CREATE TABLE Textvorlagen
  (
    ID_Textvorlage  int             not null,
    anrede          varchar(4096),
    gruss           varchar(4096),

    primary key(ID_Textvorlage)
  ) ENGINE = InnoDB;

CREATE TABLE Tools
  (
    Beschreibung  varchar(255)    not null,
    Programm      varchar(4096)   not null,

    primary key(Beschreibung)
  ) ENGINE = InnoDB;

-- ---------------------------------------------------------------------------------------------
-- Belege (Angebot, AB, Lieferschein, Rechnung, Mahnung, Gutschrift)
-- ---------------------------------------------------------------------------------------------

CREATE TABLE BelegStatus
  (
    ID_BelegStatus  int            not null,
    bezeichnung     varchar(255)   not null,

    primary key(ID_BelegStatus)
  ) ENGINE = InnoDB;

CREATE TABLE Nummernkreis
  (
    jahr    char(4)   unique not null,
    nummer  int       not null,

    primary key(jahr)
  ) ENGINE = InnoDB;

CREATE TABLE Belege
  (
    ID_Beleg            int             not null,
    rechnungsnummer     varchar(30),
    ID_Kunde            int,
    ID_Ansprechpartner  int,
    ID_BelegStatus      int,
    DatAngebot          date,
    DatAB               date,
    DatLieferschein     date,
    DatRechnung         date,
    DatMahnung          date,
    DatBezahlt          date,
    Belegtext           varchar(4096),
    BestellnummerKunde  varchar(255),
    ID_MwSt             int,
    ID_ZK               int,
    ID_Artikel          int,
    netto               double,
    mwst                double,
    brutto              double,

    primary key(ID_Beleg)
  ) ENGINE = InnoDB;

CREATE TABLE BelegPositionen
  (
    ID_Beleg     int            not null,
    ID_Pos       int            not null,
    Text1        varchar(255),
    Text2        varchar(255),
    Anzahl       double,
    Preis        double,
    Summe        double,
    Lieferdatum  date,
    ID_ME        int,

    primary key(ID_Beleg,ID_Pos)
  ) ENGINE = InnoDB;

-- ---------------------------------------------------------------------------------------------
-- Buchhaltung (Einnahmen/Ausgaben, USt, EUeR, Anlagen)
-- ---------------------------------------------------------------------------------------------

CREATE TABLE BJStatus
  (
    ID_BJStatus  int           not null,
    bezeichnung  varchar(30)   not null,

    primary key(ID_BJStatus)
  ) ENGINE = InnoDB;

CREATE TABLE Buchungsjahre
  (
    ID_Buchungsjahr  int          not null,
    Buchungsjahr     varchar(4)   not null,
    Status           int,
    Saldo_VJ_Bank    double,
    Saldo_VJ_Kasse   double,

    primary key(ID_Buchungsjahr)
  ) ENGINE = InnoDB;

CREATE TABLE Kontoarten
  (
    ID_Kontoart  int            not null,
    bezeichnung  varchar(255)   not null,

    primary key(ID_Kontoart)
  ) ENGINE = InnoDB;

CREATE TABLE Buchungsarten
  (
    ID_Buchungsart  int           not null,
    buchungsart     varchar(30)   not null,

    primary key(ID_Buchungsart)
  ) ENGINE = InnoDB;

CREATE TABLE Konten
  (
    ID_Konto        int            not null,
    bezeichnung     varchar(255),
    ID_Kontoart     int,
    ID_Buchungsart  int,

    primary key(ID_Konto)
  ) ENGINE = InnoDB;

CREATE TABLE Buchungen
  (
    ID_Buchungsjahr  int            not null,
    ID_Buchung       int            not null,
    art              int,
    Buchungstext     varchar(255),
    Belegdatum       date,
    ID_Konto         int,
    ID_Kunde         int,
    ID_MwSt          int,
    netto            double,
    mwst             double,
    brutto           double,

    primary key(ID_Buchungsjahr,ID_Buchung)
  ) ENGINE = InnoDB;

CREATE TABLE USt
  (
    ID_Buchungsjahr  int            not null,
    Zeitraum         varchar(5)     not null,
    Text1            varchar(255),
    Text2            varchar(255),
    Text3            varchar(255),
    Netto1           double,
    Netto2           double,
    Netto3           double,
    MwSt1            double,
    MwSt2            double,
    MwSt3            double,
    Summe            double,
    Vorsteuer        double,
    Vorauszahlung    double,
    Datum            date,
    Zahlung          double,

    primary key(ID_Buchungsjahr,Zeitraum)
  ) ENGINE = InnoDB;

CREATE TABLE EA
  (
    ID_Buchungsjahr  int      not null,
    ID_Buchungsart   int,
    ID_Konto         int      not null,
    brutto           double,
    netto            double,
    mwst             double,

    primary key(ID_Buchungsjahr,ID_Konto)
  ) ENGINE = InnoDB;

CREATE TABLE EA_Summe
  (
    ID_Buchungsjahr  int      not null,
    ein_brutto       double,
    ein_netto        double,
    ein_mwst         double,
    aus_brutto       double,
    aus_netto        double,
    aus_mwst         double,
    afa_brutto       double,
    afa_netto        double,
    afa_mwst         double,
    anlagen_mwst     double,
    saldo_brutto     double,
    saldo_netto      double,
    saldo_mwst       double,

    primary key(ID_Buchungsjahr)
  ) ENGINE = InnoDB;

CREATE TABLE AnBu
  (
    ID_AnBu          int            not null,
    ID_Buchungsjahr  int,
    Beschreibung     varchar(255),
    kauf             date,
    ID_Kunde         int,
    ID_MwSt          int,
    brutto           double,
    netto            double,
    mwst             double,
    Afa_dauer        int,

    primary key(ID_AnBu)
  ) ENGINE = InnoDB;

CREATE TABLE Abschr
  (
    ID_AnBu          int      not null,
    ID_Buchungsjahr  int      not null,
    netto_afa        double,

    primary key(ID_AnBu,ID_Buchungsjahr)
  ) ENGINE = InnoDB;

CREATE TABLE AfaListe
  (
    ID_AfaListe  int            not null auto_increment,
    Anlagegut    varchar(255),
    kauf         date,
    Afa1         double,
    BJ1          varchar(10),
    Afa2         double,
    BJ2          varchar(10),
    Afa3         double,
    BJ3          varchar(10),
    Afa4         double,
    BJ4          varchar(10),
    Afa5         double,
    BJ5          varchar(10),

    primary key(ID_AfaListe)
  ) ENGINE = InnoDB;

-- ---------------------------------------------------------------------------------------------
-- Nebenkosten
-- ---------------------------------------------------------------------------------------------

CREATE TABLE NebenkostenArten
  (
    ID_Nebenkostenart  int            not null,
    bezeichnung        varchar(255)   not null,

    primary key(ID_Nebenkostenart)
  ) ENGINE = InnoDB;

CREATE TABLE NebenkostenObjekte
  (
    ID_NebenkostenObjekt  int            not null,
    bezeichnung           varchar(255),
    ID_Nebenkostenart     int,
    anteil                double,

    primary key(ID_NebenkostenObjekt)
  ) ENGINE = InnoDB;

CREATE TABLE Nebenkosten
  (
    ID_Buchungsjahr       int            not null,
    ID_Nebenkosten        int            not null,
    ID_NebenkostenObjekt  int,
    art                   int,
    Buchungstext          varchar(255),
    Belegdatum            date,
    ID_Kunde              int,
    brutto                double,

    primary key(ID_Buchungsjahr,ID_Nebenkosten)
  ) ENGINE = InnoDB;

-- ---------------------------------------------------------------------------------------------
-- Vorgaben, die kein Fenster des Programms anlegt, die der Code aber liest
-- ---------------------------------------------------------------------------------------------

-- Schemastand 28: Main.checkDBneu liest max(versions_id) und startet die Migrationen bei 28.
insert into version (version, datum, versions_id) values ('1.28', curdate(), 28);

-- JFirmenstamm liest und speichert nur die Zeile mit ID_Firmenstamm = 1 (legt keine an);
-- Main.getWaehrung/getAbsender/getSteuernummer/getAdresseFA lesen ebenfalls Zeile 1.
insert into Firmenstamm (ID_Firmenstamm, Firmenname, Strasse, PLZ, Ort, Telefon, Telefax, E_Mail,
  Bankverbindung, IBAN, BIC, Steuernummer, Absender)
  values (1, '', '', '', '', '', '', '', '', '', '', '', '');

-- JBelege/JAnfrage: ID_Anrede 1 = "Herr"/"Herrn", 2 = "Frau" ("Sehr geehrter " + bezeichnung ...).
insert into Anrede (ID_Anrede, bezeichnung) values (1, 'Herr'), (2, 'Frau');

-- Belegstatus bis Stand 28; 31-35, 41, 42, 45, 51, 60, 69, 110, 120 und 150 fuegen die
-- Migrationen hinzu (60 darf hier nicht stehen, sonst scheitert der Insert 110/120/150/60).
insert into BelegStatus (ID_BelegStatus, bezeichnung) values
  (10, 'Angebot'),
  (15, 'Auftragsbestätigung'),
  (20, 'Lieferschein'),
  (30, 'Rechnung'),
  (40, '1. Mahnung'),
  (50, 'bezahlte Rechnung');

-- Buchungsjahre.Status und Projekt.status: 1 = offen (where Status = 1), 2 = abgeschlossen.
insert into BJStatus (ID_BJStatus, bezeichnung) values (1, 'offen'), (2, 'abgeschlossen');

-- Konten.ID_Buchungsart (JEA): 1 = Ausgaben, 2 = Einnahmen.
insert into Buchungsarten (ID_Buchungsart, buchungsart) values (1, 'Ausgaben'), (2, 'Einnahmen');

-- Konten.ID_Kontoart: Einnahmen-Konten 1, 3, 5, 7; Ausgaben-Konten 2, 4, 6, 7, 8;
-- Umsatz zaehlt 1, 3, 5; JAnBu bucht Anlagen auf das Konto der Kontoart 'Anlagevermögen'.
insert into Kontoarten (ID_Kontoart, bezeichnung) values
  (1, 'Betriebseinnahmen'),
  (2, 'Betriebsausgaben'),
  (3, 'sonstige Einnahmen'),
  (4, 'sonstige Ausgaben'),
  (5, 'Erstattungen'),
  (6, 'Steuern und Abgaben'),
  (7, 'Privat'),
  (8, 'Anlagevermögen');

-- Mengeneinheiten: checkME benennt 'STCK' -> 'Stck.' und 'STD' -> 'Std.' um, update63 fuegt
-- (3, 'Tag') ein; JBelege legt Pauschal-Positionen (Anzahlung/Abschlag) mit ID_ME 2 an.
insert into ME (ID_ME, bezeichnung) values (1, 'STD'), (2, 'STCK');

-- MwSt-Saetze (Deutschland, ID_LK setzt update71 auf 1); update73 fuegt 5-12 hinzu.
-- Vorbelegung $FAKTURA MWST "19 %", Kleinunternehmer " 0 %".
insert into MwSt (ID_MwSt, bezeichnung, faktor) values
  (1, '19 %', 1.19),
  (2, ' 7 %', 1.07),
  (3, ' 0 %', 1.00),
  (4, '16 %', 1.16);

-- Zahlungskondition der Vorbelegung $FAKTURA ZK "8TN" (8 Tage netto).
insert into ZK (ID_ZK, bezeichnung, tage1, prozent1, tage2, prozent2, tage_netto)
  values (1, '8TN', 0, 0.0, 0, 0.0, 8);
