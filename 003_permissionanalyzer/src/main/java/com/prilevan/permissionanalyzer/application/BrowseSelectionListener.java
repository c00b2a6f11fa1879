/*
 * Lets the user fill a search dialog's search field by picking a value in a filter dialog. On
 * selection it opens an IdFilterDialog over the search dialog's shell. Only when open returns 0
 * does it write the dialog result's text form into the field; any other return leaves the field as
 * it was.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class BrowseSelectionListener
  extends SelectionAdapter
{
  final SearchDialog dialog;

  BrowseSelectionListener(SearchDialog searchDialog)
  {
    this.dialog = searchDialog;
  }

  public void widgetSelected(SelectionEvent e)
  {
    IdFilterDialog idFilterDialog = new IdFilterDialog(this.dialog.getShell(), null);
    // The title takes the second message and the body text takes the first.
    idFilterDialog.setDialogTitle(messages[1]);
    idFilterDialog.setDialogMessage(messages[0]);
    if (idFilterDialog.open() == 0) {
      // The search field is read straight off the held dialog, so this listener has to stay in the
      // dialog's package.
      this.dialog.searchField.setText(idFilterDialog.getResult().toText(true));
    }
  }

  private static final String[] messages = {
    decodeString(decodeChars("")), decodeString(decodeChars("")) };

  // Single-character constants carry an extra XOR on their only character.
  private static char[] decodeChars(String rec)
  {
    char[] c = rec.toCharArray();
    int k = 9;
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
      c[i] = ((char)(c[i] ^ ("WG;%\t".charAt(i % 5) & 0xFF)));
    }
    return new String(c).intern();
  }
}
