package com.prilevan.permissionanalyzer.application.parts;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prilevan.permissionanalyzer.application.OsgiTestRuntime;
import com.prilevan.permissionanalyzer.scan.ScanTestSupport;
import com.prilevan.permissionanalyzer.settings.UiDriver;

import java.nio.file.Path;

import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Folders part as a new user meets it: the settings could not be loaded, yet a folder added is kept. */
class FoldersPartTest {

	@TempDir
	Path folder;

	@Test
	void addedFolderIsKeptForTheSession() throws Exception {
		OsgiTestRuntime.startWithDisplay();
		Shell shell = new Shell(UiDriver.display());
		try {
			ScanTestSupport.make(ScanFoldersPart.class, shell);
			ScanTestSupport.addFolder(folder.toString());

			assertTrue(new ScanFoldersPart().folders.stream()
					.anyMatch(entry -> entry.getPath().startsWith(folder.toString())));
		} finally {
			shell.dispose();
		}
	}
}
