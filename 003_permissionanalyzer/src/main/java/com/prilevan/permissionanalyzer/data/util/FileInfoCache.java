/*
 * Keeps static caches of FileInfo objects: one keyed by id and one holding lists under
 * caller-chosen string keys. getFileInfo loads a record, resolves its member through MemberCache,
 * and stores it via addFileInfo, which trims the id map once it passes its limit. clear empties
 * both maps, while removeFileInfo touches only the id map.
 */
package com.prilevan.permissionanalyzer.data.util;

import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.DBObject;
import com.prilevan.permissionanalyzer.data.FileInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileInfoCache {
	
	private static final Logger logger = LoggerFactory.getLogger(FileInfoCache.class.getName());
	private static final Map<Integer,FileInfo> fileInfosById = new HashMap();
	private static final Map<String, List<FileInfo>> fileInfoListsByKey = new HashMap(100);
	private static final int maxSize = 10000;
        private static final String[] messages = new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))
        , decodeString(decodeChars(""))};

	public static void clear() {
		fileInfosById.clear();
		fileInfoListsByKey.clear();
	}

	/**
	 * A cached entry is returned only while trace logging is on, so without tracing every call
	 * reloads the record and replaces its cache entry. A null load is logged and raised as
	 * DBException, so this method never returns null.
	 */
	public static FileInfo getFileInfo(Integer aFileInfoId) throws DBException {
		FileInfo info = fileInfosById.get(aFileInfoId);
		if (info != null && logger.isTraceEnabled()) {
			logger.trace(messages[2]+info.toString());
		} else {
			// the cached entry is only used while tracing; otherwise reload it
			info = FileInfo.b(aFileInfoId);
			if (info != null) {
				// A non-null D() is looked up through MemberCache.getMember and handed to info.a
				// before caching; a DBException from that lookup propagates out of this method.
				if (info.D() != null) {
					info.a(MemberCache.getMember(info.D()));
				}
                                addFileInfo(info);
			}
		}
		if (info == null) {
			logger.warn(messages[4]+aFileInfoId+messages[6]);
                        logger.warn(messages[3]+DBObject.a(FileInfo.class));
			throw new DBException(messages[7]+aFileInfoId+messages[5]);
		}
		return info;
	}

	public static void removeFileInfo(Integer aFileInfoId) {
		fileInfosById.remove(aFileInfoId);
	}

	/**
	 * Trimming starts only once size exceeds maxSize, so the map can hold 10001 entries; adding at
	 * 10001 removes 5000 first, leaving 5001 before the put.
	 */
	public static void addFileInfo(FileInfo aFileInfo) {
		if (fileInfosById.size() > maxSize) {
			if (logger.isTraceEnabled()) {
				logger.trace(messages[0]);
			}
			trimMap(fileInfosById);
		}
		fileInfosById.put(aFileInfo.o(), aFileInfo);
	}
	
	public static List<FileInfo> getFileInfoList(String aKey) {
		return fileInfoListsByKey.get(aKey);
	}
	
	/**
	 * Returns the list previously stored under aKey, or null, as Map.put does; this map is never
	 * trimmed, only emptied by clear.
	 */
	public static List<FileInfo> putFileInfoList(String aKey, List<FileInfo> aFileInfoFileInfoList) {
		return fileInfoListsByKey.put(aKey, aFileInfoFileInfoList);
	}

	/**
	 * Keys go in HashMap iteration order, which follows hash buckets rather than age, so recent
	 * entries can be evicted.
	 */
	private static void trimMap(Map aMap) {
		logger.debug(messages[1]);
		int count = 0;
		int trimAmount = 5000;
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
        		strChars[0] ^= (short)55;
        	}
        	return strChars;
	}

    private static String decodeString(char[] decodeStr){
        for(int i=0,k=0,l=decodeStr.length; i < l; i++, k = i%5){
            switch(k){
                case 3:
                    decodeStr[i] ^= (short)87;
                    break;
            case 2:
            	decodeStr[i] ^= (short)23;
                break;
            case 1:
            	decodeStr[i] ^= (short)114;
                break;
            case 0:
            	decodeStr[i] ^= (short)47;
                break;
            default:
            	decodeStr[i] ^= (short)55;
            }
        }
		return (new String(decodeStr)).intern();
    }
}
