package com.prilevan.permissionanalyzer.data;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A database object holding a single name value.
 */
public class Rdn extends DBObject {

  private static final Logger LOG = LoggerFactory.getLogger(Rdn.class.getName());
  private static final String[] COLUMNS = {decodeString(unmaskChars(""))};
  private String name;

  private static final String[] labels = {
      decodeString(unmaskChars("")),
      decodeString(unmaskChars("")),
      decodeString(unmaskChars(""))};

  public Rdn() {
  }

  /**
   * Convenience constructor.
   *
   * @param name Provides a value for the field name.
   */
  public Rdn(String name) {
    this.name = name;
  }

  /**
   * Loads an object from the database addressed by id.
   *
   * @param id Provides the primary key value of the object to get.
   * @return Returns the object from the database with the specified primary key
   *         value.
   */
  public static Rdn findById(Integer id) throws DBException {
    return (Rdn) loadById(Rdn.class, id);
  }

  /**
   * Loads a list of DTOs from the database all having a specified condition
   * applied.
   */
  public static List<Rdn> findWhere(String where, Object[] args) throws
          DBException {
    return loadWhere(Rdn.class, where, args, null, 0);
  }

  /**
   * Loads a list of DTOs from the database all having a specified condition
   * applies in a sorted manner.
   */
  public static List<Rdn> findWhereOrdered(String condition, Object[] argz,
          String orderBy) throws
          DBException {
    return loadWhere(Rdn.class, condition, argz, orderBy, 0);
  }

  /**
   * Load a specified number of DTOs from the database, having a specified
   * condition applied, and applying a specified sort order.
   */
  public static List<Rdn> findWhereOrderedLimit(String condition, Object[] argz,
          String orderBy, int limit) throws
          DBException {
    return loadWhere(Rdn.class, condition, argz, orderBy, limit);
  }

  /**
   * Retrieves a single DTO that fulfills a provided &quot;where&quot; condition.
   */
  public static Rdn findOne(String where, Object... args) throws DBException {
    return (Rdn) loadOne(Rdn.class, where, args);
  }

  /**
   * Provides a count of records in the database identified by the primary key.
   *
   * @param id Provides the key by which to do the count query.
   * @return Returns the number of rows having the provided primary key value.
   */
  public static int countById(Integer id) throws DBException {
    return countRowsById(Rdn.class, id);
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
    return countRowsWhere(Rdn.class, condition, argz);
  }

  @Override
  protected String[] getColumns() {
    return COLUMNS;
  }

  @Override
  protected void readRow(ResultSet res) throws SQLException {
    id = res.getInt(labels[0]);
    this.name = res.getString(COLUMNS[0]);
  }

  @Override
  protected void bindParams(PreparedStatement statement) throws SQLException {
    statement.setString(1, name);
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(labels[2]).append(name).append(labels[1]).append(id).
            append("");
    return builder.toString();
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
    Rdn.typeId = typeId;
  }

  /**
   * Turns an encoded constant into characters, masking a lone character.
   */
  private static char[] unmaskChars(String text) {
    char[] chars = text.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x26;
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
          key = 63;
          break;
        case 1:
          key = 55;
          break;
        case 2:
          key = 91;
          break;
        case 3:
          key = 86;
          break;
        default:
          key = 38;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
