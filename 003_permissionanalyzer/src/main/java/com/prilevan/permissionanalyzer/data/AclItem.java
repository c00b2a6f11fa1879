/*
 * Maps one access-control row that links a member to a file info record: member, file, domain and
 * group ids plus eleven persisted permission and state booleans. The static finders and counters
 * pass AclItem.class to inherited fetch and count helpers. load reads a row by column name, and
 * bind writes the same fields into statement parameters 1 to 15 in COLUMNS order. Member and file
 * info objects are resolved lazily through MemberCache and FileInfoCache, and their setters keep
 * the stored ids in step. Column names, query fragments and log text are built once, when the
 * class loads, by the private XOR helpers.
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

public class AclItem extends DBObject {

	private static final Logger LOG = LoggerFactory.getLogger(AclItem.class.getName());

	/**
	 * Holds fifteen column names, and their order is shared by load and bind. COLUMNS[i] is read
	 * in load and bound at parameter i+1; for example, COLUMNS[3] is the group id and parameter 4.
	 */
	private static final String[] COLUMNS = { xorString(xorChars("")), xorString(xorChars("")),
			xorString(xorChars("")), xorString(xorChars("")),
			xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")),
			xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")),
			xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")),
			xorString(xorChars("")), xorString(xorChars("")) };

	/**
	 * Boxed, but bind passes it to setInt, which unboxes it, so it must be non-null before bind
	 * runs; the same holds for fileInfoId and domainId.
	 */
	private Integer memberId;

	private Integer fileInfoId;

	private boolean readAllowed;
	private boolean writeAllowed;
	private boolean executeAllowed;
	private boolean deleteAllowed;
	private boolean shared;
	private boolean blocked;
	private boolean inheritable;
	private boolean auditable;
	private boolean restricted;
	private boolean hidden;
	private boolean protectedFlag;

	/**
	 * Cached objects filled by the resolve methods or the setters; load never sets them.
	 */
	private Member member;
	private FileInfo fileInfo;
	private Member owner;

	/**
	 * flags, note and owner are neither loaded nor bound; in this class they appear only in
	 * toString.
	 */
	private List<AclEntryFlag> flags;
	private String note;
	private Integer domainId;
	private Integer groupId;

	/**
	 * Shared strings: index 2 is the id column read in load, indexes 0 and 1 are the where clauses
	 * used by findByMemberId, and the rest are log fragments and toString labels.
	 */
	private static final String[] MESSAGES = { xorString(xorChars("")),
			xorString(xorChars("")), xorString(xorChars("")),
			xorString(xorChars("")),
			xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")),
			xorString(xorChars("")), xorString(xorChars("")),
			xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")),
			xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")),
			xorString(xorChars("")), xorString(xorChars("")),
			xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")),
			xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")),
			xorString(xorChars("")),
			xorString(xorChars("")),
			xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")) };

	@Override
	protected String[] getColumns() {
		return COLUMNS;
	}

	public static AclItem findById(Integer id) throws DBException {
		return fetchById(AclItem.class, id);
	}

	public static List<AclItem> findWhere(String where, Object[] args) throws DBException {
		return fetchList(AclItem.class, where, args, null, 0);
	}

	public static List<AclItem> findWhereOrdered(String where, Object[] args, String orderBy) throws DBException {
		return fetchList(AclItem.class, where, args, orderBy, 0);
	}

	public static List<AclItem> findWhereOrderedLimited(String where, Object[] args, String orderBy, int limit)
			throws DBException {
		return fetchList(AclItem.class, where, args, orderBy, limit);
	}

	public static AclItem findFirstWhere(String where, Object... args) throws DBException {
		return fetchFirst(AclItem.class, where, args);
	}

	public static List<AclItem> findByStatement(PreparedStatement stmt) throws DBException {
		return fetchByStatement(AclItem.class, stmt);
	}

	public static int countById(Integer id) throws DBException {
		return count(AclItem.class, id);
	}

	public static int countWhere(String where, Object... args) throws DBException {
		return countMatching(AclItem.class, where, args);
	}

	@Override
	protected void load(ResultSet rs) throws SQLException {
		// The id is read through MESSAGES rather than COLUMNS, so it is not among the fifteen
		// bound columns.
		id = rs.getInt(MESSAGES[2]);
		memberId = rs.getInt(COLUMNS[0]);

		fileInfoId = rs.getInt(COLUMNS[1]);
		domainId = rs.getInt(COLUMNS[2]);
		// Group id goes through readInteger, unlike the other ids read with getInt, because it is
		// allowed to be absent.
		groupId = readInteger(rs, COLUMNS[3]);
		readAllowed = rs.getBoolean(COLUMNS[4]);
		writeAllowed = rs.getBoolean(COLUMNS[5]);
		executeAllowed = rs.getBoolean(COLUMNS[6]);
		deleteAllowed = rs.getBoolean(COLUMNS[7]);
		shared = rs.getBoolean(COLUMNS[8]);
		blocked = rs.getBoolean(COLUMNS[9]);
		inheritable = rs.getBoolean(COLUMNS[10]);
		auditable = rs.getBoolean(COLUMNS[11]);
		restricted = rs.getBoolean(COLUMNS[12]);
		hidden = rs.getBoolean(COLUMNS[13]);
		protectedFlag = rs.getBoolean(COLUMNS[14]);

	}

	@Override
	protected void bind(PreparedStatement stmt) throws SQLException {
		// Parameter positions must match COLUMNS order exactly; reordering either array without
		// the other swaps values between columns.
		stmt.setInt(1, memberId);

		stmt.setInt(2, fileInfoId);
		stmt.setInt(3, domainId);
		// writeInteger is used here because groupId may be null, which setInt could not take.
		writeInteger(stmt, 4, groupId);
		stmt.setBoolean(5, readAllowed);
		stmt.setBoolean(6, writeAllowed);
		stmt.setBoolean(7, executeAllowed);
		stmt.setBoolean(8, deleteAllowed);
		stmt.setBoolean(9, shared);
		stmt.setBoolean(10, blocked);
		stmt.setBoolean(11, inheritable);
		stmt.setBoolean(12, auditable);
		stmt.setBoolean(13, restricted);
		stmt.setBoolean(14, hidden);
		stmt.setBoolean(15, protectedFlag);
	}

	public static int loadTableId() throws DBException {
		try {

			// The class id is queried only while the cache has no entry, so later calls reuse the
			// cached value without a query.
			if (ClassIdCache.getClassId(AclItem.class) == null) {
				ClassIdCache.putClassId(AclItem.class, queryClassId(AclItem.class));
			}

		} catch (DBException e) {
			throw e;
		}
		return ClassIdCache.getClassId(AclItem.class);

	}

	public static List<AclItem> findByMemberId(Integer memberId) throws DBException {
		try {
			// With a non-null id the member filter from MESSAGES[1] is used; a null id falls
			// through to MESSAGES[0] with no arguments.
			if (memberId != null) {
				return fetchList(AclItem.class, MESSAGES[1], new Object[] { memberId }, null, 0);
			}
		} catch (DBException e) {
			throw e;
		}

		return fetchList(AclItem.class, MESSAGES[0], null, null, 0);

	}

	@Override
	public AclItem clone() {
		AclItem clone = new AclItem();
		clone.setMemberId(getMemberId());
		clone.setMember(resolveMember(false));
		clone.setFileInfo(getFileInfo());
		clone.setDomainId(getDomainId());
		clone.setBlocked(isBlocked());
		clone.setFileInfoId(getFileInfoId());
		clone.setReadAllowed(isReadAllowed());
		clone.setWriteAllowed(isWriteAllowed());
		clone.setExecuteAllowed(isExecuteAllowed());
		clone.setShared(isShared());
		clone.setDeleteAllowed(isDeleteAllowed());
		clone.setGroupId(getGroupId());
		clone.setInheritable(isInheritable());
		clone.setAuditable(isAuditable());
		clone.setRestricted(isRestricted());
		clone.setHidden(isHidden());
		clone.setProtected(isProtected());
		return clone;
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

	public boolean isReadAllowed() {
		return readAllowed;
	}

	public void setReadAllowed(boolean readAllowed) {
		this.readAllowed = readAllowed;
	}

	public boolean isWriteAllowed() {
		return writeAllowed;
	}

	public void setWriteAllowed(boolean writeAllowed) {
		this.writeAllowed = writeAllowed;
	}

	public boolean isExecuteAllowed() {
		return executeAllowed;
	}

	public void setExecuteAllowed(boolean executeAllowed) {
		this.executeAllowed = executeAllowed;
	}

	public boolean isDeleteAllowed() {
		return deleteAllowed;
	}

	public void setDeleteAllowed(boolean deleteAllowed) {
		this.deleteAllowed = deleteAllowed;
	}

	public boolean isBlocked() {
		return blocked;
	}

	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}

	/**
	 * With runtime false this only returns the cached member. With runtime true and nothing
	 * cached, it looks the member up in MemberCache. A DBException is logged and null is returned,
	 * so member stays null and the next runtime call tries again.
	 */
	public Member resolveMember(boolean runtime) {
		if (member == null && runtime) {
			try {
				member = MemberCache.getMember(memberId);
			} catch (DBException e) {
				LOG.error(new StringBuilder(MESSAGES[3]).append(getId()).append(MESSAGES[4]).append(memberId).toString(),
						e);
			}
		}
		return member;
	}

	public void setMember(Member member) {
		// A null member clears the cached object but leaves memberId as it was.
		if (member != null) {
			this.memberId = member.getId();
		}
		this.member = member;
	}

	public Integer getDomainId() {
		return domainId;
	}

	public void setDomainId(Integer domainId) {
		this.domainId = domainId;
	}

	public FileInfo getFileInfo() {
		return fileInfo;
	}

	/**
	 * Same lazy pattern as resolveMember, but the lookup is skipped entirely when fileInfoId is
	 * null, so the method then returns null without logging.
	 */
	public FileInfo resolveFileInfo(boolean runtime) {
		if (fileInfo == null && runtime) {
			try {
				if (fileInfoId != null)
					fileInfo = FileInfoCache.getFileInfo(fileInfoId);
			} catch (DBException e) {
				// The member's text is added to the log line only when a member is already cached;
				// no lookup is made just for logging.
				LOG.error(new StringBuilder(MESSAGES[24]).append(getId())
						.append(MESSAGES[26]).append(fileInfoId)
						.append(MESSAGES[27]).append(memberId)
						.append(member != null ? new StringBuilder(MESSAGES[25]).append(member.toString()).toString()
								: "").toString(),
						e);
			}

		}
		return fileInfo;
	}

	public void setFileInfo(FileInfo fileInfo) {
		// A null file info leaves fileInfoId unchanged, matching setMember.
		if (fileInfo != null) {
			this.fileInfoId = fileInfo.getId();
		}
		this.fileInfo = fileInfo;
	}

	public Member getOwner() {
		return owner;
	}

	public void setOwner(Member owner) {
		this.owner = owner;
	}

	public Integer getGroupId() {
		return groupId;
	}

	public void setGroupId(Integer groupId) {
		this.groupId = groupId;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setFlags(List<AclEntryFlag> flags) {
		this.flags = flags;

	}

	@Override
	public String toString() {
		// Lists every field, including the unpersisted flags, owner and note, and ends with the
		// id.
		return new StringBuilder().append(MESSAGES[15]).append(memberId).append(MESSAGES[5]).append(fileInfoId)
				.append(MESSAGES[10]).append(readAllowed).append(MESSAGES[6]).append(writeAllowed)
				.append(MESSAGES[9]).append(executeAllowed).append(MESSAGES[8]).append(deleteAllowed)
				.append(MESSAGES[16]).append(shared).append(MESSAGES[11]).append(blocked).append(MESSAGES[20])
				.append(domainId).append(MESSAGES[14]).append(flags).append(MESSAGES[22]).append(owner)
				.append(MESSAGES[17]).append(groupId).append(MESSAGES[23]).append(note).append(MESSAGES[7])
				.append(inheritable).append(MESSAGES[12]).append(auditable).append(MESSAGES[13]).append(restricted)
				.append(MESSAGES[21]).append(hidden).append(MESSAGES[18]).append(protectedFlag).append(MESSAGES[19])
				.append(id).append("").toString();
	}

	public boolean isInheritable() {
		return inheritable;
	}

	public void setInheritable(boolean inheritable) {
		this.inheritable = inheritable;
	}

	public boolean isAuditable() {
		return auditable;
	}

	public void setAuditable(boolean auditable) {
		this.auditable = auditable;
	}

	public boolean isRestricted() {
		return restricted;
	}

	public void setRestricted(boolean restricted) {
		this.restricted = restricted;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isShared() {
		return shared;
	}

	public void setShared(boolean shared) {
		this.shared = shared;
	}

	public boolean isProtected() {
		return protectedFlag;
	}

	public void setProtected(boolean protectedFlag) {
		this.protectedFlag = protectedFlag;
	}

	/**
	 * Starts true for each new instance and is neither loaded nor bound.
	 */
	private boolean enabled = true;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean b) {
		enabled = b;
	}

	/**
	 * Static, so one value is shared by every AclItem; setTypeId on any instance changes getTypeId
	 * for all of them.
	 */
	private static int tableId;

	@Override
	public int getTypeId() {
		return tableId;
	}

	@Override
	public void setTypeId(int id) {
		tableId = id;
	}

	/**
	 * Only a one-character input is pre-XORed with 0xF. xorString then applies key 76 at index 0,
	 * so such a character ends up XORed with 15 ^ 76 = 67.
	 */
	private static char[] xorChars(String in) {
		char[] ret = in.toCharArray();
		if (ret.length == 1)
			ret[0] ^= 0xF;
		return ret;
	}

	// decodes a string constant with a repeating five-character XOR key
	private static String xorString(char[] ret) {
		// Changes the passed array in place. Position i uses key i % 5; for example, index 7 gives
		// 7 % 5 = 2 and is XORed with 34. intern returns the pooled instance of the result.
		int j = ret.length;
		for (int i = 0; i < j; i++) {
			switch (i % 5) {
			case 0:
				ret[i] ^= 76;

				break;
			case 1:
				ret[i] ^= 22;

				break;
			case 2:
				ret[i] ^= 34;

				break;
			case 3:
				ret[i] ^= 70;

				break;
			default:
				ret[i] ^= 15;
				break;
			}
		}
		return new String(ret).intern();
	}
}
