/*
 * Exercises the detail parts of the audit perspective against the scanned tree that AuditFixture
 * opens before each test. Most tests make a part through the fixture, open it with its toolbar
 * handler or select a file by name, and then read what the part loaded. The clipboard tests run
 * the copy handlers and read the text back through a fresh Clipboard. Tests that set static flags
 * or the settings' ready state reset them in finally, because that state is shared by every test
 * in the JVM.
 */
package com.prilevan.permissionanalyzer.audit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prilevan.permissionanalyzer.application.FlagLabelProvider;
import com.prilevan.permissionanalyzer.application.NameLabelProvider;
import com.prilevan.permissionanalyzer.application.OwnerLabelProvider;
import com.prilevan.permissionanalyzer.application.PercentLabelProvider;
import com.prilevan.permissionanalyzer.application.PermissionSettings;
import com.prilevan.permissionanalyzer.application.RuntimeFlags;
import com.prilevan.permissionanalyzer.application.handlers.toolbar.CopyAclItemsToClipboardHandler;
import com.prilevan.permissionanalyzer.application.handlers.toolbar.CopyMembersToClipboardHandler;
import com.prilevan.permissionanalyzer.application.handlers.toolbar.OpenACLPartHandler;
import com.prilevan.permissionanalyzer.application.handlers.toolbar.OpenAllMembersPartHandler;
import com.prilevan.permissionanalyzer.application.handlers.toolbar.OpenEffectivePermissionsPartHandler;
import com.prilevan.permissionanalyzer.application.handlers.toolbar.SeachMembersOnSelectedFileHandler;
import com.prilevan.permissionanalyzer.application.handlers.toolbar.TraceHideInheritedToolControl;
import com.prilevan.permissionanalyzer.application.parts.AclPart;
import com.prilevan.permissionanalyzer.application.parts.AllMembersPart;
import com.prilevan.permissionanalyzer.application.parts.EffectivePermissionsPart;
import com.prilevan.permissionanalyzer.application.parts.FilterMemberPart;
import com.prilevan.permissionanalyzer.application.parts.FilterPermissionPart;
import com.prilevan.permissionanalyzer.application.parts.TracePart;
import com.prilevan.permissionanalyzer.application.util.ColorKey;
import com.prilevan.permissionanalyzer.application.util.ColorManager;
import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.data.Member;
import com.prilevan.permissionanalyzer.scan.ScanTestSupport;
import com.prilevan.permissionanalyzer.settings.UiDriver;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * The detail parts of a file selected in the audit tree: its access list, the effective permissions of its members,
 * all members, the trace of a member, the member search and the clipboard copies.
 */
class AuditDetailPartsTest {

	/**
	 * Part ids under which the fixture registers parts; handlers and lookups find the parts by
	 * these strings.
	 */
	private static final String EFFECTIVE_PART = "com.prilevan.permissionanalyzer.application.part.effectivepermissionspart";

	private static final String ALL_MEMBERS_PART = "com.prilevan.permissionanalyzer.application.part.allmemberspart";

	private static final String TRACE_PART = "com.prilevan.permissionanalyzer.application.part.tracepart";

	private static final String PERMISSION_PART = "com.prilevan.permissionanalyzer.application.part.filterpermissionpart";

	@RegisterExtension
	final AuditFixture fx = new AuditFixture();

	@BeforeEach
	void openAuditTree() throws Exception {
		fx.openAuditTree();
	}

	/** Makes a detail part and opens it with its toolbar handler, which looks the part up by its hidden id. */
	private <T> T openedByHandler(Class<T> type, String id, Object handler) throws Exception {
		// The order matters: the part is made and registered, then queued as the answer to the
		// handler's hidden-id lookup, and only then is the handler run. The assertion checks that
		// the part activated is that same one.
		T part = fx.makePart(type, id);
		fx.parts.hiddenIdLookups.add(fx.parts.byId.get(id));
		fx.execute(handler);
		assertTrue(fx.parts.activated.contains(fx.parts.byId.get(id)));
		return part;
	}

	@Test
	void aclOfAFolderIsShown() throws Exception {
		AclPart aclPart = openedByHandler(AclPart.class, AuditFixture.ACL_PART, new OpenACLPartHandler());

		// Finance is selected after the part is open, so the part receives the selection the way
		// it would from the tree.
		FileInfo finance = fx.selectInTree("Finance");

		// rwxr-x---: an entry for the owner and one for the group
		assertEquals(2, aclPart.getItems().size());
		// Each item must carry Finance's id, not that of a parent or sibling.
		for (AclItem item : aclPart.getItems()) {
			assertEquals(finance.getId(), item.getFileInfoId());
		}
	}

