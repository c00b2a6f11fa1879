package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshTableListener extends SelectionAdapter {
    RefreshTableListener(SettingsDialog scanDialog) {
        this.dialog = scanDialog;
    }

    public void widgetSelected(SelectionEvent e) {
        dialog.validateAndSave();
    }

    private final SettingsDialog dialog;
}
