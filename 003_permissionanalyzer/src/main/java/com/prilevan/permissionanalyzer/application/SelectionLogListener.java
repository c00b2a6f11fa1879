/*
 * Shows an information dialog with the scope description for the selected widget. The widget's
 * data is cast to CounterHolder and used as the key into SettingsPanel.scopeDescriptions.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionLogListener extends SelectionAdapter {
	final SettingsPanel panel;

	SelectionLogListener(SettingsPanel panel) {
		this.panel = panel;
	}
	
    @Override
	public void widgetSelected(SelectionEvent e) {
		// The widget's data must be a CounterHolder, or the cast throws ClassCastException before
		// any dialog opens.
		MessageDialogs.showMessage(MessageDialog.INFORMATION, logTag,
				SettingsPanel.scopeDescriptions.get((CounterHolder) e.widget.getData()));
	}
	

	private static final String logTag = unmaskString(toMaskedChars(""));
	
	// Reverses the XOR masking applied to the string constants
	private static final String unmaskString(final char[] maskedString) {
		int len = maskedString.length;
		char[] result = maskedString;
		for (int i = 0; len > i; i++) {
			// XOR keys cycle by index mod 5 through 9, 64, 58, 70, 58, so indexes 2 and 4 share
			// the key 58.
			result[i] = (char) (result[i] ^ ((i % 5) == 0 ? 9 : ((i % 5) == 1 ? 64 : ((i % 5) == 2 ? 58 : ((i % 5) == 3 ? 70 : 58)))));
		}
		return new String(result).intern();
	}
	
	private static final char[] toMaskedChars(final String cs) {
		char[] charString = cs.toCharArray();
		// A one-char input has its char XORed with 58, and longer inputs pass through unchanged.
		if (charString.length > 0) charString[0] = (char)(charString.length == 1 ? (charString[0] ^ 58) : charString[0]);
		return charString;
	}
}
