/*
 * Maps one database row for a file or directory to an object and back. readRow fills the stored
 * fields from a ResultSet, bindParams writes them to statement placeholders 1 to 7, and the static
 * finders pass FileInfo.class to the DBObject loaders. Parent and child links, ACL lists, members,
 * labels and effective permissions are held only in memory and set through setters. getFullPath
 * climbs the parent chain, loading missing parents through FileInfoCache, and keeps the joined
 * path. Column names and message fragments sit in two string arrays that are decoded once, when
 * the class is initialized.
 */
package com.prilevan.permissionanalyzer.data;

import com.prilevan.permissionanalyzer.data.util.FileInfoCache;
import com.prilevan.permissionanalyzer.data.util.TypeIdRegistry;

import java.io.File;
import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A file or directory entry stored in the database, linked to its parent
 * entry and its ACL items.
 */
public class FileInfo extends DBObject implements Comparable<FileInfo> {
  private static final Logger LOG = LoggerFactory.getLogger(FileInfo.class.getName());

  /**
   * readRow reads entries 0 and 2 to 6 by name; getColumns hands the whole array to the base
   * class.
   */
  private static final String[] COLUMNS = {
      decodeString(unmaskChars("")),
      decodeString(unmaskChars("")),
      decodeString(unmaskChars("")),
      decodeString(unmaskChars("")),
      decodeString(unmaskChars("")),
      decodeString(unmaskChars("")),
      decodeString(unmaskChars(""))};
  private String name;
  /**
   * Kept in step with parent by setParent, but only when the new parent is non-null.
   */
  private Integer parentId;
  private boolean directory;
  private String treePath;
  private boolean inheritsAcl;
  private Integer memberId;
  private Member member;
  private FileInfo parent;
  private List<FileInfo> children;
  private List<AclItem> aclItems;
  private List<AclItem> inheritedAcl;
  /**
   * Starts as an empty list, so getLabels never returns null unless setLabels(null) is called.
   */
  private List<String> labels = new ArrayList<>();
  /**
   * Not read or written by readRow or bindParams, so it is lost when an object is reloaded.
   */
  private Path location;

  /**
   * The fields from here down are set only through setters and are not part of the stored row.
   */
  private EffectivePermissions effectivePermissions;
  /**
   * Cache for getFullPath; once set, it is not rebuilt when the name or parent changes later.
   */
  private String fullPath;
  private int accessMask;
  private int flags;

  public FileInfo() {
  }

  public FileInfo(String name) {
    this.name = name;
  }

  public static FileInfo findById(Integer id) throws DBException {
    return (FileInfo) loadById(FileInfo.class, id);
  }

  /**
   * findWhere and findWhereOrdered pass a null order or a limit of 0, while findWhereOrderedLimit
   * passes the caller's limit.
   */
  public static List<FileInfo> findWhere(String where, Object[] args)
          throws DBException {
    return loadWhere(FileInfo.class, where, args, null, 0);
  }

  public static List<FileInfo> findWhereOrdered(String condition, Object[]
          argz, String orderBy)
          throws DBException {
    return loadWhere(FileInfo.class, condition, argz, orderBy, 0);
  }

  public static List<FileInfo> findWhereOrderedLimit(String condition, Object[]
          argz, String orderBy, int limit)
          throws DBException {
    return loadWhere(FileInfo.class, condition, argz, orderBy, limit);
  }

  public static FileInfo findOne(String where, Object... args) throws
          DBException {
    return (FileInfo) loadOne(FileInfo.class, where, args);
  }

  public static List<FileInfo> findByStatement(PreparedStatement statement)
          throws DBException {
    return loadByStatement(FileInfo.class, statement);
  }

  public static int countById(Integer id) throws DBException {
    return countRowsById(FileInfo.class, id);
  }

  public static int countWhere(String condition, Object... argz) throws
          DBException {
    return countRowsWhere(FileInfo.class, condition, argz);
  }

