/*
 * Copies the selection state of the dialog's recursiveButton into the scan-files flag of every
 * ScanFolder in shareDialog.shares, then refreshes shareTable so its rows show the new values.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 *
 * Updates the scan-files state for all network shares in {@link NetworkShareDialog}.
 */
@SuppressWarnings("unused")
class ApplyScanFilesListener extends SelectionAdapter {

    final NetworkShareDialog shareDialog;

    ApplyScanFilesListener(NetworkShareDialog shareDialog) {
        this.shareDialog = shareDialog;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {

        // All shares get one value; with no shares only the refresh happens.
        for (ScanFolder shareItem : shareDialog.shares) {
            shareItem.setScanFiles(shareDialog.recursiveButton.getSelection());
        }

        /* update */
        shareDialog.shareTable.refresh();

    }

}
