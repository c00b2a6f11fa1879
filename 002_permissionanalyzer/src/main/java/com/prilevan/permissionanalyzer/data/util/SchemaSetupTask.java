/*
 * Runs a fixed schema rework as a progress-reporting job. It drops a set of foreign keys, runs SQL
 * statements built from a table of strings, then adds the same keys back in the same class order.
 * All SQL text and key names come from the static strings table, which is filled once at class
 * load by passing each entry through stringToChars and then decodeString. Some statements are
 * assembled from a single value read by a preceding query, and twelve names each feed six
 * templated statements, with one monitor step per name. Any exception ends the run early and is
 * only logged, so run returns normally to its caller.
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

/** Reworks the database schema, reporting its progress to a monitor. */
class SchemaSetupTask implements IRunnableWithProgress {
	
	final DatabaseUpgradeTask upgradeTask;
	
	SchemaSetupTask(DatabaseUpgradeTask upgradeTask) {
		this.upgradeTask = upgradeTask;
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		try {
			// The total of 12 matches the twelve names in the loop below, which is the only place
			// that calls worked. Everything before the loop reports no progress.
			monitor.beginTask(strings[29], 12);
			
			// Each drop here has a matching addForeignKey call after the updates, with the same
			// pair of classes. The three-argument drops correspond to the five-argument adds, so a
			// key added to or removed from one list needs the same change in the other.
			DBUtil.dropForeignKey(FileInfo.class, FileInfo.class, strings[52]);
			
			DBUtil.dropForeignKey(AclItem.class, Member.class);
			DBUtil.dropForeignKey(AclItem.class, FileInfo.class);
			DBUtil.dropForeignKey(AclItem.class, FileInfo.class, strings[23]);
			DBUtil.dropForeignKey(AclItem.class, PermissionLookup.class, strings[32]);
			
			DBUtil.dropForeignKey(Membership.class, Member.class, strings[35]);
			
			DBUtil.dropForeignKey(Membership.class, Member.class);
			
			DBUtil.dropForeignKey(Member.class, Rdn.class);
			DBUtil.dropForeignKey(Member.class, Domain.class);
			DBUtil.dropForeignKey(Filter.class, FilterSet.class);
			DBUtil.dropForeignKey(Filter.class, Report.class);
			DBUtil.dropForeignKey(ReportFilterSet.class, Report.class);

			// These two updates, like every later statement up to the end of the loop, run while
			// the foreign keys above are dropped. The keys are only added again after the loop.
			DBObject.executeUpdate(strings[6]);
			
			DBObject.executeUpdate(strings[18]);

			// each query yields a single value that is spliced into the following statement
			ResultSet rs;
			rs = DBObject.executeQuery(strings[57], new Object[] {});
			// The result of next() is not checked. If the query yields no row, getString throws
			// SQLException, which lands in the catch block and skips every later step, including
			// re-adding the keys.
			rs.next();
			// The fetched value is appended directly into the statement text. A SQL NULL comes
			// back from getString as null, which string concatenation writes as the word null.
			DBObject.executeUpdate(strings[61] + rs.getString(1) + "");
			rs.close();
			
			rs = DBObject.executeQuery(strings[28], new Object[] {});
			rs.next();
			DBObject.executeUpdate(strings[53] + rs.getString(1) + "");
			rs.close();
			
			rs = DBObject.executeQuery(strings[5], new Object[] {});
			rs.next();
			DBObject.executeUpdate(strings[7] + rs.getString(1) + "");
			rs.close();
			
			rs = DBObject.executeQuery(strings[30], new Object[] {});
			rs.next();
			DBObject.executeUpdate(strings[12] + rs.getString(1) + "");
			rs.close();
			
			rs = DBObject.executeQuery(strings[14], new Object[] {});
			rs.next();
			DBObject.executeUpdate(strings[31] + rs.getString(1) + "");
			rs.close();
			
			rs = DBObject.executeQuery(strings[1], new Object[] {});
			rs.next();
			DBObject.executeUpdate(strings[19] + rs.getString(1) + "");
			rs.close();
			
			rs = DBObject.executeQuery(strings[15], new Object[] {});
			rs.next();
			DBObject.executeUpdate(strings[46] + rs.getString(1) + "");
			rs.close();
			
			rs = DBObject.executeQuery(strings[38], new Object[] {});
			rs.next();
			DBObject.executeUpdate(strings[3] + rs.getString(1) + "");
			rs.close();
			
			rs = DBObject.executeQuery(strings[39], new Object[] {});
			rs.next();
			DBObject.executeUpdate(strings[51] + rs.getString(1) + "");
			rs.close();
			
			rs = DBObject.executeQuery(strings[9], new Object[] {});
			rs.next();
			DBObject.executeUpdate(strings[37] + rs.getString(1) + "");
			rs.close();
			
			rs = DBObject.executeQuery(strings[10], new Object[] {});
			rs.next();
			DBObject.executeUpdate(strings[47] + rs.getString(1) + "");
			rs.close();
			
			rs = DBObject.executeQuery(strings[59], new Object[] {});
			rs.next();
			DBObject.executeUpdate(strings[58] + rs.getString(1) + "");
			rs.close();
			
			// six statements are run for each of these names, one progress step per name
			String[] upgrade01_nullSql = {
					strings[36],
					strings[43],
					strings[2],
					strings[22],
					strings[60],
					strings[21],
					strings[49],
					strings[44],
					strings[17],
					strings[8],
					strings[50],
					strings[64]
			};
			for(String nullSql: upgrade01_nullSql) {
				// For each name the six statements are prefix plus name plus suffix, with a
				// different prefix and suffix pair each time, run in this fixed order. If one
				// throws, names earlier in the array stay processed and the remaining ones are
				// not.
				DBObject.executeUpdate(strings[56] + nullSql + strings[11]);
				DBObject.executeUpdate(strings[34] + nullSql + strings[62]);
				DBObject.executeUpdate(strings[45] + nullSql + strings[48]);
				DBObject.executeUpdate(strings[20] + nullSql + strings[65]);
				DBObject.executeUpdate(strings[55] + nullSql + strings[41]);
				DBObject.executeUpdate(strings[40] + nullSql + strings[26]);
				// One tick per completed name, twelve in all, which reaches the total set in
				// beginTask.
				monitor.worked(1);
			}
			
			// Re-adds the keys dropped at the start, in the same class order. The variants with
			// explicit names take two strings and a false flag where their drops took one string.
			DBUtil.addForeignKey(FileInfo.class, FileInfo.class, strings[4], strings[63], false);
			
			DBUtil.addForeignKey(AclItem.class, Member.class);
			DBUtil.addForeignKey(AclItem.class, FileInfo.class);
			DBUtil.addForeignKey(AclItem.class, FileInfo.class, strings[13], strings[16], false);
			DBUtil.addForeignKey(AclItem.class, PermissionLookup.class, strings[33], strings[24], false);
			
			DBUtil.addForeignKey(Membership.class, Member.class, strings[25], strings[54], false);
			
			DBUtil.addForeignKey(Membership.class, Member.class);
			
			DBUtil.addForeignKey(Member.class, Rdn.class);
			DBUtil.addForeignKey(Member.class, Domain.class);
			DBUtil.addForeignKey(Filter.class, FilterSet.class);
			DBUtil.addForeignKey(Filter.class, Report.class);
			DBUtil.addForeignKey(ReportFilterSet.class, Report.class);
			
			// These final two statements run only after every key has been added back.
			DBObject.executeUpdate(strings[0]);
			
			DBObject.executeUpdate(strings[27]);

		} catch(Exception e0) {
			// The catch covers every step above, so any failure is logged with its stack trace and
			// run returns without throwing InvocationTargetException. The monitor and the schema
			// are left at whatever point the failing step reached.
			DBUtil.logger.error(strings[42], e0);
		}
	}

