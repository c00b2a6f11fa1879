/*
 * Removes each filter selected in the group viewer from the FilterStore list, marking the part
 * dirty on each removal. The viewer is refreshed once, after the loop.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.util.FilterStore;

import java.util.Iterator;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FilterMemberPart$20
  extends SelectionAdapter
{
  final FilterMemberPart part;
  
  FilterMemberPart$20(FilterMemberPart part)
  {
    this.part = part;
  }
  
  public void widgetSelected(SelectionEvent e)
  {
    Iterator iterator = ((IStructuredSelection)this.part.groupViewer.getSelection()).iterator();
    // a non-zero control flag takes the first element without checking for one
    boolean skipCheck = FilterMemberPart.controlFlag != 0;
    while (skipCheck || iterator.hasNext())
    {
      skipCheck = false;
      // The selected element itself is passed to remove, so removal depends on the list's equality
      // test for Filter.
      FilterStore.getInstance().getFilters().remove(iterator.next());
      this.part.dirtyable.setDirty(true);
    }
    // The refresh runs once after all removals, even when nothing was selected.
    this.part.groupViewer.refresh();
  }
}
