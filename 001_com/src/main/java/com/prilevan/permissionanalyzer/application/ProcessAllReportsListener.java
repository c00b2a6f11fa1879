/*
 * Runs ReportWriter.showReportDialog for every report the owning dialog holds, in iteration order.
 * It refreshes the dialog's viewer once, after the last report, so any state those calls changed
 * is shown.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.Report;

import java.util.Iterator;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

@SuppressWarnings("unchecked")
class ProcessAllReportsListener extends SelectionAdapter {

	final ReportDialog2 owner;
	
	ProcessAllReportsListener(ReportDialog2 owner) {
		this.owner = owner;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	@Override
	public void widgetSelected(SelectionEvent e) {
		for (Iterator it = owner.reports.iterator(); it.hasNext();) {
			// The raw iterator needs a cast, so a non-Report element throws ClassCastException and
			// stops the loop before the refresh.
			ReportWriter.showReportDialog((Report) it.next(), null, true, false);
		}
		owner.viewer.refresh();
	}
}
