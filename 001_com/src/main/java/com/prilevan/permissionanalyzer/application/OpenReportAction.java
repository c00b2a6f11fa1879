/*
 * Menu action that opens a ReportDialog for one report over the listener dialog's shell, then
 * refreshes that dialog's viewer.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.Report;

import org.eclipse.jface.action.Action;

class OpenReportAction extends Action {

	OpenReportAction(ReportMenuListener menuListener, Report r) {
		super();
		this.menuListener = menuListener;
		this.report = r;
	}

	final ReportMenuListener menuListener;

	private final Report report;

	@Override
	public void run() {
		new ReportDialog(menuListener.dlg.getShell(), report).open();
		menuListener.dlg.viewer.refresh();
	}
}
