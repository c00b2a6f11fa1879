/*
 * Sends the button press to validateAndSave, where all checking and saving for this button takes
 * place.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Triggers the save action of the settings dialog
 * 
 */
class RefreshListener extends SelectionAdapter {
    final SettingsDialog dialog;


    RefreshListener(final SettingsDialog dialog) {
        this.dialog = dialog;
    }


    public void widgetSelected(final SelectionEvent event) {
    		dialog.validateAndSave();
    }
}
