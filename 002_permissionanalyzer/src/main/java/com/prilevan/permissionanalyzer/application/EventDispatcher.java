/*
 * Routes one shared SWT listener's events to DialogBase handlers. It compares the event's widget
 * against the close, OK, cancel and help buttons, then the dialog itself, then its shell, in that
 * order. Events from any other widget are ignored.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class EventDispatcher implements Listener {
	
	public void handleEvent(Event event) {
		if(owner.closeButton == event.widget) {
			owner.handleClose(event);
		} else if (owner.okButton == event.widget) {
			owner.handleOk(event);
		} else if (owner.cancelButton == event.widget) {
			owner.handleCancel(event);
		} else if (owner.helpButton == event.widget) {
			owner.handleHelp(event);
		} else if (owner == event.widget) {
			owner.handleDialogEvent(event);
		} else if (owner.getShell() == event.widget) {
			// For shell events only flag 16 is passed on; the event itself is not forwarded.
			owner.applyKeyFlags(16);
		}

	}

	/**
	 * Creates an instance of EventDispatcher.
	 *
	 * @param owner
	 *            - Parent dialog.
	 */
	EventDispatcher(final DialogBase owner) {
		this.owner = owner;
	}

	final DialogBase owner;
}
