/*
 * Copies the list option button's checked state into the enabled flag of every share entry in the
 * dialog, then refreshes the share table to show it.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ForwardFirstSelection extends SelectionAdapter {
    ForwardFirstSelection(NetworkShareDialog shareDialog) {
        this.dialog = shareDialog;
    }

    public void widgetSelected(SelectionEvent e) {
        for (ShareEntry shareEntry : dialog.shares) {
            shareEntry.setEnabled(dialog.listOptionButton.getSelection());
        }
        dialog.shareTable.refresh();
    }

    private final NetworkShareDialog dialog;
}
