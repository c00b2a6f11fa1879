/*
 * Starts DatabaseSetupTask under a JFace progress dialog when the control is selected, forking it
 * off the UI thread without a cancel button. An exception or interruption is reported through
 * SettingsDialog.logger and an error dialog. The task gets this listener, so it reaches the
 * settings dialog through settingsDialog. The messages array is built once at class load by
 * XOR-decoding each literal.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.logging.GUILogHandler;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

class ExportActionListener extends SelectionAdapter {

	final SettingsDialog settingsDialog;
	
	private static final String[] messages = {
		decodeString(toCharBuffer("")),			
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer(""))
	};

	ExportActionListener(SettingsDialog settingsDialog) {
		super();
		this.settingsDialog = settingsDialog;
	}
	
	public void widgetSelected(SelectionEvent e) {
		ProgressMonitorDialog progress = new ProgressMonitorDialog(Display.getCurrent().getActiveShell());

		try {
			progress.run(true, false, new DatabaseSetupTask(this));
		}
		catch (InvocationTargetException | InterruptedException ex) {

			SettingsDialog.logger.error(messages[0], ex);
			// The user-facing text is messages[2], then the root cause text from GUILogHandler,
			// then messages[3].
			String errorMessage = messages[2] + GUILogHandler.rootCauseMessage(ex) + messages[3];
			MessageDialog.openError(null, messages[1], errorMessage);
		}

		// Runs after run has returned or the error dialog has closed, and starts a task of unknown
		// length on the same dialog's monitor.
		progress.getProgressMonitor().beginTask(messages[4], IProgressMonitor.UNKNOWN);
	}
	
	private static char[] toCharBuffer(String name) {
		char[] cs = name.toCharArray();
		if (cs.length == 1 ) {
			cs[0] ^= 0x43;
		}
		return cs;
	}

	/**
	 * Keys repeat every five characters: index 0 uses 0x33, index 5 uses 0x33 again, and index 4
	 * uses 0x43.
	 */
	private static String decodeString(char[] cs) {
		for (int i = 0, len = cs.length; i < len; i++) {
			int key = 0;
			switch (i % 5) {
				case 0: key = 0x33; break;
				case 1: key = 0x50; break;
				case 2: key = 0x0C; break;
				case 3: key = 0x5D; break;
				default: key = 0x43;
			}
			cs[i] ^= key;
		}
		return new String(cs).intern();
	}
}
