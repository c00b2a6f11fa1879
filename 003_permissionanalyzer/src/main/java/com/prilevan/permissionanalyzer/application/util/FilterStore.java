package com.prilevan.permissionanalyzer.application.util;

import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.DBObject;
import com.prilevan.permissionanalyzer.data.DBObjectResult;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.data.Filter;
import com.prilevan.permissionanalyzer.data.FilterSet;
import com.prilevan.permissionanalyzer.data.Filter.FilterType;
import com.prilevan.permissionanalyzer.data.Member;
import com.prilevan.permissionanalyzer.data.Report;
import com.prilevan.permissionanalyzer.data.util.DBUtil;

import gnu.trove.list.array.TIntArrayList;
import gnu.trove.set.hash.TIntHashSet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The filters that apply to the views of the scan results, the report they
 * come from, the options of the views, and the queries of files, members and
 * access entries that honour them.
 */
public class FilterStore {

	private static final Logger logger = LoggerFactory.getLogger(FilterStore.class);

	private static final FilterStore instance = new FilterStore();

	/** The options of the views (what they show) */
	public class Options {
		private boolean showUsers = true;
		private boolean showGroups = true;
		private boolean showMemberships = true;
		private boolean showBuiltin = true;
		private boolean showAdGroups = true;
		private boolean includeFolders = true;
		private boolean includeFiles = true;
		private boolean permissionRoots;
		private boolean enabled = true;
		private boolean databaseSearch;

		public void setShowUsers(boolean value) {
			showUsers = value;
		}

		public void setShowGroups(boolean value) {
			showGroups = value;
		}

		public void setShowMembership(boolean value) {
			showMemberships = value;
		}

		public void setShowBuiltin(boolean value) {
			showBuiltin = value;
		}

		public void setShowAdGroups(boolean value) {
			showAdGroups = value;
		}

		public boolean isIncludeUsers() {
			return showUsers;
		}

		public void setIncludeUsers(boolean value) {
			showUsers = value;
		}

		public boolean isIncludeGroups() {
			return showGroups;
		}

		public void setIncludeGroups(boolean value) {
			showGroups = value;
		}

		public boolean isIncludeGroupMembership() {
			return showMemberships;
		}

		public void setIncludeGroupMembership(boolean value) {
			showMemberships = value;
		}

		public boolean isIncludeBuiltin() {
			return showBuiltin;
		}

		public void setIncludeBuiltin(boolean value) {
			showBuiltin = value;
		}

		public void setIncludeAdGroups(boolean value) {
			showAdGroups = value;
		}

		public boolean isIncludeFolders() {
			return includeFolders;
		}

		public void setIncludeFolders(boolean value) {
			includeFolders = value;
		}

		public boolean isIncludeFiles() {
			return includeFiles;
		}

		public void setIncludeFiles(boolean value) {
			includeFiles = value;
		}

		public boolean isPermissionRoots() {
			return permissionRoots;
		}

		public void setPermissionRoots(boolean value) {
			permissionRoots = value;
		}

		public boolean isEnabled() {
			return enabled;
		}

		/** Whether the views count the rows of their queries */
		public boolean isCountQueryEnabled() {
			return enabled;
		}

		public boolean isDatabaseSearch() {
			return databaseSearch;
		}

		/** Whether the filters of the store narrow the views */
		public boolean isActive() {
			return enabled && !getFilter(false).isEmpty();
		}

		/** Whether the store is open */
		public boolean isAvailable() {
			return DBUtil.isConnected();
		}
	}

	private final List<Filter> filters = new ArrayList<>();
	private final Options options = new Options();
	private Report report;

	private TIntArrayList treeIds;
	private TIntArrayList tableIds;
	private List<FileInfo> roots = new ArrayList<>();

	private int totalCount;
	private long totalSize;
	private int queryCount;

	private String quickSearchText = "";
	private String queryText = "";
	private Text quickSearchField;

	private boolean active = true;
	private boolean dirty;
	private boolean applyPending;
	private boolean applyHintPending;
	private boolean busy;
	private boolean loading;

	/** A store of its own (the dialogs that preview a report use one) */
	public FilterStore() {
	}

	public static FilterStore getInstance() {
		return instance;
	}

	/** The store itself, for callers that build a query on it */
	public static FilterStore builder() {
		return instance;
	}

	// ------------------------------------------------------------------
	// filters and report
	// ------------------------------------------------------------------

