/*
 * Menu action that shows the dialog for one report through ReportWriter with both boolean flags
 * set to true, then refreshes the listener dialog's viewer.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.Report;

import org.eclipse.jface.action.Action;

class RefreshReportAction extends Action {

	RefreshReportAction(ReportMenuListener menuListener, Report r) {
		super();
		this.menuListener = menuListener;
		this.report = r;
	}

	final ReportMenuListener menuListener;

	private final Report report;

	@Override
	public void run() {
		ReportWriter.showReportDialog(report, null, true, true);
		menuListener.dlg.viewer.refresh();
	}
}
