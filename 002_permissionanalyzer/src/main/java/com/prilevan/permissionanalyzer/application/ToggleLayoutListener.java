package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;

/**
 * A SWT {@link SelectionAdapter} that shows one of the two panels of the
 * {@link ExportDialog} depending on the toggle button's selection.
 */
class ToggleLayoutListener extends SelectionAdapter {
  /**
   * The parent {@link ExportDialog}.
   */
  final ExportDialog dialog;

  /**
   * Create the {@link ToggleLayoutListener}.
   *
   * @param dialog the {@link ExportDialog}
   */
  ToggleLayoutListener(ExportDialog dialog) {
    this.dialog = dialog;
  }

  /**
   * {@inheritDoc}
   *
   * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
   * @see org.eclipse.swt.layout.GridData
   * @see org.eclipse.swt.widgets.Control#setVisible(boolean)
   * @see org.eclipse.swt.widgets.Composite#layout()
   */
  @Override
  public void widgetSelected(SelectionEvent event) {
    ((GridData) dialog.firstPanel.getLayoutData()).exclude = dialog.toggleButton.getSelection();

    dialog.firstPanel.setVisible(!dialog.toggleButton.getSelection());

    ((GridData) dialog.secondPanel.getLayoutData()).exclude = !dialog.toggleButton.getSelection();

    dialog.secondPanel.setVisible(dialog.toggleButton.getSelection());

    dialog.firstPanel.getParent().layout();
  }
}