	/** The filters that apply (folder, member and permission filters and their config filters) */
	public List<Filter> getFilters() {
		return filters;
	}

	/** The filters that apply (empty when none) */
	public List<Filter> getFilter() {
		return filters;
	}

	public List<Filter> getFilter(boolean withConfigs) {
		return withConfigs ? filters : nonConfig(filters);
	}

	private static List<Filter> nonConfig(List<Filter> list) {
		List<Filter> result = new ArrayList<>();
		for (Filter f : list) {
			if (f.getType() != null && !f.getType().isConfig()) {
				result.add(f);
			}
		}
		return result;
	}

	private List<Filter> group(boolean folder, boolean member, boolean permission) {
		List<Filter> result = new ArrayList<>();
		for (Filter f : nonConfig(filters)) {
			FilterType t = f.getType();
			if (folder && t.isFolder() || member && t.isMember() || permission && t.isPermission()) {
				result.add(f);
			}
		}
		return result;
	}

	private Filter config(FilterType type) {
		for (Filter f : filters) {
			if (f.getType() == type) {
				return f;
			}
		}
		return null;
	}

	private FilterSet setOf(FilterSet.FilterSetType type, List<Filter> list) {
		FilterSet set = new FilterSet(getLabel(), type);
		set.setFilters(list);
		return set;
	}

	/** Makes the given filters the include filters of the store (the filters of other kinds stay) */
	public void setIncludeFilters(List<Filter> list) {
		replace(list, true);
	}

	public void setExcludeFilters(List<Filter> list) {
		replace(list, false);
	}

	/** Adds filters to the store */
	public void setExtraFilters(List<Filter> list) {
		if (list != null) {
			filters.addAll(list);
		}
	}

	private void replace(List<Filter> list, boolean include) {
		filters.removeIf(f -> f.isInclude() == include && f.getType() != null && !f.getType().isConfig());
		if (list != null) {
			filters.addAll(list);
		}
	}

	public FilterSet getExportSystemFilters() {
		return setOf(FilterSet.FilterSetType.FOLDER, getDefaultFileFilters());
	}

	public FilterSet getExportAppFilters() {
		return setOf(FilterSet.FilterSetType.PERMISSION, getDefaultGroupFilters());
	}

	public FilterSet getExportUserFilters() {
		return setOf(FilterSet.FilterSetType.MEMBER, getDefaultUserFilters());
	}

	public List<Filter> getDefaultFileFilters() {
		return group(true, false, false);
	}

	public List<Filter> getDefaultUserFilters() {
		return group(false, true, false);
	}

	public List<Filter> getDefaultGroupFilters() {
		return group(false, false, true);
	}

	/**
	 * The options of the config filters of the store (member, permission and
	 * folder options).
	 */
	public FilterFlags getFilterFlags(boolean create) {
		if (create) {
			for (FilterType type : new FilterType[] { FilterType.MEMBER_FILTER_CONFIG, FilterType.PERMISSION_FILTER_CONFIG,
					FilterType.FOLDER_FILTER_CONFIG }) {
				if (config(type) == null) {
					filters.add(new Filter(type, true, "", ""));
				}
			}
		}
		return new FilterFlags(config(FilterType.MEMBER_FILTER_CONFIG), config(FilterType.PERMISSION_FILTER_CONFIG),
				config(FilterType.FOLDER_FILTER_CONFIG));
	}

	public FilterFlags getFlags(boolean create) {
		return getFilterFlags(create);
	}

	/** The report whose filters apply, or null */
	public Report getReport() {
		return report;
	}

	public Report getActiveFilter() {
		return report;
	}

	public void setReport(Report report) {
		this.report = report;
		this.dirty = true;
	}

	/** Makes the filters of a report the filters of the store */
	public void storeReport(Report report) throws DBException {
		setReport(report);
		filters.clear();
		if (report != null) {
			filters.addAll(report.getFilters());
		}
	}

	/** The name of the report whose filters apply (empty when none) */
	public String getLabel() {
		return report == null || report.getName() == null ? "" : report.getName();
	}

	// ------------------------------------------------------------------
	// options
	// ------------------------------------------------------------------

	public Options getOptions(boolean create) {
		return options;
	}

	public Options getSettings(boolean create) {
		return options;
	}

	public Options getMemberFilter(boolean create) {
		return options;
	}

	public Options getQueryOptions(boolean create) {
		return options;
	}

