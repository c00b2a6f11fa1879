/*
 * Runs a database maintenance pass as an Eclipse progress runnable, with every SQL text and column
 * name taken by index from the static strings table. Relations between the entity classes are
 * first detached through DBUtil. Two standalone statements and twelve query-then-statement pairs
 * follow, then six statements for each of twelve table names, advancing the monitor once per
 * table. The relations are then reattached in the same order they were detached, and two closing
 * statements run. Any exception stops the pass where it occurred and is only logged.
 */
package com.prilevan.permissionanalyzer.data.util;

import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.DBObject;
import com.prilevan.permissionanalyzer.data.Domain;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.data.Filter;
import com.prilevan.permissionanalyzer.data.FilterSet;
import com.prilevan.permissionanalyzer.data.Member;
import com.prilevan.permissionanalyzer.data.Membership;
import com.prilevan.permissionanalyzer.data.PermissionLookup;
import com.prilevan.permissionanalyzer.data.Rdn;
import com.prilevan.permissionanalyzer.data.Report;
import com.prilevan.permissionanalyzer.data.ReportFilterSet;

import java.lang.reflect.InvocationTargetException;
import java.sql.ResultSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Task that runs a series of database statements with progress reporting.
 */
class DatabaseSetupTask implements IRunnableWithProgress {

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		try {
			// The total of 12 matches the twelve table names below, each reporting one unit; the
			// detach, query and attach phases report no progress.
			monitor.beginTask(strings[44], 12);

			// The detach calls here and the attach calls further down form matching lists in the
			// same order, so a relation added to one list needs its counterpart in the other.
			DBUtil.detachRelationByColumn(FileInfo.class, FileInfo.class, strings[11]);
			DBUtil.detachRelation(AclItem.class, Member.class);
			DBUtil.detachRelation(AclItem.class, FileInfo.class);
			DBUtil.detachRelationByColumn(AclItem.class, FileInfo.class, strings[27]);
			DBUtil.detachRelationByColumn(AclItem.class, PermissionLookup.class, strings[20]);
			DBUtil.detachRelationByColumn(Membership.class, Member.class, strings[21]);
			DBUtil.detachRelation(Membership.class, Member.class);
			DBUtil.detachRelation(Member.class, Rdn.class);
			DBUtil.detachRelation(Member.class, Domain.class);

			DBUtil.detachRelation(Filter.class, FilterSet.class);
			DBUtil.detachRelation(Filter.class, Report.class);
			DBUtil.detachRelation(ReportFilterSet.class, Report.class);

			// These two statements run after every relation is detached and before any of the
			// value queries.
			DBObject.executeStatement(strings[4]);
			DBObject.executeStatement(strings[45]);

			// each query yields a single value that is appended to the following statement
			ResultSet queryResult = DBObject.executeQuery(strings[29], new Object[0]);
			// The return value of next() is not checked, so a query with no rows makes getString
			// throw, which ends the whole pass in the catch block.
			queryResult.next();
			DBObject.executeStatement(strings[18] + queryResult.getString(1) + "");
			// Each result set is closed before the variable is reused for the next query, so only
			// one is open at a time.
			queryResult.close();

			queryResult = DBObject.executeQuery(strings[42], new Object[0]);
			queryResult.next();
			DBObject.executeStatement(strings[32] + queryResult.getString(1) + "");
			queryResult.close();

			queryResult = DBObject.executeQuery(strings[65], new Object[0]);
			queryResult.next();
			DBObject.executeStatement(strings[3] + queryResult.getString(1) + "");
			queryResult.close();

			queryResult = DBObject.executeQuery(strings[2], new Object[0]);
			queryResult.next();
			DBObject.executeStatement(strings[51] + queryResult.getString(1) + "");
			queryResult.close();

			queryResult = DBObject.executeQuery(strings[64], new Object[0]);
			queryResult.next();
			DBObject.executeStatement(strings[60] + queryResult.getString(1) + "");
			queryResult.close();

			queryResult = DBObject.executeQuery(strings[55], new Object[0]);
			queryResult.next();
			DBObject.executeStatement(strings[28] + queryResult.getString(1) + "");
			queryResult.close();

			queryResult = DBObject.executeQuery(strings[13], new Object[0]);
			queryResult.next();
			DBObject.executeStatement(strings[50] + queryResult.getString(1) + "");
			queryResult.close();

			queryResult = DBObject.executeQuery(strings[63], new Object[0]);
			queryResult.next();
			DBObject.executeStatement(strings[62] + queryResult.getString(1) + "");
			queryResult.close();

			queryResult = DBObject.executeQuery(strings[38], new Object[0]);
			queryResult.next();
			DBObject.executeStatement(strings[58] + queryResult.getString(1) + "");
			queryResult.close();

			queryResult = DBObject.executeQuery(strings[12], new Object[0]);
			queryResult.next();
			DBObject.executeStatement(strings[43] + queryResult.getString(1) + "");
			queryResult.close();

			queryResult = DBObject.executeQuery(strings[61], new Object[0]);
			queryResult.next();
			DBObject.executeStatement(strings[53] + queryResult.getString(1) + "");
			queryResult.close();

			queryResult = DBObject.executeQuery(strings[46], new Object[0]);
			queryResult.next();
			DBObject.executeStatement(strings[33] + queryResult.getString(1) + "");
			queryResult.close();

			// Twelve names, one per unit of monitor work.
			String[] tableNames = { strings[49], strings[8], strings[15], strings[22], strings[0], strings[6],
					strings[54], strings[56], strings[17], strings[31], strings[35], strings[26] };
			for (String tableName : tableNames) {
				// Each statement is a prefix, the table name and a suffix joined together; the six
				// run in this fixed order for one table before the next table starts.
				DBObject.executeStatement(strings[24] + tableName + strings[36]);
				DBObject.executeStatement(strings[9] + tableName + strings[5]);
				DBObject.executeStatement(strings[39] + tableName + strings[19]);
				DBObject.executeStatement(strings[10] + tableName + strings[34]);
				DBObject.executeStatement(strings[37] + tableName + strings[14]);
				DBObject.executeStatement(strings[57] + tableName + strings[1]);
				// Progress advances only after all six statements for a table have succeeded.
				monitor.worked(1);
			}

			// The column-based attach calls take two column names where the matching detach call
			// took one.
			DBUtil.attachRelationByColumns(FileInfo.class, FileInfo.class, strings[16], strings[7]);
			DBUtil.attachRelation(AclItem.class, Member.class);
			DBUtil.attachRelation(AclItem.class, FileInfo.class);
			DBUtil.attachRelationByColumns(AclItem.class, FileInfo.class, strings[47], strings[40]);
			DBUtil.attachRelationByColumns(AclItem.class, PermissionLookup.class, strings[30], strings[41]);
			DBUtil.attachRelationByColumns(Membership.class, Member.class, strings[52], strings[25]);
			DBUtil.attachRelation(Membership.class, Member.class);

			DBUtil.attachRelation(Member.class, Rdn.class);
			DBUtil.attachRelation(Member.class, Domain.class);

			DBUtil.attachRelation(Filter.class, FilterSet.class);
			DBUtil.attachRelation(Filter.class, Report.class);
			DBUtil.attachRelation(ReportFilterSet.class, Report.class);
			// These two statements run only once every relation has been reattached.
			DBObject.executeStatement(strings[59]);
			DBObject.executeStatement(strings[23]);
		} catch (Exception ex) {
			// Nothing is rethrown, so callers of run never see a failure; whatever ran before the
			// exception, such as detached relations, is left as it is.
			DBUtil.logger.error(strings[48], ex);
		}
	}

	/**
	 * Decodes an obfuscated string constant by XOR-ing it with a repeating key.
	 * 
	 * @param a
	 *            characters to decode, modified in place
	 * @return the decoded, interned string
	 */
	private static final String value(char[] a) {
		// The key character repeats every five positions; for example index 7 gives 7 % 5 = 2 and
		// uses the third key character. Since XOR undoes itself, running the same array through
		// this loop twice gives back the input.
		for (int i = 0, l = a.length; i < l; i++) {
			char base = a[i];
			switch (i % 5) {
			case 0:
				base ^= '{';
				break;
			case 1:
				base ^= '$';
				break;
			case 2:
				base ^= 'O';
				break;
			case 3:
				base ^= 'l';
				break;
			default:
				base ^= 'N';
				break;
			}
			a[i] = base;
		}
		// Interning makes equal results share one String instance.
		return new String(a).intern();
	}

	// single-character strings get an extra XOR before decoding
	private static char[] encode(String s) {
		char[] a = s.toCharArray();
		if (a.length == 1) {
			// A one-character array is XORed here and again with the position-0 key in value, so
			// its single character gets both keys applied.
			a[0] = (char) (a[0] ^ 'N');
		}
		return a;
	}

	/**
	 * Built once during class initialization, before run can execute; it holds 66 entries, and run
	 * addresses them only by index.
	 */
	private static final String[] strings = { value(encode("")), value(encode("")), value(encode("")),
			value(encode("")), value(encode("")), value(encode("")),
			value(encode("")), value(encode("")), value(encode("")),
			value(encode("")), value(encode("")), value(encode("")),
			value(encode("")), value(encode("")), value(encode("")),
			value(encode("")), value(encode("")), value(encode("")),
			value(encode("")), value(encode("")), value(encode("")),
			value(encode("")), value(encode("")), value(encode("")),
			value(encode("")), value(encode("")), value(encode("")),
			value(encode("")), value(encode("")), value(encode("")),
			value(encode("")), value(encode("")), value(encode("")),
			value(encode("")), value(encode("")), value(encode("")),
			value(encode("")), value(encode("")), value(encode("")),
			value(encode("")), value(encode("")), value(encode("")),
			value(encode("")), value(encode("")), value(encode("")),
			value(encode("")), value(encode("")), value(encode("")),
			value(encode("")), value(encode("")), value(encode("")),
			value(encode("")), value(encode("")), value(encode("")),
			value(encode("")), value(encode("")), value(encode("")),
			value(encode("")), value(encode("")), value(encode("")),
			value(encode("")), value(encode("")), value(encode("")),
			value(encode("")), value(encode("")), value(encode("")) };

}
