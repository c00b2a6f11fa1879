/*
 * Opens an SWT open-file dialog on the import dialog's shell and copies the chosen path into its
 * path field.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.FileDialog;

/**
 * A listener that opens the file system browser
 * to find local files.
 */
class BrowseFileListener2 extends SelectionAdapter {

  BrowseFileListener2(final ImportDialog dialog) {
    super();
    this.dialog = dialog;
  }

  public void widgetSelected(final SelectionEvent e) {
    String filename = new FileDialog(this.dialog.getShell(), SWT.OPEN).open();
    // FileDialog.open returns null when the user cancels, so the path field keeps its previous
    // text.
    if (filename != null) {
      this.dialog.pathText.setText(filename);
    }
  }

  final ImportDialog dialog;

}
