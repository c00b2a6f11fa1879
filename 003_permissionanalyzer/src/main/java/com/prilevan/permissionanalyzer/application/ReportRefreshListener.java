package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.Report;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReportRefreshListener extends SelectionAdapter {
	ReportRefreshListener(final ReportListDialog dialog) {
		owner = dialog;
	}




	@Override
	public void widgetSelected(final SelectionEvent event) {
		for (Report report: owner.reports)
			ExportWriter.runReport(report, null, true, false);

		owner.reportViewer.refresh();
	}




	final ReportListDialog owner;
}
