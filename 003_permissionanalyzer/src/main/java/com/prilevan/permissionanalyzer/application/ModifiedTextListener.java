/*
 * Sets the owning SettingsDialog's modified flag to true whenever a watched text widget changes.
 * Nothing here ever resets the flag.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

/**
 * Modified text listener
 */
class ModifiedTextListener implements ModifyListener {

	final SettingsDialog owner;

	ModifiedTextListener(SettingsDialog aOwner) {
		this.owner = aOwner;
	}

	public void modifyText(ModifyEvent aEvent) {
		this.owner.modified = true;
	}
}
