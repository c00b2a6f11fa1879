package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Refreshes the scan log dialog when its second exclude check box changes.
 */
class ExcludeOtherCheckListener extends SelectionAdapter {

	final ScanLogDialog dialog;

	ExcludeOtherCheckListener(ScanLogDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.refreshLogItems(true);
	}
}
