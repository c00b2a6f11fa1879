package com.prilevan.permissionanalyzer.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prilevan.permissionanalyzer.application.ReportPage;
import com.prilevan.permissionanalyzer.data.Report;
import com.prilevan.permissionanalyzer.settings.UiDriver;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

/** Report / Policy wizard: its six pages are stepped through and the policy is stored on finish. */
class PolicyWizardTest extends ReportStore {

	@Test
	void policyIsStoredAfterTheLastPage() throws Exception {
		Shell shell = new Shell(UiDriver.display());
		try {
			ReportPage wizard = UiDriver.openNonBlocking(new ReportPage(shell));
			Button next = UiDriver.find(wizard.getShell(), IDialogConstants.NEXT_ID);
			Button finish = UiDriver.find(wizard.getShell(), IDialogConstants.FINISH_ID);
			assertFalse(finish.isEnabled());

			// the first page wants a name before it lets the user go on
			Text name = UiDriver.all(wizard.getPages().get(0), Text.class).get(0);
			name.setText("No everyone on finance");
			name.notifyListeners(SWT.KeyUp, new Event());
			assertTrue(next.isEnabled());
			for (int page = 1; page <= 4; page++) {
				UiDriver.click(next);
			}
			Text path = UiDriver.all(wizard.getPages().get(4), Text.class).get(0);
			path.setText(home.resolve("policy.csv").toString());
			UiDriver.click(next);
			assertTrue(finish.isEnabled());

			List<UiDriver.Seen> seen = UiDriver.answering(d -> IDialogConstants.OK_ID, () -> UiDriver.click(finish));
			assertEquals(0, seen.size(), seen.toString());
			assertEquals(IDialogConstants.FINISH_ID, wizard.getReturnCode());
			Report policy = Report.findOne("NAME = ?", "No everyone on finance");
			assertNotNull(policy);
			assertTrue(policy.getLimit() > 0);
		} finally {
			shell.dispose();
		}
	}
}
