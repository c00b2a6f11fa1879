/*
 * Copies the write option button's checked state into the readable flag of every share entry in
 * the dialog, then refreshes the share table so the change is shown.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ForwardReadableSelection extends SelectionAdapter {
    ForwardReadableSelection(NetworkShareDialog shareDialog) {
        this.dialog = shareDialog;
    }

    public void widgetSelected(SelectionEvent e) {
        for (ShareEntry shareEntry : dialog.shares) {
            shareEntry.setReadable(dialog.writeOptionButton.getSelection());
        }
        dialog.shareTable.refresh();
    }

    private final NetworkShareDialog dialog;
}
