/*
 * Keeps a process-wide map from DBObject subclasses to integer ids. putClassId fills the map,
 * getClassId reads from it, and clearAll empties it.
 */
package com.prilevan.permissionanalyzer.data.util;

import com.prilevan.permissionanalyzer.data.DBObject;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClassIdCache {

	private final static Logger logger = LoggerFactory.getLogger(ClassIdCache.class.getName());
	private final static Map<Class <? extends DBObject>, Integer> classIds = new HashMap<>();

	public static void clearAll() {
		classIds.clear();
	}

	/**
	 * Returns null for a class that was never stored, or that has not been stored again since the
	 * last clearAll, because HashMap.get yields null for absent keys.
	 */
	public static Integer getClassId(Class<? extends DBObject> clazz){
		return classIds.get((clazz));
	}

	public static void putClassId(Class<? extends DBObject> clazz, Integer value) {
		classIds.put(clazz, value);
	}
}
