package com.rentelin.de.faktura;

import com.rentelin.de.db.DBDate;
import com.rentelin.de.db.DBFloat;
import com.rentelin.de.db.IfdbFocusLost;
import com.rentelin.de.db.JDBFeld;
import com.rentelin.de.db.JDBFenster;

import java.sql.Connection;
import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * Records area measurements for one position of a document. Each measurement is one row of the
 * Aufmass table.
 */
public class JAufmass extends JDBFenster {
	private static final long serialVersionUID = 6459586465168299107L;


	IfWindowClosed ifWinClosed;

	private JDBFeld dat;
	boolean insertDone = false;
	
	int idBeleg;
	int idPos;
	private JDBFeld flaeche;
	
	/**
	 * Dialog zur Erfassung von Aufmaß.
	 * In der "Aufmass"-Tabelle wird jede einzelne Messung als Tabellenzeile eingetragen.
	 * Das Programm berechnet aus Länge x Breite/Höhe die Fläche.
	 * @param titel Fenster-Titel
	 * @param idBeleg referenz auf den Beleg
	 * @param idPos Position im oben referenzierten Beleg
	 * @param ifWinClosed wird beim Verlassen aufgerufen (1, wenn Aufmaß-Zeilen gespeichert wurden, sonst 0)
	 */
	public JAufmass(String titel, int idBeleg, int idPos, IfWindowClosed ifWinClosed) {
		super(titel, "Aufmass", "Zurück", true,
				idBeleg);
		this.ifWinClosed = ifWinClosed;
		this.idBeleg = idBeleg;
		this.idPos = idPos;
		JPanel table = createTable();
		if (table!=null) add(table);
		// Rows are keyed by document and position, so this dialog sees only the measurements of
		// idPos.
		set3ValueKey("ID_Beleg", idBeleg, "ID_Pos", idPos);
	}
	
	private JPanel createTable(int id) {
		return createTable();
	}

	@Override
	public JPanel createTable() {

		// Spalteninformation an DB-Tabellenobjekt uebergeben
		list = new ArrayList<JDBFeld>(10);
		Connection conn = getConnection();
		if (conn != null) {
			list.add(new JDBFeld("ID_lfd", "Nr.", "",
					40, "Dies ist die ID des Datensatzes."));
			list.add(new JDBFeld("Text", "Bezeichnung", "",
					250, ""));
			list.add(new JDBFeld("ID_AufOperation", "Op.", 1,
					70, "AufOperation", "ID_AufOperation", "Text", "Wählen Sie die Rechenoperation aus."));
			list.add(new JDBFeld("ID_AufTyp", "Typ", 1,
					170, "AufTyp", "ID_AufTyp", "Text", "Wählen Sie den Aufmaß-Typ aus."));
			JDBFeld laenge = new JDBFeld("laenge", "Länge",
					new DBFloat("1.1"), 90, "Geben Sie hier die Länge der gemessenen Fläche ein.");
			list.add(laenge);
			JDBFeld breite = new JDBFeld("breite", "Breite/Höhe",
					new DBFloat("1.1"), 90, "Geben Sie hier die Breite bzw. Höhe der gemessenen Fläche ein.");
			list.add(breite);
			list.add(new JDBFeld("ID_AufEinheit", "Einheit", 1,
					170, "AufEinheit", "ID_AufEinheit", "Text", "Wählen Sie die Einheit aus."));
			dat = new JDBFeld("Datum", "Datum", 
					new DBDate("07.01.08", false), 150, "Wählen Sie das Mess-Datum aus.");
			list.add(dat);
			flaeche = new JDBFeld("Flaeche", "Fläche",
						new DBFloat("1.1"), 90, "Fläche (wird automatisch berechnet).");
			flaeche.m1=4; flaeche.m2=5;
			list.add(flaeche);
			
			JPanel p = super.createTable(list, conn, this);
			// The area can only be computed, never typed in.
			flaeche.getEingabe().setEnabled(false);
			// The same listener is attached to both fields, so leaving either one recomputes the
			// area. For example, 4.5 × 2 = 9.
			IfdbFocusLost fl = new IfdbFocusLost() {
				
				@Override
				public void onFocusLost() {
					double d1 = JDBFeld.getFloat(breite.getEingabe().getText());
					double d2 = JDBFeld.getFloat(laenge.getEingabe().getText());
					DBFloat f = new DBFloat(d1 * d2);
					flaeche.set(f.get());
				}
				@Override
				public void onFocusGained() {
				}
			};
			breite.setFocusLost(fl);
			laenge.setFocusLost(fl);
			
			return p;
		}
		return null;
	}

	@Override
	public void addButtonAction(int id) {
		if (ifWinClosed != null) {
			// Reports 1 only if an insert or update was reported in this dialog and at least one measurement
			// row still exists for this position. Otherwise it reports 0.
			ifWinClosed.windowClosed(insertDone && hasPositionen()==true ? 1 : 0);
		}
	}

	@Override
	public void neuerDatensatz() {
		// Defaultwert einsetzen
		String s = Main.getHeute();
		dat.set(s);
	}

	@Override
	public void drucken(int id) {
		// Prints for the whole document, not just this position.
		Main.printAufmass(idBeleg, "");
	}
	
	@Override
	public void showAP(int id) {
	}

	@Override
	public void postInsert(int oldpos, int insertID, int id) {
		insertDone = true;
	}

	@Override
	public void postUpdate(int oldpos, int insertID, int id) {
		// Set on insert and update. Only this flag feeds the result of addButtonAction.
		insertDone = true;
	}

	@Override
	public boolean preDelete(int index) {
		return false;
	}

	@Override
	public void editieren(int index) {
	}

	@Override
	public void cancel() {
	}

	@Override
	public boolean preInsert() {
		return true;
	}
	/**
	 * checks whether this position has some aufmaß - records
	 * @return true, if at least one record exists
	 */
	private boolean hasPositionen() {
		String sql = "select count(*) as ANZ from Aufmass where ID_Beleg = "+idBeleg;
		sql += " and ID_Pos = "+idPos+";";
		if (Main.getIntFromDB(sql, "ANZ")>0) return true;
		return false;
	}
}
