/*
 * Opens the connection dialog for the settings dialog, building it on first use from the current
 * account and the chosen auth method; later clicks reopen that same cached instance.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenEditorDialog extends SelectionAdapter {
    OpenEditorDialog(SettingsDialog scanDialog) {
        this.dialog = scanDialog;
    }

    public void widgetSelected(SelectionEvent e) {
        if (dialog.selectedAccount == null) {
            // The combo's items must follow AuthMethod declaration order, and an item must be
            // selected, because an index of -1 would throw.
            dialog.selectedAccount = new ConnectionDialog(null, dialog.currentAccount, AuthMethod.values()[dialog.authMethodCombo.getSelectionIndex()]);
        }
        dialog.selectedAccount.open();
    }

    private final SettingsDialog dialog;
}
