/*
 * Checks edge cases of the DBObject helpers: an empty statement is skipped, an empty query fails,
 * and calls fail after the connection is closed.
 */
package com.prilevan.permissionanalyzer.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.prilevan.permissionanalyzer.data.util.DBUtil;

import org.junit.jupiter.api.Test;

/**
 * The store helpers: empty statements, and calls without a connection.
 */
class StoreStartupTest extends StoreTestSupport {

	@Test
	void emptyStatementsAreSkippedButEmptyQueriesFail() throws Exception {
		assertEquals(0, DBObject.execute(""));
		assertThrows(DBException.class, () -> DBObject.query("", new Object[0]));
	}

	@Test
	void withoutConnectionTheHelpersFail() {
		// After the close, getConnection returns null instead of a new connection, and execute
		// throws DBException.
		DBUtil.closeConnection();

		assertThrows(DBException.class, () -> DBObject.execute("DELETE FROM MEMBER"));
		assertNull(DBUtil.getConnection());
	}
}
