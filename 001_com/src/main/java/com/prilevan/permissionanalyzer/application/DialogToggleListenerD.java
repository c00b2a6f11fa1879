/*
 * Refreshes the scan log dialog's log items, passing true, on each selection of its widget; it
 * keeps no state besides the dialog reference.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

//simply refresh the log items
class DialogToggleListenerD extends SelectionAdapter {

  DialogToggleListenerD(final ScanLogDialog dialog) {
    super();
    this.dialog = dialog;
  }

  ;

  public void widgetSelected(final SelectionEvent e) {
    this.dialog.refreshLogItems(true);
  }

  final ScanLogDialog dialog;

}
