/*
 * Caches Rdn rows in two static maps, one keyed by name string and one by id, and loads from the
 * database on a miss. getRdnByName queries by name and, when nothing matches, creates and saves a
 * new Rdn. getRdnById returns null for an unknown id. Before storing an entry, cacheRdn trims
 * either map once it exceeds MAX_RDNS.
 */
package com.prilevan.permissionanalyzer.data.util;

import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.Rdn;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RdnCache {

	private final static Logger logger = LoggerFactory.getLogger(RdnCache.class.getName());
	private final static Map<String,Rdn> rdnsByName = new HashMap<>(100);
	private final static Map<Integer,Rdn> rdnsById = new HashMap<>(100);
	private static final int MAX_RDNS = 5000;

	public static void clearAll() {
		rdnsByName.clear();
		rdnsById.clear();
	}

	public static Rdn getRdnByName(String rdnString) throws DBException {
		Rdn rdn = rdnsByName.get(rdnString);
		if(rdn != null && logger.isTraceEnabled()) {
			logger.trace(encodedStrings[1]+rdn.toString());
		}
		if( rdn == null ){
			// A found row goes through cacheRdn, which stores it in rdnsById. A newly created row
			// is saved and put directly into rdnsByName.
			rdn = Rdn.findOne(encodedStrings[0], rdnString);
			if( rdn != null ){
				cacheRdn(rdn);
			} else {
				rdn = new Rdn(rdnString);
				rdn.save();
				rdnsByName.put(rdnString, rdn);
			}
		}

		return rdn;
	}

	public static Rdn getRdnById(int rdnId) throws DBException {
		Rdn rdn = rdnsById.get(rdnId);
		if(rdn != null && logger.isTraceEnabled()) {
			logger.trace(encodedStrings[3]+rdn.toString());
		}

		if( rdn == null ){
			// Returns null when no row has this id, and that miss is not cached.
			rdn = Rdn.findById(rdnId);
			if( rdn != null ){
				cacheRdn(rdn);
			}
		}

		return rdn;
	}

	public static void cacheRdn(Rdn r){
		// Each map is checked separately: trimming starts once a map holds 5001 entries and
		// removes 2500 of them.
		if( MAX_RDNS < rdnsByName.size() ){
			if(logger.isTraceEnabled()) {
				logger.trace(encodedStrings[4]);
			}
			trimMap( rdnsByName );
		}

		if( MAX_RDNS < rdnsById.size() ){
			if(logger.isTraceEnabled()) {
				logger.trace(encodedStrings[5]);
			}
			trimMap( rdnsById );
		}

		rdnsById.put(r.getId(), r);
	}

	/**
	 * Removes MAX_RDNS / 2 = 2500 keys in HashMap iteration order, which is unrelated to insertion
	 * order, so which entries are dropped cannot be predicted.
	 */
	private static void trimMap(Map m){
		int count = 0;
		int trimTo = MAX_RDNS / 2;
		logger.debug(encodedStrings[2]);

		Iterator iterator = m.keySet().iterator();
		while (iterator.hasNext() && count < trimTo) {
			iterator.next();
			iterator.remove();
			count++;
		}
	}

	private static final String[] encodedStrings = {
			xorDecode(xorChars("")),
			xorDecode(xorChars("")),
			xorDecode(xorChars("")),
			xorDecode(xorChars("")),
			xorDecode(xorChars("")),
			xorDecode(xorChars(""))
	};

	private static char[] xorChars(String value) {
		char[] chars = value.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 48;
		}
		return chars;
	}

	/**
	 * Uses the same per-index XOR as the other caches but with keys 112, 83, 10, 55 and 48;
	 * xorChars flips a single-char input with 48.
	 */
	private static String xorDecode(char[] chars) {
		int len = chars.length;
		for (int i = 0; len > i; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 112;
					break;
				case 1:
					key = 83;
					break;
				case 2:
					key = 10;
					break;
				case 3:
					key = 55;
					break;
				default:
					key = 48;
					break;
			}
			chars[i] = (char)(chars[i] ^ key);

		}
		return new String(chars).intern();
	}
}
