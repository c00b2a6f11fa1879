/*
 * Refreshes the scan log dialog's items when the user presses Return in the watched control. Other
 * traversal keys do nothing here.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

class ReturnTraverseListener implements TraverseListener {

  final ScanLogDialog scanLogDialog;

  ReturnTraverseListener(final ScanLogDialog theScanLogDialog) {
    super();
    this.scanLogDialog = theScanLogDialog;
  }

  public void keyTraversed(final TraverseEvent event) {
    if (event.detail == SWT.TRAVERSE_RETURN) {
      this.scanLogDialog.refreshLogItems(true);
    }
  }
}
