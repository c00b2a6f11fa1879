/*
 * Executes a database statement as a JFace progress task and reports a database file's size before
 * and after it runs. run builds a directory path from AppSettings' database URL, reads a file's
 * length, runs the statement through DBObject, reads the length again and shows both sizes in
 * whole MiB. Failures are logged through PreferencesDialog's logger and shown with the root-cause
 * message. The finally block releases DBObject and clears FilterStore's busy flag.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.logging.GUILogHandler;
import com.prilevan.permissionanalyzer.application.util.FilterStore;
import com.prilevan.permissionanalyzer.data.DBObject;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.operation.IRunnableWithProgress;

class DatabaseSizeTask implements IRunnableWithProgress {
	final ExportButtonListener listener;
	private static final String[] strings = {
		decodeString(stringToChars("")),
		decodeString(stringToChars("")),
		decodeString(stringToChars("")),
		decodeString(stringToChars("")),
		decodeString(stringToChars("")),
		decodeString(stringToChars("")),
		decodeString(stringToChars("")),
		decodeString(stringToChars("")),
		decodeString(stringToChars("")),
		decodeString(stringToChars("")),
		decodeString(stringToChars("")),
		decodeString(stringToChars("")),
		decodeString(stringToChars("")),
		decodeString(stringToChars(""))
	};
	DatabaseSizeTask(ExportButtonListener l) {
		listener = l;
	}
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		monitor.beginTask(strings[9], IProgressMonitor.UNKNOWN);
		double fileSize;
		double oldFileSize;
		try {
			AppSettings settings = AppSettings.getInstance();
			String dbUrl = settings.getDatabaseUrl();
			// Takes the URL from index 8 on and replaces strings[6] with the platform location's
			// parent directory plus File.separator.
			String path = dbUrl.substring(8, dbUrl.indexOf("")).replace(strings[6], Platform.getLocation().toFile().getParent() + File.separator);
			File sizeFile = new File(path + strings[8]);
			fileSize = 0d;
			if(sizeFile != null) fileSize = sizeFile.length();
			DBObject.execute(strings[0]);
			String msg = strings[10];
			// A missing file has length 0, which skips the size lines and leaves only strings[10].
			if(fileSize != 0) {
				oldFileSize = fileSize;
				fileSize = sizeFile.length();
				// Sizes are bytes divided by 1024 twice and truncated by the int cast, so
				// 5,767,168 bytes (5.5 MiB) shows as 5.
				msg += strings[5] + (int) (oldFileSize/1024/1024) + strings[11];
				msg += strings[7] + (int) (fileSize/1024/1024) + strings[1];
			}
			// Dialog kinds 2 and 1 equal MessageDialog.INFORMATION and MessageDialog.ERROR.
			MessageDialogs.showMessage(2, strings[12], msg);
		} catch(Exception ex) {
			PreferencesDialog.logger.error(strings[4], ex);
			MessageDialogs.showMessage(1, strings[13], strings[2] + GUILogHandler.rootCauseMessage(ex) + strings[3]);
		} finally {
			DBObject.release();
			FilterStore.getInstance().setBusy(false);
		}
	}

	private static char[] stringToChars(String s) {
		// get the bytes
		char[] chars = s.toCharArray();
		if(chars.length == 1) chars[0] ^= 24;
	    return chars;
	 }
	
	private static String decodeString(char[] chars) {
		// loop along chars applying mask
		for (int i = 0, len = chars.length; i < len; i++) {
			chars[i] ^= new int[]{51, 62, 28, 5, 24}[i % 5];
		}
		// turn chars back into a string
		return new String(chars).intern();
	 }

}
