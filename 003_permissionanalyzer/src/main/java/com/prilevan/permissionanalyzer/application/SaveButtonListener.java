/*
 * Saves the database settings entered in the owning settings dialog when the bound control is
 * selected, then confirms success or reports the failure in a message box. A wait cursor is shown
 * for the whole attempt, and the arrow cursor is restored afterwards whatever the outcome.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;
import com.prilevan.permissionanalyzer.data.util.DBUtil;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * <p>
 * Implementation of the listener for clicks on <i>save</i> push button.
 * </p>
 */
class SaveButtonListener extends SelectionAdapter {

  final SettingsDialog owner;

  SaveButtonListener(SettingsDialog matchedView) {
    this.owner = matchedView;
  }


  private static final String[] messages = {
decode(toChars("")),//$NON-NLS-1$
decode(toChars("")),//$NON-NLS-1$
decode(toChars("")),//$NON-NLS-1$
decode(toChars("")),//$NON-NLS-1$
decode(toChars("")),//$NON-NLS-1$
decode(toChars("")),//$NON-NLS-1$
decode(toChars("")),//$NON-NLS-1$
decode(toChars("")),//$NON-NLS-1$
decode(toChars("")),//$NON-NLS-1$
  };

  @Override
  public void widgetSelected(SelectionEvent arg0) {
    ApplicationUtil.setWaitCursor();
    try {
      // Passes the combo's selection index, which SWT reports as -1 when nothing is selected,
      // together with the four text fields and the owner's scanOnStart flag.
      DBUtil.saveConfiguration(owner.databaseTypeCombo.getSelectionIndex(), owner.databaseHostText.getText(), owner.databaseUserText.getText(),
        owner.databaseSchemaText.getText(), owner.databaseSecretText.getText(), owner.scanOnStart);
      MessageDialog.openInformation(
        null,
        messages[1], 
        messages[2]
        );
    }
    catch (Exception exception) {
      SettingsDialog.logger.error( messages[4], exception);
      // The error text starts with messages[5] and the text DBUtil derives from the exception,
      // then may gain hints before the fixed ending messages[8] is added.
      String detailMessage = messages[5] +
        DBUtil.getExceptionMessage(exception);
      // The check runs on a lower-cased copy, so upper-case letters in the exception text do not
      // prevent a match.
      if (detailMessage.toLowerCase().contains(messages[3])) {
        detailMessage += messages[6];
      }
      // This hint does not depend on the text check above, so both hints can appear in the same
      // message.
      if (exception instanceof ClassNotFoundException) {
        detailMessage += messages[7];
      }
      detailMessage += messages[8];
      MessageDialog.openError(
        null, 
        messages[0], 
        detailMessage);
    }
    finally {
      // Because this runs after the modal message boxes close, the wait cursor also stays up while
      // they are shown.
      ApplicationUtil.setArrowCursor();
    }
  }

  /** Converts a stored literal to characters for {@link #decode(char[])}. */
  private static char[] toChars(String text) {
    char[] chars = text.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x46;
    }
    return chars;
  }

  /** Restores a string literal that is stored in encoded form. */
  private static String decode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 68;
          break;
        case 1:
          key = 81;
          break;
        case 2:
          key = 103;
          break;
        case 3:
          key = 75;
          break;
        default:
          key = 70;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
