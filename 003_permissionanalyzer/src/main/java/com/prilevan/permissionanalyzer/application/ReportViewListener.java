/*
 * Builds a report from the report panel and shows its entries, folders and members in a
 * PermissionReportDialog. A DBException raised while doing so is logged through ReportPanel's
 * logger. The user then sees an error dialog whose text ends with the exception message.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.Report;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReportViewListener extends SelectionAdapter {
	final ReportPanel panel;

	ReportViewListener(ReportPanel panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// buildReport runs outside the try block, so anything it throws propagates. Only a
		// DBException from the getters or the dialog is caught below.
		Report rep = panel.buildReport();
		try {
			new PermissionReportDialog(panel.getShell(),
					rep.getEntries(),
					rep.getFolders(),
					rep.getMembers(),
					true).open();
		} catch (DBException e1) {
			ReportPanel.logger.error(errString3, e1);
			// The exception message is concatenated after the fixed prefix, so a null message
			// appears as the text "null".
			MessageDialog.openError(panel.getShell(), errString2, errString1 + e1.getMessage());
		}
	}
	
	private static final String errString1 = unmaskString(toMaskedChars("")), 
			errString2 = unmaskString(toMaskedChars("")),
			errString3 = unmaskString(toMaskedChars(""));
	
	// Reverses the XOR masking applied to the string constants
	private static final String unmaskString(final char[] maskedString) {
		int len = maskedString.length;
		char[] result = maskedString;
		for (int i = 0; len > i; i++) {
			// XOR keys cycle by index mod 5 through 73, 80, 9, 59, 101.
			result[i] = (char) (result[i] ^ ((i % 5) == 0 ? 73 : ((i % 5) == 1 ? 80 : ((i % 5) == 2 ? 9 : ((i % 5) == 3 ? 59 : 101)))));
		}
		return new String(result).intern();
	}
	
	private static final char[] toMaskedChars(final String cs) {
		char[] charString = cs.toCharArray();
		if (charString.length > 0) charString[0] = (char)(charString.length == 1 ? (charString[0] ^ 101) : charString[0]);
		return charString;
	}
}
