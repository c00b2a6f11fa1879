package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToggleOnSelectListener
  extends SelectionAdapter
{
  final LogDialog dialog;
  
  ToggleOnSelectListener(LogDialog paramLogDialog) { dialog = paramLogDialog; }
  

  public void widgetSelected(SelectionEvent e) { dialog.refreshLogTable(true); }
}
