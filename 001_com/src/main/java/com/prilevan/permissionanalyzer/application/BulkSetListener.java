/*
 * Copies the readButton checkbox state into the enabled flag of every entry in the network share
 * dialog, then refreshes the share table so its rows show the change.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class BulkSetListener extends SelectionAdapter {

  final NetworkShareDialog networkShareDialog;

  BulkSetListener(final NetworkShareDialog theShareDialog) {
    super();
    this.networkShareDialog = theShareDialog;
  }

  @Override
  public void widgetSelected(final SelectionEvent event) {
    for (PermissionEntry entry : this.networkShareDialog.items) {
      entry.setEnabled(this.networkShareDialog.readButton.getSelection());
    }
    this.networkShareDialog.shareTable.refresh();
  }
}
