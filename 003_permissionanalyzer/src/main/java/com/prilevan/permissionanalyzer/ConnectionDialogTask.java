package com.prilevan.permissionanalyzer;

import com.prilevan.permissionanalyzer.application.LoginDialog;
import com.prilevan.permissionanalyzer.application.ScanSettings;
import com.prilevan.permissionanalyzer.application.PermissionSettings;

/**
 * Runnable that opens the profile dialog and applies its result to the connection settings.
 * 
 */
class ConnectionDialogTask implements Runnable {
	final LdapServiceImpl nextScreenIcon;
	private final LoginDialog profileDialog;
	private final ScanSettings analyzerSettings;

	ConnectionDialogTask(LdapServiceImpl a, LoginDialog p, ScanSettings c) {
		nextScreenIcon = a;
		profileDialog = p;
		analyzerSettings = c;
	}

	@Override
	public void run() {
		final int dialogResponse = profileDialog.open();
		if (dialogResponse == 0) {
			nextScreenIcon.name = profileDialog.getName();
			analyzerSettings.setFolder(profileDialog.getAddress());
			analyzerSettings.setPattern(nextScreenIcon.name);
			analyzerSettings.setStrict(!profileDialog.getRemember());	
				
			final PermissionSettings settings = PermissionSettings.getInstance();
			settings.refreshAsync(false);
		}
		
	}

}
