/*
 * Drives the report dialog as a user does, to save reports and policies, then reads them back from
 * the store. The save helper opens the dialog without blocking, then fills the first text field
 * with the name and the third with the file path. For a positive limit it also sets the spinner.
 * It presses OK, answers any message with OK and requires that no message appeared. The second
 * constructor argument is false for a report and true for a policy, as the stored isPolicy values
 * show.
 */
package com.prilevan.permissionanalyzer.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prilevan.permissionanalyzer.application.ReportDialog;
import com.prilevan.permissionanalyzer.data.Report;
import com.prilevan.permissionanalyzer.settings.UiDriver;

import java.nio.file.Path;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

/** Report / Save: the current filters are stored as a report and as a policy (the dialog the save command opens). */
class SaveReportTest extends ReportStore {

	@Test
	void currentAuditIsSavedAsReportAndAsPolicy() throws Exception {
		Shell shell = new Shell(UiDriver.display());
		try {
			// A plain report: with limit 0 the spinner is left as the dialog sets it, and the
			// stored limit is 0.
			ReportDialog report = save(new ReportDialog(shell, false, null, null, null), "Finance shares",
					home.resolve("finance.csv"), 0);
			assertEquals(Window.OK, report.getReturnCode());
			Report stored = Report.findOne("NAME = ?", "Finance shares");
			assertNotNull(stored);
			assertEquals(0, stored.getLimit());
			assertFalse(stored.isPolicy());
			// Only the beginning of the stored path is compared with the chosen file, not the
			// whole path.
			assertTrue(stored.getReportPath().startsWith(home.resolve("finance.csv").toString()), stored.getReportPath());

			// The same shell holds the second dialog. Passing true here stores a policy, with the
			// spinner's limit of 3.
			ReportDialog policy = save(new ReportDialog(shell, true, null, null, null), "At most three owners",
					home.resolve("owners.csv"), 3);
			assertEquals(Window.OK, policy.getReturnCode());
			Report storedPolicy = Report.findOne("NAME = ?", "At most three owners");
			assertNotNull(storedPolicy);
			assertEquals(3, storedPolicy.getLimit());
			assertTrue(storedPolicy.isPolicy());
		} finally {
			shell.dispose();
		}
	}

	@Test
	void secondReportOfTheSameNameIsRefused() throws Exception {
		Shell shell = new Shell(UiDriver.display());
		try {
			save(new ReportDialog(shell, false, null, null, null), "Shares of HR", home.resolve("hr.csv"), 0);
			ReportDialog again = UiDriver.openNonBlocking(new ReportDialog(shell, false, null, null, null));
			List<Text> fields = UiDriver.all(again.getShell(), Text.class);
			// The name differs from the stored "Shares of HR" only in letter case, so the refusal
			// checked below ignores case.
			fields.get(0).setText("shares of hr");
			// A different file path, so that only the name can cause the refusal.
			fields.get(2).setText(home.resolve("hr2.csv").toString());
			// Unlike in save, one message is expected here, the error about the name, answered
			// with OK.
			List<UiDriver.Seen> seen = UiDriver.answering(d -> IDialogConstants.OK_ID,
					() -> UiDriver.click(UiDriver.find(again.getShell(), IDialogConstants.OK_ID)));
			assertEquals(1, seen.size(), seen.toString());
			// the error is shown and the dialog stays open for another name
			assertTrue(!again.getShell().isDisposed());
			// OK did not close the dialog, so the test closes it itself.
			again.close();
			// The first report is still stored once under its exact name.
			assertEquals(1, Report.findAll("NAME = ?", new Object[] { "Shares of HR" }).size());
		} finally {
			shell.dispose();
		}
	}

	/* Fills the dialog as the user does (name, file, limit of a policy) and presses its OK button. */
	private static ReportDialog save(ReportDialog dialog, String name, Path file, int limit) {
		UiDriver.openNonBlocking(dialog);
		// Text fields are taken in widget order. Index 0 is the name and index 2 the file path,
		// while index 1 keeps what the dialog puts there.
		List<Text> fields = UiDriver.all(dialog.getShell(), Text.class);
		fields.get(0).setText(name);
		fields.get(2).setText(file.toString());
		// Only a positive limit changes the spinner, so a plain report keeps its initial value.
		if (limit > 0) {
			UiDriver.all(dialog.getShell(), Spinner.class).get(0).setSelection(limit);
		}
		List<UiDriver.Seen> seen = UiDriver.answering(d -> IDialogConstants.OK_ID,
				() -> UiDriver.click(UiDriver.find(dialog.getShell(), IDialogConstants.OK_ID)));
		// A valid save shows no message; any message here means the dialog refused the input.
		assertEquals(0, seen.size(), seen.toString());
		return dialog;
	}
}
