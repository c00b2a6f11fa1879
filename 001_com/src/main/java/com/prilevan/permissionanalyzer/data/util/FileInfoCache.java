package com.prilevan.permissionanalyzer.data.util;

import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.FileInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Caches FileInfo instances in memory by file ID
 * to minimize database queries.
 */
public class FileInfoCache {
	private static final Logger log = LoggerFactory.getLogger(FileInfoCache.class.getName());

	private static final Map<Integer, FileInfo> fileInfoById = new HashMap<>();
	/*
	 * Not trimmed; grows until cleared.
	 */
	private static final Map<String, List<FileInfo>> fileInfosByKey = new HashMap<>(100);
	
	private static final int MAX_CACHE_SIZE = 10000;
	private static final String [] messages = new String [] {
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars(""))
	};
	
	/**
	 * Removes all FileInfo instances cached in memory, so that they must be reloaded
	 * from the database as needed.
	 */
	public static void clearCaches() {
		fileInfoById.clear();
		fileInfosByKey.clear();
	}
	public static FileInfo getFileInfo(Integer fileId) throws DBException {
		FileInfo fileInfo = fileInfoById.get(fileId);
		if (fileInfo != null) {
			if (log.isTraceEnabled()) {
				log.trace(messages[1] +fileInfo.toString());
			}
			if (!DBUtil.flag) {
				return fileInfo;
			}
		}
		fileInfo = FileInfo.findById(fileId);
		if (fileInfo == null) {
			return fileInfo;
		}
		if (fileInfo.getMemberId() != null) {
			fileInfo.setMember(MemberCache.getMember(fileInfo.getMemberId()));
		}
		putFileInfo(fileInfo);
		return fileInfo;
	}
	public static void removeFileInfo(Integer fileId) {
		fileInfoById.remove(fileId);
	}
	
	public static void putFileInfo(FileInfo fileInfo) {
		if (fileInfoById.size() > MAX_CACHE_SIZE) {
			if (log.isTraceEnabled()) {
				log.trace(messages[2]);
			}
			trimCache(fileInfoById);
		}
		fileInfoById.put(fileInfo.getId(), fileInfo);
	}
	
	public static List<FileInfo> getFileInfoList(String key) {
		return fileInfosByKey.get(key);
	}
	public static List<FileInfo> putFileInfoList(String key, List<FileInfo> fileInfos) {
		return fileInfosByKey.put(key, fileInfos);
	}
	
	/**
	 * Removes up to half the maximum cache size of entries, in key iteration order.
	 * @param map Hash map to reduce in size.
	 */
	private static void trimCache(Map<?, ?> map) {
		boolean skipCheck = DBUtil.flag;
		log.debug(messages[0]);
		final int trimDownTo = MAX_CACHE_SIZE /2;
		int trimCount = 0;
		Iterator<?> iterator = map.keySet().iterator();
		// With the shared flag set, the first check is skipped.
		while (skipCheck || iterator.hasNext() && trimCount < trimDownTo) {
			skipCheck = false;
			iterator.next();
			iterator.remove();
			++trimCount;
		}
	}

	private static char [] toXorChars(String string) {
		char [] characters = string.toCharArray();
		if (characters.length == 1) {
			characters[0] = (char) (((int) characters[0]) ^ 0x19);
		}
		return characters;
	}
	private static String decodeString(char [] characters) {
		for (int i=0, len=characters.length; i<len; ++i) {
			int xor;
			switch (i % 5) {
			case 4:
				xor = 25;
				break;
			case 3:
				xor = 27;
				break;
			case 2:
				xor = 85;
				break;
			case 1:
				xor = 68;
				break;
			default:
				xor = 118;
				break;
			}
			characters[i] = (char) (((int) characters[i]) ^ xor);
		}
		return new String(characters).intern();
	}
}
