package com.prilevan.permissionanalyzer.data;

import com.prilevan.permissionanalyzer.data.util.DBUtil;
import com.prilevan.permissionanalyzer.data.util.DatabaseType;
import com.prilevan.permissionanalyzer.data.util.RowHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of every object stored in the database: one table per class, an integer
 * key in the column ID, the other columns in the order the class binds them.
 * The static helpers run SQL on the connection of {@link DBUtil}.
 */
public abstract class DBObject {

	private static final Logger logger = LoggerFactory.getLogger(DBObject.class);

	/** opaque-predicate fields the program reads; they keep their start values */
	public static int counter;
	public static boolean flag;
	public static boolean stateFlag;
	public static boolean toggle;
	public static boolean toggleState;
	public static int debugCounter;
	public static int state;
	public static int flowCounter;
	public static boolean logCountingEnabled;

	private static final String ID = "ID";
	private static final String LOWER_SUFFIX = "_LOWER";

	/** the column names of each table (ID first), read once from the database */
	private static final Map<Class<?>, String[]> tableColumns = new ConcurrentHashMap<>();

	/** the next key of each table */
	private static final Map<Class<?>, Integer> nextIds = new java.util.HashMap<>();

	/** the primary key of this object, null until it is saved */
	protected Integer id;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	// ------------------------------------------------------------------
	// hooks of the subclasses: the versions of the classes name them
	// differently, each class overrides one name of each kind
	// ------------------------------------------------------------------

	protected String[] getColumns() {
		return null;
	}

	protected String[] getColumnNames() {
		return getColumns();
	}

	protected void readRow(ResultSet rs) throws SQLException {
	}

	protected void readFields(ResultSet rs) throws SQLException {
	}

	protected void load(ResultSet rs) throws SQLException {
	}

	protected void bindValues(PreparedStatement ps) throws SQLException {
	}

	protected void bindParams(PreparedStatement ps) throws SQLException {
	}

	protected void bindParameters(PreparedStatement ps) throws SQLException {
	}

	protected void bind(PreparedStatement ps) throws SQLException {
	}

	protected void writeFields(PreparedStatement ps) throws SQLException {
	}

	/** the per-class id counters the versions keep for batch inserts */
	public int getTypeId() {
		return 0;
	}

	public void setTypeId(int value) {
	}

	public int getTypeCode() {
		return 0;
	}

	public void setTypeCode(int value) {
	}

	public int getSharedId() {
		return 0;
	}

	public void setSharedId(int value) {
	}

	public int getIdCounter() {
		return 0;
	}

	public void setIdCounter(int value) {
	}

	private void readAll(ResultSet rs) throws SQLException {
		readRow(rs);
		readFields(rs);
		load(rs);
	}

	private void bindAll(PreparedStatement ps) throws SQLException {
		bindValues(ps);
		bindParams(ps);
		bindParameters(ps);
		bind(ps);
		writeFields(ps);
	}

	// ------------------------------------------------------------------
	// instance persistence
	// ------------------------------------------------------------------

	/**
	 * Inserts this object (a new key is taken when it has none) or updates the
	 * row with its key.
	 */
	public void save() throws DBException {
		if (id == null) {
			id = nextId(getClass());
			try {
				insert();
			} catch (DBException e) {
				id = null;
				throw e;
			}
		} else if (update() == 0) {
			insert();
		}
	}

	/**
	 * The key for a new object of a class: one above the largest key stored
	 * (read once) or handed out. The key is known before the row is written, so
	 * that the values bound with it (such as the id path of a folder) hold it.
	 */
	static int nextId(Class<?> c) throws DBException {
		synchronized (nextIds) {
			Integer next = nextIds.get(c);
			if (next == null) {
				String sql = "SELECT MAX(" + ID + ") FROM " + getTableName(c);
				try (Statement st = connection().createStatement(); ResultSet rs = st.executeQuery(sql)) {
					next = (rs.next() ? rs.getInt(1) : 0) + 1;
				} catch (SQLException e) {
					throw new DBException(sql, null, e);
				}
			}
			nextIds.put(c, next + 1);
			return next;
		}
	}

	/** Deletes the row of this object */
	public void delete() throws DBException {
		if (id != null) {
			removeById(getClass(), id);
		}
	}

