/*
 * Keeps the part's mode in step with the scope combo by storing its selected index, which SWT
 * gives as -1 when nothing is selected.
 */
package com.prilevan.permissionanalyzer.application.parts;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AuditPart$3
  extends SelectionAdapter
{
  final AuditPart this$0;

  AuditPart$3(AuditPart part)
  {
    this.this$0 = part;
  }

  public void widgetSelected(SelectionEvent selectionEvent)
  {
    this.this$0.mode = this.this$0.scopeCombo.getSelectionIndex();
  }
}
