/*
 * Handles a mouse release on an explanation panel's close control by asking a yes/no question. On
 * yes it clears the check flag for the panel's data type and starts an asynchronous settings
 * refresh. On yes or on no the panel is removed from the layout, and any other answer leaves
 * everything as it was. The question's texts come from a static labels array that the XOR helpers
 * build once.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

class ExplainCloseListener extends MouseAdapter {

  final ExplanationPanel explanationPanel;

  private final Composite explainComposite;

  private final DataType type;

  static final private String[] labels = new String[] { xorDecode(toXorChars("")),
          xorDecode(toXorChars("")) };

  ExplainCloseListener(final ExplanationPanel theExplanationPanel, final DataType theType,
          final Composite theExplainComposite) {
    super();
    this.explanationPanel = theExplanationPanel;
    this.type = theType;
    this.explainComposite = theExplainComposite;
  }

  @Override
  public void mouseUp(final MouseEvent event) {
    // 2 = yes, 3 = no
    int result = MessageDialogs.askYesNo(labels[0], labels[1]);
    if (result == IDialogConstants.YES_ID) {
      // The flag is found by the enum ordinal, so reordering the DataType constants changes which
      // flag this clears.
      PermissionSettings.getInstance().getCheckFlags().set(this.type.ordinal(), false);
      PermissionSettings.getInstance().refreshAsync(false);
    }
    if ((result == IDialogConstants.YES_ID) || (result == IDialogConstants.NO_ID)) {
      ((GridData) this.explainComposite.getLayoutData()).exclude = true;
      this.explainComposite.setVisible(false);
      // Passing true makes the parent recompute cached sizes, so the remaining controls close up.
      this.explainComposite.getParent().layout(true);
    }
  }

  /**
   * Only a one-character input is XORed here, with the key xorDecode uses at positions 4, 9 and so
   * on, before xorDecode applies its position-0 key.
   */
  private static char[] toXorChars(final String s) {
    final char[] xorChars = s.toCharArray();
    if (xorChars.length == 1) {
      xorChars[0] = (char) (xorChars[0] ^ 'I');
    }
    return xorChars;
  }

  /**
   * Rewrites the array in place, picking one of five keys by index modulo 5, and interns the
   * resulting string.
   */
  private static String xorDecode(final char[] xorChars) {
    for (int i = 0, l = xorChars.length; i < l; i++) {
      switch (i % 5) {
        case 0:
          xorChars[i] = (char) (xorChars[i] ^ 'h');
          break;
        case 1:
          xorChars[i] = (char) (xorChars[i] ^ ';');
          break;
        case 2:
          xorChars[i] = (char) (xorChars[i] ^ '4');
          break;
        case 3:
          xorChars[i] = (char) (xorChars[i] ^ '9');
          break;
        default:
          xorChars[i] = (char) (xorChars[i] ^ 'I');
          break;
      }
    }
    return new String(xorChars).intern();
  }
}
