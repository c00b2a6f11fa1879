/*
 * Directory version of the row filter. It collects directory ids into a shared TIntArrayList and
 * grows a shared list of blocking directory paths as it meets them. matches yields true for every
 * row, so callers read the outcome only from the two lists passed to the constructor.
 */
package com.prilevan.permissionanalyzer.application.handlers.toolbar;

import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.util.RowMatcher;

import gnu.trove.list.array.TIntArrayList;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

class ModifyACEHandler$3 implements RowMatcher {

	private static char[] toXorChars(String paramStr) {

		char[] xorChars = paramStr.toCharArray();

		if (xorChars.length == 1)
			xorChars[ 0 ] ^= 33;

		return xorChars;
	}

	// Reverses the position-dependent XOR applied to the string constants.
	private static String xorDecode(char[] xorChars) {

		for (int i = 0, n = xorChars.length; i < n; ++i) {
			switch(i % 5) {
			case 0:
				xorChars[ i ] ^= 35;
				break;
			case 1:
				xorChars[ i ] ^= 17;
				break;
			case 2:
				xorChars[ i ] ^= 32;
				break;
			case 3:
				xorChars[ i ] ^= 124;
				break;
			default:
				xorChars[ i ] ^= 33;
			}
		}
		return new String(xorChars).intern();
	}
	final ModifyACEHandler outer;


	ModifyACEHandler$3(ModifyACEHandler handler, List blockedInheritanceDirectoriesArg, TIntArrayList subdirectoryIdsArg) {

		this.outer = handler;
		this.blockedInheritanceDirectories = blockedInheritanceDirectoriesArg;
		this.subdirectoryIds = subdirectoryIdsArg;
	}
	@Override
	public boolean matches(ResultSet fileRow) throws SQLException, DBException {
		boolean testMode = ModifyACEHandler.testMode;
		boolean underBlocked = false;
		// Skip directories lying below a directory that blocks inheritance.
		for (Object blockedInheritanceDirectory : blockedInheritanceDirectories) {
			// A prefix match against any recorded blocking directory marks the row as lying below
			// it. Outside test mode the loop stops at the first match; test mode checks every
			// entry and reaches the same result.
			if (fileRow.getString(strings[ 1 ]).startsWith((String) blockedInheritanceDirectory)) {

				underBlocked = true;
				if (!testMode)
					break;
			}
		}

		if (!underBlocked) {
			// No further column is checked, so every directory not below a blocking one has its id
			// added. The exception is a blocking row outside test mode, which records its path and
			// returns before its id is added.
			if (fileRow.getBoolean(strings[ 0 ])) {
				blockedInheritanceDirectories.add(fileRow.getString(strings[ 3 ]));
				if (!testMode)
					return true;
			}
			subdirectoryIds.add(fileRow.getInt(strings[ 2 ]));
			return true;
		}
		return true;
	}
	private final List blockedInheritanceDirectories;
	private final TIntArrayList subdirectoryIds;
	private final static String [] strings = new String[ 4 ];
	static {
		strings[ 0 ] = xorDecode(toXorChars(""));
		strings[ 1 ] = xorDecode(toXorChars(""));
		strings[ 2 ] = xorDecode(toXorChars(""));
		strings[ 3 ] = xorDecode(toXorChars(""));
	}
}
