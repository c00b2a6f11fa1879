/*
 * Copies the confirm button's selection into the dialog's rememberChoice field on each selection
 * event, so the field always holds the last selected state.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Stores the check box state in the dialog.
 */
class SelectionStateListener extends SelectionAdapter {
    final ConfirmDialog dialog;

    SelectionStateListener(ConfirmDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.rememberChoice = dialog.confirmButton.getSelection();
    }
}
