/*
 * Wraps the license dialog's status refresh in a Runnable so the activation task can hand it to
 * the UI thread.
 */
package com.prilevan.permissionanalyzer.application;

class ActivateCompletionRunnable implements Runnable {
	final ActivateLicenseTask task;

	ActivateCompletionRunnable(ActivateLicenseTask activateLicenseTask) {
		task = activateLicenseTask;
	}

	public void run() {
		task.licenseDialog.refreshStatus();
	}
}
