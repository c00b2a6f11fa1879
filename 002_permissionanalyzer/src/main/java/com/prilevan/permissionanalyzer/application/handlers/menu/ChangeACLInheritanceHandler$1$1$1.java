/*
 * Background worker that re-enables ACL inheritance on every file in a list of collected IDs. Each
 * ID is loaded as a FileInfo, the file's security descriptor is rewritten through JNA, and the new
 * state is saved. The UI thread is then asked, synchronously, to refresh that file's row.
 * Cancelling stops the loop before the next file, and the first exception ends the loop and is
 * both logged and shown to the user.
 */
package com.prilevan.permissionanalyzer.application.handlers.menu;

import com.prilevan.permissionanalyzer.application.UserDialogs;
import com.prilevan.permissionanalyzer.application.logging.GUILogHandler;
import com.prilevan.permissionanalyzer.application.parts.FilePart;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinNT;

import gnu.trove.list.array.TIntArrayList;

import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

class ChangeACLInheritanceHandler$1$1$1 implements IRunnableWithProgress {
	private final FilePart filePart;
	private final int fileCount;
	private final TIntArrayList uniqueFileIds;
	final ChangeACLInheritanceHandler$1$1 outer;
	private static final String[] messages = { decodeString(toKeyChars("")),
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")), decodeString(toKeyChars("")),
			decodeString(toKeyChars("")), decodeString(toKeyChars("")) };

	ChangeACLInheritanceHandler$1$1$1(ChangeACLInheritanceHandler$1$1 paramChangeACLInheritanceHandler$1$1,
			int paramInt, TIntArrayList paramTIntArrayList, FilePart paramFilePart) {
		outer = paramChangeACLInheritanceHandler$1$1;
		this.fileCount = paramInt;
		this.uniqueFileIds = paramTIntArrayList;
		this.filePart = paramFilePart;
	}

	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		monitor.setTaskName(messages[4]);
		// The total work is fileCount, which the caller took from the size of this same ID list,
		// so each worked(1) below advances the bar by one file.
		monitor.beginTask(new StringBuilder(messages[1]).append(this.fileCount).append(messages[5]).toString(),
				this.fileCount);
		try {
			for (int j = 0; j < uniqueFileIds.size() && !monitor.isCanceled(); j++) {
				FileInfo file = FileInfo.findById(Integer.valueOf(uniqueFileIds.getQuick(j)));
				monitor.subTask(file.getFullPath());
				Path p = Paths.get(file.getFullPath());
				WinNT.SECURITY_DESCRIPTOR_RELATIVE sd = Advapi32Util.getFileSecurityDescriptor(p.toFile(),
						false);
				// clear SE_DACL_PROTECTED so the DACL inherits again
				sd.Control &= ~0x1000;
				// Only the sixth flag is true, which in JNA's parameter order writes just the DACL
				// protected status; that status now reads as unprotected because the bit was
				// cleared.
				Advapi32Util.setFileSecurityDescriptor(p.toFile(), sd, false, false, false, false, true, false);
				file.setInheritsAcl(false);
				file.save();
				// syncExec blocks this worker until the refresh has run on the UI thread.
				Display.getDefault().syncExec(new ChangeACLInheritanceHandler$1$1$1$1(this, filePart, file));
				monitor.worked(1);
			}
		} catch (Exception e1) {
			ChangeACLInheritanceHandler.log.error(new StringBuilder(messages[0]).append(e1.getMessage()).toString(), e1);
			UserDialogs.showMessage(SWT.ICON_ERROR, messages[2],
					new StringBuilder(messages[3]).append(GUILogHandler.rootCauseMessage(e1)).toString());
		}
	}

	private static char[] toKeyChars(String encodedKey) {
		char[] keyChars = encodedKey.toCharArray();
		// Only a one-character input is changed, by an XOR with 48; any other input passes through
		// as its own char array.
		if (keyChars.length == 1) {
			keyChars[0] ^= 48;
		}
		return keyChars;
	}

	private static String decodeString(char[] encryptedChars) {
		for (int i = 0, n = encryptedChars.length; i < n; i++) {
			int key;
			// The key cycles with the index modulo 5, so index 7 gives 7 % 5 = 2 and therefore key
			// 39.
			switch (i % 5) {
			case 0:
				key = 19;
				break;
			case 1:
				key = 48;
				break;
			case 2:
				key = 39;
				break;
			case 3:
				key = 26;
				break;
			default:
				key = 48;
			}
			encryptedChars[i] = (char) (encryptedChars[i] ^ key);
		}
		return new String(encryptedChars).intern();
	}
}
