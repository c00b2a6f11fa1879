package com.prilevan.permissionanalyzer.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prilevan.permissionanalyzer.application.ReportPage;
import com.prilevan.permissionanalyzer.application.WildcardInputDialog;
import com.prilevan.permissionanalyzer.data.Report;
import com.prilevan.permissionanalyzer.settings.UiDriver;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.Test;

/** Report / Policy wizard: its six pages are stepped through, a group filter added, and the policy is stored on finish. */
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
			UiDriver.click(next);
			// the group filter page: the wildcard button (the third) adds the group name typed into its input dialog
			Button wildcard = UiDriver.all(wizard.getPages().get(1), Button.class).get(2);
			UiDriver.answering(d -> {
				if (d.window instanceof WildcardInputDialog) {
					UiDriver.all(d.shell, Text.class).get(0).setText("Everyone");
					return WildcardInputDialog.EXCLUDE_RETURN_CODE;
				}
				return IDialogConstants.OK_ID;
			}, () -> UiDriver.click(wildcard));
			for (int page = 2; page <= 4; page++) {
				UiDriver.click(next);
			}
			Text path = UiDriver.all(wizard.getPages().get(4), Text.class).get(0);
			path.setText(home.resolve("policy.csv").toString());
			UiDriver.click(next);
			assertTrue(finish.isEnabled());
			// the summary lists the policy's filters, the group name among them
			Tree summary = UiDriver.all(wizard.getPages().get(5), Tree.class).get(0);
			assertTrue(Arrays.stream(summary.getItems()).anyMatch(i -> i.getText().contains("Everyone")));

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

	@Test
	void theScopeIsTheSelectedRadioNotTheDeselectedOne() throws Exception {
		Shell shell = new Shell(UiDriver.display());
		try {
			ReportPage wizard = UiDriver.openNonBlocking(new ReportPage(shell));
			Composite scopePage = wizard.getPages().get(0);
			List<Button> radios = UiDriver.all(scopePage, Button.class).stream()
					.filter(b -> (b.getStyle() & SWT.RADIO) != 0).toList();
			// a click on the third radio selects it and deselects the first, and both of them report it
			radios.get(2).setSelection(true);
			radios.get(0).setSelection(false);
			UiDriver.click(radios.get(2));
			UiDriver.click(radios.get(0));
			Method scope = scopePage.getClass().getMethod("getScope");
			scope.setAccessible(true);
			assertEquals(radios.get(2).getData(), scope.invoke(scopePage));
		} finally {
			shell.dispose();
		}
	}
}
