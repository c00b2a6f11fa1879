/*
 * Opens a folder filter dialog over the display's active shell whenever its widget is selected,
 * bound to the panel's filter viewer.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

class OpenDialogListener
  extends SelectionAdapter
{
  final FilterPanel2 panel;
  
  OpenDialogListener(FilterPanel2 paramFilterPanel2) { panel = paramFilterPanel2; }
  

  public void widgetSelected(SelectionEvent e) {
    new FolderFilterDialog(Display.getCurrent().getActiveShell(), panel.filterViewer, true, true)
      .open();
  }
}
