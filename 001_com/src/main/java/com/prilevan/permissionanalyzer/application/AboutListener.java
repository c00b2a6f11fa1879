/*
 * Shows an information dialog over the owning report dialog's shell when the attached widget is
 * selected. The dialog's title and message come from a two-entry string table that is built once
 * when the class initializes.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

@SuppressWarnings("unchecked")
class AboutListener extends SelectionAdapter {

	/**
	 * Built during class initialization. widgetSelected passes entry 1 as the dialog title and
	 * entry 0 as the message, because openInformation takes the title before the message.
	 */
	private static final String[] strPassword = new String[] {decode(toChars("")),
			decode(toChars(""))};
	final ReportDialog owner;
	
	AboutListener(ReportDialog owner) {
		this.owner = owner;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	@Override
	public void widgetSelected(SelectionEvent event) {
		MessageDialog.openInformation(owner.getShell(), strPassword[1], strPassword[0]);
	}

	/* Strings are stored XOR-masked and unmasked when the class is loaded. */
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		// single-character strings carry an extra mask
		if (chars.length == 1) {
			chars[0] ^= 0x35;
		}
		return chars;
	}

	/**
	 * XORs each char in place with one of five keys chosen by index mod 5, so the keys repeat
	 * every five characters. The result is interned, so equal decoded strings share one instance.
	 */
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 74;
				break;
			case 1:
				key = 16;
				break;
			case 2:
				key = 64;
				break;
			case 3:
				key = 87;
				break;
			default:
				key = 53;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
