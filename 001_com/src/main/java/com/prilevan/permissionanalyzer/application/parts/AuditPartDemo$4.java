/*
 * Handles the button that starts a full audit. It refreshes the section labels, then runs the
 * all-sections task in the owning part's progress dialog, forked and cancelable. If that run
 * throws InvocationTargetException or InterruptedException, the error is logged and an error
 * dialog shows a prefix followed by the exception's message. The log and dialog strings come from
 * a static array built once by the XOR helpers.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.MessageDialogs;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AuditPartDemo$4 extends SelectionAdapter {
	final AuditPartDemo this$0;
	private static final String[] messages;

	AuditPartDemo$4(final AuditPartDemo demo) {
		super();
		this$0 = demo;
	}

	public void widgetSelected(final SelectionEvent selectionEvent) {
		// Labels are refreshed before the task starts, so the dialog runs against the current
		// section labels.
		this$0.updateSectionLabels();
		try {
			// With fork and cancelable both true, the task runs off the UI thread with a Cancel
			// button, and this call returns only after the task ends.
			this$0.progressDialog.run(true, true,
					new AuditPartDemo$4$1(this));
		} catch (InvocationTargetException | InterruptedException ex) {
			// messages[2] goes to the log. messages[0] and [1] go to the dialog, with [1] placed
			// before the exception message.
			AuditPartDemo.logger.error(AuditPartDemo$4.messages[2], (Throwable) ex);
			MessageDialogs.showMessage(MessageDialog.ERROR, AuditPartDemo$4.messages[0],
					new StringBuilder(AuditPartDemo$4.messages[1])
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
	 * Only a one-character input gets this extra XOR, and xorString then changes that character
	 * again at position 0.
	 */
	private static char[] xorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x6c;
		}
		return chars;
	}

	// Decodes the string by XOR with a five-value repeating key
	private static String xorString(char[] chars) {
		// The key repeats every five characters and is picked by i % 5; the result is interned.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 88;
				break;
			case 1:
				key = 4;
				break;
			case 2:
				key = 78;
				break;
			case 3:
				key = 90;
				break;
			default:
				key = 108;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
