/*
 * Changes one explicit access entry of a file in two stages. modifyAce takes the entry selected in
 * the access list part and lets the user edit a clone in a PermissionEditDialog. It then builds a
 * new security descriptor with that entry swapped in and hands it to a progress runnable. Once the
 * descriptor is written, submitUIBlockedJob saves the changed entry, updates the stored entries
 * marked as inherited from this file, and refreshes the file tree and selection on the UI thread.
 * The fields target, original and the two services carry state from the first stage to the second,
 * and the command is enabled only in debug mode.
 */
package com.prilevan.permissionanalyzer.application.handlers.toolbar;

import com.prilevan.permissionanalyzer.application.MessageDialogs;
import com.prilevan.permissionanalyzer.application.PermissionEditDialog;
import com.prilevan.permissionanalyzer.application.PermissionSettings;
import com.prilevan.permissionanalyzer.application.logging.GUILogHandler;
import com.prilevan.permissionanalyzer.application.parts.AclPart;
import com.prilevan.permissionanalyzer.application.parts.FilePart;
import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.data.Member;
import com.prilevan.permissionanalyzer.data.PermissionLookup;

import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import stubs.win32.Advapi32Util;
import stubs.win32.WinNT;

/**
 * Changes the access entry selected in the access control list part: the entry is edited in a
 * {@link PermissionEditDialog}, written to the file's security descriptor ({@code ModifyACEHandler$1}) and then to the
 * stored entries of the file and of the entries its sub folders and files inherit from it.
 */
public class ModifyACEHandler {

	static final Logger log = LoggerFactory.getLogger(ModifyACEHandler.class);

	static final String ACL_PART_ID = "com.prilevan.permissionanalyzer.application.part.aclpart";

	static final String FILE_PART_ID = "com.prilevan.permissionanalyzer.application.part.filepart";

	/** Opaque flags read by other handlers; they keep their start values. */
	public static boolean flag;

	public static boolean testMode;

	/** The file whose access entry is changed. */
	FileInfo target;

	/** The entry as stored before the change. */
	private AclItem original;

	/**
	 * Kept from modifyAce so that submitUIBlockedJob, which runs later, can refresh the views.
	 */
	private EPartService partService;

	private ESelectionService selectionService;

	@Execute
	public void modifyAce(Shell shell, EPartService partService, ESelectionService selectionService) {
		this.partService = partService;
		this.selectionService = selectionService;
		MPart part = partService.findPart(ACL_PART_ID);
		AclItem item = part != null && part.getObject() != null ? ((AclPart) part.getObject()).getSelectedItem() : null;
		if (item == null) {
			MessageDialogs.showMessage(MessageDialog.INFORMATION, "Modify access entry",
					"Select the access entry to change in the access control list first.");
			return;
		}
		// Shared entries are refused; replaceEntry also matches only ACEs without the
		// INHERITED_ACE flag.
		if (item.isShared()) {
			MessageDialogs.showMessage(MessageDialog.INFORMATION, "Modify access entry",
					"This entry is inherited; change it on the folder it is inherited from.");
			return;
		}
		target = item.resolveFileInfo(true);
		original = item;
		// The dialog edits a clone, so cancelling leaves the stored entry untouched; the copied id
		// makes the later save apply to the original entry's id.
		AclItem modified = item.clone();
		modified.setId(item.getId());
		PermissionEditDialog dialog = new PermissionEditDialog(shell, modified);
		// Any button other than apply ends without writing.
		if (dialog.open() != PermissionEditDialog.APPLY_BUTTON_ID) {
			return;
		}
		try {
			Path path = Paths.get(target.buildFullPath());
			WinNT.SECURITY_DESCRIPTOR_RELATIVE descriptor = replaceEntry(
					Advapi32Util.getFileSecurityDescriptor(path.toFile(), false), item, modified);
			new ProgressMonitorDialog(shell).run(true, false, new ModifyACEHandler$1(this, path, descriptor, modified));
		} catch (Exception e) {
			log.error("Changing the access entry of " + target + " failed", e);
			MessageDialogs.showMessage(MessageDialog.ERROR, "Modify access entry",
					"Changing the access entry failed: " + GUILogHandler.rootCauseMessage(e));
		}
	}

	@CanExecute
	public boolean canModifyAce() {
		// The command is available only while the debug setting is on.
		return PermissionSettings.getInstance().isDebug();
	}

