/*
 * Runnable that opens a credentials dialog and, only when the user confirms with OK, copies the
 * entered values into the shared service object and the scan profile, then requests a settings
 * update.
 */
package com.prilevan.permissionanalyzer;

import com.prilevan.permissionanalyzer.application.AppSettings;
import com.prilevan.permissionanalyzer.application.CredentialsDialog;
import com.prilevan.permissionanalyzer.application.ScanProfile;

import org.eclipse.jface.window.Window;

class ConnectDialogTask implements Runnable {
	final LdapServiceImpl appInfo;
	private final CredentialsDialog dialog;
	private final ScanProfile profile;

	ConnectDialogTask(LdapServiceImpl appInfo, CredentialsDialog dialog, ScanProfile profile) {
		this.appInfo = appInfo;
		this.dialog = dialog;
		this.profile = profile;
	}

	@Override
	public void run() {
		if (dialog.open() == Window.OK) {
			appInfo.name = dialog.getPassword();
			profile.setTarget(dialog.getUserName());
			profile.setSource(appInfo.name);
			// The profile becomes active only when the dialog option is left unselected.
			profile.setActive(!dialog.getOptionSelected());
			AppSettings.getInstance().updateOnUiThread(false);
		}
	}
}
