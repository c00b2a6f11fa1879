package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CheckboxSelectionListener extends SelectionAdapter {

  final MainWindow mainWindow;

  CheckboxSelectionListener(MainWindow mainWindow) {
    this.mainWindow = mainWindow;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    if (mainWindow.checkBox.getSelection()) {
      mainWindow.linkedBox.setSelection(true);
    }
  }

}
