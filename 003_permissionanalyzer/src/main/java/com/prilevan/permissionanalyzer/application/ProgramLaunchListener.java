/*
 * Handles an SWT event by launching the event's text through the platform program launcher,
 * showing the wait cursor during the call and restoring the arrow cursor afterwards.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;

import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class ProgramLaunchListener implements Listener {

	final TextDialog dialog;

	ProgramLaunchListener(TextDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void handleEvent(Event event) {
		ApplicationUtil.setWaitCursor();
		Program.launch(event.text);
		ApplicationUtil.setArrowCursor();
	}

}
