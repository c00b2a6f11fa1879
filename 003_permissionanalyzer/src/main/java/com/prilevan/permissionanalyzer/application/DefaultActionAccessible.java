/*
 * Tells assistive technology which default action a labeled toggle control offers. It picks one of
 * two SWT message keys by the control's toggled state at the moment of each request, so the
 * reported action follows the state without extra bookkeeping.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;

class DefaultActionAccessible
  extends AccessibleControlAdapter
{
  final LabeledControl control;
  private static final String[] labels;

  DefaultActionAccessible(LabeledControl labeledControl)
  {
    this.control = labeledControl;
  }

  public void getDefaultAction(AccessibleControlEvent e)
  {
    // A toggled control reports the localized message for the first key and an untoggled one the
    // second; SWT.getMessage does the lookup in SWT's message bundle.
    e.result = (this.control.isToggled() ? SWT.getMessage(labels[0]) : SWT.getMessage(labels[1]));
  }

  static
  {
    // Both keys are built once, when the class initializes.
    labels = new String[] {
      decodeString(decodeChars("")), decodeString(decodeChars("")) };
  }

  // Single-character constants carry an extra XOR on their only character.
  private static char[] decodeChars(String rec)
  {
    char[] c = rec.toCharArray();
    int k = 32;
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
      c[i] = ((char)(c[i] ^ ("F}(Q ".charAt(i % 5) & 0xFF)));
    }
    return new String(c).intern();
  }
}
