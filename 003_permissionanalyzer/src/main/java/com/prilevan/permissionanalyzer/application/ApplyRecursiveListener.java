/*
 * Copies the selection state of the dialog's includeFilesButton into the recursive flag of every
 * ScanFolder in shareDialog.shares, then refreshes shareTable so its rows show the new values.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 *
 * Updates recursive scan state for all network shares in {@link NetworkShareDialog}.
 */
@SuppressWarnings("unused")
class ApplyRecursiveListener extends SelectionAdapter {

    final NetworkShareDialog shareDialog;

    ApplyRecursiveListener(NetworkShareDialog shareDialog) {
        this.shareDialog = shareDialog;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {

        // All shares get one value; with no shares only the refresh happens.
        for (ScanFolder shareItem : shareDialog.shares) {
            shareItem.setRecursive(shareDialog.includeFilesButton.
                    getSelection());
        }

        /* update */
        shareDialog.shareTable.refresh();

    }

}