	private void insert() throws DBException {
		String[] columns = columnsOf(getClass());
		StringBuilder sql = new StringBuilder("INSERT INTO ").append(getTableName(getClass())).append(" (");
		StringBuilder values = new StringBuilder();
		for (int i = 1; i < columns.length; i++) {
			sql.append(columns[i]).append(", ");
			values.append("?, ");
		}
		sql.append(ID).append(") VALUES (").append(values).append("?)");
		try (PreparedStatement ps = connection().prepareStatement(sql.toString())) {
			bindAll(ps);
			ps.setInt(columns.length, id);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new DBException(sql.toString(), new Object[] { this }, e);
		}
		synchronized (nextIds) {
			Integer next = nextIds.get(getClass());
			if (next != null && id >= next) {
				nextIds.put(getClass(), id + 1);
			}
		}
	}

	private int update() throws DBException {
		String[] columns = columnsOf(getClass());
		StringBuilder sql = new StringBuilder("UPDATE ").append(getTableName(getClass())).append(" SET ");
		for (int i = 1; i < columns.length; i++) {
			sql.append(i > 1 ? ", " : "").append(columns[i]).append(" = ?");
		}
		sql.append(" WHERE ").append(ID).append(" = ?");
		try (PreparedStatement ps = connection().prepareStatement(sql.toString())) {
			bindAll(ps);
			ps.setInt(columns.length, id);
			return ps.executeUpdate();
		} catch (SQLException e) {
			throw new DBException(sql.toString(), new Object[] { this }, e);
		}
	}

	// ------------------------------------------------------------------
	// tables
	// ------------------------------------------------------------------

	/** The table of a class: its simple name in upper case, words split by '_' */
	public static String getTableName(Class<?> c) {
		return c.getSimpleName().replaceAll("([a-z0-9])([A-Z])", "$1_$2").toUpperCase();
	}

	/** The column names of the table of a class, ID first, in table order */
	static String[] columnsOf(Class<?> c) throws DBException {
		String[] columns = tableColumns.get(c);
		if (columns == null) {
			String sql = "SELECT * FROM " + getTableName(c) + " WHERE 1 = 0";
			try (Statement st = connection().createStatement(); ResultSet rs = st.executeQuery(sql)) {
				ResultSetMetaData md = rs.getMetaData();
				List<String> names = new ArrayList<>();
				names.add(ID);
				for (int i = 1; i <= md.getColumnCount(); i++) {
					if (!ID.equalsIgnoreCase(md.getColumnLabel(i))) {
						names.add(md.getColumnLabel(i).toUpperCase());
					}
				}
				columns = names.toArray(new String[0]);
				tableColumns.put(c, columns);
			} catch (SQLException e) {
				throw new DBException(sql, null, e);
			}
		}
		return columns;
	}

	/** Forgets the cached table layouts and keys (after a connection change or when tables were emptied) */
	public static void clearTableCache() {
		tableColumns.clear();
		synchronized (nextIds) {
			nextIds.clear();
		}
	}

	/** The SELECT of a class's columns; the *_LOWER search copies are not read back */
	private static String selectFrom(Class<?> c) throws DBException {
		List<String> read = new ArrayList<>();
		for (String column : columnsOf(c)) {
			if (!column.endsWith(LOWER_SUFFIX)) {
				read.add(column);
			}
		}
		return "SELECT " + String.join(", ", read) + " FROM " + getTableName(c);
	}

	private static String where(String predicate) {
		if (isBlank(predicate)) {
			return "";
		}
		String p = predicate.trim();
		return p.regionMatches(true, 0, "WHERE ", 0, 6) ? " " + p : " WHERE " + p;
	}

