/*
 * Updates the browse button when the permission combo changes. At index 0 the button is disabled
 * and cleared, but its checked state is first stored in the ACL item as delete-allowed. At any
 * other index it is enabled only for directories and shows the item's stored delete-allowed flag.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToggleSpecialButton extends SelectionAdapter {
    ToggleSpecialButton(PermissionEditDialog permissionEditDialog) {
        this.dialog = permissionEditDialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {

        if (dialog.permissionCombo.getSelectionIndex() == 0) {
            dialog.browseButton.setEnabled(false);
            // The state must be saved before the next line clears the button, otherwise it would
            // be lost.
            dialog.aclItem.setDeleteAllowed(dialog.browseButton.getSelection());
            dialog.browseButton.setSelection(false);
        } else {
            dialog.browseButton.setEnabled(dialog.aclItem.getFileInfo().isDirectory());
            dialog.browseButton.setSelection(dialog.aclItem.isDeleteAllowed());
        }
    }

    private final PermissionEditDialog dialog;
}
