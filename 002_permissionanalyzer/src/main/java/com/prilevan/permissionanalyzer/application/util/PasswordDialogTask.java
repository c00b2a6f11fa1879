/*
 * Opens the given credentials dialog when run and stores its return code in
 * SmbBrowser.dialogResult, so the dialog can be shown through Display.syncExec.
 */
package com.prilevan.permissionanalyzer.application.util;

import com.prilevan.permissionanalyzer.application.ShareEditDialog;

class PasswordDialogTask implements Runnable {
	private final ShareEditDialog passwordDialog;
	
	PasswordDialogTask(ShareEditDialog passwordDialog){
		this.passwordDialog = passwordDialog;
	}
	
	@Override
	public void run() {
		SmbBrowser.dialogResult = passwordDialog.open();
	}
}
