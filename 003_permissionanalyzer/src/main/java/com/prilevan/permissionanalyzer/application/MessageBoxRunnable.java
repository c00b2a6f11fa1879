/*
 * Opens a standard message dialog of the given type with no parent shell and stores its boolean
 * outcome in the shared MessageDialogs.result, which the caller reads after syncExec returns.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;

class MessageBoxRunnable implements Runnable {

	private final int messageType;
	private final String title;
	private final String message;

	MessageBoxRunnable(int messageType, String title, String message) {
		this.messageType = messageType;
		this.title = title;
		this.message = message;
	}

	@Override
	public void run() {
		MessageDialogs.result = MessageDialog.open(messageType, null, title, message, SWT.NONE);
	}
}
