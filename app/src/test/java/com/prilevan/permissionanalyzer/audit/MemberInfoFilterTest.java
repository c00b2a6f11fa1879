/*
 * Opens a group's MemberInfoDialog and, from a dialog action that runs while it is open, types
 * into the search field and presses Enter. The member count after each step is recorded in listed,
 * and the assertions run only after open returns.
 */
package com.prilevan.permissionanalyzer.audit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prilevan.permissionanalyzer.application.MemberInfoDialog;
import com.prilevan.permissionanalyzer.settings.UiDriver;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** The member dialog of a group: Enter in its name filter narrows the members it lists. */
class MemberInfoFilterTest {

	@RegisterExtension
	final AuditFixture fx = new AuditFixture();

	@Test
	void enterInTheFilterListsOnlyTheMatchingMembers() throws Exception {
		String user = fx.owner.getName();

		// The dialog is built before the action is queued, so the lambda can read its members
		// while it is shown.
		MemberInfoDialog dialog = new MemberInfoDialog(fx.shell, fx.group);
		List<Integer> listed = new ArrayList<Integer>();
		fx.dialogActions.add(shell -> {
			listed.add(dialog.getMembers().size());
			Text filter = AuditFixture.find(shell, Text.class, t -> (t.getStyle() & SWT.SEARCH) != 0);
			filter.setText("no such member");
			UiDriver.pressEnter(filter);
			listed.add(dialog.getMembers().size());
			filter.setText(user);
			UiDriver.pressEnter(filter);
			assertTrue(dialog.getMembers().stream().allMatch(m -> m.getName().contains(user)));
			listed.add(dialog.getMembers().size());
			// Enter filters and leaves the dialog open
			listed.add(shell.isDisposed() ? -1 : 1);
		});
		dialog.open();

		// A size of 4 proves that the action ran to its end; for example, [3, 0, 1, 1] passes.
		assertEquals(4, listed.size(), listed::toString);
		assertTrue(listed.get(0) > 0, listed::toString);
		assertEquals(0, listed.get(1));
		assertTrue(listed.get(2) > 0, listed::toString);
		assertEquals(1, listed.get(3));
	}
}
