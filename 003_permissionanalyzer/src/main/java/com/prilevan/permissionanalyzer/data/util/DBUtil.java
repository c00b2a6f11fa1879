package com.prilevan.permissionanalyzer.data.util;

import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.DBObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the connection to the store of the program. H2 embedded in a folder of
 * the user is the default; the settings (a properties file in that folder) may
 * point to a database server instead. {@link #prepare()} creates the tables
 * from the schema resource and brings an older store up to date.
 */
public class DBUtil {

	public static final Logger logger = LoggerFactory.getLogger(DBUtil.class);

	/** the version of the tables the program writes */
	public static final int CURRENT_SCHEMA_VERSION = 19;

	/** the version of the tables of the open store */
	public static int schemaVersion = CURRENT_SCHEMA_VERSION;

	/** opaque-predicate fields the program reads; they keep their start values */
	public static boolean flag;
	public static boolean flowFlag;
	public static boolean continueOnError;

	/** system property naming the folder of the store and its settings */
	public static final String HOME_PROPERTY = "permissionanalyzer.home";
	public static final String SETTINGS_FILE = "database.properties";
	public static final String H2_NAME = "permissionanalyzer";
	public static final String SCHEMA_RESOURCE = "/schema/schema.sql";

	public static final String KEY_TYPE = "type";
	public static final String KEY_HOST = "host";
	public static final String KEY_USER = "user";
	public static final String KEY_SCHEMA = "schema";
	public static final String KEY_PASSWORD = "password";
	public static final String KEY_OPTION = "option";
	public static final String KEY_CIPHER_KEY = "cipherKey";

	private static final String VERSION_TABLE = "DB_VERSION";

	private static Connection connection;
	private static DatabaseType databaseType = DatabaseType.H2;

	// ------------------------------------------------------------------
	// settings
	// ------------------------------------------------------------------

	/** The folder of the store and its settings: the system property, else a folder under user.home */
	public static File getHomeFolder() {
		String home = System.getProperty(HOME_PROPERTY);
		File folder = home != null && !home.trim().isEmpty() ? new File(home)
				: new File(System.getProperty("user.home"), ".permissionanalyzer");
		if (!folder.isDirectory() && !folder.mkdirs()) {
			logger.warn("cannot create the folder {}", folder);
		}
		return folder;
	}

	private static File settingsFile() {
		return new File(getHomeFolder(), SETTINGS_FILE);
	}

	/** The stored connection settings (empty: the embedded H2 store) */
	public static Properties loadSettings() {
		Properties p = new Properties();
		File f = settingsFile();
		if (f.isFile()) {
			try (InputStream in = new FileInputStream(f)) {
				p.load(in);
			} catch (IOException e) {
				logger.error("cannot read {}", f, e);
			}
		}
		return p;
	}

	private static void storeSettings(Properties p) throws IOException {
		try (OutputStream out = new FileOutputStream(settingsFile())) {
			p.store(out, "database connection");
		}
	}

	/** Whether connection settings were saved (else the embedded store is used) */
	public static boolean isDatabaseConfigured() {
		return settingsFile().isFile();
	}

	private static DatabaseType typeOf(Properties p) {
		try {
			return DatabaseType.valueOf(p.getProperty(KEY_TYPE, DatabaseType.H2.name()));
		} catch (IllegalArgumentException e) {
			return DatabaseType.H2;
		}
	}

	/**
	 * Tests the given settings, stores them and reconnects with them.
	 *
	 * @param type index of the {@link DatabaseType}
	 * @param host the server as host[:port], or a full JDBC URL
	 * @param user the user name
	 * @param schema the database (catalog) name
	 * @param password the password
	 * @param option a flag the dialogs keep with the settings
	 */
	public static void saveDatabaseSettings(int type, String host, String user, String schema, String password,
			boolean option) throws DBException {
		Properties p = new Properties();
		DatabaseType[] types = DatabaseType.values();
		p.setProperty(KEY_TYPE, types[Math.max(0, Math.min(type, types.length - 1))].name());
		p.setProperty(KEY_HOST, host == null ? "" : host.trim());
		p.setProperty(KEY_USER, user == null ? "" : user.trim());
		p.setProperty(KEY_SCHEMA, schema == null ? "" : schema.trim());
		p.setProperty(KEY_PASSWORD, password == null ? "" : password);
		p.setProperty(KEY_OPTION, Boolean.toString(option));
		String cipherKey = loadSettings().getProperty(KEY_CIPHER_KEY);
		if (cipherKey != null) {
			p.setProperty(KEY_CIPHER_KEY, cipherKey);
		}
		try {
			connect(p).close();
		} catch (SQLException e) {
			throw new DBException(e.getMessage(), e);
		}
		try {
			storeSettings(p);
		} catch (IOException e) {
			throw new DBException("cannot store the settings: " + e.getMessage(), e);
		}
		closeConnection();
		open();
		prepare();
	}

	public static void saveConfiguration(int type, String host, String user, String schema, String password,
			boolean option) throws DBException {
		saveDatabaseSettings(type, host, user, schema, password, option);
	}

	public static void updateDatabase(int type, String host, String user, String schema, String password, int option)
			throws DBException {
		saveDatabaseSettings(type, host, user, schema, password, option != 0);
	}

	/** Forgets the saved settings: the embedded store is used again */
	public static void resetDatabase() throws DBException {
		if (settingsFile().isFile() && !settingsFile().delete()) {
			throw new DBException("cannot delete " + settingsFile());
		}
		closeConnection();
		open();
		prepare();
	}

	// ------------------------------------------------------------------
	// connecting
	// ------------------------------------------------------------------

	/** The JDBC URL of the settings */
	public static String getUrl(Properties p) {
		DatabaseType type = typeOf(p);
		String host = p.getProperty(KEY_HOST, "").trim();
		String schema = p.getProperty(KEY_SCHEMA, "").trim();
		if (host.startsWith("jdbc:")) {
			return host;
		}
		switch (type) {
		case MYSQL:
			return "jdbc:mariadb://" + host + "/" + schema;
		case MSSQL:
			return "jdbc:sqlserver://" + host + ";databaseName=" + schema;
		case POSTGRESQL:
			return "jdbc:postgresql://" + host + "/" + schema;
		case ORACLE:
			return "jdbc:oracle:thin:@" + host + (schema.isEmpty() ? "" : "/" + schema);
		case DERBY:
			return "jdbc:derby://" + host + "/" + schema;
		case DB2:
			return "jdbc:db2://" + host + "/" + schema;
		default:
			File file = host.isEmpty() ? new File(getHomeFolder(), H2_NAME) : new File(host);
			String url = "jdbc:h2:file:" + file.getAbsolutePath();
			return p.getProperty(KEY_CIPHER_KEY) != null ? url + ";CIPHER=AES" : url;
		}
	}

	private static Connection connect(Properties p) throws SQLException {
		Properties info = new Properties();
		DatabaseType type = typeOf(p);
		String user = p.getProperty(KEY_USER, "");
		String password = p.getProperty(KEY_PASSWORD, "");
		if (type == DatabaseType.H2 && user.isEmpty()) {
			user = "sa";
		}
		String cipherKey = p.getProperty(KEY_CIPHER_KEY);
		if (type == DatabaseType.H2 && cipherKey != null) {
			password = cipherKey + " " + password;
		}
		info.setProperty("user", user);
		info.setProperty("password", password);
		String url = getUrl(p);
		Connection c;
		if (type == DatabaseType.H2) {
			c = new org.h2.Driver().connect(url, info);
		} else if (type == DatabaseType.MYSQL) {
			c = new org.mariadb.jdbc.Driver().connect(url, info);
		} else {
			c = DriverManager.getConnection(url, info);
		}
		if (c == null) {
			throw new SQLException("no driver for " + url);
		}
		return c;
	}

	/** Opens the connection of the saved settings (the embedded store by default) */
	public static synchronized void open() throws DBException {
		if (isConnected()) {
			return;
		}
		Properties p = loadSettings();
		databaseType = typeOf(p);
		try {
			connection = connect(p);
			connection.setAutoCommit(true);
			DBObject.clearTableCache();
			logger.info("connected to {}", getUrl(p));
		} catch (SQLException e) {
			connection = null;
			throw new DBException("cannot connect to " + getUrl(p) + ": " + e.getMessage(), e);
		}
	}

	public static void openDatabase() throws DBException {
		open();
	}

	public static void connect() throws DBException {
		open();
	}

	public static void initialize() throws DBException {
		open();
	}

	public static void init() throws DBException {
		open();
	}

	/** Opens the connection when needed and returns it */
	public static Connection createConnection(boolean prepare) throws DBException {
		open();
		if (prepare) {
			prepare();
		}
		return connection;
	}

	/** The open connection, or null when none is open */
	public static Connection getConnection() {
		return connection;
	}

	/** The connection, opened first when asked for */
	public static Connection getConnection(boolean open) throws DBException {
		if (open) {
			open();
		}
		return connection;
	}

	public static synchronized boolean isConnected() {
		try {
			return connection != null && !connection.isClosed();
		} catch (SQLException e) {
			return false;
		}
	}

	/** The type of the connected (or configured) database */
	public static DatabaseType getDatabaseType() {
		return databaseType;
	}

	/** Whether the store is the embedded H2 file */
	public static boolean isLocalDatabase() {
		return databaseType == DatabaseType.H2;
	}

	public static boolean isFileBased() {
		return isLocalDatabase();
	}

	/** Closes the connection; the embedded store is closed with it */
	public static synchronized void closeConnection() {
		if (connection != null) {
			try {
				connection.close();
			} catch (SQLException e) {
				logger.warn("closing the connection failed", e);
			}
			connection = null;
		}
		DBObject.clearTableCache();
	}

	public static void disconnect() {
		closeConnection();
	}

	public static void closeDatabase() {
		closeConnection();
	}

	// ------------------------------------------------------------------
	// schema
	// ------------------------------------------------------------------

	/**
	 * Creates the missing tables from the schema resource and brings an older
	 * store up to the current version.
	 */
	public static synchronized void prepare() {
		if (!isConnected()) {
			logger.warn("no database connection to prepare");
			return;
		}
		try {
			boolean fresh = !tableExists(VERSION_TABLE);
			runScript(SCHEMA_RESOURCE);
			if (fresh) {
				DBObject.executeSql("INSERT INTO " + VERSION_TABLE + " (VERSION) VALUES (?)",
						new Object[] { CURRENT_SCHEMA_VERSION });
				schemaVersion = CURRENT_SCHEMA_VERSION;
			} else {
				schemaVersion = readSchemaVersion();
				if (schemaVersion < CURRENT_SCHEMA_VERSION) {
					logger.info("upgrading the database from version {}", schemaVersion);
					runUpgrader();
					writeSchemaVersion(CURRENT_SCHEMA_VERSION);
				}
			}
		} catch (Exception e) {
			logger.error("preparing the database failed", e);
			throw new IllegalStateException("preparing the database failed: " + e.getMessage(), e);
		}
	}

	/**
	 * Runs the upgrade steps of the program ({@link SchemaUpgrader}). It is
	 * loaded by name: it shows its errors in dialogs of the workbench, which
	 * the store does not need to open.
	 */
	static void runUpgrader() throws Exception {
		Class<?> c = Class.forName(DBUtil.class.getPackage().getName() + ".SchemaUpgrader");
		java.lang.reflect.Constructor<?> constructor = c.getDeclaredConstructor();
		constructor.setAccessible(true);
		((IRunnableWithProgress) constructor.newInstance()).run(new NullProgressMonitor());
	}

	public static void setupDatabase() {
		prepare();
	}

	/** Reads the version of the tables of the store */
	public static int readSchemaVersion() throws DBException {
		try (ResultSet rs = DBObject.query("SELECT MAX(VERSION) FROM " + VERSION_TABLE, new Object[0])) {
			return rs.next() ? rs.getInt(1) : 0;
		} catch (SQLException e) {
			throw new DBException(e.getMessage(), e);
		}
	}

	/** Stores the version of the tables */
	public static void writeSchemaVersion(int version) throws DBException {
		DBObject.execute("DELETE FROM " + VERSION_TABLE);
		DBObject.executeSql("INSERT INTO " + VERSION_TABLE + " (VERSION) VALUES (?)", new Object[] { version });
		schemaVersion = version;
	}

	/** Runs the statements of a script resource (separated by ';' at line ends) */
	static void runScript(String resource) throws DBException, IOException {
		for (String sql : readScript(resource)) {
			DBObject.execute(sql);
		}
	}

	static List<String> readScript(String resource) throws IOException {
		List<String> statements = new ArrayList<>();
		InputStream in = DBUtil.class.getResourceAsStream(resource);
		if (in == null) {
			throw new IOException("missing resource " + resource);
		}
		try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = r.readLine()) != null) {
				String t = line.trim();
				if (t.isEmpty() || t.startsWith("--")) {
					continue;
				}
				sb.append(t).append(' ');
				if (t.endsWith(";")) {
					statements.add(sb.substring(0, sb.lastIndexOf(";")).trim());
					sb.setLength(0);
				}
			}
			if (sb.toString().trim().length() > 0) {
				statements.add(sb.toString().trim());
			}
		}
		return statements;
	}

	/** Whether a table exists in the connected database */
	public static boolean tableExists(String table) throws DBException {
		try {
			DatabaseMetaData md = connection.getMetaData();
			for (String name : new String[] { table, table.toLowerCase() }) {
				try (ResultSet rs = md.getTables(connection.getCatalog(), null, name, new String[] { "TABLE" })) {
					if (rs.next()) {
						return true;
					}
				}
			}
			return false;
		} catch (SQLException e) {
			throw new DBException(e.getMessage(), e);
		}
	}

	/**
	 * Empties the tables of the scan results (files, their access entries,
	 * members and memberships) and forgets the cached row counts.
	 */
	public static void refreshDatabase() throws DBException {
		for (String table : new String[] { "ACL_ITEM", "MEMBERSHIP", "FILE_INFO", "MEMBER",
				"RDN", "DOMAIN", "SCAN_LOG_ITEM" }) {
			if (tableExists(table)) {
				DBObject.execute("DELETE FROM " + table);
			}
		}
		ClassIdCache.clearAll();
		DBObject.clearTableCache();
	}

	/** Opens the store again after the preferences changed */
	public static void reinitialize() {
		DBObject.reconnect();
	}

	/** Compacts the store: H2 shuts down compacting, then it is opened again */
	public static void runMaintenance() throws DBException {
		if (isLocalDatabase() && isConnected()) {
			try (Statement st = connection.createStatement()) {
				st.execute("SHUTDOWN COMPACT");
			} catch (SQLException e) {
				throw new DBException(e.getMessage(), e);
			}
			connection = null;
			open();
		}
	}

	// ------------------------------------------------------------------
	// relations between tables
	// ------------------------------------------------------------------

	private static String column(Class<?> parent) {
		return DBObject.getTableName(parent) + "_ID";
	}

	private static String constraint(Class<?> child, Class<?> parent, String column) {
		return "FK_" + DBObject.getTableName(child) + "_" + column;
	}

	/** Whether a table holds a column */
	public static boolean columnExists(String table, String column) throws DBException {
		try {
			DatabaseMetaData md = connection.getMetaData();
			for (String t : new String[] { table, table.toLowerCase() }) {
				try (ResultSet rs = md.getColumns(connection.getCatalog(), null, t, null)) {
					while (rs.next()) {
						if (column.equalsIgnoreCase(rs.getString("COLUMN_NAME"))) {
							return true;
						}
					}
				}
			}
			return false;
		} catch (SQLException e) {
			throw new DBException(e.getMessage(), e);
		}
	}

	private static boolean constraintExists(String table, String name) throws DBException {
		try {
			DatabaseMetaData md = connection.getMetaData();
			for (String t : new String[] { table, table.toLowerCase() }) {
				try (ResultSet rs = md.getImportedKeys(connection.getCatalog(), null, t)) {
					while (rs.next()) {
						if (name.equalsIgnoreCase(rs.getString("FK_NAME"))) {
							return true;
						}
					}
				}
			}
			return false;
		} catch (SQLException e) {
			throw new DBException(e.getMessage(), e);
		}
	}

	/** Adds the foreign key from child.PARENT_ID to parent.ID (if the column is there) */
	public static void addForeignKey(Class<? extends Object> child, Class<? extends Object> parent) throws DBException {
		addForeignKey(child, parent, column(parent), null, false);
	}

	/**
	 * Adds a foreign key from a column of the child to the ID of the parent.
	 *
	 * @param column the column of the child (empty: PARENT_ID)
	 * @param name the name of the constraint (empty: FK_CHILD_COLUMN)
	 * @param cascade whether deleting the parent deletes the child rows
	 */
	public static void addForeignKey(Class<? extends Object> child, Class<? extends Object> parent, String column,
			String name, boolean cascade) throws DBException {
		String table = DBObject.getTableName(child);
		String col = column == null || column.trim().isEmpty() ? column(parent) : column.trim();
		String fk = name == null || name.trim().isEmpty() ? constraint(child, parent, col) : name.trim();
		if (!tableExists(table) || !tableExists(DBObject.getTableName(parent)) || !columnExists(table, col)
				|| constraintExists(table, fk)) {
			return;
		}
		DBObject.execute("ALTER TABLE " + table + " ADD CONSTRAINT " + fk + " FOREIGN KEY (" + col + ") REFERENCES "
				+ DBObject.getTableName(parent) + " (ID)" + (cascade ? " ON DELETE CASCADE" : ""));
	}

	public static void addNamedForeignKey(Class<? extends Object> child, Class<? extends Object> parent, String column,
			String name, boolean cascade) throws DBException {
		addForeignKey(child, parent, column, name, cascade);
	}

	public static void addRelation(Class<? extends Object> child, Class<? extends Object> parent) throws DBException {
		addForeignKey(child, parent);
	}

	public static void addRelation(Class<? extends Object> child, Class<? extends Object> parent, String column,
			String name, boolean cascade) throws DBException {
		addForeignKey(child, parent, column, name, cascade);
	}

	/** Drops the foreign key from child.PARENT_ID (if it is there) */
	public static void dropForeignKey(Class<? extends Object> child, Class<? extends Object> parent) throws DBException {
		dropForeignKey(child, parent, null);
	}

	/** Drops a named foreign key of the child (empty name: the one of child.PARENT_ID) */
	public static void dropForeignKey(Class<? extends Object> child, Class<? extends Object> parent, String name)
			throws DBException {
		String table = DBObject.getTableName(child);
		String fk = name == null || name.trim().isEmpty() ? constraint(child, parent, column(parent)) : name.trim();
		if (!tableExists(table) || !constraintExists(table, fk)) {
			return;
		}
		DBObject.execute("ALTER TABLE " + table
				+ (databaseType == DatabaseType.MYSQL ? " DROP FOREIGN KEY " : " DROP CONSTRAINT ") + fk);
	}

	public static void dropNamedForeignKey(Class<? extends Object> child, Class<? extends Object> parent, String name)
			throws DBException {
		dropForeignKey(child, parent, name);
	}

	/** Drops and adds again the foreign key from child.PARENT_ID */
	public static void updateRelation(Class<? extends Object> child, Class<? extends Object> parent)
			throws DBException {
		dropForeignKey(child, parent);
		addForeignKey(child, parent);
	}

	// ------------------------------------------------------------------
	// messages
	// ------------------------------------------------------------------

	/** The message of the deepest cause of an exception */
	public static String getErrorMessage(Exception e) {
		Throwable t = e;
		while (t.getCause() != null && t.getCause() != t) {
			t = t.getCause();
		}
		return t.getMessage() != null ? t.getMessage() : t.toString();
	}

	public static String getExceptionMessage(Exception e) {
		return getErrorMessage(e);
	}

	public static String errorMessage(Exception e) {
		return getErrorMessage(e);
	}
}
