package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Listener which reapplies the dialog's query
 * with the current field values on selection.
 */
class ApplyQueryListenerA extends SelectionAdapter {

  ApplyQueryListenerA(final MemberInfoDialog dialog) {
    super();
    this.dialog = dialog;
  }

  public void widgetSelected(final SelectionEvent event) {
    this.dialog.applyQuery(
        this.dialog.queryText.getText(),
        this.dialog.queryCheck.getSelection(), true);
  }

  final MemberInfoDialog dialog;

}
