/*
 * Maps one permission entry to one database row through the DBObject base class. The entry holds a
 * member's read, write, execute and change-permission rights on a file item, plus its audited,
 * deny, inherited, propagate, locked, hidden and system flags. The static finders pass
 * AclItem.class to the base class's generic loaders. readFields fills an instance from a ResultSet
 * row, and bindFields writes the same fields into a PreparedStatement in matching order. The
 * related Member and FileInfo objects sit beside their ids and are fetched from caches only on
 * request. Column names and log text come from string tables built at class load.
 */
package com.prilevan.permissionanalyzer.data;

import com.prilevan.permissionanalyzer.data.util.FileInfoCache;
import com.prilevan.permissionanalyzer.data.util.MemberCache;
import com.prilevan.permissionanalyzer.data.util.TypeIdRegistry;

import java.nio.file.attribute.AclEntryFlag;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to handle security information and permission details (ACL) assigned
 * to a user (Member) on file or folder (FileInfo)
 * 
 *
 */
public class AclItem extends DBObject {

	/**
	 * Text is used by index: messages[0] names the id column read in readFields, messages[20] and
	 * [21] are the where clauses of findByMemberId, and the rest are log and toString fragments.
	 */
	private static final String[] messages = new String[]{
	        decodeString(toCharBuffer(""))    // 0
            ,decodeString(toCharBuffer(""))   // 1
            ,decodeString(toCharBuffer(""))   // 2
            ,decodeString(toCharBuffer(""))   // 3
            ,decodeString(toCharBuffer(""))   // 4
            ,decodeString(toCharBuffer(""))   // 5
            ,decodeString(toCharBuffer(""))   // 6
            ,decodeString(toCharBuffer(""))   // 7
            ,decodeString(toCharBuffer(""))   // 8
            ,decodeString(toCharBuffer(""))   // 9
            ,decodeString(toCharBuffer(""))   // 10
            ,decodeString(toCharBuffer(""))   // 11
            ,decodeString(toCharBuffer(""))   // 12
            ,decodeString(toCharBuffer(""))   // 13
            ,decodeString(toCharBuffer(""))   // 14
            ,decodeString(toCharBuffer(""))   // 15
            ,decodeString(toCharBuffer(""))   // 16
            ,decodeString(toCharBuffer(""))   // 17
            ,decodeString(toCharBuffer(""))   // 18
            ,decodeString(toCharBuffer(""))   // 19
            ,decodeString(toCharBuffer(""))   // 20
            ,decodeString(toCharBuffer(""))   // 21
            ,decodeString(toCharBuffer(""))   // 22
            ,decodeString(toCharBuffer(""))   // 23
            ,decodeString(toCharBuffer(""))   // 24
            ,decodeString(toCharBuffer(""))   // 25
            ,decodeString(toCharBuffer(""))   // 26
            ,decodeString(toCharBuffer(""))   // 27
    };

	private static final Logger logger = LoggerFactory.getLogger(AclItem.class.getName());
	/**
	 * readFields reads columns[k] into the field that bindFields binds at parameter k+1. For
	 * example, columns[3] and parameter 4 both carry extraId. The array, both methods and the
	 * field order must therefore change together. getColumnNames hands this array to the base
	 * class.
	 */
	private static final String[] columns = new String[]{
	        decodeString(toCharBuffer(""))    // 0
            ,decodeString(toCharBuffer(""))   // 1
            ,decodeString(toCharBuffer(""))    // 2
            ,decodeString(toCharBuffer(""))  // 3
            ,decodeString(toCharBuffer(""))   // 4
            ,decodeString(toCharBuffer(""))  // 5
            ,decodeString(toCharBuffer("")) // 6
            ,decodeString(toCharBuffer(""))// 7
            ,decodeString(toCharBuffer("")) // 8
            ,decodeString(toCharBuffer("")) // 9
            ,decodeString(toCharBuffer("")) // 10
            ,decodeString(toCharBuffer(""))  // 11
            ,decodeString(toCharBuffer("")) // 12
            ,decodeString(toCharBuffer(""))// 13
            ,decodeString(toCharBuffer("")) // 14
    };

