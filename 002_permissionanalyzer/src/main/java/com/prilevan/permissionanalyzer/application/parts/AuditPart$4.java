/*
 * Handles a selection by clearing the owner's panels and then running AuditPart$4$1 in the owner's
 * progress dialog. That runnable works through panel tasks 0 to 5 in turn. If the run fails or is
 * interrupted, the error is logged and shown to the user in an error dialog, so no exception
 * leaves the listener.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.UserDialogs;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AuditPart$4 extends SelectionAdapter {
	final AuditPart owner;
	/**
	 * Index 0 is the log message, index 1 is the dialog's first text argument, and index 2 is the
	 * prefix placed before the exception's message.
	 */
	private static final String[] messages = {decodeText(toKeyedChars("")), decodeText(toKeyedChars("")), decodeText(toKeyedChars(""))};
	AuditPart$4(AuditPart owner) {
		super();
		this.owner = owner;
	}
	
	public void widgetSelected(SelectionEvent e) {
		// The reset runs on the calling thread, before the forked work starts.
		owner.resetPanels();
		try {
			// Both flags are true, so the runnable is forked off the calling thread and the user
			// can cancel it.
			owner.progressDialog.run(true, true, new AuditPart$4$1(this));
		} catch (InvocationTargetException ex) {
			// An InvocationTargetException wraps whatever the runnable threw. If getMessage() is
			// null, StringBuilder appends the text "null".
			AuditPart.logger.error(messages[0], ex);
			UserDialogs.showMessage(SWT.ICON_ERROR, messages[1], new StringBuilder(messages[2]).append(ex.getMessage()).toString());
		} catch (InterruptedException ex) {
			AuditPart.logger.error(messages[0], ex);
			UserDialogs.showMessage(SWT.ICON_ERROR, messages[1], new StringBuilder(messages[2]).append(ex.getMessage()).toString());
		} 
	}
	
	/**
	 * Only a one-character input has its character XORed with the mask; empty and longer inputs
	 * are returned unchanged.
	 */
	private static char[] toKeyedChars(String value) {
		char[] chars = value.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 0xe;
		return chars;
	}
	
	// XOR-decodes the characters in place with a five-character key
	private static String decodeText(char[] value) {
		for (int i = 0, length = value.length; i < length; i++) {
			switch (i % 5) {
				case 0:
					value[i] ^= '@';
					break;
				case 1:
					value[i] ^= '[';
					break;
				case 2:
					value[i] ^= '4';
					break;
				case 3:
					value[i] ^= 'g';
					break;
				default:
					value[i] ^= '\016';
					break;
			}
		}
		return new String(value).intern();
	}
}
