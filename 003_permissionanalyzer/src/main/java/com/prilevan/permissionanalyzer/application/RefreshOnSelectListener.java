/*
 * On every selection of its widget this listener asks the held log dialog to refresh its log items
 * with true.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshOnSelectListener
  extends SelectionAdapter
{
  final ScanLogDialog dialog;
  
  RefreshOnSelectListener(ScanLogDialog paramLogDialog) { this.dialog = paramLogDialog; }
  

  public void widgetSelected(SelectionEvent e) { this.dialog.refreshLogItems(true); }
}
