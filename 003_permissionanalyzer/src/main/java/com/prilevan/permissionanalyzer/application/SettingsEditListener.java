package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class SettingsEditListener implements ModifyListener {
	
	final ConnectionDialog dialog;
	
	/**
	 * Constructor for a listener for changes to edit box properties of connection dialog
	 *
	 * @param dialog the dialog whose controls this is listening to
	 */
	SettingsEditListener(final ConnectionDialog dialog) {
		this.dialog = dialog;
	}
	
	public void modifyText(ModifyEvent e) {
		this.dialog.modified = true;
	}
}
