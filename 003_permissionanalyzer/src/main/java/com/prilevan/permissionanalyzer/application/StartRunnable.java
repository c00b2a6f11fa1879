package com.prilevan.permissionanalyzer.application;

class StartRunnable implements Runnable {
	final ImportTask task;
	
	/**
	 * Constructor passes the task that invoked this runnable.
	 *
	 * @param task the ImportTask that created this instance
	 */
	StartRunnable(ImportTask task) {
		this.task = task;
	}
	
	@Override
	public void run() {
		this.task.listener.start();
	}
}
