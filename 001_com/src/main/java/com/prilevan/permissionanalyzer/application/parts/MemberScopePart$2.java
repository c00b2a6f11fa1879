/*
 * Selection listener that forces a member table refilter without the no-match dialog whenever its
 * checkbox changes.
 */
package com.prilevan.permissionanalyzer.application.parts;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MemberScopePart$2 extends SelectionAdapter {
  final MemberScopePart scopePart;

  MemberScopePart$2(MemberScopePart part) {
    this.scopePart = part;
  }

  public void widgetSelected(SelectionEvent event) {
    this.scopePart.filterMembers(true, false);
  }
}
