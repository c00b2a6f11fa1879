/*
 * Maps one ACL entry row to and from the database through the DBObject base class; the row holds a
 * member id, a file id and a set of permission flags. The static finders pass AclItem.class and
 * their query arguments straight to the base loaders. getTableId resolves the table id once and
 * keeps it in ClassIdCache. readRow and bindParameters move the fifteen columnNames fields in the
 * same order, while id comes from a separate label. Member and file objects are resolved lazily
 * through MemberCache and FileInfoCache, and the static sequence value is shared by every
 * instance.
 */
package com.prilevan.permissionanalyzer.data;

import com.prilevan.permissionanalyzer.data.util.ClassIdCache;
import com.prilevan.permissionanalyzer.data.util.FileInfoCache;
import com.prilevan.permissionanalyzer.data.util.MemberCache;

import java.nio.file.attribute.AclEntryFlag;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A domain object for a single ACL entry stored in the database.
 */
public class AclItem extends DBObject {

	private static final Logger log = LoggerFactory.getLogger(AclItem.class.getName());
	/**
	 * These are the column names read by readRow and returned by getColumns. Entry k is the field
	 * that bindParameters binds at parameter k+1, so both methods and this array must change
	 * together.
	 */
	private static final String[] columnNames =
			{
			        decodeLabel(toLabelChars("")),
			        decodeLabel(toLabelChars("")),
			        decodeLabel(toLabelChars("")),
			        decodeLabel(toLabelChars("")),
			        decodeLabel(toLabelChars("")),
			        decodeLabel(toLabelChars("")),
			        decodeLabel(toLabelChars("")),
			        decodeLabel(toLabelChars("")),
			        decodeLabel(toLabelChars("")),
			        decodeLabel(toLabelChars("")),
			        decodeLabel(toLabelChars("")),
			        decodeLabel(toLabelChars("")),
			        decodeLabel(toLabelChars("")),
			        decodeLabel(toLabelChars("")),
			        decodeLabel(toLabelChars(""))
	};	

	private Integer memberId;
	private Integer fileInfoId;
	private Integer groupId;
	private Integer typeId;
	private boolean canRead;
	private boolean canWrite;
	private boolean canExecute;
	private boolean canDelete;
	private boolean canSynchronize;
	private boolean canChangePermissions;
	private boolean canReadAttributes;
	private boolean canWriteAttributes;
	private boolean canReadAcl;
	private boolean canWriteAcl;
	private boolean canWriteOwner;
	/**
	 * member and fileInfo are filled on demand from memberId and fileInfoId. owner, flags and
	 * comment live only in memory; readRow and bindParameters never read or write them.
	 */
	private Member member;
	private List<AclEntryFlag> flags;
	private FileInfo fileInfo;
	private Member owner;
	private String comment;
	/**
	 * New instances start active, including those made by clone.
	 */
	private boolean active = true;
	
	/**
	 * Holds the strings passed as queries, the id column name, log fragments and toString labels.
	 * They are picked by index in findByOptionalId, readRow, getMember, getFileInfo and toString.
	 */
	private static final String[] labels =
	{
	        decodeLabel(toLabelChars("")),
	        decodeLabel(toLabelChars("")),
	        decodeLabel(toLabelChars("")),
	        decodeLabel(toLabelChars("")),
	        decodeLabel(toLabelChars("")),
	        decodeLabel(toLabelChars("")),
	        decodeLabel(toLabelChars("")),
	        decodeLabel(toLabelChars("")),
	        decodeLabel(toLabelChars("")),
	        decodeLabel(toLabelChars("")),
	        decodeLabel(toLabelChars("")),
	        decodeLabel(toLabelChars("")),
	        decodeLabel(toLabelChars("")),
	        decodeLabel(toLabelChars("")),
	        decodeLabel(toLabelChars("")),
	        decodeLabel(toLabelChars("")),
	        decodeLabel(toLabelChars("")),
	        decodeLabel(toLabelChars("")),
	        decodeLabel(toLabelChars("")),
	        decodeLabel(toLabelChars("")),
	        decodeLabel(toLabelChars("")),
	        decodeLabel(toLabelChars("")),
	        decodeLabel(toLabelChars("")),
	        decodeLabel(toLabelChars("")),
	        decodeLabel(toLabelChars("")),
	        decodeLabel(toLabelChars(""))
	};
	
	/**
	 * Because this field is static, setSequence on any AclItem changes the value that every
	 * instance returns.
	 */
	private static int sequence;
	
