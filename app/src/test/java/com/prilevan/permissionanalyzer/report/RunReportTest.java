/*
 * Runs a stored ACL report into a CSV file through the report writer's dialog and checks the file
 * and what the store keeps of the run. The data is built with the ReportStore helpers, which share
 * one embedded store in the temporary home folder. The report then runs with every dialog answered
 * by its first button. The written lines are read back and compared with the report's stored last
 * run and count.
 */
package com.prilevan.permissionanalyzer.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prilevan.permissionanalyzer.application.ReportWriter;
import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.data.Member;
import com.prilevan.permissionanalyzer.data.Report;
import com.prilevan.permissionanalyzer.settings.UiDriver;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Report / Run: a stored report writes one line per access entry of the stored folders into its file. */
class RunReportTest extends ReportStore {

	@Test
	void reportFileListsTheAccessEntriesOfTheStoredFolders() throws Exception {
		FileInfo folder = storedFolder("Finance");
		// the owner as the scan stores it (its id only)
		folder.setMemberId(storedMember("carol", false).getId());
		// storedFolder has already saved the folder, so the owner id set afterwards reaches the
		// store only through this second save.
		folder.save();
		storedEntry(folder, storedMember("Accountants", true));
		storedEntry(folder, storedMember("alice", false));
		Path file = home.resolve("run").resolve("finance-acl.csv");
		// A limit of 0 stores a plain report, as against a policy with a limit.
		Report report = storedReport("Finance access", 0, file);

		List<UiDriver.Seen> seen = UiDriver.answering(d -> 0, () -> ReportWriter.showReportDialog(report, null, true, false));

		// Only progress windows may appear. Any other dialog, such as an error message, fails the
		// test and prints the list of windows seen.
		assertTrue(seen.stream().allMatch(d -> d.window instanceof org.eclipse.jface.dialogs.ProgressMonitorDialog),
				seen.toString());
		List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
		String text = String.join("\n", lines);
		assertTrue(lines.get(0).contains("Path") && lines.get(0).contains("Member"), lines.get(0));
		assertTrue(text.contains("Accountants"), text);
		assertTrue(text.contains("alice"), text);
		// The owner carol must be the last semicolon-separated field of alice's line, so each
		// entry's line carries the folder's owner.
		assertTrue(lines.stream().anyMatch(line -> line.contains("alice") && line.endsWith(";carol")), text);
		Report stored = Report.findById(report.getId());
		assertNotNull(stored.getLastRun());
		// The stored count is the number of data lines, without the header line.
		assertEquals(lines.size() - 1, stored.getCount().intValue());
	}
}
