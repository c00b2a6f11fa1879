/*
 * Refreshes the task's license dialog; ActivationTask runs it on the UI thread via
 * Display.syncExec.
 */
package com.prilevan.permissionanalyzer.application;

class ActivationUiRefresh implements Runnable {

	final ActivationTask task;
	
	ActivationUiRefresh(final ActivationTask task){
		this.task = task;
	}
	
	@Override
	public void run() {
		task.licenseDialog.refreshStatus();
	}

}
