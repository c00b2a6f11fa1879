package com.prilevan.permissionanalyzer.application.parts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prilevan.permissionanalyzer.application.AccessLevel;
import com.prilevan.permissionanalyzer.application.E4LifeCycle;
import com.prilevan.permissionanalyzer.application.OsgiTestRuntime;
import com.prilevan.permissionanalyzer.application.PermissionEntry;
import com.prilevan.permissionanalyzer.application.PermissionSettings;
import com.prilevan.permissionanalyzer.application.util.ColorKey;
import com.prilevan.permissionanalyzer.application.util.ColorManager;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.data.ScanLogItem;
import com.prilevan.permissionanalyzer.data.StoreTestSupport;
import com.prilevan.permissionanalyzer.scan.ScanTestSupport;
import com.prilevan.permissionanalyzer.settings.UiDriver;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.commands.EHandlerService;
import org.eclipse.e4.ui.model.application.ui.basic.MBasicFactory;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.IStylingEngine;
import org.eclipse.e4.ui.workbench.IWorkbench;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The folder step of the scan, run as the program runs it: the fill-database button of the scan results part starts
 * the scan, whose view (the part's own) logs it and marks each row of the folder list part. A folder tree goes into
 * the store, and a target that cannot be read gives an error in the scan log.
 */
class FolderScanTest extends StoreTestSupport {

	@TempDir
	Path folders;

	private Shell shell;

	private ScanFoldersPart folderList;

	private ScanLdapPart directoryList;

	private final List<MPart> parts = new ArrayList<>();

	private boolean workbenchClosed;

	@BeforeAll
	static void startPlatform() throws Exception {
		Display.getDefault();
		OsgiTestRuntime.start(Files.createTempDirectory("scan-osgi"));
		// a scan run from the command line closes the workbench when it has ended
		E4LifeCycle.restricted = true;
	}

	@AfterEach
	void closeParts() {
		directoryList.dispose();
		shell.dispose();
	}

	private static PermissionEntry target(String path) {
		PermissionEntry entry = new PermissionEntry();
		entry.setPath(path);
		entry.setLevel(AccessLevel.DIRECTORY);
		entry.setValid(true);
		entry.setEnabled(true);
		entry.setShared(true);
		entry.setRecursive(true);
		return entry;
	}

	/** A service that does nothing, but for the part list and the workbench's close, which it records. */
	private <T> T service(Class<T> type) {
		return type.cast(Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { type },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "close":
						workbenchClosed = true;
						return Boolean.TRUE;
					case "getParts":
						return parts;
					default:
						return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
					}
				}));
	}

	private void addModel(Object part) {
		MPart model = MBasicFactory.INSTANCE.createPart();
		model.setObject(part);
		parts.add(model);
	}

	/**
	 * Checks the targets in the folder list, presses the fill-database button of the scan results part, and returns
	 * the part once the scan has ended. The parts of the scan perspective are made as the workbench makes them: their
	 * services injected, then their post-construct method run in a composite of their own.
	 */
	private ScanResultsPart scan(PermissionEntry... targets) {
		PermissionSettings.getInstance().setRules(new ArrayList<>(Arrays.asList(targets)));
		PermissionSettings.getInstance().setGroups(new ArrayList<>());
		shell = new Shell(Display.getDefault());
		folderList = new ScanFoldersPart();
		folderList.createControls(new Composite(shell, SWT.NONE));
		addModel(folderList);
		directoryList = new ScanLdapPart();
		directoryList.createControls(new Composite(shell, SWT.NONE), service(ECommandService.class),
				service(EHandlerService.class));
		addModel(directoryList);
		ScanResultsPart results = new ScanResultsPart();
		results.partService = service(EPartService.class);
		results.stylingEngine = service(IStylingEngine.class);
		results.workbench = service(IWorkbench.class);
		results.commandService = service(ECommandService.class);
		results.handlerService = service(EHandlerService.class);
		results.createControls(new Composite(shell, SWT.NONE));
		addModel(results);

		results.fillDatabaseButton.notifyListeners(SWT.Selection, new Event());
		long end = System.currentTimeMillis() + 20000;
		while (!workbenchClosed && System.currentTimeMillis() < end) {
			UiDriver.settle(50);
		}
		assertTrue(workbenchClosed, "the scan has ended");
		return results;
	}

	private Color rowColor(int row) {
		return folderList.folderTableViewer.getTable().getItem(row).getBackground();
	}

	/**
	 * The errors the scan logged about a folder (the memberships step logs one of its own: the column names of its
	 * query are hidden constants that came out empty).
	 */
	private static List<ScanLogItem> errors(ScanResultsPart results, Path folder) {
		return results.items.stream().filter(item -> item.getSeverity() == ScanLogItem.Severity.ERROR
				&& item.getMessage().contains(folder.toString())).collect(Collectors.toList());
	}

	@Test
	void folderTreeIsStoredWithOwnersAndEntries() throws Exception {
		Path reports = Files.createDirectories(folders.resolve("Finance").resolve("Reports"));
		Path figures = Files.write(reports.resolve("q1.txt"), "figures".getBytes(StandardCharsets.UTF_8));
		Files.setPosixFilePermissions(figures, PosixFilePermissions.fromString("rw-r-----"));
		Path readme = Files.write(folders.resolve("readme.txt"), "hello".getBytes(StandardCharsets.UTF_8));
		Files.setPosixFilePermissions(readme, PosixFilePermissions.fromString("rw-r--r--"));

		ScanResultsPart results = scan(target(folders.toString()));

		assertEquals(ColorManager.getInstance().getColor(ColorKey.SCANNED), rowColor(0));
		assertTrue(errors(results, folders).isEmpty(), () -> "errors: " + errors(results, folders));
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

		ScanResultsPart results = scan(target(missing.toString()));

		assertEquals(ColorManager.getInstance().getColor(ColorKey.ERROR), rowColor(0));
		assertEquals(1, errors(results, missing).size(), () -> "log: " + results.items);
		assertEquals(1, ScanTestSupport.rows("SELECT ID FROM SCAN_LOG_ITEM WHERE SEVERITY = ? AND MESSAGE LIKE ?",
				ScanLogItem.Severity.ERROR.name(), "%" + missing + "%").size());
		assertTrue(ScanTestSupport.rows("SELECT ID FROM FILE_INFO").isEmpty());
	}

	@Test
	void uncheckedTargetIsNotScanned() throws Exception {
		PermissionEntry unchecked = target(folders.toString());
		unchecked.setValid(false);

		scan(unchecked);

		assertEquals(ColorManager.getInstance().getColor(ColorKey.WHITE), rowColor(0));
		assertTrue(ScanTestSupport.rows("SELECT ID FROM FILE_INFO").isEmpty());
	}
}
