package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 *
 * Handles toggle-dollar button actions in {@link NetworkShareDialog}; updates the enabled state of $ items.
 */
@SuppressWarnings("unused")
class DollarItemsListener extends SelectionAdapter {

    final NetworkShareDialog shareDialog;

    DollarItemsListener(NetworkShareDialog shareDialog) {
        this.shareDialog = shareDialog;
    }

    /**
     * Handles selection of $ items button and iterates shares to enable or disable
     */
    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {

        for (ScanFolder shareItem : shareDialog.shares) {
            if (shareItem.getFolderPath().endsWith("$")) {
                shareItem.setEnabled(shareDialog.includeHiddenButton
                        .getSelection());
            }
        }

        /* update */
        shareDialog.shareTable.refresh();

    }

}
