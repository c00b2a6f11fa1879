/*
 * Runs database maintenance inside a JFace progress operation and reports the outcome in a dialog.
 * run calls DBUtil.runMaintenance; on success it shows an information dialog, and on any exception
 * it logs through SettingsDialog's logger and shows an error dialog that wraps GUILogHandler's
 * root-cause message.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.logging.GUILogHandler;
import com.prilevan.permissionanalyzer.data.util.DBUtil;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

class DatabaseMaintenanceTask implements IRunnableWithProgress {
	final AnalysisButtonListener listener;
	/**
	 * Filled once at class load; run picks dialog titles and texts from it by index.
	 */
	private static final String[] strings = {
		decodeString(stringToChars("")),
		decodeString(stringToChars("")),
		decodeString(stringToChars("")),
		decodeString(stringToChars("")),
		decodeString(stringToChars("")),
		decodeString(stringToChars(""))
	};
	DatabaseMaintenanceTask(AnalysisButtonListener l) {
		listener = l;
	}
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		try {
			DBUtil.runMaintenance();
			MessageDialogs.showMessage(MessageDialog.INFORMATION, strings[4], strings[3]);
		} catch(Exception ex) {
			SettingsDialog.logger.error(strings[0], ex);
			MessageDialogs.showMessage(MessageDialog.ERROR, strings[1], strings[5] + GUILogHandler.rootCauseMessage(ex) + strings[2]);
		}
	}

	private static char[] stringToChars(String s) {
		// get the bytes
		char[] chars = s.toCharArray();
		// Only a one-character input gets this extra XOR, on top of the per-position mask that
		// decodeString applies.
		if(chars.length == 1) chars[0] ^= 89;
	    return chars;
	 }
	
	private static String decodeString(char[] chars) {
		// loop along chars applying mask
		for (int i = 0, len = chars.length; i < len; i++) {
			// Each char is XORed with one of five key values chosen by its position modulo 5, so
			// index 7 uses the third value.
			chars[i] ^= new int[]{117, 49, 109, 17, 89}[i % 5];
		}
		// turn chars back into a string
		return new String(chars).intern();
	 }

}
