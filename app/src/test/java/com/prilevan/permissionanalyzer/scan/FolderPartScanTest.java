/*
 * Checks folder targets that are added through the folders part and scanned from the scan results
 * part, using real folders under the store's home. Before each test, a new shell gets the three
 * scan parts, and the settings are emptied of targets and rules. ScanTestSupport.addFolder types a
 * path and presses add, and ScanTestSupport.scan starts the scan and waits for its end message.
 * The results are then read from three places: the background colours of the folder table's rows,
 * the error items in the part's scan log list, and rows of FILE_INFO, MEMBER and ACL_ITEM queried
 * directly.
 */
package com.prilevan.permissionanalyzer.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prilevan.permissionanalyzer.application.PermissionSettings;
import com.prilevan.permissionanalyzer.application.parts.ScanFoldersPart;
import com.prilevan.permissionanalyzer.application.parts.ScanResultsPart;
import com.prilevan.permissionanalyzer.application.util.ColorKey;
import com.prilevan.permissionanalyzer.application.util.ColorManager;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.data.ScanLogItem;
import com.prilevan.permissionanalyzer.data.StoreTestSupport;
import com.prilevan.permissionanalyzer.settings.UiDriver;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.List;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Folders added in the folders part and scanned from the scan results part: the trial edition takes two, their
 * folders and files go into the store with their owners and access entries and their rows are marked scanned; a
 * path that does not exist is taken for a permission listing, and it and a folder removed after it was added give
 * errors in the scan log; a folder unchecked in the list is not scanned.
 */
class FolderPartScanTest extends StoreTestSupport {

	private Shell shell;

	private ScanResultsPart results;

	private ScanFoldersPart folders;

	@BeforeEach
	void openScanPerspective() throws Exception {
		// Each test gets its own shell. ScanTestSupport.make clears its list of parts when it sees
		// a new shell, so parts made for an earlier test are not found.
		shell = new Shell(Display.getDefault());
		// The settings are emptied before the parts are made, so no target of an earlier test is
		// scanned.
		ScanTestSupport.freshSettings();
		results = ScanTestSupport.scanPerspective(shell);
		folders = ScanTestSupport.part(ScanFoldersPart.class);
	}

	@AfterEach
	void closeShell() {
		shell.dispose();
	}

	private Table folderTable() throws Exception {
		// The viewer is read through reflection from the part's field of that name, whatever its
		// access.
		return ((TableViewer) ScanTestSupport.field(folders, "folderTableViewer")).getTable();
	}

	@Test
	void twoFoldersAreAddedAndScanned() throws Exception {
		Path root = home.resolve("Shares");
		Path q1 = Files.write(Files.createDirectories(root.resolve("Finance").resolve("Reports")).resolve("q1.txt"),
				"figures".getBytes(StandardCharsets.UTF_8));
		Files.setPosixFilePermissions(q1, PosixFilePermissions.fromString("rw-r-----"));
		Path readme = Files.write(Files.createDirectories(root.resolve("Public")).resolve("readme.txt"),
				"welcome".getBytes(StandardCharsets.UTF_8));
		Files.setPosixFilePermissions(readme, PosixFilePermissions.fromString("rw-r--r--"));
		Path staff = Files.createDirectories(root.resolve("Staff"));
		ScanTestSupport.addFolder(root.resolve("Finance").toString());
		ScanTestSupport.addFolder(root.resolve("Public").toString());
		// The third add is refused with one message, since the trial edition takes two folders,
		// and only those two become rules.
		assertEquals(1, ScanTestSupport.addFolder(staff.toString()).size());
		assertEquals(2, PermissionSettings.getInstance().getRules().size());

		ScanTestSupport.scan(results);

		// Both accepted rows, at indexes 0 and 1, must carry the scanned colour.
		for (int i = 0; i < 2; i++) {
			assertEquals(ColorManager.getInstance().getColor(ColorKey.SCANNED), folderTable().getItem(i).getBackground());
		}
		List<ScanLogItem> errors = ScanTestSupport.errors(results, root.toString());
		assertTrue(errors.isEmpty(), () -> "errors: " + errors);
		// Finance, Reports, q1.txt, Public, readme.txt
		assertEquals(5, ScanTestSupport.rows("SELECT ID FROM FILE_INFO").size());
		// Column 0 is the file's id, column 1 its owner's member id (used in the next query),
		// column 2 IS_DIRECTORY.
		List<Object[]> file = ScanTestSupport.rows("SELECT ID, MEMBER_ID, IS_DIRECTORY FROM FILE_INFO WHERE NAME = ?",
				"q1.txt");
		assertEquals(Boolean.FALSE, file.get(0)[2]);
		// buildFullPath rebuilds the path from the stored row, and it must equal the path on disk.
		assertEquals(q1.toString(), FileInfo.findById((Integer) file.get(0)[0]).buildFullPath());
		List<Object[]> owner = ScanTestSupport.rows("SELECT NAME, SID FROM MEMBER WHERE ID = ?", file.get(0)[1]);
		assertEquals(Files.getOwner(q1).getName(), owner.get(0)[0]);
		// The owner's SID is built from the Unix uid with the prefix S-1-22-1-. For uid 1000 it
		// would be S-1-22-1-1000.
		assertEquals("S-1-22-1-" + Files.getAttribute(q1, "unix:uid"), owner.get(0)[1]);
		// rw-r----- gives entries for the owner and the group; rw-r--r-- one more for Everyone
		assertEquals(2, ScanTestSupport.rows("SELECT ID FROM ACL_ITEM WHERE FILE_INFO_ID = ?", file.get(0)[0]).size());
		assertEquals(3, ScanTestSupport.rows("SELECT A.ID FROM ACL_ITEM A JOIN FILE_INFO F ON A.FILE_INFO_ID = F.ID "
				+ "WHERE F.NAME = ?", "readme.txt").size());
	}