	public Options getSearchSettings(boolean create) {
		return options;
	}

	public Options getDatabase(boolean create) {
		return options;
	}

	/** The text the views search for */
	public String getSearchContext() {
		return queryText;
	}

	public Options createFilter(boolean create) {
		return options;
	}

	public boolean isEnabled() {
		return options.isEnabled();
	}

	public boolean isFiltered() {
		return options.isActive();
	}

	public boolean isFiltersEnabled() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isOverrideEnabled() {
		return !active;
	}

	public boolean isStrictMode() {
		return options.isPermissionRoots();
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public boolean isApplyHintPending() {
		return applyHintPending;
	}

	public void setApplyHintPending(boolean applyHintPending) {
		this.applyHintPending = applyHintPending;
	}

	public boolean isPending() {
		return applyPending || busy || loading;
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	public String getQuickSearchText() {
		return quickSearchText;
	}

	public void setQuickSearchText(String text) {
		quickSearchText = text == null ? "" : text;
	}

	public Text getQuickSearchField() {
		return quickSearchField;
	}

	public void setQuickSearchField(Text field) {
		quickSearchField = field;
	}

	// ------------------------------------------------------------------
	// ids and counts of the views
	// ------------------------------------------------------------------

	/** The ids of the files of the tree view */
	public TIntArrayList getSelectedIds() {
		return treeIds;
	}

	public TIntArrayList getIds() {
		return treeIds;
	}

	public TIntArrayList getIncludedIds() {
		return treeIds;
	}

	/**
	 * Whether all the children of a folder show in the tree: the tree is not
	 * filtered, or a folder filter includes the folder or a folder above it.
	 */
	public boolean isIncluded(FileInfo folder) {
		if (treeIds == null) {
			return true;
		}
		boolean folderFilter = false;
		for (Filter f : getDefaultFileFilters()) {
			folderFilter |= f.isInclude();
		}
		if (!folderFilter) {
			return false;
		}
		if (treeIds.contains(folder.getId())) {
			return true;
		}
		String path = folder.getSlug() == null ? "" : folder.getSlug();
		for (String id : path.split(",")) {
			if (!id.trim().isEmpty() && treeIds.contains(Integer.parseInt(id.trim()))) {
				return true;
			}
		}
		return false;
	}

	public void setTreeIds(TIntArrayList ids) {
		treeIds = ids;
	}

	public void setIds(TIntArrayList ids) {
		treeIds = ids;
	}

	/** The ids of the files of the table view */
	public TIntArrayList getRows() {
		return tableIds;
	}

	public TIntArrayList getEntries() {
		return tableIds;
	}

	public void setTableIds(TIntArrayList ids) {
		tableIds = ids;
	}

	/** The root folders of the scan results */
	public List<FileInfo> getRoots() {
		return roots;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public long getTotalSize() {
		return totalSize;
	}

	/** The rows of the last query before its limit */
	public int getQueryCount() {
		return queryCount;
	}

	public void setQueryCount(int queryCount) {
		this.queryCount = queryCount;
	}

	// ------------------------------------------------------------------
	// queries
	// ------------------------------------------------------------------

	/**
	 * The query of a type when the caller gives none; with values, the rows they
	 * key: the children of a folder, the entries of a file, else the rows of the ids.
	 */
	static String baseQuery(QueryType type, int values) throws DBException {
		if (values == 0) {
			return baseQuery(type);
		}
		switch (type) {
		case FILE:
			return baseQuery(type) + " WHERE PARENT_ID = ?";
		case ACL_ITEM:
			return baseQuery(type) + " WHERE FILE_INFO_ID = ?";
		default:
			String marks = String.join(", ", java.util.Collections.nCopies(values, "?"));
			String query = baseQuery(type);
			return query + (query.contains(" WHERE ") ? " AND " : " WHERE ") + "ID IN (" + marks + ")";
		}
	}

	/** The query of a type when the caller gives none */
	static String baseQuery(QueryType type) throws DBException {
		switch (type) {
		case FILE:
			return DBObject.getSelectSql(FileInfo.class);
		case ACL_ITEM:
			return DBObject.getSelectSql(AclItem.class);
		case MEMBER_COUNT:
			return "SELECT COUNT(*) FROM MEMBER";
		case GROUP_MEMBERS:
			return DBObject.getSelectSql(Member.class) + " WHERE ID IN (SELECT CHILD_ID FROM MEMBERSHIP)";
		case MEMBERS_IN_FILE_TREE:
			return DBObject.getSelectSql(Member.class) + " WHERE ID IN (SELECT MEMBER_ID FROM ACL_ITEM)";
		default:
			return DBObject.getSelectSql(Member.class);
		}
	}

	/**
	 * The conditions the filters of the store put on a query of a type: the
	 * include filters of a kind allow any of their matches, the exclude filters
	 * take out theirs.
	 */
	String conditions(QueryType type, List<Object> params) {
		String memberColumn = type == QueryType.ACL_ITEM ? "MEMBER_ID" : "ID";
		List<String> include = new ArrayList<>();
		List<String> exclude = new ArrayList<>();
		List<Object> includeValues = new ArrayList<>();
		List<Object> excludeValues = new ArrayList<>();
		for (Filter f : nonConfig(filters)) {
			String value = f.getValue() == null ? "" : f.getValue();
			String condition = null;
			List<Object> values = new ArrayList<>();
			FilterType t = f.getType();
			if (type == QueryType.FILE && t == FilterType.FOLDER_PATH) {
				condition = "(ID_PATH = ? OR ID_PATH LIKE ?)";
				values.add(value);
				values.add(value + ",%");
			} else if (type == QueryType.FILE && t == FilterType.FOLDER_NAME) {
				condition = "NAME_LOWER LIKE ?";
				values.add(like(value));
			} else if (type == QueryType.FILE && t == FilterType.OWNER_ID && f.getMemberId() != null) {
				condition = "MEMBER_ID = ?";
				values.add(f.getMemberId());
			} else if (type == QueryType.FILE && t == FilterType.MEMBER_ID && f.getMemberId() != null) {
				condition = "ID IN (SELECT FILE_INFO_ID FROM ACL_ITEM WHERE MEMBER_ID = ?"
						+ " OR MEMBER_ID IN (SELECT PARENT_ID FROM MEMBERSHIP WHERE CHILD_ID = ?))";
				values.add(f.getMemberId());
				values.add(f.getMemberId());
			} else if (type == QueryType.FILE && t == FilterType.MEMBER_GROUP_ID && f.getMemberId() != null) {
				condition = "ID IN (SELECT FILE_INFO_ID FROM ACL_ITEM WHERE MEMBER_ID = ?"
						+ " OR MEMBER_ID IN (SELECT CHILD_ID FROM MEMBERSHIP WHERE PARENT_ID = ?))";
				values.add(f.getMemberId());
				values.add(f.getMemberId());
			} else if (type == QueryType.FILE && t == FilterType.MEMBER_GROUP_NAME) {
				condition = "ID IN (SELECT FILE_INFO_ID FROM ACL_ITEM WHERE MEMBER_ID IN"
						+ " (SELECT ID FROM MEMBER WHERE LOWER(NAME) LIKE ?) OR MEMBER_ID IN (SELECT CHILD_ID FROM MEMBERSHIP"
						+ " WHERE PARENT_ID IN (SELECT ID FROM MEMBER WHERE LOWER(NAME) LIKE ?)))";
				values.add(like(value));
				values.add(like(value));
			} else if (type == QueryType.FILE && (t == FilterType.MEMBER_NAME || t == FilterType.SAMACCOUNT)) {
				condition = "ID IN (SELECT FILE_INFO_ID FROM ACL_ITEM WHERE MEMBER_ID IN"
						+ " (SELECT ID FROM MEMBER WHERE LOWER(NAME) LIKE ?))";
				values.add(like(value));
			} else if (type == QueryType.FILE && (t == FilterType.PERMISSION_ALLOW || t == FilterType.PERMISSION_DENY)
					&& f.getPermissionCode() != null) {
				condition = "ID IN (SELECT FILE_INFO_ID FROM ACL_ITEM WHERE MOD(FLOOR(PERMISSION_MASK / ?), 2) = 1)";
				values.add(1 << f.getPermissionCode());
			} else if (type != QueryType.FILE && (t == FilterType.MEMBER_ID || t == FilterType.OWNER_ID)
					&& f.getMemberId() != null) {
				condition = memberColumn + " = ?";
				values.add(f.getMemberId());
			} else if (type != QueryType.FILE && t == FilterType.MEMBER_GROUP_ID && f.getMemberId() != null) {
				condition = memberColumn + " IN (SELECT CHILD_ID FROM MEMBERSHIP WHERE PARENT_ID = ?)";
				values.add(f.getMemberId());
				if (type == QueryType.ACL_ITEM) {
					// the entries of the group itself too, as for the files
					condition = "(MEMBER_ID = ? OR " + condition + ")";
					values.add(f.getMemberId());
				}
			} else if (type != QueryType.FILE && t == FilterType.MEMBER_GROUP_NAME) {
				condition = memberColumn + " IN (SELECT CHILD_ID FROM MEMBERSHIP WHERE PARENT_ID IN"
						+ " (SELECT ID FROM MEMBER WHERE LOWER(NAME) LIKE ?))";
				values.add(like(value));
				if (type == QueryType.ACL_ITEM) {
					condition = "(MEMBER_ID IN (SELECT ID FROM MEMBER WHERE LOWER(NAME) LIKE ?) OR " + condition + ")";
					values.add(like(value));
				}
			} else if (type != QueryType.FILE && (t == FilterType.MEMBER_NAME || t == FilterType.SAMACCOUNT)) {
				condition = memberColumn + " IN (SELECT ID FROM MEMBER WHERE LOWER(NAME) LIKE ?)";
				values.add(like(value));
			} else if (type == QueryType.ACL_ITEM && (t == FilterType.PERMISSION_ALLOW || t == FilterType.PERMISSION_DENY)
					&& f.getPermissionCode() != null) {
				condition = "MOD(FLOOR(PERMISSION_MASK / ?), 2) = 1";
				values.add(1 << f.getPermissionCode());
			}
			if (condition != null) {
				if (f.isInclude()) {
					include.add(condition);
					includeValues.addAll(values);
				} else {
					exclude.add("NOT " + condition);
					excludeValues.addAll(values);
				}
			}
		}
		List<String> all = new ArrayList<>();
		if (!include.isEmpty()) {
			all.add("(" + String.join(" OR ", include) + ")");
		}
		all.addAll(exclude);
		params.addAll(includeValues);
		params.addAll(excludeValues);
		if (type == QueryType.FILE) {
			// the options of the folder filter: folders, files, only the permission roots (entries not inherited)
			if (!options.isIncludeFolders()) {
				all.add("IS_DIRECTORY = ?");
				params.add(false);
			}
			if (!options.isIncludeFiles()) {
				all.add("IS_DIRECTORY = ?");
				params.add(true);
			}
			if (options.isPermissionRoots()) {
				all.add("INHERITABLE = ?");
				params.add(true);
			}
		}
		if (type == QueryType.FILE && !quickSearchText.trim().isEmpty()) {
			all.add("NAME_LOWER LIKE ?");
			params.add(like(quickSearchText.trim()));
		}
		return String.join(" AND ", all);
	}

	/** A name pattern with * and ? wildcards as a LIKE pattern (lower case) */
	static String like(String pattern) {
		String p = pattern.toLowerCase().replace("%", "\\%").replace("_", "\\_");
		p = p.replace('*', '%').replace('?', '_');
		return pattern.contains("*") || pattern.contains("?") ? p : "%" + p + "%";
	}

	/**
	 * Prepares the query of a type with the filters of the store.
	 *
	 * @param type what is listed
	 * @param distinct whether duplicate rows are dropped
	 * @param unfiltered whether the filters of the store are left out
	 * @param limit most rows (0: all); the rows before the limit are counted in {@link #getQueryCount()}
	 * @param orderBy the order of the rows (empty: none)
	 * @param sql the query (empty: all rows of the type)
	 * @param params the values of the parameters of the query
	 */
	public PreparedStatement prepareQuery(QueryType type, boolean distinct, boolean unfiltered, int limit,
			String orderBy, String sql, Object... params) throws DBException {
		List<Object> values = new ArrayList<>();
		if (params != null) {
			for (Object p : params) {
				values.add(p);
			}
		}
		String query = sql == null || sql.trim().isEmpty() ? baseQuery(type, values.size()) : sql.trim();
		if (distinct) {
			query = query.replaceFirst("(?i)^SELECT\\s+(?!DISTINCT)", "SELECT DISTINCT ");
		}
		if (!unfiltered && active) {
			String conditions = conditions(type, values);
			if (!conditions.isEmpty()) {
				query = query + (query.toUpperCase().contains(" WHERE ") ? " AND " : " WHERE ") + conditions;
			}
		}
		queryCount = count(query, values);
		if (orderBy != null && !orderBy.trim().isEmpty()) {
			String o = orderBy.trim();
			query = query + (o.toUpperCase().startsWith("ORDER BY") ? " " : " ORDER BY ") + o;
		}
		query = DBObject.buildTopQuery(query, null, null, limit);
		return DBObject.prepare(query, values.toArray());
	}

	private static int count(String query, List<Object> values) throws DBException {
		if (query.toUpperCase().startsWith("SELECT COUNT(")) {
			return 0;
		}
		try (ResultSet rs = DBObject.query("SELECT COUNT(*) FROM (" + query + ") Q", values.toArray())) {
			return rs.next() ? rs.getInt(1) : 0;
		} catch (SQLException e) {
			throw new DBException(query, values.toArray(), e);
		} finally {
			logger.trace("counted {}", query);
		}
	}

	public PreparedStatement query(QueryType type, boolean distinct, boolean unfiltered, int limit, String orderBy,
			String sql, Object... params) throws DBException {
		return prepareQuery(type, distinct, unfiltered, limit, orderBy, sql, params);
	}

	public PreparedStatement prepareStatement(QueryType type, boolean distinct, boolean unfiltered, int limit,
			String orderBy, String sql, Object... params) throws DBException {
		return prepareQuery(type, distinct, unfiltered, limit, orderBy, sql, params);
	}

	public PreparedStatement buildQuery(QueryType type, boolean distinct, boolean unfiltered, int limit,
			String orderBy, String sql, Object... params) throws DBException {
		return prepareQuery(type, distinct, unfiltered, limit, orderBy, sql, params);
	}

	public PreparedStatement createStatement(QueryType type, boolean distinct, boolean unfiltered, int limit,
			String orderBy, String sql, Object... params) throws DBException {
		return prepareQuery(type, distinct, unfiltered, limit, orderBy, sql, params);
	}

	public PreparedStatement buildStatement(QueryType type, boolean distinct, boolean unfiltered, int limit,
			String orderBy, String sql, Object... params) throws DBException {
		return prepareQuery(type, distinct, unfiltered, limit, orderBy, sql, params);
	}

	/**
	 * Runs a prepared query and returns the ints of its first column; the
	 * statement is closed afterwards.
	 *
	 * @param unique whether each id is kept once
	 */
	public static TIntArrayList readIds(PreparedStatement ps, boolean unique) throws DBException {
		TIntArrayList ids = new TIntArrayList();
		TIntHashSet seen = new TIntHashSet();
		DBObject.forEachRow(ps, new DBObjectResult() {
			@Override
			public void process(ResultSet rs) throws SQLException {
				int id = rs.getInt(1);
				if (!unique || seen.add(id)) {
					ids.add(id);
				}
			}
		});
		return ids;
	}

	public static TIntArrayList collectIds(PreparedStatement ps, boolean unique) throws DBException {
		return readIds(ps, unique);
	}

	public TIntArrayList queryIds(PreparedStatement ps, boolean unique, boolean sorted) throws DBException {
		TIntArrayList ids = readIds(ps, unique);
		if (sorted) {
			ids.sort();
		}
		return ids;
	}

	public TIntArrayList fetchIds(PreparedStatement ps, boolean unique, boolean sorted) throws DBException {
		return queryIds(ps, unique, sorted);
	}

	// ------------------------------------------------------------------
	// checks of filter lists
	// ------------------------------------------------------------------

	/**
	 * Whether a list of filters holds no filter twice (same type, value and
	 * inclusion).
	 *
	 * @param log whether a duplicate is logged
	 */
	public static boolean validate(List<Filter> list, boolean log) {
		Set<String> keys = new HashSet<>();
		for (Filter f : list) {
			if (!keys.add(f.getType() + "|" + f.isInclude() + "|" + f.getValue())) {
				if (log) {
					logger.warn("the filter {} is there twice", f);
				}
				return false;
			}
		}
		return true;
	}

	public static boolean checkFilters(List<Filter> list, boolean log) {
		return validate(list, log);
	}

	public static boolean isAllowed(List<Filter> list, boolean log) {
		return validate(list, log);
	}

	public static boolean canAdd(List<Filter> list, boolean log) {
		return validate(list, log);
	}

	public static boolean addUnique(List<Filter> list, boolean log) {
		return validate(list, log);
	}
}
