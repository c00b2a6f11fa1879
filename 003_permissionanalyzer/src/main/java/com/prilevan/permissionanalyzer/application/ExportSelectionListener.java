/*
 * Runs LogDiffTask under a progress dialog when the bound widget is selected, and reports any
 * failure to the log and in an error dialog. The task receives this listener, through which it can
 * reach the settings dialog held in mainWindow. Dialog strings come from a static table decoded
 * once at class load with a cycling five-value XOR key.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.logging.GUILogHandler;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

class ExportSelectionListener extends SelectionAdapter {

  @SuppressWarnings({ "nls" })
  private static final String[] texts = {
                                         decodeString(toXorChars("")),
                                         decodeString(toXorChars("")),
                                         decodeString(toXorChars("")),
                                         decodeString(toXorChars(""))
};

  /**
   * Removes the rotating XOR mask from the characters.
   */
  private static String decodeString(final char[] chars) {
    char[] input = chars;

    final int len = chars.length;
    for (int i = 0; i < len; i++) {
      input[i] ^= (new int[] { 43, 124, 2, 81, 46 })[i % 5];
    }

    return new String(input).intern();
  }

  /**
   * Converts the string to characters; a single character gets an extra XOR mask.
   */
  private static char[] toXorChars(String input) {
    char[] chars = input.toCharArray();

    if (chars.length == 1) {
      chars[0] ^= 0x72 - 0x44;
    }

    return chars;
  }

  final SettingsDialog mainWindow;

  ExportSelectionListener(SettingsDialog mainWindow) {
    this.mainWindow = mainWindow;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(Display.getCurrent().getActiveShell());
    try {
      // fork=true runs the task off the UI thread while the dialog stays responsive, and
      // cancelable=false gives no cancel button. Exceptions thrown by the task arrive wrapped in
      // InvocationTargetException.
      progressDialog.run(true, false, new LogDiffTask(this));
    } catch (InvocationTargetException | InterruptedException exception) {
      SettingsDialog.logger.error(texts[0], exception);
      // The parent shell is null. The message puts the root cause between two fixed strings:
      // texts[2] before it and texts[1] after it.
      MessageDialog.openError(null,
                              texts[3],
                              texts[2] + GUILogHandler.rootCauseMessage(exception) + texts[1]);
    }
  }
}
