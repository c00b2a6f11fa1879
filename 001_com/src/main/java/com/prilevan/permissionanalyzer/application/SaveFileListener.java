/*
 * Opens a save-mode file dialog that asks before overwriting an existing file, then puts the
 * chosen path into the report dialog's export path field. Cancelling leaves that field unchanged.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;

@SuppressWarnings("unchecked")
class SaveFileListener extends SelectionAdapter {

	/**
	 * Four entries decoded at class initialization. 2 and 3 are used as filter name parts, and 1
	 * and 0 as extensions.
	 */
	private static final String[] strPassword = new String[] {decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars(""))};
	final ReportDialog owner;
	/**
	 * Only supplies the shell that parents the file dialog.
	 */
	private final Composite container;
	
	SaveFileListener(ReportDialog owner, Composite container) {
		this.owner = owner;
		this.container = container;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	@Override
	public void widgetSelected(SelectionEvent e) {		
		FileDialog dialog = new FileDialog(container.getShell(), SWT.SAVE);
		// With overwrite set, SWT asks the user to confirm before returning the path of a file
		// that already exists.
		dialog.setOverwrite(true);
		
		// The first filter name is the current file type combo text plus a table suffix. Names
		// pair with extensions by position: name 0 with entry 1, and name 1 with entry 0.
		dialog.setFilterNames(new String[] { owner.fileTypeCombo.getText() + strPassword[2], strPassword[3]});
		dialog.setFilterExtensions(new String[] {strPassword[1], strPassword[0]});
		
		String filePath = dialog.open();
		if (filePath != null) {
			owner.exportPathText.setText(filePath);
		}		
	}

	/* Strings are stored XOR-masked and unmasked when the class is loaded. */
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		// single-character strings carry an extra mask
		if (chars.length == 1) {
			chars[0] ^= 0x7c;
		}
		return chars;
	}

	/**
	 * XORs each char in place with a key from its index mod 5, then returns the interned string.
	 */
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 83;
				break;
			case 1:
				key = 43;
				break;
			case 2:
				key = 53;
				break;
			case 3:
				key = 40;
				break;
			default:
				key = 124;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