	public static int getTableId() throws DBException {
		try {
			// The id is looked up only while the cache holds no entry for this class; after that,
			// every call is served from ClassIdCache.
			if (ClassIdCache.getTypeId(AclItem.class) == null) {
				ClassIdCache.putTypeId(AclItem.class, lookupTableId(AclItem.class));
			}
		} catch (DBException e) {
			throw e;
		}
		return ClassIdCache.getTypeId(AclItem.class);
	}

	public static AclItem findById(Integer id) throws DBException {
		return (AclItem) loadById(AclItem.class, id);
	}

	public static List<AclItem> findByQuery(String query, Object[] params) throws DBException {
		// Passes no ordering, and passes 0 where findByQueryLimited passes its limit.
		return loadList(AclItem.class, query, params, null, 0);
	}

	public static List<AclItem> findByQueryOrdered(String query, Object[] params, String orderBy) throws DBException {
		return loadList(AclItem.class, query, params, orderBy, 0);
	}

	public static List<AclItem> findByQueryLimited(String query, Object[] params, String orderBy, int limit) throws DBException {
		return loadList(AclItem.class, query, params, orderBy, limit);
	}

	public static AclItem findOne(String query, Object... params) throws DBException {
		return (AclItem) loadSingle(AclItem.class, query, params);
	}

	public static List<AclItem> findByStatement(PreparedStatement stmt) throws DBException {
		return loadFromStatement(AclItem.class, stmt);
	}

	public static int countById(Integer id) throws DBException {
		return countRowsById(AclItem.class, id);
	}

	public static int countByQuery(String q, Object... params) throws DBException {
		return countRowsByQuery(AclItem.class, q, params);
	}

	public static List<AclItem> findByOptionalId(Integer id) throws DBException {
		try {
			if (id != null) {
				// A non-null id runs the labels[21] query with that id as its only parameter. A
				// null id falls through to the labels[20] query with no parameters.
				return loadList(AclItem.class, labels[21], new Object[] { id }, null, 0);
			}
		} catch (DBException e) {
			throw e;
		}
		return loadList(AclItem.class, labels[20], null, null, 0);
	}

	@Override
	protected String[] getColumns() {
		return columnNames;
	}

	@Override
	protected void readRow(ResultSet p_resultSet) throws SQLException {
		// The id is read by a name taken from labels, not columnNames, and bindParameters never
		// binds it.
		id = p_resultSet.getInt(labels[19]);

		// ResultSet.getInt yields 0 for SQL NULL, so these three ids become 0 rather than null.
		// Only typeId goes through getNullableInt.
		setMemberId(p_resultSet.getInt(columnNames[0]));
		setFileInfoId(p_resultSet.getInt(columnNames[1]));
		setGroupId(p_resultSet.getInt(columnNames[2]));
		setTypeId(getNullableInt(p_resultSet, columnNames[3]));
		setCanRead(p_resultSet.getBoolean(columnNames[4]));
		setCanWrite(p_resultSet.getBoolean(columnNames[5]));
		setCanExecute(p_resultSet.getBoolean(columnNames[6]));
		setCanDelete(p_resultSet.getBoolean(columnNames[7]));
		setCanSynchronize(p_resultSet.getBoolean(columnNames[8]));
		setCanChangePermissions(p_resultSet.getBoolean(columnNames[9]));
		setCanReadAttributes(p_resultSet.getBoolean(columnNames[10]));
		setCanWriteAttributes(p_resultSet.getBoolean(columnNames[11]));
		setCanReadAcl(p_resultSet.getBoolean(columnNames[12]));
		setCanWriteAcl(p_resultSet.getBoolean(columnNames[13]));
		setCanWriteOwner(p_resultSet.getBoolean(columnNames[14]));
	}

	@Override
	protected void bindParameters(PreparedStatement p_statement) throws SQLException {
		// Unboxing the Integer ids makes memberId, fileInfoId and groupId required: a null one
		// throws NullPointerException before the statement runs.
		p_statement.setInt(1, getMemberId());
		p_statement.setInt(2, getFileInfoId());
		p_statement.setInt(3, getGroupId());
		setNullableInt(p_statement, 4, getTypeId());
		p_statement.setBoolean(5, isCanRead());
		p_statement.setBoolean(6, isCanWrite());
		p_statement.setBoolean(7, isCanExecute());
		p_statement.setBoolean(8, isCanDelete());
		p_statement.setBoolean(9, isCanSynchronize());
		p_statement.setBoolean(10, isCanChangePermissions());
		p_statement.setBoolean(11, isCanReadAttributes());
		p_statement.setBoolean(12, isCanWriteAttributes());
		p_statement.setBoolean(13, isCanReadAcl());
		p_statement.setBoolean(14, isCanWriteAcl());
		p_statement.setBoolean(15, isCanWriteOwner());
	}

