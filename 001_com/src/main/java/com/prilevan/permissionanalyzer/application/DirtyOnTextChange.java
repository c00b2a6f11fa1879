package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

/**
 * Marks the settings dialog as modified when the text changes.
 *
 */
class DirtyOnTextChange implements ModifyListener {
    
    final SettingsDialog settingsDialog;
    
    /**
     * Default constructor.
     *
     * @param settingsDialog Parent dialog.
     */
    DirtyOnTextChange(SettingsDialog settingsDialog) {
        this.settingsDialog = settingsDialog;
    }
    
    @Override
    public void modifyText(ModifyEvent e) {
        settingsDialog.modified = true;
    }
}
