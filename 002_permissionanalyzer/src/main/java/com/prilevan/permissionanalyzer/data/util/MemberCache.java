package com.prilevan.permissionanalyzer.data.util;

import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.Member;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MemberCache
{
    private final static Logger logger = LoggerFactory.getLogger(MemberCache.class.getName());

    private static final int maxSize = 50_000;

    private static final Map<Integer, Member> memberById = new HashMap<Integer, Member>(500);    // Member by Member ID
    private static final Map<String, Member> memberByName = new HashMap<String, Member>(500);    // Member by Member name + group ID (composite key)
    private static final Map<String, Member> memberByKey = new HashMap<String, Member>(500);     // Member by value + type ID (composite key)

    private static final String[] messages = {
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars(""))
    };

    /**
     * Clear all objects from the member cache.
     */
    public static void clearAll()
    {
        memberById.clear();
        memberByName.clear();
        memberByKey.clear();
    }

    /**
     * Clear all (composite key) objects from the member cache.
     */
    public static void clearCompositeCache()
    {
        memberByKey.clear();
    }

    /**
     * Convenience routine to find the member for a key.
     * If the member is not in the cache, load it from the database.
     *
     * @param id The database id to search for
     * @return the member object found
     * @throws DBException on database access error
     */
    public static Member getMember(Integer id) throws DBException
    {
        Member m = memberById.get(id);
        if (m != null)
        {
            if (logger.isTraceEnabled())
            {
                logger.trace(messages[2] + m.toString());
            }
            return m;
        }
        m = Member.findById(id);
        if (m != null && m.getId() != null)
            cacheMember(m);
        return m;
    }

    /**
     * Convenience routine to find the member for a key.
     * If the member is not in the cache, load it from the database.
     * Use groupId if specified, the name alone if not...
     *
     * @param name    The member name to search for
     * @param groupId The database id of the group
     * @return the member object found
     * @throws DBException on database access error
     */

    public static Member getMemberByName(String name, Integer groupId) throws DBException
    {
        Member m = memberByName.get(name + messages[4] + groupId);
        if (m == null || logger.isTraceEnabled())
        {
            if (m != null)
            {
                logger.trace(messages[3] + m.toString());
            }
        }

        if (m != null)
        {
            return m;
        }
        else
        {
            if (groupId == null)
            {
                m = Member.findOne(messages[5], name.toLowerCase());
            }
            else
            {
                m = Member.findOne(messages[6], name.toLowerCase(), groupId);
            }
        }
        if (m != null)
            cacheMemberByName(m);
        return m;
    }

    /**
     * Convenience routine to find the member for a key.
     * If the member is not in the cache, load it from the database.
     *
     * @param name     The data to search for
     * @param typeId   The type field to use
     * @param position The source field to use
     * @param offset    The offset field to use
     * @return the member object found or null if no such member
     * @throws DBException on database access error
     */

    public static Member getMemberByKey(String name, int typeId, String position, int offset) throws DBException
    {
        Member m = memberByKey.get(name + messages[11] + typeId);
        if (m == null || logger.isTraceEnabled())
        {
            if (m != null)
            {
                logger.trace(messages[9] + m.toString());
            }

        }
        if (m != null)
        {
            return m;
        }
        else
        {
            if (position == null)
            {
                m = Member.findOne(messages[8], name, typeId);
            }
            else
            {
                m = Member.findOne(messages[10], name, typeId, position, offset);
            }

        }
        if (m != null)
            cacheMemberByKey(m);
        return m;
    }

    public static void removeMember(Integer id)
    {
        memberById.remove(id);
    }

    public static void removeMemberByName(String key)
    {
        memberByName.remove(key);
    }

    public static void removeMemberByKey(String value, int typeId)
    {
        memberByKey.remove(value + messages[7] + typeId);
    }

    public static void cacheMember(Member m)
    {
        if (memberById.size() > maxSize)
        {
            if (logger.isTraceEnabled()) logger.trace(messages[13]);
            evictEntries(memberById);
        }
        memberById.put(m.getId(), m);
    }

    public static void cacheMemberByName(Member m)
    {
        if (memberByName.size() > maxSize)
        {
            if (logger.isTraceEnabled()) logger.trace(messages[0]);
            evictEntries(memberByName);
        }
        memberByName.put(m.getName(false) + messages[1] + m.getGroupId(), m);
    }

    public static void cacheMemberByKey(Member m)
    {
        if (memberByKey.size() > maxSize)
        {
            if (logger.isTraceEnabled()) logger.trace(messages[14]);
            evictEntries(memberByKey);
        }
        memberByKey.put(m.getKeyValue() + messages[15] + m.getTypeId(), m);
    }


    // Remove up to 25000 entries from the map.
    private static void evictEntries(Map m)
    {
        logger.debug(messages[12]);

        int maxToEvict = 25_000;
        int i = 0;
        Iterator iter = m.keySet().iterator();
        while (iter.hasNext())
        {
            if (i >= maxToEvict)
                break;
            iter.next();
            iter.remove();
            i++;
        }
    }

    private static char[] toXorChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] ^= 98;
        return chars;
    }

    private static String decodeXor(char[] chars)
    {
        for (int i = 0, n = chars.length; n > i; i++)
            chars[i] = (char)(chars[i] ^ switch(i % 5)
            {
                case 0 -> 6;
                case 1 -> 53;
                case 2 -> 59;
                case 3 -> 106;
                default -> 98;
            });
        return new String(chars).intern();
    }
}
