/*
 * Sets the owning settings dialog's editing flag whenever the watched text is modified; nothing
 * here clears it.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class DirtyOnTextChange implements ModifyListener {

	final SettingsDialog dialog;
	
	DirtyOnTextChange(SettingsDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void modifyText(ModifyEvent e) {
		dialog.editing = true;
	}

}
