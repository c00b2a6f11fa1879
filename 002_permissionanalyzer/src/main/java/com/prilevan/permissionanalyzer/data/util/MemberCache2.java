/*
 * Memoizes membership and member-list lookups in static lists and maps shared by every caller, so
 * each result is reused until a clear method empties it. hasMembership checks a list of
 * "memberId:groupId" strings before it scans memberships from the database, and passes hits to
 * addMembershipKey, which trims the list once it grows past 100000 entries. queryMembers,
 * listMembers and getMemberIds each build a key from their arguments and fill their own map on the
 * first miss. The query and log texts are built once at class load by passing each literal through
 * toXorChars and then decodeString.
 */
package com.prilevan.permissionanalyzer.data.util;

import com.prilevan.permissionanalyzer.application.util.ApplicationContext;
import com.prilevan.permissionanalyzer.application.util.DbTable;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.Member;
import com.prilevan.permissionanalyzer.data.Membership;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MemberCache2 {

    private static final int MAX_MEMBERSHIP_KEYS = 100000;

    private static final List<String> membershipKeys = new ArrayList<>(1000);
    /**
     * Holds ids passed to putId with the flag false; clearTrackedIds leaves this map alone, so
     * only clearAll empties it.
     */
    private static final Map<String, Integer> plainIds = new HashMap();

    private static final Map<String, Integer> trackedIds = new HashMap<>();
    /**
     * Maps a member id to the ids of the members that Member.findRelated returns for it;
     * getMemberIds fills it.
     */
    private static final Map<Integer, List<Integer>> memberIdsByMember = new HashMap<>();
    /**
     * Holds lists from queryMembers, keyed by member id plus four flags; clearMemberLists empties
     * only this map.
     */
    private static final Map<String, List<Member>> memberListCache;
    /**
     * Holds lists from listMembers, keyed by member id plus three flags; only clearAll empties it.
     */
    private static final Map<String, List<Member>> memberListsByFlags;
    private static final Logger logger = LoggerFactory.getLogger(MemberCache2.class.getName());
    private static final String[] queries;
    static {
        queries = new String[]{
                MemberCache2.decodeString(
                        MemberCache2.toXorChars("")),
                MemberCache2.decodeString(
                        MemberCache2.toXorChars("")),
                MemberCache2.decodeString(
                        MemberCache2.toXorChars("")),
                MemberCache2.decodeString(
                        MemberCache2.toXorChars("")),
                MemberCache2.decodeString(
                        MemberCache2.toXorChars("")),
                MemberCache2.decodeString(
                        MemberCache2.toXorChars("")),
                MemberCache2.decodeString(
                        MemberCache2.toXorChars("")),
                MemberCache2.decodeString(
                        MemberCache2.toXorChars("")),
                MemberCache2.decodeString(
                        MemberCache2.toXorChars(""))
        };
        memberListCache = new HashMap();
        memberListsByFlags = new HashMap();
    }

    public MemberCache2() {
    }

    /**
     * After this, the next lookup of any kind goes back to the database.
     */
    public static void clearAll() {
        membershipKeys.clear();
        trackedIds.clear();
        plainIds.clear();
        memberIdsByMember.clear();
        memberListCache.clear();
        memberListsByFlags.clear();
    }

    public static void clearTrackedIds() {
        trackedIds.clear();
    }

    // Known memberships are kept as "memberId:groupId" keys; misses fall back to the database
    public static boolean hasMembership(Membership membership) throws DBException {
        // A database miss is not remembered, so a pair that has no membership repeats the scan on
        // every call. The scan loads the memberships matched by queries[7] for the group id and
        // compares member ids with equals, stopping at the first match.
        Membership found = null;
        boolean exists = membershipKeys.contains(membership.getMemberId() + ":" + membership.getGroupId());
        if (!exists) {
            Iterator iterator = Membership.findWhere(queries[7], new Object[]{membership.getGroupId()}).iterator();

            while(iterator.hasNext()) {
                Membership membershipDb = (Membership)iterator.next();
                if (membershipDb.getMemberId().equals(membership.getMemberId())) {
                    found = membershipDb;
                    break;
                }
            }

            if (found != null) {
                exists = true;
                addMembershipKey(membership);
            }
        }

        return exists;
    }

    public static void addMembershipKey(Membership membership) {
        // The size check runs before the add, so the list can reach 100001 entries. The next add
        // then evicts: 100001 keys drop to 50001, and the new key makes 50002. Keys are not
        // checked for duplicates.
        if (membershipKeys.size() > 100000) {
            if (logger.isTraceEnabled()) {
                logger.trace(queries[6]);
            }

            evictOldestKeys(membershipKeys);
        }

        membershipKeys.add(membership.getMemberId() + ":" + membership.getGroupId());
    }

    /**
     * The flag picks the map: true stores into trackedIds and false into plainIds. An existing
     * entry for the same id is replaced.
     */
    public static void putId(String id, int value, boolean memberId) {
        if (memberId) {
            trackedIds.put(id, value);
        } else {
            plainIds.put(id, value);
        }
    }
    /**
     * Reads from the same map that putId chose for this flag, and returns null when the key was
     * never stored.
     */
    public static Integer getId(String type, boolean find) {
        Integer id;
        if (find) {
            id = (Integer)trackedIds.get(type);
        } else {
            id = (Integer)plainIds.get(type);
        }

        return id;
    }

    public static List<Integer> getMemberIds(Member member) throws DBException {
        // The returned list is the cached instance itself, so a caller that changes it also
        // changes what later calls receive.
        List<Integer> ids = (List)memberIdsByMember.get(member.getId());
        if (ids != null) {
            return ids;
        } else {
            List<Member> owners = Member.findRelated(member, (Integer)null, true, 0, (List)null, 0);
            ids = new ArrayList();
            Iterator iterator = owners.iterator();

            while(iterator.hasNext()) {
                Member owner = (Member)iterator.next();
                ids.add(owner.getId());
            }

            memberIdsByMember.put(member.getId(), ids);
            return ids;
        }
    }

    public static List<Member> queryMembers(Member member, boolean active, boolean stepIn, boolean onlyGroups, boolean membersOnly, boolean fetch, ApplicationContext ctx) throws DBException {
        String orderBy = "";
        // Flags are joined as words with no separator, so id 42 with active true and the other
        // flags false gives "42truefalsefalsefalse". fetch and ctx are not part of the key, so a
        // cached list is returned whatever their values are.
        String key = member.getId() + String.valueOf(active) + String.valueOf(stepIn) + String.valueOf(onlyGroups) + String.valueOf(membersOnly);
        if (memberListCache.get(key) != null) {
            return (List)memberListCache.get(key);
        } else {
            if (!onlyGroups) {
                orderBy = queries[0];
            }

            String stepInFilter = "";
            // The filter from queries[5] is appended only when active and stepIn differ, followed
            // by stepIn's value as text.
            if (active != stepIn) {
                stepInFilter = queries[5] + String.valueOf(stepIn);
            }

            PreparedStatement query;
            List members;
            // membersOnly picks the table and query texts: GROUP_MEMBERS with queries[1] and
            // queries[3], otherwise MEMBER with queries[2] and queries[4]. In both cases the
            // member id is passed as the argument and the result is cached under key.
            if (membersOnly) {
                query = ctx.prepareQuery(DbTable.GROUP_MEMBERS, false, fetch, 0, queries[1], queries[3] + orderBy + stepInFilter, member.getId());
                members = Member.fetchList(query);
                memberListCache.put(key, members);
                return members;
            } else {
                query = ctx.prepareQuery(DbTable.MEMBER, false, fetch, 0, queries[2], queries[4] + orderBy + stepInFilter, member.getId());
                members = Member.fetchList(query);
                memberListCache.put(key, members);
                return members;
            }
        }
    }

    // Removes up to 50000 keys from the front of the list
    private static void evictOldestKeys(List<String> keys) {
        // Removal goes through the iterator from the front of the list. Because addMembershipKey
        // only appends, the front holds the earliest-added keys. A list shorter than the limit is
        // emptied.
        logger.debug(queries[8]);
        int count = 0;
        int maxEviction = 50000;
        Iterator iterator = keys.iterator();

        while(iterator.hasNext() && count < maxEviction) {
            iterator.next();
            iterator.remove();
            ++count;
        }

    }

    /**
     * Leaves memberListsByFlags filled; only clearAll drops both member-list caches.
     */
    public static void clearMemberLists() {
        memberListCache.clear();
    }

    public static List<Member> listMembers(Member member, boolean active, boolean stepIn, boolean onlyGroups) throws DBException {
        // Unlike queryMembers, this key has no membersOnly flag. The lookup goes through
        // Member.findMembers, with its remaining arguments fixed.
        String key = member.getId() + String.valueOf(active) + String.valueOf(stepIn) + String.valueOf(onlyGroups);
        List<Member> list = (List)memberListsByFlags.get(key);
        if (list == null) {
            list = Member.findMembers(member, (Integer)null, active, stepIn, onlyGroups, 0, "", 0);
            memberListsByFlags.put(key, list);
        }

        return list;
    }
    private static char[] toXorChars(String value) {
        // Only a one-char input is changed, by XOR with a fixed char. Longer or empty input comes
        // back as its char array unchanged.
        char[] chars = value.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= '\u0067';
        }

        return chars;
    }

    // XORs each char with a repeating five-char key
    private static String decodeString(char[] chars) {
        // The key char is chosen by index modulo 5, so positions 0, 5 and 10 share a key. The
        // array is changed in place and the result is interned.
        int i = 0;

        for(int length = chars.length; i < length; ++i) {
            char key = 0;
            switch(i % 5) {
                case 0:
                    key = 'b';
                    break;
                case 1:
                    key = '\b';
                    break;
                case 2:
                    key = 'K';
                    break;
                case 3:
                    key = 'm';
                    break;
                default:
                    key = 'g';
            }

            chars[i] ^= key;
        }

        return (new String(chars)).intern();
    }
}
