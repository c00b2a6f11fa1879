package com.prilevan.permissionanalyzer.application;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;

class ChoiceDialogRunnable implements Runnable {

	private final String title;
	private final String message;
	private final String label1;
	private final String label2;

	ChoiceDialogRunnable(String title, String message, String label1, String label2) {
		this.title = title;
		this.message = message;
		this.label1 = label1;
		this.label2 = label2;
	}

	@Override
	public void run() {
		int mode = HeaderDialogBase.compactMode;
		MessageDialogs.choice = new MessageDialog(null, title, null, message, MessageDialog.QUESTION_WITH_CANCEL,
		    new String[] { label1, label2, IDialogConstants.CANCEL_LABEL }, 0).open();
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
