package com.prilevan.permissionanalyzer;

import com.prilevan.permissionanalyzer.application.LogListener;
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

/**
 * Handles all loading functions relating to group membership.
 * 
 */
public class MembershipLoader {
	private static Logger LOG = LoggerFactory.getLogger(MembershipLoader.class.toString());
	/*
	 * Cache of existing membership relations, keyed by group id,
	 * so that repeated lookups can skip the database query.
	 */
	private static Map<Integer, List<Membership>> membershipCache = new HashMap<Integer, List<Membership>>();
	
	//the membership cache is cleared once it holds more than this many entries
	private static final int CACHE_FLUSH_LIMIT = 10000;
	
	//group ids already visited during the current propagation
	static List<Integer> visitedIds;
	/**
	 * Propagates inherited memberships for every row returned by the
	 * member query.
	 * 
	 * @param listener receives status updates, may be null
	 * @throws DBException
	 */
	public static void loadAll(LogListener listener) throws DBException {
		LOG.debug(messages[0]);
		Connection connection = null;
		PreparedStatement stmt = null;
		//set once all rows were handled; selects which close-failure message is logged
		boolean completed = false;
		try{
			//create results handler to parse results as we retrieve them
			MembershipRowHandler handler = new MembershipRowHandler(listener);
			//depending on the capabilities of the JDBC driver, we need to open the connection differently
			if(DBUtil.getDatabaseType().equals(DatabaseType.MYSQL)){
				//for MySQL, use a forward-only, read-only cursor and
				//stream the rows by setting the fetch size to Integer.MIN_VALUE
				connection = DBUtil.openConnection(false);
				stmt = connection.prepareStatement(Member.getSelectQuery(), ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
				stmt.setFetchSize(Integer.MIN_VALUE);
			} else {
				connection = DBUtil.getConnection();
				stmt = connection.prepareStatement(Member.getSelectQuery());
			}
			DBObject.processResults(stmt, handler);
			completed = true;
		} catch (SQLException e){
			throw new DBException(messages[2], e);
		} finally {
			membershipCache.clear();
			if(DBUtil.getDatabaseType().equals(DatabaseType.MYSQL)){
				if(connection != null){
					try{
						connection.close();
					} catch(SQLException e){
						//a failure to close is only logged and ignored
						LOG.error(completed ? messages[4] : messages[3], e);
					}
				}
			}
		}
		LOG.info(messages[1]);
	}
	
	 /**
     * Performs inheritance for a membership.
     *
     * @param groupId id of group that is source of inherited membership
     * @param memberId id of member that will be recipient of inherited membership
     * @throws DBException
     */
    //package-visible so that MembershipRowHandler can call it for each group row
    static void propagateMembership(int groupId, int memberId) throws DBException{
        //don't propagate a member's own membership
        if(groupId ==  memberId){
            return;
        }
        
        
        //prevent infinite recursion
        if(visitedIds.contains(Integer.valueOf(groupId))){
            return;
        }
        visitedIds.add(Integer.valueOf(groupId));
        //figure out what groups the group we're propagating to belongs to
        List<Membership> inheritFrom = null;
        if(membershipCache.get(Integer.valueOf(groupId)) != null){
            inheritFrom = membershipCache.get(Integer.valueOf(groupId));
        } else {
            if(membershipCache.size() > CACHE_FLUSH_LIMIT){
                membershipCache.clear();
            }
            inheritFrom = Membership.findByQuery(messages[5], new Object[]{Integer.valueOf(groupId)});
            membershipCache.put(groupId, inheritFrom);
        }
        for(Membership membership: membershipCache.get(groupId)){
            if((membership.getMemberId().intValue() != memberId) && (membership.getMemberId().intValue() != groupId)){
                Membership impl = new Membership(membership.getMemberId(), Integer.valueOf(memberId), Integer.valueOf(groupId));
                impl.save();
                propagateMembership(membership.getMemberId().intValue(), memberId);
            }
        }
    }
	
    private static final String[] messages = {
    	decodeString(toXorChars("")),
    	decodeString(toXorChars("")),
    	decodeString(toXorChars("")),
    	decodeString(toXorChars("")),
    	decodeString(toXorChars("")),
    	decodeString(toXorChars(""))
    };
    private static char[] toXorChars(java.lang.String base) {
    	char[] chars = base.toCharArray();
    	if (chars.length == 1) chars[0] ^= 41; //single-character strings get an extra xor
    	return chars;
    }
    private static java.lang.String decodeString(char[] chars) {
    	int length = chars.length, i = 0;
    	while (length > i) {
    		char c = chars[i];
    		switch (i % 5) {
    		case 0:
    			c = (char) (c ^ 94);
    			break;
    		case 1:
    			c = (char) (c ^ 96);
    			break;
    		case 2:
    			c = (char) (c ^ 100);
    			break;
    		case 3:
    			c = (char) (c ^ 122);
    			break;
    		default:
    			c = (char) (c ^ 41);
    			break;
    		}
    		chars[i++] = c;
    	}
    	return new java.lang.String(chars).intern();
    }
    }
