/*
 * Maps a row that links a user id to a group id, with an optional role id, through the DBObject
 * hooks. The static finders pass Membership.class to the base loaders, which fill instances
 * through readRow, and bindParams writes userId, groupId and roleId as parameters 1 to 3. The
 * column and label tables are built at class load by the two XOR helpers at the end of the file.
 */
package com.prilevan.permissionanalyzer.data;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Membership extends DBObject {
	
	private static final Logger LOG = LoggerFactory.getLogger(Membership.class.getName());
	
	private static final String[] columnNames = {
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
	};
	/**
	 * userId and groupId are unboxed in bindParams, so both must be set before binding; roleId may
	 * stay null.
	 */
	private Integer userId;
	private Integer groupId;
	private Integer roleId;
	
	public Membership() {

	}

	public Membership(Integer userId, Integer groupId) {
		super();
		this.userId = userId;
		this.groupId = groupId;
	}

	public Membership(Integer userId, Integer groupId, Integer roleId) {
		super();
		this.userId = userId;
		this.groupId = groupId;
		this.roleId = roleId;
	}

	public static Membership findById(Integer id) throws DBException {
		return loadById(Membership.class, id);
	}

	public static List<Membership> queryList(String q, Object[] args) throws DBException {
		return loadList(Membership.class, q, args, null, 0);
	}

	public static List<Membership> queryList(String q, Object[] args, String orderBy) throws DBException {
		return loadList(Membership.class, q, args, orderBy, 0);
	}

	public static List<Membership> queryList(String q, Object[] args, String orderBy, int limit) throws DBException {
		return loadList(Membership.class, q, args, orderBy, limit);
	}

	public static Membership queryOne(String q, Object... args) throws DBException {
		return loadOne(Membership.class, q, args);
	}

	public static int countById(Integer id) throws DBException {
		return countRowsById(Membership.class, id);
	}

	public static int count(String q, Object... args) throws DBException {
		return countRows(Membership.class, q, args);
	}
	
	@Override
	protected String[] getColumnNames() {
		return columnNames;
	}

	@Override
	protected void readRow(ResultSet rs) throws SQLException {
		// The id column name comes from labels, not columnNames. User and group ids go through
		// rs.getInt, so a SQL NULL there reads as 0, while roleId is read through getNullableInt.
		this.id = rs.getInt(labels[0]);
		this.userId = rs.getInt(Membership.columnNames[0]);
		this.groupId = rs.getInt(Membership.columnNames[1]);
		this.roleId = getNullableInt(rs, Membership.columnNames[2]);
	}

	@Override
	protected void bindParams(PreparedStatement st) throws SQLException {
		// setInt unboxes the Integer, so a null userId or groupId throws NullPointerException
		// here; only roleId goes through setNullableInt.
		st.setInt(1, this.userId);
		st.setInt(2, this.groupId);
		setNullableInt(st, 3, this.roleId);
	}
	
	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public Integer getGroupId() {
		return groupId;
	}

	public void setGroupId(Integer groupId) {
		this.groupId = groupId;
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		// The label indices are tied to fields rather than to array order; labels[0] is used only
		// by readRow, as the id column name.
		buf
			.append(labels[1]).append(userId)
			.append(labels[2]).append(groupId)
			.append(labels[4]).append(id)
			.append(labels[3]).append(roleId);
		return buf.append("").toString();
	}

	public Integer getRoleId() {
		return roleId;
	}

	public void setRoleId(Integer roleId) {
		this.roleId = roleId;
	}

	private static final String[] labels = {
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
	};
	/**
	 * Static, so setTypeCode on any instance changes the value for every Membership.
	 */
	private static int typeCode;
	/**
	 * Only a one-character string is changed, by XOR with 0x0F; other lengths pass through
	 * unchanged.
	 */
	private static final char[] xorChars(final String s) {
		char[] value = s.toCharArray();
		if (value.length==1){
			value[0] ^= 0x0F;
		}
		return value;
	}
	/**
	 * XORs each char in place with a key chosen by its index mod 5; the same array is then wrapped
	 * in a String and interned.
	 */
	private static final String decodeString(final char[] value) {
		char[] decValue = value;
		for (int i = 0, length=value.length; i < length; i++) {
			switch (i % 5) {
				case 0: value[i] ^= 0x04; break;
				case 1: value[i] ^= 0x0E; break;
				case 2: value[i] ^= 0x01; break;
				case 3: value[i] ^= 0x58; break;
				default: value[i] ^= 0x0F; break;
			}
		}
		return new String(decValue).intern();
	}

	@Override
	public int getTypeCode() {
		return typeCode;
	}

	@Override
	public void setTypeCode(int typeCode) {
		Membership.typeCode = typeCode;
	}
	
}
