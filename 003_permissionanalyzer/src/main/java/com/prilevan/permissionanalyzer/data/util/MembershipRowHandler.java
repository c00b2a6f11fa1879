/*
 * Converts each result row into a Membership built from the first two integer columns, saves it,
 * and always returns true.
 */
package com.prilevan.permissionanalyzer.data.util;

import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.Membership;

import java.sql.ResultSet;
import java.sql.SQLException;

class MembershipRowHandler implements RowHandler {

	@Override
	public boolean handleRow(ResultSet rs) throws SQLException, DBException {
		// A SQL NULL column reads as 0 through getInt.
		Membership ur = new Membership(Integer.valueOf(rs.getInt(1)),Integer.valueOf(rs.getInt(2)));
		ur.save();
		return true;
	}
}
