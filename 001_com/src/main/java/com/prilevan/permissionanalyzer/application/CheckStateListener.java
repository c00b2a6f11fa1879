/*
 * Reacts to a check-box toggle in the share table of a NetworkShareDialog. If the checked-count
 * limit is exceeded it undoes the check; otherwise it records the new state on the PermissionEntry
 * and refreshes the table.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.parts.ScanFoldersPart;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckStateListener;

class CheckStateListener implements ICheckStateListener
{
    final NetworkShareDialog dialog;

    CheckStateListener(NetworkShareDialog dialog)
    {
        this.dialog = dialog;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.ICheckStateListener#checkStateChanged(org.eclipse
     * .jface .viewers.CheckStateChangedEvent)
     */
    public void checkStateChanged(CheckStateChangedEvent event)
    {
        // The row is found from the element's position in dialog.items, so this relies on items
        // and the table rows keeping the same order.
        if (!ScanFoldersPart.validateCheckedLimit(dialog.shareTable))
        {
            int index = dialog.items.indexOf(event.getElement());
            dialog.shareTable.getTable().getItems()[index].setChecked(false);
            return;
        }
        PermissionEntry f = (PermissionEntry) event.getElement();
        f.setValid(event.getChecked());
        // The refresh makes the table read the check state again from the updated valid flag.
        dialog.shareTable.refresh();
    }
}
