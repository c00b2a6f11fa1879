/*
 * Caches Report objects by id in a static map and loads misses through Report.findById. getReport
 * never returns null: an id found in neither place is logged at warn level and raised as a
 * DBException. removeReport and cacheReport let callers drop or replace single entries, and
 * clearAll empties the map.
 */
package com.prilevan.permissionanalyzer.data.util;

import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.Report;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportCache {
    private static final Map<Integer, Report> reportsById = new HashMap();
    private static final Logger logger = LoggerFactory.getLogger(ReportCache.class.getName());
    private static final String[] messages;
    static {
        messages = new String[]{
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars(""))};
    }
    public ReportCache() {
    }
    public static void clearAll() {
        reportsById.clear();
    }

    /**
     * A cache hit only logs at trace level, while a miss loads from the database and caches any
     * result. Failed lookups are not cached, so each call for an unknown id queries again. The
     * error text is built from messages[0] and messages[1] around the id.
     */
    public static Report getReport(Integer reportId) throws DBException {
        Report report = reportsById.get(reportId);
        if (report != null) {
            if (logger.isTraceEnabled()) {
                logger.trace(messages[4] + report.toString());
            }
        } else {
            report = Report.findById(reportId);
            if (report != null) {
                cacheReport(report);
            }
        }

        if (report == null) {
            logger.warn(messages[3] + reportId + messages[2]);
            throw new DBException(messages[0] + reportId + messages[1]);
        } else {
            return report;
        }
    }

    /**
     * Only this entry is dropped; the next getReport for the id reloads it from the database.
     */
    public static void removeReport(Integer reportId) {
        reportsById.remove(reportId);
    }

    /**
     * Replaces any Report already held under the same id.
     */
    public static void cacheReport(Report report) {
        reportsById.put(report.getId(), report);
    }

    private static char[] toXorChars(String value) {
        // A one-char input is XORed with 46; other input is returned unchanged as chars.
        char[] chars = value.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= 46;
        }

        return chars;
    }

    // XORs each char with a repeating five-char key
    private static String decodeString(char[] chars) {
        // Key chars repeat every five positions. Decoding happens in place and the result is
        // interned.
        int i = 0;

        for(int length = chars.length; i < length; ++i) {
            char key = 0;
            switch(i % 5) {
                case 0:
                    key = 55;
                    break;
                case 1:
                    key = 119;
                    break;
                case 2:
                    key = 107;
                    break;
                case 3:
                    key = 126;
                    break;
                default:
                    key = 46;
            }

            chars[i] ^= key;
        }

        return (new String(chars)).intern();
    }
}
