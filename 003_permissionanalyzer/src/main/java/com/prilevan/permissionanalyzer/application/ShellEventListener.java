/*
 * Tells the ReportTypeList to handle focus-out, using 16 (SWT.FocusOut), for events from any
 * control in the list's own shell.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class ShellEventListener implements Listener {
	final ReportTypeList reportTypeList;

	ShellEventListener(ReportTypeList reporttypelist) {
		reportTypeList = reporttypelist;
	}

	public void handleEvent(Event event) {
		// The cast requires the event source to be a Control.
		if (((Control)event.widget).getShell() == reportTypeList.getShell()) {
			reportTypeList.handleFocus(16);
		}
	}
}
