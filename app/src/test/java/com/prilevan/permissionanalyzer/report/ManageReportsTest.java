/*
 * Drives the report list dialog ReportDialog2 and the policy details dialog against reports saved
 * in the store through storedReport. Rows are found by the text of their first column, selected
 * with a Selection event, opened with a DefaultSelection event, and deleted through the table's
 * context menu. UiDriver.answering gives the answer for each dialog that opens. The static
 * AbstractInfoDialog.layoutFlag is reset in finally wherever a test sets it, and the store closed
 * by one test is reopened in finally, so that later tests start from the usual state.
 */
package com.prilevan.permissionanalyzer.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prilevan.permissionanalyzer.application.AbstractInfoDialog;
import com.prilevan.permissionanalyzer.application.PermissionReportDialog;
import com.prilevan.permissionanalyzer.application.ReportDialog;
import com.prilevan.permissionanalyzer.application.ReportDialog2;
import com.prilevan.permissionanalyzer.data.Report;
import com.prilevan.permissionanalyzer.data.StoreTestSupport;
import com.prilevan.permissionanalyzer.data.util.DBUtil;
import com.prilevan.permissionanalyzer.settings.UiDriver;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.Test;

/** Report / Manage reports: the stored reports are listed, opened and deleted from the list's context menu. */
class ManageReportsTest extends ReportStore {

	@Test
	void reportsAreListedOpenedAndDeleted() throws Exception {
		Report kept = storedReport("Project shares", 0, home.resolve("projects.csv"));
		Report deleted = storedReport("Old shares", 0, home.resolve("old.csv"));
		Shell shell = new Shell(UiDriver.display());
		try {
			// openNonBlocking returns with the dialog open, so the test can act on its widgets.
			ReportDialog2 dialog = UiDriver.openNonBlocking(new ReportDialog2(shell, false));
			Table table = UiDriver.all(dialog.getShell(), Table.class).get(0);
			assertTrue(names(table).contains("Project shares"), names(table).toString());
			assertTrue(names(table).contains("Old shares"), names(table).toString());

			// open: a double click shows the report in the report dialog
			select(table, "Project shares");
			// The report dialog that the double click opens is cancelled. Exactly one dialog must
			// appear, and it shows the report's name.
			List<UiDriver.Seen> opened = UiDriver.answering(d -> IDialogConstants.CANCEL_ID,
					() -> table.notifyListeners(SWT.DefaultSelection, new Event()));
			assertEquals(1, opened.size(), opened.toString());
			assertTrue(opened.get(0).window instanceof ReportDialog, opened.toString());
			assertTrue(opened.get(0).texts.contains("Project shares"), opened.get(0).texts);

			// delete: the context menu asks first
			select(table, "Old shares");
			MenuItem delete = menuItem(table, "Delete report");
			// OK confirms the question that the delete item asks. Afterwards the row is gone from
			// both the store and the table, while the other report keeps its id.
			List<UiDriver.Seen> asked = UiDriver.answering(d -> IDialogConstants.OK_ID, () -> UiDriver.click(delete));
			assertEquals(1, asked.size(), asked.toString());
			assertNull(Report.findById(deleted.getId()));
			assertEquals(kept.getId(), Report.findOne("NAME = ?", "Project shares").getId());
			assertTrue(!names(table).contains("Old shares"), names(table).toString());
			dialog.close();
		} finally {
			shell.dispose();
		}
	}

	@Test
	void aReportWithoutFiltersIsDeletedWithTheLayoutFlagSet() throws Exception {
		Report deleted = storedReport("Unfiltered shares", 0, home.resolve("unfiltered.csv"));
		Shell shell = new Shell(UiDriver.display());
		try {
			ReportDialog2 dialog = UiDriver.openNonBlocking(new ReportDialog2(shell, false));
			Table table = UiDriver.all(dialog.getShell(), Table.class).get(0);
			// The flag is set after the list is built and before the delete, so only the delete
			// path runs with it.
			AbstractInfoDialog.layoutFlag = 1;
			select(table, "Unfiltered shares");
			MenuItem delete = menuItem(table, "Delete report");
			UiDriver.answering(d -> IDialogConstants.OK_ID, () -> UiDriver.click(delete));
			assertNull(Report.findById(deleted.getId()));
			assertTrue(!names(table).contains("Unfiltered shares"), names(table).toString());
			dialog.close();
		} finally {
			AbstractInfoDialog.layoutFlag = 0;
			shell.dispose();
		}
	}

