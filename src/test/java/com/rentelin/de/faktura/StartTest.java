package com.rentelin.de.faktura;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;

public class StartTest {

	/** The shipped schema migrates through the program's own updates to the newest version. */
	@Test
	public void schemaMigratesToNewestVersion() throws Exception {
		TestDB.fresh();
		try (Connection c = TestDB.connect();
				ResultSet rs = c.createStatement().executeQuery("select max(versions_id) from version")) {
			rs.next();
			assertEquals(79, rs.getInt(1));
		}
		// the program's checks see the fresh database as set up but empty, and unlicensed
		TestDB.call("checkPro");
		assertFalse(Main.pro);
		assertFalse(Main.enterprise);
		assertFalse(Main.checkOK().isReady());
	}
}
