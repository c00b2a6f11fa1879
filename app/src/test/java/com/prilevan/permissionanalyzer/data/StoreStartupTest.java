package com.prilevan.permissionanalyzer.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prilevan.permissionanalyzer.data.util.DBUtil;
import com.prilevan.permissionanalyzer.data.util.DatabaseType;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * The store is created and opened at start-up: DBUtil.open and prepare on an
 * H2 file in the user's folder.
 */
class StoreStartupTest extends StoreTestSupport {

	@Test
	void startCreatesTheStoreAndKeepsItsRows() throws Exception {
		assertTrue(DBUtil.isConnected());
		assertEquals(DatabaseType.H2, DBUtil.getDatabaseType());
		assertTrue(Files.exists(home.resolve(DBUtil.H2_NAME + ".mv.db")));
		assertEquals(DBUtil.CURRENT_SCHEMA_VERSION, DBUtil.readSchemaVersion());
		assertTrue(DBUtil.tableExists("ACL_ITEM"));

		Domain domain = new Domain("CORP");
		domain.save();

		// a second start opens the same store and finds its rows and version
		DBUtil.closeConnection();
		DBUtil.open();
		DBUtil.prepare();
		assertEquals(DBUtil.CURRENT_SCHEMA_VERSION, DBUtil.schemaVersion);
		assertEquals("CORP", Domain.findById(domain.getId()).getName());
		assertEquals(1, DBObject.countWhere(Domain.class, null));
	}

	@Test
	void emptyStatementsAreSkippedButEmptyQueriesFail() throws Exception {
		assertEquals(0, DBObject.execute(""));
		assertThrows(DBException.class, () -> DBObject.query("", new Object[0]));
	}

	@Test
	void withoutConnectionTheHelpersFail() {
		DBUtil.closeConnection();

		assertThrows(DBException.class, () -> DBObject.execute("DELETE FROM MEMBER"));
		assertNull(DBUtil.getConnection());
	}
}
