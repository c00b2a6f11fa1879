/*
 * Opens the connection dialog for currentAccount. It is created once, using the auth method
 * selected at that moment, and kept in selectedAccount for reuse.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Action to activate editing currently selected entry
 * 
 */
class OpenEditDialogListener extends SelectionAdapter {
    final SettingsDialog dialog;


    OpenEditDialogListener(final SettingsDialog dialog) {
        this.dialog = dialog;
    }


    public void widgetSelected(final SelectionEvent event) {
            if (dialog.selectedAccount == null) {
                dialog.selectedAccount = new ConnectionDialog(null, dialog.currentAccount, AuthMethod.values()[dialog.authMethodCombo.getSelectionIndex()]);
            }
            dialog.selectedAccount.open();
    }
}