	private static boolean isBlank(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static Connection connection() throws DBException {
		Connection c = DBUtil.getConnection();
		if (c == null) {
			throw new DBException("no database connection");
		}
		return c;
	}

	// ------------------------------------------------------------------
	// loading objects
	// ------------------------------------------------------------------

	private static <T extends DBObject> T newInstance(Class<T> c, ResultSet rs) throws DBException, SQLException {
		try {
			T o = c.getDeclaredConstructor().newInstance();
			((DBObject) o).readAll(positional(rs));
			if (o.getId() == null) {
				o.setId(rs.getInt(ID));
			}
			return o;
		} catch (InstantiationException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
			throw new DBException("cannot create " + c.getName(), e);
		}
	}

	/**
	 * Wraps a row so that a column asked for by an empty label is the next column
	 * of the row in order (the classes keep their column names hidden).
	 */
	private static ResultSet positional(ResultSet rs) {
		int[] next = { 1 };
		return (ResultSet) Proxy.newProxyInstance(DBObject.class.getClassLoader(), new Class<?>[] { ResultSet.class },
				(proxy, method, args) -> {
					if (args != null && args.length > 0 && args[0] instanceof String && method.getName().startsWith("get")) {
						Object[] a = args.clone();
						int index = next[0]++;
						if (isBlank((String) a[0])) {
							Class<?>[] types = method.getParameterTypes().clone();
							types[0] = int.class;
							a[0] = index;
							try {
								return ResultSet.class.getMethod(method.getName(), types).invoke(rs, a);
							} catch (InvocationTargetException e) {
								throw e.getCause();
							}
						}
					}
					try {
						return method.invoke(rs, args);
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				});
	}

	private static void bindParams(PreparedStatement ps, Object[] params) throws SQLException {
		if (params == null) {
			return;
		}
		for (int i = 0; i < params.length; i++) {
			Object p = params[i];
			if (p instanceof java.util.Date && !(p instanceof Date) && !(p instanceof Timestamp)) {
				p = new Timestamp(((java.util.Date) p).getTime());
			} else if (p instanceof Enum) {
				p = ((Enum<?>) p).name();
			}
			ps.setObject(i + 1, p);
		}
	}

	private static String limit(String sql, int limit) {
		if (limit <= 0) {
			return sql;
		}
		if (DBUtil.getDatabaseType() == DatabaseType.MSSQL) {
			return sql.replaceFirst("(?i)^SELECT ", "SELECT TOP " + limit + " ");
		}
		return sql + " LIMIT " + limit;
	}

	/**
	 * Loads the objects of a class matching a predicate.
	 *
	 * @param predicate the WHERE condition (may be empty)
	 * @param params the values of its parameters
	 * @param tail what follows the condition, such as GROUP BY or ORDER BY
	 * @param limit the most rows to read, 0 for all
	 */
	protected static <T extends DBObject> List<T> loadWhere(Class<T> c, String predicate, Object[] params, String tail,
			int limit) throws DBException {
		if (isBlank(predicate) && params != null && params.length > 0) {
			// a condition that came out empty can't take its values: it matches no row
			return new ArrayList<>();
		}
		String sql = selectFrom(c) + where(predicate) + (isBlank(tail) ? "" : " " + tail.trim());
		sql = limit(sql, limit);
		try (PreparedStatement ps = connection().prepareStatement(sql)) {
			bindParams(ps, params);
			return loadByStatement(c, ps);
		} catch (SQLException e) {
			throw new DBException(sql, params, e);
		}
	}

	protected static <T extends DBObject> List<T> loadWhereOrdered(Class<T> c, String predicate, Object[] params,
			String tail, int limit) throws DBException {
		return loadWhere(c, predicate, params, tail, limit);
	}

	protected static <T extends DBObject> List<T> loadList(Class<T> c, String predicate, Object[] params, String tail,
			int limit) throws DBException {
		return loadWhere(c, predicate, params, tail, limit);
	}

	protected static <T extends DBObject> List<T> queryOrdered(Class<T> c, String predicate, Object[] params,
			String tail, int limit) throws DBException {
		return loadWhere(c, predicate, params, tail, limit);
	}

	protected static <T extends DBObject> List<T> fetchList(Class<T> c, String predicate, Object[] params, String tail,
			int limit) throws DBException {
		return loadWhere(c, predicate, params, tail, limit);
	}

	/** Loads all objects of a class, with an optional tail such as ORDER BY */
	protected static <T extends DBObject> List<T> loadAll(Class<T> c, String tail, int limit) throws DBException {
		return loadWhere(c, null, null, tail, limit);
	}

	/** Loads the object of a class with the given key, or null */
	protected static <T extends DBObject> T loadById(Class<T> c, Integer key) throws DBException {
		if (key == null) {
			return null;
		}
		List<T> list = loadWhere(c, ID + " = ?", new Object[] { key }, null, 0);
		return list.isEmpty() ? null : list.get(0);
	}

	protected static <T extends DBObject> T fetchById(Class<T> c, Integer key) throws DBException {
		return loadById(c, key);
	}

	/** Loads the first object of a class matching a predicate, or null */
	protected static <T extends DBObject> T loadOne(Class<T> c, String predicate, Object... params) throws DBException {
		List<T> list = loadWhere(c, predicate, params, null, 1);
		return list.isEmpty() ? null : list.get(0);
	}

	protected static <T extends DBObject> T queryOne(Class<T> c, String predicate, Object... params) throws DBException {
		return loadOne(c, predicate, params);
	}

	protected static <T extends DBObject> T fetchFirst(Class<T> c, String predicate, Object... params) throws DBException {
		return loadOne(c, predicate, params);
	}


	/** Runs a prepared query of a class's columns and builds an object of each row */
	protected static <T extends DBObject> List<T> loadByStatement(Class<T> c, PreparedStatement ps) throws DBException {
		List<T> list = new ArrayList<>();
		try (ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				list.add(newInstance(c, rs));
			}
		} catch (SQLException e) {
			throw new DBException("", null, e);
		}
		return list;
	}

	protected static <T extends DBObject> List<T> loadFromStatement(Class<T> c, PreparedStatement ps) throws DBException {
		return loadByStatement(c, ps);
	}

	protected static <T extends DBObject> List<T> fetchByStatement(Class<T> c, PreparedStatement ps) throws DBException {
		return loadByStatement(c, ps);
	}

	/** The SELECT of all columns of a class, for callers that prepare their own statements */
	public static String getSelectSql(Class<? extends DBObject> c) throws DBException {
		return selectFrom(c);
	}

	protected static <T extends DBObject> T findById(Class<T> c, Integer key) throws DBException {
		return loadById(c, key);
	}

	// ------------------------------------------------------------------
	// deleting and counting
	// ------------------------------------------------------------------

	protected static int removeById(Class<? extends DBObject> c, Integer key) throws DBException {
		return removeWhere(c, ID + " = ?", new Object[] { key });
	}

	protected static int removeWhere(Class<? extends DBObject> c, String predicate, Object[] params) throws DBException {
		if (isBlank(predicate) && params != null && params.length > 0) {
			// a condition that came out empty can't take its values: it matches no row
			return 0;
		}
		return executeSql("DELETE FROM " + getTableName(c) + where(predicate), params);
	}

	/** Counts the rows of a class matching a predicate */
	public static int countWhere(Class<? extends DBObject> c, String predicate, Object... params) throws DBException {
		if (isBlank(predicate) && params != null && params.length > 0) {
			return 0;
		}
		String sql = "SELECT COUNT(*) FROM " + getTableName(c) + where(predicate);
		try (PreparedStatement ps = connection().prepareStatement(sql)) {
			bindParams(ps, params);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getInt(1) : 0;
			}
		} catch (SQLException e) {
			throw new DBException(sql, params, e);
		}
	}

