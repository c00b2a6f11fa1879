/*
 * Removes every filter selected in the member viewer from the shared application filter list, then
 * refreshes the viewer once.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.util.ApplicationContext;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FilterMemberPart$13 extends SelectionAdapter {
    final FilterMemberPart part;

    FilterMemberPart$13(FilterMemberPart part) { this.part = part; }

    @Override
    public void widgetSelected(SelectionEvent e) {
        for(Object o : ((IStructuredSelection)part.memberViewer.getSelection()).toArray()) {
            ApplicationContext.getInstance().getFilters().remove(o);
            // Runs once for each removed item, so an empty selection leaves the dirty state
            // unchanged while the viewer is still refreshed.
            part.dirtyable.setDirty(true);
        }
        part.memberViewer.refresh();
    }
}