	@Test
	void aFileWithAnEmptyAccessListIsGreyWhileTheRuntimeFlagIsSet() {
		FileInfo file = new FileInfo("new.txt");
		// The access list is set but empty, not null, which is the case under test.
		file.setAcl(new ArrayList<AclItem>());
		Object grey = ColorManager.getInstance().getColor(ColorKey.GREY);
		// The flag is static, so it is cleared in finally to keep later tests from seeing it on.
		RuntimeFlags.enabled = true;
		try {
			assertEquals(grey, new NameLabelProvider(false).getForeground(file));
			assertEquals(grey, new OwnerLabelProvider().getForeground(file));
			assertEquals(grey, new FlagLabelProvider().getForeground(file));
			assertEquals(grey, new PercentLabelProvider().getForeground(file));
		} finally {
			RuntimeFlags.enabled = false;
		}
	}

	@Test
	void effectivePermissionsOfAFolderShowItsMembers() throws Exception {
		EffectivePermissionsPart part = openedByHandler(EffectivePermissionsPart.class, EFFECTIVE_PART,
				new OpenEffectivePermissionsPartHandler());

		fx.selectInTree("Public");

		List<String> names = new ArrayList<String>();
		// Every member the part computed for Public must carry effective permissions, and the
		// owner must be among them.
		for (Member member : part.getContentProvider().getChildMembers()) {
			names.add(member.getName());
			assertNotNull(member.getEffectivePermissions());
		}
		assertTrue(names.contains(fx.owner.getName()), names::toString);
	}

	@Test
	void effectivePermissionsAreShownWhenTheSettingsBecameReadyAfterThePartWasMade() throws Exception {
		EffectivePermissionsPart part = openedByHandler(EffectivePermissionsPart.class, EFFECTIVE_PART,
				new OpenEffectivePermissionsPartHandler());
		// the preferences dialog turns the analysis on while the part is open, so the part has no summary
		PermissionSettings.getInstance().setReady(true);
		// The ready state is set back to false in finally, so later tests run with the analysis
		// off again.
		try {
			fx.selectInTree("Public");

			List<String> names = new ArrayList<String>();
			for (Member member : part.getContentProvider().getChildMembers()) {
				names.add(member.getName());
			}
			assertTrue(names.contains(fx.owner.getName()), names::toString);
		} finally {
			PermissionSettings.getInstance().setReady(false);
		}
	}

	@Test
	void allMembersOfTheTreeAreLoaded() throws Exception {
		// The members are loaded through the part's load button, as done in loadedAllMembersPart.
		AllMembersPart part = loadedAllMembersPart();

		List<String> names = new ArrayList<String>();
		for (Member member : part.getMembers()) {
			names.add(member.getName());
		}
		assertTrue(names.contains(fx.owner.getName()), names::toString);
		assertTrue(names.contains("Everyone"), names::toString);
	}

	@Test
	void traceShowsTheEntriesThatReachAMemberWithAndWithoutInheritedOnes() throws Exception {
		// The tool control is made first and handed to the part, so the trace can read the
		// control's hide-inherited state.
		TraceHideInheritedToolControl hideInherited = fx.makeHideInheritedControl();
		TracePart trace = fx.makePartWithToolControl(TracePart.class, TRACE_PART, hideInherited);
		FileInfo finance = fx.selectInTree("Finance");

		trace.trace(fx.owner);
		// the owner entry (direct) and the group entry (through the owner's group)
		assertEquals(2, trace.getItems().size(), () -> trace.getItems().toString());

		// an entry the folder inherits from its parent, as a scan of a Windows share stores it
		AclItem inherited = finance.getAcl().get(0).clone();
		// The clone is marked shared and saved, then added to Finance's loaded list; refresh then
		// finds the two direct items plus this one, three in all.
		inherited.setShared(true);
		inherited.setGroupId(finance.getParentId());
		inherited.save();
		finance.getAcl().add(inherited);
		trace.refresh();
		assertEquals(3, trace.getItems().size(), () -> trace.getItems().toString());

		// The first Button in the last control area is taken as the hide-inherited box.
		// setSelection fires no event, so the Selection listener is notified by hand and the event
		// loop is spun.
		Button check = AuditFixture.find(fx.lastControlArea, Button.class, b -> true);
		check.setSelection(true);
		check.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
		fx.spin();
		assertTrue(hideInherited.isHideInherited());
		// With inherited entries hidden the count drops back to 2, and none of the remaining items
		// is shared.
		assertEquals(2, trace.getItems().size(), () -> trace.getItems().toString());
		for (AclItem item : trace.getItems()) {
			assertFalse(item.isShared());
		}
	}

