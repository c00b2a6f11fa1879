/*
 * Refreshes the audit part's titles on every selection and does nothing else.
 */
package com.prilevan.permissionanalyzer.application.parts;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AuditPart$5 extends SelectionAdapter {

	final AuditPart part;

	AuditPart$5(AuditPart part) {
		this.part = part;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		part.refreshTitles();
	}
}
