/*
 * Maps one row of a file table onto an object and links these objects into a tree of files and
 * directories. The static finders delegate to the DBObject loaders, which fill each instance
 * through readRow by column name, while bindParams writes the fields as positional parameters 1 to
 * 7 and may rewrite the slug. setParent links a node and updates parentId. buildFullPath follows
 * those links up to the root, loading any missing parents from FileInfoCache, and caches the
 * joined names. Column names and message texts come from static tables built at class load.
 */
package com.prilevan.permissionanalyzer.data;

import com.prilevan.permissionanalyzer.data.util.ClassIdCache;
import com.prilevan.permissionanalyzer.data.util.FileInfoCache;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileInfo extends DBObject implements Comparable<FileInfo> {
	
	private static final Logger LOG = LoggerFactory.getLogger(FileInfo.class.getName());
	
	/**
	 * Returned by getColumnNames and read by index in readRow; bindParams binds by position and
	 * does not use these names.
	 */
	private static final String[] columnNames = {
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars(""))
	};
	
	private String name;
	private Integer parentId;
	private boolean directory;
	private String slug;
	private boolean hidden;
	private Integer memberId;
	
	/**
	 * Not part of the row: readRow and bindParams leave these links and derived values untouched,
	 * so callers must fill them through the setters.
	 */
	private List<FileInfo> children;
	private FileInfo parent;
	private List<AclItem> aclItems;
	
	/**
	 * Filled by buildFullPath on its first call and never reset there, so a later rename or parent
	 * change leaves the cached path as it was.
	 */
	private String fullPath;
	private com.prilevan.permissionanalyzer.data.Member member;
	private int sortOrder;
	private int depth;
	private List<AclItem> inheritedAcl;
	
	private java.nio.file.Path filePath;
	private List<String> tags = new ArrayList<>();
	private EffectivePermissions permissions;
	
	private List<com.prilevan.permissionanalyzer.data.Member> groupMembers;
	
	public FileInfo() {		
	}

	public FileInfo(String name) {	
		this.name = name;
	}
	
	public static FileInfo findById(Integer id) throws DBException {
		return loadById(FileInfo.class, id);
	}

	/**
	 * The shorter overloads pass a null orderBy and a limit of 0 to the base loader; findByParent
	 * shows that args may be null.
	 */
	public static List<FileInfo> queryList(String q, Object[] args) throws DBException {
		return loadList(FileInfo.class, q, args, null, 0);
	}

	public static List<FileInfo> queryList(String q, Object[] args, String orderBy) throws DBException {
		return loadList(FileInfo.class, q, args, orderBy, 0);
	}

	public static List<FileInfo> queryList(String q, Object[] args, String orderBy, int limit) throws DBException {
		return loadList(FileInfo.class, q, args, orderBy, limit);
	}

	public static FileInfo queryOne(String q, Object... args) throws DBException {
		return loadOne(FileInfo.class, q, args);
	}

	public static List<FileInfo> queryStatement(PreparedStatement st) throws DBException {
		return loadFromStatement(FileInfo.class, st);
	}

	public static int countById(Integer id) throws DBException {
		return countRowsById(FileInfo.class, id);
	}

	public static int count(String q, Object... args) throws DBException {
		return countRows(FileInfo.class, q, args);
	}

	@Override
	protected String[] getColumnNames() {
		return columnNames;
	}

	@Override
	protected void readRow(ResultSet rs) throws SQLException {
		// rs.getInt returns 0 for a SQL NULL, so the nullable parent and member ids are read
		// through getNullableInt; the id column name comes from texts rather than columnNames.
		this.id = rs.getInt(texts[7]);
		this.name = rs.getString(FileInfo.columnNames[0]);
		this.parentId = getNullableInt(rs, FileInfo.columnNames[2]);
		this.directory = rs.getBoolean(FileInfo.columnNames[3]);
		this.slug = rs.getString(FileInfo.columnNames[4]);
		this.hidden = rs.getBoolean(FileInfo.columnNames[5]);
		this.memberId = getNullableInt(rs, FileInfo.columnNames[6]);
	}

	@Override
	protected void bindParams(PreparedStatement st) throws SQLException {
		st.setString(1, this.name);
		// Parameter 2 is the name lower-cased in the default locale, or null when the name is
		// null.
		String lowerName = this.name == null ? null : this.name.toLowerCase();
		st.setString(2, lowerName);
		setNullableInt(st, 3, this.parentId);
		st.setBoolean(4, this.directory);
		// Binding changes the slug on this object, and the ends-with check keeps a second bind
		// from appending the id again. Example with id 42: "report" becomes "report42", "report42"
		// stays as it is, and a null or empty slug becomes "42". With a null id the appended text
		// is "null".
		if (this.slug==null || this.slug.isEmpty()){
			// without a slug the id is used
			this.slug = String.valueOf(this.id);
		}
		else {
			// append the id unless the slug already ends with it
			if (!this.slug.endsWith("" + this.id) && !this.slug.equals(String.valueOf(this.id))){
				this.slug += "" + this.id;
			}
		}
		st.setString(5, this.slug);
		st.setBoolean(6, this.hidden);
		setNullableInt(st, 7, this.memberId);
	}
	
	/**
	 * Returns the row count of this class from the cache, loading it from the
	 * database on first use.
	 * @return The number of objects in the table.
	 * @throws DBException
	 */
	public static int cachedCount() throws DBException {
		// A null entry means the count is not cached yet. Once stored it is not refreshed here, so
		// later inserts or deletes do not change the returned number.
		if (ClassIdCache.getClassId(FileInfo.class)==null){
			// this reloads the number from db
			ClassIdCache.putClassId(FileInfo.class, countAll(FileInfo.class));
		}
		return ClassIdCache.getClassId(FileInfo.class);
	}
	
	/**
	 * A null parentId runs the query in texts[0] with null arguments; any other value runs
	 * texts[1] with the parent id as its only argument.
	 */
	public static List<FileInfo> findByParent(Integer parentId) throws DBException {
		return parentId != null ?
				loadList(FileInfo.class, texts[1], new Object[]{parentId}, null, 0) :
				loadList(FileInfo.class, texts[0], null, null, 0);
	}

	/**
	 * Works in two passes. The first climbs the parentId links and attaches each missing parent
	 * object. The second walks the now-linked parents from this file upward and prepends each
	 * name, putting File.separator between them.
	 */
	public String buildFullPath(){
		if (this.fullPath == null){
			FileInfo file = this;
			// load missing parents up to the root
			while (file.getParentId() != null){
				FileInfo parent = file.getParent();
				if (parent == null){
					try {
						// setParent also replaces file's parentId with the loaded parent's id,
						// which the loop condition then follows.
						parent = FileInfoCache.getFileInfo(file.getParentId());
						file.setParent(parent);
					} catch (DBException e) {
						// fall back to a placeholder parent
						LOG.warn(new StringBuilder(texts[5])
							.append(this.getName())
							.append(texts[2])
							.append(this.getId())
							.append(texts[6])
							.append(e.getMessage())
							.toString());
						// The placeholder has a null parentId, which ends the climb, so a failed
						// lookup cuts the path at that point and its name takes the place of the
						// rest.
						parent = new FileInfo();
						parent.setName(texts[4]);
						file.setParent(parent);
					}
				}
				file = parent;
			}
			StringBuilder path = new StringBuilder();
			file = this;
			// Each name is inserted at index 0, so after walking from this file to the root the
			// root comes first. Example: root "a", child "b" and this file "c" give "a",
			// separator, "b", separator, "c".
			do {
				if (path.length()>0){
					path.insert(0, File.separator);
				}
				
				String dirName = file.getName();
				if (file.getParent() == null && !dirName.startsWith(texts[3])
					&& dirName.endsWith("") && dirName.indexOf("") > -1){
					dirName = dirName.substring(0, dirName.lastIndexOf("")-1);
				}
				path.insert(0, dirName);
				
				file = file.getParent();
			} while (file != null);
			if (path.toString().endsWith("")){
				path.append("");
			}
			this.fullPath = path.toString();
			if (this.fullPath.startsWith("")){
				this.fullPath = this.fullPath.replace("", "");
			}
		}
		return this.fullPath;
	}

	@Override
	public int compareTo(FileInfo o) {
		// Directories sort before files, and names of the same kind compare after lower-casing.
		// Example: directory "Zeta" comes before file "alpha", and files "Beta" and "alpha" order
		// as alpha, Beta. A null name throws NullPointerException.
		if (o.isDirectory() != this.isDirectory()){
			return o.isDirectory() ? 1 : -1;
		}
		else {
			return this.getName().toLowerCase().compareTo(o.getName().toLowerCase());
		}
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
		// A null parent clears the link but keeps the old parentId; a parent whose id is null sets
		// parentId to null.
		if (parent != null){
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

	public List<AclItem> getAcl() {
		return aclItems;
	}

	public void setAcl(List<AclItem> aclItems) {
		this.aclItems = aclItems;
	}

	public java.nio.file.Path getFilePath() {
		return filePath;
	}

	public void setFilePath(java.nio.file.Path filePath) {
		this.filePath = filePath;
	}

	/**
	 * Starts as an empty list, but setTags may replace it with any list, including null.
	 */
	public List<String> getTags() {
		return tags;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		// children is printed with each child's own toString, which prints that child's children
		// in turn, so the whole subtree below this file is included.
		buf
				.append(texts[8]).append(name)
				.append(texts[13]).append(parentId)
				.append(texts[16]).append(directory)
				.append(texts[14]).append(children)
				.append(texts[17]).append(aclItems)
				.append(texts[10]).append(filePath)
				.append(texts[9]).append(tags)
				.append(texts[15]).append(permissions)
				.append(texts[12]).append(slug)
				.append(texts[11]).append(id)
		;
		return buf.append("").toString();
	}

	public String getSlug() {
		return slug;
	}

	public void setSlug(String slug) {
		this.slug = slug;
	}

	public EffectivePermissions getPermissions() {
		return permissions;
	}

	public void setPermissions(EffectivePermissions permissions) {
		this.permissions = permissions;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public List<AclItem> getInheritedAcl() {
		return inheritedAcl;
	}

	public void setInheritedAcl(List<AclItem> inheritedAcl) {
		this.inheritedAcl = inheritedAcl;
	}
	
	@Override
	public int getTypeCode() {
		return typeCode;
	}

	/**
	 * Writes a static field, so setting it on any instance changes the value that every FileInfo
	 * returns.
	 */
	@Override
	public void setTypeCode(int typeCode) {
		FileInfo.typeCode = typeCode;
	}
	
	public Integer getMemberId() {
		return memberId;
	}

	public void setMemberId(Integer memberId) {
		this.memberId = memberId;
	}

	public com.prilevan.permissionanalyzer.data.Member getMember() {
		return member;
	}

	public void setMember(com.prilevan.permissionanalyzer.data.Member member) {
		// Reads member.id directly, so member must not be null; the id is copied before the object
		// is stored.
		this.memberId = member.id;
		this.member = member;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public int getDepth() {
		return depth;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	private static final String[] texts = {
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
	};
	/**
	 * One value shared by every FileInfo through getTypeCode and setTypeCode.
	 */
	private static int typeCode;
	/**
	 * Only a one-character string is changed, by XOR with 0x13; strings of any other length pass
	 * through unchanged.
	 */
	private static final char[] xorChars(final String s) {
		char[] value = s.toCharArray();
		if (value.length==1){
			value[0] ^= 0x13;
		}
		return value;
	}
	/**
	 * XORs each char in place with a key chosen by its index mod 5, then wraps the same array in a
	 * String and interns it.
	 */
	private static final String decodeString(final char[] value) {
		char[] decValue = value;
		for (int i = 0, length=value.length; i < length; i++) {
			switch (i % 5) {
				case 0: value[i] ^= 0x31; break;
				case 1: value[i] ^= 0x62; break;
				case 2: value[i] ^= 0x7C; break;
				case 3: value[i] ^= 0x35; break;
				default: value[i] ^= 0x13; break;
			}
		}
		return new String(decValue).intern();
	}
	
	public List<com.prilevan.permissionanalyzer.data.Member> getMembers() {
		return members;
	}

	public void setMembers(List<com.prilevan.permissionanalyzer.data.Member> members) {
		this.members = members;
	}

	/**
	 * Like groupMembers, this is never read from or written to the row; it is reached only through
	 * its accessors.
	 */
	private List<com.prilevan.permissionanalyzer.data.Member> members;
	
	public List<com.prilevan.permissionanalyzer.data.Member> getGroupMembers() {
		return groupMembers;
	}

	public void setGroupMembers(List<com.prilevan.permissionanalyzer.data.Member> groupMembers) {
		this.groupMembers = groupMembers;
	}

}
