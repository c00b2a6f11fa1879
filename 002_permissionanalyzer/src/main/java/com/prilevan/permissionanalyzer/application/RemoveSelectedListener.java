/*
 * Removes every filter selected in FilterPanel3's filter table from the panel's filter list, then
 * refreshes the table. Each selected object is passed to the list's remove in turn.
 */
package com.prilevan.permissionanalyzer.application;

import java.util.Iterator;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveSelectedListener extends SelectionAdapter {
    final FilterPanel3 panel;

    RemoveSelectedListener(FilterPanel3 panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        boolean timebomb = AccessScope.strictMode;

        // The cast assumes the table gives a structured selection, as JFace structured viewers do.
        Iterator iterator = ((IStructuredSelection) panel.filterTable.getSelection()).iterator();

        if (timebomb) {
            panel.filters.remove(iterator.next());
        }
        while (iterator.hasNext()) {
            panel.filters.remove(iterator.next());
        }

        // The refresh runs once, after all removals, so the table matches the list again.
        panel.filterTable.refresh();
    }
}
