/*
 * Handles the cancel button. It calls start() on the owner's scanListener and then disables the
 * button; ScanResultsPart$8$1 enables it again when a scan begins.
 */
package com.prilevan.permissionanalyzer.application.parts;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ScanResultsPart$4 extends SelectionAdapter {
	final ScanResultsPart owner;
	ScanResultsPart$4(ScanResultsPart owner) {
		super();
		this.owner=owner;
	}
	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.scanListener.start();
		owner.cancelButton.setEnabled(false);
	}
}
