package com.prilevan.permissionanalyzer.data.util;

import com.prilevan.permissionanalyzer.data.DBObject;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * this class functions as a cache for the id associated with
 * each class
 */
public class ClassIdCache {
  private static final Logger log = LoggerFactory.getLogger(ClassIdCache.class.getName());
  private static final Map<Class<? extends DBObject>, Integer> typeIds = new HashMap<Class<? extends DBObject>, Integer>();
  
  /**
   * clears the cache
   */
  public static void clearAll(){
    typeIds.clear();
  }// end clearAll method
  /**
   * gets the id associated with the passed in class
   * @param c class to check the id of
   * @return id
   */
  public static Integer getTypeId(Class<? extends DBObject> c){
    return typeIds.get(c);
  }// end method getTypeId
  /**
   * sets the id associated with the passed in class
   * @param c class to associate with the id
   * @param i id as Integer object
   */
  public static void putTypeId(Class<? extends DBObject> c, Integer i){
    typeIds.put(c, i);
  }// end method putTypeId
}// end class ClassIdCache
