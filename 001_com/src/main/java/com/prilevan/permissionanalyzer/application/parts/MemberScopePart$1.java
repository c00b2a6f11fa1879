/*
 * Key listener for the member search field: each key release refilters the member table, and only
 * a released Enter forces the run.
 */
package com.prilevan.permissionanalyzer.application.parts;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Holds the part whose member table this listener refilters.
 */
class MemberScopePart$1 extends KeyAdapter {
  final MemberScopePart scopePart;

  MemberScopePart$1(MemberScopePart part) {
    this.scopePart = part;
  }

  public void keyReleased(KeyEvent event) {
    this.scopePart.filterMembers((event.keyCode == SWT.CR), true);
  }
}
