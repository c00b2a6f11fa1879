/*
 * Key listener for the group search field: each key release reruns the group filter, and only a
 * released Enter forces it.
 */
package com.prilevan.permissionanalyzer.application.parts;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class MemberScopePart$8 extends KeyAdapter {
  final MemberScopePart scopePart;

  MemberScopePart$8(MemberScopePart part) {
    this.scopePart = part;
  }

  public void keyReleased(KeyEvent event) {
    MemberScopePart.applyGroupFilter(this.scopePart, (event.keyCode == SWT.CR));
  }
}
