/*
 * Collects file ids for ModifyACEHandler by reading one result-set row per call. A row is skipped
 * when its path string starts with an entry already in val$blockedInheritanceFiles, or when its
 * labels[4] column is true. A row whose labels[3] column is true adds its labels[0] value to that
 * list. Rows not skipped add their labels[2] int to val$subfileIds. Since the list grows during
 * the scan, a blocked row must come before the rows beneath it for them to be skipped. Every call
 * returns true.
 */
package com.prilevan.permissionanalyzer.application.handlers.toolbar;

import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.util.RowHandler;

import gnu.trove.list.array.TIntArrayList;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

class ModifyACEHandler$2 implements RowHandler {
	final ModifyACEHandler this$0;
	private final List val$blockedInheritanceFiles;
	private final TIntArrayList val$subfileIds;

	ModifyACEHandler$2(ModifyACEHandler handler, List blockedInheritanceFiles, TIntArrayList subfileIds) {
		this.this$0 = handler;
		val$blockedInheritanceFiles = blockedInheritanceFiles;
		val$subfileIds = subfileIds;
	}

	@Override
	public boolean handleRow(ResultSet set) throws SQLException, DBException {
		int flag = ModifyACEHandler.flag;
		// rows below a path with blocked inheritance are skipped
		boolean underBlockedPath = false;
		Iterator iterator = val$blockedInheritanceFiles.iterator();
		while (iterator.hasNext()) {
			String blockedPath = (String) iterator.next();
			// A plain string prefix test, so blocked C:\a matches a row path C:\a\b.txt.
			if (set.getString(labels[1]).startsWith(blockedPath)) {
				underBlockedPath = true;
				if (flag == 0) {
					break;
				}
			}
		}
		if (underBlockedPath) {
			return true;
		}
		// The path is recorded so that later rows beneath it are skipped.
		if (set.getBoolean(labels[3])) {
			val$blockedInheritanceFiles.add(set.getString(labels[0]));
			if (flag == 0) {
				return true;
			}
		}
		if (set.getBoolean(labels[4])) {
			return true;
		}
		// The id is added only after every skip check has passed.
		val$subfileIds.add(set.getInt(labels[2]));
		return true;
	}

	private static final String[] labels = {
			decode(decodeChars("")), //$NON-NLS-1$
			decode(decodeChars("")), //$NON-NLS-1$
			decode(decodeChars("")), //$NON-NLS-1$
			decode(decodeChars("")), //$NON-NLS-1$
			decode(decodeChars("")), //$NON-NLS-1$
	};

	private static char[] decodeChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= (char) 0x2E;
		}
		return chars;
	}

	/**
	 * Each char is XORed with one of five keys chosen by index mod 5, then the result is interned.
	 */
	private static String decode(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			switch (i % 5) {
			case 0:
				chars[i] ^= 0x1A;
				break;
			case 1:
				chars[i] ^= 0x21;
				break;
			case 2:
				chars[i] ^= 0x3A;
				break;
			case 3:
				chars[i] ^= 0x11;
				break;
			default:
				chars[i] ^= 0x2E;
			}
		}
		return new String(chars).intern();
	}

}
