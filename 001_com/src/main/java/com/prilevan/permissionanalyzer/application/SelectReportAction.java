/*
 * Menu action that stores the chosen report on the listener's dialog, sets return code 3 and
 * closes it. The report and return code are set before close so they are in place when the dialog
 * ends.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.Report;

import org.eclipse.jface.action.Action;

class SelectReportAction extends Action {

	SelectReportAction(ReportMenuListener menuListener, Report r) {
		super();
		this.menuListener = menuListener;
		this.report = r;
	}

	final ReportMenuListener menuListener;

	private final Report report;

	@Override
	public void run() {
		menuListener.dlg.report = report;
		menuListener.dlg.setReturnCode(3);
		menuListener.dlg.close();
	}
}
