package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Stores the state of the "show next time" button
 * of the first use dialog in the settings.
 */
class ShowNextTimeListener extends SelectionAdapter {
  public void widgetSelected(SelectionEvent e) {
    PermissionSettings.getInstance().setHidden(this.showNextTimeButton.getSelection());
    PermissionSettings.getInstance().refreshAsync(false);
  }

  ShowNextTimeListener(FirstUseDialog dialog, Button showNextTimeButton) {
    super();
    this.dialog = dialog;
    this.showNextTimeButton = showNextTimeButton;
  }

  final FirstUseDialog dialog;

  private final Button showNextTimeButton;

}
