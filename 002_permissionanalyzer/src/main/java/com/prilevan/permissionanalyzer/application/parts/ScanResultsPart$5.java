/*
 * Handles the fill-database button: each click calls ScanResultsPart.startScan, which runs
 * ScanResultsPart$8 on a new thread.
 */
package com.prilevan.permissionanalyzer.application.parts;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ScanResultsPart$5 extends SelectionAdapter {
	final ScanResultsPart owner;
	ScanResultsPart$5(ScanResultsPart owner) {
		super();
		this.owner=owner;
	}
	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.startScan();
	}
}
