/*
 * Reruns its report through ReportWriter.showReportDialog, passing null and two true flags, then
 * refreshes the owner's viewer so the list reflects the result.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.Report;

import org.eclipse.jface.action.Action;

class ReportRefreshAction extends Action {
	final ReportMenuListener listener;
	private final Report report;

	ReportRefreshAction(ReportMenuListener listener,
			Report report) {
		super();
		this.listener = listener;
		this.report = report;
	}

	@Override
	public void run() {
		ReportWriter.showReportDialog(this.report, null, true, true);
		ReportMenuListener.getOwner(listener).viewer.refresh();
	}
}
