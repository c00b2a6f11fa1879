/*
 * Runs ResetDatabaseRunnable in a progress dialog when the bound widget is selected, logs and
 * shows any failure, then starts an indeterminate task on the dialog's monitor. The runnable is
 * given this listener, and through it the main window held in mainWindow. Messages come from a
 * static table decoded once at class load with a cycling five-value XOR key.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.logging.GUILogHandler;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

class RefreshSelectionListener extends SelectionAdapter {

  @SuppressWarnings({ "nls" })
  private static final String[] texts = {
                                         decodeString(toXorChars("")),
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
      input[i] ^= (new int[] { 35, 36, 111, 25, 16 })[i % 5];
    }

    return new String(input).intern();
  }

  /**
   * Converts the string to characters; a single character gets an extra XOR mask.
   */
  private static char[] toXorChars(String input) {
    char[] chars = input.toCharArray();

    if (chars.length == 1) {
      chars[0] ^= 0x05 + 0x0b;
    }

    return chars;
  }

  final MainWindow mainWindow;

  RefreshSelectionListener(MainWindow mainWindow) {
    this.mainWindow = mainWindow;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(Display.getCurrent().getActiveShell());
    try {
      // The runnable runs in a forked thread and cannot be cancelled. InterruptedException and
      // InvocationTargetException both end in the same log entry and error dialog.
      progressDialog.run(true, false, new ResetDatabaseRunnable(this));
    } catch (InvocationTargetException | InterruptedException exception) {
      MainWindow.LOG.error(texts[4], exception);
      MessageDialog.openError(null,
                              texts[0],
                              texts[3] + GUILogHandler.rootCauseMessage(exception) + texts[2]);
    }
    // This line is reached after run returns, whether it succeeded or failed. The value -1 is
    // IProgressMonitor.UNKNOWN, so the task has no set amount of work.
    progressDialog.getProgressMonitor().beginTask(texts[1], -1);
  }
}
