/*
 * Handles a per-section button. The constructor reads the section index from the button's data,
 * and each selection runs that one section in the owner's progress dialog, forked and cancelable.
 * Unlike the full-audit handler, it does not refresh the section labels first. Failures are logged
 * and shown in an error dialog using strings from a static array built by the XOR helpers.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.MessageDialogs;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class AuditPartDemo$6 extends SelectionAdapter {
	final int buttonIndex;
	final AuditPartDemo owner;
	private static final String[] messages;

	AuditPartDemo$6(final AuditPartDemo this$0, final Button button) {
		super();
		owner = this$0;
		// The button's data must be an Integer set before this listener is built; null or any
		// other type throws here.
		buttonIndex = (int) button.getData();
	}

	public void widgetSelected(final SelectionEvent selectionEvent) {
		try {
			// Forks the task off the UI thread with a Cancel button and returns once it ends.
			owner.progressDialog.run(true, true,
					new AuditPartDemo$6$1(this));
		} catch (InvocationTargetException | InterruptedException ex) {
			// Here messages[1] goes to the log, and [2] and [0] go to the dialog, with [0] placed
			// before the exception message; this order differs from the full-audit handler's.
			AuditPartDemo.logger.error(AuditPartDemo$6.messages[1], (Throwable) ex);
			MessageDialogs.showMessage(MessageDialog.ERROR, AuditPartDemo$6.messages[2],
					new StringBuilder(AuditPartDemo$6.messages[0])
							.append(((Throwable) ex).getMessage()).toString());
		}
	}

	static {
		final String[] tempArray = { xorString(xorChars("")),
									xorString(xorChars("")),
									xorString(xorChars("")) };
		messages = tempArray;
	}

	/**
	 * Only a one-character input gets this extra XOR before xorString also changes position 0.
	 */
	private static char[] xorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x30;
		}
		return chars;
	}

	// Decodes the string by XOR with a five-value repeating key
	private static String xorString(char[] chars) {
		// The key cycles every five characters by i % 5, and the result is interned.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 56;
				break;
			case 1:
				key = 82;
				break;
			case 2:
				key = 87;
				break;
			case 3:
				key = 124;
				break;
			default:
				key = 48;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
