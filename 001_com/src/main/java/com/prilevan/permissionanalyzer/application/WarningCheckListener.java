package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Refreshes the scan log dialog when its warning check box changes.
 */
class WarningCheckListener extends SelectionAdapter {

	final ScanLogDialog dialog;

	WarningCheckListener(ScanLogDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.refreshLogItems(true);
	}
}
