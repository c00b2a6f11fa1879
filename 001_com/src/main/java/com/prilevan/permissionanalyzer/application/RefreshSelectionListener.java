/*
 * Forwards a selection to the dialog's validateAndSave, which holds the validation and saving
 * logic; the event itself is ignored.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectionListener extends SelectionAdapter {

    final SettingsDialog dialog;

    /**
     * Constructor
     * @param dlg the settings dialog instance
     */    
    RefreshSelectionListener(SettingsDialog dlg) {
        dialog = dlg;
    }
    
    /**
     * {@inheritDoc}
     */
    public void widgetSelected(SelectionEvent e) {
        dialog.validateAndSave();
    }
}
