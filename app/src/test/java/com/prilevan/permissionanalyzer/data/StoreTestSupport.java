package com.prilevan.permissionanalyzer.data;

import com.prilevan.permissionanalyzer.data.util.DBUtil;
import com.prilevan.permissionanalyzer.data.util.DomainCache;
import com.prilevan.permissionanalyzer.data.util.FileInfoCache;
import com.prilevan.permissionanalyzer.data.util.MemberCache;
import com.prilevan.permissionanalyzer.data.util.MemberCache2;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Opens a fresh embedded store in a folder of the test before each test and closes it after it; fixtures that keep
 * a store of their own open it with {@link #openStore(Path)}.
 */
public abstract class StoreTestSupport {

	@TempDir
	protected Path home;

	@BeforeEach
	public void openStoreInHome() throws DBException {
		openStore(home);
	}

	@AfterEach
	public void closeStoreOfHome() {
		closeStore();
	}

	/** Closes any open store and opens (and prepares) the embedded store in the folder, with empty caches */
	public static void openStore(Path home) throws DBException {
		DBUtil.closeConnection();
		System.setProperty(DBUtil.HOME_PROPERTY, home.toString());
		DBUtil.open();
		DBUtil.prepare();
		MemberCache.clearCaches();
		MemberCache2.clearAll();
		DomainCache.clearCaches();
		FileInfoCache.clearCaches();
	}

	public static void closeStore() {
		DBUtil.closeConnection();
		System.clearProperty(DBUtil.HOME_PROPERTY);
	}
}
