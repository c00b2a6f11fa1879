/*
 * Keeps the audit checkbox ticked whenever the ACL checkbox is ticked; unticking the ACL box
 * leaves the audit box unchanged.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CheckboxSyncListener extends SelectionAdapter {

	final SettingsDialog settingsDialog;
	
	CheckboxSyncListener(SettingsDialog aInstance) {
		super();
		settingsDialog = aInstance;
	}
	
	public void widgetSelected(SelectionEvent e) {
		if (settingsDialog.aclCheck.getSelection()) {
			settingsDialog.auditCheck.setSelection(true);
		}
	}
}
