/*
 * Marks the settings dialog as modified on any text change; ConnectionSelectionListener reads that
 * flag to decide whether to ask before switching accounts.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class DirtyFlagModifyListener implements ModifyListener {
    final SettingsDialog settingsDialog;

    DirtyFlagModifyListener(SettingsDialog settingsdialog) {
        settingsDialog = settingsdialog;
    }

    public void modifyText(ModifyEvent modifyevent) {
        settingsDialog.modified = true;
    }
}
