/*
 * Keeps the single group column sized to the group viewer's table: each resize sets the column
 * width to the table width minus 4 pixels, and moves are ignored.
 */
package com.prilevan.permissionanalyzer.application.parts;

import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;

class FilterMemberPart$21
  implements ControlListener
{
  final FilterMemberPart part;
  private final TableViewerColumn groupColumn;
  
  FilterMemberPart$21(FilterMemberPart part, TableViewerColumn groupColumn)
  {
    this.part = part;
    this.groupColumn = groupColumn;
  }
  
  public void controlMoved(ControlEvent e) {}
  
  public void controlResized(ControlEvent e)
  {
    // Example: a table 300 pixels wide gives a 296-pixel column.
    this.groupColumn.getColumn().setWidth(this.part.groupViewer.getTable().getSize().x - 4);
  }
}
