/*
 * Turns each result-set row into a Membership built from its first two integer columns and saves
 * it at once, so one database write happens per row handled.
 */
package com.prilevan.permissionanalyzer.data.util;

import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.Membership;

import java.sql.ResultSet;
import java.sql.SQLException;

class MembershipRowMapper implements ResultSetRowHandler
{
    @Override
    public boolean handleRow(ResultSet rs) throws SQLException, DBException
    {
        // JDBC getInt returns 0 for a SQL NULL, so a null in either column is saved as 0 rather
        // than rejected.
        Membership membership = new Membership(
                rs.getInt(1),
                rs.getInt(2));
        membership.save();

        return true;
    }
}
