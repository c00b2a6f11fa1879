/*
 * Shows an information dialog over the owner dialog's shell when the bound control is selected.
 * Its title and body come from a static table that class initialization fills by passing each
 * stored literal through toChars and then decode.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AboutButtonListener extends SelectionAdapter {

  final SettingsDialog owner;

  AboutButtonListener(SettingsDialog owner) {
    this.owner = owner;
  }

  /**
   * Index 1 is used as the dialog title and index 0 as its body.
   */
  private static final String[] messages = {
decode(toChars("")),//$NON-NLS-1$
decode(toChars("")),//$NON-NLS-1$
  };

  @Override
  public void widgetSelected(SelectionEvent arg0) {
    MessageDialog.openInformation(
      this.owner.getShell(), 
      messages[1], 
      messages[0]);
  }

  /** Converts a stored literal to characters for {@link #decode(char[])}. */
  private static char[] toChars(String text) {
    char[] chars = text.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 6;
    }
    return chars;
  }

  /** Restores a string literal that is stored in encoded form. */
  private static String decode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 77;
          break;
        case 1:
          key = 14;
          break;
        case 2:
          key = 27;
          break;
        case 3:
          key = 108;
          break;
        default:
          key = 6;
          break;
      }
      // Positions cycle through five keys, so index 7 uses the key for 7 % 5 = 2, which is 27.
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
