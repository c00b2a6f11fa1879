/*
 * Refreshes the owning part's section labels whenever the widget it listens to is selected, and
 * does nothing else.
 */
package com.prilevan.permissionanalyzer.application.parts;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AuditPartDemo$5 extends SelectionAdapter {
	final AuditPartDemo this$0;
	
	AuditPartDemo$5(final AuditPartDemo demo) {
		super();
		this$0 = demo;
	}

	public void widgetSelected(final SelectionEvent selectionEvent) {
		this$0.updateSectionLabels();
	}
}
