/*
 * Refreshes the task's license dialog; DeactivationTask runs it on the UI thread via syncExec.
 */
package com.prilevan.permissionanalyzer.application;

class DeactivationUiRefresh implements Runnable {

	final DeactivationTask task;
	
	DeactivationUiRefresh(final DeactivationTask task){
		this.task = task;
	}
	
	@Override
	public void run() {
		task.licenseDialog.refreshStatus();
	}

}