	@Test
	void membersOfTheSelectedFileAreListed() throws Exception {
		// The part is made but not opened by a handler; the search handler receives the shell and
		// this part directly.
		EffectivePermissionsPart part = fx.makePart(EffectivePermissionsPart.class, EFFECTIVE_PART);
		fx.selectInTree("Public");
		List<String> shown = new ArrayList<String>();
		// The queued action gets the dialog the handler opens and collects the first column of
		// each table row.
		fx.dialogActions.add(dialog -> {
			Table table = AuditFixture.find(dialog, Table.class, t -> true);
			for (TableItem item : table.getItems()) {
				shown.add(item.getText(0));
			}
		});

		fx.execute(new SeachMembersOnSelectedFileHandler(), fx.shell, fx.parts.byId.get(EFFECTIVE_PART));

		// Public shows three members, one of which carries the owner's name.
		assertEquals(3, shown.size(), shown::toString);
		assertTrue(shown.stream().anyMatch(s -> s.contains(fx.owner.getName())), shown::toString);
		assertTrue(part.getFile() != null);
	}

	@Test
	void aclItemsAndMembersAreCopiedToTheClipboard() throws Exception {
		// Both parts must exist so that each copy handler has a part with Public's data to read.
		fx.makePart(AclPart.class, AuditFixture.ACL_PART);
		fx.makePart(EffectivePermissionsPart.class, EFFECTIVE_PART);
		fx.selectInTree("Public");

		fx.execute(new CopyAclItemsToClipboardHandler(), fx.shell, fx.parts.byId.get(AuditFixture.ACL_PART));
		String acl = clipboardText();
		assertTrue(acl.contains(fx.owner.getName()), acl);
		assertTrue(acl.contains("Everyone"), acl);

		fx.execute(new CopyMembersToClipboardHandler(), fx.shell, fx.parts.byId.get(EFFECTIVE_PART));
		String members = clipboardText();
		assertTrue(members.contains(fx.owner.getName()), members);
		// The members text must differ from the access-list text, which shows the second copy
		// replaced the first on the clipboard.
		assertFalse(members.equals(acl));
	}

	@Test
	void theAclItemsOfAMemberAreCopiedWithTheControlFlagSet() throws Exception {
		AllMembersPart part = loadedAllMembersPart();
		// The viewer is read from the part's private field by name, so renaming treeViewer breaks
		// this test.
		TreeViewer tree = (TreeViewer) ScanTestSupport.field(part, "treeViewer");
		// the tree is virtual: a row gets its member when it is first read
		for (TreeItem item : tree.getTree().getItems()) {
			item.getText();
		}
		// The selection uses the member object the part itself holds, matched to the owner by id.
		for (Member member : part.getMembers()) {
			if (member.getId().equals(fx.owner.getId())) {
				tree.setSelection(new StructuredSelection(member));
			}
		}

		assertEquals(fx.owner.getId(), part.getSelectedMember().getId());

		// The flag is set only around the handler call and is reset in finally; the test then
		// checks only that the owner's name is in the copied text.
		FilterMemberPart.controlFlag = 1;
		try {
			fx.execute(new CopyAclItemsToClipboardHandler(), fx.shell, fx.parts.byId.get(ALL_MEMBERS_PART));
		} finally {
			FilterMemberPart.controlFlag = 0;
		}
		String acl = clipboardText();
		assertTrue(acl.contains(fx.owner.getName()), acl);
	}

	@Test
	void thePermissionFilterPartOpensAgainAfterItWasClosed() throws Exception {
		fx.makePart(FilterPermissionPart.class, PERMISSION_PART);
		// closing the part disposes its controls
		((Control) fx.parts.byId.get(PERMISSION_PART).getWidget()).dispose();

		FilterPermissionPart again = fx.makePart(FilterPermissionPart.class, PERMISSION_PART);
		// resetSelection ticks the boxes; the count reads the widget now registered under the id,
		// which belongs to the new part.
		again.resetSelection();

		// the allow and deny boxes of the 19 permission rows of the new part are ticked
		int ticked = 0;
		for (Button check : UiDriver.all((Composite) fx.parts.byId.get(PERMISSION_PART).getWidget(), Button.class)) {
			if ((check.getStyle() & SWT.CHECK) != 0 && check.getSelection()) {
				ticked++;
			}
		}
		assertEquals(38, ticked);
	}

	/**
	 * Opens All Members with its handler, presses the load button by notifying its Selection
	 * listeners, and spins the event loop so queued UI work runs before the caller reads members.
	 */
	private AllMembersPart loadedAllMembersPart() throws Exception {
		AllMembersPart part = openedByHandler(AllMembersPart.class, ALL_MEMBERS_PART, new OpenAllMembersPartHandler());
		Button load = (Button) ScanTestSupport.field(part, "loadButton");
		load.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
		fx.spin();
		return part;
	}

	/**
	 * Reads plain text from the system clipboard through a new Clipboard that is disposed
	 * afterwards, and fails the test if there is no text.
	 */
	private String clipboardText() {
		Clipboard clipboard = new Clipboard(fx.display);
		try {
			Object text = clipboard.getContents(TextTransfer.getInstance());
			assertNotNull(text, "nothing on the clipboard");
			return (String) text;
		} finally {
			clipboard.dispose();
		}
	}
}
