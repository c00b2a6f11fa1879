/*
 * Selection listener that reruns the group filter with force, so clearing both group-side boxes or
 * getting no match shows a dialog.
 */
package com.prilevan.permissionanalyzer.application.parts;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MemberScopePart$10 extends SelectionAdapter {
  final MemberScopePart scopePart;

  MemberScopePart$10(MemberScopePart part) {
    this.scopePart = part;
  }

  public void widgetSelected(SelectionEvent event) {
    MemberScopePart.applyGroupFilter(this.scopePart, true);
  }
}
