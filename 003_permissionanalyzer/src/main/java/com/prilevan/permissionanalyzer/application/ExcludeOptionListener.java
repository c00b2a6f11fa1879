/*
 * Copies the state of the dialog's third filter-set checkbox into the filter sets as strict mode,
 * then refreshes the tree viewer and expands it again.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExcludeOptionListener extends SelectionAdapter {

    final ReportDialog reportDialog;

    ExcludeOptionListener(ReportDialog dialog) {
        this.reportDialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        reportDialog.filterSets.setStrictMode(reportDialog.applyFilterSet3Button.getSelection());
        reportDialog.treeViewer.refresh();
        // Expanding after the refresh keeps every node visible under the new filter.
        reportDialog.treeViewer.expandAll();
    }
}
