/*
 * Executes a database statement as a JFace progress task and reports how much a database file
 * shrank. run builds a directory path from PermissionSettings.getFilter, reads a file's length,
 * executes the statement through DBObject, then reads the length again to report old size, new
 * size and the reduction. Errors are logged and shown in an error dialog. The finally block
 * releases DBObject and clears FilterStore's busy flag whether the body completes or throws.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.logging.GUILogHandler;
import com.prilevan.permissionanalyzer.application.util.FilterStore;
import com.prilevan.permissionanalyzer.data.DBObject;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.operation.IRunnableWithProgress;

class DatabaseSizeCompareTask implements IRunnableWithProgress {
	final ImportButtonListener listener;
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
		decodeString(stringToChars("")),
		decodeString(stringToChars("")),
		decodeString(stringToChars("")),
		decodeString(stringToChars(""))
	};
	DatabaseSizeCompareTask(ImportButtonListener l) {
		listener = l;
	}
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		// UNKNOWN total work makes the monitor show an indeterminate progress bar.
		monitor.beginTask(strings[14], IProgressMonitor.UNKNOWN);
		double fileSize;
		double oldFileSize;
		double reduction;
		double reductionPercent;
		try {
			PermissionSettings settings = PermissionSettings.getInstance();
			String dbUrl = settings.getFilter();
			// Takes the URL from index 8 on and replaces strings[0] with the platform location's
			// parent directory plus File.separator to form a folder path.
			String path = dbUrl.substring(8, dbUrl.indexOf("")).replace(strings[0], Platform.getLocation().toFile().getParent() + File.separator);
			File sizeFile = new File(path + strings[11]);
			fileSize = 0d;
			if(sizeFile != null) fileSize = sizeFile.length();
			DBObject.execute(strings[12]);
			String msg = strings[1];
			// File.length returns 0 for a missing file, so in that case no sizes are added and the
			// message is only strings[1].
			if(fileSize != 0) {
				oldFileSize = fileSize;
				// Re-read after the statement ran, so the two lengths compare the file before and
				// after it.
				fileSize = sizeFile.length();
				reduction = (oldFileSize - fileSize)/1024/1024;
				// Example: 200 MiB before and 150 MiB after gives a reduction of 50 and a
				// percentage of 100 - 0.75 * 100 = 25; the int casts below drop any fraction.
				reductionPercent = 100 - fileSize/oldFileSize*100;
				msg += strings[10] + (int) (oldFileSize/1024/1024) + strings[2];
				msg += strings[13] + (int) (fileSize/1024/1024) + strings[8];
				msg += strings[15] + (int) reduction + strings[7]
						+ (int) reductionPercent + strings[16];
			}
			MessageDialogs.showMessage(MessageDialog.INFORMATION, strings[4], msg);
		} catch(Exception ex) {
			SettingsDialog.logger.error(strings[5], ex);
			MessageDialogs.showMessage(MessageDialog.ERROR, strings[3], strings[6] + GUILogHandler.rootCauseMessage(ex) + strings[9]);
		} finally {
			DBObject.release();
			FilterStore.getInstance().setBusy(false);
		}
	}
	
	private static char[] stringToChars(String s) {
		// get the bytes
		char[] chars = s.toCharArray();
		if(chars.length == 1) chars[0] ^= 122;
	    return chars;
	 }
	
	private static String decodeString(char[] chars) {
		// loop along chars applying mask
		for (int i = 0, len = chars.length; i < len; i++) {
			chars[i] ^= new int[]{46, 44, 126, 117, 122}[i % 5];
		}
		// turn chars back into a string
		return new String(chars).intern();
	 }

}
