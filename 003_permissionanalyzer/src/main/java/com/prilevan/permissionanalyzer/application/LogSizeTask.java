/*
 * Runs as a job under a progress monitor. It derives a file path from the database URL and the
 * workspace location's parent, reads the file's length, and executes a fixed statement through
 * DBObject. It then shows an information dialog with the size before and after, in whole
 * megabytes. Any exception is logged and reported with its root-cause message. The finally block
 * releases DBObject and deactivates FilterStore on every path.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.logging.GUILogHandler;
import com.prilevan.permissionanalyzer.application.util.FilterStore;
import com.prilevan.permissionanalyzer.data.DBObject;
import com.prilevan.permissionanalyzer.data.util.DBUtil;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Runs a database statement and reports the file size before and after it
 */
class LogSizeTask implements IRunnableWithProgress {

	final ImportSelectionListener owner;
	private static final String[] messages = {_decode(_chars("")), _decode(_chars("")), _decode(_chars("")),
			_decode(_chars("")), _decode(_chars("")), _decode(_chars("")), _decode(_chars("")),
			_decode(_chars("")), _decode(_chars("")), _decode(_chars("")), _decode(_chars("")),
			_decode(_chars("")), _decode(_chars("")), _decode(_chars(""))};

	LogSizeTask(ImportSelectionListener aOwner) {
		this.owner = aOwner;
	}

	public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		monitor.beginTask(messages[9], IProgressMonitor.UNKNOWN);
		try {
			String dbURL = DBUtil.getUrl(DBUtil.loadSettings());
			int chStart = 8;
			String dbFolder = dbURL.substring(chStart, dbURL.indexOf(""));
			String configFolder = dbFolder.replace(messages[7],
					new StringBuilder(String.valueOf(Platform.getLocation().toFile().getParent()))
							.append(File.separator).toString());
			// Appends a fixed file name to the resolved folder. The length is read from this File
			// both before and after the statement.
			File configLogFile = new File(new StringBuilder(String.valueOf(configFolder)).append(messages[1]).toString());
			// Holds bytes, not megabytes. The division by 1024 twice happens while the message is
			// built.
			double dbLogFileSizeMBOld = 0.0;
			if (configLogFile != null) {
				dbLogFileSizeMBOld = configLogFile.length();
			}
			// Must run after the first length reading so the two readings bracket its effect.
			DBObject.execute(messages[13]);
			String message = messages[6];
			// A zero length means the file is missing or empty, and only the base message is
			// shown.
			if (dbLogFileSizeMBOld != 0) {
				double dbLogFileSizeMBNew = configLogFile.length();
				// The int cast truncates. Example: 5767168 bytes / 1024 / 1024 = 5.5, reported as
				// 5.
				message = message + messages[0] + (int)(dbLogFileSizeMBOld / 1024 / 1024) + messages[4];
				message = message + messages[10] + (int)(dbLogFileSizeMBNew / 1024 / 1024) + messages[2];
			}
			MessageDialogs.showMessage(MessageDialog.INFORMATION, messages[5], message);
		} catch (final Exception e) {
			SettingsDialog.logger.error(messages[8], e);
			MessageDialogs.showMessage(MessageDialog.ERROR, messages[11],
					new StringBuilder(messages[12]).append(GUILogHandler.rootCauseMessage(e)).append(messages[3]).toString());
		} finally {
			// Always runs, releasing the database object and clearing the filter's active flag,
			// even when the dialog path threw.
			DBObject.release();
			FilterStore.getInstance().setActive(false);
		}
	}
	private static char[] _chars(String s) {
		 char[] chars = s.toCharArray();
		 if (chars.length == 1) {
		 chars[0] ^= 63;
		 }
		 return chars;
		 }
		 private static String _decode(char[] chars) {
		 for (int i = 0, n = chars.length; i < n; i++) {
		 chars[i] ^= switch (i%5) {
		 case 0 -> 35;
		 case 1 -> 13;
		 case 2 -> 4;
		 case 3 -> 113;
		 default -> 63;
		 };
		 }
		 return new String(chars).intern();
		 }
}
