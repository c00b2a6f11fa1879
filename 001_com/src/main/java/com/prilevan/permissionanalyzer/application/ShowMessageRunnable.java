/*
 * Shows a message dialog of the given kind with no parent shell. The boolean answer, true for an
 * OK or Yes button, goes into the shared static MessageDialogs.result field, where the caller
 * reads it after run finishes.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;

class ShowMessageRunnable implements Runnable {

  private final String message;

  private final String title;

  private final int messageType;

  ShowMessageRunnable(final int theType, final String theTitle, final String theMessage) {
    super();
    this.messageType = theType;
    this.title = theTitle;
    this.message = theMessage;
  }

  @Override
  public void run() {
    MessageDialogs.result = MessageDialog.open(this.messageType, null, this.title, this.message,
            SWT.NONE);
  }
}
