package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selects the analysis checkbox whenever the ACL checkbox is selected.
 * 
 */
class CheckboxSyncListener extends SelectionAdapter {
    final SettingsDialog settingsDialog;

    /**
     * Constructor.
     * 
     * @param settingsDialog
     *            The settings dialog
     */
    CheckboxSyncListener(final SettingsDialog settingsDialog) {
        this.settingsDialog = settingsDialog;
    }

    /** {@inheritDoc} */
    @Override
    public void widgetSelected(final SelectionEvent arg0) {
        if (this.settingsDialog.enableAclButton.getSelection()) {
            this.settingsDialog.enableAnalysisButton.setSelection(true);
        }
    }
}
