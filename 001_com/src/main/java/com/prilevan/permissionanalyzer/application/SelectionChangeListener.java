/*
 * Reloads the scan log dialog's items every time the observed viewer's selection changes, always
 * passing true to refreshLogItems.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

class SelectionChangeListener implements ISelectionChangedListener {

  final ScanLogDialog scanLogDialog;

  SelectionChangeListener(final ScanLogDialog theScanLogDialog) {
    super();
    this.scanLogDialog = theScanLogDialog;
  }

  public void selectionChanged(final SelectionChangedEvent event) {
    this.scanLogDialog.refreshLogItems(true);
  }
}
