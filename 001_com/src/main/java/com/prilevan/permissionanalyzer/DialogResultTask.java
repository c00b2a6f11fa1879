/*
 * Opens the login dialog and, when it closes with result 0, copies the entered name and address
 * into the service and scan settings, then starts an asynchronous permission refresh.
 */
package com.prilevan.permissionanalyzer;

import com.prilevan.permissionanalyzer.application.LoginDialog;
import com.prilevan.permissionanalyzer.application.PermissionSettings;
import com.prilevan.permissionanalyzer.application.ScanSettings;

class DialogResultTask implements Runnable {
    final LdapServiceImpl service;
    private final LoginDialog dialog;
    private final ScanSettings connection;

    DialogResultTask(LdapServiceImpl service, LoginDialog dialog, ScanSettings connection) {
	this.service = service;
	this.dialog = dialog;
	this.connection = connection;
    }

    @Override
    public void run() {
	int result = dialog.open();
	// Any other result leaves service and settings untouched. The name goes to both service.name
	// and the pattern, and strict is the opposite of the remember flag.
	if (result == 0) {
	    service.name = dialog.getName();
	    connection.setFolder(dialog
		    .getAddress());
	    connection.setPattern(service.name);
	    connection.setStrict(!dialog.getRemember());

	    PermissionSettings.getInstance().refreshAsync(
		    false);
	}
    }

}
