/*
 * Opens a details dialog for the log entry the user double-clicks in the scan log table. The body
 * is the entry's message, followed by a separator label and the entry's details when there are
 * any. The dialog's two caption strings and the separator come from a static labels array that the
 * XOR helpers build once.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.ScanLogItem;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.StructuredSelection;

class ScanLogDoubleClickListener implements IDoubleClickListener {

  final ScanLogDialog scanLogDialog;

  static final private String[] labels = new String[] { xorDecode(toXorChars("")),
          xorDecode(toXorChars("")), xorDecode(toXorChars("")) };

  ScanLogDoubleClickListener(final ScanLogDialog theScanLogDialog) {
    super();
    this.scanLogDialog = theScanLogDialog;
  }

  public void doubleClick(final DoubleClickEvent event) {
    // An index of -1 means no row is selected, so nothing opens.
    if (this.scanLogDialog.logTable.getTable().getSelectionIndex() != -1) {
      final StructuredSelection sel = (StructuredSelection) this.scanLogDialog.logTable
              .getSelection();
      // Only the first selected element is shown, and it must be a ScanLogItem or the cast fails.
      final ScanLogItem item = (ScanLogItem) sel.getFirstElement();
      String body = item.getMessage();
      // Null or empty details are skipped, and the body is then just the message.
      if ((item.getDetails() != null) && (item.getDetails().length() > 0)) {
        body += labels[2] + item.getDetails();
      }
      // The dialog is opened with no parent shell.
      final DetailsDialog dialog = new DetailsDialog(null, labels[1], labels[0], body);
      dialog.open();
    }
  }

  /**
   * Only a one-character input is XORed here, with the key xorDecode uses for positions 4, 9 and
   * so on.
   */
  private static char[] toXorChars(final String s) {
    final char[] xorChars = s.toCharArray();
    if (xorChars.length == 1) {
      xorChars[0] = (char) (xorChars[0] ^ 's');
    }
    return xorChars;
  }

  /**
   * Rewrites the array in place, picking one of five keys by index modulo 5, and interns the
   * result.
   */
  private static String xorDecode(final char[] xorChars) {
    for (int i = 0, l = xorChars.length; i < l; i++) {
      switch (i % 5) {
        case 0:
          xorChars[i] = (char) (xorChars[i] ^ '1');
          break;
        case 1:
          xorChars[i] = (char) (xorChars[i] ^ 'i');
          break;
        case 2:
          xorChars[i] = (char) (xorChars[i] ^ 'X');
          break;
        case 3:
          xorChars[i] = (char) (xorChars[i] ^ 'm');
          break;
        default:
          xorChars[i] = (char) (xorChars[i] ^ 's');
          break;
      }
    }
    return new String(xorChars).intern();
  }

}
