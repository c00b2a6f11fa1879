/*
 * Shows an information dialog over the settings dialog's shell when the selection fires. Its title
 * and body are built once at class load by XOR-ing character arrays through toCharBuffer and then
 * decodeString.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AboutActionListener extends SelectionAdapter {

	final SettingsDialog settingsDialog;
	
	private static final String[] messages = {
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer(""))
	};

	AboutActionListener(SettingsDialog settingsDialog) {
		super();
		this.settingsDialog = settingsDialog;
	}
	
	public void widgetSelected(SelectionEvent e) {
		// Index 1 of messages is the title argument and index 0 the body, so the array order must
		// match this call.
		MessageDialog.openInformation(settingsDialog.getShell(), messages[1], messages[0]);
	}
	
	private static char[] toCharBuffer(String name) {
		char[] cs = name.toCharArray();
		if (cs.length == 1 ) {
			cs[0] ^= 0x05;
		}
		return cs;
	}

	/**
	 * Each char is XORed with one of five keys chosen by index modulo 5; for example index 7 gives
	 * 7 % 5 = 2 and key 0x2A.
	 */
	private static String decodeString(char[] cs) {
		for (int i = 0, len = cs.length; i < len; i++) {
			int key = 0;
			switch (i % 5) {
				case 0: key = 0x36; break;
				case 1: key = 0x61; break;
				case 2: key = 0x2A; break;
				case 3: key = 0x0C; break;
				default: key = 0x05;
			}
			cs[i] ^= key;
		}
		return new String(cs).intern();
	}
}
