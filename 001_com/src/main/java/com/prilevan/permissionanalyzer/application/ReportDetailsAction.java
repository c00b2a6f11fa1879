/*
 * Menu action that opens a PermissionReportDialog seeded with the report's member, permission and
 * folder filters and the parent dialog's policy mode. A DBException is logged and shown in an
 * error dialog whose text ends with the exception message.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.Report;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;

class ReportDetailsAction extends Action {

	ReportDetailsAction(ReportMenuListener menuListener, Report report) {
		this.menuListener = menuListener;
		this.report = report;
	}

	final ReportMenuListener menuListener;
	
	private final Report report;

	@Override
	public void run() {
		try {
			// The filter getters run before the dialog is built, so a DBException from them or
			// from the dialog means no dialog opens.
			new PermissionReportDialog(menuListener.dlg.getShell(), report.getMemberFilters(), report.getPermissionFilters(), report
					.getFolderFilters(), menuListener.dlg.policyMode).open();
		} catch (DBException e) {
			ReportDialog2.log.error(ReportDetailsAction.strings[2], e);
			MessageDialog.openError(menuListener.dlg.getShell(), ReportDetailsAction.strings[1], ReportDetailsAction.strings[0]
					+ e.getMessage());
		}
	}

	// Decodes the obfuscated string constants.
	private static char[] toXorChars(String s) {
		// A one-character input gets an extra XOR with 0x7f; other input passes through unchanged.
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x7f;
		}
		return chars;
	}

	/**
	 * XORs each char in place with a key chosen by its position modulo 5 (69, 106, 5, 81, 127),
	 * then interns the result.
	 */
	private static String decodeXor(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 69;
				break;
			case 1:
				key = 106;
				break;
			case 2:
				key = 5;
				break;
			case 3:
				key = 81;
				break;
			default:
				key = 127;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	private static final String[] strings = { decodeXor(toXorChars("")), decodeXor(toXorChars("")),
			decodeXor(toXorChars("")) };
}