  @Override
  protected String[] getColumns() {
    return COLUMNS;
  }

  /**
   * The lowercase name bound at placeholder 2 in bindParams is not read back here; parentId and
   * memberId stay null when their columns are SQL NULL.
   */
  @Override
  protected void readRow(ResultSet resultSet) throws SQLException {
    id = resultSet.getInt(FIELD_LABELS[2]);
    this.name = resultSet.getString(COLUMNS[0]);
    this.parentId = getNullableInt(resultSet, COLUMNS[2]);
    this.directory = resultSet.getBoolean(COLUMNS[3]);
    this.treePath = resultSet.getString(COLUMNS[4]);
    this.inheritsAcl = resultSet.getBoolean(COLUMNS[5]);
    this.memberId = getNullableInt(resultSet, COLUMNS[6]);
  }

  @Override
  protected void bindParams(PreparedStatement statement) throws SQLException {
    statement.setString(1, this.name);
    // Placeholder 2 gets the lowercased name, or null when the name is null.
    String lName = name != null ? name.toLowerCase() : null;
    statement.setString(2, lName);
    setNullableInt(statement, 3, this.parentId);
    statement.setBoolean(4, this.directory);
    // This rewrites the treePath field as a side effect of binding. An empty path becomes the id
    // alone, so id 42 gives "42". Any other path gets the id appended unless it already ends with
    // it.
    if (treePath == null || treePath.isEmpty()) {
      treePath = String.valueOf(getId());
    } else if (!treePath.endsWith(getId() + "")) {
      if (!treePath.equals(String.valueOf(getId()))) {
        treePath += "".concat(String.valueOf(getId()));
      }
    }
    statement.setString(5, this.treePath);
    statement.setBoolean(6, this.inheritsAcl);
    setNullableInt(statement, 7, this.memberId);
  }

  /**
   * The first call fetches the type id and stores it in TypeIdRegistry; later calls return the
   * stored value without another fetch.
   */
  public static int cachedCount() throws DBException {
    if (TypeIdRegistry.getTypeId(FileInfo.class) == null) {
      TypeIdRegistry.setTypeId(FileInfo.class, fetchTypeId(FileInfo.class));
    }
    return TypeIdRegistry.getTypeId(FileInfo.class);
  }

  public static List<FileInfo> findByParentId(Integer parentId) throws
          DBException {
    // A null parent id switches to a separate condition, FIELD_LABELS[0], that takes no arguments.
    if (parentId != null) {
      return loadWhere(FileInfo.class, FIELD_LABELS[1], new Object[]{parentId}, null, 0);
    }
    return loadWhere(FileInfo.class, FIELD_LABELS[0], null, null, 0);
  }

