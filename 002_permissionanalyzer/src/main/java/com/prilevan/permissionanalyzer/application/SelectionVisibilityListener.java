/*
 * On each change of the authentication method combo, shows the edit button only for items past
 * index 1. It also clears the selected account, so an account picked under the previous method is
 * not kept.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionVisibilityListener extends SelectionAdapter {
    final SettingsDialog settingsDialog;

    SelectionVisibilityListener(SettingsDialog dialog) {
        this.settingsDialog = dialog;
    }

    @Override // org.eclipse.swt.events.SelectionAdapter, org.eclipse.swt.events.SelectionListener
    public void widgetSelected(SelectionEvent e) {
        this.settingsDialog.editButton.setVisible(this.settingsDialog.authMethodCombo.getSelectionIndex() > 1);
        this.settingsDialog.selectedAccount = null;
    }
}
