/*
 * Menu action that opens a ReportDialog for its report on the owner's shell, then refreshes the
 * owner's viewer so any change made in the dialog shows in the list.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.Report;

import org.eclipse.jface.action.Action;

class EditReportAction extends Action {
	final ReportMenuListener listener;
	private final Report report;

	EditReportAction(ReportMenuListener listener,
			Report report) {
		super();
		this.listener = listener;
		this.report = report;
	}

	@Override
	public void run() {
		new ReportDialog(ReportMenuListener.getOwner(listener).getShell(), report).open();
		ReportMenuListener.getOwner(listener).viewer.refresh();
	}
}
