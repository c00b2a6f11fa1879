package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 *
 * Listener on the access combo of {@link AclPermissionDialog}. For the first
 * entry the browse button is disabled and cleared after its selection is
 * saved; otherwise its enabled state and saved selection are restored.
 */
@SuppressWarnings("unused")
class PermissionComboListener extends SelectionAdapter {

    final PermissionEditDialog aclDialog;

    PermissionComboListener(PermissionEditDialog aclDialog) {
        this.aclDialog = aclDialog;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        if (aclDialog.permissionCombo.getSelectionIndex() == 0) {
            aclDialog.browseButton.setEnabled(false);
            aclDialog.aclItem.setDeleteAllowed(
                    aclDialog.browseButton.getSelection());
            aclDialog.browseButton.setSelection(false);
        } else {
            aclDialog.browseButton.setEnabled(
                    aclDialog.aclItem.getFileInfo().isDirectory());
            aclDialog.browseButton.setSelection(
                    aclDialog.aclItem.isDeleteAllowed());

        }
    }

}
