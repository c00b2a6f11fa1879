package com.prilevan.permissionanalyzer.application.parts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prilevan.permissionanalyzer.application.AccessLevel;
import com.prilevan.permissionanalyzer.application.PermissionEntry;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.data.ScanLogItem;
import com.prilevan.permissionanalyzer.data.StoreTestSupport;
import com.prilevan.permissionanalyzer.scan.ScanTestSupport;
import com.prilevan.permissionanalyzer.scan.ScanTestSupport.RecordingView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The folder step of the scan: a folder tree goes into the store, and a target
 * that cannot be read gives an error in the scan log.
 */
class FolderScanTest extends StoreTestSupport {

	@TempDir
	Path folders;

	private static PermissionEntry target(String path, AccessLevel level) {
		PermissionEntry entry = new PermissionEntry();
		entry.setPath(path);
		entry.setLevel(level);
		entry.setValid(true);
		entry.setEnabled(true);
		entry.setShared(true);
		entry.setRecursive(true);
		return entry;
	}

	@Test
	void folderTreeIsStoredWithOwnersAndEntries() throws Exception {
		Path reports = Files.createDirectories(folders.resolve("Finance").resolve("Reports"));
		Path figures = Files.write(reports.resolve("q1.txt"), "figures".getBytes(StandardCharsets.UTF_8));
		Files.setPosixFilePermissions(figures, PosixFilePermissions.fromString("rw-r-----"));
		Path readme = Files.write(folders.resolve("readme.txt"), "hello".getBytes(StandardCharsets.UTF_8));
		Files.setPosixFilePermissions(readme, PosixFilePermissions.fromString("rw-r--r--"));
		PermissionEntry entry = target(folders.toString(), AccessLevel.DIRECTORY);
		RecordingView view = new RecordingView();

		ScanResultsPart$8.scanFolders(Collections.singletonList(entry), view);

		assertEquals(Boolean.TRUE, view.entries.get(entry));
		assertTrue(view.errors().isEmpty(), () -> "errors: " + view.errors());
		assertEquals(5, ScanTestSupport.rows("SELECT ID FROM FILE_INFO").size());

		List<Object[]> file = ScanTestSupport.rows("SELECT ID, MEMBER_ID, IS_DIRECTORY FROM FILE_INFO WHERE NAME = ?",
				"q1.txt");
		assertEquals(1, file.size());
		assertEquals(Boolean.FALSE, file.get(0)[2]);
		FileInfo stored = FileInfo.findById((Integer) file.get(0)[0]);
		assertEquals(figures.toString(), stored.buildFullPath());

		int uid = (Integer) Files.getAttribute(figures, "unix:uid");
		List<Object[]> owner = ScanTestSupport.rows("SELECT NAME, SID FROM MEMBER WHERE ID = ?", file.get(0)[1]);
		assertEquals(Files.getOwner(figures).getName(), owner.get(0)[0]);
		assertEquals("S-1-22-1-" + uid, owner.get(0)[1]);

		// rw-r----- gives entries for the owner and the group; rw-r--r-- one more for Everyone
		assertEquals(2, ScanTestSupport.rows("SELECT ID FROM ACL_ITEM WHERE FILE_INFO_ID = ?", file.get(0)[0]).size());
		assertEquals(3, ScanTestSupport.rows("SELECT A.ID FROM ACL_ITEM A JOIN FILE_INFO F ON A.FILE_INFO_ID = F.ID "
				+ "WHERE F.NAME = ?", "readme.txt").size());
	}

	@Test
	void missingFolderGivesAnErrorInTheScanLog() throws Exception {
		Path missing = folders.resolve("gone");
		PermissionEntry entry = target(missing.toString(), AccessLevel.DIRECTORY);
		RecordingView view = new RecordingView();

		ScanResultsPart$8.scanFolders(Collections.singletonList(entry), view);

		assertEquals(Boolean.FALSE, view.entries.get(entry));
		List<ScanLogItem> errors = view.errors();
		assertEquals(1, errors.size());
		assertTrue(errors.get(0).getMessage().contains(missing.toString()));
		assertEquals(1, ScanTestSupport.rows("SELECT ID FROM SCAN_LOG_ITEM WHERE SEVERITY = ? AND MESSAGE LIKE ?",
				ScanLogItem.Severity.ERROR.name(), "%" + missing + "%").size());
		assertTrue(ScanTestSupport.rows("SELECT ID FROM FILE_INFO").isEmpty());
	}

	@Test
	void uncheckedTargetIsNotScanned() throws Exception {
		PermissionEntry entry = target(folders.toString(), AccessLevel.DIRECTORY);
		entry.setValid(false);
		RecordingView view = new RecordingView();

		ScanResultsPart$8.scanFolders(Collections.singletonList(entry), view);

		assertFalse(view.entries.containsKey(entry));
		assertTrue(ScanTestSupport.rows("SELECT ID FROM FILE_INFO").isEmpty());
	}
}
