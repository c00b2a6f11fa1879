/*
 * Handles the log-file button: each click creates a new ScanLogDialog on the parent composite's
 * shell and opens it.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.ScanLogDialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

class ScanResultsPart$3 extends SelectionAdapter {
	final ScanResultsPart owner;
	private final Composite parent;

	ScanResultsPart$3(ScanResultsPart owner, Composite parent) {
		super();
		this.owner=owner;
		this.parent=parent;
	}
	@Override
	public void widgetSelected(SelectionEvent e) {
		ScanLogDialog dialog =new ScanLogDialog(this.parent.getShell());
		dialog.open();
	}
}