	@Override
	public AclItem clone() {
		// Builds a fresh object instead of calling super.clone. id, owner, flags, comment and
		// active are not carried over.
		AclItem item = new AclItem();

		item.setMemberId(getMemberId());
		// This runs after setMemberId, so a non-null member resets memberId to member.getId().
		// Passing false keeps clone from triggering a lookup.
		item.setMember(getMember(false));
		item.setFileInfo(peekFileInfo());
		item.setGroupId(getGroupId());
		item.setCanChangePermissions(isCanChangePermissions());
		// This is set after setFileInfo, so the copy keeps the source's fileInfoId even when its
		// fileInfo reports another id. For example, fileInfoId 7 with a held object of id 9 leaves
		// 7.
		item.setFileInfoId(getFileInfoId());
		item.setCanRead(isCanRead());
		item.setCanWrite(isCanWrite());
		item.setCanExecute(isCanExecute());
		item.setCanSynchronize(isCanSynchronize());
		item.setCanDelete(isCanDelete());
		item.setTypeId(getTypeId());
		item.setCanReadAttributes(isCanReadAttributes());
		item.setCanWriteAttributes(isCanWriteAttributes());
		item.setCanReadAcl(isCanReadAcl());
		item.setCanWriteAcl(isCanWriteAcl());
		item.setCanWriteOwner(isCanWriteOwner());

		return item;
	}

	public Integer getMemberId() {
		return memberId;
	}

	public void setMemberId(Integer memberId) {
		this.memberId = memberId;
	}

	public Integer getFileInfoId() {
		return fileInfoId;
	}

	public void setFileInfoId(Integer fileInfoId) {
		this.fileInfoId = fileInfoId;
	}

	public boolean isCanRead() {
		return canRead;
	}

	public void setCanRead(boolean canRead) {
		this.canRead = canRead;
	}

	public boolean isCanWrite() {
		return canWrite;
	}

	public void setCanWrite(boolean canWrite) {
		this.canWrite = canWrite;
	}

	public boolean isCanExecute() {
		return canExecute;
	}

	public void setCanExecute(boolean canExecute) {
		this.canExecute = canExecute;
	}

	public boolean isCanDelete() {
		return canDelete;
	}

	public void setCanDelete(boolean canDelete) {
		this.canDelete = canDelete;
	}

	public boolean isCanChangePermissions() {
		return canChangePermissions;
	}

	public void setCanChangePermissions(boolean canChangePermissions) {
		this.canChangePermissions = canChangePermissions;
	}

	/**
	 * The member is loaded only when none is held and find is true, and the result is kept, so
	 * later calls skip the cache. On DBException the error is logged and null is returned, and the
	 * next call with find retries.
	 */
	public Member getMember(boolean find) {
		if (member == null && find) {
			try {
				member = MemberCache.getMember(getMemberId());
			} catch (DBException e) {
				log.error(new StringBuilder(labels[24]).append(getId())
						.append(labels[25]).append(getMemberId()).toString(), e);
			}
		}
		return member;
	}

	public void setMember(Member member) {
		// A non-null member also overwrites memberId; null clears only the object and leaves
		// memberId as it was.
		if (member != null) setMemberId(member.getId());
		this.member = member;
	}

	public Integer getGroupId() {
		return groupId;
	}

	public void setGroupId(Integer groupId) {
		this.groupId = groupId;
	}

	/**
	 * Returns the held object without any lookup.
	 */
	public FileInfo peekFileInfo() {
		return fileInfo;
	}
	
	/**
	 * Attempts to populate the referenced {@code fileInfo} object (if required) based
	 * on the Key (ID) in the {@code fileInfoId}.
	 * 
	 * @param find whether a missing {@code fileInfo} should be looked up
	 * @return The referenced {@code fileInfo} object if available or null.
	 */
	public FileInfo getFileInfo(boolean find) {
		if (fileInfo == null && find) {
			try {
				// Without an id no lookup is tried, and the method returns null.
				if (fileInfoId != null) {
					fileInfo = FileInfoCache.getFileInfo(fileInfoId);
				}
			} catch (DBException e) {
				log.error(new StringBuilder(labels[23]).append(getId())
						.append(labels[22]).append(getFileInfoId()).toString(), e);
			}
		}
		return fileInfo;
	}

