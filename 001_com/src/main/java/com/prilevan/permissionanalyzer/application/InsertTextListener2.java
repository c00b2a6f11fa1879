/*
 * Inserts a fixed text at the caret in the report path field, then moves focus back to that field.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

@SuppressWarnings("unchecked")
class InsertTextListener2 extends SelectionAdapter {

	/**
	 * Decoded once at class initialization and reused for every insertion.
	 */
	private static final String insertText = decode(toChars(""));
	final ReportDialog owner;
	
	InsertTextListener2(ReportDialog owner) {
		this.owner = owner;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	@Override
	public void widgetSelected(SelectionEvent e) {
		// The text is split at the caret: for example, text "ab" with the caret at 1 gives "a" and
		// "b", and the insert goes between them. A caret at 0 or at the end leaves one part empty.
		// getText is read twice, and nothing changes the field between the two reads.
		String textStart = owner.reportPathText.getText().substring(0, owner.reportPathText.getCaretPosition());
		String textEnd = owner.reportPathText.getText().substring(owner.reportPathText.getCaretPosition());
		owner.reportPathText.setText(textStart + insertText + textEnd);
		owner.reportPathText.setFocus();
	}

	/* Strings are stored XOR-masked and unmasked when the class is loaded. */
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		// single-character strings carry an extra mask
		if (chars.length == 1) {
			chars[0] ^= 0x41;
		}
		return chars;
	}

	/**
	 * XORs chars in place with five position-cycled keys (index mod 5), then interns the result.
	 */
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 115;
				break;
			case 1:
				key = 112;
				break;
			case 2:
				key = 118;
				break;
			case 3:
				key = 7;
				break;
			default:
				key = 65;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
