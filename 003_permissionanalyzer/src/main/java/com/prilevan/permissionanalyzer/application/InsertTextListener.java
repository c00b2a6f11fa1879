/*
 * Inserts a fixed string into the report panel's output path text at the caret. The text is
 * rebuilt as the part before the caret, then the insertion, then the part after it.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class InsertTextListener extends SelectionAdapter {
	final ReportPanel panel;

	InsertTextListener(ReportPanel panel) {
		this.panel = panel;
	}
	
    @Override
	public void widgetSelected(SelectionEvent e) {
    	// Splitting at the caret index puts the insertion where the cursor was. With the caret at
    	// 0 it is prepended, and with the caret at the text length it is appended.
    	String left = panel.outputPathText.getText().substring(0, panel.outputPathText.getCaretPosition());
    	String right = panel.outputPathText.getText().substring(panel.outputPathText.getCaretPosition());
    	panel.outputPathText.setText(left + insertion + right);
	}
    
	private static final String insertion = unmaskString(toMaskedChars(""));
	
	// Reverses the XOR masking applied to the string constants
	private static final String unmaskString(final char[] maskedString) {
		int len = maskedString.length;
		char[] result = maskedString;
		for (int i = 0; len > i; i++) {
			// XOR keys cycle by index mod 5 through 75, 77, 73, 21, 125, so index 5 uses 75 again.
			result[i] = (char) (result[i] ^ ((i % 5) == 0 ? 75 : ((i % 5) == 1 ? 77 : ((i % 5) == 2 ? 73 : ((i % 5) == 3 ? 21 : 125)))));
		}
		return new String(result).intern();
	}
	
	private static final char[] toMaskedChars(final String cs) {
		char[] charString = cs.toCharArray();
		if (charString.length > 0) charString[0] = (char)(charString.length == 1 ? (charString[0] ^ 125) : charString[0]);
		return charString;
	}
}
