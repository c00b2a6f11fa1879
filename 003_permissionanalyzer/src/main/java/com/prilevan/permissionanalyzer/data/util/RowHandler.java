package com.prilevan.permissionanalyzer.data.util;

import com.prilevan.permissionanalyzer.data.DBException;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Receives the rows of a query run by
 * {@link com.prilevan.permissionanalyzer.data.DBObject#forEachRow}.
 */
public interface RowHandler {

	/**
	 * Handles the current row.
	 *
	 * @return true to go on with the next row, false to stop
	 */
	default boolean handleRow(ResultSet rs) throws SQLException, DBException {
		return processRowPositional(rs);
	}

	// The other versions of the program give the one method of a handler
	// these names; a handler implements one of them.

	default boolean processRowPositional(ResultSet rs, Object... extraFields) throws SQLException, DBException {
		return addFileIds(rs);
	}

	default boolean addFileIds(ResultSet rs) throws SQLException, DBException {
		return collectFileIds(rs);
	}

	default boolean collectFileIds(ResultSet rs) throws SQLException, DBException {
		throw new UnsupportedOperationException(getClass().getName() + " handles no rows");
	}
}
