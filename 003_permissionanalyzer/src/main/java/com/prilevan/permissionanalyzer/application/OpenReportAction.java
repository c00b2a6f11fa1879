/*
 * Context-menu action that opens a ReportDialog for its report on the owning dialog's shell, then
 * refreshes that owner's viewer.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.Report;

import org.eclipse.jface.action.Action;

class OpenReportAction extends Action {
	final ReportContextMenuListener menuListener;
	private final Report report;

	OpenReportAction(ReportContextMenuListener reportContextMenuListener, Report report) {
		this.menuListener = reportContextMenuListener;
		this.report = report;
	}

	@Override
	public void run() {
		new ReportDialog(menuListener.outer.getShell(), report).open();
		// The refresh comes after open() returns, so the viewer is redrawn once the report dialog
		// has been dealt with.
		menuListener.outer.viewer.refresh();
	}
}
