/*
 * Report keeps one stored report row through the inherited DBObject helpers, with six lists of
 * Filter rows tied to it by report id. The finders and readRow fill a Report from the store, and
 * bindValues writes its columns back. The filter lists are read lazily: the first getter calls
 * ensureLoaded, which reads every filter of the report once and sorts it into a group by its type
 * flags. save writes the row first and then brings the stored filters in line with the groups that
 * were read or set. The static label helpers turn the enums and dates into the text the lists
 * show.
 */
package com.prilevan.permissionanalyzer.data;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A stored report definition: what it lists, the file it writes and its
 * filters (kept in {@link Filter} with the id of the report), in three groups:
 * folders, members and permissions, each with its config filters.
 */
public class Report extends DBObject {

	/** The format of the report file */
	public enum FileType {
		CSV, HTML, HTML_JQUERY
	}

	/** What a report lists */
	public enum ReportType {
		ACL, ACL_DIRECT_GROUP_MEMBERS, ACL_NESTED_GROUP_MEMBERS, EFFECTIVE, FOLDERS_AND_USERS_EFFECTIVE, ALL_MEMBERS,
		MATCHING_USERS_AND_DIRECT_GROUP_MEMBERSHIPS, MATCHING_USERS_AND_NESTED_GROUP_MEMBERSHIPS,
		MATCHING_GROUPS_AND_DIRECT_MEMBERS, MATCHING_GROUPS_AND_NESTED_MEMBERS,
		GROUPS_WITH_PERMISSIONS_AND_DIRECT_MEMBERS, GROUPS_WITH_PERMISSIONS_AND_NESTED_MEMBERS, DIRECT_GROUP_MEMBERS,
		NESTED_GROUP_MEMBERS
	}

	/**
	 * Minute precision on a 24-hour clock; formatDate builds a new SimpleDateFormat on each call,
	 * so no formatter is shared between threads.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm";

	private String name = "";
	private String description = "";
	/**
	 * exportPath and comment are neither read by readRow nor bound by bindValues, so they live
	 * only in memory.
	 */
	private String exportPath;
	private String comment;
	private ReportType reportType = ReportType.ACL;
	private FileType fileType = FileType.CSV;
	private String filePath = "";
	/**
	 * Stored as ROOT_PATH and set through setFilterText.
	 */
	private String rootPath;
	private Date created = new Date();
	private Date lastRun;
	/**
	 * 0 means a run writes all rows; setLimit keeps policy in step with this value.
	 */
	private int limit;
	/**
	 * An Integer so it can be null before any run; getPageCount turns null into 0.
	 */
	private Integer count;
	private String status = "";
	private boolean policy;
	private boolean includeUsers;
	private boolean timestamp;
	private int copyCount;

	/**
	 * In each of the six lists, null means not read yet; ensureLoaded fills only the null ones,
	 * and save leaves a group that is still null out of its sync.
	 */
	private List<Filter> folderFilters;
	private List<Filter> memberFilters;
	private List<Filter> permissionFilters;
	private List<Filter> folderConfigs;
	private List<Filter> memberConfigs;
	private List<Filter> permissionConfigs;

	/**
	 * Keeps the field defaults: type ACL, file CSV, an empty name and created set to the moment of
	 * construction.
	 */
	public Report() {
	}

	/**
	 * Every other field keeps its default, so created is the moment this object was built.
	 */
	public Report(String name, ReportType reportType, FileType fileType) {
		this.name = name;
		this.reportType = reportType;
		this.fileType = fileType;
	}

	// ------------------------------------------------------------------
	// finders
	// ------------------------------------------------------------------

	public static Report findById(Integer id) throws DBException {
		return loadById(Report.class, id);
	}

	/** The reports matching a predicate, by name */
	public static List<Report> findAll(String predicate, Object[] params) throws DBException {
		// findAll() passes null for both the predicate and the params.
		return loadWhere(Report.class, predicate, params, "ORDER BY NAME", 0);
	}

	public static List<Report> findAll() throws DBException {
		return findAll(null, null);
	}

	public static List<Report> getAll() throws DBException {
		return findAll();
	}

	public static List<Report> loadAll(String predicate, Object[] params) throws DBException {
		return findAll(predicate, params);
	}

