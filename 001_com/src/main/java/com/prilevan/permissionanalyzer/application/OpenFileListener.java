/*
 * Lets the user pick a report output path through a save-mode file dialog and writes the chosen
 * path into the report dialog's path field. The filter names and extensions offered depend on
 * whether the file type combo currently shows the CSV type name. Any other combo text, including
 * empty, gets the second pair of filters. Cancelling the dialog leaves the path field untouched.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.Report;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;

@SuppressWarnings("unchecked")
class OpenFileListener extends SelectionAdapter {

	/**
	 * Eight entries decoded once at class initialization. Entries 3, 1, 5 and 6 serve the CSV
	 * case, and 4, 0, 2 and 7 serve every other case.
	 */
	private static final String[] strPassword = new String[] {decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))};
	final ReportDialog owner;
	/**
	 * Used only to find the shell that parents the file dialog.
	 */
	private final Composite container;
	
	OpenFileListener(ReportDialog owner, Composite container) {
		this.owner = owner;
		this.container = container;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	@Override
	public void widgetSelected(SelectionEvent e) {		
		FileDialog dialog = new FileDialog(container.getShell(), SWT.SAVE);
		
		// An exact string comparison against the display name Report returns for CSV, so the combo
		// text must match that name character for character.
		if (owner.fileTypeCombo.getText().equals(Report.getFileTypeName(Report.FileType.CSV))) {
			// SWT pairs filter names and extensions by position: name entry 3 goes with extension
			// entry 5, and name entry 1 with extension entry 6.
			dialog.setFilterNames(new String[] { strPassword[3], strPassword[1]});
			dialog.setFilterExtensions(new String[] {strPassword[5], strPassword[6]});
		}
		else {
			dialog.setFilterNames(new String[] { strPassword[4], strPassword[0]});
			dialog.setFilterExtensions(new String[] {strPassword[2], strPassword[7]});
		}
		
		// open blocks until the dialog closes and returns null on cancel, which the check below
		// uses to skip the update.
		String filePath = dialog.open();
		if (filePath != null) {
			owner.reportPathText.setText(filePath);
		}		
	}

	/* Strings are stored XOR-masked and unmasked when the class is loaded. */
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		// single-character strings carry an extra mask
		if (chars.length == 1) {
			chars[0] ^= 0x68;
		}
		return chars;
	}

	/**
	 * Each char is XORed in place with the key for its index mod 5. The decoded string is
	 * interned.
	 */
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 109;
				break;
			case 1:
				key = 103;
				break;
			case 2:
				key = 68;
				break;
			case 3:
				key = 107;
				break;
			default:
				key = 104;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
