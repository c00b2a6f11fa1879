/*
 * Caches Rdn objects in two static maps, one by name and one by id, in front of database lookups.
 * getRdn and getRdnById try their map first, then the database, and hand any object found there to
 * cacheRdn. cacheRdn trims each map by 2500 entries once it holds more than 5000, then stores the
 * Rdn by id. getRdn creates and saves a new Rdn for a name found nowhere. Log and query texts are
 * decoded at class load.
 */
package com.prilevan.permissionanalyzer.data.util;

import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.Rdn;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RdnCache {
    private static final Map<String, Rdn> rdnsByName = new HashMap(100);
    private static final Map<Integer, Rdn> rdnsById = new HashMap(100);
    private static final int MAX_ENTRIES = 5000;
    private static final Logger logger = LoggerFactory.getLogger(RdnCache.class.getName());
    private static final String[] queries;

    static {
        queries = new String[]{
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars(""))
        };
    }

    public RdnCache() {
    }

    public static void clearAll() {
        rdnsByName.clear();
        rdnsById.clear();
    }

    // Looks the name up in the cache, then the database; unknown names are created and saved
    public static Rdn getRdn(String name) throws DBException {
        Rdn rdn = (Rdn)rdnsByName.get(name);
        if (rdn != null && logger.isTraceEnabled()) {
            logger.trace(queries[1] + rdn.toString());
        }

        if (rdn == null) {
            // queries[0] is the lookup text and the name is its argument. An Rdn found in the
            // database goes to cacheRdn, while a newly saved one is stored here by name.
            rdn = Rdn.findOne(queries[0], name);
            if (rdn != null) {
                cacheRdn(rdn);
            } else {
                rdn = new Rdn(name);
                rdn.save();
                rdnsByName.put(name, rdn);
            }
        }

        return rdn;
    }

    /**
     * Returns null when neither the cache nor Rdn.findById has the id; nothing is created here.
     */
    public static Rdn getRdnById(int id) throws DBException {
        Rdn rdn = (Rdn)rdnsById.get(id);
        if (rdn != null && logger.isTraceEnabled()) {
            logger.trace(queries[2] + rdn.toString());
        }

        if (rdn == null) {
            rdn = Rdn.findById(id);
            if (rdn != null) {
                cacheRdn(rdn);
            }
        }

        return rdn;
    }

    public static void cacheRdn(Rdn rdn) {
        // Each map is checked on its own, and the checks come before the put, so a map can hold
        // 5001 entries before it is trimmed.
        if (rdnsByName.size() > 5000) {
            if (logger.isTraceEnabled()) {
                logger.trace(queries[4]);
            }

            evictHalf(rdnsByName);
        }

        if (rdnsById.size() > 5000) {
            if (logger.isTraceEnabled()) {
                logger.trace(queries[3]);
            }

            evictHalf(rdnsById);
        }

        rdnsById.put(rdn.getId(), rdn);
    }

    /**
     * HashMap key order is not insertion order, so the 2500 removed entries are arbitrary rather
     * than the oldest. For example, 5001 entries leave 2501, and a map of 2500 or fewer is
     * emptied.
     */
    private static void evictHalf(Map map) {
        logger.debug(queries[5]);
        int halfSize = 2500;
        int count = 0;
        Iterator iterator = map.keySet().iterator();

        while(iterator.hasNext() && count < halfSize) {
            iterator.next();
            iterator.remove();
            ++count;
        }

    }

    private static char[] toXorChars(String value) {
        // Only a one-char input is changed, by XOR with 48; other inputs pass through as char
        // arrays.
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 48;
        }

        return chars;
    }

    // XORs each char with a repeating five-char key
    private static String decodeString(char[] chars) {
        // The index modulo 5 picks the key char. Chars are changed in place and the decoded string
        // is interned.
        int i = 0;

        for(int length = chars.length; i < length; ++i) {
            char key = 0;
            switch(i % 5) {
                case 0:
                    key = 'W';
                    break;
                case 1:
                    key = 'Z';
                    break;
                case 2:
                    key = '\\';
                    break;
                case 3:
                    key = 'b';
                    break;
                default:
                    key = '0';
            }

            chars[i] ^= key;
        }

        return (new String(chars)).intern();
    }
}
