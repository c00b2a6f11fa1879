/*
 * Keeps the report dialog's secondary export button enabled exactly while the export-file button
 * is selected. The state is recomputed on every selection event of the widget this listener is
 * attached to.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EnableToggleListener extends SelectionAdapter {
    final ReportDialog reportDialog;

    EnableToggleListener(ReportDialog dialog) {
        this.reportDialog = dialog;
    }

    @Override // org.eclipse.swt.events.SelectionAdapter, org.eclipse.swt.events.SelectionListener
    public void widgetSelected(SelectionEvent e) {
        this.reportDialog.secondaryExportButton.setEnabled(this.reportDialog.exportFileButton.getSelection());
    }
}
