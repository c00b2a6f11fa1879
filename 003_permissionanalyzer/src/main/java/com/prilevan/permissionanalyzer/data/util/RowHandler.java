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
	boolean handleRow(ResultSet rs) throws SQLException, DBException;
}