	@Test
	void missingPathGivesAnErrorInTheScanLog() throws Exception {
		String missing = home.resolve("gone").toString();
		ScanTestSupport.addFolder(missing);

		ScanTestSupport.scan(results);

		// The error must appear both in the part's log list and in the SCAN_LOG_ITEM table. LOCATE
		// finds the path anywhere inside the stored message.
		assertEquals(1, ScanTestSupport.errors(results, missing).size());
		assertEquals(1, ScanTestSupport.rows("SELECT ID FROM SCAN_LOG_ITEM WHERE SEVERITY = ? AND LOCATE(?, MESSAGE) > 0",
				ScanLogItem.Severity.ERROR.name(), missing).size());
		// Nothing at all goes into FILE_INFO for the failed location.
		assertEquals(0, ScanTestSupport.rows("SELECT ID FROM FILE_INFO").size());
	}

	@Test
	void folderRemovedAfterItWasAddedGivesAnErrorInTheScanLog() throws Exception {
		Path removed = Files.createDirectories(home.resolve("Finance"));
		ScanTestSupport.addFolder(removed.toString());
		// The folder exists when it is added and is deleted only before the scan, so the error
		// comes from the scan itself.
		Files.delete(removed);

		ScanTestSupport.scan(results);

		// The row of the failed folder turns to the error colour.
		assertEquals(ColorManager.getInstance().getColor(ColorKey.ERROR), folderTable().getItem(0).getBackground());
		assertEquals(1, ScanTestSupport.errors(results, removed.toString()).size());
		assertEquals(0, ScanTestSupport.rows("SELECT ID FROM FILE_INFO").size());
	}

	@Test
	void uncheckedFolderIsNotScanned() throws Exception {
		ScanTestSupport.addFolder(Files.createDirectories(home.resolve("Finance")).toString());
		// the user clears the check box of its row
		Table table = folderTable();
		TableItem row = table.getItem(0);
		row.setChecked(false);
		// Setting the check box from code sends no SWT event, so the test sends the selection
		// event a click would send, with detail CHECK.
		Event check = new Event();
		check.detail = SWT.CHECK;
		check.item = row;
		// Any message dialog the change brings up is answered with its first button; other windows
		// are left as they are.
		UiDriver.answering(seen -> seen.window instanceof MessageDialog ? 0 : UiDriver.LEAVE,
				() -> table.notifyListeners(SWT.Selection, check));

		ScanTestSupport.scan(results);

		// A row that was not scanned keeps its white background.
		assertEquals(ColorManager.getInstance().getColor(ColorKey.WHITE), folderTable().getItem(0).getBackground());
		assertEquals(0, ScanTestSupport.rows("SELECT ID FROM FILE_INFO").size());
	}
}