	/**
	 * @param id
	 * @return
	 * @throws DBException
	 */
	public static AclItem findById(Integer id) throws DBException {
		// The base loader returns a DBObject built for AclItem.class, so the cast holds.
		return (AclItem) loadById(AclItem.class, id);
	}

	/**
	 * @param whereStmt
	 * @param parms
	 * @return
	 * @throws DBException
	 */
	public static List<AclItem> findAllWhere(String whereStmt, Object[] parms) throws DBException {
		// The three list finders all go through loadWhere and differ only in the orderBy and limit
		// they pass; this one passes null and 0.
		return loadWhere(AclItem.class, whereStmt, parms, null, 0);
	}

	/**
	 * @param whereStmt
	 * @param parms
	 * @param orderBy
	 * @return
	 * @throws DBException
	 */
	public static List<AclItem> findAllOrdered(String whereStmt, Object[] parms, String orderBy) throws DBException {
		return loadWhere(AclItem.class, whereStmt, parms, orderBy, 0);
	}

	/**
	 * @param whereStmt
	 * @param parms
	 * @param orderBy
	 * @param limit
	 * @return
	 * @throws DBException
	 */
	public static List<AclItem> findAllOrderedLimit(String whereStmt, Object[] parms, String orderBy, int limit)
			throws DBException {
		return loadWhere(AclItem.class, whereStmt, parms, orderBy, limit);
	}

	/**
	 * @param whereStmt
	 * @param parms
	 * @return
	 * @throws DBException
	 */
	public static AclItem findOne(String whereStmt, Object... parms) throws DBException {
		// The varargs parms arrive as an array and are passed on unchanged as the statement's
		// parameters.
		return (AclItem) loadFirstWhere(AclItem.class, whereStmt, parms);
	}

	/**
	 * @param ps
	 * @return
	 * @throws DBException
	 */
	public static List<AclItem> findAllByStatement(PreparedStatement ps) throws DBException {
		// Runs a statement the caller has already prepared and bound, and maps each row through
		// readFields.
		return loadByStatement(AclItem.class, ps);
	}

	/**
	 * @param id
	 * @return
	 * @throws DBException
	 */
	public static int deleteById(Integer id) throws DBException {
		return deleteRecordById(AclItem.class, id);
	}

	/**
	 * @param whereStmt
	 * @param parms
	 * @return
	 * @throws DBException
	 */
	public static int countWhere(String whereStmt, Object... parms) throws DBException {
		return countRecordsWhere(AclItem.class, whereStmt, parms);
	}

	@Override
	protected String[] getColumnNames() {
		return columns;
	}

	/**
	 * @param rs
	 * @throws SQLException
	 */
	@Override
	protected void readFields(ResultSet rs) throws SQLException {
		// The id comes from the column named by messages[0], outside the columns array, so
		// bindFields never binds it. JDBC getInt turns SQL NULL into 0 for memberId, fileInfoId
		// and ownerId. Only extraId goes through getNullableInt, which keeps NULL as null.
		id = rs.getInt(messages[0]);
		memberId = rs.getInt(columns[0]);
		fileInfoId = rs.getInt(columns[1]);
		ownerId = rs.getInt(columns[2]);
		extraId = getNullableInt(rs, columns[3]);
		canRead = rs.getBoolean(columns[4]);
		canWrite = rs.getBoolean(columns[5]);
		canExecute = rs.getBoolean(columns[6]);
		canChangePermissions = rs.getBoolean(columns[7]);
		audited = rs.getBoolean(columns[8]);
		deny = rs.getBoolean(columns[9]);
		inherited = rs.getBoolean(columns[10]);
		propagate = rs.getBoolean(columns[11]);
		locked = rs.getBoolean(columns[12]);
		hidden = rs.getBoolean(columns[13]);
		system = rs.getBoolean(columns[14]);
	}

