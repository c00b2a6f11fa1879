/*
 * Runs DBUtil's schema work on the store that each test opens: the version check at open, the
 * set-up task called directly, and the refresh of scan data. Rows are saved before each step and
 * counted afterwards, to show which tables keep their contents.
 */
package com.prilevan.permissionanalyzer.data.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prilevan.permissionanalyzer.data.DBObject;
import com.prilevan.permissionanalyzer.data.Domain;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.data.Member;
import com.prilevan.permissionanalyzer.data.Report;
import com.prilevan.permissionanalyzer.data.StoreTestSupport;


import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.junit.jupiter.api.Test;

/**
 * The set-up, upgrade and refresh tasks run on the store.
 */
class SchemaTasksTest extends StoreTestSupport {

	@Test
	void anOlderStoreIsUpgradedAtStartAndKeepsItsRows() throws Exception {
		// Writing version 1 makes the store older than CURRENT_SCHEMA_VERSION, so the reopen and
		// prepare below must upgrade it and raise the stored version while the OLD row stays.
		new Domain("OLD").save();
		DBUtil.writeSchemaVersion(1);

		DBUtil.closeConnection();
		DBUtil.open();
		DBUtil.prepare();

		assertEquals(DBUtil.CURRENT_SCHEMA_VERSION, DBUtil.readSchemaVersion());
		assertEquals("OLD", Domain.findAll().get(0).getName());
	}

	@Test
	void theSetUpTaskRebuildsTheRelations() throws Exception {
		// SchemaUpgrader and DatabaseSetupTask are reached by name in DBUtil's package, with their
		// constructors made accessible. The task takes the upgrader as its only argument.
		Class<?> upgrader = Class.forName(DBUtil.class.getPackage().getName() + ".SchemaUpgrader");
		java.lang.reflect.Constructor<?> c = upgrader.getDeclaredConstructor();
		c.setAccessible(true);
		Class<?> setup = Class.forName(DBUtil.class.getPackage().getName() + ".DatabaseSetupTask");
		java.lang.reflect.Constructor<?> s = setup.getDeclaredConstructor(upgrader);
		s.setAccessible(true);
		new Member("CORP\\kept").save();

		((IRunnableWithProgress) s.newInstance(c.newInstance())).run(new NullProgressMonitor());

		// the relations of the member to its domain are in place and the rows are kept
		assertTrue(DBUtil.columnExists("MEMBER", "DOMAIN_ID"));
		// This is one member, plus the one CORP domain that its save created.
		assertEquals(1, DBObject.countWhere(Member.class, null));
		assertEquals(1, DBObject.countWhere(Domain.class, null));
	}

	@Test
	void refreshEmptiesTheScanResultsButKeepsTheReports() throws Exception {
		new Member("CORP\\gone").save();
		new FileInfo("gone").save();
		new Report("kept", Report.ReportType.ACL, Report.FileType.CSV).save();

		DBUtil.refreshDatabase();

		assertEquals(0, DBObject.countWhere(Member.class, null));
		assertEquals(0, DBObject.countWhere(FileInfo.class, null));
		assertEquals(1, DBObject.countWhere(Report.class, null));
		// keys start again after the emptied rows
		Member next = new Member("CORP\\next");
		next.save();
		// After the refresh the member key starts again, so the first new member gets id 1.
		assertEquals(Integer.valueOf(1), next.getId());
	}
}
