/*
 * Opens a ProgressMonitorDialog on the active shell and runs in it an operation built from this
 * runnable and the notifyListeners flag. If the operation throws or is interrupted, the user sees
 * an error message and AppSettings.log records it with the exception message appended.
 */
package com.prilevan.permissionanalyzer.application;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Display;

class ProgressDialogRunnable implements java.lang.Runnable {
	
	public void run() {
		ProgressMonitorDialog progress = 
				new ProgressMonitorDialog(Display.getDefault().getActiveShell());
		try {
			// fork=true runs the operation off the UI thread while the dialog stays responsive;
			// cancelable=false gives the user no cancel option.
			progress.run(true, false, 
					new ObfuscatedStringCopy(
							this, notifyListeners));
		} catch(InvocationTargetException | InterruptedException e) {
			// For an InvocationTargetException, getMessage is the wrapper's message. The original
			// cause stays reachable through the exception passed to the logger.
			UserDialogs.showMessage(MessageDialog.ERROR, 
					messages[2], 
					new StringBuilder(messages[0]).append(e.getMessage()).toString());
            AppSettings.log.error(new StringBuilder(
            		messages[1])
                    .append(e.getMessage())
                    .toString(), 
                    e);
		}
	}
	
	private static final String messages[] = new String[] {
		decode(toXorChars("")),
		decode(toXorChars("")),
		decode(toXorChars(""))
	};
	
	private final boolean notifyListeners;
	final AppSettings settings;
	
	/**
	 * Constructs a new instance of this runnable.
	 */
	ProgressDialogRunnable(final AppSettings owner, boolean notifyListeners) {
		this.settings = owner;
		this.notifyListeners = notifyListeners;
	}
	
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x61;
		}
		return chars;
	}
	
	/**
	 * Decodes an obfuscated string constant.
	 */
	private static String decode(char[] chars) {
		// Each char is XORed in place with one of five keys chosen by index modulo 5, and the
		// result is interned.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 29;
				break;
			case 1:
				key = 42;
				break;
			case 2:
				key = 73;
				break;
			case 3:
				key = 100;
				break;
			default:
				key = 97;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
