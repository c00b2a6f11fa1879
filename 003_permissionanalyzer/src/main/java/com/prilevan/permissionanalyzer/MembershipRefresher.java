package com.prilevan.permissionanalyzer;

import com.prilevan.permissionanalyzer.application.ScanView;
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

/**
 * This class refreshes Membership instances by linking members to the groups of their groups.
 * 
 */
public class MembershipRefresher {
	private static Logger log = LoggerFactory.getLogger(MembershipRefresher.class.toString());
	
	static List<Integer> memberIds;
	
	private static Map<Integer, List<Membership>>  membershipCache = new HashMap<Integer, List<Membership>>();

	private static final String[] labels = { decodeString(decodeChars("")), //$NON-NLS-1$
			decodeString(decodeChars("")), //$NON-NLS-1$
			decodeString(decodeChars("")), //$NON-NLS-1$
			decodeString(decodeChars("")), //$NON-NLS-1$
			decodeString(decodeChars("")), //$NON-NLS-1$
			decodeString(decodeChars("")) //$NON-NLS-1$
	};

	/**
	 * Refresh all Membership instances.
	 * 
	 * @param statusListener
	 *            Allows to report status to GUI.
	 * @throws DBException
	 *             if error occurred when querying for all Membership instances.
	 */
	public static void refreshAllMemberships(ScanView statusListener)
			throws DBException {
		log.debug(labels[4]);
		
		Connection conn = null;
		// Selects the message logged when closing the connection fails
		boolean refreshed = false;
		try {
			final PreparedStatement stmt;
			
			try {
				if(DBUtil.getDatabaseType().equals(DatabaseType.MYSQL)){
					conn = DBUtil.getConnection(false);
					stmt = conn.prepareStatement(Member.getSelectAllSql(),
							ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
					stmt.setFetchSize(Integer.MIN_VALUE);
				}
				else{
					conn = DBUtil.getConnection();
					stmt = conn.prepareStatement(Member.getSelectAllSql());
				}
				DBObject.processRows(stmt, new MembershipRowHandler(statusListener));
			} catch (SQLException se) {
				throw new DBException(labels[2], se);

			}
			refreshed = true;
		} 
		finally {
			membershipCache.clear();
			if(DBUtil.getDatabaseType().equals(DatabaseType.MYSQL)){
				if (conn != null) {
					try {
						conn.close();
					} catch (SQLException se) {
						log.error(refreshed ? labels[5] : labels[1], se);
					}
				}	
			}
		}


		log.info(labels[3]);
	}

	/**
	 * Recursively continue the linking process.
	 * 
	 * @param fromId   Source of the Membership link.
	 * @param toId  Target of the Membership link.
	 * @throws DBException if error occurred when querying for Membership instances.
	 */
	static void linkMemberships(int fromId, int toId) throws DBException {
		
		if (fromId == toId)
			return;
		
		if(memberIds.contains(fromId)){
			return;
		}
		
		memberIds.add(fromId);

		
		List<Membership> membershipList = null;
		// If list is not yet in the cache
		if (membershipCache.get(fromId) == null) {
			
			
			
			if (membershipCache.size() > 10000) { // Keeps cache small
				membershipCache.clear();
			}
			membershipList = Membership.queryList(labels[0], fromId);

			// Populates the cache
			membershipCache.put(fromId, membershipList);
		}

		for (Iterator<Membership> iterator = membershipCache.get(fromId).iterator(); iterator.hasNext();) {
			final Membership membership = iterator.next();
				// If not creates circle
				if( membership.getUserId() != toId && membership.getUserId() != fromId){
					final Membership newMemberShip = new Membership(membership
						.getUserId(), toId, fromId);

					newMemberShip.save();

					linkMemberships(membership.getUserId(), toId);
				}
		}
	}
	
	

	private static char[] decodeChars(String original) {
		char[] key = new char[] { 0x39, 0x6, '[', 0x12, 'X'};
		char[] data = original.toCharArray();
		if (data.length == 1) {
			data[0] = (char) (data[0] ^ key[key.length - 1]);
		}
		return data;
	}

	private static String decodeString(char[] encoded) {
		char[] key = new char[] { 0x39, 0x6, '[', 0x12, 'X'};
		int mod = key.length;
		for (int i = 0, e = encoded.length; i < e; i++) {
			encoded[i] = (char) (encoded[i] ^ key[i % mod]);
		}
		return new String(encoded).intern();
	}

}
