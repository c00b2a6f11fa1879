package com.prilevan.permissionanalyzer.report;

import com.prilevan.permissionanalyzer.application.OsgiTestRuntime;
import com.prilevan.permissionanalyzer.application.PermissionSettings;
import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.data.Member;
import com.prilevan.permissionanalyzer.data.Report;
import com.prilevan.permissionanalyzer.data.StoreTestSupport;
import com.prilevan.permissionanalyzer.settings.UiDriver;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;

/**
 * Base of the report tests: one embedded store per test run, in a folder of its own, with the program's schema; and
 * the program's runtime (preferences) for the settings the reports read.
 */
abstract class ReportStore {

	/** The folder of the store (and of the report files). */
	static Path home;

	@BeforeAll
	static synchronized void openStore() throws Exception {
		if (home == null) {
			OsgiTestRuntime.startWithDisplay();
			home = Files.createTempDirectory("report-store");
			// the settings are read as at the start of the program
			UiDriver.answering(d -> 0, () -> PermissionSettings.getInstance().loadSettings());
			StoreTestSupport.openStore(home);
		}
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

	/** A folder as a scan stores it. */
	static FileInfo storedFolder(String name) throws Exception {
		FileInfo folder = new FileInfo(home.resolve("shares").resolve(name).toString());
		folder.setDirectory(true);
		folder.save();
		return folder;
	}

	/** A user or group as the directory import stores it. */
	static Member storedMember(String name, boolean group) throws Exception {
		Member member = new Member(name);
		member.setGroup(group);
		member.save();
		return member;
	}

	/** An access entry (full control) of a member on a folder. */
	static AclItem storedEntry(FileInfo folder, Member member) throws Exception {
		AclItem entry = new AclItem();
		entry.setFileInfoId(folder.getId());
		entry.setMemberId(member.getId());
		entry.setDomainId(0x1f01ff);
		entry.save();
		return entry;
	}
}
