/*
 * Runs on the UI thread after the file ids have been fetched. It asks the user for a new owner,
 * resolves that owner to a platform user principal, and starts a cancellable progress dialog that
 * applies the change to every listed file. The chosen member is stored in the outer handler's
 * owner field, which the per-file worker reads later. If the user cancels the owner dialog,
 * nothing else happens. Lookup and dialog failures are logged and reported in error dialogs.
 */
package com.prilevan.permissionanalyzer.application.handlers.menu;

import com.prilevan.permissionanalyzer.application.MessageDialogs;
import com.prilevan.permissionanalyzer.application.parts.FilePart;

import gnu.trove.list.array.TIntArrayList;

import java.lang.reflect.InvocationTargetException;
import java.nio.file.FileSystems;
import java.nio.file.attribute.UserPrincipal;
import java.nio.file.attribute.UserPrincipalLookupService;
import java.nio.file.attribute.UserPrincipalNotFoundException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

class ChangeOwnerHandler$1$1 implements Runnable {
	final ChangeOwnerHandler$1 parent;
	private final Shell shell;
	private final int fileCount;
	private final TIntArrayList uniqueFileIds;
	private final FilePart filePart;

	ChangeOwnerHandler$1$1(ChangeOwnerHandler$1 parent, final Shell shell, int fileCount, TIntArrayList uniqueFileIds, FilePart filePart) {
		this.parent = parent;

		this.shell = shell;
		this.fileCount = fileCount;
		this.uniqueFileIds = uniqueFileIds;
		this.filePart = filePart;
	}

	@Override
	public void run() {
		try {
			// Assigning the field here, before the progress run starts, is what makes the owner
			// visible to the per-file worker through parent.parent.handler.
			this.parent.handler.owner = this.parent.handler.selectOwner(shell, this.fileCount);

			if (this.parent.handler.owner != null) {
				UserPrincipalLookupService lup = FileSystems.getDefault().getUserPrincipalLookupService();
				// Throws UserPrincipalNotFoundException when the platform has no account with this
				// name; the outer catch reports that case separately.
				final UserPrincipal userPrincipal = lup.lookupPrincipalByName(this.parent.handler.owner.getQualifiedName());

				ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(Display.getCurrent().getActiveShell());

				try {
					// fork=true runs the worker off the UI thread and cancelable=true lets the
					// user stop it; this call blocks until the worker returns.
					progressDialog.run(true, true, new ChangeOwnerHandler$1$1$1(this, fileCount, uniqueFileIds, userPrincipal, filePart));
				}
				catch(InvocationTargetException | InterruptedException e) {
					MessageDialogs.showMessage(MessageDialog.ERROR, strings[0],
							new StringBuilder().append(strings[1]).append(e.getMessage()).toString());
					ChangeOwnerHandler.logger.error(strings[2], e);
				}
			}
		}
		catch(Exception ex) {
			// A missing account is reported with its own message and the method returns there,
			// unless the update-check state is set; in that case the generic error is also logged
			// and shown.
			if(ex instanceof UserPrincipalNotFoundException) {
				// The owner may still be null here if selectOwner threw, so the name falls back to
				// an empty string.
				ChangeOwnerHandler.logger.error(new StringBuilder().append(strings[7]).append(this.parent.handler.owner != null ? this.parent.handler.owner.getQualifiedName() : "").toString(), ex);
				MessageDialogs.showMessage(MessageDialog.ERROR, strings[8],
						new StringBuilder().append(strings[9]).append(this.parent.handler.owner != null ? this.parent.handler.owner.getQualifiedName() : "").toString());
				if ((CheckForUpdatesHandler.state ? 1 : 0) == 0) {
					return;
				}
			}
			ChangeOwnerHandler.logger.error(new StringBuilder().append(strings[5]).append(this.parent.handler.owner != null ? this.parent.handler.owner.getQualifiedName() : "").toString(), ex);
			MessageDialogs.showMessage(MessageDialog.ERROR, strings[6],
					new StringBuilder().append(strings[3]).append(this.parent.handler.owner != null ? this.parent.handler.owner.getQualifiedName() : "").
					append(strings[4]).append(ex.getMessage()).toString());
		}
	}

	private static final String[] strings = { decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars("")) };

	/**
	 * Uses the same positional scheme as the other classes, with its own five keys; for example,
	 * positions 4 and 9 both get 93.
	 */
	private static int keyFor(int index) {
		int key;
		switch (index % 5) {
		case 0:
			key = 65;
			break;

		case 1:
			key = 107;
			break;

		case 2:
			key = 71;
			break;

		case 3:
			key = 67;
			break;

		default:
			key = 93;
		}

		return key;
	}

	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char)(chars[0] ^ 0x5D);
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
