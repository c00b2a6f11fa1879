/*
 * Turns each query row into one dataset entry: the file id in column 2 is resolved through
 * FileInfoCache, and the count in column 1 is stored under a single series, keyed by the file's
 * full path. The series label is computed once, when the class initialises.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.data.util.FileInfoCache;
import com.prilevan.permissionanalyzer.data.util.RowMatcher;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.jfree.data.category.DefaultCategoryDataset;

class AuditPartDemo$8 implements RowMatcher {
	
	private final DefaultCategoryDataset dataset;

	AuditPartDemo$8(final AuditPartDemo auditPart, DefaultCategoryDataset dataset) {
		this.auditPart = auditPart;
		this.dataset = dataset;
	}

	@Override
	public boolean matches(ResultSet rs) throws SQLException, DBException {
		// The cache lookup can throw DBException, and the row is then not added.
		FileInfo fi = FileInfoCache.getFileInfo(rs.getInt(2));
		// Rows that share a full path overwrite each other in the dataset instead of adding
		// together.
		dataset.addValue(rs.getInt(1), seriesName, fi.buildFullPath());
		// Every row is accepted.
		return true;
	}
	
	private static final String seriesName = decode(toChars(""));

	private final AuditPartDemo auditPart;

	// Prepares an encoded literal; a single character gets its own key
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			// A lone character gets 0x4e applied here, then 104 in decode, since it sits at index
			// 0.
			chars[0] ^= 0x4e;
		}
		return chars;
	}

	// XOR-decodes an encoded literal with a five-value rolling key
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			// The key is chosen by index modulo 5. For example, index 7 gives 2, so the key is 48.
			switch (i % 5) {
				case 0:
					key = 104;
					break;
				case 1:
					key = 28;
					break;
				case 2:
					key = 48;
					break;
				case 3:
					key = 126;
					break;
				default:
					key = 78;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		// intern makes equal labels share one String instance.
		return new String(chars).intern();
	}
}
