/*
 * Maps DBObject subclasses to integer type ids in one static map. Callers store entries with
 * setTypeId and read them with getTypeId, and clearAll drops every entry.
 */
package com.prilevan.permissionanalyzer.data.util;

import com.prilevan.permissionanalyzer.data.DBObject;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TypeIdRegistry {
    private static final Logger logger = LoggerFactory.getLogger(TypeIdRegistry.class.getName());
    private static final Map<Class<? extends DBObject>, Integer> typeIds = new HashMap<>();

    public TypeIdRegistry() {
    }

    public static void clearAll() {
        typeIds.clear();
    }

    /**
     * Returns null for a class that was never set. Lookup matches the exact class, so a subclass
     * does not inherit its parent's id.
     */
    public static Integer getTypeId(Class<? extends DBObject> type) {
        return typeIds.get(type);
    }

    public static void setTypeId(Class<? extends DBObject> type, Integer typeId) {
        typeIds.put(type, typeId);
    }
}
