package com.prilevan.permissionanalyzer.scan;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prilevan.permissionanalyzer.LocalGroupScanner;
import com.prilevan.permissionanalyzer.ScanException;
import com.prilevan.permissionanalyzer.data.StoreTestSupport;
import com.prilevan.permissionanalyzer.scan.ScanTestSupport.RecordingView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The local group step of the scan: the groups of this machine and their
 * members go into the store.
 */
class LocalGroupScanTest extends StoreTestSupport {

	@Test
	void localGroupsAndMembersAreStored() throws Exception {
		List<String> groups = new ArrayList<>();
		for (String line : Files.readAllLines(Paths.get("/etc/group"))) {
			String[] fields = line.split(":", -1);
			if (fields.length >= 3 && !line.startsWith("#")) {
				groups.add(fields[0]);
			}
		}
		RecordingView view = new RecordingView();

		LocalGroupScanner.scanHost("localhost", view);

		List<String> stored = new ArrayList<>();
		for (Object[] row : ScanTestSupport.rows("SELECT NAME FROM MEMBER WHERE IS_GROUP = TRUE")) {
			stored.add((String) row[0]);
		}
		assertTrue(stored.containsAll(groups), () -> "stored " + stored + ", local groups " + groups);
		// the user root is a member of the group root (its primary group)
		int memberships = ScanTestSupport.rows("SELECT M.ID FROM MEMBERSHIP M JOIN MEMBER G ON M.PARENT_ID = G.ID "
				+ "WHERE G.NAME = ?", "root").size();
		assertTrue(memberships >= 1);
	}

	@Test
	void anotherServerGivesAScanException() {
		RecordingView view = new RecordingView();

		assertThrows(ScanException.class, () -> LocalGroupScanner.scanHost("no-such-host.invalid", view));
	}
}
