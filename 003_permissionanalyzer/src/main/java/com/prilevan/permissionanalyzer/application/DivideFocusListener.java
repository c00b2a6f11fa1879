/*
 * Keeps a preferences dialog's queue size in step with its thread count. When the thread field
 * loses focus, it parses the field, stores the count and sets the queue size to the count divided
 * by the dialog's ratio. MultiplyFocusListener does the reverse from the queue field, so the two
 * listeners keep the pair tied by the same ratio.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class DivideFocusListener
  extends FocusAdapter
{
  final PreferencesDialog dialog;

  DivideFocusListener(PreferencesDialog dialog)
  {
    this.dialog = dialog;
  }

  public void focusLost(FocusEvent e)
  {
    try
    {
      this.dialog.threads = Integer.parseInt(this.dialog.threadText.getText());
      // The cast drops any fraction; threads 9 with ratio 2 gives queue size 4.
      this.dialog.queueSize = (int)(this.dialog.threads / this.dialog.ratio);
      this.dialog.queueText.setText(Integer.toString(this.dialog.queueSize));
    } catch (NumberFormatException ex) {
      MessageDialog.openWarning(null, messages[0], messages[1]);
      // threads is assigned only after a successful parse, so this puts the last valid count back
      // into the field. The queue size is left unchanged.
      this.dialog.threadText.setText(Integer.toString(this.dialog.threads));
    }
  }

  private static final String[] messages = {
    decodeString(decodeChars("")), decodeString(decodeChars("")) };

  // Single-character constants carry an extra XOR on their only character.
  private static char[] decodeChars(String rec)
  {
    char[] c = rec.toCharArray();
    int k = 57;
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
      c[i] = ((char)(c[i] ^ ("(\035=V9".charAt(i % 5) & 0xFF)));
    }
    return new String(c).intern();
  }
}
