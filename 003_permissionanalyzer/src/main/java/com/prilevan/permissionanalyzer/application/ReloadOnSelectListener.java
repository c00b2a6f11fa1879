package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReloadOnSelectListener
  extends SelectionAdapter
{
  final LogDialog dialog;
  
  ReloadOnSelectListener(LogDialog paramLogDialog) { dialog = paramLogDialog; }
  

  public void widgetSelected(SelectionEvent e) { dialog.refreshLogTable(true); }
}
