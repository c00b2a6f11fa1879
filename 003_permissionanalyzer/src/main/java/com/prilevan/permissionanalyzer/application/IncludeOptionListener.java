/*
 * Copies the state of the dialog's second filter-set checkbox into the filter sets as the override
 * flag, then refreshes the tree viewer and expands it again so the new filtering shows.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class IncludeOptionListener extends SelectionAdapter {

    final ReportDialog reportDialog;

    IncludeOptionListener(ReportDialog dialog) {
        this.reportDialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        reportDialog.filterSets.setOverrideEnabled(reportDialog.applyFilterSet2Button.getSelection());
        reportDialog.treeViewer.refresh();
        reportDialog.treeViewer.expandAll();
    }
}
