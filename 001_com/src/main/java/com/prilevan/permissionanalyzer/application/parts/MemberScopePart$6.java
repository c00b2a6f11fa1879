/*
 * Handles the load-list button by running the group reload task in a modal progress dialog over
 * the active shell. Exceptions thrown out of the dialog, meaning a wrapped task failure or an
 * interruption, are logged. They are also shown in an error dialog whose message is a fixed prefix
 * followed by the exception message.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.MessageDialogs;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

class MemberScopePart$6 extends SelectionAdapter {
  final MemberScopePart scopePart;

  private static final String[] texts = { charsToString(toCharBuffer("")), charsToString(toCharBuffer("")), charsToString(toCharBuffer("")) };

  MemberScopePart$6(MemberScopePart part) {
    this.scopePart = part;
  }

  public void widgetSelected(SelectionEvent event) {
    // The dialog is parented to the active shell when there is one.
    ProgressMonitorDialog progressMonitorDialog = new ProgressMonitorDialog(Display.getDefault().getActiveShell());
    try {
      // fork true runs the task on a separate thread so the UI keeps painting; cancelable false
      // means the query cannot be stopped midway.
      progressMonitorDialog.run(true, false, new MemberScopePart$6$1(this));
    } catch (InvocationTargetException|InterruptedException exeption) {
      MemberScopePart.logger.error(texts[2], exeption);
      MessageDialogs.showMessage(MessageDialog.ERROR, texts[0], texts[1] + exeption.getMessage());
    }
  }

  /**
   * A one-character input is XORed with a fixed value, and longer inputs pass through unchanged.
   */
  private static char[] toCharBuffer(String source) {
    final char[] result = source.toCharArray();
    if (result.length == 1)
      result[0] ^= 99;
    return result;
  }

  /**
   * XORs each character in place with a key that repeats every five positions, then interns the
   * result.
   */
  private static String charsToString(char[] source) {
    char[] result = source;
    for (int i = 0, count = result.length; count > i; ++i) {
      result[i] = ((char) (source[i]
          ^ (((i % 5 == 0) ? ((char) 46) : ((i % 5 == 1) ? 97 : ((i % 5 == 2) ? 10 : ((i % 5 == 3) ? 90 : 99))))))); // 46,97,10,90,99
    }
    return new String(result).intern();
  }
}
