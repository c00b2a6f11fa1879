/*
 * Opens a details dialog when its widget is selected, picking the title and the fetched text by
 * whether the import dialog's format combo has its first entry selected. The string constants are
 * built once at class load by passing each literal through toXorChars and then decode. A failed
 * fetch is logged and shown as an error message, and no dialog opens.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;

import java.io.IOException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A listener that opens a details dialog whose text is
 * fetched according to the selected format.
 */
class ApplicationInfoListener extends SelectionAdapter {

  private static final byte xorKey = 75, xorModulo = 5;

  /**
   * Indices 4 and 1 serve the first format, 5 and 3 the others, and 0, 2 and 6 the error path, so
   * reordering entries means updating widgetSelected.
   */
  private static final String[] encodedStrings =
      {
          decode(
              toXorChars("")
          ),
          decode(
              toXorChars("")
          ),
          decode(
              toXorChars("")
          ),
          decode(
              toXorChars("")
          ),
          decode(
              toXorChars("")
          ),
          decode(
              toXorChars("")
          ),
          decode(
              toXorChars("")
          )
      };

  ApplicationInfoListener(final ImportDialog dialog) {
    super();
    this.dialog = dialog;
  }

  public void widgetSelected(final SelectionEvent e) {
    //open the corresponding dialog depending on the selected format

    try {

      final DetailsDialog infoDialog;
      // Any index other than 0, including -1 when nothing is selected, takes the else branch.
      if (this.dialog.formatCombo.getSelectionIndex() == 0) {
        // fetchUrlText runs before the dialog is built, so an IOException leaves no dialog
        // created.
        infoDialog = new
            DetailsDialog(
            this.dialog.getShell(),
            encodedStrings[4],
            "",
            ApplicationUtil.fetchUrlText(encodedStrings[1]));
      } else {
        infoDialog = new
            DetailsDialog(
            this.dialog.getShell(), encodedStrings[5],
            "",
            ApplicationUtil.fetchUrlText(encodedStrings[3]));
      }

      infoDialog.open();
    } catch (IOException exception) {
      ImportDialog.LOGGER.error(encodedStrings[6], exception.getMessage());
      MessageDialogs.showMessage(MessageDialog.ERROR, encodedStrings[0], encodedStrings[2] + exception.getMessage());

    }
  }

  private static char[] toXorChars(String origin) {
    char[] re = origin.toCharArray();
    // Only a one-character array is XORed with xorKey; other lengths reach decode unchanged.
    if (re.length == 1) {
      re[0] = (char) (re[0] ^ xorKey);
    }
    return re;
  }

  // XOR-decodes a string constant with a key cycling over five values
  private static String decode(char[] chars) {
    // Each char is XORed in place with a key picked by position modulo xorModulo; position 7 gives
    // 7 % 5 = 2, key 23.
    for (int i = 0, l = chars.length; i < l; i++) {
      final int key;
      switch (i % xorModulo) {
        case 0:
          key = 30;
          break;
        case 1:
          key = 40;
          break;
        case 2:
          key = 23;
          break;
        case 3:
          key = 116;
          break;
        default:
          key = 75;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  final ImportDialog dialog;

}
