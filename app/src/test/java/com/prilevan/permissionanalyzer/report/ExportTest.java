package com.prilevan.permissionanalyzer.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prilevan.permissionanalyzer.application.ReportDialog;
import com.prilevan.permissionanalyzer.application.ReportWriter;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.settings.UiDriver;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

/**
 * Export: the export dialog of the toolbar command makes a report of the current view and writes it to the chosen
 * file; a file that cannot be written gets the program's error message.
 */
class ExportTest extends ReportStore {

	@Test
	void currentViewIsExportedToTheChosenFile() throws Exception {
		FileInfo folder = storedFolder("Projects");
		storedEntry(folder, storedMember("builders", true));
		Path file = home.resolve("export").resolve("projects.csv");

		ReportDialog dialog = export(file);
		assertEquals(Window.OK, dialog.getReturnCode());
		List<UiDriver.Seen> seen = UiDriver.answering(d -> 0,
				() -> ReportWriter.showReportDialog(dialog.getReport(), null, true, false));

		assertFalse(seen.stream().anyMatch(d -> d.window instanceof MessageDialog), seen.toString());
		String text = String.join("\n", Files.readAllLines(file, StandardCharsets.UTF_8));
		assertTrue(text.contains("builders"), text);
	}

	@Test
	void fileThatCannotBeWrittenIsReported() throws Exception {
		Path blocker = Files.createFile(home.resolve("not-a-folder"));
		ReportDialog dialog = export(blocker.resolve("report.csv"));
		List<UiDriver.Seen> seen = UiDriver.answering(d -> 0,
				() -> ReportWriter.showReportDialog(dialog.getReport(), null, true, false));

		assertTrue(seen.stream().anyMatch(d -> d.window instanceof MessageDialog), seen.toString());
		assertFalse(Files.exists(blocker.resolve("report.csv")));
	}

	/* The export dialog as the toolbar command opens it (nothing selected), with the file typed in. */
	private static ReportDialog export(Path file) {
		Shell shell = new Shell(UiDriver.display());
		ReportDialog dialog = UiDriver.openNonBlocking(new ReportDialog(shell, (FileInfo) null));
		List<Text> fields = UiDriver.all(dialog.getShell(), Text.class);
		// description, report file, copy folder, comment
		fields.get(1).setText(file.toString());
		List<UiDriver.Seen> seen = UiDriver.answering(d -> 0,
				() -> UiDriver.click(UiDriver.find(dialog.getShell(), IDialogConstants.OK_ID)));
		assertEquals(0, seen.size(), seen.toString());
		shell.dispose();
		return dialog;
	}
}
