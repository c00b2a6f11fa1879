/*
 * Maps a named domain row with a single persisted column, the name, and gives it static finders
 * and counters over the inherited helpers. load reads the id and name by column name; bind writes
 * only the name, at parameter 1. Column names and message text are built once, when the class
 * loads, by the private XOR helpers.
 */
package com.prilevan.permissionanalyzer.data;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Domain extends DBObject {

	private static final Logger LOG = LoggerFactory.getLogger(Domain.class.getName());

	private static final String[] COLUMNS = { xorString(xorChars("")) };

	private String name;

	/**
	 * Index 0 is the id column, index 3 is passed to findAllDomains, and indexes 1 and 2 are
	 * toString labels.
	 */
	private static final String[] MESSAGES = { xorString(xorChars("")), xorString(xorChars("")),
			xorString(xorChars("")), xorString(xorChars(""))
	};

	public Domain() {
		super();
	}

	public Domain(String name) {
		super();
		this.name = name;
	}

	/**
	 * Sets the id directly for callers that already know it; the other constructors leave it at
	 * its default.
	 */
	public Domain(String name, int id) {
		super();
		this.name = name;
		this.id = id;
	}

	public static List<Domain> findAllDomains() throws DBException {
		// MESSAGES[3] and 0 are passed to fetchAll unchanged; how they are used is decided there.
		return fetchAll(Domain.class, MESSAGES[3], 0);
	}

	public static Domain findDomainById(Integer id) throws DBException {
		return (Domain) fetchById(Domain.class, id);
	}

	public static List<Domain> findDomainsWhere(String where, Object[] args) throws DBException {
		return fetchList(Domain.class, where, args, null, 0);
	}

	public static List<Domain> findDomainsWhereOrdered(String where, Object[] args, String orderBy) throws DBException {
		return fetchList(Domain.class, where, args, orderBy, 0);
	}

	public static List<Domain> findDomainsWhereOrderedLimited(String where, Object[] args, String orderBy, int limit)
			throws DBException {
		return fetchList(Domain.class, where, args, orderBy, limit);
	}

	public static Domain findFirstDomainWhere(String where, Object... args) throws DBException {
		return (Domain) fetchFirst(Domain.class, where, args);
	}

	public static int countDomainById(Integer id) throws DBException {
		return count(Domain.class, id);
	}

	public static int countDomainsWhere(String where, Object... args) throws DBException {
		return countMatching(Domain.class, where, args);
	}

	@Override
	protected String[] getColumns() {
		return COLUMNS;
	}

	@Override
	protected void load(ResultSet rs) throws SQLException {
		// The id is read by name through MESSAGES, separately from COLUMNS, so it is never bound
		// by bind.
		id = rs.getInt(MESSAGES[0]);
		name = readString(rs, COLUMNS[0]);
	}

	@Override
	protected void bind(PreparedStatement stmt) throws SQLException {
		// Only the name is bound, so position 1 must stay aligned with COLUMNS[0].
		stmt.setString(1, name);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return new StringBuilder().append(MESSAGES[2]).append(name).append(MESSAGES[1]).append(id).append("")
				.toString();
	}

	/**
	 * Static, so every Domain shares one type id; setTypeId on any instance changes it for all.
	 */
	private static int classId;

	@Override
	public int getTypeId() {
		return classId;
	}

	@Override
	public void setTypeId(int id) {
		classId = id;
	}

	private static char[] xorChars(String in) {
		char[] ret = in.toCharArray();
		// A one-character input is pre-XORed with 0xD, which equals the index-4 key 13. After the
		// index-0 key 105, such a character ends up XORed with 13 ^ 105 = 100.
		if (ret.length == 1)
			ret[0] ^= 0xD;
		return ret;
	}

	// decodes a string constant with a repeating five-character XOR key
	private static String xorString(char[] ret) {
		// Works in place; position i takes key i % 5, so for example index 8 uses key 114.
		int j = ret.length;
		for (int i = 0; i < j; i++) {
			switch (i % 5) {
			case 0:
				ret[i] ^= 105;

				break;
			case 1:
				ret[i] ^= 35;

				break;
			case 2:
				ret[i] ^= 6;

				break;
			case 3:
				ret[i] ^= 114;

				break;
			default:
				ret[i] ^= 13;
				break;
			}
		}
		return new String(ret).intern();
	}
}
