/*
 * Shows an information dialog over the settings dialog's shell when the bound widget is selected.
 * The dialog's title and message come from a static table that is built once at class load by
 * XOR-ing each character against a cycling five-value key.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AboutSelectionListener extends SelectionAdapter {

  @SuppressWarnings({ "nls" })
  private static final String[] texts = {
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
      // Index i uses key entry i % 5, so the sixth character reuses the first entry. The array
      // from toXorChars is changed in place rather than copied.
      input[i] ^= (new int[] { 50, 80, 8, 40, 4 })[i % 5];
    }

    return new String(input).intern();
  }

  /**
   * Converts the string to characters; a single character gets an extra XOR mask.
   */
  private static char[] toXorChars(String input) {
    char[] chars = input.toCharArray();

    if (chars.length == 1) {
      chars[0] ^= 4;
    }

    return chars;
  }

  final SettingsDialog mainWindow;

  AboutSelectionListener(SettingsDialog mainWindow) {
    this.mainWindow = mainWindow;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    MessageDialog.openInformation(mainWindow.getShell(),
                                  texts[0],
                                  texts[1]);
  }
}
