/*
 * Removes every row selected in the part's filter table from the filter list held by FilterStore,
 * marking the part dirty once for each removed row, then refreshes the table once; an empty
 * selection removes nothing and leaves the dirty flag as it was.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.util.FilterStore;

import java.util.Iterator;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FilterFolderPart$10 extends SelectionAdapter
{
    final FilterFolderPart this$0;

    FilterFolderPart$10(FilterFolderPart part)
    {
        this$0 = part;
    }

    public void widgetSelected(SelectionEvent selectionEvent)
    {
        for (Iterator<?> iterator = ((IStructuredSelection) this$0.filterTable.getSelection()).iterator(); iterator.hasNext();)
        {
            FilterStore.getInstance().getFilters().remove( iterator.next() );
            this$0.dirtyable.setDirty( true );
        }
        this$0.filterTable.refresh();
    }
}
