package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.util.ResultSetRowHandler;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.jfree.data.category.DefaultCategoryDataset;

/**
 * Result handler that adds the name and the count of each row to the dataset
 */
class AuditPart$10 implements ResultSetRowHandler {
	final AuditPart this$0;
	/** Data set to store charting data in. */
	private final DefaultCategoryDataset ds;

	/** name of the data series */
	private static final String seriesKey = decode(toChars(""));
	
	/**
	 * Constructor
	 */
	AuditPart$10(AuditPart this$0, DefaultCategoryDataset ds) {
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
		ds.addValue(rs.getInt(2), seriesKey, rs.getString(1));
		return true;
	}

	/** Converts an encoded string to its characters. */
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x15;
		}
		return chars;
	}

	/** Decodes the characters with a repeating five-value XOR key. */
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 89;
				break;
			case 1:
				key = 89;
				break;
			case 2:
				key = 34;
				break;
			case 3:
				key = 7;
				break;
			default:
				key = 21;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
