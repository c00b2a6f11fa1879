/*
 * Walks every stored member through its nested memberships and saves a new Membership row for each
 * nested one found, linking it to the top member and the intermediate member. loadMembers runs the
 * member query and hands each row to MembershipRowHandler. The handler resets the shared memberIds
 * list and calls linkMemberships for each direct membership, and linkMemberships recurses
 * depth-first. memberIds and membershipCache are static state shared by both classes, so one
 * member's walk must finish before the next row resets the list.
 */
package com.prilevan.permissionanalyzer;

import com.prilevan.permissionanalyzer.application.ScanEventListener;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.DBObject;
import com.prilevan.permissionanalyzer.data.Member;
import com.prilevan.permissionanalyzer.data.Membership;
import com.prilevan.permissionanalyzer.data.util.DBUtil;
import com.prilevan.permissionanalyzer.data.util.DatabaseType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MembershipLoader {

	private static Logger log = LoggerFactory.getLogger(MembershipLoader.class.toString());

	/**
	 * Member ids already visited for the current top member; it must be set before linkMemberships
	 * runs.
	 */
	static List<Integer> memberIds;
	/**
	 * Memberships per member id, kept across rows to avoid repeated queries and cleared at the end
	 * of loadMembers.
	 */
	private static Map<Integer, List<Membership>> membershipCache = new HashMap<Integer, List<Membership>>();

	private static final String[] messages = {
		/* 0 */decodeKeyed(stringToKeyChars("")),
		/* 1 */decodeKeyed(stringToKeyChars("")),
		/* 2 */decodeKeyed(stringToKeyChars("")),
		/* 3 */decodeKeyed(stringToKeyChars("")),
		/* 4 */decodeKeyed(stringToKeyChars("")),
		/* 5 */decodeKeyed(stringToKeyChars(""))
	};

	public static void loadMembers(ScanEventListener statusListener) throws DBException {
		log.debug(messages[4]);
		Connection conn = null;
		try {
			try {
				PreparedStatement stmt;
				// On MySQL a dedicated forward-only, read-only statement with fetch size
				// Integer.MIN_VALUE makes the driver stream rows one by one instead of loading the
				// whole result.
				if (DBUtil.getDatabaseType().equals(DatabaseType.MYSQL)) {
					conn = DBUtil.openConnection(false);
					stmt = conn.prepareStatement(Member.getSelectQuery(), ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
					stmt.setFetchSize(Integer.MIN_VALUE);
				} else {
					// Connections from DBUtil.getConnection are not closed here; only the MySQL
					// connection is.
					conn = DBUtil.getConnection();
					stmt = conn.prepareStatement(Member.getSelectQuery());
				}
				MembershipRowHandler handler = new MembershipRowHandler(statusListener);
				DBObject.forEachRow(stmt, handler);
			} catch (SQLException e) {
				throw new DBException(messages[1], e);
			}
		} catch (Throwable t) {
			// On any failure the cache is cleared and the MySQL connection closed before the
			// original error is rethrown; a close failure is only logged.
			membershipCache.clear();
			if (DBUtil.getDatabaseType().equals(DatabaseType.MYSQL) && conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					log.error(messages[0], e);
				}
			}
			throw t;
		}
		// The success path repeats the same cleanup.
		membershipCache.clear();
		if (DBUtil.getDatabaseType().equals(DatabaseType.MYSQL) && conn != null) {
			try {
				conn.close();
			} catch (SQLException e) {
				log.error(messages[3], e);
			}
		}
		log.info(messages[2]);
	}

	static void linkMemberships(int memberId, int currentMemberId) throws DBException {
		boolean first = Settings.flag;
		// Skips the top member itself and any id already visited in this walk, which stops cycles
		// such as A in B and B in A.
		if (memberId == currentMemberId || memberIds.contains(memberId)) {
			return;
		} else {
			memberIds.add(memberId);
		}
		List<Membership> children = membershipCache.get(memberId);
		if (children == null) {
			// Clearing the whole cache once it holds more than 10000 entries bounds memory; the
			// check runs before the insert, so the cache can reach 10001.
			if (membershipCache.size() > 10000) {
				membershipCache.clear();
			}
			children = Membership.findWhere(messages[5], new Object[] { memberId });
			membershipCache.put(memberId, children);
		}
		// while the flag is set, a first element is taken without checking hasNext() again
		boolean skipCheck = first && !children.isEmpty();
		Iterator<Membership> iterator = children.iterator();
		while (skipCheck || iterator.hasNext()) {
			skipCheck = false;
			Membership childMembership = iterator.next();
			// A child equal to the top member or to its own parent is neither saved nor followed.
			if (childMembership.getMemberId() != currentMemberId &&
				childMembership.getMemberId() != memberId) {
				// Saves the link first, then descends into the child's own memberships.
				new Membership(childMembership.getMemberId(), currentMemberId, memberId).save();
				linkMemberships(childMembership.getMemberId(), currentMemberId);
			}
		}
	}

	private static char[] stringToKeyChars(String s) {
		char[] charArray = s.toCharArray();
		if (charArray.length == 1)
			charArray[0] = (char) (charArray[0] ^ '\002');
		return charArray;
	}

	private static String decodeKeyed(char[] encodedChars) {
		for (int index3 = 0, len = encodedChars.length; index3 < len; index3++) {
			encodedChars[index3] = (char) (encodedChars[index3] ^ switch (index3 % 5) {
			case 1 -> '%';
			case 2 -> 'X';
			case 3 -> 'F';
			case 0 -> '*';
			default -> '\002';
			});
		}
		return new String(encodedChars).intern();
	}

}
