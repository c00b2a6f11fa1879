/*
 * Opens the event text, prefixed with a fixed string, through the system's associated program,
 * with a wait cursor shown during the launch. The prefix is decoded once when the class loads,
 * using this class's own five-key XOR cycle.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;

import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class PrefixedLinkListener implements Listener {
	final AboutDialog aboutDialog;
	private static final String prefix;
	static {
		// Decoded in the static initializer, so every handled event reuses one interned prefix.
		prefix = xorDecode(xorPrepare(""));
	}
	PrefixedLinkListener(AboutDialog aboutDialog) {
		this.aboutDialog = aboutDialog;
	}
	@SuppressWarnings("synthetic-access")
	public void handleEvent(Event event) {
		ApplicationUtil.setWaitCursor();
		// The event text is appended as given, with no escaping or separator added.
		Program.launch(new StringBuilder(prefix).append(event.text).toString());
		ApplicationUtil.setArrowCursor();
	}
	
	private static char[] xorPrepare(String s) {
		char[] keys = s.toCharArray();
		// single-character strings carry an extra XOR
		if (keys.length == 1) {
			// Applied before xorDecode, so a one-character string is XORed twice at index 0.
			keys[0] ^= 0x64;
		}
		return keys;
	}
	
	private static String xorDecode(char[] data) {
		int length = data.length;
		for (int i = 0; i < length; i++) {
			int key;
			// The key is chosen by i % 5; for example, index 6 uses the case 1 key.
			switch (i % 5) {
				case 0: {
					key = 0x7a;
				} break;
				case 1: {
					key = 0x3a;
				} break;
				case 2: {
					key = 0x44;
				} break;
				case 3: {
					key = 0x53;
				} break;
				default: {
					key = 0x64;
				} break;
			}
			data[i] ^= key;
		}
		return new String(data).intern();
	}
}
