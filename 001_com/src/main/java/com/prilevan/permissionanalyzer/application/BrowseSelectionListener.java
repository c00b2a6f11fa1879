/*
 * Opens a picker dialog when a widget is selected and copies the item picked there, rendered by
 * toDisplayString(true), into the search dialog's text field. The picker's heading and description
 * come from a static labels array, which the two private helpers build once, when the class loads,
 * by XOR-transforming character arrays.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class BrowseSelectionListener extends SelectionAdapter {

  final SearchDialog searchDialog;

  /**
   * Built once per class load; index 0 feeds the heading and index 1 the description.
   */
  static final private String[] labels = new String[] { xorDecode(
          toXorChars("")), xorDecode(toXorChars("")) };

  BrowseSelectionListener(final SearchDialog theSearchDialog) {
    super();
    this.searchDialog = theSearchDialog;
  }

  @Override
  public void widgetSelected(final SelectionEvent event) {
    final AclDetailsDialog aclDetailsDialog = new AclDetailsDialog(this.searchDialog.getShell(),
            null);
    aclDetailsDialog.setHeading(labels[0]);
    aclDetailsDialog.setDescription(labels[1]);
    // The text field is written only when the dialog closes with OK, so cancelling leaves the
    // search text unchanged.
    if (aclDetailsDialog.open() == Window.OK) {
      this.searchDialog.searchText.setText(aclDetailsDialog.getSelectedItem().toDisplayString(true));
    }
  }

  /**
   * Only a one-character input is XORed here, with the key xorDecode uses at positions 4, 9 and so
   * on, before xorDecode applies its position-0 key.
   */
  private static char[] toXorChars(final String s) {
    final char[] xorChars = s.toCharArray();
    if (xorChars.length == 1) {
      xorChars[0] = (char) (xorChars[0] ^ 'J');
    }
    return xorChars;
  }

  /**
   * XORs each character in place with one of five keys chosen by index modulo 5, so index 7 takes
   * the case-2 key, then interns the result.
   */
  private static String xorDecode(final char[] xorChars) {
    for (int i = 0, l = xorChars.length; i < l; i++) {
      switch (i % 5) {
        case 0:
          xorChars[i] = (char) (xorChars[i] ^ '*');
          break;
        case 1:
          xorChars[i] = (char) (xorChars[i] ^ '1');
          break;
        case 2:
          xorChars[i] = (char) (xorChars[i] ^ '0');
          break;
        case 3:
          xorChars[i] = (char) (xorChars[i] ^ 'U');
          break;
        default:
          xorChars[i] = (char) (xorChars[i] ^ 'J');
          break;
      }
    }
    return new String(xorChars).intern();
  }
}
