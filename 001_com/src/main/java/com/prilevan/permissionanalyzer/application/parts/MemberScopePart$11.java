/*
 * Resize listener for the group member table. On every resize it keeps the table's single column
 * as wide as the table minus 4 pixels, so the column fills the visible width. Moves are ignored.
 */
package com.prilevan.permissionanalyzer.application.parts;

import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;

class MemberScopePart$11 implements ControlListener {
  final MemberScopePart scopePart;

  private final TableViewerColumn groupColumn;

  MemberScopePart$11(MemberScopePart part, TableViewerColumn column) {
    this.scopePart = part;
    this.groupColumn = column;
  }

  public void controlMoved(ControlEvent event) {}

  public void controlResized(ControlEvent event) {
    this.groupColumn.getColumn().setWidth((this.scopePart.groupMemberTable.getTable().getSize()).x - 4);
  }
}
