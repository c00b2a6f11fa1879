/*
 * Builds a report from the options panel and opens a permission report dialog over the panel's
 * shell, passing the report's member, permission and folder filters. If creating or opening that
 * dialog throws DBException, the error is logged through the panel's shared logger and shown to
 * the user.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.Report;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

@SuppressWarnings("unchecked")
class OpenReportListener extends SelectionAdapter {

	/**
	 * Three entries decoded at class initialization: 0 is the error dialog title, 1 the log
	 * message, and 2 the prefix for the error text.
	 */
	private static final String[] strPassword = new String[] {decode(toChars("")),
			decode(toChars("")),
			decode(toChars(""))};
	final ReportOptionsPanel owner;
	
	OpenReportListener(ReportOptionsPanel owner) {
		this.owner = owner;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	@Override
	public void widgetSelected(SelectionEvent e) {

		// createReport runs outside the try, so an exception it throws is not handled by the catch
		// below.
		Report report = owner.createReport();
		try {
			PermissionReportDialog reportDialog = new PermissionReportDialog(owner.getShell(),
					report.getMemberFilters(), report.getPermissionFilters(), report.getFolderFilters(), true);
			reportDialog.open();
		}
		catch (DBException ex) {
			ReportOptionsPanel.LOG.error(strPassword[1], ex);
			// The exception message is appended as is. A null message turns into the text "null"
			// through string concatenation.
			MessageDialog.openError(owner.getShell(), strPassword[0], strPassword[2] + ex.getMessage());
		}
	}

	/* Strings are stored XOR-masked and unmasked when the class is loaded. */
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		// single-character strings carry an extra mask
		if (chars.length == 1) {
			chars[0] ^= 0x21;
		}
		return chars;
	}

	/**
	 * Every char is XORed with a key chosen by index mod 5. The array is changed in place, and the
	 * String is interned.
	 */
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 120;
				break;
			case 1:
				key = 50;
				break;
			case 2:
				key = 7;
				break;
			case 3:
				key = 87;
				break;
			default:
				key = 33;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
