package com.prilevan.permissionanalyzer.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.prilevan.permissionanalyzer.application.PermissionSettings;
import com.prilevan.permissionanalyzer.application.parts.ScanFoldersPart;
import com.prilevan.permissionanalyzer.application.parts.ScanResultsPart;
import com.prilevan.permissionanalyzer.application.util.ColorKey;
import com.prilevan.permissionanalyzer.application.util.ColorManager;
import com.prilevan.permissionanalyzer.data.ScanLogItem;
import com.prilevan.permissionanalyzer.data.StoreTestSupport;
import com.prilevan.permissionanalyzer.settings.UiDriver;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

/**
 * Folders added in the folders part and scanned from the scan results part:
 * the trial edition takes two, their folders and files go into the store with
 * their owners and access entries, and a path that does not exist gives an
 * error in the scan log.
 */
class FolderPartScanTest extends StoreTestSupport {

	@Test
	void twoFoldersAreAddedAndScanned() throws Exception {
		Path root = home.resolve("Shares");
		Path q1 = Files.write(Files.createDirectories(root.resolve("Finance")).resolve("q1.txt"),
				"figures".getBytes(StandardCharsets.UTF_8));
		Files.write(Files.createDirectories(root.resolve("Public")).resolve("readme.txt"),
				"welcome".getBytes(StandardCharsets.UTF_8));
		Files.createDirectories(root.resolve("Staff"));
		Shell shell = new Shell(Display.getDefault());
		try {
			ScanParts.freshSettings();
			ScanResultsPart results = ScanParts.scanPerspective(shell);
			ScanFoldersPart folders = ScanParts.part(ScanFoldersPart.class);
			Text path = (Text) ScanParts.field(folders, "pathText");
			Button add = ScanParts.addButton(folders);
			for (String name : new String[] { "Finance", "Public" }) {
				path.setText(root.resolve(name).toString());
				UiDriver.click(add);
			}
			path.setText(root.resolve("Staff").toString());
			assertEquals(1, UiDriver.answering(seen -> UiDriver.CLOSE, () -> UiDriver.click(add)).size());
			assertEquals(2, PermissionSettings.getInstance().getRules().size());

			ScanParts.scan(results);

			Table table = ((TableViewer) ScanParts.field(folders, "folderTableViewer")).getTable();
			for (int i = 0; i < 2; i++) {
				assertEquals(ColorManager.getInstance().getColor(ColorKey.SCANNED), table.getItem(i).getBackground());
			}
			// Finance, q1.txt, Public, readme.txt
			assertEquals(4, ScanTestSupport.rows("SELECT ID FROM FILE_INFO").size());
			assertEquals("S-1-22-1-" + Files.getAttribute(q1, "unix:uid"), ScanTestSupport.rows("SELECT M.SID FROM "
					+ "FILE_INFO F JOIN MEMBER M ON F.MEMBER_ID = M.ID WHERE F.NAME = ?", "q1.txt").get(0)[0]);
			assertEquals(3, ScanTestSupport.rows("SELECT A.ID FROM ACL_ITEM A JOIN FILE_INFO F ON A.FILE_INFO_ID = F.ID "
					+ "WHERE F.NAME = ?", "q1.txt").size());
		} finally {
			shell.dispose();
		}
	}

	@Test
	void missingPathGivesAnErrorInTheScanLog() throws Exception {
		String missing = home.resolve("gone").toString();
		Shell shell = new Shell(Display.getDefault());
		try {
			ScanParts.freshSettings();
			ScanResultsPart results = ScanParts.scanPerspective(shell);
			ScanFoldersPart folders = ScanParts.part(ScanFoldersPart.class);
			((Text) ScanParts.field(folders, "pathText")).setText(missing);
			UiDriver.click(ScanParts.addButton(folders));

			ScanParts.scan(results);

			assertEquals(1, ScanTestSupport.rows("SELECT ID FROM SCAN_LOG_ITEM WHERE SEVERITY = ? AND LOCATE(?, MESSAGE) > 0",
					ScanLogItem.Severity.ERROR.name(), missing).size());
			assertEquals(0, ScanTestSupport.rows("SELECT ID FROM FILE_INFO").size());
		} finally {
			shell.dispose();
		}
	}
}
