/*
 * Copies the selection state of the dialog's includeFoldersButton into the include-hidden flag of
 * every ScanFolder in shareDialog.shares, then refreshes shareTable so its rows show the new
 * values.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 *
 * Updates the include-hidden state for all network shares in {@link NetworkShareDialog}.
 */
@SuppressWarnings("unused")
class ApplyIncludeHiddenListener extends SelectionAdapter {

    final NetworkShareDialog shareDialog;

    ApplyIncludeHiddenListener(NetworkShareDialog shareDialog) {
        this.shareDialog = shareDialog;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {

        // Every share gets the same value; an empty shares list only leads to the refresh.
        for (ScanFolder shareItem : shareDialog.shares) {
            shareItem.setIncludeHidden(shareDialog.includeFoldersButton.
                    getSelection());
        }

        /* update */
        shareDialog.shareTable.refresh();

    }

}
