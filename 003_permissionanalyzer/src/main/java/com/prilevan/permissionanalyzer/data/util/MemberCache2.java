/*
 * Caches membership and member-lookup results in static collections so that repeated queries skip
 * the database. hasMembership checks a list of "userId:groupId" keys and, on a miss, falls back to
 * a per-group query. It records confirmed hits through cacheMembership, which halves the list once
 * it grows past its cap. getMemberIds, loadMembers and getCachedMembers each key a map by the
 * member id plus flags, and fill it from Member queries on the first miss. Name-to-id pairs sit in
 * two maps chosen by a boolean, and clearAll resets every collection at once.
 */
package com.prilevan.permissionanalyzer.data.util;

import com.prilevan.permissionanalyzer.application.util.FilterStore;
import com.prilevan.permissionanalyzer.application.util.QueryType;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.Member;
import com.prilevan.permissionanalyzer.data.Membership;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holder for deep cache stuff.
 * Some stuff is stale and might produce wrong data e.g. membership keys.
 */
public class MemberCache2 {

    private static final Logger logger = LoggerFactory.getLogger(MemberCache2.class.getName());
    /**
     * Keys are appended in insertion order, which lets trimKeys drop the oldest ones from the
     * front.
     */
    private final static List<String> membershipKeys = new ArrayList<>(1000);
    private final static Map<String, Integer> plainIds = new HashMap<>();
    private final static Map<String, Integer> flaggedIds = new HashMap<>();
    private final static Map<Integer, List<Integer>> memberIds = new HashMap<>();
    private final static Map<String, List<Member>> memberLists = new HashMap<>(); // caches loadMembers
    private final static Map<String, List<Member>> filteredMemberLists = new HashMap<>(); // caches getCachedMembers
    private static final int MAX_MEMBERSHIP_KEYS = 100000;
    /**
     * Query and log text used by the methods below; each entry is built once at class load by
     * passing a literal through xorChars and then xorDecode.
     */
    private static final String[] encodedStrings = {
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars(""))};

    public static void clearAll() {
        membershipKeys.clear();
        flaggedIds.clear();
        plainIds.clear();
        memberIds.clear();
        memberLists.clear();
        filteredMemberLists.clear();
    }

    /**
     * Leaves plainIds and the other caches untouched, so only lookups made with concat=true start
     * missing again.
     */
    public static void clearFlaggedIds() {
        flaggedIds.clear();
    }

    public static boolean hasMembership(Membership membership) throws DBException {
        // The key format matches cacheMembership: user 7 in group 3 gives "7:3", and contains
        // scans the whole list for it.
        boolean has = membershipKeys.contains(membership.getUserId() + ":" + membership.getGroupId());
        boolean found = false;

        if (!has) {
            // On a miss, this loads every membership of the group and checks whether one belongs
            // to the same user. A negative result is not cached, so the query runs again on the
            // next call.
            List<Membership> memberships = Membership.queryList(encodedStrings[1], new Object[]{membership.getGroupId()});

            // look for a membership of the same user in the group
            for (Iterator<Membership> iterator = memberships.iterator(); iterator.hasNext(); ) {
                Membership candidate = iterator.next();
                if (candidate.getUserId().equals(membership.getUserId())) {
                    found = true;
                    break;
                }
            }

            if (found) {
                has = true;
                // Only confirmed memberships are stored, so later checks for the same pair are
                // answered from the list.
                cacheMembership(membership);
            }

            return has;
        } else {
            return has;
        }
    }

    public static void cacheMembership(Membership membership) {
        // The size check runs before the add, so trimming happens when the list already holds
        // 100001 keys. trimKeys removes 50000, leaving 50001, and the new key makes 50002.
        if (membershipKeys.size() > MAX_MEMBERSHIP_KEYS) {
            if (logger.isTraceEnabled()) {
                logger.trace(encodedStrings[0]);
            }

            trimKeys(membershipKeys);
        }

        membershipKeys.add(membership.getUserId() + ":" + membership.getGroupId());
    }

    /**
     * concat selects the map: true writes flaggedIds and false writes plainIds. The same nameId
     * can hold a different id in each map, and a repeated put overwrites the earlier id.
     */
    public static void putId(String nameId, int id, boolean concat) {
        if (concat) {
            flaggedIds.put(nameId, id);
            return;
        }

        plainIds.put(nameId, id);
    }

    public static Integer getId(String nameId, boolean concat) {
        return concat ? flaggedIds.get(nameId) : plainIds.get(nameId);
    }

    public static List<Integer> getMemberIds(Member member) throws DBException {
        // The cached list object itself is returned on every hit, so changes a caller makes to it
        // show up in later calls for the same member.
        List<Integer> ids = memberIds.get(member.getId());
        if (ids == null) {
            // Builds the list from the ids of all members that Member.findMembers returns for this
            // member.
            List<Member> members = Member.findMembers(member, null, true, 0, null, 0);
            ids = new ArrayList<>();

            for (Iterator<Member> iterator = members.iterator(); iterator.hasNext(); ) {
                ids.add(iterator.next().getId());
            }

            memberIds.put(member.getId(), ids);
            return ids;
        } else {
            return ids;
        }
    }

    public static List<Member> loadMembers(Member member, boolean nameLess, boolean includeDeleted, boolean includeUntracked, boolean forGroup, boolean includeNames, FilterStore filterStore) throws DBException {
        // The cache key is the member id followed by four flag strings. For example, id 42 with
        // nameLess=true, includeDeleted=false, includeUntracked=false and forGroup=true gives
        // "42truefalsefalsetrue".
        String lockId = member.getId() + String.valueOf(nameLess) + String.valueOf(includeDeleted) + String.valueOf(includeUntracked) + String.valueOf(forGroup);

        List<Member> members = memberLists.get(lockId);

        String deleted;
        String tracked;
        if (members == null) {
            // The deleted clause is appended only when untracked members are excluded.
            deleted = !includeUntracked ? encodedStrings[2] : "";
            // The tracked clause carries includeDeleted as text and is added only when nameLess
            // and includeDeleted differ. For example, nameLess=true with includeDeleted=false
            // appends it ending in "false".
            tracked = nameLess != includeDeleted ? encodedStrings[4] + String.valueOf(includeDeleted) : "";
            // forGroup selects the group-members query type with its own pair of strings;
            // otherwise the plain member query is used. Either result is cached under the same
            // key.
            if (forGroup) {
                members = Member.fromStatement(filterStore.prepareQuery(QueryType.GROUP_MEMBERS, false, includeNames, 0, encodedStrings[3], encodedStrings[5] + deleted + tracked, member.getId()));
                memberLists.put(lockId, members);
                return members;
            } else {
                members = Member.fromStatement(filterStore.prepareQuery(QueryType.MEMBER, false, includeNames, 0, encodedStrings[6], encodedStrings[7] + deleted + tracked, member.getId()));
                memberLists.put(lockId, members);
                return members;
            }
        } else {
            return members;
        }
    }

    public static void clearMemberLists() {
        memberLists.clear();
    }

    public static List<Member> getCachedMembers(Member myMember, boolean withJustNames, boolean groupMembers, boolean includeUntracked) throws DBException {
        // Keyed like loadMembers but stored in a separate map, so the two caches never share
        // entries even when the flags match.
        String lockId = myMember.getId() + String.valueOf(withJustNames) + String.valueOf(groupMembers) + String.valueOf(includeUntracked);

        List<Member> list = filteredMemberLists.get(lockId);
        if (list == null) {
            list = Member.findMemberList(myMember, null, withJustNames, groupMembers, includeUntracked, 0, "", 0);
            filteredMemberLists.put(lockId, list);
        }

        return list;
    }

    /**
     * Removes up to 50000 entries from the front of the list, which are the oldest keys; a shorter
     * list is emptied completely.
     */
    private static void trimKeys(List<String> keys) {
        int trimmed = 0;
        int trimTo = 50000;
        logger.debug(encodedStrings[8]);

        Iterator<String> iterator = keys.iterator();

        while (iterator.hasNext() && trimmed < trimTo) {
            iterator.next();
            iterator.remove();
            ++trimmed;
        }

    }

    /**
     * Only a one-character input is changed, by XOR with 0x2f; any other length passes through
     * unchanged.
     */
    private static char[] xorChars(String value) {
        char[] chars = value.toCharArray();
        //noinspection ConstantConditions
        if (chars.length == 1) {
            chars[0] ^= 0x2f;
        }

        return chars;
    }

    /**
     * XORs each char with a key chosen by its index mod 5, so indices 0, 5 and 10 share key 7 and
     * index 7 uses key 70. The array is changed in place and the resulting string is interned.
     */
    private static String xorDecode(char[] chars) {
        int len = chars.length;

        for (int i = 0; len > i; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 7;
                    break;
                case 1:
                    key = 50;
                    break;
                case 2:
                    key = 70;
                    break;
                case 3:
                    key = 123;
                    break;
                default:
                    key = 47;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }

        return (new String(chars)).intern();
    }
}
