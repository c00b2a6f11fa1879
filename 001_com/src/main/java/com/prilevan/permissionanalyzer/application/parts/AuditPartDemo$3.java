/*
 * Copies the selected index of the owning part's modeCombo into its mode field on each selection;
 * SWT returns -1 when nothing is selected.
 */
package com.prilevan.permissionanalyzer.application.parts;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AuditPartDemo$3 extends SelectionAdapter {
	final AuditPartDemo this$0;

	AuditPartDemo$3(final AuditPartDemo demo) {
		super();
		this$0 = demo;
	}

	public void widgetSelected(final SelectionEvent selectionEvent) {
		this$0.mode = this$0.modeCombo.getSelectionIndex();
	}
}