	protected static int countRowsWhere(Class<? extends DBObject> c, String predicate, Object... params)
			throws DBException {
		return countWhere(c, predicate, params);
	}

	protected static int countMatching(Class<? extends DBObject> c, String predicate, Object... params)
			throws DBException {
		return countWhere(c, predicate, params);
	}

	protected static int countRows(Class<? extends DBObject> c, String predicate, Object... params) throws DBException {
		return countWhere(c, predicate, params);
	}

	/** Counts the rows of a class with the given key (0 or 1) */
	protected static int countRowsById(Class<? extends DBObject> c, Integer key) throws DBException {
		return countWhere(c, ID + " = ?", key);
	}

	protected static int count(Class<? extends DBObject> c, Integer key) throws DBException {
		return countRowsById(c, key);
	}

	protected static int count(Class<? extends DBObject> c, String predicate, Object... params) throws DBException {
		return countWhere(c, predicate, params);
	}

	protected static int countById(Class<? extends DBObject> c, Integer key) throws DBException {
		return countRowsById(c, key);
	}

	protected static int countAll(Class<? extends DBObject> c) throws DBException {
		return countWhere(c, null);
	}

	/** The number of rows of the table of a class (the classes cache it) */
	protected static int lookupTableId(Class<? extends DBObject> c) throws DBException {
		return countWhere(c, null);
	}

