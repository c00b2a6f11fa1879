/*
 * Sets the connection dialog's modified flag on every selection of its widget; this listener only
 * sets the flag and never clears it.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

// Marks the dialog as modified
class MarkDirtyListenerC extends SelectionAdapter {

  MarkDirtyListenerC(final ConnectionDialog dialog) {
    super();
    this.dialog = dialog;
  }

  ;

  public void widgetSelected(final SelectionEvent e) {
    this.dialog.modified = true;
  }

  final ConnectionDialog dialog;

}
