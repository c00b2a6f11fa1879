package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PermissionGroupToggleListener extends SelectionAdapter {

  PermissionGroupToggleListener(final PermissionEditDialog dialog) {
    super();
    this.dialog = dialog;
  }

  public void widgetSelected(final SelectionEvent e) {
    if (this.dialog.permissionCombo.getSelectionIndex() == 0) {
      //store the current selected state of the check box
      this.dialog.browseButton.setEnabled(false);
      this.dialog.aclItem.setDeleteAllowed(this.dialog.browseButton.getSelection());
      //now clear the selected state
      this.dialog.browseButton.setSelection(false);
    } else {
      //restore the check box from the item
      this.dialog.browseButton.setEnabled(this.dialog.aclItem.getFileInfo().isDirectory());
      this.dialog.browseButton.setSelection(this.dialog.aclItem.isDeleteAllowed());
    }
  }

  final PermissionEditDialog dialog;

}
