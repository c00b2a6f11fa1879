package com.prilevan.permissionanalyzer.data;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A database row joining a member to a group, with an optional role.
 */
public class Membership extends DBObject {

  private static final Logger LOG = LoggerFactory.getLogger(Membership.class.
          getName());
  private static final String[] COLUMNS = {
      decodeString(unmaskChars("")),
      decodeString(unmaskChars("")),
      decodeString(unmaskChars(""))
  };
  private Integer memberId;
  private Integer groupId;
  private Integer roleId;

  private static final String[] fieldLabels = {
      decodeString(unmaskChars("")),
      decodeString(unmaskChars("")),
      decodeString(unmaskChars("")),
      decodeString(unmaskChars("")),
      decodeString(unmaskChars(""))};

  public Membership() {
  }

  /**
   * Convenience constructor.
   *
   * @param memberId Provides the value for the field memberId.
   * @param groupId Provides the value for the field groupId.
   */
  public Membership(Integer memberId, Integer groupId) {
    this.memberId = memberId;
    this.groupId = groupId;
  }

  /**
   * Convenience constructor.
   *
   * @param memberId Provides a value for the field memberId.
   * @param groupId Provides a value for the field groupId.
   * @param roleId Provides a value for the field roleId.
   */
  public Membership(Integer memberId, Integer groupId, Integer roleId) {
    this.memberId = memberId;
    this.groupId = groupId;
    this.roleId = roleId;
  }

  /**
   * Loads an object from the database addressed by id.
   *
   * @param id Provides the primary key value of the object to get.
   * @return Returns the object from the database with the specified primary key
   *         value.
   */
  public static Membership findById(Integer id) throws DBException {
    return (Membership) loadById(Membership.class, id);
  }

  /**
   * Loads a list of DTOs from the database all having a specified condition
   * applied.
   */
  public static List<Membership> findWhere(String where, Object[] args)
          throws DBException {
    return loadWhere(Membership.class, where, args, null, 0);
  }

  /**
   * Loads a list of DTOs from the database all having a specified condition
   * applies in a sorted manner.
   */
  public static List<Membership> findWhereOrdered(String condition, Object[]
          argz, String orderBy)
          throws DBException {
    return loadWhere(Membership.class, condition, argz, orderBy, 0);
  }

  /**
   * Load a specified number of DTOs from the database, having a specified
   * condition applied, and applying a specified sort order.
   */
  public static List<Membership> findWhereOrderedLimit(String condition, Object[]
          argz, String orderBy, int limit)
          throws DBException {
    return loadWhere(Membership.class, condition, argz, orderBy, limit);
  }

  /**
   * Retrieves a single DTO that fulfills a provided &quot;where&quot; condition.
   */
  public static Membership findOne(String where, Object... args) throws
          DBException {
    return (Membership) loadOne(Membership.class, where, args);
  }

  /**
   * Provides a count of records in the database identified by the primary key.
   *
   * @param id Provides the key by which to do the count query.
   * @return Returns the number of rows having the provided primary key value.
   */
  public static int countById(Integer id) throws DBException {
    return countRowsById(Membership.class, id);
  }

  /**
   * Provides counts of database records fulfilling an arbitrary provided SQL
   * "where" condition.
   *
   * @param condition Provides a condition by which to do the count query.
   * @param argz Provides the prepared statement placeholder values to apply
   * to the query.
   * @return Returns the number of rows matching the provided condition.
   */
  public static int countWhere(String condition, Object... argz) throws
          DBException {
    return countRowsWhere(Membership.class, condition, argz);
  }

  @Override
  protected String[] getColumns() {
    return COLUMNS;
  }

  @Override
  protected void readRow(ResultSet res) throws SQLException {
    id = res.getInt(fieldLabels[4]);
    this.memberId = res.getInt(COLUMNS[0]);
    this.groupId = res.getInt(COLUMNS[1]);
    this.roleId = getNullableInt(res, COLUMNS[2]);
  }

  @Override
  protected void bindParams(PreparedStatement statement) throws SQLException {
    statement.setInt(1, memberId);
    statement.setInt(2, groupId);
    setNullableInt(statement, 3, this.roleId);
  }

  /**
   * @return the memberId
   */
  public Integer getMemberId() {
    return memberId;
  }

  /**
   * @param memberId the memberId to set
   */
  public void setMemberId(Integer memberId) {
    this.memberId = memberId;
  }

  /**
   * @return the groupId
   */
  public Integer getGroupId() {
    return groupId;
  }

  /**
   * @param groupId the groupId to set
   */
  public void setGroupId(Integer groupId) {
    this.groupId = groupId;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(fieldLabels[2]).append(memberId).
            append(fieldLabels[3]).append(groupId).
            append(fieldLabels[1]).append(id).
            append(fieldLabels[0]).append(roleId).append("");
    return builder.toString();
  }

  public Integer getRoleId() {
    return roleId;
  }

  public void setRoleId(Integer roleId) {
    this.roleId = roleId;
  }

  /**
   * Type id shared by all instances of this class.
   */
  private static int typeId;

  @Override
  public int getTypeId() {
    return typeId;
  }

  @Override
  public void setTypeId(int typeId) {
    Membership.typeId = typeId;
  }

  /**
   * Turns an encoded constant into characters, masking a lone character.
   */
  private static char[] unmaskChars(String text) {
    char[] chars = text.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 5;
    }
    return chars;
  }

  /**
   * Restores an encoded string constant with a repeating five-value XOR key.
   */
  private static String decodeString(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 71;
          break;
        case 1:
          key = 81;
          break;
        case 2:
          key = 12;
          break;
        case 3:
          key = 28;
          break;
        default:
          key = 5;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
