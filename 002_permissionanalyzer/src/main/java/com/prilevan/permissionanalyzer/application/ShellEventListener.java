/*
 * Forwards an event to the dialog only when the widget that raised it sits in the dialog's own
 * shell.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

// Passes events from the dialog's own shell on to the dialog
class ShellEventListener implements Listener {

	final DialogBase dialog;

	// --------------------------------------------------------------------------------
	ShellEventListener(final DialogBase dialog) {
		this.dialog = dialog;
	}

	// --------------------------------------------------------------------------------

	@Override
	public void handleEvent(final Event event) {
		// Assumes the event's widget is a Control. Any other widget type would cause a
		// ClassCastException.
		final Shell shell = ((Control) event.widget).getShell();
		// Compares by reference, so events from controls in other shells, such as child dialogs,
		// are ignored.
		if (shell == dialog.getShell()) {
			dialog.onShellEvent(16);
		}

	}
}