	@Test
	void exportingAllAfterTheListFailedToLoadExportsNothing() throws Exception {
		Shell shell = new Shell(UiDriver.display());
		try {
			// the store is gone when the list is opened: its query fails and the user is told
			DBUtil.closeConnection();
			ReportDialog2[] dialog = new ReportDialog2[1];
			List<UiDriver.Seen> errors = UiDriver.answering(
					d -> d.window instanceof ReportDialog2 ? UiDriver.LEAVE : UiDriver.CLOSE,
					() -> dialog[0] = UiDriver.openNonBlocking(new ReportDialog2(shell, false)));
			// At least one dialog other than the list must have appeared, which is the error shown
			// to the user.
			assertTrue(errors.stream().anyMatch(d -> !(d.window instanceof ReportDialog2)), errors.toString());

			// the export button then finds an empty list
			UiDriver.click(UiDriver.find(dialog[0].getShell(), IDialogConstants.YES_TO_ALL_ID));
			assertEquals(0, UiDriver.all(dialog[0].getShell(), Table.class).get(0).getItemCount());
			dialog[0].close();
		} finally {
			// The store is reopened so that the close in @AfterEach and the later tests find one.
			StoreTestSupport.openStore(home);
			shell.dispose();
		}
	}

	@Test
	void policyDetailsShowOneHeaderWithTheLayoutFlagSet() throws Exception {
		Report policy = storedReport("Policy details", 5, home.resolve("policy.csv"));
		Shell shell = new Shell(UiDriver.display());
		AbstractInfoDialog.layoutFlag = 1;
		try {
			// The three filter lists of the stored report are passed in as they are.
			PermissionReportDialog details = new PermissionReportDialog(shell, policy.getMemberFilters(),
					policy.getPermissionFilters(), policy.getFolderFilters(), true);
			// the files are loaded in a progress dialog that closes itself
			UiDriver.answering(d -> UiDriver.LEAVE, () -> UiDriver.openNonBlocking(details));
			// the dialog's area holds the header, the report below it and the buttons
			Composite report = UiDriver.all(details.getShell(), Tree.class).get(0).getParent();
			// The tree's parent is the report composite. Its parent holds three children, with the
			// report second, between the header and the buttons.
			assertEquals(3, report.getParent().getChildren().length);
			assertEquals(report, report.getParent().getChildren()[1]);
			details.close();
		} finally {
			AbstractInfoDialog.layoutFlag = 0;
			shell.dispose();
		}
	}

	/**
	 * Collects the text of column 0 of every row in table order. It is used both to find a row and
	 * to check that a row is gone.
	 */
	private static List<String> names(Table table) {
		List<String> names = new ArrayList<>();
		for (TableItem item : table.getItems()) {
			names.add(item.getText(0));
		}
		return names;
	}

	private static void select(Table table, String name) {
		int index = names(table).indexOf(name);
		// setSelection does not notify listeners, so the Selection event is sent by hand for the
		// dialog to see the choice.
		table.setSelection(index);
		table.notifyListeners(SWT.Selection, new Event());
	}

	/* The item of the list's context menu with the given text, as the menu shows it for the selection. */
	private static MenuItem menuItem(Table table, String text) {
		Menu menu = table.getMenu();
		// Show is sent before the items are read so that the menu's listener can prepare them for
		// the current selection. Items are then matched by the prefix of their text.
		menu.notifyListeners(SWT.Show, new Event());
		for (MenuItem item : menu.getItems()) {
			if (item.getText().startsWith(text)) {
				return item;
			}
		}
		// If no item starts with the text, the test fails and names the item.
		throw new AssertionError("no menu item " + text);
	}
}
