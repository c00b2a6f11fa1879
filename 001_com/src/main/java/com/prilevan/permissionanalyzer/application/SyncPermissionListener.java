/*
 * Copies the browse button's checked state into the edited ACL item's delete-allowed flag on each
 * selection, so the item follows the check box.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SyncPermissionListener extends SelectionAdapter {

  SyncPermissionListener(final PermissionEditDialog dialog) {
    super();
    this.dialog = dialog;
  }

  public void widgetSelected(final SelectionEvent event) {
    this.dialog.aclItem
        .setDeleteAllowed(this.dialog.browseButton.getSelection());
  }

  final PermissionEditDialog dialog;

}
