/*
 * When the browse button is selected, stores its checked state in the permission edit dialog's ACL
 * item as that item's delete-allowed flag.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ForwardRefreshSelection extends SelectionAdapter {
    ForwardRefreshSelection(PermissionEditDialog permissionEditDialog) {
        this.dialog = permissionEditDialog;
    }

    public void widgetSelected(SelectionEvent e) {

        dialog.aclItem.setDeleteAllowed(dialog.browseButton.getSelection());
    }

    private final PermissionEditDialog dialog;
}
