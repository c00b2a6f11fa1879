/*
 * Row handler built the same way as AuditPart$8, with its own series key constant. For each row it
 * puts column 2 minus one into the dataset under category column 1 and returns true. The owner
 * field is stored but not read.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.util.ResultSetRowHandler;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.jfree.data.category.DefaultCategoryDataset;

class AuditPart$9 implements ResultSetRowHandler {
	final AuditPart owner;
	private final DefaultCategoryDataset dataset;
	private static final String seriesName = decodeText(toKeyedChars(""));
	AuditPart$9(AuditPart owner, DefaultCategoryDataset dataset) {
		super();
		this.owner = owner;
		this.dataset = dataset;
	}
	@Override
	public boolean handleRow(ResultSet set)
			throws SQLException, DBException {
		// For example, a row ("b", 1) is stored as 0 at category "b". A NULL count reads as 0 and
		// becomes -1, and a repeated category overwrites the earlier value.
		dataset.addValue(set.getInt(2) - 1, seriesName, set.getString(1));
		return true;
	}
	
	/**
	 * The mask is applied only when the input is exactly one character long.
	 */
	private static char[] toKeyedChars(String value) {
		char[] chars = value.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 0x3e;
		return chars;
	}
	
	// XOR-decodes the characters in place with a five-character key
	private static String decodeText(char[] value) {
		for (int i = 0, length = value.length; i < length; i++) {
			switch (i % 5) {
				case 0:
					value[i] ^= 'K';
					break;
				case 1:
					value[i] ^= 'Q';
					break;
				case 2:
					value[i] ^= 'P';
					break;
				case 3:
					value[i] ^= '&';
					break;
				default:
					value[i] ^= '>';
					break;
			}
		}
		return new String(value).intern();
	}
}