	/**
	 * Holds 66 entries, indices 0 to 65, and run reads each one. The static block fills them at
	 * class initialisation, before any call to run can use them.
	 */
	private static final String[] strings = new String[66];
	static {
	// Every entry goes through stringToChars first and decodeString second. The order matters for
	// one-character strings, whose single char receives two masks.
	strings[0] = decodeString(stringToChars(""));
	strings[1] = decodeString(stringToChars(""));
	strings[2] = decodeString(stringToChars(""));
	strings[3] = decodeString(stringToChars(""));
	strings[4] = decodeString(stringToChars(""));
	strings[5] = decodeString(stringToChars(""));
	strings[6] = decodeString(stringToChars(""));
	strings[7] = decodeString(stringToChars(""));
	strings[8] = decodeString(stringToChars(""));
	strings[9] = decodeString(stringToChars(""));
	strings[10] = decodeString(stringToChars(""));
	strings[11] = decodeString(stringToChars(""));
	strings[12] = decodeString(stringToChars(""));
	strings[13] = decodeString(stringToChars(""));
	strings[14] = decodeString(stringToChars(""));
	strings[15] = decodeString(stringToChars(""));
	strings[16] = decodeString(stringToChars(""));
	strings[17] = decodeString(stringToChars(""));
	strings[18] = decodeString(stringToChars(""));
	strings[19] = decodeString(stringToChars(""));
	strings[20] = decodeString(stringToChars(""));
	strings[21] = decodeString(stringToChars(""));
	strings[22] = decodeString(stringToChars(""));
	strings[23] = decodeString(stringToChars(""));
	strings[24] = decodeString(stringToChars(""));
	strings[25] = decodeString(stringToChars(""));
	strings[26] = decodeString(stringToChars(""));
	strings[27] = decodeString(stringToChars(""));
	strings[28] = decodeString(stringToChars(""));
	strings[29] = decodeString(stringToChars(""));
	strings[30] = decodeString(stringToChars(""));
	strings[31] = decodeString(stringToChars(""));
	strings[32] = decodeString(stringToChars(""));
	strings[33] = decodeString(stringToChars(""));
	strings[34] = decodeString(stringToChars(""));
	strings[35] = decodeString(stringToChars(""));
	strings[36] = decodeString(stringToChars(""));
	strings[37] = decodeString(stringToChars(""));
	strings[38] = decodeString(stringToChars(""));
	strings[39] = decodeString(stringToChars(""));
	strings[40] = decodeString(stringToChars(""));
	strings[41] = decodeString(stringToChars(""));
	strings[42] = decodeString(stringToChars(""));
	strings[43] = decodeString(stringToChars(""));
	strings[44] = decodeString(stringToChars(""));
	strings[45] = decodeString(stringToChars(""));
	strings[46] = decodeString(stringToChars(""));
	strings[47] = decodeString(stringToChars(""));
	strings[48] = decodeString(stringToChars(""));
	strings[49] = decodeString(stringToChars(""));
	strings[50] = decodeString(stringToChars(""));
	strings[51] = decodeString(stringToChars(""));
	strings[52] = decodeString(stringToChars(""));
	strings[53] = decodeString(stringToChars(""));
	strings[54] = decodeString(stringToChars(""));
	strings[55] = decodeString(stringToChars(""));
	strings[56] = decodeString(stringToChars(""));
	strings[57] = decodeString(stringToChars(""));
	strings[58] = decodeString(stringToChars(""));
	strings[59] = decodeString(stringToChars(""));
	strings[60] = decodeString(stringToChars(""));
	strings[61] = decodeString(stringToChars(""));
	strings[62] = decodeString(stringToChars(""));
	strings[63] = decodeString(stringToChars(""));
	strings[64] = decodeString(stringToChars(""));
	strings[65] = decodeString(stringToChars(""));
	}
	
