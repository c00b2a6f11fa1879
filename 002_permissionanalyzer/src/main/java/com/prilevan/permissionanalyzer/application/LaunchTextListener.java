/*
 * Opens the text carried by an SWT event with the platform's associated program, showing the wait
 * cursor during the launch call and switching back to the arrow cursor afterwards.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;

import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * A listener that launches the event text in the About dialog.
 *
 */
class LaunchTextListener implements Listener {

    final AboutDialog aboutDialog;

    LaunchTextListener(AboutDialog aboutDialog) {
	this.aboutDialog = aboutDialog;
    }

    @Override
    public void handleEvent(Event event) {
	ApplicationUtil.setWaitCursor();
	Program.launch(event.text);
	ApplicationUtil.setArrowCursor();
    }
}