	public void setFileInfo(FileInfo fileInfo) {
		// Follows the same rule as setMember: a non-null file info overwrites fileInfoId, and null
		// leaves it unchanged.
		if (fileInfo != null) setFileInfoId(fileInfo.getId());
		this.fileInfo = fileInfo;
	}

	public Member getOwner() {
		return owner;
	}

	public void setOwner(Member owner) {
		this.owner = owner;
	}

	public Integer getTypeId() {
		return typeId;
	}

	public void setTypeId(Integer typeId) {
		this.typeId = typeId;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String descrip) {
		this.comment = descrip;
	}

	/**
	 * toString is the only method in this class that reads flags.
	 */
	public void setFlags(List<AclEntryFlag> flags) {
		this.flags = flags;
	}

	@Override
	public String toString() {
		// Member.checkFlag is read before the string is built. When it is nonzero, every call also
		// increments the shared DBObject.checkCounter, so toString has a side effect.
		int flag = Member.checkFlag;
		StringBuilder sb = new StringBuilder();
		// Labels are taken out of array order, and each label index is paired with the field
		// appended after it, so editing labels means checking every pair here.
		sb.append(labels[10]); sb.append(memberId);
		sb.append(labels[2]); sb.append(fileInfoId);
		sb.append(labels[14]); sb.append(canRead);
		sb.append(labels[5]); sb.append(canWrite);
		sb.append(labels[16]); sb.append(canExecute);
		sb.append(labels[11]); sb.append(canDelete);
		sb.append(labels[12]); sb.append(canSynchronize);
		sb.append(labels[13]); sb.append(canChangePermissions);
		sb.append(labels[6]); sb.append(groupId);
		sb.append(labels[7]); sb.append(flags);
		sb.append(labels[8]); sb.append(owner);
		sb.append(labels[3]); sb.append(typeId);
		sb.append(labels[9]); sb.append(comment);
		sb.append(labels[18]); sb.append(canReadAttributes);
		sb.append(labels[17]); sb.append(canWriteAttributes);
		sb.append(labels[4]); sb.append(canReadAcl);
		sb.append(labels[1]); sb.append(canWriteAcl);
		sb.append(labels[0]); sb.append(canWriteOwner);
		sb.append(labels[15]); sb.append(id); sb.append("");
		String result = sb.toString();
		if (flag != 0) {
			DBObject.checkCounter++;
		}
		return result;
	}

	public boolean isCanReadAttributes() {
		return canReadAttributes;
	}
	
	public void setCanReadAttributes(boolean canReadAttributes) {
		this.canReadAttributes = canReadAttributes;
	}

	public boolean isCanWriteAttributes() {
		return canWriteAttributes;
	}
	
	public void setCanWriteAttributes(boolean canWriteAttributes) {
		this.canWriteAttributes = canWriteAttributes;
	}

	public boolean isCanReadAcl() {
		return canReadAcl;
	}
	
	public void setCanReadAcl(boolean canReadAcl) {
		this.canReadAcl = canReadAcl;
	}
	
	public boolean isCanWriteAcl() {
		return canWriteAcl;
	}
	
	public void setCanWriteAcl(boolean canWriteAcl) {
		this.canWriteAcl = canWriteAcl;
	}

	public boolean isCanSynchronize() {
		return canSynchronize;
	}
	
	public void setCanSynchronize(boolean canSynchronize) {
		this.canSynchronize = canSynchronize;
	}

	public boolean isCanWriteOwner() {
		return canWriteOwner;
	}
	
	public void setCanWriteOwner(boolean canWriteOwner) {
		this.canWriteOwner = canWriteOwner;
	}

	public boolean isActive() {
		return active;
	}
	
	public void setActive(boolean parameter) {
		active = parameter;
	}

	/**
	 * @return The sequence number shared by all AclItem instances.
	 */
	@Override
	public int getSequence() {
		return sequence;
	}

	@Override
	public void setSequence(int parameter) {
		sequence = parameter;
	}

	/**
	 * Only a one-character input is XORed with 5 first; decodeLabel then rewrites the returned
	 * array in place.
	 */
	private static char[] toLabelChars(String text) {
		char[] chars = text.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 5;
		}
		return chars;
	}

	// Strings are stored XOR-masked and unmasked with a repeating five-value key
	private static String decodeLabel(char[] chars) {
		// Each character is XORed with the key for its index modulo 5, so index 6 takes 23, the
		// key for index 1. The result is interned.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 41;
					break;
				case 1:
					key = 23;
					break;
				case 2:
					key = 12;
					break;
				case 3:
					key = 113;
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
