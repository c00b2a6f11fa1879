package com.prilevan.permissionanalyzer.data;

import com.prilevan.permissionanalyzer.data.util.RowHandler;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A row handler that takes every row of a query
 * (see {@link DBObject#executeQuery(java.sql.PreparedStatement, RowMapper)}).
 */
public interface RowMapper extends RowHandler {

	/** Handles one row */
	void map(ResultSet rs) throws SQLException, DBException;

	@Override
	default boolean handleRow(ResultSet rs) throws SQLException, DBException {
		map(rs);
		return true;
	}
}