	/** The reports matching a predicate with a tail such as ORDER BY */
	public static List<Report> query(String predicate, Object[] params, String tail) throws DBException {
		// Unlike findAll, no order is added: the caller's tail is passed as given.
		return loadWhere(Report.class, predicate, params, tail, 0);
	}

	public static Report findOne(String predicate, Object... params) throws DBException {
		// This call matches the inherited loadOne that takes a Class first, not
		// Report.loadOne(String, Object...), so loadOne and findOne do not call each other
		// forever.
		return loadOne(Report.class, predicate, params);
	}

	public static Report loadOne(String predicate, Object... params) throws DBException {
		return findOne(predicate, params);
	}

	// ------------------------------------------------------------------
	// labels
	// ------------------------------------------------------------------

	/** The text shown for a report type */
	public static String getReportTypeName(ReportType type) {
		// A null type gives an empty string, so a list cell never shows "null".
		if (type == null) {
			return "";
		}
		switch (type) {
		case ACL:
			return "Permissions";
		case ACL_DIRECT_GROUP_MEMBERS:
			return "Permissions with direct group members";
		case ACL_NESTED_GROUP_MEMBERS:
			return "Permissions with nested group members";
		case EFFECTIVE:
			return "Effective permissions";
		case FOLDERS_AND_USERS_EFFECTIVE:
			return "Folders and users with effective permissions";
		case ALL_MEMBERS:
			return "All members";
		case MATCHING_USERS_AND_DIRECT_GROUP_MEMBERSHIPS:
			return "Users and their direct group memberships";
		case MATCHING_USERS_AND_NESTED_GROUP_MEMBERSHIPS:
			return "Users and their nested group memberships";
		case MATCHING_GROUPS_AND_DIRECT_MEMBERS:
			return "Groups and their direct members";
		case MATCHING_GROUPS_AND_NESTED_MEMBERS:
			return "Groups and their nested members";
		case GROUPS_WITH_PERMISSIONS_AND_DIRECT_MEMBERS:
			return "Groups with permissions and their direct members";
		case GROUPS_WITH_PERMISSIONS_AND_NESTED_MEMBERS:
			return "Groups with permissions and their nested members";
		case DIRECT_GROUP_MEMBERS:
			return "Direct group members";
		case NESTED_GROUP_MEMBERS:
			return "Nested group members";
		// Reached only by a constant with no case above; it then shows the constant's name.
		default:
			return type.name();
		}
	}

	public static String getTypeLabel(ReportType type) {
		return getReportTypeName(type);
	}

	/** The text shown for a file type */
	public static String getFileTypeName(FileType type) {
		if (type == null) {
			return "";
		}
		switch (type) {
		case CSV:
			return "CSV";
		case HTML:
			return "HTML";
		case HTML_JQUERY:
			return "HTML (interactive)";
		default:
			return type.name();
		}
	}

	public static String getFileTypeLabel(FileType type) {
		return getFileTypeName(type);
	}

	/** A date as shown in the report lists (empty for none) */
	public static String formatDate(Date date) {
		// formatDate(null) returns "", the same as a report that was never run shows.
		return date == null ? "" : new SimpleDateFormat(DATE_FORMAT).format(date);
	}

	/** The text shown for a report type, a file type or another value */
	public static String toDisplayText(Object value) {
		// instanceof is false for null, so null falls through to the last line and gives "".
		// Example: FileType.HTML_JQUERY gives "HTML (interactive)", and Integer 5 gives "5".
		if (value instanceof ReportType) {
			return getReportTypeName((ReportType) value);
		}
		if (value instanceof FileType) {
			return getFileTypeName((FileType) value);
		}
		return value == null ? "" : value.toString();
	}

	// ------------------------------------------------------------------
	// persistence
	// ------------------------------------------------------------------

	@Override
	protected void readRow(ResultSet rs) throws SQLException {
		// Columns are read by name, so their order in the row does not matter; a SQL NULL in NAME,
		// DESCRIPTION or STATUS replaces the empty-string defaults with null.
		name = rs.getString("NAME");
		description = rs.getString("DESCRIPTION");
		reportType = readEnum(rs, "REPORT_TYPE", ReportType.class);
		fileType = readEnum(rs, "FILE_TYPE", FileType.class);
		filePath = rs.getString("FILE_PATH");
		rootPath = rs.getString("ROOT_PATH");
		created = readDate(rs, "CREATED");
		lastRun = readDate(rs, "LAST_RUN");
		limit = rs.getInt("ROW_LIMIT");
		count = readInteger(rs, "ROW_COUNT");
		status = rs.getString("STATUS");
		policy = rs.getBoolean("POLICY");
		includeUsers = rs.getBoolean("INCLUDE_USERS");
		timestamp = rs.getBoolean("TIMESTAMP_NAME");
		copyCount = rs.getInt("COPY_COUNT");
	}

