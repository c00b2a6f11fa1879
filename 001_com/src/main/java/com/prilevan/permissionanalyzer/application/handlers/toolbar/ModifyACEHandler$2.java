/*
 * Scans file rows and collects their ids into a list supplied by the caller. It skips rows whose
 * path starts with an entry in a second caller-supplied list of blocking paths, and adds to that
 * list each blocking row it meets. Both lists are shared with the enclosing handler and changed in
 * place. matches returns true for every row, so the results exist only in those lists.
 */
package com.prilevan.permissionanalyzer.application.handlers.toolbar;

import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.util.RowMatcher;

import gnu.trove.list.array.TIntArrayList;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

class ModifyACEHandler$2 implements RowMatcher {

	private static char[] toXorChars(String paramStr) {

		char[] xorChars = paramStr.toCharArray();

		if (xorChars.length == 1)
			xorChars[ 0 ] ^= 95;

		return xorChars;
	}

	// Reverses the position-dependent XOR applied to the string constants.
	private static String xorDecode(char[] xorChars) {

		for (int i = 0, n = xorChars.length; i < n; ++i) {
			switch(i % 5) {
			case 0:
				xorChars[ i ] ^= 86;
				break;
			case 1:
				xorChars[ i ] ^= 77;
				break;
			case 2:
				xorChars[ i ] ^= 35;
				break;
			case 3:
				xorChars[ i ] ^= 99;
				break;
			default:
				xorChars[ i ] ^= 95;
			}
		}
		return new String(xorChars).intern();
	}
	final ModifyACEHandler outer;
	ModifyACEHandler$2(ModifyACEHandler handler, List blockedInheritanceFilesArg, TIntArrayList subfileIdsArg) {
		this.outer = handler;
		this.blockedInheritanceFiles = blockedInheritanceFilesArg;
		this.subfileIds = subfileIdsArg;
	}
	@Override
	public boolean matches(ResultSet fileRow) throws SQLException, DBException {
		boolean testMode = ModifyACEHandler.testMode;
		boolean underBlocked = false;
		// Skip files lying below a file that blocks inheritance.
		for (Object blockedInheritanceFile : blockedInheritanceFiles) {
			// Entries are added while rows are read, so a row is skipped only if its blocking row
			// came earlier. Rows must arrive with parents before their descendants for a whole
			// subtree to be skipped.
			if (fileRow.getString(strings[ 0 ]).startsWith((String) blockedInheritanceFile)) {
				underBlocked = true;
				if (!testMode)
					break;
			}
		}

		if (!underBlocked) {
			// Outside test mode, a blocking row records its path and returns without its id being
			// collected. In test mode it falls through, and its id is added when the strings[1]
			// column is false.
			if (fileRow.getBoolean(strings[ 4 ])) {
				blockedInheritanceFiles.add(fileRow.getString(strings[ 2 ]));
				if (!testMode)
					return true;
			}

			if (!fileRow.getBoolean(strings[ 1 ])) {
				subfileIds.add(fileRow.getInt(strings[ 3 ]));
				return true;
			}
		}
		return true;
	}
	private final List blockedInheritanceFiles;
	private final TIntArrayList subfileIds;
	private final static String [] strings = new String[ 5 ];
	static {
		strings[ 0 ] = xorDecode(toXorChars(""));
		strings[ 1 ] = xorDecode(toXorChars(""));
		strings[ 2 ] = xorDecode(toXorChars(""));
		strings[ 3 ] = xorDecode(toXorChars(""));
		strings[ 4 ] = xorDecode(toXorChars(""));
	}
}
