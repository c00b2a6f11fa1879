/*
 * Listener that, on each selection of its widget, asks the held log dialog to refresh its log
 * items with true.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ApplyOnSelectListener
  extends SelectionAdapter
{
  final ScanLogDialog dialog;
  
  ApplyOnSelectListener(ScanLogDialog paramLogDialog) { dialog = paramLogDialog; }
  

  public void widgetSelected(SelectionEvent e) { dialog.refreshLogItems(true); }
}
