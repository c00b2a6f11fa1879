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
    Dialogs.choiceResult = new MessageDialog(null, this.title, null, this.message,
            MessageDialog.QUESTION_WITH_CANCEL, new String[] { this.yesLabel, this.noLabel,
                    IDialogConstants.CANCEL_LABEL }, 0).open();
    // Map the pressed button to a result code: yes = 2, no = 3, cancel = 1
    if (Dialogs.choiceResult == 0) {
      Dialogs.choiceResult = 2;
    } else if (Dialogs.choiceResult == 1) {
      Dialogs.choiceResult = 3;
    } else if (Dialogs.choiceResult == 2) {
      Dialogs.choiceResult = 1;
    }
  }
}
