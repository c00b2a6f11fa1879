/*
 * Removes every filter selected in the outer member viewer from the shared FilterStore list. It
 * then refreshes the viewer.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.util.FilterStore;

import java.util.Iterator;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FilterMemberPart$13 extends SelectionAdapter {
   final FilterMemberPart outer;

   FilterMemberPart$13(FilterMemberPart part) {
      super();
      this.outer = part;
   }

   public void widgetSelected(SelectionEvent event) {
      Iterator iterator = ((IStructuredSelection)this.outer.memberViewer.getSelection()).iterator();

      // Dirty is set once per selected item, so an empty selection leaves the dirty flag alone but
      // still refreshes the viewer.
      while(iterator.hasNext()) {
         FilterStore.getInstance().getFilters().remove(iterator.next());
         this.outer.dirtyable.setDirty(true);
      }

      // One refresh after all removals, rather than one per item.
      this.outer.memberViewer.refresh();
   }
}
