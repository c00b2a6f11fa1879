/*
 * Mirrors the include checkbox into the dialog's included field on every click, so the field
 * tracks the box's current selection.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CheckedStateListener
  extends SelectionAdapter
{
  final WildcardInputDialog dialog;
  
  CheckedStateListener(WildcardInputDialog paramWildcardInputDialog) { dialog = paramWildcardInputDialog; }
  

  /**
   * Reads the selection from the button at click time, so the dialog field holds the newest state.
   */
  public void widgetSelected(SelectionEvent e) { dialog.included = dialog.includeButton.getSelection(); }
}