	/**
	 * Stores the changed entry of the file and the entries inherited from it, then shows the change. Called from the
	 * progress runnable after the security descriptor was written.
	 */
	void submitUIBlockedJob(FileInfo file, AclItem modifiedAclItem) throws DBException {
		modifiedAclItem.save();
		if (file.getAcl() != null) {
			// indexOf depends on AclItem equality; on a match the file's cached list shows the
			// change without reloading, and otherwise the list is left as it was.
			int index = file.getAcl().indexOf(original);
			if (index >= 0) {
				file.getAcl().set(index, modifiedAclItem);
			}
		}
		// Only entries marked shared, inherited from this file and held by the same member are
		// updated, and they take over the changed entry's rights and flags.
		for (AclItem inherited : AclItem.findWhere("INHERITED_FROM_ID = ? AND MEMBER_ID = ? AND SHARED = ?",
				new Object[] { file.getId(), modifiedAclItem.getMemberId(), Boolean.TRUE })) {
			inherited.setDomainId(modifiedAclItem.getDomainId());
			inherited.setBlocked(modifiedAclItem.isBlocked());
			inherited.setInheritable(modifiedAclItem.isInheritable());
			inherited.setAuditable(modifiedAclItem.isAuditable());
			inherited.setRestricted(modifiedAclItem.isRestricted());
			inherited.setHidden(modifiedAclItem.isHidden());
			inherited.save();
		}
		// Called from the progress runnable, so view updates are queued onto the UI thread.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				MPart filePart = partService.findPart(FILE_PART_ID);
				if (filePart != null && filePart.getObject() != null) {
					((FilePart) filePart.getObject()).getTree().refresh(file);
				}
				if (selectionService != null) {
					selectionService.setSelection(new StructuredSelection(file));
				}
			}
		});
	}

	/**
	 * @return a copy of the descriptor whose access entry for the entry's member, kind and rights is replaced by the
	 *         changed entry
	 */
	static WinNT.SECURITY_DESCRIPTOR_RELATIVE replaceEntry(WinNT.SECURITY_DESCRIPTOR_RELATIVE descriptor, AclItem item,
			AclItem modified) {
		Member member = item.resolveMember(true);
		// A member that cannot be resolved gives a null SID, which matches nothing and ends in the
		// exception below.
		String sid = member != null ? member.getSid() : null;
		List<WinNT.ACCESS_ACEStructure> entries = new ArrayList<WinNT.ACCESS_ACEStructure>();
		boolean replaced = false;
		if (descriptor.getDiscretionaryACL() != null) {
			for (WinNT.ACCESS_ACEStructure ace : descriptor.getDiscretionaryACL().getACEStructures()) {
				// The first ACE with the same SID, the same kind (deny when the entry is blocked,
				// allow otherwise) and no inherited flag is replaced. All other ACEs are copied in
				// their original order.
				if (!replaced && sid != null && sid.equals(ace.getSidString())
						&& (ace instanceof WinNT.ACCESS_DENIED_ACE) == item.isBlocked()
						&& (ace.AceFlags & WinNT.INHERITED_ACE) == 0) {
					entries.add(toAce(modified, ace.getSID()));
					replaced = true;
				} else {
					entries.add(ace);
				}
			}
		}
		if (!replaced) {
			throw new IllegalStateException("The file has no entry for " + (member != null ? member.getDisplayName(true) : sid));
		}
		// The control flags, owner and group are carried over; only the discretionary list is
		// rebuilt.
		return new WinNT.SECURITY_DESCRIPTOR_RELATIVE(descriptor.Control, descriptor.getOwner(), descriptor.getGroup(),
				new WinNT.ACL(entries));
	}

	/** @return the Windows access entry of a stored entry */
	static WinNT.ACCESS_ACEStructure toAce(AclItem item, WinNT.PSID sid) {
		// The mask is the OR of the bit value of each special permission whose index
		// PermissionLookup.toIds derives from the domain id. For example, ids 0 and 2 add the bits
		// of values()[0] and values()[2]. The four generic bits below are then added by flag.
		int mask = 0;
		for (Integer id : PermissionLookup.toIds(item.getDomainId())) {
			mask |= PermissionLookup.SpecialPermission.values()[id].getBitValue();
		}
		mask |= item.isInheritable() ? WinNT.GENERIC_ALL : 0;
		mask |= item.isAuditable() ? WinNT.GENERIC_EXECUTE : 0;
		mask |= item.isRestricted() ? WinNT.GENERIC_WRITE : 0;
		mask |= item.isHidden() ? WinNT.GENERIC_READ : 0;
		// The four inheritance flags are OR-ed together and fit in the single byte the ACE
		// constructors take.
		int flags = (item.isReadAllowed() ? WinNT.CONTAINER_INHERIT_ACE : 0)
				| (item.isWriteAllowed() ? WinNT.OBJECT_INHERIT_ACE : 0)
				| (item.isExecuteAllowed() ? WinNT.INHERIT_ONLY_ACE : 0)
				| (item.isDeleteAllowed() ? WinNT.NO_PROPAGATE_INHERIT_ACE : 0);
		// A blocked entry becomes a deny ACE; any other entry becomes an allow ACE.
		if (item.isBlocked()) {
			return new WinNT.ACCESS_DENIED_ACE((byte) flags, mask, sid);
		}
		return new WinNT.ACCESS_ALLOWED_ACE((byte) flags, mask, sid);
	}
}
