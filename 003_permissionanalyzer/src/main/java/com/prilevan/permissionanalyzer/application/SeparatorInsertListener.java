/*
 * Inserts a fixed separator string into the report dialog's path field at the caret, keeping the
 * text on both sides. The separator is decoded once when the class loads.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SeparatorInsertListener extends SelectionAdapter {
	private static final String separator = decodeChars(toKeyChars(""));




	SeparatorInsertListener(final ReportDialog dialog) {
		owner = dialog;
	}




	@Override
	public void widgetSelected(SelectionEvent event) {
		// Splits the text at the caret offset; with text "abcd" and caret 2 the halves are "ab"
		// and "cd".
		final String textBeforeCaret = owner.reportPathText.getText().substring(0, owner.reportPathText.getCaretPosition());
		final String textAfterCaret = owner.reportPathText.getText().substring(owner.reportPathText.getCaretPosition());
		owner.reportPathText.setText(textBeforeCaret + separator + textAfterCaret);
		// Puts focus back on the path field so the user can keep typing there.
		owner.reportPathText.setFocus();
	}




	// Decodes an encoded string constant.
	private static char[] toKeyChars(final String text) {
		final char[] chars = text.toCharArray();
		// Only a one-character input is XORed with 0x65 (101) here before decodeChars XORs it with
		// 45.
		if (chars.length == 1)
			chars[0] ^= 0x65;
		return chars;
	}




	/**
	 * XORs each character with the key for its index modulo 5 from 45, 80, 108, 2, 101; index 5
	 * wraps back to 45.
	 */
	private static String decodeChars(final char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			final int key;
			switch (i % 5) {
			case 0:
				key = 45;
				break;
			case 1:
				key = 80;
				break;
			case 2:
				key = 108;
				break;
			case 3:
				key = 2;
				break;
			default:
				key = 101;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}




	final ReportDialog owner;
}
