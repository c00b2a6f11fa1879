/*
 * Raises the dialog's modified flag whenever the watched text changes. Clearing the flag is left
 * to other code.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class DirtyOnTextModify implements ModifyListener {
    
    final SettingsDialog settingsDialog;
    
    DirtyOnTextModify(SettingsDialog settingsDialog) {
        this.settingsDialog = settingsDialog;
    }
    
    @Override
    public void modifyText(ModifyEvent e) {
        settingsDialog.modified = true;
    }
}
