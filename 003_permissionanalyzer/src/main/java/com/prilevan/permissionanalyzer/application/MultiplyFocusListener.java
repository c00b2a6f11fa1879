/*
 * Mirrors DivideFocusListener. When the queue size field loses focus, it parses the field, stores
 * the queue size and sets the thread count to the queue size times the dialog's ratio. It then
 * shows that count in the thread field.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class MultiplyFocusListener
  extends FocusAdapter
{
  final PreferencesDialog dialog;

  MultiplyFocusListener(PreferencesDialog dialog)
  {
    this.dialog = dialog;
  }

  public void focusLost(FocusEvent e)
  {
    try
    {
      this.dialog.queueSize = Integer.parseInt(this.dialog.queueText.getText());
      // Any fractional part of the product is dropped by the cast; queue size 4 with ratio 2 gives
      // 8 threads.
      this.dialog.threads = ((int)(this.dialog.queueSize * this.dialog.ratio));
      this.dialog.threadText.setText(Integer.toString(this.dialog.threads));
    } catch (NumberFormatException ex) {
      // The warning takes its title and message in the opposite index order from the one
      // DivideFocusListener uses.
      MessageDialog.openWarning(null, messages[1], messages[0]);
      // queueSize is assigned only after a successful parse, so this restores the last valid size
      // and leaves the thread count untouched.
      this.dialog.queueText.setText(Integer.toString(this.dialog.queueSize));
    }
  }

  private static final String[] messages = {
    decodeString(decodeChars("")), decodeString(decodeChars("")) };

  // Single-character constants carry an extra XOR on their only character.
  private static char[] decodeChars(String rec)
  {
    char[] c = rec.toCharArray();
    int k = 35;
    if (c.length == 1) {
      c[0] = ((char)(c[0] ^ k));
    }
    return c;
  }

  // XORs each character with a five-character repeating key.
  private static String decodeString(char[] rec)
  {
    char[] c = rec;
    int l = c.length;
    for (int i = 0; i < l; i++) {
      c[i] = ((char)(c[i] ^ ("J\005:A#".charAt(i % 5) & 0xFF)));
    }
    return new String(c).intern();
  }
}
