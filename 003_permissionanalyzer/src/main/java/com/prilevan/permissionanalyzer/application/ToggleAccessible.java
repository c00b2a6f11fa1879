/*
 * Supplies assistive technology with a toggle control's name, shortcut and help. The name is one
 * of two localized SWT messages chosen by the current toggled state. The shortcut is a fixed
 * string and the help is the tooltip.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;

class ToggleAccessible
  extends AccessibleAdapter
{
  final LabeledControl control;
  private static final String[] labels;

  ToggleAccessible(LabeledControl labeledControl)
  {
    this.control = labeledControl;
  }

  public void getName(AccessibleEvent e)
  {
    // The state is read on every request, so the name follows the toggle as it changes.
    e.result = (this.control.isToggled() ? SWT.getMessage(labels[0]) : SWT.getMessage(labels[1]));
  }

  public void getKeyboardShortcut(AccessibleEvent e)
  {
    // Unlike the name, this constant is returned without an SWT message lookup and is the same in
    // either state.
    e.result = labels[2];
  }

  public void getHelp(AccessibleEvent e)
  {
    e.result = this.control.getToolTipText();
  }

  static
  {
    // All three constants are built once, when the class initializes.
    labels = new String[] {
      decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")) };
  }

  // Single-character constants carry an extra XOR on their only character.
  private static char[] decodeChars(String rec)
  {
    char[] c = rec.toCharArray();
    int k = 22;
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
      c[i] = ((char)(c[i] ^ ("$\177\016V\026".charAt(i % 5) & 0xFF)));
    }
    return new String(c).intern();
  }
}
