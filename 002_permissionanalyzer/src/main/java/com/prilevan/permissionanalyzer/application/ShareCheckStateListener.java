/*
 * Handles a check-box toggle in the network share table. If ScanFoldersPart.validateCheckedCount
 * rejects the new checked set, the toggled row is unchecked again. Otherwise the ShareEntry's
 * visible flag follows the new check state and the table is refreshed.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.parts.ScanFoldersPart;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckStateListener;

class ShareCheckStateListener implements ICheckStateListener {
    final NetworkShareDialog dialog;

    ShareCheckStateListener(NetworkShareDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void checkStateChanged(CheckStateChangedEvent event) {
        if (!ScanFoldersPart.validateCheckedCount(dialog.shareTable)) {
            // The row is found by the entry's position in dialog.shares, so the table items must
            // be in the same order as that list.
            final int index = dialog.shares.indexOf(event.getElement());
            dialog.shareTable.getTable().getItems()[index].setChecked(false);
            return;
        }

        ((ShareEntry) event.getElement()).setVisible(event.getChecked());
        dialog.shareTable.refresh();
    }

}
