/*
 * Sets the filter sets' strict mode from the check state of applyFilterSet3Button. It then
 * refreshes the tree viewer so the change shows, and expands every node of the rebuilt tree.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SetSecondFilterListener extends SelectionAdapter {
    final ReportDialog reportDialog;

    SetSecondFilterListener(ReportDialog dialog) {
        this.reportDialog = dialog;
    }

    @Override // org.eclipse.swt.events.SelectionAdapter, org.eclipse.swt.events.SelectionListener
    public void widgetSelected(SelectionEvent e) {
        this.reportDialog.filterSets.setStrictMode(this.reportDialog.applyFilterSet3Button.getSelection());
        this.reportDialog.treeViewer.refresh();
        this.reportDialog.treeViewer.expandAll();
    }
}
