/*
 * Copies the combo's selection index into the owning part's selectedIndex on every selection; SWT
 * returns -1 when nothing is selected.
 */
package com.prilevan.permissionanalyzer.application.parts;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AuditPartDemo$3 extends SelectionAdapter {

	final AuditPartDemo	auditPart;

	AuditPartDemo$3(final AuditPartDemo auditPart) { this.auditPart = auditPart; }

	@Override
	public void widgetSelected(final SelectionEvent e)
	{
		this.auditPart.selectedIndex = this.auditPart.combo.getSelectionIndex();
	}

}
