/*
 * Caches Rdn objects in two static maps, one keyed by name and one by id, in front of the database
 * lookups Rdn.queryOne and Rdn.findById. findByName and findById check their map first and query
 * on a miss, handing found rows to cacheRdn; findByName creates and saves a new Rdn when the query
 * finds none. cacheRdn trims either map once it holds more than MAX_SIZE entries, then adds by id.
 * The maps are static, unsynchronized state shared by all callers.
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

  private static final Logger log = LoggerFactory.getLogger(RdnCache.class.getName());
  private static final Map<String, Rdn> rdnsByName = new HashMap<String, Rdn>(100);
  private static final Map<Integer, Rdn> rdnsById = new HashMap<Integer, Rdn>(100);
  /**
   * A map is trimmed only when it already holds more than 5000 entries, so after a put it can hold
   * 5001 until the next cacheRdn call.
   */
  private static final int MAX_SIZE = 5000;
  private static final String[] strings = new String[] { 
      /* 0 */ decodeString(toCharArray("")),
      /* 1 */ decodeString(toCharArray("")),
      /* 2 */ decodeString(toCharArray("")),
      /* 3 */ decodeString(toCharArray("")),
      /* 4 */ decodeString(toCharArray("")),
      /* 5 */ decodeString(toCharArray("")) };

  public static void clearAll() {
    RdnCache.rdnsByName.clear();
    RdnCache.rdnsById.clear();
  }

  public static Rdn findByName(String s) throws DBException {
    Rdn rdn = RdnCache.rdnsByName.get(s);
    if (rdn != null) {
      if (RdnCache.log.isTraceEnabled()) {
        RdnCache.log.trace(new StringBuilder(RdnCache.strings[0]).append(rdn.toString()).toString());
      }
    }
    if (rdn == null) {
      // On a miss the name is looked up with the query text in strings[1], and a found row goes to
      // cacheRdn.
      rdn = Rdn.queryOne(RdnCache.strings[1], s);
      if (rdn != null) {
        cacheRdn(rdn);
        // Without the flow flag a found row is returned here; with it, control falls through and a
        // new Rdn is created and saved under the same name.
        if (!DBUtil.flowFlag) {
          return rdn;
        }
      }
      // not stored yet: create, save and cache it by name
      rdn = new Rdn(s);
      rdn.save();
      RdnCache.rdnsByName.put(s, rdn);
    }
    return rdn;
  }// findByName method

  public static Rdn findById(int i) throws DBException {
    Rdn rdn = RdnCache.rdnsById.get(i);
    if (rdn != null) {
      if (RdnCache.log.isTraceEnabled()) {
        RdnCache.log.trace(new StringBuilder(RdnCache.strings[3]).append(rdn.toString()).toString());
      }
    }
    if (rdn == null) {
      // A null result is returned to the caller and nothing is cached, so the next call for that
      // id queries again.
      rdn = Rdn.findById(i);
      if (rdn != null) {
        cacheRdn(rdn);
      }
    }
    return rdn;
  }// findById method

  public static void cacheRdn(Rdn rdn) {
    if (RdnCache.rdnsByName.size() > MAX_SIZE) {
      if (RdnCache.log.isTraceEnabled()) {
        RdnCache.log.trace(RdnCache.strings[4]);
      }
      trimMap(RdnCache.rdnsByName);
    }
    if (RdnCache.rdnsById.size() > MAX_SIZE) {
      if (RdnCache.log.isTraceEnabled()) {
        RdnCache.log.trace(RdnCache.strings[5]);
      }
      trimMap(RdnCache.rdnsById);
    }
    // Entries go into rdnsById only; rdnsByName is filled only when findByName saves a new Rdn.
    RdnCache.rdnsById.put(rdn.getId(), rdn);
  }// cacheRdn method

  @SuppressWarnings({ "rawtypes" })
  private static void trimMap(Map map) {
    // when the flow flag is set, the first key is removed without a hasNext check
    boolean skipCheck = DBUtil.flowFlag;
    RdnCache.log.debug(RdnCache.strings[2]);
    // Removes up to 2500 keys in HashMap iteration order, which is not insertion order, so the
    // entries dropped are unspecified; a map of 5001 entries keeps 2501.
    int trimmed_amount = MAX_SIZE / 2;
    int count = 0;
    for (Iterator it = map.keySet().iterator(); skipCheck || (it.hasNext() && count < trimmed_amount); count++) {
      skipCheck = false;
      it.next();
      it.remove();
    }// end for loop
  }// end method trimMap

  private static char[] toCharArray(String s) {
    char[] tempArray = s.toCharArray();
    if (tempArray.length == 1) {
      tempArray[0] = (char) (tempArray[0] ^ 24);
    }
    return tempArray;
  }

  private static String decodeString(char[] ca) {
    for (int i = 0, n = ca.length; i < n; i++) {
      int keyIndex = i % 5;
      long j = 0;
      switch (keyIndex) {
        case 0:
          j = 93;
          break;
        case 1:
          j = 24;
          break;
        case 2:
          j = 77;
          break;
        case 3:
          j = 41;
          break;
        default:
          j = 24;
          break;
      }
      ca[i] = (char) (ca[i] ^ j);
    }
    return new String(ca).intern();
  }

}
