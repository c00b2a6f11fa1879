/*
 * Picks a report from the owning dialog's menu: stores it as selectedReport, sets return code 3
 * and closes, so whoever opened the dialog can check for 3 and read the choice.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.Report;

import org.eclipse.jface.action.Action;

class SelectReportAction extends Action {
	final ReportMenuListener listener;
	private final Report report;

	SelectReportAction(ReportMenuListener reportTableDialog,
			Report report) {
		super();
		this.listener = reportTableDialog;
		this.report = report;
	}

	@Override
	public void run() {
		ReportMenuListener.getDialog(listener).selectedReport = report;
		ReportMenuListener.getDialog(listener).setReturnCode(3);
		ReportMenuListener.getDialog(listener).close();
	}
}
