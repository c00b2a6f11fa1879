package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Refreshes the scan log dialog when its information check box changes.
 */
class InfoCheckListener extends SelectionAdapter {

	final ScanLogDialog dialog;

	InfoCheckListener(ScanLogDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.refreshLogItems(true);
	}
}
