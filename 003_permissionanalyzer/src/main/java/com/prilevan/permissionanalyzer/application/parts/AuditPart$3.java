/*
 * Copies the combo's selected index into the owning part's mode field on every selection.
 */
package com.prilevan.permissionanalyzer.application.parts;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AuditPart$3 extends SelectionAdapter {
	final AuditPart this$0;
	AuditPart$3(AuditPart p0)
	{
		this.this$0 = p0;
		super();
	}
	public void widgetSelected(SelectionEvent e) {
		// SWT's getSelectionIndex returns -1 when nothing is selected, and that value is stored
		// unchanged.
		this$0.mode = this$0.modeCombo.getSelectionIndex();
	}
}
