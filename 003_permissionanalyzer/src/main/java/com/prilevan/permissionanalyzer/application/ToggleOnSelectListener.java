/*
 * Listener that turns each selection of its widget into a refreshLogItems(true) call on the held
 * log dialog.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToggleOnSelectListener
  extends SelectionAdapter
{
  final ScanLogDialog dialog;
  
  ToggleOnSelectListener(ScanLogDialog paramLogDialog) { dialog = paramLogDialog; }
  

  public void widgetSelected(SelectionEvent e) { dialog.refreshLogItems(true); }
}
