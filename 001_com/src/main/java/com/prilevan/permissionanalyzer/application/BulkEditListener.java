/*
 * Copies the writeButton checkbox state into the hidden flag of every entry in the network share
 * dialog, then refreshes the share table so its rows show the change.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class BulkEditListener extends SelectionAdapter {

  final NetworkShareDialog networkShareDialog;

  BulkEditListener(final NetworkShareDialog theShareDialog) {
    super();
    this.networkShareDialog = theShareDialog;
  }

  @Override
  public void widgetSelected(final SelectionEvent event) {
    for (PermissionEntry entry : this.networkShareDialog.items) {
      entry.setHidden(this.networkShareDialog.writeButton.getSelection());
    }
    this.networkShareDialog.shareTable.refresh();
  }
}
