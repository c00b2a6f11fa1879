/*
 * Runs DatabaseSizeTask in a forked, non-cancelable JFace progress dialog when the control is
 * selected. The task receives this listener and reaches the settings dialog through
 * settingsDialog. On InvocationTargetException or InterruptedException it logs through
 * SettingsDialog.logger and opens an error dialog without a parent shell. The messages array is
 * filled once at class load by XOR-decoding each literal.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.logging.GUILogHandler;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

class ScanActionListener extends SelectionAdapter {

	final SettingsDialog settingsDialog;
	
	private static final String[] messages = {		
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer(""))
	};

	ScanActionListener(SettingsDialog settingsDialog) {
		super();
		this.settingsDialog = settingsDialog;
	}
	
	public void widgetSelected(SelectionEvent e) {
		ProgressMonitorDialog progress = new ProgressMonitorDialog(Display.getCurrent().getActiveShell());

		try {
			progress.run(true, false, new DatabaseSizeTask(this));
		}
		catch (InvocationTargetException | InterruptedException ex) {

			SettingsDialog.logger.error(messages[2], ex);
			// messages[3] comes first, then the root cause text, then messages[0]; messages[1] is
			// the title.
			String errorMessage = messages[3] + GUILogHandler.rootCauseMessage(ex) + messages[0];
			MessageDialog.openError(null, messages[1], errorMessage);
		}
	}
	
	/**
	 * A one-character input has its char XORed with 0x36 before decodeString, which then applies
	 * the index-0 cycle key, 0x03.
	 */
	private static char[] toCharBuffer(String name) {
		char[] cs = name.toCharArray();
		if (cs.length == 1 ) {
			cs[0] ^= 0x36;
		}
		return cs;
	}

	private static String decodeString(char[] cs) {
		for (int i = 0, len = cs.length; i < len; i++) {
			int key = 0;
			switch (i % 5) {
				case 0: key = 0x03; break;
				case 1: key = 0x76; break;
				case 2: key = 0x7F; break;
				case 3: key = 0x19; break;
				default: key = 0x36;
			}
			cs[i] ^= key;
		}
		return new String(cs).intern();
	}
}
