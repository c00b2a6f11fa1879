/*
 * Runs a DatabaseMaintenanceTask under a progress dialog when the bound control is selected,
 * passing this listener so the task can reach the owning settings dialog. If the run fails or is
 * interrupted, the error is logged through the settings dialog's logger and shown in an error box
 * whose text places the root-cause message between two fixed strings.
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

class AnalysisButtonListener extends SelectionAdapter {

  final SettingsDialog owner;

  AnalysisButtonListener(SettingsDialog owner) {
    this.owner = owner;
  }

  private static final String[] messages = {
decode(toChars("")),//$NON-NLS-1$
decode(toChars("")),//$NON-NLS-1$
decode(toChars("")),//$NON-NLS-1$
decode(toChars("")),//$NON-NLS-1$
decode(toChars("")),//$NON-NLS-1$
  };

  @Override
  public void widgetSelected(SelectionEvent arg0) {
    ProgressMonitorDialog dialog = new ProgressMonitorDialog(Display.getCurrent().getActiveShell());
    try {
      // With fork set to true the task runs off the UI thread, and with cancelable set to false
      // the user cannot stop it; the call returns only once the task has finished.
      dialog.run(true, false, new DatabaseMaintenanceTask(this));
    }
    catch (InvocationTargetException | InterruptedException exception) {
      SettingsDialog.logger.error(messages[0], exception);
      MessageDialog.openError(
        null, 
        messages[1], 
        messages[2] +
        GUILogHandler.rootCauseMessage(exception) +
        messages[3]);
    }
    dialog.getProgressMonitor().beginTask(messages[4], IProgressMonitor.UNKNOWN);
  }

  /** Converts a stored literal to characters for {@link #decode(char[])}. */
  private static char[] toChars(String text) {
    char[] chars = text.toCharArray();
    if (chars.length == 1) {
      // A one-character literal is XORed with 0x57, the same value decode uses at positions where
      // i % 5 is 4.
      chars[0] ^= 0x57;
    }
    return chars;
  }

  /** Restores a string literal that is stored in encoded form. */
  private static String decode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 53;
          break;
        case 1:
          key = 39;
          break;
        case 2:
          key = 111;
          break;
        case 3:
          key = 49;
          break;
        default:
          key = 87;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
