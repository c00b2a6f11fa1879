/*
 * Maps one file or directory row to and from a database table through DBObject, whose readRow and
 * bindParameters hooks move column values in and out of the fields. Entries form a tree through
 * parentId and the parent and children references. getFullPath climbs that chain, loading missing
 * parents from FileInfoCache, and joins the names into a path that it caches. The ACL, permission,
 * member and sort fields are not part of the row mapping and are filled by callers through
 * setters. The static helpers forward to DBObject with FileInfo.class, and the column, query and
 * message strings are built by the private text routines at the end when the class loads.
 */
package com.prilevan.permissionanalyzer.data;

import com.prilevan.permissionanalyzer.application.Dialogs;
import com.prilevan.permissionanalyzer.data.util.ClassIdCache;
import com.prilevan.permissionanalyzer.data.util.FileInfoCache;

import java.io.File;
import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileInfo extends DBObject implements Comparable<FileInfo> {

	private static final Logger logger = LoggerFactory.getLogger(FileInfo.class.getName());

	/**
	 * Seven column names are decoded once at class load. readRow reads indexes 0 and 2 to 6, and
	 * bindParameters fills seven positions whose second value is the lowercased name. Keep this
	 * order in step with both methods.
	 */
	private static final String[] columns = new String[] { 
			__decode(__prepare("")),
			__decode(__prepare("")), 
			__decode(__prepare("")), 
			__decode(__prepare("")), 
			__decode(__prepare("")), 
			__decode(__prepare("")), 
			__decode(__prepare("")) };

	private String name;

	/**
	 * A null parentId marks a root, and getFullPath stops climbing there.
	 */
	private Integer parentId;

	private boolean directory;
	
	private String idPath;

	private List<FileInfo> children;

	private FileInfo parent;

	private List<AclItem> acl;

	/**
	 * Computed lazily by getFullPath and kept after that, even when setName or setParent later
	 * changes the entry.
	 */
	private String fullPath;

	private Path filePath;

	/**
	 * Starts as an empty list, so it is null only if a caller passes null to setPathSegments.
	 */
	private List<String> pathSegments = new ArrayList<String>();
	
	private EffectivePermissions effectivePermissions;
	
	private boolean inheritable;
	
	private List<AclItem> inheritedAcl;

	private Integer memberId;

	private Member member;
	
	private List<Member> members;

	private List<Member> otherMembers;
	
	private int sortOrder;
	
	private int sortKey;

	public static FileInfo findById(Integer id) throws DBException {
		return (FileInfo) findById(FileInfo.class, id);
	}

	/**
	 * Each list wrapper calls queryOrdered with FileInfo.class. queryList and queryOrdered pass a
	 * fetch size of 0, queryList also passes no ordering, and only queryPage forwards a caller's
	 * fetch size.
	 */
	public static List<FileInfo> queryList(String sql, Object[] params) throws DBException {
		return queryOrdered(FileInfo.class, sql, params, null, 0);
	}

	public static List<FileInfo> queryOrdered(String sql, Object[] params, String o) throws DBException {
		return queryOrdered(FileInfo.class, sql, params, o, 0);
	}

	public static List<FileInfo> queryPage(String sql, Object[] params, String o, int fetchSize) throws DBException {
		return queryOrdered(FileInfo.class, sql, params, o, fetchSize);
	}

	public static FileInfo queryOne(String sql, Object... params) throws DBException {
		return (FileInfo) DBObject.queryOne(FileInfo.class, sql, params);
	}

	public static List<FileInfo> fetchList(PreparedStatement pstat) throws DBException {
		return fetchList(FileInfo.class, pstat);
	}

	public static int countById(Integer id) throws DBException {
		return countById(FileInfo.class, id);
	}

	public static int count(String sql, Object... params) throws DBException {
		return count(FileInfo.class, sql, params);
	}

	@Override
	protected String[] getColumns() {
		return columns;
	}

	@Override
	protected void readRow(ResultSet rs) throws SQLException {
		// The id column name comes from texts, not columns. getBoolean yields false for an SQL
		// NULL, while getInteger is used where a null parent or member must stay null.
		this.id = rs.getInt(texts[15]);
		this.name = rs.getString(columns[0]);
		this.parentId = getInteger(rs, columns[2]);
		this.directory = rs.getBoolean(columns[3]);
		this.idPath = rs.getString(columns[4]);
		this.inheritable = rs.getBoolean(columns[5]);
		this.memberId = getInteger(rs, columns[6]);
	}

	@Override
	protected void bindParameters(PreparedStatement pstat) throws SQLException {
		pstat.setString(1, name);
		// A lowercased copy is bound next to the name, and a null name binds null in both
		// positions.
		String nameLowercase = name != null ? name.toLowerCase() : null;
		pstat.setString(2, nameLowercase);
		setInt(pstat, 3, parentId);
		pstat.setBoolean(4, directory);
		// the id path always ends up containing this entry's id
		if (this.idPath == null || this.idPath.isEmpty()) {
			// Example: with idPath null and id 42, the field becomes "42". This changes the object
			// itself, so after a save the field holds the value that was written.
			this.idPath = String.valueOf(this.id);
		} else {
			if (!this.idPath.startsWith("" + id) && !this.idPath.equals(String.valueOf(this.id))) {
				this.idPath += "" + this.id;
			}
		}
		pstat.setString(5, this.idPath);
		pstat.setBoolean(6, inheritable);
		setInt(pstat, 7, this.memberId);
	}

	/**
	 * The table id is looked up through DBObject only on the first call for this class and is then
	 * served from ClassIdCache.
	 */
	public static int getTableId() throws DBException {
		if (ClassIdCache.getTypeId(FileInfo.class) == null) {
			ClassIdCache.putTypeId(FileInfo.class, getTableId(FileInfo.class));
		}
		return ClassIdCache.getTypeId(FileInfo.class);
	}

	/**
	 * A non-null id runs one stored query with that id as its only parameter. A null id runs a
	 * different query with no parameters.
	 */
	public static List<FileInfo> findChildren(Integer id) throws DBException {
		if (id != null) {
			return DBObject.queryOrdered(FileInfo.class, texts[17], new Object[] { id }, null, 0);
		} else {
			return DBObject.queryOrdered(FileInfo.class, texts[16], null, null, 0);
		}
	}

	public String getFullPath() {
		if (fullPath == null) {
			try {
				// load every missing parent up to the root
				FileInfo fi = this;
				// Each parent loaded from the cache is linked with setParent, so the second loop
				// and later calls can follow getParent without looking it up again.
				while (fi.getParentId() != null) {
					FileInfo parentInfo = fi.getParent();
					if (parentInfo == null) {
						parentInfo = FileInfoCache.getFileInfo(fi.getParentId());
						fi.setParent(parentInfo);
					}
					fi = parentInfo;
				}
				// join the names from the root down to this entry
				StringBuilder sb = new StringBuilder();
				// Walking from this entry up to the root, each pass puts a separator and then the
				// name in front. For the chain a, b, c the builder goes from "c" to "b" +
				// separator + "c" and then to "a" + separator + "b" + separator + "c".
				fi = this;
				while (fi != null) {
					if (sb.length() > 0) {
						sb.insert(0, File.separator);
					}
					String name = fi.getName();
					// the root entry's name may get shortened
					if (fi.getParent() == null && !name.startsWith(texts[4])
							&& name.endsWith("") && name.indexOf("") > -1) {
						name = name.substring(0, name.lastIndexOf("") - 1);
					}
					sb.insert(0, name);
					fi = fi.getParent();
				}
				if (sb.toString().endsWith("")) {
					sb.append("");
				}
				fullPath = sb.toString();
				if (fullPath.startsWith("")) {
					fullPath = fullPath.replace("", "");
				}
			} catch (DBException x) {
				logger.error(texts[3] + getName(), x);
				Dialogs.showMessage(1, texts[0], texts[2] + getName()
						+ texts[1]
						+ x.getMessage());
				fullPath = "";
			}
		}
		return fullPath;
	}

	/**
	 * Directories sort before files, then names compare case-insensitively. Example: for this file
	 * and a directory o, the result is 1, so this entry sorts after o.
	 */
	@Override
	public int compareTo(FileInfo o) {
		if (o.isDirectory() != isDirectory()) {
			return o.isDirectory() ? 1 : -1;
		}
		String s1 = getName().toLowerCase();
		String s2 = o.getName().toLowerCase();
		return s1.compareTo(s2);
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

	/**
	 * parentId is taken from the parent's id so both stay in step, which means parent must not be
	 * null.
	 */
	public void setParent(FileInfo parent) {
		this.parentId = parent.getId();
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
		return acl;
	}

	public void setAcl(List<AclItem> acl) {
		this.acl = acl;
	}

	public Path getFilePath() {
		return filePath;
	}

	public void setFilePath(Path filePath) {
		this.filePath = filePath;
	}

	public List<String> getPathSegments() {
		return pathSegments;
	}

	public void setPathSegments(List<String> pathSegments) {
		this.pathSegments = pathSegments;
	}

	@Override
	public String toString() {
		StringBuilder toString = new StringBuilder();
		toString.append(texts[12]).append(name)
				.append(texts[7]).append(parentId)
				.append(texts[5]).append(directory)
				.append(texts[13]).append(children)
				.append(texts[6]).append(acl)
				.append(texts[10]).append(filePath)
				.append(texts[9]).append(pathSegments)
				.append(texts[8]).append(effectivePermissions)
				.append(texts[11]).append(idPath)
				.append(texts[14]).append(id)
				.append("");
		return toString.toString();
	}

	public String getIdPath() {
		return idPath;
	}

	public void setIdPath(String idPath) {
		this.idPath = idPath;
	}

	public EffectivePermissions getEffectivePermissions() {
		return effectivePermissions;
	}

	public void setEffectivePermissions(EffectivePermissions effectivePermissions) {
		this.effectivePermissions = effectivePermissions;
	}

	public boolean isInheritable() {
		return inheritable;
	}

	public void setInheritable(boolean inheritable) {
		this.inheritable = inheritable;
	}

	public List<AclItem> getInheritedAcl() {
		return inheritedAcl;
	}

	public void setInheritedAcl(List<AclItem> inheritedAcl) {
		this.inheritedAcl = inheritedAcl;
	}

	@Override
	public int getIdCounter() {
		return idCounter;
	}

	/**
	 * idCounter is static, so this instance setter changes the value that every FileInfo shares.
	 */
	@Override
	public void setIdCounter(int idCounter) {
		FileInfo.idCounter = idCounter;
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

	/**
	 * memberId is copied from member.id so the saved column matches the linked object.
	 */
	public void setMember(Member member) {
		this.memberId = member.id;
		this.member = member;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public int getSortKey() {
		return sortKey;
	}

	public void setSortKey(int sortKey) {
		this.sortKey = sortKey;
	}

	public List<Member> getMembers() {
		return members;
	}

	public void setMembers(List<Member> members) {
		this.members = members;
	}

	public List<Member> getOtherMembers() {
		return otherMembers;
	}

	public void setOtherMembers(List<Member> otherMembers) {
		this.otherMembers = otherMembers;
	}

	private static int idCounter;

	// TEXTS BLOCK
	private static char[] __prepare(String text) {
		char[] src = text.toCharArray();
		int length = text.length();
		if (length == 1) {
			int thalesIndex = 0;
			src[thalesIndex] = (char) (src[thalesIndex] ^ (char) 48);
		}
		return src;
	}

	/**
	 * Each character is XORed in place with one of five keys, chosen by its index modulo 5.
	 * Example: index 7 gives 7 % 5 = 2, so the third key applies. The result is interned.
	 */
	private static String __decode(char[] text) {
		char[] dest = text;
		for (int i = 0, length = dest.length; i < length; i++) {
			int j = i % 5;
			int delta = j == 0 ? 21 : j == 1 ? 78 : j == 2 ? 33 : j == 3 ? 38 : 48;
			dest[i] = (char) (dest[i] ^ (char) delta);
		}
		return new String(dest).intern();
	}

	/**
	 * Static fields initialise in textual order. texts is read only inside methods, so any new
	 * static initializer that reads it must sit below this line or it will see null.
	 */
	private static final String[] texts = new String[] {
			__decode(__prepare("")),
			__decode(__prepare("")), __decode(__prepare("")), __decode(__prepare("")), __decode(__prepare("")),
			__decode(__prepare("")), __decode(__prepare("")), __decode(__prepare("")), __decode(__prepare("")),
			__decode(__prepare("")), __decode(__prepare("")), __decode(__prepare("")), __decode(__prepare("")),
			__decode(__prepare("")), __decode(__prepare("")), __decode(__prepare("")), __decode(__prepare("")),
			__decode(__prepare("")), __decode(__prepare("")) };
}
