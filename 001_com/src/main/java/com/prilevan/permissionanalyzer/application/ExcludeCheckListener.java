package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Refreshes the scan log dialog when its first exclude check box changes.
 */
class ExcludeCheckListener extends SelectionAdapter {

	final ScanLogDialog dialog;

	ExcludeCheckListener(ScanLogDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.refreshLogItems(true);
	}
}
