package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Refreshes the scan log dialog when its error check box changes.
 */
class ErrorCheckListener extends SelectionAdapter {

	final ScanLogDialog dialog;

	ErrorCheckListener(ScanLogDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.refreshLogItems(true);
	}
}
