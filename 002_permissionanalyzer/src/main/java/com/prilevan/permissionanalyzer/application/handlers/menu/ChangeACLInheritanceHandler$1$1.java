/*
 * Runs on the UI thread with the file IDs that the background query gathered, and decides what
 * happens next. With no files it shows an information message and stops. Otherwise it asks the
 * user to confirm the count and, only on a true answer, opens a second progress dialog whose
 * worker changes each file. Any failure is logged and reported in an error message.
 */
package com.prilevan.permissionanalyzer.application.handlers.menu;

import com.prilevan.permissionanalyzer.application.UserDialogs;
import com.prilevan.permissionanalyzer.application.parts.FilePart;

import gnu.trove.list.array.TIntArrayList;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

class ChangeACLInheritanceHandler$1$1 implements Runnable {
	private final FilePart filePart;
	private final int fileCount;
	private final TIntArrayList uniqueFileIds;
	final ChangeACLInheritanceHandler$1 outer;
	private static final String[] messages = { decodeString(toKeyChars("")),
			decodeString(toKeyChars("")), decodeString(toKeyChars("")),
			decodeString(toKeyChars("")), decodeString(toKeyChars("")),
			decodeString(toKeyChars("")), decodeString(toKeyChars("")),
			decodeString(toKeyChars("")), decodeString(toKeyChars("")),
			decodeString(toKeyChars("")), decodeString(toKeyChars("")) };

	ChangeACLInheritanceHandler$1$1(ChangeACLInheritanceHandler$1 paramChangeACLInheritanceHandler$1, int paramInt,
			TIntArrayList paramTIntArrayList, FilePart paramFilePart) {
		outer = paramChangeACLInheritanceHandler$1;
		this.fileCount = paramInt;
		this.uniqueFileIds = paramTIntArrayList;
		this.filePart = paramFilePart;
	}

	public void run() {
		try {
			if (fileCount == 0) {
				UserDialogs.showMessage(SWT.ICON_INFORMATION, messages[10], messages[6]);
				return;
			}

			// The boolean result of showMessage gates the update, and a false answer returns
			// without touching any file.
			if (!UserDialogs.showMessage(5, messages[4], new StringBuilder(messages[2])
					.append(this.fileCount).append(messages[8]).toString())) {
				return;
			}

			// getCurrent works here because this runnable is executed through syncExec and so runs
			// on the UI thread.
			ProgressMonitorDialog dlg = new ProgressMonitorDialog(Display.getCurrent().getActiveShell());
			try {
				// The worker is forked and cancelable; it receives this runnable as its outer
				// reference and shares the same ID list and count.
				dlg.run(true, true, new ChangeACLInheritanceHandler$1$1$1(ChangeACLInheritanceHandler$1$1.this, this.fileCount,
						this.uniqueFileIds, filePart));
			} catch (InvocationTargetException | InterruptedException e1) {
				UserDialogs.showMessage(SWT.ICON_ERROR, messages[0],
						new StringBuilder(messages[7]).append(e1.getMessage()).toString());
				ChangeACLInheritanceHandler.log.error(messages[3], e1);
			}

		} catch (Exception e) {
			ChangeACLInheritanceHandler.log.error(messages[1], e);
			UserDialogs.showMessage(SWT.ICON_ERROR, messages[9],
					new StringBuilder(messages[5]).append(e.getMessage()).toString());
		}
	}

	private static char[] toKeyChars(String encodedKey) {
		char[] keyChars = encodedKey.toCharArray();
		// A one-character input is XORed with 93, and any other input is left unchanged.
		if (keyChars.length == 1) {
			keyChars[0] ^= 93;
		}
		return keyChars;
	}

	private static String decodeString(char[] encryptedChars) {
		for (int i = 0, n = encryptedChars.length; i < n; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 66;
				break;
			case 1:
				key = 90;
				break;
			case 2:
				key = 122;
				break;
			case 3:
				key = 57;
				break;
			default:
				key = 93;
			}
			encryptedChars[i] = (char) (encryptedChars[i] ^ key);
		}
		return new String(encryptedChars).intern();
	}
}
