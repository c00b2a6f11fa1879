package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.data.util.FileInfoCache;
import com.prilevan.permissionanalyzer.data.util.ResultSetRowHandler;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.jfree.data.category.DefaultCategoryDataset;

/**
 * Result handler that adds the full path and the count of each row to the
 * dataset
 */
class AuditPart$11 implements ResultSetRowHandler {
	final AuditPart this$0;
	/** Data set to store charting data in. */
	private final DefaultCategoryDataset ds;
	/** Index 1 is the series name, indexes 0 and 2 frame the warning message */
	private static final String[] seriesKey = { decode(toChars("")), decode(toChars("")),
			decode(toChars("")) };

	/**
	 * Constructor
	 */
	AuditPart$11(AuditPart this$0, DefaultCategoryDataset ds) {
		this.this$0 = this$0;
		this.ds = ds;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.prilevan.permissionanalyzer.data.util.ResultSetRowHandler#processRow(
	 * java.sql.ResultSet)
	 */
	@Override
	public boolean processRow(ResultSet rs) throws SQLException, DBException {
		// Get the full path for the results
		FileInfo fin = FileInfoCache.getFileInfo(rs.getInt(2));

		if (fin != null) {
			ds.addValue(rs.getInt(1), seriesKey[1], fin.getFullPath());
		} else {
			AuditPart.logger.warn(seriesKey[0] + rs.getInt(2) + seriesKey[2]);
		}
		return true;
	}

	/** Converts an encoded string to its characters. */
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 4;
		}
		return chars;
	}

	/** Decodes the characters with a repeating five-value XOR key. */
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 96;
				break;
			case 1:
				key = 87;
				break;
			case 2:
				key = 108;
				break;
			case 3:
				key = 86;
				break;
			default:
				key = 4;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
