/*
 * Applies one checkbox state to every entry in the network share dialog: each entry's shared flag
 * is set to the executeButton selection, then the table is refreshed so it shows the new values.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class BulkCheckListener extends SelectionAdapter {

  final NetworkShareDialog networkShareDialog;

  BulkCheckListener(final NetworkShareDialog theShareDialog) {
    super();
    this.networkShareDialog = theShareDialog;
  }

  @Override
  public void widgetSelected(final SelectionEvent event) {
    for (PermissionEntry entry : this.networkShareDialog.items) {
      entry.setShared(this.networkShareDialog.executeButton.getSelection());
    }
    // The entries are changed directly, so the viewer must be refreshed before the change is
    // visible.
    this.networkShareDialog.shareTable.refresh();
  }
}
