package com.prilevan.permissionanalyzer.data.util;

import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.DBObject;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.data.Member;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileInfoCache
{
    private final static Logger logger = LoggerFactory.getLogger(FileInfoCache.class.getName());

    private static final int maxSize = 10_000;

    private static final Map<Integer, FileInfo> fileInfoById = new HashMap<Integer, FileInfo>();  // All FileInfos by FileInfo ID
    private static final Map<String, List<FileInfo>> fileInfosByKey = new HashMap<String, List<FileInfo>>(100); // FileInfo lists by key

    private static final String[] messages = {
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
     * Clear all objects from the fileInfo cache.
     */
    public static void clearCache()
    {
        fileInfoById.clear();
        fileInfosByKey.clear();
    }

    /**
     * Convenience routine to find the fileInfo for a key.
     * If the fileInfo is not in the cache, load it from the database.
     * If the fileInfo has an associated member, load it as well.
     *
     * @param id The database id to search for
     * @return the fileInfo object found
     * @throws DBException on database access error or if no fileInfo is found
     */
    public static FileInfo getFileInfo(Integer id) throws DBException
    {
        FileInfo fileInfo = fileInfoById.get(id);
        if (fileInfo != null && logger.isTraceEnabled())
        {
            logger.trace(messages[5] + fileInfo.toString());
        }
        else
        {
            fileInfo = FileInfo.findById(id);
            if (fileInfo != null)
            {
                // If we have a member assigned...
                if (fileInfo.getMemberId() != null)
                {
                    // ...load it right now...
                    Member member = MemberCache.getMember(fileInfo.getMemberId());

                    // ...and associate it with the fileInfo

                    fileInfo.setMember(member);
                }
                cacheFileInfo(fileInfo);
            }
        }
        if (fileInfo == null)
        {
            logger.warn(messages[6] + id + messages[1]);
            logger.warn(messages[4] + DBObject.getTableName(FileInfo.class));
            throw new DBException(messages[2]+ id + messages[3]);
        }
        return fileInfo;
    }

    public static void removeFileInfo(Integer id)
    {
        fileInfoById.remove(id);
    }

    public static void cacheFileInfo(FileInfo b)
    {
        if (fileInfoById.size() > maxSize)
        {
            if (logger.isTraceEnabled())
                logger.trace(messages[7]);
            evictEntries(fileInfoById);
        }
        fileInfoById.put(b.getId(), b);
    }

    public static List<FileInfo> getFileInfosByKey(String key)
    {
        return fileInfosByKey.get(key);
    }

    public static List<FileInfo> putFileInfos(String key, List<FileInfo> fileInfoList)
    {
        return fileInfosByKey.put(key, fileInfoList);
    }

    // Remove up to 5000 entries from the map.
    private static void evictEntries(Map m)
    {
        logger.debug(messages[0]);
        int maxToEvict = 5_000;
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
        if (chars.length == 1) chars[0] ^= 103;
        return chars;
    }

    private static String decodeXor(char[] chars)
    {
        for (int i = 0, n = chars.length; n > i; i++)
            chars[i] = (char)(chars[i] ^ switch(i % 5)
            {
                case 0 -> 63;
                case 1 -> 82;
                case 2 -> 69;
                case 3 -> 70;
                default -> 103;
            });
        return new String(chars).intern();
    }
}
