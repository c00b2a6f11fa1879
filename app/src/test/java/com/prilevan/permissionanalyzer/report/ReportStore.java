package com.prilevan.permissionanalyzer.report;

import com.prilevan.permissionanalyzer.application.OsgiTestRuntime;
import com.prilevan.permissionanalyzer.application.PermissionSettings;
import com.prilevan.permissionanalyzer.data.Report;
import com.prilevan.permissionanalyzer.data.util.DBUtil;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Test support: one embedded store per test run, in a folder of its own, with the program's schema; and the
 * program's runtime (preferences) for the settings the reports read.
 */
final class ReportStore {

	private static Path home;

	private ReportStore() {
	}

	static synchronized Path open() throws Exception {
		if (home == null) {
			ReportUi.display();
			home = Files.createTempDirectory("report-store");
			OsgiTestRuntime.start(home.resolve("osgi"));
			PermissionSettings.getInstance().loadSettings();
			System.setProperty(DBUtil.HOME_PROPERTY, home.toString());
			DBUtil.open();
			DBUtil.prepare();
		}
		return home;
	}

	/** A report (or a policy, with a limit) stored the way the report dialog stores it. */
	static Report storedReport(String name, int limit, Path file) throws Exception {
		Report report = new Report();
		report.setName(name);
		report.setDescription("");
		report.setReportType(Report.ReportType.ACL);
		report.setFileType(Report.FileType.CSV);
		report.setFilePath(file.toString());
		report.setLimit(limit);
		report.save();
		return report;
	}
}
