package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EnableOnSelectListener
  extends SelectionAdapter
{
  final LogDialog dialog;
  
  EnableOnSelectListener(LogDialog paramLogDialog) { dialog = paramLogDialog; }
  

  public void widgetSelected(SelectionEvent e) { dialog.refreshLogTable(true); }
}