	protected static int queryClassId(Class<? extends DBObject> c) throws DBException {
		return lookupTableId(c);
	}

	// ------------------------------------------------------------------
	// reading and binding nullable values
	// ------------------------------------------------------------------

	protected static String readString(ResultSet rs, String column) throws SQLException {
		return rs.getString(column);
	}

	protected static Integer readInteger(ResultSet rs, String column) throws SQLException {
		int value = rs.getInt(column);
		return rs.wasNull() ? null : value;
	}

	/** Reads an enum stored by its name */
	protected static <E extends Enum<E>> E readEnum(ResultSet rs, String column, Class<E> type) throws SQLException {
		String name = rs.getString(column);
		return name == null ? null : Enum.valueOf(type, name);
	}

	/** Reads a timestamp as a date (null when empty) */
	protected static java.util.Date readDate(ResultSet rs, String column) throws SQLException {
		Timestamp t = rs.getTimestamp(column);
		return t == null ? null : new java.util.Date(t.getTime());
	}

	protected static Integer getNullableInt(ResultSet rs, String column) throws SQLException {
		return readInteger(rs, column);
	}

	protected static void writeInteger(PreparedStatement ps, int index, Integer value) throws SQLException {
		if (value == null) {
			ps.setNull(index, Types.INTEGER);
		} else {
			ps.setInt(index, value);
		}
	}

	protected static void setNullableInt(PreparedStatement ps, int index, Integer value) throws SQLException {
		writeInteger(ps, index, value);
	}

	protected static void bindInteger(PreparedStatement ps, int index, Integer value) throws SQLException {
		writeInteger(ps, index, value);
	}

	protected static void bindValue(PreparedStatement ps, int index, Integer value) throws SQLException {
		writeInteger(ps, index, value);
	}

	/** Binds an enum by its name */
	protected static void bindEnum(PreparedStatement ps, int index, Enum<?> value) throws SQLException {
		ps.setString(index, value == null ? null : value.name());
	}

	protected static void bindDate(PreparedStatement ps, int index, java.util.Date value) throws SQLException {
		if (value == null) {
			ps.setNull(index, Types.TIMESTAMP);
		} else {
			ps.setTimestamp(index, new Timestamp(value.getTime()));
		}
	}

	// ------------------------------------------------------------------
	// running SQL
	// ------------------------------------------------------------------

	/**
	 * Runs a statement that returns no rows. An empty statement is nothing to
	 * run: it is logged and skipped.
	 *
	 * @return the number of rows changed
	 */
	public static int execute(String sql) throws DBException {
		return executeSql(sql, null);
	}

	public static int executeSql(String sql) throws DBException {
		return executeSql(sql, null);
	}

	public static int executeStatement(String sql) throws DBException {
		return executeSql(sql, null);
	}

	public static int executeUpdate(String sql) throws DBException {
		return executeSql(sql, null);
	}

	/** Runs a statement with parameters that returns no rows */
	public static int executeSql(String sql, Object[] params) throws DBException {
		if (isBlank(sql)) {
			logger.debug("empty statement skipped");
			return 0;
		}
		try (PreparedStatement ps = connection().prepareStatement(sql)) {
			bindParams(ps, params);
			ps.execute();
			return Math.max(ps.getUpdateCount(), 0);
		} catch (SQLException e) {
			throw new DBException(sql, params, e);
		}
	}

	/**
	 * Runs a query; the statement closes with the returned result set (see
	 * {@link #close(ResultSet)}).
	 */
	public static ResultSet query(String sql, Object[] params) throws DBException {
		if (isBlank(sql)) {
			throw new DBException("empty query");
		}
		try {
			PreparedStatement ps = connection().prepareStatement(sql);
			try {
				bindParams(ps, params);
				ps.closeOnCompletion();
				return ps.executeQuery();
			} catch (SQLException e) {
				ps.close();
				throw e;
			}
		} catch (SQLException e) {
			throw new DBException(sql, params, e);
		}
	}

