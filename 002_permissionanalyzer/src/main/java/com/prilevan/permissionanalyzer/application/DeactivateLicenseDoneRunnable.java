package com.prilevan.permissionanalyzer.application;

class DeactivateLicenseDoneRunnable implements Runnable {

	public void run() {
		task.licenseDialog.refreshStatus();
	}

	/**
	 * Constructs a new instance of DeactivateLicenseDoneRunnable.
	 *
	 * @param task - Parent task.
	 */
	DeactivateLicenseDoneRunnable(final DeactivateLicenseTask task) {
		this.task = task;
	}
	final DeactivateLicenseTask task;
}
