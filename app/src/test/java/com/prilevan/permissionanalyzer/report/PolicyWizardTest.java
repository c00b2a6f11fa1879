package com.prilevan.permissionanalyzer.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prilevan.permissionanalyzer.application.ReportPage;
import com.prilevan.permissionanalyzer.data.Report;

import java.nio.file.Path;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Report / Policy wizard: its six pages are stepped through and the policy is stored on finish. */
class PolicyWizardTest {

	private static Path home;

	@BeforeAll
	static void openStore() throws Exception {
		home = ReportStore.open();
	}

	@Test
	void policyIsStoredAfterTheLastPage() throws Exception {
		Shell shell = new Shell(ReportUi.display());
		try {
			ReportPage wizard = ReportUi.openNonBlocking(new ReportPage(shell));
			Button next = ReportUi.button(wizard.getShell(), IDialogConstants.NEXT_ID);
			Button finish = ReportUi.button(wizard.getShell(), IDialogConstants.FINISH_ID);
			assertFalse(finish.isEnabled());

			// the first page wants a name before it lets the user go on
			Text name = ReportUi.all(wizard.getPages().get(0), Text.class).get(0);
			name.setText("No everyone on finance");
			name.notifyListeners(SWT.KeyUp, new Event());
			assertTrue(next.isEnabled());
			for (int page = 1; page <= 4; page++) {
				ReportUi.click(next);
			}
			Text path = ReportUi.all(wizard.getPages().get(4), Text.class).get(0);
			path.setText(home.resolve("policy.csv").toString());
			ReportUi.click(next);
			assertTrue(finish.isEnabled());

			List<ReportUi.Seen> seen = ReportUi.answering(d -> IDialogConstants.OK_ID, () -> ReportUi.click(finish));
			assertEquals(0, seen.size(), seen.toString());
			assertEquals(IDialogConstants.FINISH_ID, wizard.getReturnCode());
			Report policy = Report.findByName("No everyone on finance");
			assertNotNull(policy);
			assertTrue(policy.getLimit() > 0);
		} finally {
			shell.dispose();
		}
	}
}
