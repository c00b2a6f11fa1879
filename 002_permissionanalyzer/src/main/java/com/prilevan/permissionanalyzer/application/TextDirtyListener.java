/*
 * Sets SettingsDialog.modified whenever the watched text changes, and SWT sends ModifyEvent for
 * setText calls as well as for typing.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class TextDirtyListener implements ModifyListener {
	/**
	 * @see ModifyListener#modifyText(ModifyEvent)
	 */
	public void modifyText(final ModifyEvent event) {
		dialog.modified = true;
	}

	final SettingsDialog dialog;

	/**
	 * Create the listener.
	 */
	TextDirtyListener(SettingsDialog dialog) {
		this.dialog = dialog;
	}
}
