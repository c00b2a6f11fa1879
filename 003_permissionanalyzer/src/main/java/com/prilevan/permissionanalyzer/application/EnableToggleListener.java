/*
 * Keeps the custom-name checkbox of a ReportDialog enabled only while its file-name checkbox is
 * selected, re-checked on each selection event.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * 依核取狀態切換相依選項是否可用。
 */
class EnableToggleListener extends SelectionAdapter {

    final ReportDialog reportDialog;

    EnableToggleListener(ReportDialog dialog) {
        this.reportDialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        reportDialog.customNameButton.setEnabled(reportDialog.fileNameButton.getSelection());
    }
}