	/**
	 * @param ps
	 * @throws SQLException
	 */
	@Override
	protected void bindFields(PreparedStatement ps) throws SQLException {
		// Setting field values
		ps.setInt(1, memberId);
		// setInt unboxes the Integer fields, so memberId, fileInfoId and ownerId must be non-null
		// before binding or a NullPointerException is thrown. Only extraId goes through
		// setNullableInt.
		ps.setInt(2, fileInfoId);
		ps.setInt(3, ownerId);
		setNullableInt(ps, 4, extraId);
		ps.setBoolean(5, canRead);
		ps.setBoolean(6, canWrite);
		ps.setBoolean(7, canExecute);
		ps.setBoolean(8, canChangePermissions);
		ps.setBoolean(9, audited);
		ps.setBoolean(10, deny);
		ps.setBoolean(11, inherited);
		ps.setBoolean(12, propagate);
		ps.setBoolean(13, locked);
		ps.setBoolean(14, hidden);
		ps.setBoolean(15, system);
	}

	private Integer memberId;
	private Integer fileInfoId;
	private Integer ownerId;
	/**
	 * The only id that may stay null across a read and write cycle.
	 */
	private Integer extraId;
	private boolean canRead;
	private boolean canWrite;
	private boolean canExecute;
	private boolean canChangePermissions;
	private boolean audited;
	private boolean deny;
	private boolean inherited;
	private boolean propagate;
	private boolean locked;
	private boolean hidden;
	private boolean system;

	/**
	 * Filled by setMember or by loadMember(true). It is never read by readFields or written by
	 * bindFields.
	 */
	private Member member;
	/**
	 * Set only through setEntryFlags and shown in toString; it is not stored in the table.
	 */
	private List<AclEntryFlag> entryFlags;
	private FileInfo fileInfo;
	private Member owner;
	private String description;

	/**
	 * Starts true for every new instance and is not part of bindFields or readFields, so it does
	 * not survive a reload.
	 */
	private boolean active = true;

	/**
	 * Static, so one value is shared by every AclItem, even though getTypeId and setTypeId are
	 * instance methods.
	 */
	private static int typeId;

	/**
	 * Returns id of underlaying table.
	 * 
	 * @return int
	 * @throws DBException
	 */
	public static int getTableId() throws DBException {
		try {
			// The table id is queried only on the first call and cached in TypeIdRegistry; later
			// calls read the registry without touching the database.
			if (TypeIdRegistry.getTypeId(AclItem.class) == null) {
				TypeIdRegistry.setTypeId(AclItem.class, queryTableId(AclItem.class));
			}
		} catch (DBException e) {
			// Rethrows the same exception unchanged, so callers see the original DBException.
			throw e;
		}

		return TypeIdRegistry.getTypeId(AclItem.class);
	}

	/**
	 * @param key
	 * @return
	 * @throws DBException
	 */
	public static List<AclItem> findByMemberId(Integer key) throws DBException {
		try {
			// A non-null key is bound as the only parameter of messages[20]. A null key falls
			// through to messages[21], which runs with no parameters.
			if (key != null) {
				return loadWhere(AclItem.class, messages[20],
						new Object[] { key }, null, 0);
			}
		} catch (DBException e) {
			throw e;
		}

		return loadWhere(AclItem.class, messages[21], null, null, 0);
	}

	/**
	 * Creates new object with identical memberId, member, fileInfo, ownerId,
	 * fileInfoId, canRead, canWrite, canExecute, canChangePermissions, audited,
	 * deny, extraId, inherited, propagate, locked, hidden and system
	 */
	@Override
	public AclItem clone() {
		AclItem clone = new AclItem();

		clone.setMemberId(getMemberId());
		// loadMember(false) never queries, so the clone gets the member only if this one had
		// already loaded it. A non-null member also resets the clone's memberId to that member's
		// id.
		clone.setMember(loadMember(false));

		clone.setFileInfo(getFileInfo());
		clone.setOwnerId(getOwnerId());
		// isAudited and setAudited read and write deny, so this line copies deny. The audited
		// column is copied by the AuditedFlag pair below.
		clone.setAudited(isAudited());
		clone.setFileInfoId(getFileInfoId());
		clone.setCanRead(isCanRead());
		clone.setCanWrite(isCanWrite());
		clone.setCanExecute(isCanExecute());
		clone.setAuditedFlag(isAuditedFlag());
		clone.setCanChangePermissions(isCanChangePermissions());
		clone.setExtraId(getExtraId());
		clone.setInherited(isInherited());
		clone.setPropagate(isPropagate());
		clone.setLocked(isLocked());
		clone.setHidden(isHidden());
		clone.setSystem(isSystem());

		// id, owner, entryFlags, description and active are not copied, so the clone starts with
		// active true and no id of its own.
		return clone;
	}

