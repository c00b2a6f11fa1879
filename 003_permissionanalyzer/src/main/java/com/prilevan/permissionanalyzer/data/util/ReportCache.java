/*
 * Caches Report objects by id in an unbounded static map. On a miss, getReport fills the map from
 * Report.findById. For an id with no row, it logs a warning and throws DBException, so it never
 * returns null. removeReport and clearAll let callers drop entries.
 */
package com.prilevan.permissionanalyzer.data.util;

import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.Report;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportCache {

	private final static Logger logger = LoggerFactory.getLogger(ReportCache.class.getName());
	private final static Map<Integer, Report> reportsById = new HashMap<>();


	public static void clearAll() {
		reportsById.clear();
	}

	public static Report getReport(Integer reportId) throws DBException {

		Report r = reportsById.get(reportId);
		if( r != null && logger.isTraceEnabled() ){
			logger.trace(encodedStrings[0] + r.toString());
		}

		if( r == null ){
			r = Report.findById(reportId);

			if( r != null ){
				cacheReport(r);
			}
		}

		// Null here means the id was neither cached nor found by findById, and this failed lookup
		// is not cached.
		if( r == null ){
			logger.warn(encodedStrings[2]+reportId+encodedStrings[3]);
			throw new DBException(encodedStrings[4]+reportId+encodedStrings[1]);
		}

		return r;
	}

	public static void removeReport(Integer reportId){
		reportsById.remove(reportId);
	}

	/**
	 * Keyed by r.getId(), so caching a report with an existing id replaces the old entry.
	 */
	public static void cacheReport(Report r){
		reportsById.put(r.getId(), r);
	}

	private static final String[] encodedStrings = {
			xorDecode(xorChars("")),
			xorDecode(xorChars("")),
			xorDecode(xorChars("")),
			xorDecode(xorChars("")),
			xorDecode(xorChars(""))
	};

	private static char[] xorChars(String value) {
		char[] chars = value.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 71;
		}
		return chars;
	}

	/**
	 * XORs each char with keys cycling 45, 30, 47, 108 and 71 by index mod 5, after xorChars has
	 * flipped any single-char input with 71.
	 */
	private static String xorDecode(char[] chars) {
		int len = chars.length;
		for (int i = 0; len > i; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 45;
					break;
				case 1:
					key = 30;
					break;
				case 2:
					key = 47;
					break;
				case 3:
					key = 108;
					break;
				default:
					key = 71;
					break;
			}
			chars[i] = (char)(chars[i] ^ key);

		}
		return new String(chars).intern();
	}
}
