/*
 * Selection listener that only makes the owning AuditPart reset its panels; it starts no task or
 * dialog.
 */
package com.prilevan.permissionanalyzer.application.parts;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AuditPart$5 extends SelectionAdapter {
	final AuditPart owner;
	AuditPart$5(AuditPart owner) {
		super();
		this.owner = owner;
	}
	
	public void widgetSelected(SelectionEvent event) {
		owner.resetPanels();
	}
	
}
