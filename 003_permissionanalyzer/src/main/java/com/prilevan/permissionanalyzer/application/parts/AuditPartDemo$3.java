/*
 * Copies the combo's current selection index into the owning AuditPartDemo each time the combo is
 * selected; SWT gives -1 when nothing is selected.
 */
package com.prilevan.permissionanalyzer.application.parts;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AuditPartDemo$3 extends SelectionAdapter {
	final AuditPartDemo this$0;

	AuditPartDemo$3(AuditPartDemo demo) {
		this.this$0 = demo;
	}

	public void widgetSelected(SelectionEvent e) {
		this.this$0.selectedIndex = this.this$0.combo.getSelectionIndex();
	}
}
