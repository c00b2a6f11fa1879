/*
 * Opens a ProgressMonitorDialog on the active shell and runs SaveSettingsTask inside it, passing
 * this runnable and the notifyListeners flag. SaveSettingsTask can reach the owning settings
 * through settingsOf. If the task throws or is interrupted, the message is shown in an error
 * dialog and logged with the exception.
 */
package com.prilevan.permissionanalyzer.application;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Progress dialog
 */
class ProgressRunnable implements Runnable {

	private static final String[] messages = {_decode(_chars("")), _decode(_chars("")), _decode(_chars(""))};

	final AnalyzerSettings owner;
	private final boolean notifyListeners;

	ProgressRunnable(AnalyzerSettings aOwner, boolean aNotifyListeners) {
		this.owner = aOwner;
		this.notifyListeners = aNotifyListeners;
	}

	/**
	 * A static accessor that gives code holding only the runnable, such as the task it creates, a
	 * way to reach the owning settings.
	 */
	static AnalyzerSettings settingsOf(ProgressRunnable runnable) {
		return runnable.owner;
	}

	public void run() {
		ProgressMonitorDialog dialog = new ProgressMonitorDialog(Display.getDefault().getActiveShell());
		try {
			// true runs the task off the UI thread, and false makes the dialog non-cancelable.
			// Errors raised inside the task come back as InvocationTargetException.
			dialog.run(true, false, new SaveSettingsTask(this, this.notifyListeners));
		} catch (InvocationTargetException | InterruptedException e) {
			// Shows only e.getMessage(). The log entry keeps the full exception for diagnosis.
			MessageDialogs.showMessage(MessageDialog.ERROR, messages[2], new StringBuilder(messages[1]).append(e.getMessage()).toString());
			AnalyzerSettings.log.error(new StringBuilder(messages[0]).append(e.getMessage()).toString(), e);
		}
	}
	private static char[] _chars(String s) {
		 char[] chars = s.toCharArray();
		 if (chars.length == 1) {
		 chars[0] ^= 19;
		 }
		 return chars;
		 }
		 private static String _decode(char[] chars) {
		 for (int i = 0, n = chars.length; i < n; i++) {
		 chars[i] ^= switch (i%5) {
		 case 0 -> 122;
		 case 1 -> 61;
		 case 2 -> 104;
		 case 3 -> 24;
		 default -> 19;
		 };
		 }
		 return new String(chars).intern();
		 }
}
