package com.prilevan.permissionanalyzer.data.util;

import com.prilevan.permissionanalyzer.application.util.FilterStore;
import com.prilevan.permissionanalyzer.application.util.QueryType;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.Member;
import com.prilevan.permissionanalyzer.data.Membership;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * this class functions as a cache for:
 * membership keys
 * ids 
 * Alternate Ids 
 * group members
 * hierarchies of group members
 */
public class MemberCache2 {
  private static final Logger log = LoggerFactory.getLogger(MemberCache2.class.getName());
  /**
   * keys of known memberships; once more than MAX_KEYS are held,
   * the oldest MAX_KEYS/2 are removed
   */
  private static final List<String> membershipKeys = new ArrayList<>(1000);
  private static final Map<String, Integer> idCache = new HashMap<String, Integer>();
  private static final Map<String, Integer> altIdCache = new HashMap<String, Integer>();
  private static final Map<Integer, List<Integer>> childIdsByMember = new HashMap<Integer, List<Integer>>();
  private static final Map<String, List<Member>> membersByQuery = new HashMap<String, List<Member>>();
  private static final Map<String, List<Member>> groupMembersByQuery = new HashMap<String, List<Member>>();
  private static final int MAX_KEYS = 100000;
  private static final String[] strings = new String[] {
      /* 0 */ decodeString(toCharArray("")),
      /* 1 */ decodeString(toCharArray("")),
      /* 2 */ decodeString(toCharArray("")),
      /* 3 */ decodeString(toCharArray("")),
      /* 4 */ decodeString(toCharArray("")),
      /* 5 */ decodeString(toCharArray("")),
      /* 6 */ decodeString(toCharArray("")),
      /* 7 */ decodeString(toCharArray("")),
      /* 8 */ decodeString(toCharArray("")) };

  /**
   * clears the cache
   */
  public static void clearAll() {
    MemberCache2.membershipKeys.clear();
    MemberCache2.idCache.clear();
    MemberCache2.altIdCache.clear();
    MemberCache2.childIdsByMember.clear();
    MemberCache2.membersByQuery.clear();
    MemberCache2.groupMembersByQuery.clear();
  }

  /**
   * clears alternate Ids
   */
  public static void clearAltIds() {
    MemberCache2.altIdCache.clear();
  }

  /**
   * checks if membership exists
   * @param membership membership to check
   * @return true if membership exists
   * @throws DBException 
   */
  public static boolean containsMembership(Membership membership) throws DBException {
    // when the flow flag is set, the first element is taken without a hasNext check
    boolean skipCheck = DBUtil.flowFlag;
    boolean exists = MemberCache2.membershipKeys.contains(membership.getUserId() + ":" + membership.getGroupId());
    if (!exists) {
      List<Membership> ms = Membership.queryList(MemberCache2.strings[0], new Object[] { membership.getGroupId() });
      Membership temp = null;
      for (Iterator<Membership> it = ms.iterator(); skipCheck || it.hasNext(); skipCheck = false) {
        Membership m = it.next();
        if (m.getUserId().equals(membership.getUserId())) {
          temp = m;
          break;
        }
      }
      if (temp != null) {
        exists = true;
        MemberCache2.rememberMembership(membership);
      }
    }
    return exists;
  }

  /**
   * caches info on an existing membership
   * @param membership membership to cache
   */
  public static void rememberMembership(Membership membership) {
    if (MemberCache2.membershipKeys.size() > MAX_KEYS) {
      if (MemberCache2.log.isTraceEnabled()) {
        MemberCache2.log.trace(MemberCache2.strings[1]);
      }
      MemberCache2.trimKeys(MemberCache2.membershipKeys);
    }
    MemberCache2.membershipKeys.add(membership.getUserId() + ":" + membership.getGroupId());
  }

  /**
   * sets the id of a group member by group dn
   * an alt id goes only to the alt id cache unless the flow flag is set
   * @param dn group name
   * @param id dn id
   * @param alt flag to indicate if this is an alt id 
   */
  public static void putId(String dn, int id, boolean alt) {
    if (alt) {
      MemberCache2.altIdCache.put(dn, id);
      if (!DBUtil.flowFlag) {
        return;
      }
    }
    MemberCache2.idCache.put(dn, id);
  }

  /**
   * gets the id of a group member by group name
   * @param gn group name
   * @param alt flag to indicate if this is an alt id 
   * @return id as Integer object
   */
  public static Integer getId(String gn, boolean alt) {
    if (alt) {
      return MemberCache2.altIdCache.get(gn);
    }
    return MemberCache2.idCache.get(gn);
  }

  /**
   * gets lower hierarchy of a group member
   * @param group group member as Member Object
   * @return list of child ids as Integers
   * @throws DBException 
   */
  public static List<Integer> getChildIds(Member group) throws DBException {
    // when the flow flag is set, the first element is taken without a hasNext check
    boolean skipCheck = DBUtil.flowFlag;
    /**
     * if a member is in the cache then there should be a record of its members
     * otherwise generate a list and cache it
     */
    List<Integer> ids = MemberCache2.childIdsByMember.get(group.getId());
    if (ids == null) {
      List<Member> users = Member.findChildren(group, null, true, 0, null, 0);
      ids = new ArrayList<Integer>();
      for (Iterator<Member> it = users.iterator(); skipCheck || it.hasNext(); skipCheck = false) {
        ids.add(it.next().getId());
      }
      MemberCache2.childIdsByMember.put(group.getId(), ids);
    }
    return ids;
  }
  
