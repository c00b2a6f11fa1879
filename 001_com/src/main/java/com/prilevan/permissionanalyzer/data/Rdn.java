/*
 * Maps a row that holds an id and a single name to and from a database table through the DBObject
 * hooks. The static helpers forward to DBObject with Rdn.class. The one column name, the id column
 * name and the toString labels are decoded by the private text routines when the class loads.
 */
package com.prilevan.permissionanalyzer.data;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Rdn extends DBObject {

	private static final Logger logger = LoggerFactory.getLogger(Rdn.class.getName());

	private static final String[] columns = new String[] {
			__decode(__prepare("")) };

	private String name;

	public Rdn() {
	}

	public Rdn(String name) {
		this.name = name;
	}

	public static Rdn findById(Integer id) throws DBException {
		return findById(Rdn.class, id);
	}

	public static List<Rdn> queryList(String sql, Object[] params) throws DBException {
		return queryOrdered(Rdn.class, sql, params, null, 0);
	}

	public static List<Rdn> queryOrdered(String sql, Object[] params, String o) throws DBException {
		return queryOrdered(Rdn.class, sql, params, o, 0);
	}

	public static List<Rdn> queryPage(String sql, Object[] params, String o, int fetchSize) throws DBException {
		return queryOrdered(Rdn.class, sql, params, o, fetchSize);
	}

	public static Rdn queryOne(String sql, Object... params) throws DBException {
		return DBObject.queryOne(Rdn.class, sql, params);
	}

	public static int countById(Integer id) throws DBException {
		return countById(Rdn.class, id);
	}

	public static int count(String sql, Object... params) throws DBException {
		return count(Rdn.class, sql, params);
	}

	@Override
	protected String[] getColumns() {
		return columns;
	}

	@Override
	protected void readRow(ResultSet rs) throws SQLException {
		// The id column name comes from texts, while the name column is the only entry in columns.
		id = rs.getInt(texts[2]);
		name = rs.getString(columns[0]);
	}

	@Override
	protected void bindParameters(PreparedStatement pstat) throws SQLException {
		// The name is the only value bound; the id is not among the parameters here.
		pstat.setString(1, name);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		StringBuilder toString = new StringBuilder();
		toString.append(texts[1]).append(name)
				.append(texts[0]).append(id)
				.append("");
		return toString.toString();
	}

	@Override
	public int getIdCounter() {
		return idCounter;
	}

	/**
	 * idCounter is static, so this setter changes the value shared by all Rdn instances.
	 */
	@Override
	public void setIdCounter(int idCounter) {
		Rdn.idCounter = idCounter;
	}

	private static int idCounter;

	// TEXTS BLOCK
	private static char[] __prepare(String text) {
		char[] src = text.toCharArray();
		int length = text.length();
		if (length == 1) {
			int thalesIndex = 0;
			src[thalesIndex] = (char) (src[thalesIndex] ^ (char) 97);
		}
		return src;
	}

	/**
	 * Each character is XORed in place with one of five keys by index modulo 5. Example: index 4
	 * gives 4 % 5 = 4, the fifth key, and index 5 wraps back to the first.
	 */
	private static String __decode(char[] text) {
		char[] dest = text;
		for (int i = 0, length = dest.length; i < length; i++) {
			int j = i % 5;
			int delta = j == 0 ? 2 : j == 1 ? 11 : j == 2 ? 6 : j == 3 ? 8 : 97;
			dest[i] = (char) (dest[i] ^ (char) delta);
		}
		return new String(dest).intern();
	}

	/**
	 * Initialised after columns during class loading, and read only from readRow and toString once
	 * loading has finished.
	 */
	private static final String[] texts = new String[] {
			__decode(__prepare("")),
			__decode(__prepare("")),
			__decode(__prepare("")) };
}
