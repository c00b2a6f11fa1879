package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A SWT {@link SelectionAdapter} that enables the children of the
 * {@link ExportDialog}.
 */
class EnableSelectionListener extends SelectionAdapter {
  /**
   * The parent {@link ExportDialog}.
   */
  final ExportDialog dialog;

  /**
   * Create the {@link EnableSelectionListener}.
   *
   * @param dialog the {@link ExportDialog}
   */
  EnableSelectionListener(ExportDialog dialog) {
    this.dialog = dialog;
  }

  /**
   * {@inheritDoc}
   *
   * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
   */
  @Override
  public void widgetSelected(SelectionEvent event) {
    dialog.setChildrenEnabled(true);
  }
}