	/**
	 * Returns the new array from toCharArray, so decodeString can mask it in place without
	 * changing the source String. A one-character input is XORed with 22 here and then with 97 in
	 * decodeString, since its index is 0, so its total mask is 97 ^ 22 = 119. Longer inputs skip
	 * this extra step.
	 */
	private static char[] stringToChars(String encodedString) {
		char[] result = encodedString.toCharArray();
		// single-character strings get an extra mask on their only character
		if(result.length == 1) {
			result[0] ^= '\u0016';
		}
		return result;
	}
	
	
	/** Undoes the repeating five-value XOR mask in place and interns the result. */
	private static String decodeString(char[] encodedString) {
		// ch is the same array as the argument, so the caller's array is overwritten with the
		// decoded text.
		char[] ch = encodedString;

		int finish = ch.length;
		for(int i = 0; i < finish; ++i) {
			char c = ch[i];
			int mask = 0;
			// The mask cycles with period five by position. For example, index 7 gives 7 % 5 = 2,
			// so that char is XORed with 'H', while index 9 gives 4 and takes the default mask of
			// 22.
			switch(i % 5) {
			case 0: mask = 97;
				break;
			case 1: mask = 'M';
				break;
			case 2: mask = 'H';
				break;
			case 3: mask = 1;
				break;
			default: mask = '\u0016';
				break;
			}
			// XOR is its own inverse, so applying the same position masks to the result would give
			// back the input.
			ch[i] = (char)(c ^ mask);
		}
		// intern() makes equal decoded strings share one instance from the JVM string pool.
		return new String(ch).intern();
	}

}
