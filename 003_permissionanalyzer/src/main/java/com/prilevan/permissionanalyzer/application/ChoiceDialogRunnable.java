/*
 * Shows a three-button question dialog (yes, no, cancel) and stores the pressed button, mapped to
 * a dialog result code, in the shared static MessageDialogs.choice. It is meant to run through
 * syncExec, so the caller reads choice only after run returns.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;

class ChoiceDialogRunnable implements Runnable {

	private final String title;
	private final String message;
	private final String yesLabel;
	private final String noLabel;

	ChoiceDialogRunnable(String title, String message, String yesLabel, String noLabel) {
		this.title = title;
		this.message = message;
		this.yesLabel = yesLabel;
		this.noLabel = noLabel;
	}

	@Override
	public void run() {
		// The mode is read once before the dialog opens; when it is 0, a matched yes or no returns
		// at once. A dialog closed without any button leaves a value that none of these checks
		// match.
		int mode = HeaderDialogBase.compactMode;
		MessageDialogs.choice = new MessageDialog(null, title, null, message, MessageDialog.QUESTION_WITH_CANCEL,
		    new String[] { yesLabel, noLabel, IDialogConstants.CANCEL_LABEL }, 0).open();
		// map the pressed button index to the result code
		if(MessageDialogs.choice == 0) {
			MessageDialogs.choice = IDialogConstants.YES_ID;
			if(mode == 0) {
				return;
			}
		}
		if(MessageDialogs.choice == 1) {
			MessageDialogs.choice = IDialogConstants.NO_ID;
			if(mode == 0) {
				return;
			}
		}
		if(MessageDialogs.choice == 2) {
			MessageDialogs.choice = IDialogConstants.CANCEL_ID;
		}
	}
}
