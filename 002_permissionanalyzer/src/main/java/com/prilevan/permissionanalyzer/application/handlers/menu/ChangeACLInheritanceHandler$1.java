/*
 * First background step of the all-files inheritance change, run inside the handler's progress
 * dialog. It builds an ID query on the file table through the shared ApplicationContext and runs
 * it to get the matching file IDs. Their count and list are then handed to the UI thread, where
 * confirmation and the actual change take place. Query failures are logged and shown to the user.
 */
package com.prilevan.permissionanalyzer.application.handlers.menu;

import com.prilevan.permissionanalyzer.application.UserDialogs;
import com.prilevan.permissionanalyzer.application.logging.GUILogHandler;
import com.prilevan.permissionanalyzer.application.parts.FilePart;
import com.prilevan.permissionanalyzer.application.util.ApplicationContext;
import com.prilevan.permissionanalyzer.application.util.DbTable;

import gnu.trove.list.array.TIntArrayList;

import java.lang.reflect.InvocationTargetException;
import java.sql.PreparedStatement;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

class ChangeACLInheritanceHandler$1 implements IRunnableWithProgress {
	private final FilePart filePart;
	final ChangeACLInheritanceHandler outer;
	private static final String[] messages = { decodeString(toKeyChars("")),
			decodeString(toKeyChars("")), decodeString(toKeyChars("")),
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("") ) };

	ChangeACLInheritanceHandler$1(ChangeACLInheritanceHandler paramChangeACLInheritanceHandler, FilePart paramFilePart) {

		this.outer = paramChangeACLInheritanceHandler;
		this.filePart = paramFilePart;
	}

	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		try {
			monitor.setTaskName(messages[2]);
			PreparedStatement ps = ApplicationContext.getInstance().prepareIdQuery(DbTable.FILE, false, false, 0, messages[3],
					messages[5]);
			// The count is taken from the returned list, so an empty result gives a fileCount of 0
			// and the next step only shows a message.
			TIntArrayList idArray = ApplicationContext.getInstance().queryIds(ps, false, false);
			int fileCount = idArray.size();

			// syncExec keeps this worker, and with it the first progress dialog, waiting until the
			// confirmation and the second dialog have finished on the UI thread.
			Display.getDefault().syncExec(new ChangeACLInheritanceHandler$1$1(ChangeACLInheritanceHandler$1.this, fileCount,
					idArray, filePart));
		} catch (Exception e) {
			ChangeACLInheritanceHandler.log.error(new StringBuilder(messages[4]).append(e.getMessage()).toString(), e);
			UserDialogs.showMessage(SWT.ICON_ERROR, messages[1],
					new StringBuilder(messages[0]).append(GUILogHandler.rootCauseMessage(e)).toString());
		}
	}

	private static char[] toKeyChars(String encodedKey) {
		char[] keyChars = encodedKey.toCharArray();
		// A one-character input is XORed with 28, and any other input passes through unchanged.
		if (keyChars.length == 1) {
			keyChars[0] ^= 28;
		}
		return keyChars;
	}

	private static String decodeString(char[] encryptedChars) {
		for (int i = 0, n = encryptedChars.length; i < n; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 124;
				break;
			case 1:
				key = 17;
				break;
			case 2:
				key = 53;
				break;
			case 3:
				key = 51;
				break;
			default:
				key = 28;
			}
			encryptedChars[i] = (char) (encryptedChars[i] ^ key);
		}
		return new String(encryptedChars).intern();
	}
}
