/*
 * Saves the first-use checkbox state as the settings' hidden flag whenever it is clicked, then
 * requests an asynchronous settings refresh.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class SaveShowNextTimeListener
  extends SelectionAdapter
{
  final FirstUsePage page;
  private final Button showNextTimeButton;
  
  SaveShowNextTimeListener(FirstUsePage paramFirstUsePage, Button paramButton)
  {
    page = paramFirstUsePage; showNextTimeButton = paramButton; }
  
  public void widgetSelected(SelectionEvent e) {
    // The checkbox selection is passed straight to setHidden, and refreshAsync(false) runs only
    // after that value is set.
    PermissionSettings.getInstance().setHidden(showNextTimeButton.getSelection());
    PermissionSettings.getInstance().refreshAsync(false);
  }
}
