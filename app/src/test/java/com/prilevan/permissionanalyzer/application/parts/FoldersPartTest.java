package com.prilevan.permissionanalyzer.application.parts;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prilevan.permissionanalyzer.application.OsgiTestRuntime;
import com.prilevan.permissionanalyzer.settings.UiDriver;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Folders part as a new user meets it: the settings could not be loaded, yet a folder added is kept. */
class FoldersPartTest {

	@TempDir
	Path folder;

	@Test
	void addedFolderIsKeptForTheSession() throws Exception {
		UiDriver.display();
		OsgiTestRuntime.start(Files.createTempDirectory("parts-osgi"));
		Shell shell = new Shell(UiDriver.display());
		try {
			ScanFoldersPart part = new ScanFoldersPart();
			part.createControls(new Composite(shell, SWT.NONE));
			part.pathText.setText(folder.toString());
			// the add button stands before the apply button
			Button add = (Button) part.applyButton.getParent().getChildren()[0];
			// the save that follows stops on the settings cipher and says so
			UiDriver.answering(d -> d.window instanceof MessageDialog ? 0 : UiDriver.LEAVE, () -> UiDriver.click(add));

			assertTrue(new ScanFoldersPart().folders.stream()
					.anyMatch(entry -> entry.getPath().startsWith(folder.toString())));
		} finally {
			shell.dispose();
		}
	}
}
