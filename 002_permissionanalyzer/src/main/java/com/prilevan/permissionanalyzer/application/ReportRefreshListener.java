/*
 * Exports every report held by the ReportTableDialog through ReportExporter with the same fixed
 * arguments. It then refreshes the table viewer so the rows reflect the result.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.Report;

import java.util.Iterator;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReportRefreshListener extends SelectionAdapter {
    final ReportTableDialog reportTableDialog;

    ReportRefreshListener(ReportTableDialog dialog) {
        this.reportTableDialog = dialog;
    }

    @Override // org.eclipse.swt.events.SelectionAdapter, org.eclipse.swt.events.SelectionListener
    public void widgetSelected(SelectionEvent e) {
        boolean s = ImageMessageDialog.interactive;
        Iterator iterator = this.reportTableDialog.reports.iterator();
        // The interactive flag only changes where the first report is exported. In both paths each
        // report is exported exactly once, in iteration order, and an empty list exports nothing.
        if (s && iterator.hasNext()) {
            ReportExporter.exportReport((Report) iterator.next(), null, true, false);
        }
        while (iterator.hasNext()) {
            ReportExporter.exportReport((Report) iterator.next(), null, true, false);
        }
        this.reportTableDialog.reportViewer.refresh();
    }
}
