/*
 * Row callback for MembershipLoader.loadAll. For each member row it reads the id and name, reports
 * progress to the results view, resets the shared visited list and propagates every direct
 * membership of that user. Its boolean result goes back to the row loop.
 */
package com.prilevan.permissionanalyzer;

import com.prilevan.permissionanalyzer.application.ScanResultsView;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.Membership;
import com.prilevan.permissionanalyzer.data.util.RowHandler;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

class MembershipRowHandler implements RowHandler {

	private static final String[] texts = { decode(chars("")),
			decode(chars("")), decode(chars("")), decode(chars("")) };

	private final ScanResultsView statusListener;

	MembershipRowHandler(ScanResultsView statusListener) {
		this.statusListener = statusListener;
	}

	@Override
	public boolean handleRow(ResultSet rs) throws SQLException, DBException {

		int userId = rs.getInt(texts[3]);
		String username = rs.getString(texts[1]);

		if (statusListener != null) {
			statusListener.setStatus(texts[0] + username);
		}

		// A fresh list means each member's traversal starts with nothing visited, while
		// membershipCache persists across rows until loadAll ends.
		MembershipLoader.visitedIds = new ArrayList<Integer>();

		for (Membership ms : Membership.queryList(texts[2],
				new Object[] { userId })) {

			// This row's user is the change target, so propagate stops at once if a membership
			// points back to it.
			MembershipLoader.propagate(ms.getUserId(), userId);
		}

		// Returns false when a view exists and reports isRunning, and true otherwise, including
		// when there is no view.
		return (statusListener != null && statusListener.isRunning()) ? false
				: true;
	}

	private static char[] chars(String msg) {
		char[] charArray;
		charArray = msg.toCharArray();
		if (charArray.length == 1) {
			charArray[0] ^= 0x5d;
		}

		return charArray;
	}

	private static String decode(char[] charArray) {
		int len = charArray.length;
		for (int i = 0; i < len; i++) {
			switch (i % 5) {
			case 0:
				charArray[i] ^= 0x45;
				break;
			case 1:
				charArray[i] ^= 0xf;
				break;
			case 2:
				charArray[i] ^= 0x22;
				break;
			case 3:
				charArray[i] ^= 0x32;
				break;
			default:
				charArray[i] ^= 0x5d;
			}
		}

		return new String(charArray).intern();
	}
}
