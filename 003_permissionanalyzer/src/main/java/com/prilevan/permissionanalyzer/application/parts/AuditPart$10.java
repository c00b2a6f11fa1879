/*
 * Row callback that fills a bar-chart dataset. Each result row adds one value: the int in column
 * 2, under one fixed series key, with the string in column 1 as the category.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.util.RowHandler;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.jfree.data.category.DefaultCategoryDataset;

class AuditPart$10 implements RowHandler {
	private final DefaultCategoryDataset dataset;
	/**
	 * Series key shared by every row added here; it is built once at class load by the two helpers
	 * below.
	 */
	private static final String seriesKey = xorDecode(toCharBuffer(""));
	final AuditPart this$0;
	AuditPart$10(AuditPart p0, DefaultCategoryDataset p1)
	{
		this.this$0 = p0;
		this.dataset = p1;
	}
	@Override
	public boolean handleRow(ResultSet rs) throws SQLException, DBException {
		dataset.addValue(rs.getInt(2), seriesKey, rs.getString(1));
		// Returns true for every row, whatever the row holds.
		return true;
	}

	/**
	 * Only a one-char input is changed, by XOR with the same key xorDecode uses at index 4. Input
	 * of any other length comes back as an unchanged char array.
	 */
	private static char[] toCharBuffer(java.lang.String sourceStringValue) {
		char[] cryptChars = sourceStringValue.toCharArray();
		if (cryptChars.length == 1) {
			cryptChars[0] ^= 0x34;
		}
		return cryptChars;
	}

	/**
	 * XORs each char in place with one of five keys, chosen by index mod 5, then returns the
	 * interned String.
	 */
	private static java.lang.String xorDecode(char[] chars) {
		for (int index = 0, length = chars.length; index < length; index++) {
			chars[index] ^= switch (index % 5) {
			case 0 -> 0x3d;
			case 1 -> 0x67;
			case 2 -> 0x4d;
			case 3 -> 0x7b;
			default -> 0x34;
			};
		}
		return new String(chars).intern();
	}
}
