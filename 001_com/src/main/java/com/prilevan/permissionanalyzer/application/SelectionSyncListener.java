/*
 * Copies the checked state of the confirm dialog's confirmButton into its rememberChoice field on
 * each selection, so the field always holds the box's current state.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionSyncListener extends SelectionAdapter {

  final ConfirmDialog confirmDialog;

  SelectionSyncListener(final ConfirmDialog theDialog) {
    super();
    this.confirmDialog = theDialog;
  }

  @Override
  public void widgetSelected(final SelectionEvent event) {
    this.confirmDialog.rememberChoice = this.confirmDialog.confirmButton.getSelection();
  }

}
