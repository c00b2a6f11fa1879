/*
 * Maps one membership row, a user id linked to a group id with an optional role id, to and from a
 * database table through the DBObject hooks. readRow loads the three fields from a result set and
 * bindParameters writes them back as three parameters. The static helpers forward to DBObject with
 * Membership.class, and the column names, id column name and toString labels come from the private
 * text routines when the class loads.
 */
package com.prilevan.permissionanalyzer.data;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Membership extends DBObject {

	private static final Logger logger = LoggerFactory.getLogger(Membership.class.getName());

	private static final String[] columns = new String[] {
			__decode(__prepare("")),
			__decode(__prepare("")),
			__decode(__prepare("")) };

	private Integer userId;

	private Integer groupId;

	private Integer roleId;

	public Membership() {
	}

	/**
	 * roleId stays null, which is allowed because bindParameters passes it through the setInt
	 * helper.
	 */
	public Membership(Integer userId, Integer groupId) {
		this.userId = userId;
		this.groupId = groupId;
	}

	public Membership(Integer userId, Integer groupId, Integer roleId) {
		this.userId = userId;
		this.groupId = groupId;
		this.roleId = roleId;
	}

	public static Membership findById(Integer id) throws DBException {
		return (Membership) findById(Membership.class, id);
	}

	public static List<Membership> queryList(String sql, Object[] params) throws DBException {
		return queryOrdered(Membership.class, sql, params, null, 0);
	}

	public static List<Membership> queryOrdered(String sql, Object[] params, String o) throws DBException {
		return queryOrdered(Membership.class, sql, params, o, 0);
	}

	public static List<Membership> queryPage(String sql, Object[] params, String o, int fetchSize) throws DBException {
		return queryOrdered(Membership.class, sql, params, o, fetchSize);
	}

	public static Membership queryOne(String sql, Object... params) throws DBException {
		return (Membership) DBObject.queryOne(Membership.class, sql, params);
	}

	public static int countById(Integer id) throws DBException {
		return countById(Membership.class, id);
	}

	public static int count(String sql, Object... params) throws DBException {
		return count(Membership.class, sql, params);
	}

	@Override
	protected String[] getColumns() {
		return columns;
	}

	@Override
	protected void readRow(ResultSet rs) throws SQLException {
		id = rs.getInt(texts[0]);
		// getInt yields 0 for an SQL NULL, so userId and groupId are never null after loading.
		// roleId goes through getInteger and can be null.
		userId = rs.getInt(columns[0]);
		groupId = rs.getInt(columns[1]);
		roleId = getInteger(rs, columns[2]);
	}

	@Override
	protected void bindParameters(PreparedStatement pstat) throws SQLException {
		// pstat.setInt unboxes its argument, so userId and groupId must be set before saving or a
		// NullPointerException is thrown. Only roleId may be null here.
		pstat.setInt(1, userId);
		pstat.setInt(2, groupId);
		setInt(pstat, 3, roleId);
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
		StringBuilder toString = new StringBuilder();
		toString.append(texts[4]).append(userId)
				.append(texts[2]).append(groupId)
				.append(texts[3]).append(id)
				.append(texts[1]).append(roleId)
				.append("");
		return toString.toString();
	}

	public Integer getRoleId() {
		return roleId;
	}

	public void setRoleId(Integer roleId) {
		this.roleId = roleId;
	}

	@Override
	public int getIdCounter() {
		return idCounter;
	}

	/**
	 * idCounter is static, so every Membership instance reads and writes this one value.
	 */
	@Override
	public void setIdCounter(int idCounter) {
		Membership.idCounter = idCounter;
	}

	private static int idCounter;

	// TEXTS BLOCK
	private static char[] __prepare(String text) {
		char[] src = text.toCharArray();
		int length = text.length();
		if (length == 1) {
			int thalesIndex = 0;
			src[thalesIndex] = (char) (src[thalesIndex] ^ (char) 69);
		}
		return src;
	}

	/**
	 * Each character is XORed in place with one of five keys chosen by index modulo 5. Example:
	 * index 6 gives 6 % 5 = 1, so the second key applies.
	 */
	private static String __decode(char[] text) {
		char[] dest = text;
		for (int i = 0, length = dest.length; i < length; i++) {
			int j = i % 5;
			int delta = j == 0 ? 51 : j == 1 ? 83 : j == 2 ? 77 : j == 3 ? 22 : 69;
			dest[i] = (char) (dest[i] ^ (char) delta);
		}
		return new String(dest).intern();
	}

	/**
	 * Placed last, and initialised after columns. It is read only inside methods, so its position
	 * works as long as no static initializer above it uses it.
	 */
	private static final String[] texts = new String[] {
			__decode(__prepare("")),
			__decode(__prepare("")),
			__decode(__prepare("")),
			__decode(__prepare("")),
			__decode(__prepare("")) };
}
