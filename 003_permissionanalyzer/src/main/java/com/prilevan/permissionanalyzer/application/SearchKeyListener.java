/*
 * Reacts to each key release in the owner's license key field.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.LicenseManager;
import com.prilevan.permissionanalyzer.application.util.LicenseType;
import com.prilevan.permissionanalyzer.data.util.DBUtil;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;

/**
 * Search button listener
 */
class SearchKeyListener implements KeyListener {

	final SettingsDialog owner;

	SearchKeyListener(SettingsDialog aOwner) {
		this.owner = aOwner;
	}

	public void keyPressed(KeyEvent aEvent) {
	}

	public void keyReleased(KeyEvent aEvent) {
		// An empty key first unchecks the scan-on-start box, so the box is never left checked
		// while disabled. The box is then enabled only when the field has text, the database is
		// connected, and the license edition is neither TRIAL nor BASIC.
		if (this.owner.licenseKeyText.getText().length() == 0) {
			this.owner.scanOnStartButton.setSelection(false);
		}
		this.owner.scanOnStartButton.setEnabled(this.owner.licenseKeyText.getText().length() > 0 && DBUtil.isConnected()
				&& !LicenseManager.getEdition().equals(LicenseType.TRIAL)
				&& !LicenseManager.getEdition().equals(LicenseType.BASIC));
	}
}
