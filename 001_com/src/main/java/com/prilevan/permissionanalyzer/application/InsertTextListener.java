/*
 * Inserts a fixed text, decoded once when the class loads, into the report panel's path field at
 * the caret. The text before and after the caret is kept.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class InsertTextListener extends SelectionAdapter {
	
	final ReportOptionsPanel panel;
	private static final String insertText = 
			xorDecode(toXorChars(""));
	
	InsertTextListener(ReportOptionsPanel panel) {
		this.panel = panel;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		// Splits the field at the caret. For example, with "ab" and caret 1, the part before is
		// "a", the part after is "b", and the result is "a" + insertText + "b".
		String beforeSubText = panel.pathText.getText().substring
			(0, panel.pathText.getCaretPosition());
		String afterSubText = panel.pathText.getText().substring
			(panel.pathText.getCaretPosition());
		panel.pathText.setText(beforeSubText + insertText + afterSubText);
	}
	
	/**
	 * Only a one-character literal is XORed, with 101.
	 */
	private static char[] toXorChars(final String value) {
		char[] charArray = value.toCharArray();
		if (charArray.length == 1) {
			charArray[0] ^= 101;
		}
		return charArray;
	}
	
	// Decodes a literal with a repeating five-key XOR
	private static String xorDecode(final char[] input) {
		for (int i = 0; i < input.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 42;
				break;
			case 1:
				key = 106;
				break;
			case 2:
				key = 81;
				break;
			case 3:
				key = 117;
				break;
			default:
				key = 101; 
				break;
			}
			input[i] = (char) (input[i] ^ key);
		}
		return new String(input).intern();
	}
	
}
