/*
 * Keeps the analysis checkbox on whenever the ACL checkbox is selected. Clearing the ACL checkbox
 * leaves the analysis checkbox as the user set it.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CheckboxSelectionListener extends SelectionAdapter {

  final SettingsDialog mainWindow;

  CheckboxSelectionListener(SettingsDialog mainWindow) {
    this.mainWindow = mainWindow;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    if (mainWindow.enableAclButton.getSelection()) {
      mainWindow.enableAnalysisButton.setSelection(true);
    }
  }

}
