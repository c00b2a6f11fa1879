/*
 * Opens the login dialog and, only when it closes with OK, copies the entered name onto the LDAP
 * service and writes the address, name and remember choice into the scan settings. It then asks
 * the shared PermissionSettings instance to refresh asynchronously.
 */
package com.prilevan.permissionanalyzer;

import com.prilevan.permissionanalyzer.application.LoginDialog;
import com.prilevan.permissionanalyzer.application.ScanSettings;
import com.prilevan.permissionanalyzer.application.PermissionSettings;

import org.eclipse.jface.window.Window;

/**
 * Runnable that opens the profile dialog and applies its result to the connection settings.
 * 
 */
class ConnectionDialogTask implements Runnable {
	/**
	 * Package-visible rather than private, because the name field on this service is written
	 * directly.
	 */
	final LdapServiceImpl ldapService;
	private final LoginDialog profileDialog;
	private final ScanSettings analyzerSettings;

	ConnectionDialogTask(LdapServiceImpl service, LoginDialog dialog, ScanSettings settings) {
		ldapService = service;
		profileDialog = dialog;
		analyzerSettings = settings;
	}

	@Override
	public void run() {
		final int dialogResponse = profileDialog.open();
		if (dialogResponse == Window.OK) {
			ldapService.name = profileDialog.getName();
			analyzerSettings.setFolder(profileDialog.getAddress());
			// Reads back the name stored one line above, so the pattern always equals the dialog's
			// name.
			analyzerSettings.setPattern(ldapService.name);
			// Inverted: ticking remember makes the settings non-strict.
			analyzerSettings.setStrict(!profileDialog.getRemember());	
				
			final PermissionSettings settings = PermissionSettings.getInstance();
			settings.refreshAsync(false);
		}
		
	}

}
