-- faktura.sql - Schema der Faktura-Datenbank (MariaDB/MySQL)
--
-- Laden:  mysql faktura < faktura.sql
--
-- Die Datei enthaelt die komplette Struktur des aktuellen DB-Stands 79: jede Tabelle und Spalte,
-- die Main.checkDBneu mit den Migrationen 28 -> 79 anlegt, und die Vorgabezeilen, die diese
-- Migrationen einfuegen. Die Tabelle version enthaelt die Zeilen, die die Migrationen hinterlassen
-- (hoechste versions_id 79); checkDBneu migriert eine neue Datenbank deshalb nicht noch einmal.
-- Die Migrationen im Code bleiben fuer aeltere Datenbanken.
--
-- Aufbau (wird von stamm/JBackup.readStructure gelesen; das DB-Backup exportiert genau die hier
-- stehenden Tabellen und Spalten, in dieser Reihenfolge):
--   "CREATE TABLE <Name>" allein in der Zeile, jede Spalte in einer eigenen Zeile mit genau vier
--   Leerzeichen Einzug, Textspalten als varchar/char, Datumsspalten als date/datetime (jeder
--   andere Typ wird als Zahl exportiert, also kein text/blob/time), dann eine Zeile
--   "    primary key(...)"; Fremdschluessel stehen erst nach ihr. Eine Tabelle ohne
--   Primaerschluessel (gui) traegt diese Zeile in einem Kommentar /* ... */, sonst liest
--   readStructure sie nicht. Innerhalb der Tabellenbloecke sonst keine Kommentare. Jede Tabelle
--   steht nach den Tabellen, auf die ihre Fremdschluessel verweisen.
--
-- Keine Lizenz- oder Testversions-Zeilen: version enthaelt nur den Schemastand, die Zeilen mit
-- versions_id 1 (Pro) und 2 (Enterprise) fehlen, das Programm startet als freie Version.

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

CREATE TABLE LK
  (
    ID_LK            int            not null,
    bezeichnung      varchar(5)     unique not null,
    Langbezeichnung  varchar(255),
    Kurzbezeichnung  varchar(5),

    primary key(ID_LK)
  ) ENGINE = InnoDB;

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
    Bankverbindung  varchar(255),
    IBAN            varchar(255),
    BIC             varchar(255),
    Steuernummer    varchar(30),
    Absender        varchar(255),
    FA_Name         varchar(255),
    FA_Strasse      varchar(255),
    FA_PLZ          varchar(5),
    FA_Ort          varchar(255),
    Waehrung        varchar(5),
    LK              varchar(5),
    ID_LK           int,
    Internet        varchar(255),

    primary key(ID_Firmenstamm),
    foreign key(ID_LK) references LK(ID_LK)
  ) ENGINE = InnoDB;

CREATE TABLE Anrede
  (
    ID_Anrede    int           not null,
    bezeichnung  varchar(30)   not null,

    primary key(ID_Anrede)
  ) ENGINE = InnoDB;

