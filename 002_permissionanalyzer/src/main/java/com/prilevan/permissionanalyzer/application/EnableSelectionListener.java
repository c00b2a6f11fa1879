package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A SWT {@link SelectionAdapter} that enables the children of the
 * {@link AclDetailsDialog}.
 */
class EnableSelectionListener extends SelectionAdapter {
  /**
   * The parent {@link AclDetailsDialog}.
   */
  final AclDetailsDialog dialog;

  /**
   * Create the {@link EnableSelectionListener}.
   *
   * @param dialog the {@link AclDetailsDialog}
   */
  EnableSelectionListener(AclDetailsDialog dialog) {
    this.dialog = dialog;
  }

  /**
   * {@inheritDoc}
   *
   * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
   */
  @Override
  public void widgetSelected(SelectionEvent event) {
    dialog.setAllSelected(true);
  }
}