	@Override
	protected void bindValues(PreparedStatement ps) throws SQLException {
		// Positions 1 to 15 must match the column order of the statement the DBObject base
		// prepares for this table; adding a column means changing both this method and readRow.
		ps.setString(1, name);
		ps.setString(2, description);
		bindEnum(ps, 3, reportType);
		bindEnum(ps, 4, fileType);
		ps.setString(5, filePath);
		ps.setString(6, rootPath);
		bindDate(ps, 7, created);
		bindDate(ps, 8, lastRun);
		ps.setInt(9, limit);
		writeInteger(ps, 10, count);
		ps.setString(11, status);
		ps.setBoolean(12, policy);
		ps.setBoolean(13, includeUsers);
		ps.setBoolean(14, timestamp);
		ps.setInt(15, copyCount);
	}

	/**
	 * Stores the report and the filters of the groups that were read or set; a
	 * stored filter that is in no group any more is deleted.
	 */
	@Override
	public void save() throws DBException {
		// The row is saved first because each step below uses the report's id.
		super.save();
		// If any of the three main groups was set, the groups that are still null are read from
		// the store first; without this, their stored rows would be missing from kept and would be
		// deleted below.
		if (folderFilters != null || memberFilters != null || permissionFilters != null) {
			ensureLoaded();
		}
		List<Filter> kept = new ArrayList<>();
		for (List<Filter> group : java.util.Arrays.asList(folderFilters, memberFilters, permissionFilters,
				folderConfigs, memberConfigs, permissionConfigs)) {
			if (group != null) {
				kept.addAll(group);
			}
		}
		// Nothing was set or read, so the stored filters are left alone.
		if (kept.isEmpty() && folderFilters == null && memberFilters == null && permissionFilters == null) {
			return;
		}
		// Only a filter that already has a row under this report keeps that row; one with no id or
		// from another report counts as new.
		List<Integer> keptIds = new ArrayList<>();
		for (Filter f : kept) {
			if (f.getId() != null && id.equals(f.getReportId())) {
				keptIds.add(f.getId());
			}
		}
		// Each stored row whose id is not kept is deleted. Example: stored ids 4, 5 and 6 with 4
		// and 6 kept deletes 5.
		for (Filter stored : Filter.findByReport(id)) {
			if (!keptIds.contains(stored.getId())) {
				stored.delete();
			}
		}
		for (Filter f : kept) {
			// A filter of another report, or one with a null report id (id.equals(null) is false),
			// gets its id cleared and this report's id before it is saved.
			if (!id.equals(f.getReportId())) {
				f.setId(null);
				f.setReportId(id);
			}
			f.save();
		}
	}

	/**
	 * Only saves; it adds no step of its own.
	 */
	public void prepare() throws DBException {
		save();
	}

	/** Deletes the report with its filters and links to filter sets */
	@Override
	public void delete() throws DBException {
		// A report that was never saved has no id, so nothing is deleted. Filters and filter-set
		// links are removed before the report row, so no row is left pointing at a missing report.
		if (id != null) {
			Filter.deleteWhere("REPORT_ID = ?", new Object[] { id });
			removeWhere(ReportFilterSet.class, "REPORT_ID = ?", new Object[] { id });
			super.delete();
		}
	}

	// ------------------------------------------------------------------
	// filters
	// ------------------------------------------------------------------

