package com.rentelin.de.faktura;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;

import com.rentelin.de.faktura.stamm.JBackup;

public class StartTest {

	/**
	 * faktura.sql is the newest schema: the program's check on start migrates nothing, so every
	 * table and column of the database is one the DB-Backup reads from faktura.sql, as text, date
	 * or number by its type.
	 */
	@Test
	public void schemaIsNewestAndComplete() throws Exception {
		TestDB.fresh();
		assertEquals("79", TestDB.wert("select max(versions_id) from version"));
		TreeSet<String> db = new TreeSet<>(), backup = new TreeSet<>();
		try (Connection c = TestDB.connect(); ResultSet rs = c.createStatement().executeQuery("select concat(table_name, '.', "
				+ "column_name, ' ', case when data_type like '%char' then 'Text' when data_type like 'date%' then 'Datum' "
				+ "else 'Zahl' end) from information_schema.columns where table_schema = database()")) {
			while (rs.next())
				db.add(rs.getString(1));
		}
		JBackup b = new JBackup();
		b.dispose();
		new File("backup" + Main.getHeute() + ".sql").delete();
		for (Object t : (List<?>) feld(b, "liste"))
			for (Object f : (List<?>) feld(t, "felder"))
				backup.add(feld(t, "tableName") + "." + feld(f, "feldName") + " " + feld(f, "feldTyp"));
		assertEquals(db, backup);
		// the program's checks see the fresh database as set up but empty, and unlicensed
		TestDB.call("checkPro");
		assertFalse(Main.pro);
		assertFalse(Main.enterprise);
		assertFalse(Main.checkOK().isReady());
	}

	/** The upgrade step to version 43 reports success when it inserts the status Teilzahlung. */
	@Test
	public void upgradeAuf43MeldetErfolg() throws Exception {
		TestDB.fresh();
		TestDB.sql("delete from BelegStatus where ID_BelegStatus = 35");
		Method m = Main.class.getDeclaredMethod("updateBelStatus", Connection.class);
		m.setAccessible(true);
		try (Connection c = TestDB.connect()) {
			assertTrue((Boolean) m.invoke(null, c));
		}
		assertEquals("Teilzahlung", TestDB.wert("select bezeichnung from BelegStatus where ID_BelegStatus = 35"));
	}

	private static Object feld(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
