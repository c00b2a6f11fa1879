/*
 * Runs a ShareScanJob for the network share dialog inside a modal progress dialog when a widget is
 * selected. The job receives this listener and reaches the dialog through the static getDialog
 * accessor. A failure is logged and shown in an error box whose text puts the root-cause message
 * between two labels. The labels come from a static array that the XOR helpers build once.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.logging.GUILogHandler;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

class RunWithProgressListener extends SelectionAdapter {

  final NetworkShareDialog networkShareDialog;

  static final private String[] labels = new String[] {
          xorDecode(toXorChars("")), xorDecode(toXorChars("")),
          xorDecode(toXorChars("")), xorDecode(toXorChars("")) };

  RunWithProgressListener(final NetworkShareDialog theShareDialog) {
    super();
    this.networkShareDialog = theShareDialog;
  }

  /**
   * Static accessor that returns the dialog this listener was created with.
   */
  static NetworkShareDialog getDialog(final RunWithProgressListener listener) {
    return listener.networkShareDialog;
  }

  @Override
  public void widgetSelected(final SelectionEvent event) {
    final ProgressMonitorDialog dialog = new ProgressMonitorDialog(Display.getCurrent()
            .getActiveShell());
    try {
      // With fork set to true the job runs on another thread while the progress dialog keeps
      // painting, and cancelable set to true turns on its cancel button. run blocks this handler
      // until the job ends.
      dialog.run(true, true, new ShareScanJob(this));
    } catch (InvocationTargetException | InterruptedException e) {
      NetworkShareDialog.logger.error(labels[1], e);
      // The message is labels[2], then the root-cause text, then labels[3]. labels[1] is used only
      // for the log entry.
      MessageDialog.openError(null, labels[0], labels[2]
              + GUILogHandler.rootCauseMessage(e) + labels[3]);
    }
  }

  /**
   * Only a one-character input is XORed here, with the key xorDecode uses for positions 4, 9 and
   * so on.
   */
  private static char[] toXorChars(final String s) {
    final char[] xorChars = s.toCharArray();
    if (xorChars.length == 1) {
      xorChars[0] = (char) (xorChars[0] ^ '\u0011');
    }
    return xorChars;
  }

  /**
   * Rewrites the array in place, picking one of five keys by index modulo 5, and interns the
   * result.
   */
  private static String xorDecode(final char[] xorChars) {
    for (int i = 0, l = xorChars.length; i < l; i++) {
      switch (i % 5) {
        case 0:
          xorChars[i] = (char) (xorChars[i] ^ '\u0012');
          break;
        case 1:
          xorChars[i] = (char) (xorChars[i] ^ 'q');
          break;
        case 2:
          xorChars[i] = (char) (xorChars[i] ^ '4');
          break;
        case 3:
          xorChars[i] = (char) (xorChars[i] ^ 'O');
          break;
        default:
          xorChars[i] = (char) (xorChars[i] ^ '\u0011');
          break;
      }
    }
    return new String(xorChars).intern();
  }
}
