/*
 * Menu action that exports the one report it was built with through ReportExporter.exportReport,
 * passing six true flags and a null last argument.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.Report;

import org.eclipse.jface.action.Action;

class GenerateReportAction extends Action {

	final ReportMenuListener menuListener;
	private final Report report;

	GenerateReportAction(ReportMenuListener menuListener, Report report) {
		super();
		this.menuListener = menuListener;
		this.report = report;
	}

	public void run() {
		ReportExporter.exportReport(report, true, true, true, true, true, true, null);
	} 
}