	public Integer getMemberId() {
		return memberId;
	}

	public void setMemberId(Integer memberId) {
		this.memberId = memberId;
	}

	/**
	 * @return the fileInfoId
	 */
	public Integer getFileInfoId() {
		return fileInfoId;
	}

	/**
	 * @param value the fileInfoId to set
	 */
	public void setFileInfoId(Integer value) {
		this.fileInfoId = value;
	}

	/**
	 * @return the canRead
	 */
	public boolean isCanRead() {
		return canRead;
	}

	/**
	 * @param value the canRead to set
	 */
	public void setCanRead(boolean value) {
		this.canRead = value;
	}

	/**
	 * @return the canWrite
	 */
	public boolean isCanWrite() {
		return canWrite;
	}

	/**
	 * @param value the canWrite to set
	 */
	public void setCanWrite(boolean value) {
		this.canWrite = value;
	}

	/**
	 * @return the canExecute
	 */
	public boolean isCanExecute() {
		return canExecute;
	}

	/**
	 * @param value the Execute to set
	 */
	public void setCanExecute(boolean value) {
		this.canExecute = value;
	}

	/**
	 * @return the canChangePermissions
	 */
	public boolean isCanChangePermissions() {
		return canChangePermissions;
	}

	/**
	 * @param value the canChangePermissions to set
	 */
	public void setCanChangePermissions(boolean value) {
		this.canChangePermissions = value;
	}

	/**
	 * same as deny
	 * 
	 * @return the audited
	 */
	public boolean isAudited() {
		return deny;
	}

	/**
	 * same as deny
	 * 
	 * @param value the audited to set
	 */
	public void setAudited(boolean value) {
		this.deny = value;
	}

	/**
	 * @param loadIfEmpty
	 * @return
	 */
	public Member loadMember(boolean loadIfEmpty) {
		// The cache is consulted only when no member is held and the caller asks for loading. On a
		// DBException the error is logged and null is returned, and member stays null, so a later
		// call tries again.
		if (member == null && loadIfEmpty) {
			try {
				member = MemberCache.getMember(memberId);
			} catch (DBException e) {
				logger.error(new StringBuilder(messages[27])
						.append(getId()).append(messages[26])
						.append(memberId).toString(), e);
			}
		}

		return member;
	}

	/**
	 * @param value
	 */
	public void setMember(Member value) {
		// A null value clears the object but leaves memberId as it was.
		if (value != null) {
			memberId = value.getId();
		}
		this.member = value;
	}

	public Integer getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(Integer value) {
		this.ownerId = value;
	}

	/**
	 * @return the fileInfo
	 */
	public FileInfo getFileInfo() {
		return fileInfo;
	}

	/**
	 * @param loadIfEmpty
	 * @return
	 */
	public FileInfo loadFileInfo(boolean loadIfEmpty) {
		if (fileInfo == null && loadIfEmpty) {
			try {
				// With no fileInfoId nothing is looked up, and the method returns null.
				if (fileInfoId != null) {
					fileInfo = FileInfoCache.getFileInfo(fileInfoId);
				}
			} catch (DBException e) {
				logger.error(new StringBuilder(messages[24])
						.append(getId()).append(messages[23])
						.append(fileInfoId).append(messages[25])
						.append(memberId).append(member != null ? new StringBuilder(messages[22])
								.append(member.toString()).toString()
								: "") /* member.toString() if != null */
						.toString(), e);
			}
		}

		return fileInfo;
	}

	/**
	 * @param value
	 */
	public void setFileInfo(FileInfo value) {
		// As with setMember, only a non-null FileInfo overwrites fileInfoId; null clears just the
		// object.
		if (value != null) {
			fileInfoId = value.getId();
		}
		this.fileInfo = value;
	}

	public Member getOwner() {
		return owner;
	}

	public void setOwner(Member owner) {
		this.owner = owner;
	}

	/**
	 * @return the extra_id
	 */
	public Integer getExtraId() {
		return extraId;
	}

