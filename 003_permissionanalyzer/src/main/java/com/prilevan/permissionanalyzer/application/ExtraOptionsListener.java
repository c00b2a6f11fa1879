/*
 * Shows the dialog's edit button only when the auth-method combo index is above 1, and clears the
 * selected account on every selection change.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExtraOptionsListener extends SelectionAdapter {

    final SettingsDialog mainWindow;

    ExtraOptionsListener(SettingsDialog window) {
        this.mainWindow = window;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Index -1 (no selection), 0 and 1 hide the button; 2 and above show it.
        boolean isAccountEnabled = mainWindow.authMethodCombo.getSelectionIndex() > 1;
        mainWindow.editButton.setVisible(isAccountEnabled);
        mainWindow.selectedAccount = null;
    }
}
