/*
 * Gathers subdirectory ids for ModifyACEHandler one row at a time. A row is skipped when its
 * labels[3] path starts with an entry already in val$blockedInheritanceDirectories. A row whose
 * labels[0] column is true contributes its labels[2] value to that list. Rows not skipped add
 * their labels[1] int to val$subdirectoryIds. The list is shared and grows as rows arrive, so a
 * parent must be seen before its children for them to be left out. Each call returns true.
 */
package com.prilevan.permissionanalyzer.application.handlers.toolbar;

import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.util.RowHandler;

import gnu.trove.list.array.TIntArrayList;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

class ModifyACEHandler$3 implements RowHandler {
	final ModifyACEHandler this$0;
	private final List val$blockedInheritanceDirectories;
	private final TIntArrayList val$subdirectoryIds;

	ModifyACEHandler$3(ModifyACEHandler handler, List blockedInheritanceDirectories, TIntArrayList subdirectoryIds) {
		this.this$0 = handler;
		val$blockedInheritanceDirectories = blockedInheritanceDirectories;
		val$subdirectoryIds = subdirectoryIds;
	}

	@Override
	public boolean handleRow(ResultSet set) throws SQLException, DBException {
		int flag = ModifyACEHandler.flag;
		// rows below a directory with blocked inheritance are skipped
		boolean underBlockedDirectory = false;
		Iterator iterator = val$blockedInheritanceDirectories.iterator();
		while (iterator.hasNext()) {
			String blockedPath = (String) iterator.next();
			// Prefix match on strings: a blocked D:\x covers a row path D:\x\y.
			if (set.getString(labels[3]).startsWith(blockedPath)) {
				underBlockedDirectory = true;
				if (flag == 0) {
					break;
				}
			}
		}
		if (underBlockedDirectory) {
			return true;
		}
		// The recorded directory makes later rows below it hit the skip test above.
		if (set.getBoolean(labels[0])) {
			val$blockedInheritanceDirectories.add(set.getString(labels[2]));
			if (flag == 0) {
				return true;
			}
		}
		val$subdirectoryIds.add(set.getInt(labels[1]));
		return true;
	}

	private static final String[] labels = {
			decode(decodeChars("")), //$NON-NLS-1$
			decode(decodeChars("")), //$NON-NLS-1$
			decode(decodeChars("")), //$NON-NLS-1$
			decode(decodeChars("")) //$NON-NLS-1$
	};

	private static char[] decodeChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= (char) 0x0D;
		}
		return chars;
	}

	/**
	 * Each char is XORed in place with the key for its index mod 5, so index 5 reuses the index 0
	 * key 0x72.
	 */
	private static String decode(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			switch (i % 5) {
			case 0:
				chars[i] ^= 0x72;
				break;
			case 1:
				chars[i] ^= 0x5D;
				break;
			case 2:
				chars[i] ^= 0x51;
				break;
			case 3:
				chars[i] ^= 0x2A;
				break;
			default:
				chars[i] ^= 0x0D;
			}
		}
		return new String(chars).intern();
	}
}