  /**
   * Constructs the full path relative the to the root directory, that is the
   * ancestor with a null parent id. If one of the FileInfo objects in the
   * ancestry chain do not have their parent set the parent will be retrieved by
   * calling {@link FileInfoCache#getFileInfo(Integer)}, for the parent_id of
   * the object. The result is kept for later calls.
   *
   * @return The full path of the file.
   */
  public String getFullPath() {
    // When set, the first step up the chain is taken without checking the parent id.
    boolean condition = DBException.debugFlag;

    // Both steps below run only on the first call; every later call returns the cached string.
    if (fullPath == null) {
      String sep = File.separator;
      FileInfo pivot = this;

      // The loop ends at the first ancestor with a null parent id, so each missing parent is
      // loaded once and linked through setParent.
      while (condition || pivot.getParentId() != null) {
        condition = false;
        FileInfo parent = pivot.getParent();
        if (parent == null) {
          try {
            // setParent also copies the loaded parent's id into pivot's parentId.
            parent = FileInfoCache.getFileInfo(pivot.getParentId());
            pivot.setParent(parent);
          } catch (DBException e) {
            // On a load failure the warning names this entry, not the ancestor whose parent failed
            // to load.
            LOG.warn(new StringBuilder(FIELD_LABELS[7]).append(getName())
                    .append(FIELD_LABELS[3]).append(getId())
                    .append(FIELD_LABELS[4]).append(e.getMessage()).toString());
            parent = new FileInfo();
            parent.setName(FIELD_LABELS[6]);
            pivot.setParent(parent);
          }
        }
        pivot = parent;
      }

      StringBuilder pathBuilder = new StringBuilder();
      // Names are prepended from this entry up to the root. With entries b under a, and "/" as the
      // separator, the builder goes "b", then "/b", then "a/b".
      for (FileInfo info = this; info != null;) {
        if (pathBuilder.length() > 0) {
          pathBuilder.insert(0, sep);
        }
        String nameSeg = info.getName();
        if (info.getParent() == null && !nameSeg.startsWith(FIELD_LABELS[5])
                && nameSeg.endsWith("") && nameSeg.indexOf("") > -1) {
          nameSeg = nameSeg.substring(0, nameSeg.lastIndexOf("") - 1);
        }
        pathBuilder.insert(0, nameSeg);
        info = info.getParent();
      }
      if (pathBuilder.toString().endsWith("")) {
        pathBuilder.append("");
      }
      fullPath = pathBuilder.toString();
      if (fullPath.startsWith("")) {
        fullPath = fullPath.replace("", "");
      }
    }
    return fullPath;
  }

