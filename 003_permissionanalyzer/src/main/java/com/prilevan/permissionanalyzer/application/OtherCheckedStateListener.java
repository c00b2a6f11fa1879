/*
 * Mirrors the exclude checkbox into the dialog's excluded field on each click, so the field tracks
 * the box's current selection.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OtherCheckedStateListener
  extends SelectionAdapter
{
  final WildcardInputDialog dialog;
  
  OtherCheckedStateListener(WildcardInputDialog paramWildcardInputDialog) { dialog = paramWildcardInputDialog; }
  

  /**
   * Reads the selection at click time, so the dialog field holds the newest state.
   */
  public void widgetSelected(SelectionEvent e) { dialog.excluded = dialog.excludeButton.getSelection(); }
}