  /**
   * runs a member query prepared by the filter store, but stores
   * results in a cache for faster retrieval in the future
   * @param group group to search by
   * @param searchUserTree flag
   * @param searchGroupTree flag
   * @param includeLinked flag
   * @param searchHierarchy flag
   * @param usersOnly flag
   * @param filter filter store that prepares the query
   * @return list of members
   * @throws DBException 
   */
  public static List<Member> findMembers(Member group, boolean searchUserTree, boolean searchGroupTree, boolean includeLinked,
      boolean searchHierarchy, boolean usersOnly, FilterStore filter) throws DBException {
    String key = group.getId() + String.valueOf(searchUserTree) + String.valueOf(searchGroupTree) + String.valueOf(includeLinked) + String.valueOf(searchHierarchy);
    List<Member> memberList = MemberCache2.membersByQuery.get(key);
    if (memberList == null) {
      String filterString = "";
      if (!includeLinked) {
        filterString = MemberCache2.strings[3];
      }
      String hierarchyString = "";
      if (searchUserTree != searchGroupTree) {
        hierarchyString = new StringBuilder(MemberCache2.strings[5]).append(String.valueOf(searchGroupTree)).toString();
      }
      PreparedStatement ps;
      // create and run the prepared statement
      if (searchHierarchy) {
        ps = filter.prepareQuery(QueryType.GROUP_MEMBERS, false, usersOnly, 0, MemberCache2.strings[8],
            new StringBuilder(MemberCache2.strings[4]).append(filterString).append(hierarchyString).toString(),
            group.getId());
        if (!DBUtil.flowFlag) {
          memberList = Member.listFromStatement(ps);
          MemberCache2.membersByQuery.put(key, memberList);
          return memberList;
        }
      }
      ps = filter.prepareQuery(QueryType.MEMBER, false, usersOnly, 0, MemberCache2.strings[7],
          new StringBuilder(MemberCache2.strings[6]).append(filterString).append(hierarchyString).toString(),
          group.getId());
      memberList = Member.listFromStatement(ps);
      MemberCache2.membersByQuery.put(key, memberList);
    }
    return memberList;
  }
  
  /**
   * clears list of cached member queries
   */
  public static void clearMemberQueries() {
    MemberCache2.membersByQuery.clear();
  }

  /**
   * used the Member.findGroupMembers method to fetch a list of members, but stores
   * results in a cache for faster retrieval in the future
   * @param group group to search by
   * @param searchUserTree flag
   * @param searchGroupTree flag
   * @param searchUserGroups flag
   * @return list of members
   * @throws DBException 
   */
  public static List<Member> findGroupMembers(Member group, boolean searchUserTree, boolean searchGroupTree,
      boolean searchUserGroups) throws DBException {
    // create the queryString by concatenating boolean values passed in with the group id
    String key = group.getId() + String.valueOf(searchUserTree) + String.valueOf(searchGroupTree) + String
        .valueOf(searchUserGroups);
    List<Member> memberList = MemberCache2.groupMembersByQuery.get(key);
    if (memberList == null) {
      memberList = Member.findGroupMembers(group, null, searchUserTree, searchGroupTree, searchUserGroups, 0, "", 0);
      MemberCache2.groupMembersByQuery.put(key, memberList);
    }
    return memberList;
  }

  /**
   * trims keys, this is to keep the cache from consuming too much memory
   * @param list list of keys to trim
   */
  private static void trimKeys(final List<String> list) {
    // when the flow flag is set, the first element is removed without a hasNext check
    boolean skipCheck = DBUtil.flowFlag;
    MemberCache2.log.debug(MemberCache2.strings[2]);
    int trimmed_amount = MAX_KEYS / 2;
    int count = 0;
    for (Iterator<String> it = list.iterator(); skipCheck || (it.hasNext() && count < trimmed_amount); count++) {
      skipCheck = false;
      it.next();
      it.remove();
    }
  }

  private static char[] toCharArray(String s) {
    char[] tempArray = s.toCharArray();
    if (tempArray.length == 1) {
      tempArray[0] = (char) (tempArray[0] ^ 90);
    }
    return tempArray;
  }

  private static String decodeString(char[] ca) {
    for (int i = 0, n = ca.length; i < n; i++) {
      int keyIndex = i % 5;
      long j = 0;
      switch (keyIndex) {
        case 0:
          j = 21;
          break;
        case 1:
          j = 21;
          break;
        case 2:
          j = 116;
          break;
        case 3:
          j = 48;
          break;
        default:
          j = 90;
          break;
      }
      ca[i] = (char) (ca[i] ^ j);
    }
    return new String(ca).intern();
  }

}// end of class
