/*
 * Tests DBUtil's connection settings against the store from StoreTestSupport. Saving H2 settings
 * moves the store to a new file, and a reset goes back to the default. MySQL settings that fail
 * leave the current connection in place. A MariaDB round trip runs only when a server answers.
 * Results are read back through the program's own entity classes.
 */
package com.prilevan.permissionanalyzer.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.prilevan.permissionanalyzer.data.util.DBUtil;
import com.prilevan.permissionanalyzer.data.util.DatabaseType;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * Database connection settings connect (H2 and MySQL, the latter against the
 * MariaDB on loopback named by the system properties
 * permissionanalyzer.test.mysql.host/.user/.password/.schema).
 */
class DatabaseSettingsTest extends StoreTestSupport {

	@Test
	void h2SettingsMoveTheStoreAndASecondSaveGoesBack() throws Exception {
		Path other = home.resolve("other");
		Files.createDirectories(other);
		// Arguments are the type ordinal, the location, three strings and a flag. For H2 the
		// location is a file base name, and the store file store.mv.db appears beside it.
		DBUtil.saveDatabaseSettings(DatabaseType.H2.ordinal(), other.resolve("store").toString(), "", "", "", false);

		assertTrue(DBUtil.isDatabaseConfigured());
		assertTrue(Files.exists(other.resolve("store.mv.db")));
		new Domain("MOVED").save();
		assertEquals(1, Domain.findAll().size());

		// After the reset no settings are configured and the Domain saved in the moved store is
		// not seen, which shows the default store is back.
		DBUtil.resetDatabase();
		assertFalse(DBUtil.isDatabaseConfigured());
		assertEquals(0, Domain.findAll().size());
	}

	@Test
	void settingsThatDoNotConnectAreNotKept() throws Exception {
		new Domain("KEPT").save();

		// Nothing answers on localhost port 1, so the save throws DBException. The lines after it
		// show that the settings were not kept and the old store, holding KEPT, is still
		// connected.
		assertThrows(DBException.class, () -> DBUtil.saveDatabaseSettings(DatabaseType.MYSQL.ordinal(),
				"localhost:1", "nobody", "nothing", "wrong", false));

		assertFalse(DBUtil.isDatabaseConfigured());
		assertTrue(DBUtil.isConnected());
		assertEquals("KEPT", Domain.findAll().get(0).getName());
	}

	@Test
	void mysqlSettingsConnectToMariaDb() throws Exception {
		String host = System.getProperty("permissionanalyzer.test.mysql.host", "localhost:3306");
		// assumeTrue skips the test, and does not fail it, when no server answers on host.
		assumeTrue(answers(host), "no MariaDB answers on " + host);
		String user = System.getProperty("permissionanalyzer.test.mysql.user", "pa_test");
		String password = System.getProperty("permissionanalyzer.test.mysql.password", "pa_test");
		String schema = System.getProperty("permissionanalyzer.test.mysql.schema", "permissionanalyzer_test");

		// Here the three strings are user, schema and password, in the same positions as the
		// strings in the failing save.
		DBUtil.saveDatabaseSettings(DatabaseType.MYSQL.ordinal(), host, user, schema, password, false);
		try {
			assertEquals(DatabaseType.MYSQL, DBUtil.getDatabaseType());
			assertEquals(DBUtil.CURRENT_SCHEMA_VERSION, DBUtil.readSchemaVersion());
			// refreshDatabase empties the tables before the inserts; the second call at the end
			// leaves zero Member rows.
			DBUtil.refreshDatabase();

			Member group = new Member("CORP\\staff");
			group.setGroup(true);
			group.save();
			Member bob = new Member("CORP\\bob");
			bob.save();
			new Membership(group.getId(), bob.getId()).save();
			FileInfo folder = new FileInfo("data");
			folder.save();
			AclItem item = new AclItem();
			item.setMemberId(group.getId());
			item.setFileInfoId(folder.getId());
			item.setDomainId(3);
			item.setReadAllowed(true);
			item.save();

			assertEquals("bob", Member.findChildren(group, null, true, 0, null, 0).get(0).getName());
			assertTrue(AclItem.findWhere("FILE_INFO_ID = ?", new Object[] { folder.getId() }).get(0).isReadAllowed());
			// Saving CORP\bob created a Domain named CORP and linked the member to it.
			assertEquals("CORP", Domain.findById(bob.getDomainId()).getName());
			DBUtil.refreshDatabase();
			assertEquals(0, DBObject.countWhere(Member.class, null));
		} finally {
			// The reset in finally returns the later tests to H2 even when an assertion fails.
			DBUtil.resetDatabase();
		}
		assertEquals(DatabaseType.H2, DBUtil.getDatabaseType());
	}

	/**
	 * Splits host at ':' and uses port 3306 when none is given; for example, "localhost" tries
	 * localhost:3306. The connect waits at most 1000 ms, and any IOException counts as no answer.
	 */
	private static boolean answers(String host) {
		String[] parts = host.split(":");
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress(parts[0], parts.length > 1 ? Integer.parseInt(parts[1]) : 3306), 1000);
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
