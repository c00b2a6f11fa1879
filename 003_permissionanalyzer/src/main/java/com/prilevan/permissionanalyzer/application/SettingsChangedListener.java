package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class SettingsChangedListener implements ModifyListener {
	final ConnectionDialog dialog;

	/**
	 * Constructor method to pass listener to the change of settings from the connection dialog.
	 *
	 * @param dialog the dialog that originated the settings change
	 */
	SettingsChangedListener(final ConnectionDialog dialog) {
		this.dialog = dialog;
	}

	public void modifyText(ModifyEvent e) {
		this.dialog.modified = true;
	}
}
