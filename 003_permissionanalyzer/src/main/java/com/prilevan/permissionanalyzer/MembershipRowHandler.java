/*
 * Processes one membership-refresh result row per member. It reads the member's id and name,
 * reports status, and resets the visited-id list that MembershipRefresher's recursion checks. It
 * then links each user from that member's memberships to the member. Returning false stops row
 * processing when the listener reports cancellation. Otherwise the shared AppFlags.flag may be
 * toggled, depending on DBObject.mode.
 */
package com.prilevan.permissionanalyzer;

import com.prilevan.permissionanalyzer.application.ScanView;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.DBObject;
import com.prilevan.permissionanalyzer.data.Membership;
import com.prilevan.permissionanalyzer.data.util.RowHandler;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is a handler of resultset rows, one member per row.
 * 
 */
class MembershipRowHandler implements RowHandler {
	private final ScanView statusListener;

	private static final String[] labels = new String[] {
			decodeString(decodeChars("")), //$NON-NLS-1$
			decodeString(decodeChars("")), //$NON-NLS-1$
			decodeString(decodeChars("")), //$NON-NLS-1$
			decodeString(decodeChars("")) //$NON-NLS-1$
	};

	/**
	 * Constructor for the <code>MembershipRowHandler</code> object.
	 * 
	 * @param statusListener
	 *            The status reporter.
	 */
	MembershipRowHandler(final ScanView statusListener) {
		this.statusListener = statusListener;

	}

	/**
	 * Process single {@link ResultSet} row at a time.
	 */
	@Override
	public boolean handleRow(ResultSet rs) throws SQLException, DBException {
		// Captured before any work, so a toggle inverts the value the row started with.
		final boolean initialFlag = AppFlags.flag;

		int memberId = rs.getInt(labels[0]);
		String memberName = rs.getString(labels[3]);
		// A null listener is allowed; status reporting and cancellation are then skipped.
		if (statusListener != null) {
			statusListener.setStatus(labels[1] + memberName); //$NON-NLS-1$
		}
		
		// A fresh list per row scopes cycle detection to this member; reusing it would block ids
		// already visited for earlier members.
		MembershipRefresher.memberIds = new ArrayList<Integer>(); 
		
		final List<Membership> membershipList = Membership.queryList(
				labels[2], memberId);
		for (final Membership m : membershipList) {
			MembershipRefresher.linkMemberships(m.getUserId(), memberId);
		}

		// Cancellation is checked only after this member's linking finishes, so a row is never
		// left half linked.
		if (statusListener != null && statusListener.isCancelled()) {
			return false;
		}

		// Toggles the shared flag when DBObject.mode is set
		if (!flag()) {
			flag(!initialFlag);
		}

		return true;
	}

	private boolean flag() {
		return DBObject.mode == 0;
	}

	private void flag(boolean mode) {
		AppFlags.flag = mode;
	}

	private static char[] decodeChars(String original) {
		char[] key = new char[] { 'P', 'z', 0x1B, 'F', 0xF};
		char[] data = original.toCharArray();
		if (data.length == 1) {
			data[0] = (char) (data[0] ^ key[key.length - 1]);
		}
		return data;
	}

	/**
	 * Same XOR scheme as the other label tables, using this class's own key.
	 */
	private static String decodeString(char[] encoded) {
		char[] key = new char[] { 'P', 'z', 0x1B, 'F', 0xF};
		int mod = key.length;
		for (int i = 0, e = encoded.length; i < e; i++) {
			encoded[i] = (char) (encoded[i] ^ key[i % mod]);
		}
		return new String(encoded).intern();
	}
}
