/*
 * Menu action that opens a report's URL with the program the desktop registers for it, or shows an
 * error dialog naming the entity.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.Report;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.program.Program;

class LaunchReportAction extends Action {

	LaunchReportAction(ReportMenuListener menuListener, Report report, String entity) {
		super();
		this.menuListener = menuListener;
		this.report = report;
		this.entity = entity;
	}

	final ReportMenuListener menuListener;

	private final Report report;

	private final String entity;

	/**
	 * A null or empty URL goes straight to the error dialog. After a launch, the method returns
	 * only while AbstractInfoDialog.layoutFlag is 0; any other value shows the error dialog as
	 * well.
	 */
	@Override
	public void run() {
		String url = report.getUrl();

		if (url != null && !url.isEmpty()) {
			Program.launch(url);
			if (AbstractInfoDialog.layoutFlag == 0) {
				return;
			}
		}

		MessageDialogs.showMessage(
				MessageDialog.ERROR,
				LaunchReportAction.strings[0],
				LaunchReportAction.strings[1] + entity + LaunchReportAction.strings[2]);
	}

	// Decodes the obfuscated string constants.
	private static char[] toXorChars(String s) {
		// A one-character input gets an extra XOR with 0x5c; other input passes through unchanged.
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x5c;
		}
		return chars;
	}

	/**
	 * XORs each char in place with a key chosen by its position modulo 5 (10, 32, 61, 118, 92),
	 * then interns the result.
	 */
	private static String decodeXor(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 10;
				break;
			case 1:
				key = 32;
				break;
			case 2:
				key = 61;
				break;
			case 3:
				key = 118;
				break;
			default:
				key = 92;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * Error dialog title and the text placed before and after the entity name.
	 */
	private static final String[] strings = { decodeXor(toXorChars("")), decodeXor(toXorChars("")),
			decodeXor(toXorChars("")) };
}
