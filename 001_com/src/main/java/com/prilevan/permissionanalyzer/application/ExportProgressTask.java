/*
 * Runs a database statement as a long operation under a progress monitor, then tells the user how
 * much the database file shrank. It finds the file from the permission settings filter, records
 * its size, runs the statement and reads the size again to build a message in megabytes and
 * percent. Failures are logged and shown in an error dialog.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.logging.GUILogHandler;
import com.prilevan.permissionanalyzer.application.util.FilterStore;
import com.prilevan.permissionanalyzer.data.DBObject;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;

class ExportProgressTask implements IRunnableWithProgress {
	ExportProgressTask(RunProgressListener listener) {
		this.listener = listener;
	}

	final RunProgressListener listener;

	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		// -1 is IProgressMonitor.UNKNOWN, so the monitor shows indeterminate progress.
		monitor.beginTask(strings[9], -1);
		try {
			PermissionSettings settings = PermissionSettings.getInstance();
			String filter = settings.getFilter();

			// Cuts the filter text from offset 8, then replaces the marker in strings[3] with the
			// parent folder of the workspace location plus a separator.
			String dbPath = filter.substring(8, filter.indexOf(""))
					.replace(strings[3],
							Platform.getLocation().toFile().getParent() + File.separator);

			// file size before the statement runs, compared with the size afterwards
			File dbFile = new File(dbPath + strings[15]);
			double oldLength = 0;
			if (dbFile != null)
				oldLength = dbFile.length();

			DBObject.execute(strings[7]);

			String message = strings[12];
			// File.length gives 0 for a missing or empty file. That case skips the figures and
			// shows only the base message, which also keeps the percentage from dividing by zero.
			if (oldLength != 0) {
				double newLength = dbFile.length();

				// Example: 200 MB before and 150 MB after give a savingMb of 50 and a savingPerc
				// of 100 - 75 = 25.
				double savingMb = (oldLength - newLength) / 1024 / 1024;
				double savingPerc = 100.0 - (newLength / oldLength * 100.0);

				// Sizes are cast to int, so fractions of a megabyte are cut off; for example, 1.9
				// MB prints as 1.
				message = message + strings[8] + (int) (oldLength / 1024 / 1024) + strings[4];

				message = message + strings[5] + (int) (newLength / 1024 / 1024) + strings[1];

				message = message + strings[6] + (int) savingMb + strings[14] + (int) savingPerc + strings[16];
			}
			MessageDialogs.showMessage(MessageDialog.INFORMATION, strings[13], message);
		} catch (Exception ex) {
			SettingsDialog.logger.error(strings[11], ex);
			MessageDialogs.showMessage(MessageDialog.ERROR, strings[2], strings[0] + GUILogHandler.rootCauseMessage(ex) + strings[10]);
		} finally {
			// Runs whether or not the statement failed, so the connection is reopened and the
			// filter store's busy flag is cleared in both cases.
			DBObject.reconnect();
			FilterStore.getInstance().setBusy(false);
		}
	}

	// Decodes the obfuscated string constants.
	private static char[] toXorChars(String s) {
		// A one-character input gets an extra XOR with 9; other input passes through unchanged.
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 9;
		}
		return chars;
	}

	/**
	 * XORs each char in place with a key chosen by its position modulo 5 (52, 50, 105, 91, 9),
	 * then interns the result.
	 */
	private static String decodeXor(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 52;
				break;
			case 1:
				key = 50;
				break;
			case 2:
				key = 105;
				break;
			case 3:
				key = 91;
				break;
			default:
				key = 9;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * Message texts and format pieces used by run, built once at class load.
	 */
	private static final String[] strings = { decodeXor(toXorChars("")), decodeXor(toXorChars("")),
			decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")),
			decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")),
			decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")),
			decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")),
			decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")) };
}
