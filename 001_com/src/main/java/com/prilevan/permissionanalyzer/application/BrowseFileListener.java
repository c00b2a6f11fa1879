/*
 * Opens a save-mode FileDialog and writes the chosen path into the report panel's path field. The
 * dialog's filter names and extensions depend on the file type selected in the panel's combo. If
 * the dialog is cancelled it returns null and the field is left untouched. Filter texts come from
 * a table decoded when the class loads.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.Report;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.FileDialog;

class BrowseFileListener extends SelectionAdapter {
	
	final ReportOptionsPanel panel;
	/**
	 * For the CSV case, indexes 2 and 7 are the filter names and 3 and 4 the extensions; for every
	 * other case, 1 and 0 are the names and 6 and 5 the extensions.
	 */
	private static final String[] fileFilterText = new String[]{
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
	};
	
	BrowseFileListener(ReportOptionsPanel panel) {
		this.panel = panel;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		FileDialog dialog = new FileDialog(panel.getShell(), SWT.SAVE);
		int flag = CounterHolder.flag;
		// Compares the combo text with the display name of the CSV file type.
		if (panel.fileTypeCombo.getText().equals(Report.getFileTypeName(Report.FileType.CSV))) {
			dialog.setFilterNames(new String[]{fileFilterText[2], fileFilterText[7]});
			dialog.setFilterExtensions(new String[]{fileFilterText[3], fileFilterText[4]});
			// A non-zero flag replaces the CSV filters with those used for the other file types.
			if (flag != 0) {
				dialog.setFilterNames(new String[]{fileFilterText[1], fileFilterText[0]});
				dialog.setFilterExtensions(new String[]{fileFilterText[6], fileFilterText[5]});
			}
		}
		else {
			dialog.setFilterNames(new String[]{fileFilterText[1], fileFilterText[0]});
			dialog.setFilterExtensions(new String[]{fileFilterText[6], fileFilterText[5]});
		}
		String fileName = dialog.open();
		if (fileName != null) {
			panel.pathText.setText(fileName);
		}
	}
	
	/**
	 * Only a one-character literal is XORed, with 56.
	 */
	private static char[] toXorChars(final String value) {
		char[] charArray = value.toCharArray();
		if (charArray.length == 1) {
			charArray[0] ^= 56;
		}
		return charArray;
	}
	
	// Decodes a literal with a repeating five-key XOR
	private static String xorDecode(final char[] input) {
		for (int i = 0; i < input.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 40;
				break;
			case 1:
				key = 119;
				break;
			case 2:
				key = 45;
				break;
			case 3:
				key = 72;
				break;
			default:
				key = 56; 
				break;
			}
			input[i] = (char) (input[i] ^ key);
		}
		return new String(input).intern();
	}

}