	private List<Filter> readFilters(boolean all) throws DBException {
		// A report with no id has no stored filters, so every group it fills is empty.
		List<Filter> stored = id == null ? new ArrayList<>() : Filter.findByReport(id);
		List<List<Filter>> groups = new ArrayList<>();
		for (int i = 0; i < 6; i++) {
			groups.add(new ArrayList<>());
		}
		for (Filter f : stored) {
			Filter.FilterType t = f.getType();
			if (t != null) {
				// The index is 0 for folder, 1 for member and 2 otherwise, plus 3 for config.
				// Example: a member config filter goes to 1 + 3 = 4, memberConfigs. A filter with
				// a null type lands in no group, so a save that syncs the groups deletes its row.
				groups.get((t.isFolder() ? 0 : t.isMember() ? 1 : 2) + (t.isConfig() ? 3 : 0)).add(f);
			}
		}
		// With all set, every group is replaced; without it, only null groups are filled, so lists
		// passed to the setters are kept.
		folderFilters = all || folderFilters == null ? groups.get(0) : folderFilters;
		memberFilters = all || memberFilters == null ? groups.get(1) : memberFilters;
		permissionFilters = all || permissionFilters == null ? groups.get(2) : permissionFilters;
		folderConfigs = all || folderConfigs == null ? groups.get(3) : folderConfigs;
		memberConfigs = all || memberConfigs == null ? groups.get(4) : memberConfigs;
		permissionConfigs = all || permissionConfigs == null ? groups.get(5) : permissionConfigs;
		// The caller in this class, ensureLoaded, ignores the returned list.
		return stored;
	}

	/** All filters of the report */
	public List<Filter> getFilters() throws DBException {
		// Main groups come first, then the config groups; the result is a new list, so adding to
		// it changes no group.
		List<Filter> all = new ArrayList<>(getFolderFilters());
		all.addAll(getMemberFilters());
		all.addAll(getPermissionFilters());
		all.addAll(getFolderFilterConfigs());
		all.addAll(getMemberFilterConfigs());
		all.addAll(getPermissionFilterConfigs());
		return all;
	}

	/**
	 * One store read fills every missing group at once.
	 */
	private void ensureLoaded() throws DBException {
		if (folderFilters == null || memberFilters == null || permissionFilters == null || folderConfigs == null
				|| memberConfigs == null || permissionConfigs == null) {
			readFilters(false);
		}
	}

	/** The folder filters (without config filters) */
	public List<Filter> getFolderFilters() throws DBException {
		ensureLoaded();
		// Returns the field itself, so the caller's changes to it are written by the next save.
		return folderFilters;
	}

	public void setFolderFilters(List<Filter> filters) {
		// Passing null makes the next getter read the group from the store again.
		folderFilters = filters;
	}

	public List<Filter> getFolderFilter() throws DBException {
		return getFolderFilters();
	}

	public List<Filter> getDefaultFolderFilter() throws DBException {
		return getFolderFilters();
	}

	/** The member filters (without config filters) */
	public List<Filter> getMemberFilters() throws DBException {
		ensureLoaded();
		return memberFilters;
	}

	public void setMemberFilters(List<Filter> filters) {
		memberFilters = filters;
	}

	public List<Filter> getMemberFilter() throws DBException {
		return getMemberFilters();
	}

	public List<Filter> getDefaultMemberFilter() throws DBException {
		return getMemberFilters();
	}

	/** The permission filters (without config filters) */
	public List<Filter> getPermissionFilters() throws DBException {
		ensureLoaded();
		return permissionFilters;
	}

	public void setPermissionFilters(List<Filter> filters) {
		permissionFilters = filters;
	}

	public List<Filter> getPermissionFilter() throws DBException {
		return getPermissionFilters();
	}

	public List<Filter> getDefaultPermissionFilter() throws DBException {
		return getPermissionFilters();
	}

	/** The filter sets of a kind linked to the report, or null */
	private FilterSet linkedSet(FilterSet.FilterSetType type) throws DBException {
		if (id == null) {
			return null;
		}
		// a link is made as (report id, filter set id); the class names its second value reportId
		for (ReportFilterSet link : loadWhere(ReportFilterSet.class, "REPORT_ID = ?", new Object[] { id }, null, 0)) {
			// Per the note above, getReportId yields the filter set's id.
			FilterSet set = FilterSet.findById(link.getReportId());
			// The first linked set of the asked type is returned; links to a missing set or a set
			// of another type are skipped.
			if (set != null && set.getType() == type) {
				return set;
			}
		}
		return null;
	}

	/** The stored member filter set linked to the report, or null */
	public FilterSet getSystemFilterSet() throws DBException {
		return linkedSet(FilterSet.FilterSetType.MEMBER);
	}

	/** The stored permission filter set linked to the report, or null */
	public FilterSet getAppFilterSet() throws DBException {
		return linkedSet(FilterSet.FilterSetType.PERMISSION);
	}

