/*
 * Saves the database connection settings entered in the settings dialog through
 * DBUtil.updateDatabase, and reports the outcome in a message dialog. A wait cursor is shown for
 * the whole attempt and is put back in a finally block, so it is restored even when saving throws.
 * On failure the error text wraps DBUtil's description of the exception in fixed strings, which
 * are decoded once at class load with a cycling five-value XOR key.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;
import com.prilevan.permissionanalyzer.data.util.DBUtil;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SaveSelectionListener extends SelectionAdapter {

  @SuppressWarnings({ "nls" })
  private static final String[] texts = {
                                         decodeString(toXorChars("")),
                                         decodeString(toXorChars("")),
                                         decodeString(toXorChars("")),
                                         decodeString(toXorChars("")),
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
      input[i] ^= (new int[] { 101, 104, 54, 126, 13 })[i % 5];
    }

    return new String(input).intern();
  }

  /**
   * Converts the string to characters; a single character gets an extra XOR mask.
   */
  private static char[] toXorChars(String input) {
    char[] chars = input.toCharArray();

    if (chars.length == 1) {
      chars[0] ^= 0x0d;
    }

    return chars;
  }

  final SettingsDialog mainWindow;

  SaveSelectionListener(SettingsDialog mainWindow) {
    this.mainWindow = mainWindow;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    ApplicationUtil.setWaitCursor();

    try {
      // All five values are read from the dialog's widgets on the UI thread before the update
      // call.
      final int type = mainWindow.databaseTypeCombo.getSelectionIndex();
      final String first = mainWindow.databaseHostText.getText();
      final String second = mainWindow.databaseUserText.getText();
      final String third = mainWindow.databaseSchemaText.getText();
      final String fourth = mainWindow.databaseSecretText.getText();
      // The scanOnStart boolean is passed to updateDatabase as an int: 1 for true and 0 for false.
      final int extra = mainWindow.scanOnStart ? 1 : 0;

      DBUtil.updateDatabase(type, first, second, third, fourth, extra);
      MessageDialog.openInformation(null, texts[2], texts[5]);
    } catch (Exception exception) {
      SettingsDialog.logger.error(texts[0], exception);

      String errorMessage = DBUtil.errorMessage(exception);
      final String subMessage = texts[6];
      String displayMessage = subMessage + errorMessage;

      // The check runs on the whole lower-cased message, prefix included, and the lower-casing
      // uses the default locale.
      if (displayMessage.toLowerCase().contains(texts[8])) {
        displayMessage += texts[4];
      }

      // Hints are appended in a fixed order. A ClassNotFoundException whose text also matches
      // texts[8] gets texts[4] and then texts[7], and every caught error ends with texts[3].
      if (exception instanceof ClassNotFoundException) {
        displayMessage += texts[7];
      }

      displayMessage += texts[3];

      MessageDialog.openError(null, texts[1], displayMessage);
    } finally {
      ApplicationUtil.setArrowCursor();
    }
  }
}
