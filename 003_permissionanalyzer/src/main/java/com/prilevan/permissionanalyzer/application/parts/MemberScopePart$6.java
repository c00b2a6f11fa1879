/*
 * Handles the load button of the file-tree section by opening a modal progress dialog over the
 * active shell. The dialog runs the loader in MemberScopePart$6$1, which fills fileTreeMembers and
 * schedules the table refresh. Failures that escape the loader are logged and reported with the
 * exception text.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.MessageDialogs;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

/**
 * Load all possible file-tree members
 *
 */
class MemberScopePart$6 extends SelectionAdapter {
	
	final MemberScopePart outer;
	/**
	 * Indexed by position: 0 is the text placed before the exception message, 1 is the log message
	 * and 2 is the dialog title.
	 */
	private static final String[] MESSAGES = new String[] {
		decryptString(decodeChars("")),
		decryptString(decodeChars("")),
		decryptString(decodeChars(""))
		};

	MemberScopePart$6(MemberScopePart outer) {
		this.outer = outer;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		ProgressMonitorDialog pmd = new ProgressMonitorDialog(Display.getDefault().getActiveShell());
		try {
			// fork true runs the loader on a separate thread, and cancelable false gives the
			// dialog no cancel button.
			pmd.run(true, false, new MemberScopePart$6$1(this));
		}catch (InvocationTargetException | InterruptedException e1) {
			MemberScopePart.log.error(MESSAGES[1], e1);
			MessageDialogs.showMessage(1, MESSAGES[2], MESSAGES[0]+e1.getMessage());
		}
	}

	/**
	 * Each char is XORed in place with one of five fixed values picked by index modulo 5, and the
	 * interned string is returned.
	 */
	private static String decryptString(char[] chars) {
		for(int i=0; i<chars.length; i++) {
			char c = chars[i];
			switch(i%5) {
			case 0:
				c^=98; // b
				break;
			case 1:
				c^=85; // U
				break;
			case 2:
				c^=22; // synchronous idle char
				break;
			case 3:
				c^=28; // file separator char
				break;
			default:
				c^=101; // e
				break;
			}
			chars[i] = c;
		}
		return new String(chars).intern();
	}

	/**
	 * XORs the char only when the source has exactly one char.
	 */
	private static char[] decodeChars(String source) {
		char[] chars = source.toCharArray();
		if(chars.length==1) {
			chars[0] ^= 101; // e
		}
		return chars;
	}
}
