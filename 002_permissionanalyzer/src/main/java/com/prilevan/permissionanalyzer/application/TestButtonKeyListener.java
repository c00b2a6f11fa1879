/*
 * On each key release, re-checks whether scanOnStartButton may be enabled. The button is enabled
 * only when the license key text is non-empty, a database connection exists, and the edition is
 * neither TRIAL nor BASIC. Text changes made without the keyboard do not run this check.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.LicenseManager;
import com.prilevan.permissionanalyzer.application.util.LicenseType;
import com.prilevan.permissionanalyzer.data.util.DBUtil;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;

// Decides if a Test button must be enabled or not, based on the entered text,
// database state and license type
class TestButtonKeyListener implements KeyListener {

	final SettingsDialog dialog;

	// --------------------------------------------------------------------------------

	TestButtonKeyListener(final SettingsDialog dialog) {
		super();
		this.dialog = dialog;
	}

	// --------------------------------------------------------------------------------

	@Override
	public void keyPressed(final KeyEvent arg0) {
	}

	// --------------------------------------------------------------------------------

	@Override
	public void keyReleased(final KeyEvent arg0) {

		// An empty key also clears the check, so the option is not left selected while it is
		// disabled.
		if (dialog.licenseKeyText.getText().length() == 0)
			dialog.scanOnStartButton.setSelection(false);

		// All four conditions must hold. For example, when connected with a BASIC edition and a
		// key entered, the button is still disabled.
		dialog.scanOnStartButton.setEnabled(
				dialog.licenseKeyText.getText().length() > 0
						&& DBUtil.isConnected()
						&& !LicenseManager.getEdition()
						.equals(LicenseType.TRIAL)
						&& !LicenseManager.getEdition()
						.equals(LicenseType.BASIC)
		);
	}
}