	/**
	 * @param value the extra_id to set
	 */
	public void setExtraId(Integer value) {
		this.extraId = value;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param value the description to set
	 */
	public void setDescription(String value) {
		this.description = value;
	}

	/**
	 * @param value the entryFlags to set
	 */
	public void setEntryFlags(List<AclEntryFlag> value) {
		this.entryFlags = value;
	}

	@Override
	public String toString() {
		boolean isDebug = DBException.debugEnabled;

		StringBuilder builder = new StringBuilder();
		// Prints every persisted field together with owner, entryFlags and description. member and
		// fileInfo are shown only by their ids, so building this text never loads them.
		builder.append(messages[10]).append(memberId)
				.append(messages[6]).append(fileInfoId)
				.append(messages[17]).append(canRead)
				.append(messages[4]).append(canWrite)
				.append(messages[11]).append(canExecute)
				.append(messages[13]).append(canChangePermissions)
				.append(messages[9]).append(audited)
				.append(messages[5]).append(deny)
				.append(messages[18]).append(ownerId)
				.append(messages[19]).append(entryFlags)
				.append(messages[1]).append(owner)
				.append(messages[2]).append(extraId)
				.append(messages[3]).append(description)
				.append(messages[16]).append(inherited)
				.append(messages[14]).append(propagate)
				.append(messages[8]).append(locked)
				.append(messages[15]).append(hidden)
				.append(messages[7]).append(system)
				.append(messages[12]).append(id)
				.append("");

		String result = builder.toString();
		if (isDebug) {
			DBObject.stateFlag = !DBObject.stateFlag;
		}
		return result;
	}

	/**
	 * @return the inherited
	 */
	public boolean isInherited() {
		return inherited;
	}

	/**
	 * @param inherited the inherited to set
	 */
	public void setInherited(boolean inherited) {
		this.inherited = inherited;
	}

	/**
	 * @return the propagate
	 */
	public boolean isPropagate() {
		return propagate;
	}

	/**
	 * @param propagate the propagate to set
	 */
	public void setPropagate(boolean propagate) {
		this.propagate = propagate;
	}

	/**
	 * @return the locked
	 */
	public boolean isLocked() {
		return locked;
	}

	/**
	 * @param locked the locked to set
	 */
	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	/**
	 * @return the hidden
	 */
	public boolean isHidden() {
		return hidden;
	}

	/**
	 * @param hidden the hidden to set
	 */
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	/**
	 * @return the auditedFlag
	 */
	public boolean isAuditedFlag() {
		return audited;
	}

	/**
	 * @param auditedFlag the auditedFlag to set
	 */
	public void setAuditedFlag(boolean auditedFlag) {
		this.audited = auditedFlag;
	}

	/**
	 * @return the system
	 */
	public boolean isSystem() {
		return system;
	}

	/**
	 * @param system the system to set
	 */
	public void setSystem(boolean system) {
		this.system = system;
	}
	

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean value) {
		this.active = value;
	}

	/**
	 * Returns the value shared by all instances.
	 */
	@Override
	public int getTypeId() {
		return typeId;
	}

	@Override
	public void setTypeId(int value) {
		typeId = value;
	}

	/**
	 * Only a one-character string has its character XORed with 7; any other length is returned as
	 * its plain character array.
	 */
	private static char[] toCharBuffer(String str) {
		char[] cs = str.toCharArray();
		if (cs.length == 1) {
			cs[0] ^= 7;
		}
		return cs;
	}

	/**
	 * Same scheme as the helper in CommandLineOptions, but with masks 79, 7, 37, 28 and 7 chosen
	 * by position mod 5; for example, index 3 gets mask 28. The input array is overwritten, and
	 * the result is interned.
	 */
	private static String decodeString(char[] chars) {
		int length = chars.length;
		for (int index = 0; length > index; index++) {
			char character = chars[index];
			short dynamic_mask;
			switch (index % 5) {
			case 0:
				dynamic_mask = 79;
				break;
			case 1:
				dynamic_mask = 7;
				break;
			case 2:
				dynamic_mask = 37;
				break;
			case 3:
				dynamic_mask = 28;
				break;
			default:
				dynamic_mask = 7;
				break;
			}
			chars[index] = (char) (character ^ dynamic_mask);
		}

		String mnemonic = new String(chars);
		return mnemonic.intern();
	}
}
