/*
 * Runs ReportWriter.showReportDialog again for each report in the owner's list, then refreshes the
 * owner's viewer to show the new state.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.Report;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReportRefreshListener extends SelectionAdapter {
	ReportRefreshListener(final ReportDialog2 dialog) {
		owner = dialog;
	}




	@Override
	public void widgetSelected(final SelectionEvent event) {
		for (Report report: owner.reports)
			ReportWriter.showReportDialog(report, null, true, false);

		// A single refresh after the loop covers all the reports.
		owner.viewer.refresh();
	}




	final ReportDialog2 owner;
}
