package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Passes the state of the browse button on to the ACL item
 * 
 */
class FilterSelectionListener extends SelectionAdapter {
    final AclPermissionDialog dialog;


    FilterSelectionListener(final AclPermissionDialog dialog) {
        this.dialog = dialog;
    } 
   
    public void widgetSelected(final SelectionEvent event) {
        dialog.aclItem.setFilterEnabled(dialog.browseButton.getSelection());
    }
}
