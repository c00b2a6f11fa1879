/*
 * Walks every member row in the database and, for each one, records indirect memberships by
 * following membership links transitively. loadAll opens a connection, runs the select-all member
 * query and hands each row to MembershipRowHandler. The handler resets visitedIds and calls
 * propagate for each direct membership. propagate reads memberships through membershipCache, saves
 * a new Membership for each reachable user and recurses. visitedIds and membershipCache are
 * static, so every call shares them.
 */
package com.prilevan.permissionanalyzer;

import com.prilevan.permissionanalyzer.application.ScanResultsView;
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
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MembershipLoader {
    private static final String[] messages = new String[]{
	MembershipLoader.decode(chars("")),
	MembershipLoader.decode(chars("")),
	MembershipLoader.decode(chars("")),
	MembershipLoader.decode(chars("")),
	MembershipLoader.decode(chars("")),
	MembershipLoader.decode(chars("")) };

    private static Logger logger = LoggerFactory
	    .getLogger(MembershipLoader.class.toString());

    public static void loadAll(ScanResultsView statusListener) throws DBException {
	logger.debug(messages[1]);

	PreparedStatement statement = null;
	Connection dbConnection = null;
	// set once all rows were handled; picks the log message for a failed close
	boolean completed = false;

	try {
	    if (DBUtil.getDatabaseType().equals(
		    DatabaseType.MYSQL)) {
		dbConnection = DBUtil.getConnection(false);

		// streaming result set for MySQL
		statement = dbConnection.prepareStatement(
			Member.getSelectAllQuery(),
			ResultSet.TYPE_FORWARD_ONLY,
			ResultSet.CONCUR_READ_ONLY);
		// Together with the forward-only, read-only statement, a fetch size of Integer.MIN_VALUE
		// tells the MySQL driver to stream rows one by one instead of buffering the whole result.
		statement.setFetchSize(Integer.MIN_VALUE);
	    } else {
		dbConnection = DBUtil.getConnection();

		statement = dbConnection
			.prepareStatement(Member.getSelectAllQuery());
	    }

	    DBObject.forEachRow(statement, new MembershipRowHandler(statusListener));
	    completed = true;
	} catch (SQLException sqle) {
	    // Only SQLException is wrapped here; other exceptions pass through unchanged and also skip
	    // the final info log.
	    throw new DBException(messages[3], sqle);
	} finally {
	    // The cache is emptied whether the load succeeded or failed, so a later run queries
	    // memberships afresh.
	    membershipCache.clear();

	    // Only the MySQL connection is closed here; the one from getConnection() on other
	    // databases is not.
	    if (DBUtil.getDatabaseType()
		    .equals(DatabaseType.MYSQL)
		    && dbConnection != null) {
		try {
		    dbConnection.close();
		} catch (SQLException e) {
		    logger.error(completed ? messages[2] : messages[4], e);
		}
	    }
	}
	logger.info(messages[0]);
    }

    /**
     * MembershipRowHandler resets this for each row; it must be non-null before propagate runs, or
     * contains throws NullPointerException.
     */
    static List<Integer> visitedIds;
    private static Map<Integer, List<Membership>> membershipCache = new HashMap<Integer, List<Membership>>();

    @SuppressWarnings({ "unchecked", "rawtypes" })
    static void propagate(int userId, int changeId) throws DBException {
	boolean b = (userId == changeId
		|| visitedIds
			.contains(userId));
	if (!(b)) {
	    visitedIds.add(userId);
	    List<Membership> memberships = membershipCache
		    .get(userId);

	    if (memberships == null) {
		// When the cache holds more than 10000 users it is cleared entirely before the new entry
		// goes in, so it can reach 10001 entries before the next clear.
		int cacheSize = 10000;
		if (membershipCache.size() > cacheSize) {
		    membershipCache.clear();
		}

		memberships = Membership.queryList(
			messages[5],
			new Object[] { userId });
		membershipCache.put(userId,
			memberships);
	    }

	    // Rows whose user is the changed user or the current user are skipped, so no self-links
	    // are saved; each other row saves one Membership and then recurses depth-first.
	    for (Membership membership : membershipCache
		    .get(userId)) {
		if (membership.getUserId()
			.intValue() != changeId
			&& membership.getUserId()
				.intValue() != userId) {
		    Membership newMembership = new Membership(
			    membership.getUserId(),
			    changeId, userId);
		    newMembership.save();

		    propagate(membership.getUserId().intValue(),
			    changeId);
		}
	    }
	}
    }

    /**
     * A one-character input is XORed here and again at index 0 in decode.
     */
    private static char[] chars(String msg) {
	char[] charArray;
	charArray = msg.toCharArray();
	if (charArray.length == 1) {
	    charArray[0] ^= 0x77;
	}

	return charArray;
    }

    private static String decode(char[] charArray) {
	int len = charArray.length;
	for (int i = 0; i < len; i++) {
	    switch (i % 5) {
	    case 0:
		charArray[i] ^= 0x40;
		break;
	    case 1:
		charArray[i] ^= 0x28;
		break;
	    case 2:
		charArray[i] ^= 0x5b;
		break;
	    case 3:
		charArray[i] ^= 0x5f;
		break;
	    default:
		charArray[i] ^= 0x77;
	    }
	}

	return new String(charArray).intern();
    }
}