CREATE TABLE MwSt
  (
    ID_MwSt      int           not null,
    bezeichnung  varchar(30)   unique not null,
    faktor       double,
    ID_LK        int,

    primary key(ID_MwSt),
    foreign key(ID_LK) references LK(ID_LK)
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

CREATE TABLE Kunden
  (
    ID_Kunde           int            not null,
    Art                int,
    Name               varchar(255),
    Strasse            varchar(255),
    PLZ                varchar(10),
    Ort                varchar(255),
    anzKopien          int,
    EMail              varchar(255),
    Archivname         varchar(255),
    angelegt           date,
    Steuernummer       varchar(30),
    ID_LK              int,
    Lieferantennummer  varchar(255),
    ID_ZK              int,

    primary key(ID_Kunde),
    foreign key(ID_LK) references LK(ID_LK),
    foreign key(ID_ZK) references ZK(ID_ZK)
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

CREATE TABLE Artikel
  (
    ID_Artikel   int            not null,
    bezeichnung  varchar(255),
    nettopreis   double,
    ID_MwSt      int,
    ID_ME        int,
    kalkpreis    double,

    primary key(ID_Artikel)
  ) ENGINE = InnoDB;

CREATE TABLE ArtikelKundenpreise
  (
    ID_Artikel  int      not null,
    ID_Kunde    int      not null,
    nettopreis  double   not null,

    primary key(ID_Artikel,ID_Kunde),
    foreign key(ID_Kunde) references Kunden(ID_Kunde)
  ) ENGINE = InnoDB;

CREATE TABLE Kaufteile
  (
    ID_Kaufteil   int            not null,
    bezeichnung   varchar(255)   unique not null,
    nettopreis    double,
    ID_MwSt       int,
    ID_ME         int,
    ID_Lieferant  int,
    anzahl        double,
    einzelpreis   double,

    primary key(ID_Kaufteil),
    foreign key(ID_MwSt) references MwSt(ID_MwSt),
    foreign key(ID_ME) references ME(ID_ME),
    foreign key(ID_Lieferant) references Kunden(ID_Kunde)
  ) ENGINE = InnoDB;

CREATE TABLE Baugruppe
  (
    ID_Artikel   int            not null,
    ID_Pos       int            not null,
    Bezeichnung  varchar(255)   not null,
    anzahl       double,
    ID_Kaufteil  int,
    netto        double,

    primary key(ID_Artikel,ID_Pos),
    foreign key(ID_Artikel) references Artikel(ID_Artikel),
    foreign key(ID_Kaufteil) references Kaufteile(ID_Kaufteil)
  ) ENGINE = InnoDB;

CREATE TABLE Gewerk
  (
    ID_Gewerk    int            not null,
    Bezeichnung  varchar(255)   not null,

    primary key(ID_Gewerk)
  ) ENGINE = InnoDB;

CREATE TABLE Textvorlagen
  (
    ID_Textvorlage  int             not null,
    anrede          varchar(4096),
    gruss           varchar(4096),
    ID_Kunde        int             not null,

    primary key(ID_Textvorlage,ID_Kunde)
  ) ENGINE = InnoDB;

CREATE TABLE Tools
  (
    Beschreibung  varchar(255)    not null,
    Programm      varchar(4096)   not null,

    primary key(Beschreibung)
  ) ENGINE = InnoDB;

CREATE TABLE gui
  (
    neueGUI        int,
    tooltip        int,
    lookandfeel    int,
    spellchecking  int,
    freiberufler   int
/*
    primary key: keiner, wie updateGUI die Tabelle anlegt (die Zeile ist fuer readStructure)
*/
  ) ENGINE = InnoDB;

-- ---------------------------------------------------------------------------------------------
-- Projekte und Zeiterfassung
-- ---------------------------------------------------------------------------------------------

CREATE TABLE BJStatus
  (
    ID_BJStatus  int           not null,
    bezeichnung  varchar(30)   not null,

    primary key(ID_BJStatus)
  ) ENGINE = InnoDB;

CREATE TABLE Projekt
  (
    id_projekt          int            unique not null,
    Projektbezeichnung  varchar(255)   not null,
    status              int            not null,
    ID_Kunde            int,
    einnahmen           double,
    ausgaben            double,
    saldo               double,

    primary key(id_projekt),
    foreign key(status) references BJStatus(ID_BJStatus),
    foreign key(ID_Kunde) references Kunden(ID_Kunde)
  ) ENGINE = InnoDB;

CREATE TABLE Zeiterfassung
  (
    tag          varchar(30)    not null,
    ID_Projekt   int            not null,
    idx          int            not null,
    Bezeichnung  varchar(255)   not null,
    start        datetime,
    ende         datetime,
    gebucht      int            not null,

    primary key(tag,ID_Projekt,idx),
    foreign key(ID_Projekt) references Projekt(id_projekt)
  ) ENGINE = InnoDB;

-- ---------------------------------------------------------------------------------------------
-- Belege (Angebot, AB, Lieferschein, Rechnung, Mahnung, Gutschrift), Muster, Abos, Anfragen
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
    AbwLFirma           varchar(255),
    AbwLZusatz          varchar(255),
    AbwLStrasse         varchar(255),
    AbwLPlz             varchar(5),
    AbwLOrt             varchar(255),
    hatGewerk           int,
    AbwLand             varchar(255),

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
    ID_Gewerk    int,

    primary key(ID_Beleg,ID_Pos),
    foreign key(ID_Gewerk) references Gewerk(ID_Gewerk)
  ) ENGINE = InnoDB;

CREATE TABLE GewerkSummen
  (
    ID_Beleg     int      not null,
    ID_Gewerk    int      not null,
    SummeNetto   double,
    SummeBrutto  double,

    primary key(ID_Beleg,ID_Gewerk),
    foreign key(ID_Beleg) references Belege(ID_Beleg),
    foreign key(ID_Gewerk) references Gewerk(ID_Gewerk)
  ) ENGINE = InnoDB;

CREATE TABLE Abschlag
  (
    ID_Beleg     int   not null,
    ID_BelegPos  int   not null,
    ID_Abschlag  int   unique,

    primary key(ID_Beleg,ID_BelegPos)
  ) ENGINE = InnoDB;

CREATE TABLE Teilzahlungen
  (
    ID_Teilzahlung   int            not null,
    ID_Beleg         int            not null,
    Zahlungseingang  date           not null,
    Text             varchar(255)   not null,
    Betrag           double         not null,
    ID_Buchung       int            not null,
    ID_Buchungsjahr  int            not null,

    primary key(ID_Teilzahlung),
    foreign key(ID_Beleg) references Belege(ID_Beleg)
  ) ENGINE = InnoDB;

CREATE TABLE AufEinheit
  (
    ID_AufEinheit  int           not null,
    Text           varchar(30)   unique not null,

    primary key(ID_AufEinheit)
  ) ENGINE = InnoDB;

CREATE TABLE AufOperation
  (
    ID_AufOperation  int           not null,
    Text             varchar(30)   unique not null,

    primary key(ID_AufOperation)
  ) ENGINE = InnoDB;

CREATE TABLE AufTyp
  (
    ID_AufTyp  int           not null,
    Text       varchar(30)   unique not null,

    primary key(ID_AufTyp)
  ) ENGINE = InnoDB;

CREATE TABLE Aufmass
  (
    ID_Beleg         int            not null,
    ID_Pos           int            not null,
    ID_lfd           int            not null,
    Text             varchar(255)   not null,
    ID_AufOperation  int            not null,
    laenge           double         not null,
    breite           double         not null,
    ID_AufTyp        int            not null,
    ID_AufEinheit    int            not null,
    Datum            date           not null,
    flaeche          double,

    primary key(ID_Beleg,ID_Pos,ID_lfd),
    foreign key(ID_AufOperation) references AufOperation(ID_AufOperation),
    foreign key(ID_AufTyp) references AufTyp(ID_AufTyp),
    foreign key(ID_AufEinheit) references AufEinheit(ID_AufEinheit)
  ) ENGINE = InnoDB;

CREATE TABLE Muster
  (
    ID_Muster           int             not null,
    netto               double          not null,
    mwst                double          not null,
    brutto              double          not null,
    ID_MwSt             int             not null,
    Belegtext           varchar(4096)   not null,
    ID_ZK               int             not null,
    ID_Artikel          int,
    Name                varchar(255)    not null,
    ID_Kunde            int,
    ID_Ansprechpartner  int,

    primary key(ID_Muster),
    foreign key(ID_MwSt) references MwSt(ID_MwSt),
    foreign key(ID_ZK) references ZK(ID_ZK),
    foreign key(ID_Artikel) references Artikel(ID_Artikel)
  ) ENGINE = InnoDB;

CREATE TABLE MusterPositionen
  (
    ID_Beleg     int            not null,
    ID_Pos       int            not null,
    Text1        varchar(255),
    Text2        varchar(255),
    Anzahl       double         not null,
    Preis        double         not null,
    Summe        double         not null,
    Lieferdatum  date,
    ID_ME        int,

    primary key(ID_Beleg,ID_Pos),
    foreign key(ID_Beleg) references Muster(ID_Muster),
    foreign key(ID_ME) references ME(ID_ME)
  ) ENGINE = InnoDB;

CREATE TABLE AboRechnung
  (
    ID_AboRechnung      int             not null,
    netto               double          not null,
    mwst                double          not null,
    brutto              double          not null,
    ID_MwSt             int             not null,
    Belegtext           varchar(4096)   not null,
    ID_ZK               int             not null,
    ID_Artikel          int,
    Name                varchar(255)    not null,
    ID_Kunde            int             not null,
    ID_Ansprechpartner  int             not null,

    primary key(ID_AboRechnung),
    foreign key(ID_MwSt) references MwSt(ID_MwSt),
    foreign key(ID_ZK) references ZK(ID_ZK),
    foreign key(ID_Artikel) references Artikel(ID_Artikel)
  ) ENGINE = InnoDB;

CREATE TABLE AboPositionen
  (
    ID_Beleg     int            not null,
    ID_Pos       int            not null,
    Text1        varchar(255),
    Text2        varchar(255),
    Anzahl       double         not null,
    Preis        double         not null,
    Summe        double         not null,
    Lieferdatum  date,
    ID_ME        int,

    primary key(ID_Beleg,ID_Pos),
    foreign key(ID_Beleg) references AboRechnung(ID_AboRechnung),
    foreign key(ID_ME) references ME(ID_ME)
  ) ENGINE = InnoDB;

CREATE TABLE Anfragen
  (
    ID_Anfrage          int            not null,
    ID_Lieferant        int            not null,
    ID_Ansprechpartner  int,
    ID_BelegStatus      int            not null,
    text                varchar(255),
    nummer              varchar(30),
    ID_ZK               int,
    DatAnfrage          date,
    DatBestellung       date,
    netto               double,
    DatBezahlt          date,

    primary key(ID_Anfrage),
    foreign key(ID_Lieferant) references Kunden(ID_Kunde),
    foreign key(ID_BelegStatus) references BelegStatus(ID_BelegStatus),
    foreign key(ID_ZK) references ZK(ID_ZK)
  ) ENGINE = InnoDB;

CREATE TABLE AnfragePositionen
  (
    ID_Anfrage  int            not null,
    ID_Pos      int            not null,
    anzahl      double         not null,
    ID_ME       int            not null,
    text        varchar(255),
    Preis       double,
    Summe       double,

    primary key(ID_Anfrage,ID_Pos),
    foreign key(ID_Anfrage) references Anfragen(ID_Anfrage),
    foreign key(ID_ME) references ME(ID_ME)
  ) ENGINE = InnoDB;

-- ---------------------------------------------------------------------------------------------
-- Verleih
-- ---------------------------------------------------------------------------------------------

CREATE TABLE VerleihArtikel
  (
    ID_VerleihArtikel  int            not null,
    bezeichnung        varchar(255)   unique not null,
    seriennummer       varchar(255)   not null,
    bild               varchar(255),
    lagerort           varchar(255)   not null,
    nettoverleihpreis  double,
    ID_MwSt            int,
    ID_ME              int,
    status             int,

    primary key(ID_VerleihArtikel),
    foreign key(ID_MwSt) references MwSt(ID_MwSt),
    foreign key(ID_ME) references ME(ID_ME)
  ) ENGINE = InnoDB;

CREATE TABLE Verleihung
  (
    ID_Verleihung  int    not null,
    ID_Kunde       int    not null,
    ausleihtag     date   not null,
    rueckgabetag   date   not null,
    anzahlTage     int    not null,

    primary key(ID_Verleihung),
    foreign key(ID_Kunde) references Kunden(ID_Kunde)
  ) ENGINE = InnoDB;

CREATE TABLE VerleihPositionen
  (
    ID_Verleihung      int   not null,
    ID_Pos             int   not null,
    ID_VerleihArtikel  int   not null,

    primary key(ID_Verleihung,ID_Pos),
    foreign key(ID_Verleihung) references Verleihung(ID_Verleihung),
    foreign key(ID_VerleihArtikel) references VerleihArtikel(ID_VerleihArtikel)
  ) ENGINE = InnoDB;

-- ---------------------------------------------------------------------------------------------
-- Buchhaltung (Einnahmen/Ausgaben, USt, EUeR, Anlagen, Werbungskosten)
-- ---------------------------------------------------------------------------------------------

CREATE TABLE Buchungsjahre
  (
    ID_Buchungsjahr  int            not null,
    Buchungsjahr     varchar(4)     not null,
    Status           int,
    Saldo_VJ_Bank    double,
    Saldo_VJ_Kasse   double,
    archiv           varchar(255),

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
    ID_Buchungsjahr  int             not null,
    ID_Buchung       int             not null,
    art              int,
    Buchungstext     varchar(255),
    Belegdatum       date,
    ID_Konto         int,
    ID_Kunde         int,
    ID_MwSt          int,
    netto            double,
    mwst             double,
    brutto           double,
    id_projekt       int,
    pdfname          varchar(4096),

    primary key(ID_Buchungsjahr,ID_Buchung),
    foreign key(id_projekt) references Projekt(id_projekt)
  ) ENGINE = InnoDB;

CREATE TABLE Uebernahme
  (
    ID_Buchungsjahr  int             not null,
    ID_Uebernahme    int             not null,
    art              int,
    Buchungstext     varchar(255)    not null,
    Belegdatum       date            not null,
    ID_Konto         int,
    ID_Kunde         int,
    ID_MwSt          int,
    netto            double,
    mwst             double,
    brutto           double          not null,
    id_projekt       int,
    pdfname          varchar(4096),

    primary key(ID_Buchungsjahr,ID_Uebernahme),
    foreign key(ID_Buchungsjahr) references Buchungsjahre(ID_Buchungsjahr),
    foreign key(ID_Konto) references Konten(ID_Konto),
    foreign key(ID_Kunde) references Kunden(ID_Kunde),
    foreign key(ID_MwSt) references MwSt(ID_MwSt),
    foreign key(id_projekt) references Projekt(id_projekt)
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
    Text4            varchar(255),
    Text5            varchar(255),
    Netto4           double,
    Netto5           double,
    MwSt4            double,
    MwSt5            double,

    primary key(ID_Buchungsjahr,Zeitraum),
    foreign key(ID_Buchungsjahr) references Buchungsjahre(ID_Buchungsjahr)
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
    ID_AnBu          int             not null,
    ID_Buchungsjahr  int,
    Beschreibung     varchar(255),
    kauf             date,
    ID_Kunde         int,
    ID_MwSt          int,
    brutto           double,
    netto            double,
    mwst             double,
    Afa_dauer        int,
    pdfname          varchar(4096),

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

CREATE TABLE WK_Person
  (
    ID_WK_Person  int            not null,
    Name          varchar(255)   not null,

    primary key(ID_WK_Person)
  ) ENGINE = InnoDB;

CREATE TABLE Werbungskosten
  (
    ID_WKPerson        int            not null,
    ID_Buchungsjahr    int            not null,
    ID_Werbungskosten  int            not null,
    datum              date,
    Text               varchar(255)   not null,
    betrag             double         not null,
    summe              double         not null,
    Anzahl             double         not null,

    primary key(ID_WKPerson,ID_Buchungsjahr,ID_Werbungskosten),
    foreign key(ID_WKPerson) references WK_Person(ID_WK_Person),
    foreign key(ID_Buchungsjahr) references Buchungsjahre(ID_Buchungsjahr)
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

-- Schemastand 79 mit den Zeilen, die die Migrationen 28 -> 79 schreiben (1.43 schreibt
-- updateBelStatus nicht); Main.checkDBneu liest max(versions_id) = 79 und migriert nicht.
insert into version (version, datum, versions_id) values
  ('1.28', curdate(), 28), ('1.29', curdate(), 29), ('1.30', curdate(), 30),
  ('1.31', curdate(), 31), ('1.32', curdate(), 32), ('1.33', curdate(), 33),
  ('1.34', curdate(), 34), ('1.35', curdate(), 35), ('1.36', curdate(), 36),
  ('1.37', curdate(), 37), ('1.38', curdate(), 38), ('1.39', curdate(), 39),
  ('1.40', curdate(), 40), ('1.41', curdate(), 41), ('1.42', curdate(), 42),
  ('1.44', curdate(), 44), ('1.45', curdate(), 45), ('1.46', curdate(), 46),
  ('1.47', curdate(), 47), ('1.48', curdate(), 48), ('1.49', curdate(), 49),
  ('1.50', curdate(), 50), ('1.51', curdate(), 51), ('1.52', curdate(), 52),
  ('1.53', curdate(), 53), ('1.54', curdate(), 54), ('1.55', curdate(), 55),
  ('1.56', curdate(), 56), ('1.57', curdate(), 57), ('1.58', curdate(), 58),
  ('1.59', curdate(), 59), ('1.60', curdate(), 60), ('1.61', curdate(), 61),
  ('1.62', curdate(), 62), ('1.63', curdate(), 63), ('1.64', curdate(), 64),
  ('1.65', curdate(), 65), ('1.66', curdate(), 66), ('1.67', curdate(), 67),
  ('1.68', curdate(), 68), ('1.69', curdate(), 69), ('1.70', curdate(), 70),
  ('1.71', curdate(), 71), ('1.72', curdate(), 72), ('1.73', curdate(), 73),
  ('1.74', curdate(), 74), ('1.75', curdate(), 75), ('1.76', curdate(), 76),
  ('1.77', curdate(), 77), ('1.78', curdate(), 78), ('1.79', curdate(), 79);

-- Laenderkennzeichen (MwSt.ID_LK, Kunden.ID_LK, Firmenstamm.ID_LK).
insert into LK (ID_LK, bezeichnung, Langbezeichnung, Kurzbezeichnung) values
  (1, 'DE', 'Deutschland', 'D'),
  (2, 'AT', 'Österreich', 'A'),
  (3, 'CH', 'Schweiz', 'CH'),
  (4, 'IT', 'Italien', 'I');

-- JFirmenstamm liest und speichert nur die Zeile mit ID_Firmenstamm = 1 (legt keine an);
-- Main.getWaehrung/getAbsender/getSteuernummer/getAdresseFA lesen ebenfalls Zeile 1.
insert into Firmenstamm (ID_Firmenstamm, Firmenname, Strasse, PLZ, Ort, Telefon, Telefax, E_Mail,
  Bankverbindung, IBAN, BIC, Steuernummer, Absender, Waehrung, LK)
  values (1, '', '', '', '', '', '', '', '', '', '', '', '', '€', 'DE');

-- JBelege/JAnfrage: ID_Anrede 1 = "Herr"/"Herrn", 2 = "Frau" ("Sehr geehrter " + bezeichnung ...).
insert into Anrede (ID_Anrede, bezeichnung) values (1, 'Herr'), (2, 'Frau');

-- Belegstatus (JBelege, JAnfrage, Mahnungen, Gutschriften).
insert into BelegStatus (ID_BelegStatus, bezeichnung) values
  (10, 'Angebot'),
  (15, 'Auftragsbestätigung'),
  (20, 'Lieferschein'),
  (30, 'Rechnung'),
  (31, 'Abschlagsrechnung'),
  (32, 'Anzahlung'),
  (33, 'Schlussrechnung'),
  (34, 'Korrekturrechnung'),
  (35, 'Teilzahlung'),
  (40, '1. Mahnung'),
  (41, '2. Mahnung'),
  (42, '3. Mahnung'),
  (45, 'Letzte Mahnung'),
  (50, 'bezahlte Rechnung'),
  (51, 'zurückgenommene Rechnung'),
  (60, 'Gutschrift'),
  (69, 'bezahlte Gutschrift'),
  (110, 'Anfrage'),
  (120, 'Bestellung'),
  (150, 'erledigt');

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

-- Mengeneinheiten; JBelege legt Pauschal-Positionen (Anzahlung/Abschlag) mit ID_ME 2 an.
insert into ME (ID_ME, bezeichnung) values (1, 'Std.'), (2, 'Stck.'), (3, 'Tag');

-- MwSt-Saetze je Land (ID_LK). Vorbelegung $FAKTURA MWST "19 %", Kleinunternehmer " 0 %".
insert into MwSt (ID_MwSt, bezeichnung, faktor, ID_LK) values
  (1, '19 %', 1.19, 1),
  (2, ' 7 %', 1.07, 1),
  (3, '16 %', 1.16, 1),
  (4, ' 0 %', 1.00, 1),
  (5, '10 %', 1.10, 2),
  (6, '20 %', 1.2, 2),
  (7, '2,5 %', 1.025, 3),
  (8, '3,7 %', 1.037, 3),
  (9, '7,7 %', 1.077, 3),
  (10, ' 4 %', 1.04, 4),
  (11, ' 10 %', 1.1, 4),
  (12, '21 %', 1.21, 4);

-- Zahlungskondition der Vorbelegung $FAKTURA ZK "8TN" (8 Tage netto).
insert into ZK (ID_ZK, bezeichnung, tage1, prozent1, tage2, prozent2, tage_netto)
  values (1, '8TN', 0, 0.0, 0, 0.0, 8);

-- Gewerk fuer Positionen ohne eigenes Gewerk (Main.checkTexte legt es sonst an).
insert into Gewerk (ID_Gewerk, Bezeichnung) values (9999, 'sonstiges');

-- Standardtexte (ID_Kunde 0) der Mahnungen, Gutschrift, Anfrage und Bestellung; Main.checkTexte
-- legt sie sonst an.
insert into Textvorlagen (ID_Textvorlage, anrede, gruss, ID_Kunde) values
  (20, '', '', 0),
  (40, 'für unsere Rechnung konnten wir bis heute keinen Zahlungseingang feststellen.',
    'Wir bitten um den Ausgleich der offenen Rechnung, da ansonsten zusätzliche  Kosten in Form von\nMahngebühren anfallen.\n', 0),
  (41, 'auf unsere letzte Mahnung können wir noch immer keinen Zahlungseingang feststellen.\nWir bitten um Ausgleich bis zum <TERMIN>.\n',
    'Lieferungen für laufende Bestellungen werden bis zum Zahlungseingang ausgesetzt.\n', 0),
  (42, 'auf unsere letzten 2 Mahnungen konnten wir  keinen Zahlungseingang feststellen.\nWir bitten um Ausgleich bis zum <TERMIN>.\n',
    'Bei Fristversäumnis müssen wir die Forderungen an unseren Rechtsanwalt übergeben.\nDadurch entstehen für Sie zusätzliche Kosten.\n', 0),
  (45, 'leider könnten wir auch auf unser 3. Mahnung keinen Zahlungseingang feststellen.\n',
    'Zu Ihrer Information teilen wir Ihnen mit, dass wir nunmehr diesen Sachverhalt unserem\nRechtsanwalt übergeben haben. Die daraus entstehenden Kosten gehen zu Ihren Lasten.\n', 0),
  (60, 'Da Sie unsere Rechnung <RECHNUNG> bereits ausgeglichen haben, erstatten wir Ihnen den Betrag als Gutschrift.',
    'Der Überweisungsauftrag wurde am <DATUM> erteilt.', 0),
  (110, 'wir bitten Sie um ein Angebot für nachfolgende Artikel:\n', '\n', 0),
  (120, 'hiermit bestellen wir wie mit Ihnen vereinbart:\n',
    'Wir bitten um die Zusendung einer Auftragsbestätigung.\n', 0);

-- Aufmass: Operationen, Typen und Einheiten.
insert into AufOperation (ID_AufOperation, Text) values (1, 'Fläche'), (2, 'Abzug');
insert into AufTyp (ID_AufTyp, Text) values (1, 'Bodenfläche'), (2, 'Wandfläche');
insert into AufEinheit (ID_AufEinheit, Text) values (1, 'm'), (2, 'm²');

-- Nebenkostenarten (NK-Stammdaten "NK-Art"), nach den Betriebskostenarten der BetrKV.
insert into NebenkostenArten (ID_Nebenkostenart, bezeichnung) values
  (1, 'Grundsteuer'),
  (2, 'Wasser/Abwasser'),
  (3, 'Heizung/Warmwasser'),
  (4, 'Aufzug'),
  (5, 'Straßenreinigung'),
  (6, 'Müllabfuhr'),
  (7, 'Gebäudereinigung'),
  (8, 'Gartenpflege'),
  (9, 'Beleuchtung'),
  (10, 'Schornsteinreinigung'),
  (11, 'Versicherung'),
  (12, 'Hauswart'),
  (13, 'sonstige');
