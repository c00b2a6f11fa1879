package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenEditorDialog extends SelectionAdapter {
    OpenEditorDialog(SettingsDialog scanDialog) {
        this.dialog = scanDialog;
    }

    public void widgetSelected(SelectionEvent e) {
        if (dialog.selectedEntry == null) {
            dialog.selectedEntry = new ConnectionDialog(null, dialog.currentEntry, AuthMethod.values()[dialog.methodCombo.getSelectionIndex()]);
        }
        dialog.selectedEntry.open();
    }

    private final SettingsDialog dialog;
}
