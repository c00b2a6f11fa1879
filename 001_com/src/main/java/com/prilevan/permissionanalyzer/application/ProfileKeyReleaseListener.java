/*
 * After each key release, keeps the settings dialog's scan-on-start button consistent with the
 * license key text, and clears its selection whenever the text becomes empty.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.LicenseManager;
import com.prilevan.permissionanalyzer.application.util.LicenseType;
import com.prilevan.permissionanalyzer.data.util.DBUtil;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;

class ProfileKeyReleaseListener implements KeyListener {

	final SettingsDialog dialog;

    ProfileKeyReleaseListener(final SettingsDialog dialog) {
            this.dialog = dialog;
    }
    
	@Override
	public void keyPressed(KeyEvent e) {
	
	}

	@Override
	public void keyReleased(final KeyEvent e) {
		
		if(dialog.licenseKeyText.getText().length() == 0){
			dialog.scanOnStartButton.setSelection(false);
		}
		
		// Enabled only with a non-empty key, an open DBUtil connection, and an edition that is
		// neither TRIAL nor BASIC.
		dialog.scanOnStartButton.setEnabled(dialog.licenseKeyText.getText().length() > 0 && DBUtil.isConnected() && !(LicenseManager.getEdition().equals(LicenseType.TRIAL)) && !(LicenseManager.getEdition().equals(LicenseType.BASIC)));
	}

}
