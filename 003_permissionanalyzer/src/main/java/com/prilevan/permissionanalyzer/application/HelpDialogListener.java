/*
 * Opens an information box over the report dialog's shell on each selection, with messages[1] as
 * the title and messages[0] as the body. Both strings are decoded once in the static block, so
 * every event shows the same text.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class HelpDialogListener extends SelectionAdapter {

	private static final String[] messages;

	static {
		messages = new String[2];
		messages[0] = decodeChars(toKeyChars(""));
		messages[1] = decodeChars(toKeyChars(""));
	}


	HelpDialogListener(final ReportDialog dialog) {
		owner = dialog;
	}


	@Override
	public void widgetSelected(SelectionEvent event) {
		// JFace openInformation is modal and returns only after the user closes the box.
		MessageDialog.openInformation(owner.getShell(), messages[1], messages[0]);
	}


	// Decodes an encoded string constant.
	private static char[] toKeyChars(final String text) {
		final char[] chars = text.toCharArray();
		// A one-character input is XORed with 0x54 (84) here and again with 112 in decodeChars.
		if (chars.length == 1)
			chars[0] ^= 0x54;
		return chars;
	}


	/**
	 * Keys repeat every five characters as 112, 70, 116, 10, 84; index 6 uses 6 % 5 = 1, key 70.
	 * The array is changed in place and the result interned.
	 */
	private static String decodeChars(final char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			final int key;
			switch (i % 5) {
			case 0:
				key = 112;
				break;
			case 1:
				key = 70;
				break;
			case 2:
				key = 116;
				break;
			case 3:
				key = 10;
				break;
			default:
				key = 84;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}


	final ReportDialog owner;
}
