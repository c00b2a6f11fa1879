/*
 * Tests that run the audit perspective's write commands through their real handlers and then check
 * both the files under fx.root and the rows in the store. Before each test the audit tree is
 * opened. A test then selects a file or folder through the fixture and queues actions in
 * fx.dialogActions, which are applied to the handler's dialogs in the order they open. Finally it
 * calls fx.execute and compares the path's POSIX permissions or owner, and columns read with
 * AuditFixture.column, against the expected values.
 */
package com.prilevan.permissionanalyzer.audit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prilevan.permissionanalyzer.application.handlers.menu.ChangeACLInheritanceHandler;
import com.prilevan.permissionanalyzer.application.handlers.menu.ChangeOwnerHandler;
import com.prilevan.permissionanalyzer.application.handlers.toolbar.ExportHandler;
import com.prilevan.permissionanalyzer.application.handlers.toolbar.ModifyACEHandler;
import com.prilevan.permissionanalyzer.application.parts.AclPart;
import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.data.Member;
import com.prilevan.permissionanalyzer.settings.UiDriver;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.nio.file.attribute.UserPrincipal;
import java.util.List;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * The commands of the audit perspective that change the security of real files, through the Windows security
 * stand-in: modify an access entry, re-enable inheritance, change the owner; and the export of the current view.
 */
class AuditWriteJobsTest {

	/**
	 * Registered as an instance extension, so each test gets its own fixture, which supplies the
	 * shell, display, file root, home directory and store.
	 */
	@RegisterExtension
	final AuditFixture fx = new AuditFixture();

	@BeforeEach
	void openAuditTree() throws Exception {
		// selectInTree and fx.filePart depend on the audit tree, so it must be open before any
		// test body runs.
		fx.openAuditTree();
	}

	@Test
	void groupEntryOfAFolderIsTurnedIntoADenyEntry() throws Exception {
		// The access-list part is made before Finance is selected; its tree is later found as the
		// only Tree in the shell that is not the file tree.
		AclPart aclPart = fx.makePart(AclPart.class, AuditFixture.ACL_PART);
		FileInfo finance = fx.selectInTree("Finance");
		Path path = fx.root.resolve("Finance");
		// The group starts with r-x on Finance, so turning its entry into a deny should remove
		// exactly that and leave rwx------.
		assertEquals("rwxr-x---", PosixFilePermissions.toString(Files.getPosixFilePermissions(path)));
		// select the entry of the group in the access list
		Tree aclTree = AuditFixture.find(fx.shell, Tree.class, t -> t != fx.filePart.getTree().getTree());
		AclItem groupEntry = null;
		// getText and spin let the tree fill each item before getData is read; if several entries
		// are groups, the last one found stays selected.
		for (TreeItem item : aclTree.getItems()) {
			item.getText();
			fx.spin();
			AclItem entry = (AclItem) item.getData();
			if (entry.resolveMember(true).isGroup()) {
				aclTree.setSelection(item);
				groupEntry = entry;
			}
		}
		// ModifyACEHandler runs after this check, so the entry it edits is the one the part
		// reports as selected.
		assertTrue(groupEntry != null && aclPart.getSelectedItem() == groupEntry);
		// in the edit dialog: deny instead of allow, then apply
		fx.dialogActions.add(dialog -> {
			// The first radio button in the dialog is taken as allow and the next different radio
			// as deny, so this relies on the dialog's widget order.
			Button allow = AuditFixture.find(dialog, Button.class, b -> (b.getStyle() & SWT.RADIO) != 0);
			Button deny = AuditFixture.find(dialog, Button.class, b -> (b.getStyle() & SWT.RADIO) != 0 && b != allow);
			allow.setSelection(false);
			deny.setSelection(true);
		});

		fx.execute(new ModifyACEHandler(), fx.shell);

		// The closed-dialog list is passed as a lazy message, so a failure shows which dialogs
		// were closed and how.
		assertEquals("rwx------", PosixFilePermissions.toString(Files.getPosixFilePermissions(path)),
				fx.closedDialogs::toString);
		// The stored entry is flagged BLOCKED and still belongs to Finance, so the edit changed
		// the existing row in place instead of moving it.
		assertEquals(Boolean.TRUE, AuditFixture.column("SELECT BLOCKED FROM ACL_ITEM WHERE ID = ?", groupEntry.getId())
				.get(0));
		assertEquals(finance.getId(), groupEntry.getFileInfoId());
	}

	@Test
	void inheritanceIsEnabledAgainOnAFolderThatBlocksIt() throws Exception {
		FileInfo staff = fx.selectInTree("Staff");
		// Staff is marked hidden and saved so the test can tell afterwards that the handler
		// cleared the flag on this folder.
		staff.setHidden(true);
		staff.save();
		ChangeACLInheritanceHandler handler = new ChangeACLInheritanceHandler();
		// The "false" parameter must be executable before the run and not after it, once the
		// folder no longer blocks inheritance.
		assertTrue(fx.canExecute(handler, "false"));

		fx.execute(handler, fx.shell, "false");

		assertEquals(Boolean.FALSE,
				AuditFixture.column("SELECT INHERITABLE FROM FILE_INFO WHERE ID = ?", staff.getId()).get(0));
		assertFalse(FileInfo.findById(staff.getId()).isHidden());
		assertFalse(fx.canExecute(handler, "false"));
	}