	public static ResultSet executeQuery(String sql, Object[] params) throws DBException {
		return query(sql, params);
	}

	/** Prepares a statement on the current connection, with the values of its parameters */
	public static PreparedStatement prepare(String sql, Object... params) throws DBException {
		try {
			PreparedStatement ps = connection().prepareStatement(sql);
			try {
				bindParams(ps, params);
				return ps;
			} catch (SQLException e) {
				ps.close();
				throw e;
			}
		} catch (SQLException e) {
			throw new DBException(sql, params, e);
		}
	}

	public static PreparedStatement prepareStatement(String sql) throws DBException {
		return prepare(sql);
	}

	/**
	 * Runs a prepared query and hands each row to the handler until it returns
	 * false; the statement is closed afterwards.
	 */
	public static void forEachRow(PreparedStatement ps, RowHandler handler) throws DBException {
		try (PreparedStatement st = ps; ResultSet rs = st.executeQuery()) {
			while (rs.next() && handler.handleRow(rs)) {
				// next row
			}
		} catch (SQLException e) {
			throw new DBException("", null, e);
		}
	}


	/** Runs a prepared query and hands every row to the mapper; the statement is closed afterwards */
	public static void executeQuery(PreparedStatement ps, RowMapper mapper) throws DBException {
		forEachRow(ps, mapper);
	}

	/**
	 * Runs a prepared query; the statement closes with the returned result set.
	 *
	 * @param scrollable whether the caller moves back in the rows (the statement was prepared for it)
	 */
	public static ResultSet runQuery(PreparedStatement ps, boolean scrollable) throws DBException {
		try {
			ps.closeOnCompletion();
			return ps.executeQuery();
		} catch (SQLException e) {
			throw new DBException("", null, e);
		}
	}

	/** Closes a result set and its statement */
	public static void close(ResultSet rs) {
		if (rs == null) {
			return;
		}
		try {
			Statement st = rs.getStatement();
			rs.close();
			if (st != null) {
				st.close();
			}
		} catch (SQLException e) {
			logger.debug("close failed", e);
		}
	}

	public static void closeResultSet(ResultSet rs) {
		close(rs);
	}

	/**
	 * Builds a query of the first rows: the base query, its tail parts (such as
	 * GROUP BY and ORDER BY) and the row limit in the syntax of the database.
	 */
	public static String buildTopQuery(String query, String groupBy, String orderBy, int top) {
		StringBuilder sql = new StringBuilder(query == null ? "" : query.trim());
		if (!isBlank(groupBy)) {
			sql.append(' ').append(groupBy.trim());
		}
		if (!isBlank(orderBy)) {
			sql.append(' ').append(orderBy.trim());
		}
		return limit(sql.toString(), top);
	}

	public static String buildQuery(String query, String groupBy, String orderBy, int top) {
		return buildTopQuery(query, groupBy, orderBy, top);
	}

	/**
	 * Adapts a query written for H2 and MySQL to the current database: the
	 * boolean literals of MSSQL and a trailing row limit.
	 */
	public static String convertQuery(String sql) throws DBException {
		if (sql == null || DBUtil.getDatabaseType() != DatabaseType.MSSQL) {
			return sql;
		}
		String s = sql.replaceAll("(?i)\\bTRUE\\b", "1").replaceAll("(?i)\\bFALSE\\b", "0");
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)\\s+LIMIT\\s+(\\d+)\\s*$").matcher(s);
		if (m.find()) {
			s = s.substring(0, m.start()).replaceFirst("(?i)^SELECT ", "SELECT TOP " + m.group(1) + " ");
		}
		return s;
	}

	public static String rewriteQuery(String sql) throws DBException {
		return convertQuery(sql);
	}

	/** Closes and opens the database connection again; a failure to open is logged */
	public static void reconnect() {
		DBUtil.closeConnection();
		try {
			DBUtil.open();
		} catch (DBException e) {
			logger.error("reconnecting to the database failed", e);
		}
	}

	/** Closes the database connection (before file operations on the store) */
	public static void close() {
		DBUtil.closeConnection();
	}

	public static void release() {
		close();
	}
}
