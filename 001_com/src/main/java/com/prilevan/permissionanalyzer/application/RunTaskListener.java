/*
 * Runs a database refresh under a modal progress dialog when its widget is selected, handing
 * itself to DatabaseRefreshTask, which can reach the settings dialog through settingsDialog. A
 * failed or interrupted run is logged through the dialog's shared logger and reported in an error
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

class RunTaskListener extends SelectionAdapter
{
  private static final String[] messages = {decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars(""))};

  final SettingsDialog settingsDialog;

  RunTaskListener(final SettingsDialog settingsDialog)
  {
    this.settingsDialog = settingsDialog;
  }

  public void widgetSelected(final SelectionEvent se)
  {
    ProgressMonitorDialog monitorDialog = new ProgressMonitorDialog(Display.getCurrent().getActiveShell());
    try
    {
      // Forks the task to a worker thread with no cancel option, so run returns only after the
      // task finishes or fails.
      monitorDialog.run(
        true, 
        false, 
        new DatabaseRefreshTask(this));
    }
    catch (InvocationTargetException | InterruptedException e)
    {
      SettingsDialog.logger.error(
        messages[2], 
        e);
      // The error dialog has no parent shell; its text is messages[4], then the root cause, then
      // messages[3].
      MessageDialog.openError(
        null, 
        messages[1], 
        messages[4] + GUILogHandler.rootCauseMessage(e) + messages[3]);
    }

    monitorDialog.getProgressMonitor()
      .beginTask(
        messages[0], 
        -1);
  }

	/**
	 * Each char is XORed in place with a value chosen by its index mod 5, so index 9 gives 9 % 5 =
	 * 4 and uses 114; the result is interned.
	 */
	private static String decodeString(char[] c) {
		int i = 0, len = c.length;
		while (i < len) {
			int x;
			switch (i % 5) {
			case 0:
				x = 52;
				break;
			case 1:
				x = 47;
				break;
			case 2:
				x = 67;
				break;
			case 3:
				x = 26;
				break;
			default:
				x = 114;
			}
			c[i] ^= x;
			i++;
		}
		return (new String(c)).intern();
	}

	/**
	 * A one-char input is XORed with 114 here, before decodeString XORs it again with 52.
	 */
	private static char[] prepareChars(String string) {
    	char[] chars = string.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 114;
		}
		return chars;
	}
}
