/*
 * Runs as a job under a progress monitor. It builds a file path from the database URL and the
 * workspace location's parent, then reads the file's length. It executes a fixed statement through
 * DBObject and reads the length again. An information dialog then shows the old size, the new
 * size, the freed megabytes and the percentage freed. Any exception is logged and shown with its
 * root-cause message. The finally block releases DBObject and deactivates FilterStore on both the
 * success and the error path.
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
 * Runs a database statement and reports the file size before and after it, with the freed amount
 */
class LogDiffTask implements IRunnableWithProgress {

	final ExportSelectionListener owner;
	private static final String[] messages = {_decode(_chars("")), _decode(_chars("")), _decode(_chars("")),
			_decode(_chars("")), _decode(_chars("")), _decode(_chars("")), _decode(_chars("")),
			_decode(_chars("")), _decode(_chars("")), _decode(_chars("")), _decode(_chars("")),
			_decode(_chars("")), _decode(_chars("")), _decode(_chars("")), _decode(_chars("")),
			_decode(_chars("")), _decode(_chars(""))};

	LogDiffTask(ExportSelectionListener aOwner) {
		this.owner = aOwner;
	}

	public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		// UNKNOWN gives the monitor an indeterminate progress bar, because the statement's
		// duration cannot be predicted.
		monitor.beginTask(messages[12], IProgressMonitor.UNKNOWN);
		try {
			String dbURL = DBUtil.getUrl(DBUtil.loadSettings());
			int chStart = 8;
			String dbFolder = dbURL.substring(chStart, dbURL.indexOf(""));
			// Replaces a fixed marker in the folder path with the workspace location's parent
			// directory followed by the platform separator.
			String configFolder = dbFolder.replace(messages[6], new StringBuilder(String.valueOf(Platform.getLocation().toFile().getParent())).append(File.separator).toString());
			File configLogFile = new File(new StringBuilder(String.valueOf(configFolder)).append(messages[13]).toString());
			// Holds a byte count despite its name. The conversion to megabytes happens only while
			// the message is built.
			double dbLogFileSizeMBOld = 0.0;
			if (configLogFile != null) {
				dbLogFileSizeMBOld = configLogFile.length();
			}
			// Runs between the two length readings, so the difference between them reflects what
			// this statement changed.
			DBObject.execute(messages[8]);
			double dbLogFileSizeMBNew;
			String message = messages[9];
			// File.length returns 0 for a missing or empty file. In that case the size details are
			// skipped, which also keeps the percentage from dividing by zero.
			if (dbLogFileSizeMBOld != 0) {
				dbLogFileSizeMBNew = configLogFile.length();
				// Example: an old length of 10485760 bytes and a new one of 4194304 bytes give
				// (10485760 - 4194304) / 1024 / 1024 = 6 MB freed, and 100 - 0.4 * 100 = 60
				// percent.
				double dbLogFileSizeMBDelete = (dbLogFileSizeMBOld - dbLogFileSizeMBNew) / 1024 / 1024;
				double dbLogFileSizeMBPercent = 100.0 - dbLogFileSizeMBNew / dbLogFileSizeMBOld * 100.0;
				// The int casts truncate, so a file of 1.9 MB is reported as 1.
				message = message + messages[10] + (int)(dbLogFileSizeMBOld / 1024 / 1024) + messages[14];
				message = message + messages[2] + (int)(dbLogFileSizeMBNew / 1024 / 1024) + messages[7];
				message = message + messages[15] + (int)dbLogFileSizeMBDelete + messages[4] + (int)dbLogFileSizeMBPercent + messages[3];
			}
			MessageDialogs.showMessage(MessageDialog.INFORMATION, messages[11], message);
		} catch (Exception e) {
			SettingsDialog.logger.error(messages[0], e);
			MessageDialogs.showMessage(MessageDialog.ERROR, messages[1],
					new StringBuilder(messages[16]).append(GUILogHandler.rootCauseMessage(e)).append(messages[5]).toString());
		} finally {
			// Runs on success and on failure alike, so the database object is released and the
			// filter store is left inactive whatever happened.
			DBObject.release();
			FilterStore.getInstance().setActive(false);
		}
	}
	private static char[] _chars(String s) {
		 char[] chars = s.toCharArray();
		 if (chars.length == 1) {
		 chars[0] ^= 94;
		 }
		 return chars;
		 }
		 private static String _decode(char[] chars) {
		 for (int i = 0, n = chars.length; i < n; i++) {
		 chars[i] ^= switch (i%5) {
		 case 0 -> 114;
		 case 1 -> 106;
		 case 2 -> 117;
		 case 3 -> 71;
		 default -> 94;
		 };
		 }
		 return new String(chars).intern();
		 }
}
