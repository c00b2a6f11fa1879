/*
 * Forwards any selection on the widget this listener is attached to into its log dialog as
 * refreshLogItems(true).
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ActivateOnSelectListener
  extends SelectionAdapter
{
  final ScanLogDialog dialog;
  
  ActivateOnSelectListener(ScanLogDialog paramLogDialog) { dialog = paramLogDialog; }
  

  public void widgetSelected(SelectionEvent e) { dialog.refreshLogItems(true); }
}
