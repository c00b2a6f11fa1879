/*
 * Maps one table row, holding a required integer filter ID and a nullable parent ID, onto the
 * DBObject persistence base. The static finders pass this class token to the inherited loaders and
 * return or cast what they give back. The base in turn calls getColumnNames, fillFromResultSet and
 * bindParameters to read and write rows. Column names are built once, at class load, by the two
 * private helpers at the bottom.
 */
package com.prilevan.permissionanalyzer.data;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Row holding a filter ID with an optional parent ID.
 */
public class ReportFilterSet extends DBObject {
	private static final Logger log = LoggerFactory.getLogger(ReportFilterSet.class.getName());

	// Column names in the order of the corresponding statement parameters.
	private static final String [] columnNames = new String [] {
			decodeString(toXorChars("")),
			decodeString(toXorChars(""))
	};

	/**
	 * Name of the key column. fillFromResultSet reads it into the inherited id field, and it is
	 * never bound as a statement parameter.
	 */
	private static final String idColumn = decodeString(toXorChars(""));
	
	private int filterId;
	/**
	 * Boxed so that a row without a parent can be held as null, unlike filterId.
	 */
	private Integer parentId;

	public ReportFilterSet() {
		super();
	}
	public ReportFilterSet(int filterId, Integer parentId) {
		super();
		this.filterId = filterId;
		this.parentId = parentId;
	}
	
	public static ReportFilterSet findById(Integer id) throws DBException {
		return (ReportFilterSet) loadById(ReportFilterSet.class, id);
	}
	/**
	 * The three list queries all call loadList and differ only in the order clause and maximum
	 * count they pass; this one passes neither.
	 */
	public static List<ReportFilterSet> queryAll(String criteria, Object [] parameters) throws DBException {
		return loadList(ReportFilterSet.class, criteria, parameters, null, 0);
	}
	public static List<ReportFilterSet> queryOrdered(String criteria, Object [] parameters, String order) throws DBException {
		return loadList(ReportFilterSet.class, criteria, parameters, order, 0);
	}
	public static List<ReportFilterSet> queryPage(String criteria, Object [] parameters, String orderBy, int max) throws DBException {
		return loadList(ReportFilterSet.class, criteria, parameters, orderBy, max);
	}
	public static ReportFilterSet queryOne(String criteria, Object... parameters) throws DBException {
		return (ReportFilterSet) loadOne(ReportFilterSet.class, criteria, parameters);
	}
	public static int deleteById(Integer id) throws DBException {
		return deleteRecord(ReportFilterSet.class, id);
	}
	public static int countWhere(String criteria, Object... parameters) throws DBException {
		return countRecords(ReportFilterSet.class, criteria, parameters);
	}
	@Override
	protected String[] getColumnNames() {
		return columnNames;
	}
	@Override
	protected void fillFromResultSet(ResultSet rs) throws SQLException {
		// The key column is read apart from columnNames, whose entries map one to one to filterId
		// and parentId in that order.
		id = rs.getInt(idColumn);
		setFilterId(rs.getInt(ReportFilterSet.columnNames[0]));
		// Read through the inherited getInteger helper rather than rs.getInt, which returns 0 for
		// a SQL NULL and so could not be told apart from a parent ID of 0.
		setParentId(getInteger(rs, ReportFilterSet.columnNames[1]));
	}
	@Override
	protected void bindParameters(PreparedStatement stmt) throws SQLException {
		// Parameter indexes follow columnNames: index 1 is filterId and index 2 is parentId, so
		// reordering one side without the other would swap the columns written.
		stmt.setInt(1, getFilterId());
		setInteger(stmt, 2, parentId);
	}
	public int getFilterId() {
		return filterId;
	}
	/**
	 * @param filterId The filterId to set.
	 */
	public void setFilterId(int filterId) {
		this.filterId = filterId;
	}
	public Integer getParentId() {
		return parentId;
	}
	/**
	 * @param parentId The parentId to set.
	 */
	public void setParentId(Integer parentId) {
		this.parentId = parentId;
	}
	private static int sharedCount;
	@Override
	public int getIndex() {
		return sharedCount;
	}
	@Override
	public void setIndex(int index) {
		sharedCount = index;
	}

	/**
	 * Only a one-character input has its character XORed; empty or longer input comes back as its
	 * char array unchanged.
	 */
	private static char [] toXorChars(String string) {
		char [] characters = string.toCharArray();
		if (characters.length == 1) {
			characters[0] = (char) (((int) characters[0]) ^ 0x75);
		}
		return characters;
	}
	/**
	 * Each character is XORed in place with a key picked by its index modulo 5, so the passed
	 * array itself is changed before the interned String is built from it.
	 */
	private static String decodeString(char [] characters) {
		for (int i=0, len=characters.length; i<len; ++i) {
			int xor;
			switch (i % 5) {
			case 4:
				xor = 117;
				break;
			case 3:
				xor = 117;
				break;
			case 2:
				xor = 48;
				break;
			case 1:
				xor = 56;
				break;
			default:
				xor = 91;
				break;
			}
			characters[i] = (char) (((int) characters[i]) ^ xor);
		}
		return new String(characters).intern();
	}
}
