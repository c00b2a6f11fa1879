/*
 * Runs a fixed database maintenance sequence as an Eclipse runnable that reports progress. It
 * first drops a set of foreign keys between the data classes and executes two statements. It then
 * runs twelve query-then-execute steps, in which the first column of the first row each query
 * returns is appended to a statement prefix and the result is executed. Next it runs six
 * statements for each of twelve names, reporting one unit of progress per name. Finally it re-adds
 * the same foreign keys and executes two closing statements. All statement text and key names are
 * taken by index from the strings table.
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

class DatabaseSetupTask implements IRunnableWithProgress {

	final SchemaUpgrader schemaUpgrader;
	/**
	 * Table indexed throughout run; each entry is built once, at class load, by passing a literal
	 * through toXorChars and then xorDecode. Indices must stay aligned with their uses in run,
	 * since reordering entries silently changes which text each step uses.
	 */
	private static final String[] strings = new String[]{xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

	DatabaseSetupTask(SchemaUpgrader schemaUpgrader) {
		this.schemaUpgrader = schemaUpgrader;
	}

	/**
	 * Every step runs inside one try block, so the first exception ends the sequence and later
	 * steps never run. For example, a failure after the drops but before the re-adds leaves those
	 * foreign keys removed.
	 */
	public void run(IProgressMonitor pm) throws InvocationTargetException, InterruptedException {
		try {
			// Twelve units of work, matching the twelve names in the loop below, each of which
			// reports exactly one unit.
			pm.beginTask(strings[27],12);
			
			// The keys dropped here are re-added after the statements below in the same pairs and
			// order, so those statements run while these constraints are absent.
			DBUtil.dropNamedForeignKey(FileInfo.class,FileInfo.class,strings[51]);
			
			DBUtil.dropForeignKey(AclItem.class,Member.class);
			DBUtil.dropForeignKey(AclItem.class,FileInfo.class);
			DBUtil.dropNamedForeignKey(AclItem.class,FileInfo.class,strings[3]);
			DBUtil.dropNamedForeignKey(AclItem.class,PermissionLookup.class,strings[16]);
			
			DBUtil.dropNamedForeignKey(Membership.class,Member.class,strings[65]);
			DBUtil.dropForeignKey(Membership.class,Member.class);
			
			DBUtil.dropForeignKey(Member.class,Rdn.class);
			DBUtil.dropForeignKey(Member.class,Domain.class);

			DBUtil.dropForeignKey(Filter.class,FilterSet.class);
			DBUtil.dropForeignKey(Filter.class,Report.class);
			DBUtil.dropForeignKey(ReportFilterSet.class,Report.class);
			
			DBObject.execute(strings[2]);DBObject.execute(strings[28]);
			
			{
				// Each block reads a single value, but the result of rs.next() is not checked, so
				// an empty result makes getString throw and the outer catch ends the run. The
				// value is appended to the paired prefix and executed as one statement.
				ResultSet rs = DBObject.query(strings[12], new Object[0]);
				rs.next();
				DBObject.execute(new StringBuilder(strings[37]).append(rs.getString(1)).append("").toString());
				rs.close();
			}
			{
				ResultSet rs = DBObject.query(strings[29], new Object[0]);
				rs.next();
				DBObject.execute(new StringBuilder(strings[1]).append(rs.getString(1)).append("").toString());
				rs.close();
			}
			{
				ResultSet rs = DBObject.query(strings[8], new Object[0]);
				rs.next();
				DBObject.execute(new StringBuilder(strings[22]).append(rs.getString(1)).append("").toString());
				rs.close();
			}
			{
				ResultSet rs = DBObject.query(strings[57], new Object[0]);
				rs.next();
				DBObject.execute(new StringBuilder(strings[39]).append(rs.getString(1)).append("").toString());
				rs.close();
			}
			{
				ResultSet rs = DBObject.query(strings[48], new Object[0]);
				rs.next();
				DBObject.execute(new StringBuilder(strings[33]).append(rs.getString(1)).append("").toString());
				rs.close();
			}
			{
				ResultSet rs = DBObject.query(strings[52], new Object[0]);
				rs.next();
				DBObject.execute(new StringBuilder(strings[38]).append(rs.getString(1)).append("").toString());
				rs.close();
			}
			{
				ResultSet rs = DBObject.query(strings[55], new Object[0]);
				rs.next();
				DBObject.execute(new StringBuilder(strings[26]).append(rs.getString(1)).append("").toString());
				rs.close();
			}
			{
				ResultSet rs = DBObject.query(strings[35], new Object[0]);
				rs.next();
				DBObject.execute(new StringBuilder(strings[4]).append(rs.getString(1)).append("").toString());
				rs.close();
			}
			{
				ResultSet rs = DBObject.query(strings[49], new Object[0]);
				rs.next();
				DBObject.execute(new StringBuilder(strings[13]).append(rs.getString(1)).append("").toString());
				rs.close();
			}
			{
				ResultSet rs = DBObject.query(strings[5], new Object[0]);
				rs.next();
				DBObject.execute(new StringBuilder(strings[18]).append(rs.getString(1)).append("").toString());
				rs.close();
			}

			{
				ResultSet rs = DBObject.query(strings[7], new Object[0]);
				rs.next();
				DBObject.execute(new StringBuilder(strings[59]).append(rs.getString(1)).append("").toString());
				rs.close();
			}
			{
				ResultSet rs = DBObject.query(strings[43], new Object[0]);
				rs.next();
				DBObject.execute(new StringBuilder(strings[63]).append(rs.getString(1)).append("").toString());
				rs.close();
			}
			
			// Twelve names, each combined with the same six prefix and suffix pairs. For example,
			// the first statement for every name is strings[42] + name + strings[34], and the
			// sixth is strings[32] + name + strings[44].
			String[] names = new String[]{strings[20],strings[23],strings[58],strings[11],strings[41],strings[24],strings[46],strings[17],strings[14],strings[30],strings[10],strings[0]};
			for (String name : names) {
				DBObject.execute(new StringBuilder(strings[42]).append(name).append(strings[34]).toString());
				DBObject.execute(new StringBuilder(strings[53]).append(name).append(strings[50]).toString());
				DBObject.execute(new StringBuilder(strings[47]).append(name).append(strings[54]).toString());
				DBObject.execute(new StringBuilder(strings[19]).append(name).append(strings[9]).toString());
				DBObject.execute(new StringBuilder(strings[56]).append(name).append(strings[15]).toString());
				DBObject.execute(new StringBuilder(strings[32]).append(name).append(strings[44]).toString());
				pm.worked(1);
			}
			// Restores the keys dropped at the start. The named variants take a key name and a
			// second string, and pass false as the last argument.
			DBUtil.addNamedForeignKey(FileInfo.class,FileInfo.class,strings[6],strings[31],false);
			
			DBUtil.addForeignKey(AclItem.class,Member.class);
			DBUtil.addForeignKey(AclItem.class,FileInfo.class);
			DBUtil.addNamedForeignKey(AclItem.class,FileInfo.class,strings[64],strings[60],false);
			DBUtil.addNamedForeignKey(AclItem.class,PermissionLookup.class,strings[45],strings[62],false);
			DBUtil.addNamedForeignKey(Membership.class,Member.class,strings[21],strings[25],false);
			DBUtil.addForeignKey(Membership.class,Member.class);
			DBUtil.addForeignKey(Member.class,Rdn.class);
			DBUtil.addForeignKey(Member.class,Domain.class);
			DBUtil.addForeignKey(Filter.class,FilterSet.class);
			DBUtil.addForeignKey(Filter.class,Report.class);
			DBUtil.addForeignKey(ReportFilterSet.class,Report.class);

			DBObject.execute(strings[36]);DBObject.execute(strings[61]);
			
		}catch (Exception e) {
			// The exception is logged rather than rethrown, so the caller sees a normal return
			// even when a step failed.
			DBUtil.logger.error(strings[40],e);
		}
	}

	/**
	 * Converts the literal to a char array. Only a one-character array is changed first, by XOR
	 * with 0x37; xorDecode then XORs index 0 with 6, so the net change to that single character is
	 * XOR 0x31.
	 */
	private static char[] toXorChars(String code) {
		char[] chars = code.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x37;
		}
		return chars;
	}
	
	/**
	 * XORs each char in place with a key that cycles by position mod 5: 6, 7, 61, 63, 55. For
	 * example, index 7 uses 61 and index 9 uses 55. Applying the same pass twice restores the
	 * input. The string is interned, so equal results share one instance.
	 */
	private static String xorDecode(char[] chars) {
		for(int i=0, limit=chars.length; i<limit; i++) {
			chars[i] ^= (char) (i % 5 == 0 ? 6 : i % 5 == 1 ? 7 : i % 5 == 2 ? 61 : i % 5 == 3 ? 63 : 55);
		}
		return new String(chars).intern();
	}
}
