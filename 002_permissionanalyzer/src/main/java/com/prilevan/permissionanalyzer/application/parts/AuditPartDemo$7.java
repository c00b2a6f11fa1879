package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.data.util.FileInfoCache;
import com.prilevan.permissionanalyzer.data.util.ResultSetRowHandler;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.jfree.data.category.DefaultCategoryDataset;

class AuditPartDemo$7 implements ResultSetRowHandler {

	final AuditPartDemo parent;
	private static final String seriesKey = xorDecode(xorCharsOf("")); //$NON-NLS-1$
	private final DefaultCategoryDataset dataset;

	AuditPartDemo$7(AuditPartDemo demo, DefaultCategoryDataset ds) {
		this.parent = demo;
		this.dataset = ds;
	}

	@Override
	public boolean handleRow(ResultSet rs) throws SQLException, DBException {
		FileInfo fi = FileInfoCache.getFileInfo(Integer.valueOf(rs.getInt(2)));
		dataset.addValue(rs.getInt(1), seriesKey, fi.getFullPath());
		return true;
	}

	/**
	 * Converts the encoded string to a char array (XOR part 1).
	 */
	private static char[] xorCharsOf(String str) {
		char[] chars = str.toCharArray();
		if (chars.length == 1) {
			// short strings get their first char masked with the last key
			chars[0] ^= 'C';
		}
		return chars;
	}

	/**
	 * Decodes the char array with a repeating five-char XOR key (XOR part 2).
	 */
	private static String xorDecode(char[] xored) {
		for (int i = 0, len = xored.length; i < len; i++) {
			char c = xored[i];
			switch (i % 5) {
			case 0: c ^= 85; break;
			case 1: c ^= 9; break;
			case 2: c ^= 37; break;
			case 3: c ^= 86; break;
			case 4: c ^= 67; break;
			}
			xored[i] = c;
		}
		String string = new String(xored);
		return string.intern();
	}
}
