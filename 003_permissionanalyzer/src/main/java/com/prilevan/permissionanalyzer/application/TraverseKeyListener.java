/*
 * Refreshes the scan log dialog's items, passing true, when a traverse event comes from the Return
 * key; other traversal keys are ignored.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

class TraverseKeyListener implements TraverseListener {

	final ScanLogDialog logDialog;

	TraverseKeyListener(ScanLogDialog logDialog) {
		this.logDialog = logDialog;
	}

	@Override
	public void keyTraversed(TraverseEvent event) {
		if(event.detail == SWT.TRAVERSE_RETURN) {
			logDialog.refreshLogItems(true);
		}
	}
}
