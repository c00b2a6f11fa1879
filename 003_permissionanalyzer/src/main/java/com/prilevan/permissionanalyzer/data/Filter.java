package com.prilevan.permissionanalyzer.data;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * One condition of a report or a filter set: a folder, member or permission
 * that is included or excluded. The *_FILTER_CONFIG filters keep the options
 * of their group as a string of '0' and '1' in the value.
 */
public class Filter extends DBObject implements Cloneable {

	/** What a filter matches */
	public enum FilterType {
		FOLDER_PATH, FOLDER_NAME, FOLDER_FILTER_CONFIG, MEMBER_ID, MEMBER_NAME, MEMBER_GROUP_ID, MEMBER_GROUP_NAME,
		MEMBER_LDAP_OU, MEMBER_REPORT, MEMBER_FILTER_CONFIG, OWNER_ID, PERMISSION_ALLOW, PERMISSION_DENY,
		PERMISSION_FILTER_CONFIG, SAMACCOUNT, ORG_NAME;

		/** The type of the given name, or null */
		public static FilterType forName(String name) {
			for (FilterType t : values()) {
				if (t.name().equalsIgnoreCase(name)) {
					return t;
				}
			}
			return null;
		}

		public boolean isFolder() {
			return this == FOLDER_PATH || this == FOLDER_NAME || this == FOLDER_FILTER_CONFIG;
		}

		public boolean isPermission() {
			return this == PERMISSION_ALLOW || this == PERMISSION_DENY || this == PERMISSION_FILTER_CONFIG;
		}

		public boolean isMember() {
			return !isFolder() && !isPermission();
		}

		public boolean isConfig() {
			return this == FOLDER_FILTER_CONFIG || this == MEMBER_FILTER_CONFIG || this == PERMISSION_FILTER_CONFIG;
		}
	}

	private FilterType type;
	private boolean include;
	private String value;
	private String name;
	private Integer filterSetId;
	private Integer reportId;

	public Filter() {
	}

	/**
	 * @param type what the filter matches
	 * @param include whether matching items are included (else excluded)
	 * @param value the id, name, path or pattern matched (the options of a config filter)
	 * @param name the text shown for the filter
	 */
	public Filter(FilterType type, boolean include, String value, String name) {
		this.type = type;
		this.include = include;
		this.value = value;
		this.name = name;
	}

	public static List<Filter> findWhere(String predicate, Object[] params) throws DBException {
		return loadWhere(Filter.class, predicate, params, "ORDER BY ID", 0);
	}

	public static List<Filter> queryAll(String predicate, Object[] params) throws DBException {
		return findWhere(predicate, params);
	}

	/** The filters of a report */
	public static List<Filter> findByReport(Integer reportId) throws DBException {
		return findWhere("REPORT_ID = ?", new Object[] { reportId });
	}

	/** The filters of a filter set */
	public static List<Filter> findByFilterSet(Integer filterSetId) throws DBException {
		return findWhere("FILTER_SET_ID = ?", new Object[] { filterSetId });
	}

	public static int countWhere(String predicate, Object... params) throws DBException {
		return DBObject.countWhere(Filter.class, predicate, params);
	}

	public static int deleteWhere(String predicate, Object... params) throws DBException {
		return removeWhere(Filter.class, predicate, params);
	}

	public static int executeUpdate(String predicate, Object... params) throws DBException {
		return deleteWhere(predicate, params);
	}

	@Override
	protected void readRow(ResultSet rs) throws SQLException {
		type = FilterType.forName(rs.getString("FILTER_TYPE"));
		include = rs.getBoolean("INCLUDE");
		value = rs.getString("FILTER_VALUE");
		name = rs.getString("NAME");
		filterSetId = readInteger(rs, "FILTER_SET_ID");
		reportId = readInteger(rs, "REPORT_ID");
	}

	@Override
	protected void bindValues(PreparedStatement ps) throws SQLException {
		bindEnum(ps, 1, type);
		ps.setBoolean(2, include);
		ps.setString(3, value);
		ps.setString(4, name);
		writeInteger(ps, 5, filterSetId);
		writeInteger(ps, 6, reportId);
	}

	public void apply() throws DBException {
		save();
	}

	/** A copy that is not stored yet */
	@Override
	public Filter clone() {
		Filter f = new Filter(type, include, value, name);
		f.filterSetId = filterSetId;
		f.reportId = reportId;
		return f;
	}

	public FilterType getType() {
		return type;
	}

	public FilterType getFilterType() {
		return type;
	}

	public boolean isInclude() {
		return include;
	}

	public boolean isExcluded() {
		return !include;
	}

	/** Whether the filter matches groups */
	public boolean isGroup() {
		return type == FilterType.MEMBER_GROUP_ID || type == FilterType.MEMBER_GROUP_NAME;
	}

	public String getValue() {
		return value;
	}

	public String getExpression() {
		return value;
	}

	public String getIdPath() {
		return value;
	}

	public String getState() {
		return value;
	}

	public void setState(String flags) {
		this.value = flags;
	}

	/** The member id of a MEMBER_ID, MEMBER_GROUP_ID or OWNER_ID filter */
	public Integer getMemberId() {
		return number();
	}

	/** The special permission id of a permission filter */
	public Integer getPermissionCode() {
		return number();
	}

	public Integer getPermissionValue() {
		return number();
	}

	private Integer number() {
		try {
			return value == null ? null : Integer.valueOf(value.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return name != null ? name : value;
	}

	public void setFilterSetId(Integer filterSetId) {
		this.filterSetId = filterSetId;
	}

	public void setParentId(Integer filterSetId) {
		this.filterSetId = filterSetId;
	}

	public Integer getReportId() {
		return reportId;
	}

	public void setReportId(Integer reportId) {
		this.reportId = reportId;
	}

	@Override
	public String toString() {
		return (include ? "+" : "-") + type + ":" + value;
	}
}
