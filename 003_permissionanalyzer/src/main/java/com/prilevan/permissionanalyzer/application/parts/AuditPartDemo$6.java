/*
 * Listens on a per-index button. It keeps the button's id and, on each click, runs
 * AuditPartDemo$6$1 in the part's progress dialog, logging and showing any
 * InvocationTargetException or InterruptedException.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.MessageDialogs;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class AuditPartDemo$6 extends SelectionAdapter {
	final int buttonId;
	final AuditPartDemo this$0;

	AuditPartDemo$6(AuditPartDemo demo, Button button) {
		this.this$0 = demo;
		// The id is read only once, here. getData must hold an Integer: a null throws on unboxing
		// and any other type fails the cast. Later changes to the button's data do not affect this
		// listener.
		this.buttonId = ((Integer) button.getData()).intValue();
	}

	public void widgetSelected(SelectionEvent e) {
		try {
			this.this$0.progressDialog.run(true, true,
					new AuditPartDemo$6$1(this));
		} catch (InvocationTargetException | InterruptedException ex) {
			// labels[1] goes to the log, labels[0] is the dialog title and labels[2] prefixes the
			// exception message. This order differs from the messages array in AuditPartDemo$4.
			AuditPartDemo.log.error(labels[1], ex);
			MessageDialogs.showMessage(1, labels[0],
					labels[2] + ex.getMessage());
		}
	}

	private static final String[] labels = new String[] {
			decodeXorString(toCharArrayXor("")),
			decodeXorString(toCharArrayXor("")),
			decodeXorString(toCharArrayXor("")) };

	private static char[] toCharArrayXor(String in) {
		char[] chars = in.toCharArray();
		if (chars.length == 1) {
			chars[0] = ((char) (chars[0] ^ 0x43));
		}
		return chars;
	}

	private static String decodeXorString(char[] chars) {
		char[] buffer = chars;
		int i = buffer.length;
		for (int j = 0; j < i; j++) {
			char c = buffer[j];
			switch (j % 5) {
			case 0: {
				c = (char) (c ^ 0x26);
				break;
			}
			case 1: {
				c = (char) (c ^ 0x58);
				break;
			}
			case 2: {
				c = (char) (c ^ 0x42);
				break;
			}
			case 3: {
				c = (char) (c ^ 0x46);
				break;
			}
			default: {
				c = (char) (c ^ 0x43);
			}
			}
			buffer[j] = c;
		}
		return new String(chars).intern();
	}
}
