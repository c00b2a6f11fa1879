/*
 * Copies the deleteButton checkbox state into the recursive flag of every entry in the network
 * share dialog, then refreshes the share table so its rows show the change.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class BulkDisplayListener extends SelectionAdapter {

  final NetworkShareDialog networkShareDialog;

  BulkDisplayListener(final NetworkShareDialog theShareDialog) {
    super();
    this.networkShareDialog = theShareDialog;
  }

  @Override
  public void widgetSelected(final SelectionEvent event) {
    for (PermissionEntry entry : this.networkShareDialog.items) {
      entry.setRecursive(this.networkShareDialog.deleteButton.getSelection());
    }
    this.networkShareDialog.shareTable.refresh();
  }
}
