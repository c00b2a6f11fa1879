/*
 * Resize listener for the member table. On every resize it keeps the table's single column as wide
 * as the table minus 4 pixels, so the column fills the visible width. Moves are ignored.
 */
package com.prilevan.permissionanalyzer.application.parts;

import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;

class MemberScopePart$4 implements ControlListener {
  final MemberScopePart scopePart;

  private final TableViewerColumn memberColumn;

  MemberScopePart$4(MemberScopePart part, TableViewerColumn column) {
    this.scopePart = part;
    this.memberColumn = column;
  }

  public void controlMoved(ControlEvent event) {}

  public void controlResized(ControlEvent event) {
    this.memberColumn.getColumn().setWidth((this.scopePart.memberTable.getTable().getSize()).x - 4);
  }
}
