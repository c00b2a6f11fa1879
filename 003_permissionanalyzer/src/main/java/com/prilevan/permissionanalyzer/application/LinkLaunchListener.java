/*
 * Opens the text carried by an SWT event, such as a clicked link, with the system's associated
 * program, showing a wait cursor during the launch.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;

import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class LinkLaunchListener implements Listener {
	final AboutDialog aboutDialog;
	LinkLaunchListener(AboutDialog aboutDialog) {
		this.aboutDialog = aboutDialog;
	}
	@SuppressWarnings("synthetic-access")
	public void handleEvent(Event event) {
		ApplicationUtil.setWaitCursor();
		Program.launch(event.text);
		ApplicationUtil.setArrowCursor();
	}
}
