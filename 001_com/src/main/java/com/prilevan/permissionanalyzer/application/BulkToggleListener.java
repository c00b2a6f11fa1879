/*
 * Sets the valid flag from the noneButton checkbox state, but only on the entries whose path ends
 * in a dollar sign, then refreshes the share table.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class BulkToggleListener extends SelectionAdapter {

  final NetworkShareDialog networkShareDialog;

  BulkToggleListener(final NetworkShareDialog theShareDialog) {
    super();
    this.networkShareDialog = theShareDialog;
  }

  @Override
  public void widgetSelected(final SelectionEvent event) {
    for (PermissionEntry entry : this.networkShareDialog.items) {
      // Entries with any other path keep their valid flag unchanged.
      if (entry.getPath().endsWith("$")) {
        entry.setValid(this.networkShareDialog.noneButton.getSelection());
      }
    }
    this.networkShareDialog.shareTable.refresh();
  }
}
