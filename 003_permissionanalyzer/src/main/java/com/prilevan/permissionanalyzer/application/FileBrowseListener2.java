/*
 * Lets the user choose a save location for an export and writes the chosen path into the report
 * dialog's export path field. The file dialog's filter names and extensions come from the
 * filterLabels table, decoded once in the static block. The first filter name is built at event
 * time from the file type combo's current text, so it follows the user's latest choice.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;

class FileBrowseListener2 extends SelectionAdapter {
	/**
	 * Filter names and extensions for the save dialog, decoded in the static block before any
	 * selection event.
	 */
	private static final String[] filterLabels;

	static {
		filterLabels = new String[4];
		filterLabels[0] = decodeChars(toKeyChars(""));
		filterLabels[1] = decodeChars(toKeyChars(""));
		filterLabels[2] = decodeChars(toKeyChars(""));
		filterLabels[3] = decodeChars(toKeyChars(""));
	}




	FileBrowseListener2(final ReportDialog dialog, final Composite composite) {
		owner = dialog;
		container = composite;
	}




	@Override
	public void widgetSelected(final SelectionEvent event) {
		final FileDialog dialog = new FileDialog(container.getShell(), SWT.SAVE);
		// With overwrite set, the dialog asks for confirmation before accepting a file that
		// already exists.
		dialog.setOverwrite(true);
		// Names and extensions pair by position: the combo-based name goes with filterLabels[1],
		// and filterLabels[3] goes with filterLabels[0].
		dialog.setFilterNames(new String[] { owner.fileTypeCombo.getText() + filterLabels[2], filterLabels[3] });
		dialog.setFilterExtensions(new String[] { filterLabels[1], filterLabels[0] });
		final String path = dialog.open();
		// open returns null when the dialog is cancelled, which leaves the field as it was.
		if (path != null)
			owner.exportPathText.setText(path);
	}




	// Decodes an encoded string constant.
	private static char[] toKeyChars(final String text) {
		final char[] chars = text.toCharArray();
		// Only a single character gets this XOR with 3 before decodeChars XORs it with 106.
		if (chars.length == 1)
			chars[0] ^= 3;
		return chars;
	}




	/**
	 * Each character is XORed with the key for its index modulo 5 from 106, 37, 29, 57, 3, so
	 * indexes 4 and 9 both use 3.
	 */
	private static String decodeChars(final char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			final int key;
			switch (i % 5) {
			case 0:
				key = 106;
				break;
			case 1:
				key = 37;
				break;
			case 2:
				key = 29;
				break;
			case 3:
				key = 57;
				break;
			default:
				key = 3;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}




	final ReportDialog owner;
	/**
	 * Supplies the shell that parents the file dialog.
	 */
	private final Composite container;
}
