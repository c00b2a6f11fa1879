/*
 * Closes the workbench passed at construction, or ends the JVM with status 0 when that workbench
 * is null.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.e4.ui.workbench.IWorkbench;

class WorkbenchShutdownTask implements Runnable {
	WorkbenchShutdownTask(final IWorkbench workbench) {
		this.workbench = workbench;
	}




	@Override
	public void run() {
		if (workbench != null) {
			workbench.close();
			return;
		}
		System.exit(0);
	}




	private final IWorkbench workbench;
}
