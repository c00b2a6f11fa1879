/*
 * Opens the settings dialog's connection dialog, creating it on the first selection and reusing
 * the same instance afterwards.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A listener that opens the connection dialog,
 * creating it on first use.
 */
class OpenDetailDialogListener extends SelectionAdapter {
  public void widgetSelected(SelectionEvent e) {

    // The auth method is read from the combo only at creation, so later combo changes do not
    // rebuild the dialog while selectedAccount stays non-null.
    if (this.dialog.selectedAccount == null) {
      this.dialog.selectedAccount =
          new ConnectionDialog(null, this.dialog.currentAccount,
              AuthMethod.values()[this.dialog.authMethodCombo.getSelectionIndex()]);
    }
    this.dialog.selectedAccount.open();
  }

  OpenDetailDialogListener(SettingsDialog dialog) {
    super();
    this.dialog = dialog;
  }

  final SettingsDialog dialog;

}
