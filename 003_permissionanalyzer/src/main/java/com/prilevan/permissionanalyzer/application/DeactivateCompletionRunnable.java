/*
 * Wraps the license dialog's status refresh in a Runnable so the deactivation task can run it on
 * the UI thread.
 */
package com.prilevan.permissionanalyzer.application;

class DeactivateCompletionRunnable implements Runnable {
	final DeactivateLicenseTask task;

	DeactivateCompletionRunnable(DeactivateLicenseTask deactivateLicenseTask) {
		task = deactivateLicenseTask;
	}

	public void run() {
		task.licenseDialog.refreshStatus();
	}
}
