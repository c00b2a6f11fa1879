/*
 * Handles a selection on a folder filter panel by asking for a folder name pattern in a wildcard
 * input dialog. When the dialog closes with its include or exclude code, a FOLDER_NAME filter is
 * appended to the panel's filter list and the panel's viewer is refreshed. The dialog title,
 * prompt and warning texts come from a static message table that unmaskString builds once when the
 * class loads.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.Filter;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

class FolderFilterListener extends SelectionAdapter {
	
	final FolderFilterPanel panel;
	
    FolderFilterListener(FolderFilterPanel panel) {
		this.panel = panel;
	}
	
    @Override
	public void widgetSelected(SelectionEvent e) {
	
        // Exclusion is offered only in the two "no particular" modes. The dialog receives
        // canExclude and its negation as its last two arguments.
        boolean canExclude = 
        		(panel.getMode().equals(CounterHolder.NO_PARTICULAR_GROUP_MEMBERS) 
        				|| 
        		 panel.getMode().equals(CounterHolder.NO_PARTICULAR_MEMBERS)) ;
        		
        InputDialog inputDialog = new WildcardInputDialog(Display.getCurrent().getActiveShell(), messages[0], messages[2], canExclude, !canExclude); 
		int status = inputDialog.open();
		// Any other return code, such as a cancel, leaves the filter list untouched.
		if(status == WildcardInputDialog.INCLUDE_RETURN_CODE || status == WildcardInputDialog.EXCLUDE_RETURN_CODE){
			if(!inputDialog.getValue().contains("") && !inputDialog.getValue().contains("")) {
				MessageDialog.openWarning(Display.getCurrent().getActiveShell(), messages[1], messages[3]);
				
				// When CounterHolder.flag is zero, the warning ends the handler and no filter is
				// added. Otherwise the filter is still added after the warning.
				if(CounterHolder.flag == 0)
					return;
			}
			// The filter is an include filter only when the dialog closed with
			// INCLUDE_RETURN_CODE. The entered value fills both of the last two constructor
			// arguments.
			panel.filters.add(new Filter(Filter.FilterType.FOLDER_NAME, status == WildcardInputDialog.INCLUDE_RETURN_CODE, inputDialog.getValue(), inputDialog.getValue())); 
			panel.viewer.refresh();
		}
	}
    
    private static final String[] messages = new String[] {
        unmaskString(toMaskedChars("")),
        unmaskString(toMaskedChars("")),
        unmaskString(toMaskedChars("")),
        unmaskString(toMaskedChars(""))
    };
	
	// Reverses the XOR masking applied to the string constants
	private static final String unmaskString(final char[] maskedString) {
		int len = maskedString.length;
		char[] result = maskedString;
		for (int i = 0; len > i; i++) {
			// Each char is XORed in place with a key chosen by its index mod 5, in the order 87,
			// 70, 76, 72, 108. For example, index 7 gives 7 % 5 = 2 and so uses 76.
			result[i] = (char) (result[i] ^ ((i % 5) == 0 ? 87 : ((i % 5) == 1 ? 70 : ((i % 5) == 2 ? 76 : ((i % 5) == 3 ? 72 : 108)))));
		}
		return new String(result).intern();
	}
	
	private static final char[] toMaskedChars(final String cs) {
		char[] charString = cs.toCharArray();
		// Only a one-char input is changed, by XORing its char with 108. Longer inputs are
		// returned unchanged.
		if (charString.length > 0) charString[0] = (char)(charString.length == 1 ? (charString[0] ^ 108) : charString[0]);
		return charString;
	}
}
