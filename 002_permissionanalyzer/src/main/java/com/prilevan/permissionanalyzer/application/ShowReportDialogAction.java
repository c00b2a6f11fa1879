/*
 * Opens a FilterPanel for the action's report each time it runs, parented to the shell of the
 * dialog reached through the report menu listener.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.Report;

import org.eclipse.jface.action.Action;

class ShowReportDialogAction extends Action {

	final ReportMenuListener menuListener;
	private final Report report;

	ShowReportDialogAction(ReportMenuListener menuListener, Report results) {
		super();
		this.menuListener = menuListener;
		this.report = results;
	}

	public void run() {
		new FilterPanel(ReportMenuListener.getDialog(menuListener).getShell(), report).open();
		
	}
}
