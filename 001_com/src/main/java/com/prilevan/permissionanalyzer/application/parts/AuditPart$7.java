/*
 * Row callback that copies each query row into a category dataset. Column 1, read as a string,
 * becomes the category key and column 2, read as an int, becomes the value, all under one series
 * name fixed at class load. It returns true for every row it is given.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.util.RowMatcher;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.jfree.data.category.DefaultCategoryDataset;

class AuditPart$7 implements RowMatcher {

	final AuditPart part;
	private final DefaultCategoryDataset dataset;
	/**
	 * Every row lands in this single series. A repeated category key replaces the earlier value,
	 * because addValue overwrites existing keys.
	 */
	private static final String seriesName = decodeStrings(prepareKey(""));

	AuditPart$7(AuditPart part, DefaultCategoryDataset dataset) {
		this.part = part;
		this.dataset = dataset;
	}

	@Override
	public boolean matches(ResultSet rs) throws SQLException, DBException {
		// rs.getInt returns 0 for SQL NULL, so a null count is plotted as 0.
		dataset.addValue(rs.getInt(2), seriesName, rs.getString(1));
		return true;
	}

	// XORs the first char of a single-char input before decoding
	private static char[] prepareKey(String in){
       char[] out = in.toCharArray();
       // A one-char input is XORed with 0x48 here, then with 0x67 at index 0.
       if (out.length == 1) out[0] = (char) (out[0] ^ 0x48);
       return out;
   }

   // XORs every char with a key chosen by its position modulo 5
   private static String decodeStrings(char[] encoded){
       // For example, index 4 falls to the default case and uses 0x48, and index 9 does the same.
       for (int i = 0; i < encoded.length; i++)
           switch (i % 5) {
               case 0: encoded[i] = (char) (encoded[i] ^ 0x67); break;
               case 1: encoded[i] = (char) (encoded[i] ^ 0x7b); break;
               case 2: encoded[i] = (char) (encoded[i] ^ 0x58); break;
               case 3: encoded[i] = (char) (encoded[i] ^ 0x17); break;
               default: encoded[i] = (char) (encoded[i] ^ 0x48);
           }
       return new String(encoded).intern();
   }
}
