/*
 * Static entry points that show a message or a yes/no/cancel question. Each runs a dialog runnable
 * synchronously on the default display and returns the value that the runnable left in the
 * matching shared static field.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Display;

public class MessageDialogs {

	static boolean result;
	static int choice;

	public static boolean showMessage(int type, String title, String message) {
		return showMessage(type, title, message, true);
	}

	public static boolean showMessage(int type, String title, String message, boolean demoResult) {
		// In restricted mode no dialog opens and the given default is returned directly. With a
		// nonzero compact mode the dialog is shown but its answer is replaced by that default.
		if(!E4LifeCycle.restricted) {
			Display.getDefault().syncExec(new MessageBoxRunnable(type, title, message));
			if(HeaderDialogBase.compactMode != 0) {
				result = demoResult;
			}
		} else {
			result = demoResult;
		}
		return result;
	}

	public static int askYesNo(String title, String message) {
		return askYesNoCancel(title, message, IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL);
	}

	public static int askYesNoCancel(String title, String message, String yesLabel, String noLabel) {
		// The question follows the same rules as showMessage, with YES_ID as the fixed default
		// answer.
		if(!E4LifeCycle.restricted) {
			Display.getDefault().syncExec(new ChoiceDialogRunnable(title, message, yesLabel, noLabel));
			if(HeaderDialogBase.compactMode != 0) {
				choice = IDialogConstants.YES_ID;
			}
		} else {
			choice = IDialogConstants.YES_ID;
		}
		return choice;
	}
}
