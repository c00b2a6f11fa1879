/*
 * On each selection event the held log dialog is told to refresh its log items, passing true as
 * the argument.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EnableOnSelectListener
  extends SelectionAdapter
{
  final ScanLogDialog dialog;
  
  EnableOnSelectListener(ScanLogDialog paramLogDialog) { dialog = paramLogDialog; }
  

  public void widgetSelected(SelectionEvent e) { dialog.refreshLogItems(true); }
}
