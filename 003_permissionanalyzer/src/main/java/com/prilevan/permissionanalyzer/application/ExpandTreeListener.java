/*
 * Applies or lifts the report dialog's filter sets according to the apply-filter button's current
 * state, then redraws the tree with every node expanded.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExpandTreeListener extends SelectionAdapter {
    ExpandTreeListener(final ReportDialog dialog) {
        owner = dialog;
    }


    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.filterSets.setFiltersEnabled(owner.applyFilterSet1Button.getSelection());
        // Refreshing first lets the viewer rebuild under the new filter state before expandAll
        // opens the nodes.
        owner.treeViewer.refresh();
        owner.treeViewer.expandAll();
    }


    final ReportDialog owner;
}
