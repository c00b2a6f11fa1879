/*
 * Shows a three-button question dialog with yes and no labels from the caller plus a standard
 * cancel button. The outcome goes into the shared static MessageDialogs.choice field and is not
 * returned, so the caller reads that field once run has finished.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;

class ConfirmDialogRunnable implements Runnable {

  private final String noLabel;

  private final String yesLabel;

  private final String message;

  private final String title;

  ConfirmDialogRunnable(final String theTitle, final String theMessage, final String theYesLabel,
          final String theNoLabel) {
    super();
    this.title = theTitle;
    this.message = theMessage;
    this.yesLabel = theYesLabel;
    this.noLabel = theNoLabel;
  }

  @Override
  public void run() {
    // The last argument makes the first button, yes, the default. open() blocks until the dialog
    // closes and returns the index of the pressed button. Any value outside 0 to 2 stays in choice
    // unchanged.
    MessageDialogs.choice = new MessageDialog(null, this.title, null, this.message,
            MessageDialog.QUESTION_WITH_CANCEL, new String[] { this.yesLabel, this.noLabel,
                    IDialogConstants.CANCEL_LABEL }, 0).open();
    // Map the pressed button to a result code: yes = 2, no = 3, cancel = 1
    if (MessageDialogs.choice == 0) {
      MessageDialogs.choice = IDialogConstants.YES_ID;
    } else if (MessageDialogs.choice == 1) {
      MessageDialogs.choice = IDialogConstants.NO_ID;
    } else if (MessageDialogs.choice == 2) {
      MessageDialogs.choice = IDialogConstants.CANCEL_ID;
    }
  }
}