  @Override
  public int compareTo(FileInfo o) {
    // Directories sort before files. For example, a directory named Zeta against a file named
    // alpha returns -1. Within the same kind, names compare case-insensitively; a null name throws
    // NullPointerException.
    if (o.isDirectory() != isDirectory()) {
      return o.isDirectory() ? 1 : -1;
    }
    return getName().toLowerCase().compareTo(o.getName().toLowerCase());
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  @Override
  public Integer getId() {
    return id;
  }

  @Override
  public void setId(Integer id) {
    this.id = id;
  }

  public List<FileInfo> getChildren() {
    return children;
  }

  public void setChildren(List<FileInfo> children) {
    this.children = children;
  }

  public FileInfo getParent() {
    return parent;
  }

  public void setParent(FileInfo parent) {
    // setParent(null) clears the link but keeps the old parentId, so getFullPath will load that
    // parent again.
    if (parent != null) {
      this.parentId = parent.getId();
    }
    this.parent = parent;
  }

  public Integer getParentId() {
    return parentId;
  }

  public void setParentId(Integer parentId) {
    this.parentId = parentId;
  }

  public boolean isDirectory() {
    return directory;
  }

  public void setDirectory(boolean directory) {
    this.directory = directory;
  }

  public List<AclItem> getAclItems() {
    return aclItems;
  }

  public void setAclItems(List<AclItem> aclItems) {
    this.aclItems = aclItems;
  }

  public Path getLocation() {
    return location;
  }

  public void setLocation(Path location) {
    this.location = location;
  }

  public List<String> getLabels() {
    return labels;
  }

  public void setLabels(List<String> labels) {
    this.labels = labels;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // The children list prints each child through its own toString, so the output covers the whole
    // subtree below this entry.
    builder.append(FIELD_LABELS[15]).append(name).
            append(FIELD_LABELS[16]).append(parentId).
            append(FIELD_LABELS[11]).append(isDirectory()).
            append(FIELD_LABELS[14]).append(getChildren()).
            append(FIELD_LABELS[17]).append(getAclItems()).
            append(FIELD_LABELS[9]).append(getLocation()).
            append(FIELD_LABELS[12]).append(getLabels()).
            append(FIELD_LABELS[10]).
            append(getEffectivePermissions()).append(FIELD_LABELS[13]).
            append(getTreePath()).append(FIELD_LABELS[8]).append(getId()).
            append("");
    return builder.toString();
  }

  public String getTreePath() {
    return treePath;
  }

  public void setTreePath(String treePath) {
    this.treePath = treePath;
  }

  public EffectivePermissions getEffectivePermissions() {
    return effectivePermissions;
  }

  public void setEffectivePermissions(EffectivePermissions permissions) {
    this.effectivePermissions = permissions;
  }

  public boolean isInheritsAcl() {
    return inheritsAcl;
  }

  public void setInheritsAcl(boolean inheritsAcl) {
    this.inheritsAcl = inheritsAcl;
  }

  public List<AclItem> getInheritedAcl() {
    return inheritedAcl;
  }

  public void setInheritedAcl(List<AclItem> inheritedAcl) {
    this.inheritedAcl = inheritedAcl;
  }

  /**
   * Type id shared by all instances of this class, see {@link TypeIdRegistry}.
   */
  private static int typeId;

  @Override
  public int getTypeId() {
    return typeId;
  }

  /**
   * typeId is static, so setting it through any instance changes it for all FileInfo objects.
   */
  @Override
  public void setTypeId(int typeId) {
    FileInfo.typeId = typeId;
  }

  public Integer getMemberId() {
    return memberId;
  }

  public void setMemberId(Integer memberId) {
    this.memberId = memberId;
  }

  public Member getMember() {
    return member;
  }

  public void setMember(Member member) {
    // A null member throws NullPointerException here, before any field is changed.
    this.memberId = member.id;
    this.member = member;
  }

  public int getAccessMask() {
    return accessMask;
  }

  public void setAccessMask(int accessMask) {
    this.accessMask = accessMask;
  }

  public int getFlags() {
    return flags;
  }

  public void setFlags(int flags) {
    this.flags = flags;
  }

  private List<Member> primaryMembers;

  private List<Member> secondaryMembers;

  public List<Member> getPrimaryMembers() {
    return primaryMembers;
  }

  public void setPrimaryMembers(List<Member> primaryMembers) {
    this.primaryMembers = primaryMembers;
  }

  public List<Member> getSecondaryMembers() {
    return secondaryMembers;
  }

  public void setSecondaryMembers(List<Member> secondaryMembers) {
    this.secondaryMembers = secondaryMembers;
  }

  /**
   * Static initializers run in textual order, so no static initializer above this line may read
   * FIELD_LABELS.
   */
  private static final String[] FIELD_LABELS = {
      decodeString(unmaskChars("")),
      decodeString(unmaskChars("")),
      decodeString(unmaskChars("")),
      decodeString(unmaskChars("")),
      decodeString(unmaskChars("")),
      decodeString(unmaskChars("")),
      decodeString(unmaskChars("")),
      decodeString(unmaskChars("")),
      decodeString(unmaskChars("")),
      decodeString(unmaskChars("")),
      decodeString(unmaskChars("")),
      decodeString(unmaskChars("")),
      decodeString(unmaskChars("")),
      decodeString(unmaskChars("")),
      decodeString(unmaskChars("")),
      decodeString(unmaskChars("")),
      decodeString(unmaskChars("")),
      decodeString(unmaskChars(""))};

  /**
   * Turns an encoded constant into characters, masking a lone character.
   */
  private static char[] unmaskChars(String text) {
    char[] chars = text.toCharArray();
    if (chars.length == 1) {
      // Only a one-character input gets this extra XOR, which is applied before decodeString.
      chars[0] ^= 4;
    }
    return chars;
  }

  /**
   * Restores an encoded string constant with a repeating five-value XOR key.
   */
  private static String decodeString(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      // The key cycles by position modulo 5, so positions 0, 5 and 10 share one key.
      switch (i % 5) {
        case 0:
          key = 19;
          break;
        case 1:
          key = 99;
          break;
        case 2:
          key = 27;
          break;
        case 3:
          key = 56;
          break;
        default:
          key = 4;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    // intern() makes equal decoded strings share one instance.
    return new String(chars).intern();
  }
}
