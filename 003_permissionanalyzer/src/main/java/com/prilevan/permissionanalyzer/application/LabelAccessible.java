/*
 * Gives assistive technology a labeled control's accessible name, keyboard shortcut and help text.
 * Each is derived from the control's label and tooltip on every request rather than stored, so
 * label changes show up at once.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.widgets.Label;

class LabelAccessible
  extends AccessibleAdapter
{
  final LabeledControl control;
  private static final String shortcutPrefix;

  LabelAccessible(LabeledControl labeledControl)
  {
    this.control = labeledControl;
  }

  public void getName(AccessibleEvent e)
  {
    String name = null;
    Label label = this.control.getLabel();
    if (label != null) {
      // The name is the label text with its mnemonic marker removed; with no label the result is
      // null.
      name = this.control.stripMnemonic(label.getText());
    }
    e.result = name;
  }

  public void getKeyboardShortcut(AccessibleEvent e)
  {
    String shortcut = null;
    Label label = this.control.getLabel();
    if (label != null)
    {
      String text = label.getText();
      if (text != null)
      {
        char mnemonic = this.control.findMnemonic(text);
        // A mnemonic of 0 means none was found, and the shortcut stays null, as it does for a
        // missing label or null text. Otherwise the prefix is joined with the character; for
        // example, mnemonic 'S' gives the prefix followed by "S".
        if (mnemonic != 0) {
          shortcut = shortcutPrefix + mnemonic;
        }
      }
    }

    e.result = shortcut;
  }

  public void getHelp(AccessibleEvent e)
  {
    // The help text is the control's tooltip text, passed through as is.
    e.result = this.control.getToolTipText();
  }

  // Single-character constants carry an extra XOR on their only character.
  private static char[] decodeChars(String rec)
  {
    char[] c = rec.toCharArray();
    int k = 24;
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
      c[i] = ((char)(c[i] ^ ("+JRT\030".charAt(i % 5) & 0xFF)));
    }
    return new String(c).intern();
  }

  static
  {
    // The prefix is fixed once, when the class initializes.
    shortcutPrefix = decodeString(decodeChars(""));
  }
}
