package com.prilevan.permissionanalyzer.application;

class ActivateLicenseDoneRunnable implements Runnable {
	
	public void run() {
		task.licenseDialog.refreshStatus();
	}

	/**
	 * Constructs a new instance of ActivateLicenseDoneRunnable.
	 *
	 * @param task - Parent task.
	 */
	ActivateLicenseDoneRunnable(final ActivateLicenseTask task) {
		this.task = task;
	}
	final ActivateLicenseTask task;
}
