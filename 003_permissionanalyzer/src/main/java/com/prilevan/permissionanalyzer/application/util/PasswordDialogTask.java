/*
 * Opens the given dialog when run and stores its return code in SmbShareLister.dialogResult, for a
 * caller waiting on the UI thread.
 */
package com.prilevan.permissionanalyzer.application.util;

import com.prilevan.permissionanalyzer.application.NetworkShareDialog2;

class PasswordDialogTask implements Runnable
{
	private final NetworkShareDialog2 dialog;

	PasswordDialogTask(NetworkShareDialog2 dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void run()
	{
		SmbShareLister.dialogResult = this.dialog.open();
	}
}
