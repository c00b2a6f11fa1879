/*
 * Holds three static Member caches: by id, by a string key plus member number, and by a string key
 * plus index. Each get method checks its map first; on a miss it runs a Member query and stores a
 * non-null result through the matching add method. Each add method trims its map once it passes
 * 50000 entries. clear empties all three maps, and clearIndexByKey empties only the index map.
 */
package com.prilevan.permissionanalyzer.data.util;

import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.Member;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MemberCache {
	
	private static final Logger logger = LoggerFactory.getLogger(MemberCache.class.getName());
	private static final Map<Integer,Member> membersById = new HashMap(500);
	private static final Map<String,Member> membersByKey = new HashMap(500);
	private static final Map<String,Member> membersByIndex = new HashMap(500);
	private static final int maxSize = 50000;
        private static final String[] messages = new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")),decodeString(decodeChars("")),decodeString(decodeChars("")),decodeString(decodeChars("")),decodeString(decodeChars("")),decodeString(decodeChars("")),decodeString(decodeChars("")),decodeString(decodeChars("")),decodeString(decodeChars(""))
        ,decodeString(decodeChars("")),decodeString(decodeChars("")),decodeString(decodeChars("")),decodeString(decodeChars("")),decodeString(decodeChars(""))
        ,decodeString(decodeChars(""))};

	public static void clear() {
		membersById.clear();
		membersByKey.clear();
		membersByIndex.clear();
	}
	
	public static void clearIndexByKey() {
		membersByIndex.clear();
	}

	/**
	 * A loaded member is cached only when o() is non-null, because o() is the map key; a null
	 * result is not cached, so a missing id is queried again on each call.
	 */
	public static Member getMember(Integer aMemberId) throws DBException {
		Member member = membersById.get(aMemberId);
		if (member != null) {
			if (logger.isTraceEnabled()) {
				logger.trace(messages[14]+member.toString());
			}
			return member;
		}
		member = Member.b(aMemberId);
		if (member != null && member.o() != null) {
			addMember(member); // cache the fact that the memberId has been found 
		}
		return member;
	}

	public static Member getMemberByKey(String aKey, Integer aMemberNr) throws DBException {
		// A null aMemberNr is concatenated as the text null, and the query then takes the form
		// without a number. A cache hit needs this string to equal the one addMemberByKey builds
		// from the member's c(false) and x().
		String key = aKey+messages[4]+aMemberNr;
		Member member = membersByKey.get(key);
		if (member != null) {
			if (logger.isTraceEnabled()) {
				logger.trace(messages[5]+member.toString());
			}
			return member;
		}
		if (aMemberNr == null) {
			member = Member.c(messages[6], aKey.toLowerCase());
		} else {
			member = Member.c(messages[3], aKey.toLowerCase(), aMemberNr);
		}
		if (member != null) {
			addMemberByKey(member); // cache the fact that the memberId has been found 
		}
		return member;
	}
	

	public static Member getMemberByIndex(String aKey, int aIndex, String aTrimTarget, int aTrimLength) throws DBException {
		// The cache key holds only aKey and aIndex, so aTrimTarget and aTrimLength shape the query
		// only on a miss; a later call with other trim values gets the member already cached.
		String key = aKey+messages[10]+aIndex;
		Member member = membersByIndex.get(key);
		if (member != null) {
			if (logger.isTraceEnabled()) {
				logger.trace(messages[7]+member.toString());
			}
			return member;
		}
		if (aTrimTarget != null){
			member = Member.c(messages[8], aKey, aIndex, aTrimTarget, aTrimLength);
		} else {
			member = Member.c(messages[9], aKey, aIndex);
		}
		if (member != null) {
			addMemberByIndex(member); // cache the fact that the memberId has been found 
		}
		return member;
	}
	
	public static void removeMember(Integer aMemberId) {
		membersById.remove(aMemberId);
	}
	
	/**
	 * Unlike removeMemberByIndex, aKey is used as the whole map key, so callers must pass the
	 * already combined string.
	 */
	public static void removeMemberByKey(String aKey) {
		membersByKey.remove(aKey);
	}
	
	public static void removeMemberByIndex(String aKey, int aIndex) {
		String key = aKey+messages[11]+aIndex;
		membersByIndex.remove(key);
	}
	
	
	/**
	 * As in the other add methods, trimming starts only once size exceeds maxSize, so adding at
	 * 50001 entries removes 25000 first, leaving 25001 before the put.
	 */
	public static void addMember(Member aMember) {
		if (membersById.size() > maxSize) {
			if (logger.isTraceEnabled()) {
				logger.trace(messages[15]);
			}
			trimMap(membersById);
		}
		membersById.put(aMember.o(), aMember);
	}
	
	public static void addMemberByKey(Member aMember) {
		if (membersByKey.size() > maxSize) {
                    if (logger.isTraceEnabled()) {
                        logger.trace(messages[12]);
                    }
                    trimMap(membersByKey);
		}
		String key = aMember.c(false)+messages[13]+aMember.x();
		membersByKey.put(key, aMember);
	}
	
	public static void addMemberByIndex(Member aMember) {
            if (membersByIndex.size() > maxSize) {
                if (logger.isTraceEnabled()) {
                    logger.trace(messages[2]);
                }
                trimMap(membersByIndex);
            }
            String key = aMember.v()+messages[1]+aMember.w();
            membersByIndex.put(key, aMember);
	}

	/**
	 * Removes up to 25000 keys in HashMap bucket order rather than by age; all three maps share
	 * this routine.
	 */
	private static void trimMap(Map aMap) {
		logger.debug(messages[0]);
		int count = 0;
		int trimAmount = 25000;
		Iterator itr = aMap.keySet().iterator();
		while(itr.hasNext() && count < trimAmount) {
			itr.next();
			itr.remove();
			count++;
		}
	}
        
    private static char[] decodeChars(String str){
        	char[] strChars = str.toCharArray();
    		if (strChars.length == 1) {
        		strChars[0] ^= (short)123;
        	}
        	return strChars;
	}

    /**
     * Each char is XORed with a constant picked by its index modulo 5, and the result is interned;
     * k is recomputed after i++, so it equals i % 5.
     */
    private static String decodeString(char[] decodeStr){
        for(int i=0,k=0,l=decodeStr.length; i < l; i++, k = i%5){
            switch(k){
                case 3:
                    decodeStr[i] ^= (short)119;
                    break;
            case 2:
            	decodeStr[i] ^= (short)114;
                break;
            case 1:
            	decodeStr[i] ^= (short)74;
                break;
            case 0:
            	decodeStr[i] ^= (short)103;
                break;
            default:
            	decodeStr[i] ^= (short)123;
            }
        }
		return (new String(decodeStr)).intern();
    }
}
