/*
 * Keeps one member column as wide as its table whenever the table is resized.
 */
package com.prilevan.permissionanalyzer.application.parts;

import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;

class FilterMemberPart$14 implements ControlListener {
   final FilterMemberPart outer;
   private final TableViewerColumn memberColumn;

   FilterMemberPart$14(FilterMemberPart part, TableViewerColumn column) {
      this.outer = part;
      this.memberColumn = column;
   }

   /**
    * Moves need no action; only size matters here.
    */
   public void controlMoved(ControlEvent event) {
   }

   public void controlResized(ControlEvent event) {
      // Column width is the table's current width minus 4 pixels; for example, a 300-pixel table
      // gives a 296-pixel column.
      this.memberColumn.getColumn().setWidth(this.outer.memberViewer.getTable().getSize().x - 4);
   }
}
