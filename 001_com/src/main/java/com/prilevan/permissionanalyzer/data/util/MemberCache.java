/*
 * Keeps three in-memory maps of Member rows in front of Member database queries: one by ID, one by
 * a name-and-group-ID key and one by an account-name-and-group-index key. Each lookup first checks
 * its map, and on a miss queries the database and stores any member found with the matching cache
 * method. The maps are static and shared by all callers. Each is cut back by trimCache once it
 * passes MAX_CACHE_SIZE, and clearCaches or clearNameCache empty them to force reloads.
 */
package com.prilevan.permissionanalyzer.data.util;

import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.Member;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Caches Member info by id, key and name.
 */
public class MemberCache {
	private static final Logger log = LoggerFactory.getLogger(MemberCache.class.getName());

	/**
	 * The initial capacity of 500 only sizes the table; the real bound is MAX_CACHE_SIZE, enforced
	 * in the cache methods.
	 */
	private static final Map<Integer, Member> memberById = new HashMap<>(500);
	private static final Map<String, Member> memberByKey = new HashMap<>(500);
	private static final Map<String, Member> memberByName = new HashMap<>(500);
	
	/**
	 * Checked with > before each put, so a map can hold 50,001 entries before trimming starts.
	 * trimCache then removes half this number, 25,000.
	 */
	private static final int MAX_CACHE_SIZE = 50000;
	private static final String [] messages = new String [] {
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars(""))
	};
	
	/**
	 * Removes all Member instances cached in memory, so that they must be reloaded
	 * from the database as needed.
	 */
	public static void clearCaches() {
		memberById.clear();
		memberByKey.clear();
		memberByName.clear();
	}
	/**
	 * Empties only the account-name map and leaves the ID and key maps in place.
	 */
	public static void clearNameCache() {
		memberByName.clear();
	}
	
	public static Member getMember(Integer memberId) throws DBException {
		Member member = memberById.get(memberId);
		if (member != null) {
			if (log.isTraceEnabled()) {
				log.trace(messages[11] +member.toString());
			}
			if (!DBUtil.flag) {
				return member;
			}
		}
		member = Member.findById(memberId);
		// A missing row, or one whose ID is null, is returned without being cached, since
		// memberById is keyed by that ID.
		if (member == null || member.getId() == null) {
			return member;
		}
		cacheMember(member);
		return member;
	}
	public static Member findMemberByNameAndId(String name, Integer groupId) throws DBException {
		// The lookup key uses the name as given, while the database queries below use the
		// lowercased name.
		Member member = memberByKey.get(name +messages[8] +groupId);
		if (member != null && log.isTraceEnabled()) {
			log.trace(messages[7] +member.toString());
		}
		if (member != null) {
			return member;
		}
		// A null group ID selects the query that takes only the lowercased name as its parameter.
		if (groupId == null) {
			member = Member.queryOne(messages[6], name.toLowerCase());
		}
		// With the shared flag set, the second query also runs.
		if (groupId != null || DBUtil.flag) {
			member = Member.queryOne(messages[9], name.toLowerCase(), groupId);
		}
		if (member != null) {
			cacheMemberByKey(member);
		}
		return member;
	}
	public static Member findMemberByNameAndIndex(String name, int groupIndex) throws DBException {
		Member member = memberByName.get(name +messages[13] +groupIndex);
		if (member != null && log.isTraceEnabled()) {
			log.trace(messages[14] +member.toString());
		}
		if (member == null) {
			// This query passes the name unchanged, unlike findMemberByNameAndId. Only a found
			// member is cached, so each miss reaches the database again.
			member = Member.queryOne(messages[12], name, groupIndex);
			if (member != null) {
				cacheMemberByName(member);
			}
		}
		return member;
	}
	public static void removeMember(Integer memberId) {
		memberById.remove(memberId);
	}
	public static void removeMemberByKey(String key) {
		memberByKey.remove(key);
	}
	public static void removeMemberByNameAndIndex(String name, int groupIndex) {
		memberByName.remove(name +messages[5] +groupIndex);
	}
	
	public static void cacheMember(Member member) {
		if (memberById.size() > MAX_CACHE_SIZE) {
			if (log.isTraceEnabled()) {
				log.trace(messages[10]);
			}
			// Trimming runs before the put, so the member being added is never among the removed
			// entries.
			trimCache(memberById);
		}
		memberById.put(member.getId(), member);
	}
	public static void cacheMemberByKey(Member member) {
		if (memberByKey.size() > MAX_CACHE_SIZE) {
			if (log.isTraceEnabled()) {
				log.trace(messages[0]);
			}
			trimCache(memberByKey);
		}
		// The key is built from the member's own fields, so the entry is stored under what
		// getName(false) and getGroupId return, not under any lookup arguments.
		memberByKey.put(member.getName(false) +messages[1] +member.getGroupId(), member);
	}
	public static void cacheMemberByName(Member member) {
		if (memberByName.size() > MAX_CACHE_SIZE) {
			if (log.isTraceEnabled()) {
				log.trace(messages[3]);
			}
			trimCache(memberByName);
		}
		memberByName.put(member.getAccountName() +messages[4] +member.getGroupIndex(), member);
	}
	
	/**
	 * Removes up to half the maximum cache size of entries, in key iteration order.
	 * @param map Hash map to reduce in size.
	 */
	private static void trimCache(Map<?, ?> map) {
		boolean skipCheck = DBUtil.flag;
		log.debug(messages[2]);
		// At most 25,000 keys are removed, in HashMap iteration order, so which members are
		// dropped is arbitrary; a map of 50,001 entries is left with 25,001.
		final int trimDownTo = MAX_CACHE_SIZE /2;
		int trimCount = 0;
		Iterator<?> iterator = map.keySet().iterator();
		// With the shared flag set, the first check is skipped.
		while (skipCheck || iterator.hasNext() && trimCount < trimDownTo) {
			skipCheck = false;
			iterator.next();
			// Removal goes through the iterator, because removing through the map while iterating
			// would throw ConcurrentModificationException.
			iterator.remove();
			++trimCount;
		}
	}

	private static char [] toXorChars(String string) {
		char [] characters = string.toCharArray();
		if (characters.length == 1) {
			characters[0] = (char) (((int) characters[0]) ^ 0x4c);
		}
		return characters;
	}
	/**
	 * Each character is XORed in place with a key picked by its index modulo 5, and the result is
	 * interned.
	 */
	private static String decodeString(char [] characters) {
		for (int i=0, len=characters.length; i<len; ++i) {
			int xor;
			switch (i % 5) {
			case 4:
				xor = 76;
				break;
			case 3:
				xor = 87;
				break;
			case 2:
				xor = 6;
				break;
			case 1:
				xor = 42;
				break;
			default:
				xor = 32;
				break;
			}
			characters[i] = (char) (((int) characters[i]) ^ xor);
		}
		return new String(characters).intern();
	}
}
