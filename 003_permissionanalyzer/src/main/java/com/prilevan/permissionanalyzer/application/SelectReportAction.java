/*
 * Context-menu action that stores its report as the owner's selectedReport, sets return code 3 and
 * closes the owner, so the code that opened the owner can read the choice.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.Report;

import org.eclipse.jface.action.Action;

class SelectReportAction extends Action {
	final ReportContextMenuListener menuListener;
	private final Report report;

	SelectReportAction(ReportContextMenuListener reportContextMenuListener, Report report) {
		this.menuListener = reportContextMenuListener;
		this.report = report;
	}

	@Override
	public void run() {
		// The report is stored before close(), so the choice is already in place when the owner
		// returns code 3.
		menuListener.outer.selectedReport = report;
		menuListener.outer.setReturnCode(3);
		menuListener.outer.close();
	}
}
