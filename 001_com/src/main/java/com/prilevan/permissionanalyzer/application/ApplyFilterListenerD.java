/*
 * Reruns the member info dialog's filter on each selection, reading the filter text and the
 * exclude, strict and exact check boxes at event time so their current state is used; the last
 * argument passed is true.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Listener which reapplies the dialog's filter
 * with the current field values on selection.
 */
class ApplyFilterListenerD extends SelectionAdapter {

  ApplyFilterListenerD(final MemberInfoDialog dialog) {
    super();
    this.dialog = dialog;
  }

  public void widgetSelected(final SelectionEvent event) {
    this.dialog.applyFilter(
        this.dialog.filterText.getText(),
        this.dialog.excludeCheck.getSelection(),
        this.dialog.strictCheck.getSelection(),
        this.dialog.exactCheck.getSelection(), true);
  }

  final MemberInfoDialog dialog;

}
