/*
 * Copies the delete option button's checked state into the writable flag of every share entry in
 * the dialog, then refreshes the share table so the change is shown.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ForwardWritableSelection extends SelectionAdapter {
    ForwardWritableSelection(NetworkShareDialog shareDialog) {
        this.dialog = shareDialog;
    }

    public void widgetSelected(SelectionEvent e) {
        for (ShareEntry shareEntry : dialog.shares) {
            shareEntry.setWritable(dialog.deleteOptionButton.getSelection());
        }
        dialog.shareTable.refresh();
    }

    private final NetworkShareDialog dialog;
}
