/*
 * Runs on the display thread, because it opens dialogs. It asks the user for an owner through the
 * handler's selectOwner and stores the result in the handler's shared owner field. It then
 * resolves that name to a UserPrincipal and runs the per-file update in a second progress dialog.
 * A cancelled selection does nothing. An unknown principal is reported with its own log and
 * dialog, and every other failure is reported with the exception message added.
 */
package com.prilevan.permissionanalyzer.application.handlers.menu;

import com.prilevan.permissionanalyzer.application.UserDialogs;
import com.prilevan.permissionanalyzer.application.parts.FilePart;

import gnu.trove.list.array.TIntArrayList;

import java.lang.reflect.InvocationTargetException;
import java.nio.file.FileSystems;
import java.nio.file.attribute.UserPrincipal;
import java.nio.file.attribute.UserPrincipalNotFoundException;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

class ChangeOwnerHandler$1$1 implements Runnable {
	final ChangeOwnerHandler$1 this$1;
	private final Shell val$shell;
	private final int val$fileCount;
	private final TIntArrayList val$uniqueFileIds;
	private final FilePart val$part;
	private static final String[] strings = {
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare(""))
	};
	
	ChangeOwnerHandler$1$1(ChangeOwnerHandler$1 this$1, Shell val$shell,
			int val$fileCount, TIntArrayList val$uniqueFileIds,
			FilePart val$part) {
		this.this$1 = this$1;
		this.val$shell = val$shell;
		this.val$fileCount = val$fileCount;
		this.val$uniqueFileIds = val$uniqueFileIds;
		this.val$part = val$part;
	}
	@Override
	public void run() {
		try {
		// The per-file runnable reads handler.owner when it saves each record, so the field must
		// be set here before dialog.run starts it.
		this.this$1.handler.owner = this.this$1.handler.selectOwner(this.val$shell, this.val$fileCount);
		// selectOwner returns null when the user leaves the search dialog without OK; in that case
		// no file is touched.
		if (this.this$1.handler.owner != null) {
			UserPrincipal userPrincipal = null;
			// The name is resolved before the progress dialog opens, so an unknown user throws
			// UserPrincipalNotFoundException before any file has changed.
			userPrincipal = FileSystems.getDefault().getUserPrincipalLookupService().lookupPrincipalByName(this.this$1.handler.owner.getName());
			ProgressMonitorDialog dialog = new ProgressMonitorDialog(Display.getCurrent().getActiveShell());
			try {
				// fork true runs the update off the UI thread and cancelable true shows a cancel
				// button; run blocks until the update ends.
				dialog.run(true, true, new ChangeOwnerHandler$1$1$1(this, this.val$fileCount, this.val$uniqueFileIds, userPrincipal, this.val$part));
			} catch (InvocationTargetException | InterruptedException e) {
				UserDialogs.showMessage(1, strings[0], strings[1] + e.getMessage());
				ChangeOwnerHandler.logger.error(strings[2], e);
			}
		}
		} catch (Exception e) {
			// owner may still be null here if selectOwner itself threw, hence the null checks,
			// which append nothing in that case.
			if (e instanceof UserPrincipalNotFoundException) {
				ChangeOwnerHandler.logger.error(strings[8] + (this.this$1.handler.owner != null? this.this$1.handler.owner.getName() : ""), e);
				UserDialogs.showMessage(1, strings[3], strings[7] + (this.this$1.handler.owner != null? this.this$1.handler.owner.getName() : ""));
	        } else {
	        	ChangeOwnerHandler.logger.error(strings[6] + (this.this$1.handler.owner != null? this.this$1.handler.owner.getName() : ""), e);
				UserDialogs.showMessage(1, strings[9], strings[4] + (this.this$1.handler.owner != null? this.this$1.handler.owner.getName() : "") + strings[5] + e.getMessage());
	        }
			return;
		}
	}

	private static char[] prepare(String s) {
		char[] chars = s.toCharArray();
		// Single-character inputs are XORed once with 0x54 before decode applies the rotating key.
		if (chars.length == 1) {
			chars[0] ^= 0x54;
		}
		return chars;
	}

	// Decodes the masked string constants with a rotating five-value key.
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 86;
				break;
			case 1:
				key = 30;
				break;
			case 2:
				key = 43;
				break;
			case 3:
				key = 114;
				break;
			default:
				key = 84;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
