/*
 * Flags the settings dialog as being edited each time the observed text changes, without reading
 * the event.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class DirtyOnTextUpdate implements ModifyListener {

	final SettingsDialog dialog;
	
	DirtyOnTextUpdate(SettingsDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void modifyText(ModifyEvent e) {
		dialog.editing = true;
	}

}
