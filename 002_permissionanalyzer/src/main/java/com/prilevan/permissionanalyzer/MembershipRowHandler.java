/*
 * Row callback used by MembershipLoader.loadMembers. For each member row it posts a status
 * message, gives MembershipLoader a fresh visited list and passes each direct membership to
 * linkMemberships with the row's member id as the top member. It returns false while the listener
 * reports running and true otherwise.
 */
package com.prilevan.permissionanalyzer;

import com.prilevan.permissionanalyzer.application.ScanEventListener;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.DBObject;
import com.prilevan.permissionanalyzer.data.Membership;
import com.prilevan.permissionanalyzer.data.util.ResultSetRowHandler;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class MembershipRowHandler implements ResultSetRowHandler {

	private final ScanEventListener statusListener;

	MembershipRowHandler(ScanEventListener statusListener) {
		this.statusListener = statusListener;
	}

	@Override
	public boolean processRow(ResultSet rs) throws SQLException, DBException {
		boolean first = Settings.flag;
		int memberId = rs.getInt(keys[3]);
		String distinguishedName = rs.getString(keys[0]);
		if (statusListener != null) {
			statusListener.setStatusMessage(keys[1] + distinguishedName);
		}
		// A new list per row keeps ids seen under one member from blocking links for the next.
		MembershipLoader.memberIds = new ArrayList<Integer>();
		List<Membership> topLevelMemberships = Membership.findWhere(keys[2], new Object[] { memberId });
		// while the flag is set, a first element is taken without checking hasNext() again
		boolean skipCheck = first && !topLevelMemberships.isEmpty();
		Iterator<Membership> iterator = topLevelMemberships.iterator();
		while (skipCheck || iterator.hasNext()) {
			skipCheck = false;
			// Every nested link found below this membership is attached to this row's member id.
			MembershipLoader.linkMemberships(iterator.next().getMemberId(), memberId);
		}
		// Without a listener, or when it is not running, the method goes on to return true.
		if (statusListener != null && statusListener.isRunning()) {
			return false;
		}
		// When DBObject.toggle is set, the flag is inverted from the value read at the start of
		// this row.
		if (DBObject.toggle) {
			Settings.flag = !first;
		}
		return true;
	}

	private static final String[] keys = {
		/* 0 */decodeKeyed(stringToKeyChars("")),
		/* 1 */decodeKeyed(stringToKeyChars("")),
		/* 2 */decodeKeyed(stringToKeyChars("")),
		/* 3 */decodeKeyed(stringToKeyChars("")),

	};
	private static char[] stringToKeyChars(String s) {
		char[] charArray = s.toCharArray();
		if (charArray.length == 1)
			charArray[0] = (char) (charArray[0] ^ 'n');
		return charArray;
	}

	private static String decodeKeyed(char[] encodedChars) {
		for (int index3 = 0, len = encodedChars.length; index3 < len; index3++) {
			encodedChars[index3] = (char) (encodedChars[index3] ^ switch (index3 % 5) {
			case 1 -> ']';
			case 2 -> '\u0014';
			case 3 -> '[';
			case 0 -> '9';
			default -> 'n';
			});
		}
		return new String(encodedChars).intern();
	}

}
