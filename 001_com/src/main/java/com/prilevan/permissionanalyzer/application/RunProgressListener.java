/*
 * Runs an export job under a modal progress dialog when its widget is selected, handing itself to
 * ExportProgressTask so the task can reach the owning settings dialog through settingsDialog. A
 * failed or interrupted run is logged through the dialog's shared logger and shown in an error
 * dialog whose text wraps the root-cause message in fixed texts from the messages table.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.logging.GUILogHandler;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

class RunProgressListener extends SelectionAdapter {
    private static final String[] messages = {
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars(""))};

    final SettingsDialog settingsDialog;

    RunProgressListener(final SettingsDialog settingsDialog) {
        this.settingsDialog = settingsDialog;
    }

    public void widgetSelected(final SelectionEvent se) {
        ProgressMonitorDialog monitorDialog = new ProgressMonitorDialog(
            Display.getCurrent().getActiveShell());

        try {
            // fork=true runs the task off the UI thread and cancelable=false disables the Cancel
            // button, so run returns only once the task finishes or throws.
            monitorDialog.run(true, false,
                new ExportProgressTask(this));
        } catch (InvocationTargetException | InterruptedException e) {
            SettingsDialog.logger.error(
                messages[1], e);
            // The error dialog has no parent shell; the root-cause text sits between messages[2]
            // and messages[0].
            MessageDialog.openError(null,
                messages[3],
                messages[2] + GUILogHandler.rootCauseMessage(e)
                        + messages[0]);
        }
    }

	/**
	 * Each char is XORed in place with a value picked by its index mod 5, so the pattern repeats
	 * every five chars and index 6 uses 73; the string is interned.
	 */
	private static String decodeString(char[] c) {
		int i = 0, len = c.length;
		while (i < len) {
			int x;
			switch (i % 5) {
			case 0:
				x = 126;
				break;
			case 1:
				x = 73;
				break;
			case 2:
				x = 71;
				break;
			case 3:
				x = 38;
				break;
			default:
				x = 16;
			}
			c[i] ^= x;
			i++;
		}
		return (new String(c)).intern();
	}

	/**
	 * A one-char input is XORed with 16 here, so after decoding its single char has been XORed
	 * with both 16 and 126.
	 */
	private static char[] prepareChars(String string) {
    	char[] chars = string.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 16;
		}
		return chars;
	}
}
