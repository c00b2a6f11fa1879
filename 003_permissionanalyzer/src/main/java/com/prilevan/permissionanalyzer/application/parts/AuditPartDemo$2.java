/*
 * Handles the clear action: it sets the owning AuditPartDemo's selected folder to null and sets
 * the directory text field to a fixed decoded string.
 */
package com.prilevan.permissionanalyzer.application.parts;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Text;

class AuditPartDemo$2 extends SelectionAdapter {
	final AuditPartDemo this$0;
	private final Text val$directoryText;

	AuditPartDemo$2(AuditPartDemo demo, Text directoryText) {
		this.this$0 = demo;
		this.val$directoryText = directoryText;
	}

	public void widgetSelected(SelectionEvent e) {
		this.this$0.selectedFolder = null;
		this.val$directoryText.setText(emptyText);
	}

	/**
	 * Built once when the class loads, so every click sets the same interned string.
	 */
	private static final String emptyText = decodeXorString(
			toCharArrayXor(""));

	private static char[] toCharArrayXor(String in) {
		char[] chars = in.toCharArray();
		if (chars.length == 1) {
			chars[0] = ((char) (chars[0] ^ 0x6F));
		}
		return chars;
	}

	/**
	 * XORs each character in place with one of five keys picked by its index modulo 5, then
	 * interns the result.
	 */
	private static String decodeXorString(char[] chars) {
		char[] buffer = chars;
		int i = buffer.length;
		for (int j = 0; j < i; j++) {
			char c = buffer[j];
			switch (j % 5) {
			case 0: {
				c = (char) (c ^ 0x3B);
				break;
			}
			case 1: {
				c = (char) (c ^ 0x75);
				break;
			}
			case 2: {
				c = (char) (c ^ 0x45);
				break;
			}
			case 3: {
				c = (char) (c ^ 0x71);
				break;
			}
			default: {
				c = (char) (c ^ 0x6F);
			}
			}
			buffer[j] = c;
		}
		return new String(chars).intern();
	}
}
