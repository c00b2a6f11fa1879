/*
 * Command handler that changes the operating-system owner of files and mirrors the change into the
 * application's stored file records. When the all-files parameter matches, it starts a three-stage
 * chain: a background id query, a UI-thread owner prompt, and a background per-file update.
 * Otherwise it acts on the first selected file directly on the UI thread: it prompts for an owner,
 * sets it on disk, saves the record and refreshes the view. selectOwner resolves the typed name to
 * a stored member, creating one when none exists, and the owner field carries that result to the
 * chain's later stages.
 */
package com.prilevan.permissionanalyzer.application.handlers.menu;

import com.prilevan.permissionanalyzer.application.MessageDialogs;
import com.prilevan.permissionanalyzer.application.SearchDialog;
import com.prilevan.permissionanalyzer.application.parts.FilePart;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.data.Member;
import com.prilevan.permissionanalyzer.data.util.DomainCache;
import com.prilevan.permissionanalyzer.data.util.MemberCache;
import com.prilevan.permissionanalyzer.AppProperties;

import java.lang.reflect.InvocationTargetException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.UserPrincipal;
import java.nio.file.attribute.UserPrincipalLookupService;
import java.nio.file.attribute.UserPrincipalNotFoundException;

import javax.inject.Named;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Changes the system owner of the selected file, or of all files.
 */
public class ChangeOwnerHandler {
	private static final String[] strings = { decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")) };

	/**
	 * Package-visible so the nested runnables log under this handler's name.
	 */
	final static Logger logger = LoggerFactory.getLogger(ChangeOwnerHandler.class.getName());

	/**
	 * Last chosen owner. It is written by changeOwner or by the UI-thread stage and read by the
	 * per-file worker, so it is shared across those threads.
	 */
	Member owner;

	@Execute
	public void changeOwner(final Shell shell, EPartService partService, ESelectionService selectionService,
			@Optional @Named("com.prilevan.permissionanalyzer.application.commands.changeowner.param.allfiles") String all) {
		int controlFlag = (CheckForUpdatesHandler.state ? 1 : 0);

		// Only the first selected element is used, and the cast assumes the selection is a
		// StructuredSelection of file records.
		FileInfo fi = (FileInfo) ((StructuredSelection) selectionService
				.getSelection(strings[6]))
						.getFirstElement();

		final FilePart filePart = (FilePart) partService.findPart(strings[0]).getObject();

		// equalsIgnoreCase matches the parameter regardless of case; a null parameter means
		// single-file mode.
		if(all != null && all.equalsIgnoreCase(strings[4])) {
			final ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(Display.getCurrent().getActiveShell());
			try {
				progressDialog.run(true, true, new ChangeOwnerHandler$1(this, shell, filePart));
				// After a normal return from the dialog, the single-file path is skipped; it only
				// runs after an error, and only when the update-check state is set.
				return;
			}
			catch(InvocationTargetException | InterruptedException e1) {
				MessageDialogs.showMessage(MessageDialog.ERROR, strings[2], strings[7] + e1.getMessage());
				logger.error(strings[10], e1);
				if (controlFlag == 0) {
					return;
				}
			}
		}

		// Reached in single-file mode, or after a failed bulk run with the state set; with no
		// selection there is nothing to change.
		if (fi == null)
			return;

		try {
			owner = selectOwner(shell, 1);

			if (owner != null) {
				UserPrincipalLookupService lup = FileSystems.getDefault().getUserPrincipalLookupService();
				UserPrincipal userPrincipal = lup.lookupPrincipalByName(owner.getQualifiedName());

				Files.setOwner(Paths.get(fi.buildFullPath()), userPrincipal);

				fi.setMember(owner);
				fi.save();

				// The tree view is refreshed when it is visible; the table is refreshed only when
				// the tree is hidden or the state flag is set.
				if(filePart.getTree().getTree().isVisible()) {
					filePart.getTree().refresh(fi);
					if (controlFlag == 0) {
						return;
					}
				}
				filePart.getTable().refresh(fi);

			}
		}
		catch(Exception ex) {
			if(ex instanceof UserPrincipalNotFoundException) {
				logger.error(strings[9] + (owner != null ? owner.getQualifiedName() : ""), ex);
				MessageDialogs.showMessage(MessageDialog.ERROR, strings[8],
						strings[11] + (owner != null ? owner.getQualifiedName() : ""));
				if (controlFlag == 0) {
					return;
				}
			}
			logger.error(strings[1] + (owner != null ? owner.getQualifiedName() : ""), ex);
			MessageDialogs.showMessage(MessageDialog.ERROR, strings[3],
					strings[5] + (owner != null ? owner.getQualifiedName() : "") + strings[12] + ex.getMessage());
		}
	}

	/**
	 * Returns null when the dialog closes with anything other than OK. Otherwise it always returns
	 * a member, saving a new one first if the cache has no match for the name in the resolved
	 * domain.
	 */
	final Member selectOwner(Shell shell, int fileCount) throws DBException {
		SearchDialog searchDialog = new SearchDialog(shell, fileCount);
		int result = searchDialog.open();

		if (result == Window.OK) {
			String searchTerm = searchDialog.getSearchTerm();
			String domain;
			String memberName = searchTerm;

			// Text before the separator is taken as the domain and text after it as the member
			// name; with the state flag set, the domain is replaced by the default.
			if (searchTerm.indexOf("") >= 0) {
				domain = searchTerm.substring(0, searchTerm.indexOf(""));
				memberName = searchTerm.substring(searchTerm.indexOf("") + 1);
				if ((CheckForUpdatesHandler.state ? 1 : 0) != 0) {
					domain = AppProperties.defaultName();
				}
			} else {
				domain = AppProperties.defaultName();
			}

			Integer domainId = DomainCache.findDomainId(domain);

			Member owner = MemberCache.findMemberByNameAndId(memberName, domainId);

			if (owner == null) {
				owner = new Member(memberName);
				owner.setDomainId(domainId);
				owner.save();
			}

			// The name is set again even on a cached member, so the returned object carries the
			// typed spelling; this change is not saved here.
			owner.setName(memberName);

			return owner;
		}

		return null;
	}

	/**
	 * Key for the character at a position, chosen by index % 5; position 3 gets 99, and position 5
	 * wraps back to 93.
	 */
	private static int keyFor(int index) {
		int key;
		switch (index % 5) {
		case 0:
			key = 93;
			break;

		case 1:
			key = 89;
			break;

		case 2:
			key = 51;
			break;

		case 3:
			key = 99;
			break;

		default:
			key = 19;
		}

		return key;
	}

	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char)(chars[0] ^ 0x13);
		}

		return chars;
	}

	// XOR-decodes an entry of the string table
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char)(chars[i] ^ keyFor(i));
		}

		return new String(chars).intern();
	}

}
