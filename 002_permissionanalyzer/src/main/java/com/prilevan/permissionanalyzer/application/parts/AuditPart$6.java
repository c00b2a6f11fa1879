/*
 * Listener for a per-panel start button. The panel index is read once from the button's data when
 * the listener is built. Each selection runs AuditPart$6$1 for that index in the owner's progress
 * dialog, forked and cancelable. Panels are not reset first, unlike AuditPart$4. Failures are
 * logged and reported in an error dialog.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.UserDialogs;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class AuditPart$6 extends SelectionAdapter {
	final int index;
	final AuditPart owner;
	/**
	 * The indices are used in a different order from AuditPart$4: index 1 is logged, index 0 is
	 * the dialog's first text, and index 2 prefixes the exception message.
	 */
	private static final String[] messages = {decodeText(toKeyedChars("")), decodeText(toKeyedChars("")), decodeText(toKeyedChars(""))};
	AuditPart$6(AuditPart owner, Button startBtn) {
		super();
		this.owner = owner;
		// The cast and unboxing fail at construction unless the data is a non-null Integer. Later
		// changes to the data are not seen.
		this.index = (Integer)startBtn.getData();
	}
	
	public void widgetSelected(SelectionEvent e) {
		
		try {
			// The call blocks the listener's caller as the progress context requires. Any failure
			// thrown by the runnable comes back wrapped in InvocationTargetException.
			owner.progressDialog.run(true, true, new AuditPart$6$1(this));
		} catch (InvocationTargetException ex) {
			AuditPart.logger.error(messages[1], ex);
			UserDialogs.showMessage(SWT.ICON_ERROR, messages[0], new StringBuilder(messages[2]).append(ex.getMessage()).toString());
		} catch (InterruptedException ex) {
			AuditPart.logger.error(messages[1], ex);
			UserDialogs.showMessage(SWT.ICON_ERROR, messages[0], new StringBuilder(messages[2]).append(ex.getMessage()).toString());
		} 
		
	}
	
	/**
	 * A one-character input has its single character XORed with the mask; other lengths pass
	 * through unchanged.
	 */
	private static char[] toKeyedChars(String value) {
		char[] chars = value.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 0x30;
		return chars;
	}
	
	// XOR-decodes the characters in place with a five-character key
	private static String decodeText(char[] value) {
		for (int i = 0, length = value.length; i < length; i++) {
			switch (i % 5) {
				case 0:
					value[i] ^= '#';
					break;
				case 1:
					value[i] ^= 'M';
					break;
				case 2:
					value[i] ^= 'R';
					break;
				case 3:
					value[i] ^= '\001';
					break;
				default:
					value[i] ^= '0';
					break;
			}
		}
		return new String(value).intern();
	}
}
