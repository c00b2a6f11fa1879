package com.prilevan.permissionanalyzer.application;

class ReloadRunnable implements Runnable {
	final ImportTask task;
	
	/**
	 * Constructor for the runnable run on behalf of an import task.
	 *
	 * @param task the task that invokes this runnable
	 */
	ReloadRunnable(ImportTask task) {
		this.task = task;
	}
	
	@Override
	public void run() {
		this.task.listener.reload();
	}
}
