/*
 * Copies the execute option button's checked state onto every share entry of the network share
 * dialog, then refreshes the share table so the new flags are shown.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ForwardExecutableSelection extends SelectionAdapter {
    ForwardExecutableSelection(NetworkShareDialog shareDialog) {
        this.dialog = shareDialog;
    }

    public void widgetSelected(SelectionEvent e) {
        for (ShareEntry shareEntry : dialog.shares) {
            shareEntry.setExecutable(dialog.executeOptionButton.getSelection());
        }
        dialog.shareTable.refresh();
    }

    private final NetworkShareDialog dialog;
}
