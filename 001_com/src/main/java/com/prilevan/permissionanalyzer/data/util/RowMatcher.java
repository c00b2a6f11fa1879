package com.prilevan.permissionanalyzer.data.util;

import com.prilevan.permissionanalyzer.data.DBException;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Tests result set rows.
 * Implement {@link #matches(ResultSet)} to search rows.
 */
public interface RowMatcher extends RowHandler {
	/**
	 * Tests the current row.
	 * 
	 * @param rs The result set pointer located on the row under test.
	 * @return True on match, or false if no match is found.
	 * @throws SQLException if an exception is thrown while accessing result set data.
	 * @throws DBException if an exception is thrown locating an entity.
	 */
	public boolean matches(ResultSet rs) throws SQLException, DBException;

	@Override
	default boolean handleRow(ResultSet rs) throws SQLException, DBException {
		return matches(rs);
	}
}
