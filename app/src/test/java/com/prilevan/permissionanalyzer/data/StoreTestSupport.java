package com.prilevan.permissionanalyzer.data;

import com.prilevan.permissionanalyzer.data.util.DBUtil;

import java.nio.file.Path;

/**
 * Opens a fresh embedded store in a folder of the test.
 */
public final class StoreTestSupport {

	private StoreTestSupport() {
	}

	/** Closes any open store and opens (and prepares) the embedded store in the folder */
	public static void openStore(Path home) throws DBException {
		DBUtil.closeConnection();
		System.setProperty(DBUtil.HOME_PROPERTY, home.toString());
		DBUtil.open();
		DBUtil.prepare();
	}

	public static void closeStore() {
		DBUtil.closeConnection();
		System.clearProperty(DBUtil.HOME_PROPERTY);
	}
}