	@Test
	void inheritanceOfAllFilesStopsWhenItsProgressIsCancelled() throws Exception {
		// Every FILE_INFO row is hidden first, so after the run any row that is no longer hidden
		// is one the handler changed.
		List<Object> ids = AuditFixture.column("SELECT ID FROM FILE_INFO");
		for (Object id : ids) {
			FileInfo file = FileInfo.findById((Integer) id);
			file.setHidden(true);
			file.save();
		}
		// cancel is pressed in the progress of the files (the second progress dialog) as soon as its run has begun:
		// before the refresh of the first file, which the run waits for
		int[] progressDialogs = new int[1];
		// The filter sees every Show event and counts only shells whose data is a
		// ProgressMonitorDialog. On the second such shell it takes the first Button found and
		// clicks it through asyncExec, so the click comes after the Show has been handled.
		Listener cancel = event -> {
			if (event.widget instanceof Shell && event.widget.getData() instanceof ProgressMonitorDialog
					&& ++progressDialogs[0] == 2) {
				Button button = AuditFixture.find((Shell) event.widget, Button.class, b -> true);
				event.display.asyncExec(() -> button.notifyListeners(SWT.Selection, new Event()));
			}
		};
		// The filter is removed in finally so it cannot press buttons in dialogs of later tests.
		fx.display.addFilter(SWT.Show, cancel);
		try {
			fx.execute(new ChangeACLInheritanceHandler(), fx.shell, "");
		} finally {
			fx.display.removeFilter(SWT.Show, cancel);
		}

		int changed = 0;
		for (Object id : ids) {
			changed += FileInfo.findById((Integer) id).isHidden() ? 0 : 1;
		}
		// Exactly two progress dialogs must have been shown, so the cancel reached the files'
		// progress and not the first one.
		assertEquals(2, progressDialogs[0]);
		// With the cancel arriving before the first refresh, 0 or 1 changed files pass; for
		// example, 2 changed files out of all ids fails.
		assertTrue(changed <= 1, changed + " of " + ids.size() + " files were changed");
	}

	@Test
	void exportOfTheSelectedFolderWithTheTestModeSetHoldsThatFolderOnly() throws Exception {
		// The selection is set on the viewer directly, so the export handler sees Finance as the
		// current selection.
		fx.filePart.getTree().setSelection(new StructuredSelection(fx.selectInTree("Finance")));
		Path file = fx.home.resolve("finance.html");
		// the view's filters are applied first (OK); the export dialog offers the selected folder (and those below it),
		// and the report file is typed in
		fx.dialogActions.add(dialog -> { });
		fx.dialogActions.add(dialog -> UiDriver.all(dialog, Text.class).get(1).setText(file.toString()));
		// testMode is a static flag, so it is reset in finally to keep it from reaching other
		// tests.
		ModifyACEHandler.testMode = true;
		try {
			fx.execute(new ExportHandler(), fx.shell);
		} finally {
			ModifyACEHandler.testMode = false;
		}

		String text = String.join("\n", Files.readAllLines(file, StandardCharsets.UTF_8));
		// The report must name the budget.txt path under Finance and no path under Public, which
		// is a sibling of the selected folder.
		assertTrue(text.contains(fx.root.resolve("Finance").resolve("budget.txt").toString()), text);
		assertFalse(text.contains(fx.root.resolve("Public").toString()), text);
	}

	@Test
	void ownerOfAFileIsChanged() throws Exception {
		Path budget = fx.root.resolve("Finance").resolve("budget.txt");
		// The principal is looked up on the same file system as the file, so the comparison with
		// Files.getOwner compares like with like.
		UserPrincipal nobody = budget.getFileSystem().getUserPrincipalLookupService().lookupPrincipalByName("nobody");
		FileInfo file = fx.selectInTree("budget.txt");
		// the owner is typed as DOMAIN\name; the handler keeps what follows the separator
		fx.dialogActions.add(dialog -> AuditFixture.find(dialog, Text.class, t -> true).setText("\\nobody"));

		// The queued action types the Java text "\\nobody", that is \nobody, an empty domain
		// followed by the name.
		fx.execute(new ChangeOwnerHandler(), fx.shell);

		assertEquals(nobody, Files.getOwner(budget), fx.closedDialogs::toString);
		// The stored MEMBER_ID is read as an Integer and resolved to a Member, whose name must be
		// the bare name without a domain part.
		Member owner = Member.findById((Integer) AuditFixture.column("SELECT MEMBER_ID FROM FILE_INFO WHERE ID = ?",
				file.getId()).get(0));
		assertEquals("nobody", owner.getName());
	}
}
