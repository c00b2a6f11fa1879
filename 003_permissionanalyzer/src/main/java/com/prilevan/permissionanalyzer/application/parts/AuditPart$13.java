/*
 * Row callback that adds one bar per result row. The value comes from column 1, and the category
 * is the full path of the file whose id is in column 2, looked up in FileInfoCache. A row whose id
 * is not cached is logged as a warning and left out, and reading continues with the next row.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.data.util.FileInfoCache;
import com.prilevan.permissionanalyzer.data.util.RowHandler;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.jfree.data.category.DefaultCategoryDataset;

class AuditPart$13 implements RowHandler {
	private final DefaultCategoryDataset dataset;
	/**
	 * Index 0 is the series key; indexes 1 and 2 are the texts before and after the id in the
	 * warning.
	 */
	private static final String[] labels = {
		xorDecode(toCharBuffer("")),
		xorDecode(toCharBuffer("")),
		xorDecode(toCharBuffer("")),
		
	};
	final AuditPart this$0;
	AuditPart$13(AuditPart p0, DefaultCategoryDataset p1)
	{
		this.this$0 = p0;
		this.dataset = p1;
	}
	@Override
	public boolean handleRow(ResultSet rs) throws SQLException, DBException {
		FileInfo fi = FileInfoCache.getFileInfo(rs.getInt(2));
		if(fi == null) {
			// Warns with the id read again from column 2, then returns true so the remaining rows
			// are still handled.
			AuditPart.logger.warn(new StringBuilder(labels[1]).append(rs.getInt(2)).append(labels[2]).toString());
			return true;
		}
		dataset.addValue(rs.getInt(1), labels[0], fi.buildFullPath());
		return true;
	}

	private static char[] toCharBuffer(java.lang.String sourceStringValue) {
		char[] cryptChars = sourceStringValue.toCharArray();
		if (cryptChars.length == 1) {
			cryptChars[0] ^= 0x21;
		}
		return cryptChars;
	}

	/**
	 * Builds each label at class load by XOR with a key picked by index mod 5, then interns it.
	 */
	private static java.lang.String xorDecode(char[] chars) {
		for (int index = 0, length = chars.length; index < length; index++) {
			chars[index] ^= switch (index % 5) {
			case 0 -> 0x66;
			case 1 -> 0x4f;
			case 2 -> 0x56;
			case 3 -> 0x3a;
			default -> 0x21;
			};
		}
		return new String(chars).intern();
	}
}
