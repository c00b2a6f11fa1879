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
        reportDialog.filterSets.setSecondFilterEnabled(reportDialog.secondFilterButton.getSelection());
        reportDialog.reportTree.refresh();
        reportDialog.reportTree.expandAll();
    }
}
