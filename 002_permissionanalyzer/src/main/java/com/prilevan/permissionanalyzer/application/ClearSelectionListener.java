package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A SWT {@link SelectionAdapter} that disables the children of the
 * {@link ExportDialog}.
 */
class ClearSelectionListener extends SelectionAdapter {
  /**
   * The parent {@link ExportDialog}.
   */
  final ExportDialog dialog;

  /**
   * Create the {@link ClearSelectionListener}.
   *
   * @param dialog the {@link ExportDialog}
   */
  ClearSelectionListener(ExportDialog dialog) {
    this.dialog = dialog;
  }

  /**
   * {@inheritDoc}
   *
   * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
   */
  @Override
  public void widgetSelected(SelectionEvent event) {
    dialog.setChildrenEnabled(false);
  }
}
