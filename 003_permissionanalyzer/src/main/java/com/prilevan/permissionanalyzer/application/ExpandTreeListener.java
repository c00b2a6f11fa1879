package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExpandTreeListener extends SelectionAdapter {
    ExpandTreeListener(final ReportDialog dialog) {
        owner = dialog;
    }


    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.filterSets.setIncludeChangedOldValue(owner.firstFilterButton.getSelection());
        owner.reportTree.refresh();
        owner.reportTree.expandAll();
    }


    final ReportDialog owner;
}
