/*
 * Drives two Folders screens on real SWT shells inside the OSGi test runtime. The first test adds
 * a temp folder through the scan-folder part and checks that a fresh part instance lists it. The
 * second edits a share entry in ProfileDialog and checks that its executable flag stays off while
 * writable stays on. Each test calls startWithDisplay, which sets the framework up only on the
 * first call in the JVM.
 */
package com.prilevan.permissionanalyzer.application.parts;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prilevan.permissionanalyzer.application.OsgiTestRuntime;
import com.prilevan.permissionanalyzer.application.ProfileDialog;
import com.prilevan.permissionanalyzer.application.ShareEntry;
import com.prilevan.permissionanalyzer.scan.ScanTestSupport;
import com.prilevan.permissionanalyzer.settings.UiDriver;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Folders part as a new user meets it: the settings could not be loaded, yet a folder added is kept. */
class FoldersPartTest {

	/**
	 * JUnit gives each test a new folder, so its path is unique to look for.
	 */
	@TempDir
	Path folder;

	@Test
	void addedFolderIsKeptForTheSession() throws Exception {
		OsgiTestRuntime.startWithDisplay();
		Shell shell = new Shell(UiDriver.display());
		try {
			ScanTestSupport.make(ScanFoldersPart.class, shell);
			ScanTestSupport.addFolder(folder.toString());

			// A second, new ScanFoldersPart is read, so the folder must be kept outside the
			// instance that added it; startsWith also accepts a stored path that extends the temp
			// path.
			assertTrue(new ScanFoldersPart().folders.stream()
					.anyMatch(entry -> entry.getPath().startsWith(folder.toString())));
		} finally {
			shell.dispose();
		}
	}

	@Test
	void anEntrysExecutableFlagIsShownAndKeptApartFromItsWritableFlag() throws Exception {
		OsgiTestRuntime.startWithDisplay();
		Shell shell = new Shell(UiDriver.display());
		try {
			ShareEntry entry = new ShareEntry();
			entry.setFolderPath(folder.toString());
			entry.setWritable(true);
			entry.setExecutable(false);
			// The dialog is opened so the test can go on to read and drive its widgets.
			ProfileDialog dialog = UiDriver.openNonBlocking(new ProfileDialog(shell, entry, new ArrayList<>()));
			// enabled, readable, writable, executable
			List<Button> checks = UiDriver.all(dialog.getShell(), Button.class).stream()
					.filter(button -> (button.getStyle() & SWT.CHECK) != 0).collect(Collectors.toList());
			// Index 3 is the executable box in the order given above; false was set on the entry,
			// so the box must be clear.
			assertFalse(checks.get(3).getSelection());

			// The first text field is filled with the folder path before OK is clicked.
			UiDriver.all(dialog.getShell(), Text.class).get(0).setText(folder.toString());
			UiDriver.click(UiDriver.find(dialog.getShell(), IDialogConstants.OK_ID));
			// Writable was true and executable false, so both surviving OK shows the dialog writes
			// them to separate flags.
			assertTrue(entry.isWritable());
			assertFalse(entry.isExecutable());
		} finally {
			shell.dispose();
		}
	}
}
