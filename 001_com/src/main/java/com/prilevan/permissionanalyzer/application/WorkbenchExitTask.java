/*
 * Closes the given workbench. The JVM exits with status 0 unless a workbench was closed and
 * ReportWriter.skipFlag is false.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.e4.ui.workbench.IWorkbench;

class WorkbenchExitTask implements Runnable {

	private final IWorkbench workbench;

	WorkbenchExitTask(IWorkbench workbench) {
		super();
		this.workbench = workbench;
	}

	@Override
	public void run() {
		if (null != workbench) {
			workbench.close();
			if (!ReportWriter.skipFlag)
				return;
		}
		System.exit(0);

	}

}
