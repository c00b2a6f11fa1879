package com.prilevan.permissionanalyzer.data;

import com.prilevan.permissionanalyzer.data.util.RowHandler;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A row handler that takes every row of a query.
 */
public abstract class DBObjectResult implements RowHandler {

	/** Handles one row */
	public abstract void process(ResultSet resultSet) throws SQLException;

	@Override
	public boolean handleRow(ResultSet rs) throws SQLException {
		process(rs);
		return true;
	}
}
