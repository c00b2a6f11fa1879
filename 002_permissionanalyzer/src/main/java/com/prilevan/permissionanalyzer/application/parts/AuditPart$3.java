package com.prilevan.permissionanalyzer.application.parts;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Stores the index selected in the type combo box.
 */
class AuditPart$3 extends SelectionAdapter {
	final AuditPart this$0;

	/**
	 * Constructor
	 */
	AuditPart$3(AuditPart this$0) {
		this.this$0 = this$0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events
	 * .SelectionEvent)
	 */
	@Override
	public void widgetSelected(SelectionEvent e) {
		this.this$0.viewMode = this.this$0.typeCombo.getSelectionIndex();
	}
}
