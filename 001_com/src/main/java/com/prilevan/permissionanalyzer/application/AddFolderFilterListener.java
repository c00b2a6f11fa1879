/*
 * Asks the user for a folder-name pattern in a WildcardInputDialog and, when the dialog closes
 * with return code 3 or 4, appends a FOLDER_NAME Filter to the permission panel's filter list and
 * refreshes its viewer. The panel's mode decides which of the dialog's two condition options is
 * enabled. The dialog title, message and warning texts come from the labels table, which is
 * decoded once when the class loads.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.Filter;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

class AddFolderFilterListener extends SelectionAdapter {
	
	final PermissionFilterPanel panel;
	/**
	 * Decoded when the class loads. Indexes 2 and 1 give the dialog title and message, and indexes
	 * 3 and 0 give the warning title and text.
	 */
	private static final String[] labels = new String[]{
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		
	};

	AddFolderFilterListener(PermissionFilterPanel panel) {
		this.panel = panel;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		// True only in the two NO_PARTICULAR modes; the dialog receives this value and its
		// negation as its last two arguments.
		boolean disableExceptTableCondition = panel.getMode().equals(CounterHolder.NO_PARTICULAR_GROUP_MEMBERS)
				|| panel.getMode().equals(CounterHolder.NO_PARTICULAR_MEMBERS);
		InputDialog dialog = new WildcardInputDialog(
				Display.getCurrent().getActiveShell(), labels[2], labels[1],
				disableExceptTableCondition, !disableExceptTableCondition);
		int returnCode = dialog.open();
		if (returnCode == 3
				|| returnCode == 4) {
			// When the value fails both contains checks, a warning is shown. The method then
			// returns only if CounterHolder.flag is 0; otherwise the filter is still added.
			if (!dialog.getValue().contains("") && !dialog.getValue().contains("")) {
				MessageDialog.openWarning(Display.getCurrent().getActiveShell(), 
						labels[3], labels[0]);
				if (CounterHolder.flag == 0) {
					return;
				}
			}
			
			// Return code 3 gives true for the Filter's boolean argument and 4 gives false. The
			// entered value is passed as both text arguments.
			Filter filter = new Filter(Filter.FilterType.FOLDER_NAME, 
					returnCode == 3, 
					dialog.getValue(), dialog.getValue());
			panel.filters.add(filter);
			panel.filterViewer.refresh();
		}	
	}
	
	/**
	 * Copies the literal into a new char array. Only a one-character array has its character XORed
	 * with 80; longer or empty arrays come back unchanged.
	 */
	private static char[] toXorChars(final String value) {
		char[] charArray = value.toCharArray();
		if (charArray.length == 1) {
			charArray[0] ^= 80;
		}
		return charArray;
	}
	
	// Decodes a literal with a repeating five-key XOR
	private static String xorDecode(final char[] input) {
		// Keys repeat every five positions: index 0 uses 5, and index 6 uses 110 because 6 % 5 =
		// 1.
		for (int i = 0; i < input.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 5;
				break;
			case 1:
				key = 110;
				break;
			case 2:
				key = 90;
				break;
			case 3:
				key = 100;
				break;
			default:
				key = 80; 
				break;
			}
			input[i] = (char) (input[i] ^ key);
		}
		// Interning makes equal decoded strings share a single instance.
		return new String(input).intern();
	}

}
