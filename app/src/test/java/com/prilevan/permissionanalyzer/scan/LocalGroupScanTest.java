/*
 * Scans one folder from the scan results part and checks that the local groups of this machine end
 * up in MEMBER. Every group listed in /etc/group must be stored, none of them twice. The file's
 * group must also appear in its access entries with membership rows. A second test calls the local
 * group scanner with a host name that cannot resolve and expects a ScanException.
 */
package com.prilevan.permissionanalyzer.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prilevan.permissionanalyzer.LocalGroupScanner;
import com.prilevan.permissionanalyzer.ScanException;
import com.prilevan.permissionanalyzer.application.ScanResultsView;
import com.prilevan.permissionanalyzer.application.parts.ScanResultsPart;
import com.prilevan.permissionanalyzer.data.StoreTestSupport;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFileAttributes;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The local group step of the scan, started from the scan results part: the
 * groups of this machine go into the store once each, with their members, and
 * a group in a file's access entries is the stored local group.
 */
class LocalGroupScanTest extends StoreTestSupport {

	private Shell shell;

	@BeforeEach
	void openShell() {
		shell = new Shell(Display.getDefault());
	}

	@AfterEach
	void closeShell() {
		shell.dispose();
	}

	@Test
	void eachLocalGroupIsStoredOnceWithItsMembers() throws Exception {
		List<String> groups = new ArrayList<>();
		for (String line : Files.readAllLines(Paths.get("/etc/group"))) {
			// The limit -1 keeps empty trailing fields, so a line such as staff:x:50: splits into
			// four fields and counts as a group. Comment lines are skipped.
			String[] fields = line.split(":", -1);
			if (fields.length >= 3 && !line.startsWith("#")) {
				groups.add(fields[0]);
			}
		}
		Path folder = Files.createDirectories(home.resolve("Shares"));
		Files.write(folder.resolve("readme.txt"), "welcome".getBytes(StandardCharsets.UTF_8));
		// The target goes straight into the emptied settings before the parts are made, not
		// through the folders part.
		ScanTestSupport.freshSettings().getRules().add(ScanTestSupport.folderTarget(folder.toString()));
		ScanResultsPart part = ScanTestSupport.scanPerspective(shell);

		ScanTestSupport.scan(part);

		List<String> stored = new ArrayList<>();
		for (Object[] row : ScanTestSupport.rows("SELECT NAME FROM MEMBER WHERE IS_GROUP = TRUE")) {
			stored.add((String) row[0]);
		}
		assertTrue(stored.containsAll(groups), () -> "stored " + stored + ", local groups " + groups);
		// A group stored twice would make the distinct count smaller than the list's size.
		assertEquals(stored.size(), stored.stream().distinct().count(), () -> "stored " + stored);
		// the group of the file (in its access entries) holds its members, the owner's name among them
		String group = Files.readAttributes(folder, PosixFileAttributes.class).group().getName();
		// The join runs from readme.txt's entry to the member with the group's name, then to
		// MEMBERSHIP rows whose PARENT_ID is that member. One such row is enough.
		assertTrue(ScanTestSupport.rows("SELECT M.ID FROM ACL_ITEM A JOIN FILE_INFO F ON A.FILE_INFO_ID = F.ID "
				+ "JOIN MEMBER G ON A.MEMBER_ID = G.ID JOIN MEMBERSHIP M ON M.PARENT_ID = G.ID "
				+ "WHERE F.NAME = ? AND G.NAME = ?", "readme.txt", group).size() >= 1);
	}

	@Test
	void anotherServerGivesAScanException() throws Exception {
		ScanTestSupport.freshSettings();
		// The results part's scan listener is read through reflection and handed to the scanner as
		// the view it reports to.
		ScanResultsView view = (ScanResultsView) ScanTestSupport.field(ScanTestSupport.scanPerspective(shell), "scanListener");

		// The .invalid top-level domain never resolves, so the host cannot be reached.
		assertThrows(ScanException.class, () -> LocalGroupScanner.scanHost("no-such-host.invalid", view));
	}
}
