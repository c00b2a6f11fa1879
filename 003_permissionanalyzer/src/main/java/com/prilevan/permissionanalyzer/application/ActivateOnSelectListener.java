package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ActivateOnSelectListener
  extends SelectionAdapter
{
  final LogDialog dialog;
  
  ActivateOnSelectListener(LogDialog paramLogDialog) { dialog = paramLogDialog; }
  

  public void widgetSelected(SelectionEvent e) { dialog.refreshLogTable(true); }
}