	/** The stored folder filter set linked to the report, or null */
	public FilterSet getUserFilterSet() throws DBException {
		return linkedSet(FilterSet.FilterSetType.FOLDER);
	}

	/**
	 * Same list as getMemberFilters; the member set is likewise the one getSystemFilterSet
	 * returns.
	 */
	public List<Filter> getSystemFilterList() throws DBException {
		return getMemberFilters();
	}

	public void setSystemFilterList(List<Filter> filters) {
		setMemberFilters(filters);
	}

	public List<Filter> getAppFilterList() throws DBException {
		return getPermissionFilters();
	}

	public void setAppFilterList(List<Filter> filters) {
		setPermissionFilters(filters);
	}

	public List<Filter> getUserFilterList() throws DBException {
		return getFolderFilters();
	}

	public void setUserFilterList(List<Filter> filters) {
		setFolderFilters(filters);
	}

	/** The config filters of each group */
	public List<Filter> getFolderFilterConfigs() throws DBException {
		ensureLoaded();
		return folderConfigs;
	}

	public List<Filter> getMemberFilterConfigs() throws DBException {
		ensureLoaded();
		return memberConfigs;
	}

	public List<Filter> getPermissionFilterConfigs() throws DBException {
		ensureLoaded();
		return permissionConfigs;
	}

	// ------------------------------------------------------------------
	// properties
	// ------------------------------------------------------------------

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLabel() {
		return name;
	}

	public String getDisplayName() {
		return name;
	}

	public String getSubject() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getNotes() {
		return description;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public ReportType getReportType() {
		return reportType;
	}

	public void setReportType(ReportType reportType) {
		this.reportType = reportType;
	}

	public FileType getFileType() {
		return fileType;
	}

	public void setFileType(FileType fileType) {
		this.fileType = fileType;
	}

	public ReportType getPrimaryOption() {
		return reportType;
	}

	public FileType getSecondaryOption() {
		return fileType;
	}

	/** The path of the report file */
	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getUrl() {
		return filePath;
	}

	public String getExportPath() {
		return exportPath;
	}

	public void setExportPath(String path) {
		this.exportPath = path;
	}

	public String getReportPath() {
		return filePath;
	}

	public void setReportPath(String path) {
		this.filePath = path;
	}

	/**
	 * The value goes to rootPath, the ROOT_PATH column.
	 */
	public void setFilterText(String rootPath) {
		this.rootPath = rootPath;
	}

	public Date getCreated() {
		return created;
	}

	public Date getCreatedAt() {
		return created;
	}

	public void setLastRunDate(Date lastRun) {
		this.lastRun = lastRun;
	}

	public void setStarted(Date lastRun) {
		this.lastRun = lastRun;
	}

	public Date getLastRun() {
		return lastRun;
	}

	/** Whether the report was run */
	public boolean isComplete() {
		// True once a last-run date is set through setLastRunDate or setStarted, or read from
		// LAST_RUN, whatever the status says.
		return lastRun != null;
	}

	public Date getUpdated() {
		return lastRun;
	}

	/** The most rows a run writes (0: all) */
	public int getLimit() {
		return limit;
	}

	/** A policy is saved with a limit (at least 1), a report without one */
	public void setLimit(int limit) {
		// Example: setLimit(100) makes policy true, and setLimit(0) or a negative value makes it
		// false.
		this.limit = limit;
		this.policy = limit > 0;
	}

	/** The rows the last run wrote, or null */
	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	public int getPageCount() {
		// A report that has not been run (count null) gives 0.
		return count == null ? 0 : count;
	}

	/** The result of the last run */
	public String getStatus() {
		return status;
	}

	public void setResult(String status) {
		this.status = status;
	}

	public boolean isPolicy() {
		return policy;
	}

	/** The schema version the report was written with */
	public int getVersion() {
		// This is DBUtil's static schemaVersion, which DBUtil.prepare sets when the store is
		// opened, so every report returns the same number.
		return com.prilevan.permissionanalyzer.data.util.DBUtil.schemaVersion;
	}

	public String getOwner() {
		// The name of the system user running the program, read on each call and never stored.
		return System.getProperty("user.name");
	}

	@Override
	public String toString() {
		// Can be null when the NAME column was null.
		return name;
	}
}
